/*
 * Lets the user edit three saved preferences and buy the ad-removal item. onCreate reads the price
 * and paid flag from the starting intent, sets up the buy button, and fills three spinners from
 * Preferences.LoadPreferences. Back and Up both call SaveSettings, which turns spinner texts into
 * stored codes. PurchaseNoAds sets up IabHelper asynchronously; the purchase result then reaches
 * mPurchaseFinishedListener.
 */
package com.lordetra.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;
import com.lordetra.Preferences;
import com.lordetra.R;
import com.lordetra.Utils;

public class Settings extends Activity {

	IabHelper mHelper;
	private String noAdsPrice;
	private boolean isPaid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);    
		setContentView(R.layout.activity_settings);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		Bundle b = getIntent().getExtras();
	    
	    // The starting intent must carry these extras, since getExtras() is used without a null
	    // check.
	    noAdsPrice = b.getString("noAdsPrice");
	    isPaid = b.getBoolean("isPaid");
	    
	    
	    TextView noAdPrice = (TextView) this.findViewById(R.id.textViewNoAdPrice);
	    noAdPrice.setText("Remove ads for " + noAdsPrice);
	    
	    Button button = (Button) this.findViewById(R.id.buttonBuy); 
	    
	    // A paid user gets the disabled Purchased button even when the price is "-1".
	    if (isPaid) {
	    	RelativeLayout rl = (RelativeLayout) findViewById(R.id.layoutAdChoice);
		    rl.setVisibility(View.GONE);
	    	// paid already - hide the ad choice
	    	button.setText("Purchased");
	    	button.setEnabled(false);
	    } else if (noAdsPrice.equals("-1")) {
	    	button.setText("Error");
	    	button.setEnabled(false);
	    } else {    	
	    	button.setText("Buy");
	        
	        button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PurchaseNoAds();
					
				}
			});
	        
	        
	    }
	    
	    // Stored values are used directly as spinner positions; indexes 0, 1 and 3 are read here,
	    // and index 2 is only carried through by SaveSettings.
	    String[] preferences = Preferences.LoadPreferences(Settings.this);
	    // If any value fails to parse, the catch selects hide-map 0, sound 0 and ad choice 1.
	    try {
	    		    	
			int hidemap = Integer.parseInt(preferences[0]);
			int sound = Integer.parseInt(preferences[1]);
			int adChoice = Integer.parseInt(preferences[3]);
			
			
			// Hide-map above 1 and sound above 5 fall back to position 0; adChoice gets no such
			// check.
			if (hidemap > 1) 
				hidemap = 0;
			if (sound > 5)
				sound = 0;
			
			((Spinner) this.findViewById(R.id.spinnerHideMap)).setSelection(hidemap);
			((Spinner) this.findViewById(R.id.spinnerSound)).setSelection(sound);
			((Spinner) this.findViewById(R.id.spinnerAdChoice)).setSelection(adChoice);
			
		} catch (Exception e) {
			((Spinner) this.findViewById(R.id.spinnerHideMap)).setSelection(0);
			((Spinner) this.findViewById(R.id.spinnerSound)).setSelection(0);
			((Spinner) this.findViewById(R.id.spinnerAdChoice)).setSelection(1);
		}
	    
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SaveSettings();
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // Respond to the action bar's Up/Home button
	        case android.R.id.home:
	        	SaveSettings();
	            finish();
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	private void SaveSettings() {
		String hideMap = ((Spinner) this.findViewById(R.id.spinnerHideMap)).getSelectedItem().toString().substring(0, 1);
		String sound = ((Spinner) this.findViewById(R.id.spinnerSound)).getSelectedItem().toString().substring(0, 1);
		String adChoice = ((Spinner) this.findViewById(R.id.spinnerAdChoice)).getSelectedItem().toString().substring(0, 1);
		
		if (hideMap.equals("N"))
			hideMap = "0";
		else
			hideMap = "1";
		
		// Sound keeps its first character unless that is "N", which saves "0"; a non-digit first
		// character would make the next load's parseInt fail and fall to the defaults.
		if (sound.equals("N"))
			sound = "0";
		
		// "P" saves "1", which the tab fragments read as preferences[3] to skip loading ads;
		// anything else saves "0".
		if (adChoice.equals("P"))
			adChoice = "1";
		else
			adChoice = "0";
		
		// The third preference is read back and re-saved unchanged; if it does not parse as a
		// long, this throws and nothing is saved.
		Preferences.SavePreferences(Settings.this, hideMap, sound, Long.parseLong(Preferences.LoadPreferences(this)[2]), adChoice);
		
	}
	
	
	private boolean PurchaseNoAds() {
		
		 mHelper = new IabHelper(this, Utils.getAppKey());

	      // startSetup returns before setup ends, so the purchase is launched only inside this
	      // callback once setup succeeds.
	      mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	         @Override
	         public void onIabSetupFinished(IabResult result) {
	            
	            if (result.isFailure()) {
	               // Oh noes, there was a problem.
	               Utils.showToast(Settings.this, "There was a problem connecting to the billing service. Please check your internet connection. " + result.getMessage());
	            }
	            
	            else {
	    	        String ts = Long.toString((System.currentTimeMillis() / 1000L));
	    	        String deviceId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	               	    	        
	               // developer payload is "<device id>|<unix seconds>"
	               mHelper.launchPurchaseFlow(Settings.this, "dpe_no_advertisements", 10001, 
	            		   mPurchaseFinishedListener, deviceId + "|" + ts);
	            }
	         }
	      });
		
		
		// The outcome arrives later in mPurchaseFinishedListener, so this return value carries
		// none.
		return false;
	}
	
	 IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	   
		 public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		 
	      // The failure check comes first, so purchase is only dereferenced for a successful
	      // result; success changes neither isPaid nor saved preferences.
	      if (result.isFailure()) {
	         // Handle error
	    	  Utils.showToast(Settings.this, "Purchase Failed! " + result.getMessage());
	      }
	      
	      else if (purchase.getSku().equals("dpe_no_advertisements")) {
	         // no-ads purchase completed
	    	  
	    	  Utils.showToast(Settings.this, "Purchase Complete! Please restart the app to apply the purchase.");
	    	  
	      }
	   }
	};
	
	
}
