package com.lordetra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;

/**
 * The launcher. Downloads the timer JSON and asks billing about the no-ads purchase at the same
 * time; when both are done it shows the welcome once, then starts MainActivity with the extras
 * "noAdsPrice" and "isPaid". A failed download stops here with a message.
 */
public class WelcomeActivity extends Activity {

    TextView status;
    IabHelper mHelper;
    boolean timersSaved = false;
    boolean billingDone = false;
    /**
     * "-1" until billing gives a price: Settings shows "Error" for it.
     */
    String noAdsPrice = "-1";
    boolean isPaid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        status = (TextView) findViewById(R.id.welcomeStatus);
        status.setText("Downloading the timers...");
        new asyncDownloadTimers().execute(Preferences.TIMER_URL);
        queryNoAds();
    }

    /**
     * Setup, then the inventory with the no-ads item's details. A failure at either step leaves
     * the app unpaid with price "-1".
     */
    private void queryNoAds() {
        mHelper = new IabHelper(this, Utils.getAppKey());
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    billingFinished();
                    return;
                }
                mHelper.queryInventoryAsync(true, Arrays.asList(Preferences.SKU_NO_ADS), new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        if (!result.isFailure()) {
                            isPaid = inv.hasPurchase(Preferences.SKU_NO_ADS);
                            noAdsPrice = inv.getSkuDetails(Preferences.SKU_NO_ADS).getPrice();
                        }
                        billingFinished();
                    }
                });
            }
        });
    }

    private void billingFinished() {
        billingDone = true;
        startMainWhenReady();
    }

    /**
     * Saves the downloaded timers with baseTime now, keeping the other settings.
     */
    private void timersDownloaded(String json) {
        Preferences.savePlanetsFromJSON(this, json);
        String[] preferences = Preferences.LoadPreferences(this);
        Preferences.SavePreferences(this, preferences[0], preferences[1], new Date().getTime(), preferences[3]);
        timersSaved = true;
        startMainWhenReady();
    }

    private void startMainWhenReady() {
        if (!timersSaved || !billingDone)
            return;
        if (getFileStreamPath(Preferences.WELCOME_FILENAME).exists()) {
            startMain();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Welcome!");
        builder.setIcon(R.drawable.ic_howto);
        builder.setMessage("Each tab lists a planet's event locations, the soonest first. Tap a row's icon to watch the map's video or to report that its event is happening now. See How To in the menu for more.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Preferences.createWelcomeFile(WelcomeActivity.this, Preferences.WELCOME_FILENAME);
                startMain();
            }
        });
        builder.create().show();
    }

    private void startMain() {
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("noAdsPrice", noAdsPrice);
        i.putExtra("isPaid", isPaid);
        startActivity(i);
        finish();
    }

    /**
     * Downloads the timer JSON off the main thread; the result is null when it fails.
     */
    class asyncDownloadTimers extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... urls) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                try {
                    return Utils.readReply(connection);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                return null;
            }
        }

        protected void onPostExecute(String json) {
            if (json == null)
                status.setText("The timers could not be downloaded. Please check your internet connection and restart the app.");
            else
                timersDownloaded(json);
        }
    }
}
