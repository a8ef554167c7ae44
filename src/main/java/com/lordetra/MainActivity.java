/*
 * Hosts six map tabs whose action-bar tabs and ViewPager pages stay in step, and runs a repeating
 * timer. Each tick finds the fragment for the selected tab and asks it to refresh its map
 * locations, playing a warning sound when the fragment says so. Startup reads the intent extras
 * and the saved preferences. If the app is not paid and the interstitial setting is "1", a
 * blocking loading dialog stays up while an ad loads, and it closes on load, on failure or after 8
 * seconds. The screen dims after an idle interval and is restored on any user interaction. On
 * resume, a stale baseTime leads to a prompt to restart through WelcomeActivity.
 */
package com.lordetra;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.lordetra.data.Planet;
import com.lordetra.menu.HowTo;
import com.lordetra.menu.Settings;
import com.lordetra.tabs.FragmentAll;
import com.lordetra.tabs.FragmentEarth;
import com.lordetra.tabs.FragmentMars;
import com.lordetra.tabs.FragmentMoon;
import com.lordetra.tabs.FragmentPlaguelands;
import com.lordetra.tabs.FragmentVenus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;
import java.util.List;

public class MainActivity extends FragmentActivity implements ActionBar.TabListener {
 
    ViewPager viewPager;
    ActionBar actionBar;
    Fragment selectedFragment;
    public Planet[] allPlanets;
    /**
     * Epoch milliseconds read from preferences[2], compared against the current time in onResume
     * to decide whether a restart is suggested.
     */
    public long baseTime = 0;
    public boolean isPaid = false;
    public String noAdsPrice;
    /**
     * Text of the last selected tab; the timer tick chooses its fragment by this, and the empty
     * initial value falls through to the "All" branch.
     */
    String selectedTabText = "";
    ProgressDialog dialog;
    Handler timerHandler = new Handler();
    Handler dimHandler = new Handler();
    Handler adHandler;
    /**
     * Threshold read from preferences[1] and passed to every fragment's updateMapLocations; it is
     * -1 when the stored value cannot be parsed.
     */
    int playSoundMin;
    String[] preferences;
    InterstitialAd interstitial;
    /**
     * Cleared in onStop so that an ad finishing its load after the activity has stopped is not
     * shown.
     */
    boolean showAd = true;
    /**
     * Posted 8000 ms after the loading dialog appears, so the dialog closes even when neither ad
     * callback has arrived yet.
     */
    private Runnable adCancelRunnable = new Runnable() {
        
        @Override
        public void run() {
            if (dialog.isShowing())
                dialog.dismiss();        
        }
    };
    
    /**
     * One timer tick: refresh the selected tab's fragment, maybe play the warning, then schedule
     * the next tick.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            boolean playSound = false;
            List<Fragment> allFragments = getSupportFragmentManager().getFragments();
            // The fragment manager has no fragment list before the pager attaches any, so the tick
            // retries after 750 ms instead of rescheduling at the normal rate.
            if(allFragments==null){
                // Fragments not attached yet, retry shortly
                timerHandler.removeCallbacks(runnable);
                timerHandler.postDelayed(this, 750);
            } else {
                // Fragments are matched by a substring of their toString(), and the cast assumes
                // the first match is that tab's class; if no fragment matches, playSound stays
                // false and the tick still reschedules.
                if (selectedTabText.equals("Earth")){
                    for(int i=0; i<allFragments.size();i++){                            
                        if(allFragments.get(i).toString().contains("Earth")){
                            selectedFragment = allFragments.get(i);
                            playSound = ((FragmentEarth) selectedFragment).updateMapLocations(playSoundMin);
                            break;
                        }
                    }
                } else if (selectedTabText.equals("Plaguelands")){
                    for(int i=0; i<allFragments.size();i++){                            
                        if(allFragments.get(i).toString().contains("Plague")){
                            selectedFragment = allFragments.get(i);
                            playSound = ((FragmentPlaguelands) selectedFragment).updateMapLocations(playSoundMin);
                            break;
                        }
                    }
                } else if (selectedTabText.equals("Moon")){
                    for(int i=0; i<allFragments.size();i++){                            
                        if(allFragments.get(i).toString().contains("Moon")){
                            selectedFragment = allFragments.get(i);
                            playSound = ((FragmentMoon) selectedFragment).updateMapLocations(playSoundMin);
                            break;
                        }
                    }
                } else if (selectedTabText.equals("Venus")){
                    for(int i=0; i<allFragments.size();i++){                            
                        if(allFragments.get(i).toString().contains("Venus")){
                            selectedFragment = allFragments.get(i);
                            playSound = ((FragmentVenus) selectedFragment).updateMapLocations(playSoundMin);
                            break;
                        }
                    }
                } else if (selectedTabText.equals("Mars")){
                    for(int i=0; i<allFragments.size();i++){                            
                        if(allFragments.get(i).toString().contains("Mars")){
                            selectedFragment = allFragments.get(i);
                            playSound = ((FragmentMars) selectedFragment).updateMapLocations(playSoundMin);
                            break;
                        }
                    }
                } else {
                    // Any other tab text, including the empty string before the first selection,
                    // uses the "All" fragment.
                    for(int i=0; i<allFragments.size();i++){                            
                        if(allFragments.get(i).toString().contains("All")){
                            selectedFragment = allFragments.get(i);
                            playSound = ((FragmentAll) selectedFragment).updateMapLocations(playSoundMin);
                            break;
                        }
                    }
                }
                if (playSound) {
                    // A new player is created for each warning and frees itself in the completion
                    // listener, so overlapping warnings each get their own player.
                    MediaPlayer mp = MediaPlayer.create(MainActivity.this, R.raw.warning);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) { player.release(); }
                    });
                    mp.start();
                }
                // Repeats every TIMER_REFRESH_INTERVAL (7000 ms) until onPause, onTabSelected or
                // onResume removes the pending callback.
                timerHandler.postDelayed(this, Preferences.TIMER_REFRESH_INTERVAL);
            }
        }
    };
    
    /**
     * Drops window brightness to 0.1; posted DIM_SCREEN_INTERVAL (40000 ms) after onCreate or
     * after the last resetDim.
     */
    private Runnable dimRunnable = new Runnable() {
        @Override
        public void run() {
            WindowManager.LayoutParams layout = getWindow().getAttributes();
            layout.screenBrightness = 0.1F;
            getWindow().setAttributes(layout);
        }
    };
     
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The launching intent must carry extras holding "noAdsPrice" and "isPaid".
        Bundle b = getIntent().getExtras();
        noAdsPrice = b.getString("noAdsPrice");
        isPaid = b.getBoolean("isPaid");
        //Preferences
        preferences = Preferences.LoadPreferences(this);
        // LoadPreferences only returns values that parsed as a long, or its defaults, so this
        // parse succeeds on its output.
        baseTime = Long.parseLong(preferences[2]);
        playSoundMin = Preferences.getSoundPrefs(preferences);
        // preferences[3] defaults to "1" when it is missing or invalid, so an unpaid install shows
        // the interstitial unless the setting has been saved otherwise.
        if (!isPaid && preferences[3].equals("1")) {
            dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
            dialog.setMessage("Loading...");
            dialog.show();
            adHandler = new Handler();
            adHandler.postDelayed(adCancelRunnable, 8000);
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(Preferences.ADMOB_KEY_DPE_MOB_INTERSTITIAL);
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
            interstitial.setAdListener(new AdListener() {
                  @Override
                  public void onAdLoaded() {
                      super.onAdLoaded();
                      dialog.dismiss();
                      adHandler.removeCallbacks(adCancelRunnable);
                      // showAd is false once onStop has run, so the ad is loaded but not shown.
                      if (showAd) {
                          interstitial.show();
                      }
                  }
                  
                  @Override
                  public void onAdFailedToLoad(int errorCode) {
                      super.onAdFailedToLoad(errorCode);
                      adHandler.removeCallbacks(adCancelRunnable);
                      dialog.dismiss();
                  }
            });
        }
        //Viewer
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swiping selects the matching action-bar tab, which calls onTabSelected and
                // restarts the timer for the new page.
                actionBar.setSelectedNavigationItem(position);              
            }

            @Override public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override public void onPageScrollStateChanged(int arg0) {
            }
        });
        
        // Null when the stored timer JSON cannot be read or parsed.
        allPlanets = Preferences.loadPlanetsFromJSON(this);
        actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
         
        //Loop foreach tab name 
        String[] tab_names = {"Earth","Plaguelands","Moon","Venus","Mars","All"};
        // This order must match the index order in TabsPagerAdapter and the strings compared in
        // the timer tick.
        for (String tab_name : tab_names) {
            actionBar.addTab(actionBar.newTab().setText(tab_name).setTabListener(this));
        }
        // Starts the first idle countdown; resetDim restarts it on each interaction.
        dimHandler.postDelayed(dimRunnable, Preferences.DIM_SCREEN_INTERVAL);
    }
 
    /**
     * Moves the pager to the tab's position, records its text and runs a tick at once, so the new
     * tab refreshes without waiting 7 seconds.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // when the tab is selected, switch to corresponding page in the ViewPager
        int selectedTabPosition = tab.getPosition();
        viewPager.setCurrentItem(selectedTabPosition);
        selectedTabText = tab.getText().toString();
        timerHandler.removeCallbacks(runnable);
        timerHandler.post(runnable);        
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
 
        // The tab bar is hidden in landscape and shown again in portrait; any other orientation
        // leaves it as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActionBar().hide();
 
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                getActionBar().show();
        }
    }
 
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        
    }
 
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {    
        switch (item.getItemId())
        {
            // Settings receives the same price and paid flag that this activity was started with.
            case R.id.menu_settings:
                Intent i = new Intent(this,Settings.class);                
                i.putExtra("noAdsPrice", noAdsPrice);
                i.putExtra("isPaid", isPaid);
                startActivity(i);
                return true;
            case R.id.menu_website:
                String url = "http://timerapp.example";
                Intent j = new Intent(Intent.ACTION_VIEW);
                j.setData(Uri.parse(url));
                startActivity(j);                
                return true;
            case R.id.menu_howto:
                Intent h = new Intent(this,HowTo.class);                    
                startActivity(h);
                return true;            
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * finish() runs after the default back handling, so the activity closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        showAd = false;
    }
    /**
     * RESUME_REFRESH_INTERVAL is 28,800,000 ms, which is 8 hours. If baseTime was saved 9 hours
     * ago the restart dialog appears, and no timer is posted until Cancel is chosen.
     */
    @Override
    protected void onResume()
    {
        super.onResume();     
        if (new Date().getTime()-baseTime>Preferences.RESUME_REFRESH_INTERVAL){
            AlertDialog.Builder builder = new AlertDialog.Builder(this); 
            builder.setCancelable(false);
            builder.setPositiveButton("Restart", new DialogInterface.OnClickListener() { 
                public void onClick(DialogInterface dialog, int id) { 
                // Restart hands control to WelcomeActivity and closes this activity.
                Intent i = new Intent(MainActivity.this,WelcomeActivity.class);
                MainActivity.this.startActivity(i);
                MainActivity.this.finish();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
                public void onClick(DialogInterface dialog, int id) { 
                    // The sound threshold is reread from the file, so a value saved while the
                    // activity was away takes effect.
                    playSoundMin = Preferences.getSoundPrefs(MainActivity.this);
                    resetDim();
                    timerHandler.removeCallbacks(runnable);
                    timerHandler.post(runnable);
                }
            });
            builder.setTitle("Restart Recommended") 
                   .setMessage("The timing database has not been refreshed in a while. \r\n\r\nRestart the app to refresh the timing database.");
            builder.setIcon(R.drawable.ic_howto);        
            AlertDialog alertDialog = builder.create(); 
            alertDialog.show();
            
        } else {
            playSoundMin = Preferences.getSoundPrefs(MainActivity.this);
            resetDim();
            timerHandler.removeCallbacks(runnable);  
            timerHandler.post(runnable);
        }
        
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // Only the map timer stops here; the dim countdown stays posted.
        timerHandler.removeCallbacks(runnable);
    }
    
    @Override
    public void onUserInteraction() {
        // Any touch or key restores brightness and restarts the 40-second dim countdown.
        resetDim();
    }
    
    private void resetDim() {
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE returns the window to the system brightness.
        layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(layout);
        dimHandler.removeCallbacks(dimRunnable);
        dimHandler.postDelayed(dimRunnable, Preferences.DIM_SCREEN_INTERVAL);
    }
}
