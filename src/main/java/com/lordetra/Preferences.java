/*
 * Keeps the app's settings and timer data in private files and holds the constants shared with the
 * activities. Settings are written as one pipe-separated line of key=value fields in a fixed
 * order, and they are read back by position. Each field that is missing or not numeric falls back
 * to a default. The planet timer JSON is stored as raw text and parsed with Gson into Planet[].
 * getSoundPrefs gives -1 whenever the sound field cannot be read.
 */
package com.lordetra;

import android.content.Context;

import com.lordetra.data.Planet;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

public class Preferences {
    public static final String PREFS_FILENAME = "dpeprefs";
    public static final String TIMES_FILENAME = "dpetimes2";
    public static final String WELCOME_FILENAME = "dpewelcome";
    public static final String REPORT_URL = "http://timerapp.example/ws/report.php";
    public static final String TIMER_URL = "http://timerapp.example/ws/eventTimers.php";
    public static final String SKU_NO_ADS = "dpe_no_advertisements";
    public static final String ADMOB_KEY_DPE_MOB_INTERSTITIAL = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    /**
     * Intervals in milliseconds: 7 seconds, 40 seconds and 8 hours.
     */
    public static final long TIMER_REFRESH_INTERVAL = 7000;
    public static final long DIM_SCREEN_INTERVAL = 40000;
    public static final long RESUME_REFRESH_INTERVAL = 28800000;
    /**
     * Array position defines the index callers use: 0 hideMap, 1 showSound, 2 baseTime, 3
     * interstitial. LoadPreferences reads by position and ignores the key text.
     */
    private static final String[] prefsKeys = {"hideMap=","showSound=","baseTime=","interstitial="};
    
    /**
     * Catches every exception from loading or parsing and returns -1 in that case.
     */
    public static int getSoundPrefs(Context context){
        int playSoundMin = -1;
        try {
            String[] preferences = Preferences.LoadPreferences(context);    
            playSoundMin = getSoundPrefs(preferences);
        } catch (Exception e) {}
        return playSoundMin;
    }    
    
    public static int getSoundPrefs(String[] preferences){
        int playSoundMin = -1;
        try {
            // A field that LoadPreferences defaulted is "0", so this gives 0 rather than -1.
            playSoundMin = Integer.parseInt(preferences[1]);
        } catch (Exception e) {}
        return playSoundMin;
    }
    
    public static boolean SavePreferences (Context c, String hideMap, String showSound, long baseTime, String interstitial){
        boolean result = true;
        try {
            // For example, hideMap "0", showSound "5", baseTime 1000 and interstitial "1" produce
            // "hideMap=0|showSound=5|baseTime=1000|interstitial=1".
            saveFile(c,PREFS_FILENAME,prefsKeys[0]+hideMap+"|"+prefsKeys[1]+showSound+"|"+prefsKeys[2]+String.valueOf(baseTime)+"|"+prefsKeys[3]+interstitial);
        } catch (Exception e) {
            Utils.showToast(c,"Error Saving Settings! Reverting to defaults. ["+e.getMessage()+"]");
            result = false;
        }
        return result;
    }
    
    /**
     * Always returns four entries. If the file itself cannot be read, baseTime defaults to the
     * current time, so onResume will not prompt for a restart right away.
     */
    public static String[] LoadPreferences(Context c){
        String[] data = new String[prefsKeys.length];
        try {            
            String[] preferences = readFile(c,PREFS_FILENAME).split("\\|");
            for (int i=0; i< prefsKeys.length; i++) {
                try {
                    // A file with fewer than four segments throws here, and the missing fields get
                    // defaults.
                    String curPref = preferences[i];
                    // With no "=", indexOf gives -1 and substring(0) keeps the whole segment.
                    curPref = curPref.substring(curPref.indexOf("=")+1);                    
                    // The parsed value is discarded; this only validates. For example,
                    // "showSound=abc" becomes "0".
                    Long.parseLong(curPref);
                    data[i] = curPref;
                } catch (Exception e) {
                    // interstitial defaults to "1"; every other field defaults to "0".
                    if (i==3){
                        data[i] = "1";
                    } else {
                        data[i] = "0";
                    }
                }
            }
            return data;
        } catch (Exception e) {
            Utils.showToast(c,"Error Loading Settings! Reverting to defaults. ["+e.getMessage()+"]");
            data[0] = "0";
            data[1] = "0";
            data[2] = String.valueOf(new Date().getTime());
            data[3] = "1";
        }
        return data;
    }
    
    public static void savePlanetsFromJSON (Context c, String data) {
        try {            
            saveFile(c,TIMES_FILENAME,data);
        } catch (Exception e) {
            Utils.showToast(c,"Error Saving Timer JSON! Please force close and restart the app. ["+e.getMessage()+"]");
        }
    }
    
    public static Planet[] loadPlanetsFromJSON (Context c){
        Planet[] planets;
        try {
            Gson gson = new Gson();
            // Any read or parse failure gives a toast and a null result, which callers must
            // handle.
            planets = gson.fromJson(readFile(c,TIMES_FILENAME), Planet[].class);  
        } catch (Exception e) {
            Utils.showToast(c,"There was a critical error when trying to load the planet data. Please restart the app. If this problem persists, please reinstall the app.");
            planets = null;    
        }
        return planets;
    }
    
    public static void createWelcomeFile(Context c, String welcomeFileName){
        try {
            FileOutputStream fos = c.openFileOutput(welcomeFileName, Context.MODE_PRIVATE);
            // Writes a small marker; any failure is silently ignored.
            fos.write("done".getBytes());
            fos.close();
        } catch (Exception e) {}
    }
    
    private static void saveFile(Context c, String filename, String content) throws IOException
    {
        FileOutputStream fos = c.openFileOutput(filename, Context.MODE_PRIVATE);
        fos.write(content.getBytes());
        fos.close();
    }
    
    /**
     * Lines are joined with no separator, so line breaks in the file are dropped. Closing the
     * reader also closes the stream under it.
     */
    private static String readFile(Context c, String filename) throws IOException{
        StringBuffer sb = new StringBuffer("");
        FileInputStream fIn = c.openFileInput(filename);
        InputStreamReader isr = new InputStreamReader(fIn);
        BufferedReader buffreader = new BufferedReader(isr);
        String readString = buffreader.readLine();
        while (readString != null) {
            sb.append(readString);
            readString = buffreader.readLine();
        }
        isr.close();
        return sb.toString();
    }
}
