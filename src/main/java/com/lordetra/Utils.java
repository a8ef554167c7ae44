package com.lordetra;

import android.content.Context;
import android.widget.Toast;

import com.lordetra.data.MapLocation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Helpers shared by the activities and tabs: toasts, the remaining-time rule, the map table and the
 * report call.
 */
public class Utils {

    /**
     * The app's billing public key, for IabHelper. No real key is kept in the code.
     */
    private static final String APP_KEY = "YOUR_BILLING_PUBLIC_KEY";

    /**
     * One row a map, keyed by the lower-case mapId: display name, map picture and two description
     * lines. Two maps a planet. Each map's video is named by its mapId.
     */
    private static final Object[][] MAPS = {
        {"earthsteppes", "Earth Steppes", R.drawable.map_earthsteppes,
            "Open grassland where every team spawns.", "Events gather at the old beacon."},
        {"earthruins", "Earth Ruins", R.drawable.map_earthruins,
            "A broken city east of the steppes.", "Take the tunnels to reach the plaza first."},
        {"plaguelordswatch", "Plaguelord's Watch", R.drawable.map_plaguelordswatch,
            "The fortified camp where every team spawns.", "Events start below the watchtower."},
        {"plaguemire", "Plague Mire", R.drawable.map_plaguemire,
            "A poisoned swamp south of the watch.", "Keep to the boardwalks: the water hurts."},
        {"moonarcher", "Moon Archer Base", R.drawable.map_moonarcher,
            "The lunar base where every team spawns.", "Events open at the landing pad."},
        {"mooncrater", "Moon Crater", R.drawable.map_mooncrater,
            "A deep crater far side of the base.", "Low gravity: jump the rim to save time."},
        {"venusdunes", "Venus Dunes", R.drawable.map_venusdunes,
            "Acid dunes under a yellow sky.", "Shelter behind the rocks when the storm comes."},
        {"venusspire", "Venus Spire", R.drawable.map_venusspire,
            "A black tower rising from the clouds.", "Events climb the spire floor by floor."},
        {"marsbarrens", "Mars Barrens", R.drawable.map_marsbarrens,
            "Red flats where every team spawns.", "Events begin at the crashed lander."},
        {"marscanyon", "Mars Canyon", R.drawable.map_marscanyon,
            "A winding canyon north of the barrens.", "The narrow pass decides most fights."},
    };

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * start is the minutes from baseTime (epoch ms, when the timers were saved) to the location's
     * next event, inc the minutes between its events ("0" when it does not repeat). Sets
     * timeRemaining = start minus the whole minutes since baseTime, wrapped into 0..inc-1 once it
     * is below 0 and inc is above 0, then sorts the list soonest first, in place.
     */
    public static void calculateTimeRemaining(ArrayList<MapLocation> mapLocations, long baseTime) {
        long elapsedMinutes = (new Date().getTime() - baseTime) / 60000;
        for (MapLocation mapLocation : mapLocations) {
            long timeRemaining = Long.parseLong(mapLocation.getStart()) - elapsedMinutes;
            long inc = Long.parseLong(mapLocation.getInc());
            if (inc > 0 && timeRemaining < 0)
                timeRemaining = Math.floorMod(timeRemaining, inc);
            mapLocation.setTimeRemaining((int) timeRemaining);
        }
        Collections.sort(mapLocations, new Comparator<MapLocation>() {
            @Override
            public int compare(MapLocation a, MapLocation b) {
                return Integer.compare(a.getTimeRemaining(), b.getTimeRemaining());
            }
        });
    }

    public static String getAppKey() {
        return APP_KEY;
    }

    public static String getMapName(String mapId) {
        return (String) getMap(mapId)[1];
    }

    public static int getMapResourceId(String mapId) {
        return (Integer) getMap(mapId)[2];
    }

    public static String getVideoResourceId(String mapId) {
        return (String) getMap(mapId)[0];
    }

    public static String[] getMapDesc(String mapId) {
        Object[] map = getMap(mapId);
        return new String[] {(String) map[3], (String) map[4]};
    }

    private static Object[] getMap(String mapId) {
        for (Object[] map : MAPS) {
            if (map[0].equals(mapId))
                return map;
        }
        throw new IllegalArgumentException("Unknown map: " + mapId);
    }

    /**
     * Reports that the location's event is happening now: POSTs locId to REPORT_URL and returns the
     * reply. Throws when the report cannot be sent or is refused.
     */
    public static String postUrlString(String locId) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Preferences.REPORT_URL).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(("locId=" + URLEncoder.encode(locId, "UTF-8")).getBytes("UTF-8"));
            out.close();
            return readReply(connection);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The reply's text, lines joined with "\n". Throws for an error status.
     */
    static String readReply(HttpURLConnection connection) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                sb.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }
}
