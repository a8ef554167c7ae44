/*
 * Lists the location timers of planet index 3 and decides, on each refresh, whether a sound alert
 * should play. onCreate reads the base time and the planets through the activity reference stored
 * in onAttach, relying on the lifecycle running onAttach first. onCreate hands the list to a
 * RowLocationAdapter, and updateMapLocations recomputes times in that same list and then notifies
 * the adapter. onCreateView builds the header image and the ad banner according to saved
 * preferences.
 */
package com.lordetra.tabs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lordetra.MainActivity;
import com.lordetra.Preferences;
import com.lordetra.R;
import com.lordetra.Utils;
import com.lordetra.data.MapLocation;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Date;

public class FragmentVenus extends ListFragment {  
	
	public static final int TAB_ID = 3;
	MainActivity mainActivity;	
	ArrayList<MapLocation> mapLocations;
	RowLocationAdapter mapLocationsAdapter;	
	long lastTimeSoundPlayed = 0;
	long baseTime;	
    @Override  public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);
    	// The base time is read only here, so updates keep using this value even if the activity's
    	// value changes later.
    	baseTime = mainActivity.baseTime;    	
    	try {
			mapLocations = mainActivity.allPlanets[TAB_ID].getMapLocations();					    	
    	} catch (Exception e) {    		
	    	// Reached when the first lookup throws, for example when the planet array is not
	    	// loaded. It reloads all planets from JSON into the activity and tries once more, with
	    	// no catch around the retry.
	    	mainActivity.allPlanets = Preferences.loadPlanetsFromJSON(getActivity());	    	    	
			mapLocations = mainActivity.allPlanets[TAB_ID].getMapLocations();
    	}    	    				
    	Utils.calculateTimeRemaining(mapLocations, baseTime);
        mapLocationsAdapter = new RowLocationAdapter(mainActivity, mapLocations);
        setListAdapter(mapLocationsAdapter);          	    	        	    	
    }
    
    public boolean updateMapLocations(int playSoundMin) {
    	boolean shouldPlaySound = false;    	    	
    	Utils.calculateTimeRemaining(mapLocations, baseTime);
    	mapLocationsAdapter.notifyDataSetChanged();    
    	
    	long now = new Date().getTime();    	
    	for (int i = 0; i < mapLocations.size(); i++) {    		
    		MapLocation cur = mapLocations.get(i);    		
    		// Entries after the first one with more than 5 minutes left are not examined.
    		if (cur.getTimeRemaining() > 5) break;    			    	    	
    		// With playSoundMin 2 and times [2, 8], the first entry matches. If the last alert was
    		// more than 90000 ms (90 s) ago, the method returns true and restarts the throttle.
    		// Values outside 1 to 5 never trigger a sound.
    		if ((playSoundMin > 0) && (playSoundMin < 6) && (cur.getTimeRemaining() == playSoundMin) && (lastTimeSoundPlayed + 90000 < now)) {
    			lastTimeSoundPlayed = new Date().getTime();
				shouldPlaySound = true;
    			break;
    		}    		    		    		
    	}    		
    	return shouldPlaySound;
    }
    
    @Override public void onAttach(Activity activity) { super.onAttach(activity);              
    	mainActivity=((MainActivity)activity);        	      
    }    
    
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { View rootView = inflater.inflate(R.layout.tab, container, false);                        	
    	ImageView img = (ImageView) rootView.findViewById(R.id.planetImage);        	   	
    	String[] preferences = Preferences.LoadPreferences(container.getContext());
        
    	// When preference 0 is "1", the image is hidden and its wrapper collapsed to zero height
    	// and weight, freeing its space in the parent LinearLayout.
    	if (preferences[0].equals("1")) { 
        	img.setVisibility(View.GONE);
        	
            RelativeLayout planetImageWrap = (RelativeLayout) rootView.findViewById(R.id.planetImageWrap);        	
            LinearLayout.LayoutParams planetImageWrapParms = (LinearLayout.LayoutParams) planetImageWrap.getLayoutParams();
            planetImageWrapParms.height = 0;
            planetImageWrapParms.weight = 0;
            planetImageWrap.setLayoutParams(planetImageWrapParms);            
        } else {            
        	img.setImageResource(R.drawable.venus);
        }
    	
        		       
        // Look up the AdView as a resource and load a request.
        AdView mAdView;
    	mAdView = (AdView) rootView.findViewById(R.id.adView);
    	// Banner requests are made only for an unpaid activity with preference 3 not set to "1";
    	// in every other case the banner view is hidden.
    	if ((!((MainActivity)container.getContext()).isPaid) && (!preferences[3].equals("1"))) {
    	    AdRequest adRequest = new AdRequest.Builder().build();
    	    mAdView.loadAd(adRequest);         		
    	} else { mAdView.setVisibility(View.GONE); }
        
        return rootView;          
    }
}
