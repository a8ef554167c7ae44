/*
 * Turns each MapLocation in a list into a row showing title, event types, minutes left and a
 * 60-minute progress bar. Each row's options icon opens a popup menu. The menu either opens a
 * looping video dialog for the location's map or posts a vote for the location on a background
 * task. The adapter keeps the list reference it was given, so the owner can recompute times in
 * that list and call notifyDataSetChanged to refresh. showRowMenu, showVideo and asyncSendVote are
 * static and get everything through their arguments, so they need no adapter instance.
 */
package com.lordetra.tabs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lordetra.Preferences;
import com.lordetra.R;
import com.lordetra.Utils;
import com.lordetra.data.MapLocation;

import java.util.ArrayList;

public class RowLocationAdapter extends BaseAdapter {

    private LayoutInflater inflater;    
    private ArrayList<MapLocation> mapLocations;
    
    public RowLocationAdapter(Context context, ArrayList<MapLocation> vMapLocations) {               
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mapLocations = vMapLocations;                
    }
    
    /**
     * Reuses a recycled row when one is passed and inflates a new one only when view is null. Each
     * setting below therefore has to cover every case, or a row can keep values from its previous
     * item.
     */
    @Override public View getView(int index, View view, ViewGroup parent) {
        if (view == null) 
            view = inflater.inflate(R.layout.row, parent, false);
        
        try {
        	final MapLocation thisMapLocation = mapLocations.get(index);
        	final int locTimeRemaining = thisMapLocation.getTimeRemaining();
        	// Lowercased because the play menu compares it against lowercase spawn-point ids.
        	final String mapId = thisMapLocation.getMapId().toLowerCase();
        	final String locId = thisMapLocation.getLocId();
        	final String locFrequency = String.valueOf(thisMapLocation.getFrequency());
                   
        	TextView title = (TextView)view.findViewById(R.id.title);
            title.setText(thisMapLocation.getTitle());        	            
                       
            TextView subtitle = (TextView)view.findViewById(R.id.subtitle);
            subtitle.setText(TextUtils.join(", ", thisMapLocation.getEventTypes()));
            
            TextView timeRemaining = (TextView) view.findViewById(R.id.timeRemaining);
            timeRemaining.setText(Integer.toString(locTimeRemaining) + " min");            
            
            ImageView rowOptionsIcon = (ImageView) view.findViewById(R.id.rowOptions);
            // Frequencies 1 to 3 each pick an icon; any other value leaves whatever image the
            // layout or the recycled row already had.
            if (locFrequency.equals("1")) rowOptionsIcon.setImageResource(R.drawable.row_options1);
            if (locFrequency.equals("2")) rowOptionsIcon.setImageResource(R.drawable.row_options2);
            if (locFrequency.equals("3")) rowOptionsIcon.setImageResource(R.drawable.row_options3);
            // A new listener capturing this item's ids replaces the old one on every bind, so a
            // recycled row opens the menu for its current item.
            rowOptionsIcon.setOnClickListener(new OnClickListener () {            	
            	
				@Override
				public void onClick(View v) {
					showRowMenu(v, mapId, locId);				
					
				}            	
			});
            
            ProgressBar rowProgressBar = (ProgressBar) view.findViewById(R.id.rowProgressBar); 
            
            // Zero or fewer minutes shows a spinning red bar and red text with a wider shadow.
            // Both branches set colour and shadow because rows are recycled.
            if (locTimeRemaining <= 0) {                
                int red = 0xffff0000;
                rowProgressBar.setIndeterminate(true);
                rowProgressBar.getIndeterminateDrawable().setColorFilter(red, PorterDuff.Mode.SRC_IN);                
                timeRemaining.setTextColor(red);
                timeRemaining.setShadowLayer( 1, -3, 3, 0xff000000);
            } else {    	
            	rowProgressBar.setIndeterminate(false);
            	// The bar fills as time runs down: 15 minutes left gives progress 45 of 60.
            	rowProgressBar.setMax(60);
            	rowProgressBar.setProgress(60 - locTimeRemaining);            	            	
            	timeRemaining.setTextColor(0xffffffff);
            	timeRemaining.setShadowLayer( 1, -2, 2, 0xff000000);
            }            
        } catch (Exception e) { e.getMessage();}     
        
        return view;
    }
    
    @Override public int getCount() { return mapLocations.size(); }

    @Override public Object getItem(int position) { return mapLocations.get(position); }

    /**
     * Ids are list positions, so they do not stay with an item when the list changes.
     */
    @Override public long getItemId(int position) { return position; }
    
    public static void showRowMenu(View v, final String mapId, final String locId) {
    	Context context = v.getContext();
        // The popup opens 125 dp above the icon's screen position, converted to pixels by screen
        // density; at density 2.0 that is 250 px.
        final float density = context.getResources().getDisplayMetrics().density;
        int OFFSET_X = 0;
        final int OFFSET_Y = (int) (125.0f * density);

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        LinearLayout viewGroup = (LinearLayout) v.findViewById(R.id.popup);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View layout = layoutInflater.inflate(R.layout.rowmenu, viewGroup);
        final PopupWindow rowMenuPopup = new PopupWindow(context);
        rowMenuPopup.setContentView(layout);
        rowMenuPopup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        rowMenuPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        // Focusable with a background drawable, so touches outside the popup and the back key
        // close it.
        rowMenuPopup.setFocusable(true);
        rowMenuPopup.setBackgroundDrawable(new BitmapDrawable());               
                                
        LinearLayout playLayout = (LinearLayout) layout.findViewById(R.id.menuRowPlayVideo);
        playLayout.setOnClickListener(new OnClickListener () {
        	
			@Override public void onClick(View v) {            								
				// These four map ids get a message instead of a video; the popup is dismissed
				// either way.
				if (mapId.equals("earthsteppes") || mapId.equals("moonarcher") || mapId.equals("marsbarrens") || mapId.equals("plaguelordswatch")) {
					Toast.makeText(v.getContext(), "There is no video for this location because this is the spawn point for this map.", Toast.LENGTH_LONG).show();
				} else { showVideo(v.getContext(), mapId); }								
            	rowMenuPopup.dismiss();      
			}            	
        });
        
        LinearLayout voteLayout = (LinearLayout) layout.findViewById(R.id.menuRowVote);
        voteLayout.setOnClickListener(new OnClickListener () {
        	
			@Override public void onClick(View v) {            							
				// Runs the vote off the UI thread; the popup closes at once without waiting for
				// the result.
				new asyncSendVote(v.getContext()).execute(locId);				
            	rowMenuPopup.dismiss();      
			}            	
        });

      LinearLayout cancelLayout = (LinearLayout) layout.findViewById(R.id.menuRowCancel);
      cancelLayout.setOnClickListener(new OnClickListener () {
            
			@Override public void onClick(View v) { rowMenuPopup.dismiss(); }
        });

      // x is the icon's left edge plus the zero offset; y is the icon's top minus the
      // density-scaled offset.
      rowMenuPopup.showAtLocation(layout, Gravity.NO_GRAVITY, location[0] + OFFSET_X, location[1] - OFFSET_Y);
        
    }
    
    /**
     * Builds a full-screen translucent dialog with the map's name, image and two description
     * lines, then streams the map's video into it. mapDesc must have at least two entries.
     */
    public static void showVideo (Context context, String mapId) {
    	String mapName = Utils.getMapName(mapId);
    	int mapResId = Utils.getMapResourceId(mapId);
    	String videoResId = Utils.getVideoResourceId(mapId);
    	String[] mapDesc = Utils.getMapDesc(mapId);
    	    	
    	final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.video_popup);
        
        TextView videoTextHeading = (TextView) dialog.findViewById(R.id.videoTextHeading);        
        videoTextHeading.setText(mapName);
        
        String[] preferences = Preferences.LoadPreferences(context);
        ImageView videoMap = (ImageView) dialog.findViewById(R.id.videoMap);
        // Uses the same preference 0 as the tab headers: "1" hides the map image.
        if (preferences[0].equals("1")) videoMap.setVisibility(View.GONE);
        else videoMap.setImageResource(mapResId);
        
        TextView videoText1 = (TextView) dialog.findViewById(R.id.videoText1);
        videoText1.setText(mapDesc[0]);
        TextView videoText2 = (TextView) dialog.findViewById(R.id.videoText2);
        videoText2.setText(mapDesc[1]);   
         
        final ProgressDialog progDialog = new ProgressDialog(context);
        progDialog.getWindow().setGravity(Gravity.BOTTOM);
        // Not cancelable and dismissed in onPrepared or onError, so it stays up until the video
        // is ready or fails.
        progDialog.setCancelable(false);
        progDialog.setMessage("Downloading video...");
        progDialog.show();
                
        final VideoView videoView = (VideoView) dialog.findViewById(R.id.videoView);
        String srcPath = "http://videos.example/mp4/" + videoResId + ".mp4";
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        	@Override
            public void onPrepared(MediaPlayer mp) {
            	// Looping replays the clip until the dialog is closed; the download message closes
            	// as soon as playback is ready.
            	mp.setLooping(true); 
            	progDialog.dismiss();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
        	@Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
            	progDialog.dismiss();
            	// Returning false leaves the error to VideoView's default handling once the
            	// download message is closed.
            	return false;
            }
        });
        videoView.setVideoURI(Uri.parse(srcPath));
        
        dialog.show();
        // Called right after setVideoURI; VideoView starts playback once the stream is prepared.
        videoView.start();        
    } 
    
    /**
     * Posts one location id as a vote and shows a blocking progress message while it runs. The
     * Context is kept for that dialog and for the result toast.
     */
    public static class asyncSendVote extends AsyncTask<String, Void, String> {
    	ProgressDialog dialog;
		private Context mContext;    			
		public asyncSendVote(Context context) { mContext = context; }
    		                
        /**
         * Runs on the UI thread before doInBackground, so the non-cancelable dialog stays up for
         * the whole request.
         */
        protected void onPreExecute() {
        	dialog = new ProgressDialog(mContext);
            dialog.setCancelable(false);
        	dialog.setMessage("Reporting time...");	            
        	dialog.show();   	    	
        }
	
    	protected String doInBackground(String... theParms) {    		
    		String retVal = "-1";
    		String locId = theParms[0];
    		// Any failure leaves the result as "-1". onPostExecute always closes the dialog and
    		// tells of a failure.
    		try { retVal = Utils.postUrlString(locId); } catch (Exception e) {}
    		return retVal;
    	}
	
		/**
		 * Runs on the UI thread after the request. A reply of "-1" is reported as a failure,
		 * whether it comes from a caught error or from the server itself; any other reply shows
		 * nothing.
		 */
		protected void onPostExecute(String result) {
			dialog.dismiss();		
			if (result.equals("-1")) Utils.showToast(mContext, "Reporting Failed! Please check your internet connection.");
		}	   
    }
}
