/*
 * Home screen that wires each menu tile found in the layout to a touch handler, which swaps the
 * tile's background and opens the tile's screen with request code 0. The hours tile's target is
 * chosen from resource flags. onPause, onResume and onCreate share the "new_orientation" and
 * "new_intent" flags in the G store. A rotation therefore reaches the parent lifecycle with false
 * and skips the startup status croutons. The menu key opens a popup with settings and back
 * entries. Back asks to quit before finishApp, and finishApp may first ask whether to keep journey
 * tracking.
 */
package fr.ixsator.android_v2.dkbus.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.disruptions.DisruptionsHomeActivity;
import fr.ixsator.android_v2.dkbus.R;
import fr.ixsator.android_v2.favorites.FavoritesHomeActivity;
import fr.ixsator.android_v2.hour.HourLineActivity;
import fr.ixsator.android_v2.hour.HourLineCityActivity;
import fr.ixsator.android_v2.hour.HourLineDepartmentActivity;
import fr.ixsator.android_v2.hour.HourLineSingleActivity;
import fr.ixsator.android_v2.hour.HourStationActivity;
import fr.ixsator.android_v2.hour.HourStopLineActivity;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.synchronize.MemberJourneyTracking;
import fr.ixsator.android_v2.tool.AnimationTool;

import org.codechimp.apprater.AppRater;

public class HomeActivity extends AppActivity{

	private Context context;	
	private Activity activity;
	
	private ImageView img_logo;
	private LinearLayout ll_favoris;
	private LinearLayout ll_trajet;
	private LinearLayout ll_horaires;
	private LinearLayout ll_aProximite;
	private LinearLayout ll_circulation;
	private LinearLayout ll_perturbation;
	private LinearLayout ll_parking;
	private LinearLayout ll_bikestation;
	private LinearLayout ll_network;

	
	/**
	 * Created only in showStatusPopup, so clickSettingsMenu and onBackPressed(View) expect the
	 * menu popup to have been opened first.
	 */
	private PopupWindow changeStatusPopUp;
	/**
	 * Request code that lets onActivityResult tell the speech data check apart from screen
	 * launches, which use 0.
	 */
	private static int TTS_DATA_CHECK = 1;
	private ImageView iv_logo;
	
	/**
	 * Orientation recorded at creation; onPause compares the current orientation with it to detect
	 * a rotation.
	 */
	private int orientation = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        
        activity = this;
        context = this;
        
        // Registers this instance in the shared G store, keyed by the fully qualified class name.
        G.set(getClass().getName(),this);
		
        iv_logo = (ImageView)findViewById(R.id.home_iv_logofille);
		
		// A layout id absent from R throws at its lookup, and the catch stops the sequence there.
		// Fields read before it keep their views, later ones stay null, and the null checks below
		// skip those tiles.
		try{
			ll_favoris = (LinearLayout)findViewById(R.id.home_ll_favoris);
			ll_trajet = (LinearLayout)findViewById(R.id.home_ll_trajet);
			ll_aProximite = (LinearLayout)findViewById(R.id.home_ll_aProximite);
			ll_horaires = (LinearLayout)findViewById(R.id.home_ll_horaires);
			ll_circulation = (LinearLayout)findViewById(R.id.home_ll_circulation);
			ll_perturbation = (LinearLayout)findViewById(R.id.home_ll_disruptions);
			ll_parking = (LinearLayout)findViewById(R.id.home_ll_parking);
			ll_bikestation = (LinearLayout)findViewById(R.id.home_ll_bicycle);
			ll_network = (LinearLayout)findViewById(R.id.home_ll_network);
		} catch (NoSuchFieldError exc){}
	
		
		orientation = G.app.getOrientation(activity);
		
		if(orientation == 0){
		}
		
		// Callers pass the touched drawable first, shown while the finger is down, and the plain
		// drawable second, restored on release.
		if(ll_trajet!=null){
			manageLinearLayoutTouchListener(ll_trajet, JourneyActivity.class, context.getResources().getDrawable(R.drawable.home_button_background_large_touched), context.getResources().getDrawable(R.drawable.home_button_background_large));
		}
		
		if(ll_horaires!=null){
			
			// 0 selects a line-based hours screen and 1 a stop-line screen; any other value leaves
			// the hours tile without a listener.
			int typeHour = G.app.context.getResources().getInteger(R.integer.specific_project_hour_home);
			
			if(typeHour == 0){
				// Flags are tested in order: department, city, single network. The first true one
				// wins, and if all are false the generic line screen is used.
				if(G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_department_actived)){
					manageLinearLayoutTouchListener(ll_horaires, HourLineDepartmentActivity.class, context.getResources().getDrawable(R.drawable.home_button_background_high_touched), context.getResources().getDrawable(R.drawable.home_button_background_high));
				}else if(G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_city_actived)){
					manageLinearLayoutTouchListener(ll_horaires, HourLineCityActivity.class, context.getResources().getDrawable(R.drawable.home_button_background_high_touched), context.getResources().getDrawable(R.drawable.home_button_background_high));
				}else if(G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_single_network_actived)){
					manageLinearLayoutTouchListener(ll_horaires, HourLineSingleActivity.class, context.getResources().getDrawable(R.drawable.home_button_background_high_touched), context.getResources().getDrawable(R.drawable.home_button_background_high));
				}else{
					manageLinearLayoutTouchListener(ll_horaires, HourLineActivity.class, context.getResources().getDrawable(R.drawable.home_button_background_high_touched), context.getResources().getDrawable(R.drawable.home_button_background_high));
				}
			}else if (typeHour == 1){
				manageLinearLayoutTouchListener(ll_horaires, HourStopLineActivity.class, context.getResources().getDrawable(R.drawable.home_button_background_high_touched), context.getResources().getDrawable(R.drawable.home_button_background_high));
			}
		}
		
		if(ll_aProximite!=null){
			manageLinearLayoutTouchListener(ll_aProximite, MapProximityActivity.class, context.getResources().getDrawable(R.drawable.home_button_background_large_touched), context.getResources().getDrawable(R.drawable.home_button_background_large));
		}
		
		if(ll_favoris!=null){
			manageLinearLayoutTouchListener(ll_favoris, FavoritesHomeActivity.class, context.getResources().getDrawable(R.drawable.home_button_background_normal_touched), context.getResources().getDrawable(R.drawable.home_button_background_normal));
		}
		if(ll_perturbation!=null){
			manageLinearLayoutTouchListener(ll_perturbation, DisruptionsHomeActivity.class, context.getResources().getDrawable(R.drawable.home_button_background_large_touched), context.getResources().getDrawable(R.drawable.home_button_background_large));
		}
		
		if(ll_network!=null){
			manageLinearLayoutTouchListener(ll_network, HourStationActivity.class, context.getResources().getDrawable(R.drawable.home_button_background_large_touched), context.getResources().getDrawable(R.drawable.home_button_background_large));
		}
		

		// Skipped when onPause flagged a rotation, so the croutons are not shown again on the
		// recreated screen. Otherwise they appear 500 ms after creation.
		if(!G.exist("new_orientation")){
			Handler h = new Handler();
			h.postDelayed(new Runnable(){
				
				public void run(){
					
					// A null state shows nothing. A zero data field raises a 4-second alert
					// crouton, a zero GPS field a 4-second info crouton, and both can show
					// together.
					oState state = G.app.getDB().getState();
					
					if(state != null){

						if(state.getData() == 0){
							
						    Crouton.showText(activity, activity.getResources().getString(R.string.no_data),
						    Style.ALERT, -1, new Configuration.Builder().setDuration(4000).build());
						}
						
						if(state.getGps() == 0){
							
							Crouton.showText(activity, activity.getResources().getString(R.string.no_gps),
							Style.INFO, -1, new Configuration.Builder().setDuration(4000).build());
						}
					}
				}
			}, 500);
		}
		
		// Runs on every creation of the home screen, rotations included.
		G.app.getDB().cleanJourneysDetailedPlanned();
		
		 AppRater.app_launched(this);
		

		// The check result returns through onActivityResult under TTS_DATA_CHECK.
		if(getResources().getBoolean(R.bool.specific_project_text_to_speech_actived)){
			confirmTTSData();
		}
    }
    
  //implémentation du onCLick
  	private void manageBtnClickListener(ImageButton imgBtn, final Class targetIntent){
  		
  		// Same launch sequence as the touch handler, but on a plain click and without any
  		// background change.
  		imgBtn.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {

  				Intent intent = new Intent(HomeActivity.this, targetIntent);
  				// Set before each launch; onResume deletes it on a normal return.
  				G.set("new_intent", null);
  				startActivityForResult(intent, 0);
  				AnimationTool.leftTransitionAnimation(activity);
  			}
  		});
  		
  	}
  	
  //implementation du onTouch
  	private void manageLinearLayoutTouchListener(final LinearLayout ll, final Class targetIntent, final Drawable dUp, final Drawable dDown){
  		
  		ll.setOnTouchListener(new View.OnTouchListener() {
  			public boolean onTouch(View v, MotionEvent event) {
  				// Only DOWN shows the pressed drawable. UP restores the plain one and launches the
  				// screen, and every other action, including moves during the press, also restores
  				// the plain one.
  				if(event.getAction() == MotionEvent.ACTION_DOWN){
  					ll.setBackgroundDrawable(dUp);
  					
  	  			} else if(event.getAction() == MotionEvent.ACTION_UP) {	
  	 				
  	 				ll.setBackgroundDrawable(dDown);
  	 				
  	  				Intent intent = new Intent(HomeActivity.this, targetIntent);
  	  				G.set("new_intent", null);
  	  				// Request code 0: if the opened screen ends with RESULT_OK, onActivityResult
  	  				// closes the whole app.
  	  				startActivityForResult(intent, 0);
  	  				AnimationTool.leftTransitionAnimation(activity);
  	         	}else{
  	 				ll.setBackgroundDrawable(dDown);
  	         	}
  				
  				// Consuming every event, DOWN included, is what keeps the following UP arriving at
  				// this listener.
  				return true;
  			}
  		});
  		
  	}
    
    @Override
    public void onResume() {
    	
    	// After a rotation the parent resume runs with false and the rotation flag is cleared.
    	// Otherwise it runs normally and the launch flag is cleared.
    	if(G.exist("new_orientation")){
    		super.onResume(false);
			G.del("new_orientation");
		}else{
			super.onResume();	
			G.del("new_intent");
		}
    	
    	log("onResume");
    }
    
    @Override
    public void onPause() {
    	
    	int orientationCurrent = G.app.getOrientation(activity);
    	
    	// Example: orientation was 0 at creation and the device now reports a different value.
    	// Pending croutons are cleared, "new_orientation" is set for onResume and onCreate, and
    	// the parent pause runs with false.
    	if(orientationCurrent == orientation){
    		super.onPause();
    	}else{
    		Crouton.clearCroutonsForActivity(activity);
    		G.set("new_orientation", null);
    		super.onPause(false);
    	}

    	log("onPause");
    }
    
    private void showStatusPopup(final Activity context, Point p) {

        // onKeyDown passes the point (screen width, 0), so on a 1080-pixel-wide screen the popup
        // is placed at (1060, 24).
        int OFFSET_X = -20;
        int OFFSET_Y = 24;

        // Inflate the popup menu layout
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.home_popup_menu, null);

        // Creating the PopupWindow
        changeStatusPopUp = new PopupWindow(context);
        changeStatusPopUp.setContentView(layout);
        changeStatusPopUp.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        changeStatusPopUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        changeStatusPopUp.setFocusable(true);
        // The content view must be focusable in touch mode for the key listener to see the menu
        // key. A second menu press then closes the popup instead of reopening it.
        changeStatusPopUp.getContentView().setFocusableInTouchMode(true);
        changeStatusPopUp.getContentView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                    changeStatusPopUp.dismiss();
                    ret = true;
                }

                return ret;
            }
        });

        // Clear the default translucent background
        changeStatusPopUp.setBackgroundDrawable(new BitmapDrawable());


        // Displaying the popup at the specified location, + offsets.
        changeStatusPopUp.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);
    }
    
    /**
     * Takes a View, the form used by layout click handlers. It closes the popup before opening
     * settings with request code 0.
     */
    public void clickSettingsMenu(View v){
    	changeStatusPopUp.dismiss();
    	
    	Intent intentSettings = new Intent(this, SettingsActivity.class);
    	G.set("new_intent", null);
    	startActivityForResult(intentSettings, 0);
    	AnimationTool.leftTransitionAnimation(activity);
    	
	}    
	
	/**
	 * Popup entry that closes the menu and then shows the quit confirmation.
	 */
	public void onBackPressed(View v){
    	changeStatusPopUp.dismiss();
    	
    	onBackPressed();
	} 

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // The menu and back keys always report the event as consumed. The popup opens only once
        // the inherited bActivityCreated flag is true, and all other keys go to the parent.
        boolean eventConsumed = true;
        if(keycode == KeyEvent.KEYCODE_MENU) {
    		if( bActivityCreated ){
    	        
    	        Point p = new Point();

    	        Display display = getWindowManager().getDefaultDisplay();
    	        Point size = new Point();

    	        display.getSize(size);
    	        
    	        p.x = size.x;
    	        p.y = 0;
    	    	
    	    	showStatusPopup(this, p);
    		}
    	} else if( keycode == KeyEvent.KEYCODE_BACK ){
    		onBackPressed();
    	} else {
    		eventConsumed = super.onKeyDown(keycode, event);
    	}
        return eventConsumed;
    }   
    
    /**
     * Moves displayData onto the UI thread so it can be called from any thread; displayData does
     * nothing here.
     */
    public void refreshData(){
		runOnUiThread(new Runnable () {
			public void run () {
				displayData();
			}
					
		});
	}
    
    public void displayData(){
	}
    
    @Override
    public void onBackPressed() {
		// "Yes" dismisses the dialog and runs finishApp; "No" only closes the dialog.
		new AlertDialog.Builder(this)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setTitle(R.string.quit)
	    .setMessage(R.string.really_quit)
	    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	dialog.dismiss();
	        	finishApp();
            }
	    })
	    .setNegativeButton(R.string.no, null)
	    .show();
    }
    
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		// Any screen opened from here that returns RESULT_OK ends the app; other result codes are
		// ignored.
		if(requestCode == 0){
			if(resultCode == RESULT_OK) {
				
				finishApp();
			}
		} else if (requestCode == TTS_DATA_CHECK ) {
			// Any result other than a pass opens the system installer for speech data.
			if ( resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS ) {
				//missing data, install it
				Intent installIntent = new Intent();
				installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
		}
	}
    

	public void finishApp(){
		
		// Sends "app_state_background" with 1L to the service, then finishes the application.
		Runnable endActivityRunnable = new Runnable() {
			@Override
			public void run() {
				G.app.svc.launch("app_state_background", 1L);
				
				G.app.applicationFinish();
			}
		};
		
		// The same runnable is given for both answers of the tracking prompt. When that call
		// returns false, the runnable runs at once.
		if(!MemberJourneyTracking.askKeepTrackingEnabled(this, endActivityRunnable, endActivityRunnable)){
			endActivityRunnable.run();
		}
	}
	
	
	private void confirmTTSData() {

		// The answer arrives in onActivityResult with TTS_DATA_CHECK as its request code.
		Intent intent = new Intent();
		intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(intent, TTS_DATA_CHECK);
	 }

}
