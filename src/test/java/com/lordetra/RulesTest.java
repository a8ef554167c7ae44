/*
 * Checks two of the app's rules without a running app: how Utils.calculateTimeRemaining turns each
 * location's start and inc into minutes left and orders the list, and how
 * Preferences.LoadPreferences fills in settings that are bad or absent. The Robolectric runner
 * supplies the Context whose private files the settings test writes and deletes.
 */
package com.lordetra;

import static org.junit.Assert.*;

import com.lordetra.data.MapLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Builds a location from the three string fields the timing rule reads; start and inc are
     * minutes.
     */
    private static MapLocation location(String title, String start, String inc) {
        MapLocation location = new MapLocation();
        location.setTitle(title);
        location.setStart(start);
        location.setInc(inc);
        return location;
    }

    /** Remaining minutes: repeating events wrap into 0..inc-1, one-off events go below 0, the list sorts soonest first. */
    @Test
    public void timeRemainingWrapsRepeatingEventsAndSortsSoonestFirst() {
        ArrayList<MapLocation> locations = new ArrayList<MapLocation>();
        locations.add(location("wraps", "20", "60"));
        locations.add(location("counts down", "10", "60"));
        locations.add(location("now", "25", "60"));
        locations.add(location("one-off", "3", "0"));
        // Base time 25.5 minutes ago: the half minute keeps the elapsed whole minutes at 25 even
        // if the call runs a little late. So wraps gives 20-25=-5, which becomes 55 modulo 60;
        // counts down gives 45, now gives 0, and one-off stays at 3-25=-22.
        Utils.calculateTimeRemaining(locations, System.currentTimeMillis() - 25 * 60000 - 30000);
        String[] titles = new String[4];
        int[] minutes = new int[4];
        for (int i = 0; i < 4; i++) {
            titles[i] = locations.get(i).getTitle();
            minutes[i] = locations.get(i).getTimeRemaining();
        }
        assertArrayEquals(new String[] {"one-off", "now", "counts down", "wraps"}, titles);
        assertArrayEquals(new int[] {-22, 0, 45, 55}, minutes);
    }

    /** Settings file: a bad or missing entry falls back to "0" ("1" for the ad choice); no file gives defaults with baseTime now. */
    @Test
    public void preferencesFallBackToDefaults() throws Exception {
        FileOutputStream out = TestApp.context().openFileOutput(Preferences.PREFS_FILENAME, 0);
        // showSound is not a number and no ad choice is written, so both take their fallbacks.
        out.write("hideMap=1|showSound=x|baseTime=12".getBytes());
        out.close();
        assertArrayEquals(new String[] {"1", "0", "12", "1"}, Preferences.LoadPreferences(TestApp.context()));

        TestApp.context().deleteFile(Preferences.PREFS_FILENAME);
        long before = System.currentTimeMillis();
        String[] defaults = Preferences.LoadPreferences(TestApp.context());
        assertEquals("0", defaults[0]);
        assertEquals("0", defaults[1]);
        assertTrue(Long.parseLong(defaults[2]) >= before);
        assertEquals("1", defaults[3]);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error Loading Settings!"));
    }
}
