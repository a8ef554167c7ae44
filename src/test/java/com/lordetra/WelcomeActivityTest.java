/*
 * Drives WelcomeActivity from the launcher intent under Robolectric, once against the local timer
 * service and once with nothing listening, and checks what it saves, whether it shows the welcome
 * dialog and which activity it starts. TestApp.waitFor turns the main looper while the download
 * runs in the background.
 */
package com.lordetra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @After
    public void tearDown() {
        // Clears the proxy properties so each test starts with no service aimed at, and stops the
        // server if one was started.
        TestApp.stopService();
    }

    private WelcomeActivity launch() {
        Intent launcher = TestApp.context().getPackageManager().getLaunchIntentForPackage("com.lordetra");
        return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
    }

    /** Timers saved with baseTime now and the settings kept, welcome once, MainActivity with the extras. */
    @Test
    public void launchDownloadsTimersWelcomesOnceAndStartsMain() throws Exception {
        TestApp.startService();
        // Settings from an earlier run with baseTime 0: the launch should keep hideMap, sound and
        // ad choice but replace baseTime with the download time.
        Preferences.SavePreferences(TestApp.context(), "1", "3", 0, "0");
        long before = System.currentTimeMillis();
        WelcomeActivity welcome = launch();
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        // Until OK is pressed nothing is started.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The price the billing helper's store answers; isPaid is false because its inventory owns
        // nothing.
        assertEquals("$0.99", main.getStringExtra("noAdsPrice"));
        assertFalse(main.getBooleanExtra("isPaid", true));
        assertTrue(welcome.isFinishing());

        assertEquals(5, Preferences.loadPlanetsFromJSON(TestApp.context()).length);
        String[] preferences = Preferences.LoadPreferences(TestApp.context());
        assertEquals("1", preferences[0]);
        assertEquals("3", preferences[1]);
        assertTrue(Long.parseLong(preferences[2]) >= before);
        assertEquals("0", preferences[3]);

        // Without the reset the first dialog would still count as the latest one.
        ShadowAlertDialog.reset();
        WelcomeActivity again = launch();
        // peek leaves the intent in place, so getNextStartedActivity below still finds it.
        TestApp.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** Error path: with the timer service down the screen says so and MainActivity is not started. */
    @Test
    public void serviceDownShowsMessageAndStaysHere() throws Exception {
        TestApp.serviceDown();
        WelcomeActivity welcome = launch();
        TextView status = welcome.findViewById(R.id.welcomeStatus);
        TestApp.waitFor(() -> status.getText().toString().contains("could not be downloaded"));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
