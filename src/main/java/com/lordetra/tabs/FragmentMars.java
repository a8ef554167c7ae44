/*
 * Shows planet 4's locations in a tab with the mars image and an optional ad. onCreate takes
 * baseTime from the MainActivity stored by onAttach and uses the planet's own stored list, not a
 * copy, so time updates here change what other tabs see. updateMapLocations refreshes the times
 * and tells the caller whether an alert sound is due.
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

public class FragmentMars extends ListFragment {

	ArrayList<MapLocation> mapLocations;
	RowLocationAdapter mapLocationsAdapter;
	MainActivity mainActivity;
	public static final int TAB_ID = 4;
	long baseTime;
	long lastTimeSoundPlayed = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState); 
		
		baseTime = mainActivity.baseTime;
		
		// Reading fails while allPlanets is still null; the catch then loads it from JSON and
		// stores it on the activity for the other tabs.
		try {
		
			mapLocations = mainActivity.allPlanets[TAB_ID].getMapLocations();
			
		} catch (Exception e) {

			mainActivity.allPlanets = Preferences.loadPlanetsFromJSON(getActivity());
			mapLocations = mainActivity.allPlanets[TAB_ID].getMapLocations();
			
		}
		Utils.calculateTimeRemaining(mapLocations, baseTime);
		
		mapLocationsAdapter = new RowLocationAdapter(mainActivity, mapLocations); 
		
		setListAdapter(mapLocationsAdapter);
		
	}
	
	/**
	 * Refreshes remaining times and returns true when a location's timeRemaining equals
	 * playSoundMin (1 to 5 minutes) and no sound was played in the last 90 seconds. For example,
	 * with a lead of 3, a location at 3 plays once, then nothing until 90000 ms later.
	 */
	public boolean updateMapLocations(int playSoundMin) {
		boolean playSound = false;
		
		Utils.calculateTimeRemaining(mapLocations, baseTime);
		mapLocationsAdapter.notifyDataSetChanged();
		
		
		long now = new Date().getTime();
		
		
	
		for (int i = 0; i < mapLocations.size(); i++) {
			
			MapLocation curLocation = mapLocations.get(i);
			
			// Stops at the first location above 5, so later entries are not looked at even if
			// their values are lower.
			if (curLocation.getTimeRemaining() > 5)
				break;
			
			// Leads outside 1 to 5, such as 0 for sound off, never return true.
			if (playSoundMin > 0) {
				if (playSoundMin < 6) 			
				{
					
					// at most one sound every 90 seconds
					if (curLocation.getTimeRemaining() == playSoundMin && (lastTimeSoundPlayed + (90 * 1000) < now)) {
							
						// This timestamp is kept per fragment, so each tab enforces its own 90
						// second gap.
						lastTimeSoundPlayed = new Date().getTime();
							
						playSound = true;
						break;
						
					}
				}
			}
		}
		
		return playSound;
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (MainActivity) activity;
	}	
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tab, container, false);
		
		ImageView img = (ImageView) rootView.findViewById(R.id.planetImage);
		
		String[] preferences = Preferences.LoadPreferences(container.getContext());
		
		// Hide-map "1" hides the image and collapses its wrapper to zero height and weight so it
		// takes no space in the LinearLayout; otherwise the mars drawable is shown.
		if (preferences[0].equals("1")  ) {
			img.setVisibility(View.GONE);
			
			RelativeLayout planetImageWrap = (RelativeLayout) rootView.findViewById(R.id.planetImageWrap);
			LinearLayout.LayoutParams planetImageWrapParms = (LinearLayout.LayoutParams) planetImageWrap.getLayoutParams();
			planetImageWrapParms.height = 0;
			planetImageWrapParms.weight = 0;
			planetImageWrap.setLayoutParams(planetImageWrapParms);
		}
		else
			img.setImageResource(R.drawable.mars);
		
		AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
		// Ads are requested only when not paid and ad choice is not "1"; the container's context
		// must be MainActivity for this cast.
		if (!((MainActivity) container.getContext()).isPaid && !preferences[3].equals("1")) {
	    	AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
	    }
	    else {
	    	mAdView.setVisibility(View.GONE);
	    }
		
		
		
		
		return rootView;
	}
	
	
}
