/*
 * Checks the Settings and How To screens under Robolectric. The Settings tests save preferences
 * first and start the screen with the noAdsPrice and isPaid extras. They then read the spinners
 * and the Buy button, change selections, and confirm through LoadPreferences what Back or Up
 * wrote. The How To test checks the help text and that both Up and Back finish the screen.
 */
package com.lordetra;

import static org.junit.Assert.*;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordetra.menu.HowTo;
import com.lordetra.menu.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    /** Settings started as the menu starts it. */
    private static Settings startSettings(String noAdsPrice, boolean isPaid) {
        // The extras match those MainActivity passes from its menu; setup runs create, start and
        // resume, so the views are ready to read.
        Intent intent = new Intent(TestApp.context(), Settings.class).putExtra("noAdsPrice", noAdsPrice).putExtra("isPaid", isPaid);
        return Robolectric.buildActivity(Settings.class, intent).setup().get();
    }

    private static Spinner spinner(Settings settings, int id) {
        return settings.findViewById(id);
    }

    /** The saved values in the spinners, the price with Buy; Back saves the changes and keeps baseTime. */
    @Test
    public void settingsShowSavedValuesAndSaveThemOnBack() {
        // Saved as hide-picture "1", lead "3", baseTime 1234 and ad choice "0"; each spinner's
        // selected position equals its saved value.
        Preferences.SavePreferences(TestApp.context(), "1", "3", 1234, "0");
        Settings settings = startSettings("$0.99", false);
        assertEquals("Remove ads for $0.99", ((TextView) settings.findViewById(R.id.textViewNoAdPrice)).getText().toString());
        Button buy = settings.findViewById(R.id.buttonBuy);
        assertEquals("Buy", buy.getText().toString());
        assertTrue(buy.isEnabled());
        assertEquals(1, spinner(settings, R.id.spinnerHideMap).getSelectedItemPosition());
        assertEquals(3, spinner(settings, R.id.spinnerSound).getSelectedItemPosition());
        assertEquals(0, spinner(settings, R.id.spinnerAdChoice).getSelectedItemPosition());

        spinner(settings, R.id.spinnerHideMap).setSelection(0);
        spinner(settings, R.id.spinnerSound).setSelection(5);
        spinner(settings, R.id.spinnerAdChoice).setSelection(1);
        // Back stores the new positions 0, 5 and 1, while baseTime 1234 stays as it was, so
        // leaving Settings leaves the timers' reference time alone.
        settings.onBackPressed();
        assertArrayEquals(new String[] {"0", "5", "1234", "1"}, Preferences.LoadPreferences(TestApp.context()));
        assertTrue(settings.isFinishing());
    }

    /** The settings rules: out-of-range values fall back, Up saves by first characters, paid and price error disable Buy. */
    @Test
    public void settingsFallBackAndShowPurchaseStates() {
        // Values 7 and 9 lie beyond the spinners' ranges, so both fall back to position 0; ad
        // choice "1" is in range and kept.
        Preferences.SavePreferences(TestApp.context(), "7", "9", 1234, "1");
        // "-1" is the price WelcomeActivity keeps when billing gives none; it shows as Error with
        // Buy disabled.
        Settings settings = startSettings("-1", false);
        assertEquals(0, spinner(settings, R.id.spinnerHideMap).getSelectedItemPosition());
        assertEquals(0, spinner(settings, R.id.spinnerSound).getSelectedItemPosition());
        assertEquals(1, spinner(settings, R.id.spinnerAdChoice).getSelectedItemPosition());
        Button error = settings.findViewById(R.id.buttonBuy);
        assertEquals("Error", error.getText().toString());
        assertFalse(error.isEnabled());
        spinner(settings, R.id.spinnerHideMap).setSelection(1);
        spinner(settings, R.id.spinnerAdChoice).setSelection(0);
        // Up saves like Back: the changed hide-picture and ad choice are stored, and the
        // fallen-back lead is stored as "0".
        assertTrue(settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertArrayEquals(new String[] {"1", "0", "1234", "0"}, Preferences.LoadPreferences(TestApp.context()));
        assertTrue(settings.isFinishing());

        // A paid start shows Purchased, disables Buy and hides the ad choice.
        Settings paid = startSettings("$0.99", true);
        Button purchased = paid.findViewById(R.id.buttonBuy);
        assertEquals("Purchased", purchased.getText().toString());
        assertFalse(purchased.isEnabled());
        assertEquals(View.GONE, paid.findViewById(R.id.layoutAdChoice).getVisibility());
    }

    /** Buy runs billing setup and the purchase flow; the unpaid store makes it fail. */
    @Test
    public void buyingNoAdsFailsAtTheUnpaidStore() {
        Settings settings = startSettings("$0.99", false);
        // Idling runs the billing callbacks; with no store in the test environment, the purchase
        // fails and the toast reports it.
        settings.findViewById(R.id.buttonBuy).performClick();
        TestApp.idle();
        assertEquals("Purchase Failed! No app store on this device.", ShadowToast.getTextOfLatestToast());
    }

    /** The help text shows; Up and Back close it. */
    @Test
    public void howToShowsHelpAndCloses() {
        HowTo howTo = Robolectric.buildActivity(HowTo.class, new Intent(TestApp.context(), HowTo.class)).setup().get();
        ViewGroup content = howTo.findViewById(android.R.id.content);
        // The help TextView is the first child of the layout set as content.
        TextView help = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(help.getText().toString().startsWith("Each tab lists one planet's event locations"));
        // Home-as-up must be on for the Up item to reach onOptionsItemSelected.
        assertTrue((howTo.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(howTo.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(howTo.isFinishing());

        HowTo back = Robolectric.buildActivity(HowTo.class, new Intent(TestApp.context(), HowTo.class)).setup().get();
        back.onBackPressed();
        assertTrue(back.isFinishing());
    }
}
