/*
 * Drives the per-row popup menu in the Earth tab: Play video, Report and Cancel. The first test
 * runs against a service that TestApp starts and tearDown stops. That way the video URL, the
 * report POST and a fresh timer download can be checked end to end. The second test checks that
 * the spawn-point row gets a toast instead of a video dialog.
 */
package com.lordetra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.lordetra.data.MapLocation;
import com.lordetra.data.Planet;
import com.lordetra.tabs.FragmentEarth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class RowMenuTest {

    /**
     * Stops the service that TestApp.startService starts; this runs after every test.
     */
    @After
    public void tearDown() {
        TestApp.stopService();
    }

    /** Taps the row's options icon as shown in the Earth tab; the popup menu it opens. */
    private static View openRowMenu(FragmentEarth earth, int index) {
        // Takes a child view of the list, so the index counts rows as they are laid out on screen.
        earth.getListView().getChildAt(index).findViewById(R.id.rowOptions).performClick();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static PopupWindow latestPopup() {
        // The application shadow records the most recent PopupWindow, which is how the row menu
        // and its showing state are found.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Play video shows the map's dialog and video, its download dialog closing if the video fails; Report posts the location and the next download shows it now; Cancel closes. */
    @Test
    public void rowMenuPlaysVideoReportsAndCancels() throws Exception {
        TestApp.startService();
        TestApp.saveTimers(System.currentTimeMillis(), "0", "0", "0");
        FragmentEarth earth = TestApp.fragment(TestApp.startMain("$0.99", true), FragmentEarth.class);
        // Row 1 is Ruins Plaza, whose map is earthruins in Utils' map table, so the video dialog
        // shows that map's name, lines and picture.
        assertEquals("Ruins Plaza | Treasure | 17 min", TestApp.row(earth, 1));

        View menu = openRowMenu(earth, 1);
        menu.findViewById(R.id.menuRowPlayVideo).performClick();
        assertFalse(latestPopup().isShowing());
        View video = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Earth Ruins", text(video, R.id.videoTextHeading));
        assertEquals("A broken city east of the steppes.", text(video, R.id.videoText1));
        assertEquals("Take the tunnels to reach the plaza first.", text(video, R.id.videoText2));
        assertEquals(R.drawable.map_earthruins, shadowOf(((ImageView) video.findViewById(R.id.videoMap)).getDrawable()).getCreatedFromResId());
        VideoView player = video.findViewById(R.id.videoView);
        // The video URL ends in the mapId, the same string getVideoResourceId returns.
        assertEquals("http://videos.example/mp4/earthruins.mp4", shadowOf(player).getVideoURIString());
        // Firing the player's error listener simulates a failed video; afterwards no progress
        // dialog may still be showing.
        shadowOf(player).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_IO, 0);
        for (Dialog shown : ShadowDialog.getShownDialogs())
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());

        // Report posts the row's locId, and waitFor holds the test until the "Reporting time..."
        // dialog closes.
        openRowMenu(earth, 1).findViewById(R.id.menuRowVote).performClick();
        ProgressDialog reporting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Reporting time...", shadowOf(reporting).getMessage());
        TestApp.waitFor(() -> !reporting.isShowing());
        // A fresh download from TIMER_URL, parsed with Gson, must show start "0" only for locId
        // "102", the reported row, and a non-zero start for every other Earth location.
        HttpURLConnection download = (HttpURLConnection) new URL(Preferences.TIMER_URL).openConnection();
        Planet[] planets = new Gson().fromJson(Utils.readReply(download), Planet[].class);
        for (MapLocation location : planets[0].getMapLocations()) {
            if (location.getLocId().equals("102"))
                assertEquals("0", location.getStart());
            else
                assertNotEquals("0", location.getStart());
        }

        menu = openRowMenu(earth, 1);
        menu.findViewById(R.id.menuRowCancel).performClick();
        assertFalse(latestPopup().isShowing());
    }

    /** The row menu's rule: a spawn point has no video, so Play video gives a toast and no dialog. */
    @Test
    public void spawnPointGivesToastInsteadOfVideo() throws Exception {
        // Row 0 is Steppes Beacon, a spawn point, so Play video must give the toast and leave the
        // count of shown dialogs unchanged.
        TestApp.saveTimers(System.currentTimeMillis(), "0", "0", "0");
        FragmentEarth earth = TestApp.fragment(TestApp.startMain("$0.99", true), FragmentEarth.class);
        int dialogs = ShadowDialog.getShownDialogs().size();
        openRowMenu(earth, 0).findViewById(R.id.menuRowPlayVideo).performClick();
        assertEquals("There is no video for this location because this is the spawn point for this map.", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
