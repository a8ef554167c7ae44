/*
 * Shows the location timers of planet index 1 as a list and tells its caller when a sound alert is
 * due. onAttach stores the activity, and onCreate then reads the base time and the planet list
 * from it; the fragment lifecycle runs onAttach first. The adapter wraps the same list that
 * updateMapLocations recomputes, so a refresh only has to notify the adapter. onCreateView sets up
 * the header image and the ad banner from saved preferences.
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

public class FragmentPlaguelands extends ListFragment {  
	
	public static final int TAB_ID = 1;
	MainActivity mainActivity;	
	ArrayList<MapLocation> mapLocations;
	RowLocationAdapter mapLocationsAdapter;
	long lastTimeSoundPlayed = 0;
	long baseTime;	
    @Override  public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);
    	// The base time is copied only once, so later changes to the activity's value never reach
    	// this fragment's updates.
    	baseTime = mainActivity.baseTime;
    	try {
			mapLocations = mainActivity.allPlanets[TAB_ID].getMapLocations();					    	
    	} catch (Exception e) {	    		
	    	// Reached when the first lookup throws, for example when the planet array is not
	    	// loaded yet. It reloads every planet from JSON into the activity and tries once more,
	    	// with no catch around the retry.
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
    		// The scan stops at the first entry with more than 5 minutes left, so entries after it
    		// are never checked.
    		if (cur.getTimeRemaining() > 5) break;    			    	    	
    		// True only when playSoundMin is 1 to 5, an entry has exactly that many minutes left,
    		// and more than 90 seconds (90000 ms) have passed since the last alert. For example,
    		// playSoundMin 3 with times [0, 3, 12] matches the second entry, but a repeat call 30
    		// s later returns false.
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
        
        // When preference 0 is "1", the image is hidden and its wrapper gets zero height and
        // weight, so it takes no room in the parent LinearLayout.
        if (preferences[0].equals("1")) { 
        	img.setVisibility(View.GONE);
        	
            RelativeLayout planetImageWrap = (RelativeLayout) rootView.findViewById(R.id.planetImageWrap);        	
            LinearLayout.LayoutParams planetImageWrapParms = (LinearLayout.LayoutParams) planetImageWrap.getLayoutParams();
            planetImageWrapParms.height = 0;
            planetImageWrapParms.weight = 0;
            planetImageWrap.setLayoutParams(planetImageWrapParms);            
        } else {            
        	img.setImageResource(R.drawable.plaguelands);        	        	            	
        }
        
        // Look up the AdView as a resource and load a request.
        AdView mAdView;
    	mAdView = (AdView) rootView.findViewById(R.id.adView);
    	// Ads load only when the activity is not paid and preference 3 is not "1"; otherwise the
    	// banner is hidden.
    	if ((!((MainActivity)container.getContext()).isPaid) && (!preferences[3].equals("1"))) {
    	    AdRequest adRequest = new AdRequest.Builder().build();
    	    mAdView.loadAd(adRequest);         		
    	} else { mAdView.setVisibility(View.GONE); }
        
        return rootView;        
    }
}
