/*
 * Shows the how-to layout with an action bar Up button; Back or Up finishes the activity and
 * returns to the previous screen.
 */
package com.lordetra.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import com.lordetra.R;

public class HowTo extends Activity {

	Button saveButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);    
		setContentView(R.layout.activity_howto);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // Respond to the action bar's Up/Home button
	        case android.R.id.home:
	            // Up is handled like Back: this activity is finished instead of a parent screen
	            // being started.
	            finish();
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
}
