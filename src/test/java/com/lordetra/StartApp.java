package com.lordetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command's example (see README), not a test: it starts the timer service replacement,
 * then runs the app under Robolectric as Android would. It launches WelcomeActivity from the
 * launcher intent, answers the first-run welcome with OK, starts the MainActivity that it asked
 * for with that very intent, and prints each tab with its rows as shown.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        TestApp.startService();
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        TestApp.stopService();
        // Robolectric leaves a non-daemon thread behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The host's media player: the warning sound plays as a half-second clip.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Intent launcher = TestApp.context().getPackageManager().getLaunchIntentForPackage("com.lordetra");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        TextView status = welcome.findViewById(R.id.welcomeStatus);
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                || shadowOf(welcome).peekNextStartedActivity() != null
                || !status.getText().toString().startsWith("Downloading"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("Welcome: " + shadowOf(dialog).getMessage() + " [OK]");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestApp.idle();
        }
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        if (intent == null) {
            System.out.println(status.getText());
            return;
        }
        System.out.println("MainActivity: noAdsPrice=" + intent.getStringExtra("noAdsPrice") + " isPaid=" + intent.getBooleanExtra("isPaid", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ActionBar bar = main.getActionBar();
        for (int tab = 0; tab < bar.getTabCount(); tab++) {
            bar.selectTab(bar.getTabAt(tab));
            TestApp.idle();
            System.out.println("== " + bar.getTabAt(tab).getText());
            ListFragment page = (ListFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
            for (int row = 0; row < page.getListAdapter().getCount(); row++)
                System.out.println("  " + TestApp.row(page, row));
        }
    }
}
