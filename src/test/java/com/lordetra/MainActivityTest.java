/*
 * Drives MainActivity under Robolectric through TestApp, which saves the timers with a chosen
 * baseTime and three settings strings and then starts the activity with the noAdsPrice and isPaid
 * extras. Each test sets baseTime relative to the current clock so the remaining minutes are
 * known. It then reads the tab rows as text, advances the main looper's clock to fire the refresh,
 * dimming and restart timers, and inspects dialogs, intents and views through Robolectric shadows.
 * As the tests below use them, the three strings act as the hide-picture, warning-lead and
 * ad-choice settings.
 */
package com.lordetra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordetra.data.MapLocation;
import com.lordetra.menu.HowTo;
import com.lordetra.menu.Settings;
import com.lordetra.tabs.FragmentAll;
import com.lordetra.tabs.FragmentEarth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Milliseconds in a minute, the same divisor calculateTimeRemaining uses, so a baseTime offset
     * of whole MINUTEs shifts every row by exactly that many minutes.
     */
    static final long MINUTE = 60000;

    /**
     * Advances the paused main looper's clock by the given seconds and runs each task that falls
     * due, so the activity's delayed timers fire without waiting in real time.
     */
    private static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Six tabs, each planet's rows soonest first with all they show, All with every planet, swipe and tab in step. */
    @Test
    public void tabsListEachPlanetSoonestFirst() throws Exception {
        // A baseTime of now means zero elapsed minutes, so the minutes shown are the saved starts:
        // Steppes Beacon 4, Ruins Plaza 17, Ruins Tunnels 45, in that ascending order.
        TestApp.saveTimers(System.currentTimeMillis(), "0", "0", "0");
        MainActivity main = TestApp.startMain("$0.99", true);
        ActionBar bar = main.getActionBar();
        String[] names = new String[bar.getTabCount()];
        for (int i = 0; i < names.length; i++)
            names[i] = bar.getTabAt(i).getText().toString();
        // The five planets come first and All last; the tab index also selects the pager page, so
        // index 5 is All.
        assertArrayEquals(new String[] {"Earth", "Plaguelands", "Moon", "Venus", "Mars", "All"}, names);

        FragmentEarth earth = TestApp.fragment(main, FragmentEarth.class);
        assertEquals("Steppes Beacon | Supply Drop, Boss | 4 min", TestApp.row(earth, 0));
        assertEquals("Ruins Plaza | Treasure | 17 min", TestApp.row(earth, 1));
        assertEquals("Ruins Tunnels | Invasion | 45 min", TestApp.row(earth, 2));
        // Builds the first row's view straight from the adapter to read its options icon and
        // progress bar, which the row-text helper does not cover.
        View row = earth.getListView().getAdapter().getView(0, null, earth.getListView());
        assertEquals(R.drawable.row_options1, shadowOf(((ImageView) row.findViewById(R.id.rowOptions)).getDrawable()).getCreatedFromResId());
        assertEquals(56, ((ProgressBar) row.findViewById(R.id.rowProgressBar)).getProgress());
        ImageView planet = earth.getView().findViewById(R.id.planetImage);
        assertEquals(R.drawable.earth, shadowOf(planet.getDrawable()).getCreatedFromResId());

        // Paging and tab selection are checked both ways: moving the pager must move the selected
        // tab, and selecting a tab must move the pager.
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        TestApp.idle();
        assertEquals(2, bar.getSelectedNavigationIndex());
        bar.selectTab(bar.getTabAt(5));
        TestApp.idle();
        assertEquals(5, pager.getCurrentItem());
        // All merges and sorts every planet's rows together, 12 here, so the soonest overall is
        // Moon's Landing Pad at 2 minutes and the latest is Venus's Spire Summit at 58.
        FragmentAll all = TestApp.fragment(main, FragmentAll.class);
        assertEquals(12, all.getListAdapter().getCount());
        assertEquals("Landing Pad | Supply Drop | 2 min", TestApp.row(all, 0));
        assertEquals("Spire Summit | Boss | 58 min", TestApp.row(all, 11));
    }

    /** A hidden planet picture gives its area to the list. */
    @Test
    public void hiddenPictureCollapsesItsArea() throws Exception {
        // Setting the first string to "1" hides the planet picture; the wrapper's height and
        // weight of 0 let the list take the freed space.
        TestApp.saveTimers(System.currentTimeMillis(), "1", "0", "0");
        FragmentEarth earth = TestApp.fragment(TestApp.startMain("$0.99", true), FragmentEarth.class);
        assertEquals(View.GONE, earth.getView().findViewById(R.id.planetImage).getVisibility());
        LinearLayout.LayoutParams wrap = (LinearLayout.LayoutParams) earth.getView().findViewById(R.id.planetImageWrap).getLayoutParams();
        assertEquals(0, wrap.height);
        assertEquals(0, wrap.weight, 0);
    }

    /** The selected tab recomputes every 7 s; a row at the lead warns once, and the played sound is released. */
    @Test
    public void refreshRecomputesEverySevenSecondsAndWarnsAtTheLead() throws Exception {
        // A baseTime one minute ago takes one minute off every row, so Steppes Beacon's 4 becomes
        // 3, which equals the warning lead "3" and makes the first refresh play a sound.
        TestApp.saveTimers(System.currentTimeMillis() - MINUTE, "0", "3", "0");
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Collects the shadow of each MediaPlayer the activity creates, so their states can be
        // checked after playback.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        MainActivity main = TestApp.startMain("$0.99", true);
        FragmentEarth earth = TestApp.fragment(main, FragmentEarth.class);
        assertEquals("Steppes Beacon | Supply Drop, Boss | 3 min", TestApp.row(earth, 0));
        idleFor(1);
        int played = TestApp.soundsPlayed.get();
        assertTrue(played > 0);

        ((MapLocation) earth.getListAdapter().getItem(0)).setStart("61");
        // After seven seconds of idling in total, the row still reads 3 min, so the recompute has
        // not yet run.
        idleFor(6);
        assertEquals("Steppes Beacon | Supply Drop, Boss | 3 min", TestApp.row(earth, 0));
        // Each created player has reached END, so it was released after playing rather than kept
        // open.
        for (ShadowMediaPlayer sound : sounds)
            assertEquals(ShadowMediaPlayer.State.END, sound.getState());
        // One more second lets the refresh run: 61 - 1 = 60 sorts Steppes Beacon last, behind
        // Ruins Plaza at 17 - 1 = 16 and Ruins Tunnels at 44. No row now sits at 3, so the sound
        // count stays the same.
        idleFor(1);
        assertEquals("Ruins Plaza | Treasure | 16 min", TestApp.row(earth, 0));
        assertEquals("Steppes Beacon | Supply Drop, Boss | 60 min", TestApp.row(earth, 2));
        assertEquals(played, TestApp.soundsPlayed.get());
    }

    /** The warning rule: a row exactly at the lead plays once, not again within 90 s, never for lead 0. */
    @Test
    public void warningOnlyAtTheExactLeadAndOncePer90Seconds() throws Exception {
        // Warning lead "0" plays nothing at startup, even though Steppes Beacon is at 3 minutes;
        // the direct calls below pass the lead explicitly.
        TestApp.saveTimers(System.currentTimeMillis() - MINUTE, "0", "0", "0");
        MainActivity main = TestApp.startMain("$0.99", true);
        assertEquals(0, TestApp.soundsPlayed.get());
        FragmentEarth earth = TestApp.fragment(main, FragmentEarth.class);
        // The return value tells whether a warning played: lead 0 never warns, lead 4 matches no
        // row, and lead 3 matches Steppes Beacon. The repeat at 3 stays silent because it falls
        // within 90 s of the first warning.
        assertFalse(earth.updateMapLocations(0));
        assertFalse(earth.updateMapLocations(4));
        assertTrue(earth.updateMapLocations(3));
        assertFalse(earth.updateMapLocations(3));
    }

    /** Dimmed after 40 s alone, back to the system brightness on a touch. */
    @Test
    public void dimsAfter40SecondsAndBrightensOnTouch() throws Exception {
        TestApp.saveTimers(System.currentTimeMillis(), "0", "0", "0");
        MainActivity main = TestApp.startMain("$0.99", true);
        // At 39 s without a touch the window still uses the system brightness
        // (BRIGHTNESS_OVERRIDE_NONE); the 40th second sets 0.1.
        idleFor(39);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, main.getWindow().getAttributes().screenBrightness, 0);
        idleFor(1);
        assertEquals(0.1f, main.getWindow().getAttributes().screenBrightness, 0);
        // An ACTION_DOWN dispatched to the activity counts as use and clears the brightness
        // override.
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, main.getWindow().getAttributes().screenBrightness, 0);
    }

    /** After 8 h a restart is recommended; Restart opens WelcomeActivity, Cancel carries on. */
    @Test
    public void staleTimersRecommendRestart() throws Exception {
        // A baseTime 8 h and 1 min ago gives 481 elapsed minutes, past the 8 h limit, so starting
        // the activity shows the restart prompt.
        TestApp.saveTimers(System.currentTimeMillis() - 8 * 60 * MINUTE - MINUTE, "0", "0", "0");
        MainActivity main = TestApp.startMain("$0.99", true);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Restart Recommended", shadowOf(prompt).getTitle());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // Restart starts WelcomeActivity, which downloads the timers again, and finishes this
        // activity.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // The saved timers are still stale, so a second start shows the prompt again; Cancel only
        // dismisses it.
        MainActivity kept = TestApp.startMain("$0.99", true);
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertFalse(prompt.isShowing());
        assertFalse(kept.isFinishing());
        FragmentEarth earth = TestApp.fragment(kept, FragmentEarth.class);
        MapLocation first = (MapLocation) earth.getListAdapter().getItem(0);
        // A non-repeating start of 1000 gives 1000 - 481 = 519 minutes with no wrap, so after the
        // 7 s refresh this row sorts last of the three Earth rows. This shows the refresh keeps
        // running after Cancel.
        first.setStart("1000");
        first.setInc("0");
        idleFor(7);
        assertTrue(TestApp.row(earth, 2).startsWith(first.getTitle()));
    }

    /** Pop-up choice shows the interstitial's loading dialog until the ad fails; banner choice loads each tab's AdView; paid shows none. */
    @Test
    public void adsFollowTheChoiceAndThePurchase() throws Exception {
        // Ad choice "1" with an unpaid start selects the pop-up ad. Its "Loading..." dialog has
        // already closed because the ad fails to load here, and the tab's banner view stays
        // hidden.
        TestApp.saveTimers(System.currentTimeMillis(), "0", "0", "1");
        MainActivity popup = TestApp.startMain("$0.99", false);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading...", shadowOf(loading).getMessage());
        assertFalse(loading.isShowing());
        assertEquals(View.GONE, TestApp.fragment(popup, FragmentEarth.class).getView().findViewById(R.id.adView).getVisibility());

        TestApp.saveTimers(System.currentTimeMillis(), "0", "0", "0");
        // Counts the shown dialogs before the banner and paid starts, so the final check proves
        // neither start opened one.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Ad choice "0" with an unpaid start shows the banner view in each tab, loaded with the
        // text "Ad".
        MainActivity banner = TestApp.startMain("$0.99", false);
        TextView ad = TestApp.fragment(banner, FragmentEarth.class).getView().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Ad", ad.getText().toString());

        TestApp.saveTimers(System.currentTimeMillis(), "0", "0", "1");
        // Paid overrides the ad choice: with "1" saved, neither the banner nor a loading dialog
        // appears.
        MainActivity paid = TestApp.startMain("$0.99", true);
        assertEquals(View.GONE, TestApp.fragment(paid, FragmentEarth.class).getView().findViewById(R.id.adView).getVisibility());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /** The menu opens Settings with the extras, the website in a browser, and How To. */
    @Test
    public void menuOpensSettingsWebsiteAndHowTo() throws Exception {
        TestApp.saveTimers(System.currentTimeMillis(), "0", "0", "0");
        MainActivity main = TestApp.startMain("$0.99", false);
        // RoboMenu lets the real options menu be inflated and its items selected without a window.
        Menu menu = new RoboMenu(main);
        assertTrue(main.onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.getItem(0).getTitle().toString());
        assertEquals("Website", menu.getItem(1).getTitle().toString());
        assertEquals("How To", menu.getItem(2).getTitle().toString());

        // Settings receives the same noAdsPrice and isPaid extras MainActivity was started with,
        // so it can show the price and the purchase state.
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.menu_settings)));
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.class.getName(), settings.getComponent().getClassName());
        assertEquals("$0.99", settings.getStringExtra("noAdsPrice"));
        assertFalse(settings.getBooleanExtra("isPaid", true));

        // Website opens the site with ACTION_VIEW, so any browser can handle it.
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.menu_website)));
        Intent website = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://timerapp.example", website.getDataString());

        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.menu_howto)));
        assertEquals(HowTo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Landscape hides the action bar, portrait shows it, in the same activity. */
    @Test
    public void rotationHidesAndShowsTheActionBar() throws Exception {
        TestApp.saveTimers(System.currentTimeMillis(), "0", "0", "0");
        // The controller is kept so configuration changes can be pushed into the running activity.
        ActivityController<MainActivity> controller = TestApp.startMainController("$0.99", true);
        MainActivity main = controller.get();
        Configuration config = new Configuration(main.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        idleFor(1);
        // The same instance after the change shows the activity handles rotation itself instead of
        // being recreated, and the action bar follows the orientation.
        assertSame(main, controller.get());
        assertFalse(main.getActionBar().isShowing());
        config = new Configuration(config);
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        idleFor(1);
        assertTrue(main.getActionBar().isShowing());
    }
}
