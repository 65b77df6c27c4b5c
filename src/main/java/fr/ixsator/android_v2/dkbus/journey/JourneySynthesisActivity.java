/*
 * Finds and lists trip solutions for one stored journey by chaining several HTTP journey-planner
 * requests, then lets the user swipe a solution away or tap it to open its details. onCreate loads
 * the journey and schedules the first launchJourneySynthesis, which builds the request URL from
 * the journey and the user's settings. jsonLoaded saves each response on a worker thread and posts
 * to synthesisHandler, which renders a row through createJourney and calls nextJourneyCall for the
 * next request. The counters nCallResult, nCallSuccess and nCallResultLimit are shared by these
 * methods and decide when the chain stops and when the no-solution text appears. Results from the
 * start/arrival picker and the detail screens come back through onActivityResult, which reloads
 * the journey and, through refreshDate, clears the rows and stored solutions before a new search.
 */
package fr.ixsator.android_v2.dkbus.journey;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.adapter.FavoritesJourneysDialogAdapter;
import fr.ixsator.android_v2.api.IJourneySelector;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dkbus.R;
import fr.ixsator.android_v2.dkbus.home.HomeActivity;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.journey.JourneyDetailedActivity;
import fr.ixsator.android_v2.journey.JourneyDetailedPlannedActivity;
import fr.ixsator.android_v2.journey.JourneySelectActivity;
import fr.ixsator.android_v2.json.Journey;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DialogDate;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.SlideAnim;
import fr.ixsator.android_v2.tool.Tools;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registered in the G registry under its class name while alive, and returns the current journey
 * id with result code 70 when it closes.
 */
public class JourneySynthesisActivity extends AppActivity implements IJourneySelector {

	/**
	 * Extra key read in onCreate; without extras the journey id stays 0.
	 */
	public static final String INTENT_EXTRA_JOURNEY_ID = "journey_id";
	private static final int ON_RESUME = -1000;
	private LinearLayout ll_results,ll_title, ll_message,ll_search,ll_separator;
	private ScrollView sv_results;
	private EditText et_start,et_end;
	private Button btn_date,btn_time;
	private TextView tv_type, tv_message;
	private Button btn_search;
	/**
	 * Natural height of the message bar, measured in onCreate before the bar is collapsed to zero
	 * height.
	 */
	private int initialMessageHeight = 0;
	private boolean bMessageDisplayed = false;
	private Context context;
	private Activity activity ;
	private Crouton crouton_loading;
	private View crouton_loading_view;
	private TextView crouton_loading_tv;

	private SmartmovesDB DB = null;
	/**
	 * Number of finished planner calls in the current chain, with or without a solution;
	 * nextJourneyCall reads it to choose the next mode, and a swipe removal lowers it by one.
	 */
	private int nCallResult = 0;
	/**
	 * Reset for each request in launchJourneySynthesis according to the mode; the chain stops once
	 * nCallResult reaches it.
	 */
	private int nCallResultLimit = 3; //Limit of the number of result lines
	/**
	 * Index of the row last touched, found by identity in the touch listener and used to index
	 * listLayoutResult, ListSolutionsColor and ListSolutions together.
	 */
	private int nCurrentLayoutResult = 0; // Line number
	/**
	 * Calls that produced a solution; while it is 0, an empty result or an error shows the
	 * no-solution text and the search button.
	 */
	private int nCallSuccess = 0;
	private ActionBar actionBar;
	private oUser user = null;
	private oJourney journey = null;
	private oJourneyDetailed journeyDetailed = null;
	/**
	 * Integer.MIN_VALUE until the first result code 90 arrives, so that first return never counts
	 * as a change of detailed journey.
	 */
	private int journeyDetailedId = Integer.MIN_VALUE;//id of the last detailed journey returned
	/**
	 * Raw body of the latest response; synthesisHandler stores it in the journey when the first
	 * solution arrives.
	 */
	private byte[] jsonByteResponse = null;
	private String jsonStringResponse = "";
	private Date datetimeUser = null; //Date selected by the user
	/**
	 * Departure or arrival time of the last rendered row; transit chains ask for the next solution
	 * one minute past it.
	 */
	private Date lastDateTimeResult = new Date(); //Summary date of the last query of trip
	/**
	 * Row views in display order; the touch and swipe code looks rows up here by position.
	 */
	private ArrayList <View> listLayoutResult = new ArrayList<View>(); //array line results
	/**
	 * Solutions shown, as oJourneyDetailed; refreshDate and swipe removal also delete them from
	 * the database.
	 */
	private ArrayList <Object> ListSolutions = new ArrayList<Object>();
	/**
	 * Background color of each row, so that the color can be restored after the touched grey.
	 */
	private ArrayList <Integer> ListSolutionsColor = new ArrayList<Integer>();
	/**
	 * Overwritten from a resource in onCreate; used as the pause between chained requests and
	 * before a relaunch.
	 */
	private int waitRelaunch = 100; //Delay in milliseconds to relaunch the summary of trips
	/**
	 * Gesture state of the current touch: 0 undecided, 1 horizontal slide of the row, 2 vertical
	 * scroll left to the scroll view.
	 */
	private int scrollState = 0;
	/**
	 * Minimum finger movement in pixels before a drag counts as horizontal or vertical.
	 */
	private int scrollMoveMin = 0;
	/**
	 * -1 turns off both the "+" separators and the truncation of the mode strip; otherwise it is
	 * the number of connections above which the strip ends with "+ ...".
	 */
	private int connection_limit=0;
	/**
	 * Mode of the request in flight, passed to Journey.saveJourney when its response is parsed.
	 */
	private int journeyModeId = 0;
	/**
	 * Reference sent with each request and to the detail screen; renewed in onCreate and in every
	 * refreshDate.
	 */
	private String	sUserRequestId = "";
	/**
	 * Raw JSON keyed by detailed-journey id, so that tapping a row can put that row's own response
	 * back into the journey before opening the details.
	 */
	private SparseArray<String> jsonResponses = new SparseArray<String>();
	/**
	 * Set on each launch when the straight-line distance is below the maximum walk distance; it
	 * adds one call to the limit.
	 */
	private boolean bDistanceWalkLight =false;
	/**
	 * Set on each launch when the straight-line distance times the bike coefficient is below the
	 * maximum bike distance; it makes the personal-vehicle chain try a bicycle call.
	 */
	private boolean bDistanceBikeLight =false;
	/**
	 * Set when the parser reports result code 2, so that the no-solution text uses the no-position
	 * wording.
	 */
	private boolean bNoSolutionNoPosition =false;
	
	//**************
	// onCreate
	//**************


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journeysynthesis_activity);
		
		context = this;
		activity = this;
		// Publishes this instance in the G registry under its class name; finishAndResult removes
		// it.
		G.set(getClass().getName(), this);

		actionBar=getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Resource values set the relaunch delay, the gesture threshold and the connection display
        // limit.
        this.waitRelaunch = getResources().getInteger(R.integer.journey_synthesis_wait_relaunch);
        this.scrollMoveMin = getResources().getInteger(R.integer.scroll_move_min);
        

        this.connection_limit=context.getResources().getInteger(R.integer.specific_project_limit_connection_display);

		et_start = (EditText) findViewById(R.id.journeysynthesis_activity_et_start);
		et_end = (EditText) findViewById(R.id.journeysynthesis_activity_et_arrival);
		btn_date = (Button) findViewById(R.id.journeysynthesis_activity_btn_date);
		btn_time = (Button) findViewById(R.id.journeysynthesis_activity_btn_time);
		tv_type = (TextView) findViewById(R.id.journeysynthesis_activity_tv_type);
		ll_results = (LinearLayout) findViewById(R.id.journeysynthesis_activity_ll_results);
		ll_title = (LinearLayout) findViewById(R.id.journeysynthesis_activity_ll_title);
		ll_separator = (LinearLayout) findViewById(R.id.journeysynthesis_activity_ll_separator);

		sv_results = (ScrollView) findViewById(R.id.journeysynthesis_activity_sv_results);

		ll_message = (LinearLayout) findViewById(R.id.journeysynthesis_activity_ll_message);
		tv_message = (TextView) findViewById(R.id.journeysynthesis_activity_tv_message);

		ll_search = (LinearLayout) findViewById(R.id.journeysynthesis_activity_ll_search);
		btn_search = (Button) findViewById(R.id.journeysynthesis_activity_btn_search);

		// The loading crouton reuses this single inflated view; startMessage only changes its
		// text.
		crouton_loading_view = activity.getLayoutInflater().inflate(R.layout.crouton_loading,null);
		crouton_loading_tv = (TextView)crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);

		// Measures the message bar at its natural size before setting its height to 0, so that the
		// full height is still known.
		ll_message.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		initialMessageHeight = ll_message.getMeasuredHeight();
		ll_message.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 0));
		
		// Title and separator stay hidden until the first result row has finished its slide-in
		// animation.
		ll_title.setVisibility(View.GONE);
		ll_separator.setVisibility(View.GONE);
		
		//Retrieve information Bundle
		

		int journeyId = 0;
		// With no extras, journeyId stays 0 and DB.getJourney(0) decides whether a journey exists.
		Bundle infobunble = getIntent().getExtras();
		if(infobunble!=null) {
			journeyId = infobunble.getInt(INTENT_EXTRA_JOURNEY_ID);
		}

		DB = G.app.getDB();
		this.user = G.app.getAppUser();
		this.journey = DB.getJourney(journeyId);
		

		// Start and arrival labels are filled only when the journey exists.
		if (this.journey != null) {
			this.journey.refreshUserLocation(true);
			updateStartEnd();
		}
		////Choice of the departure
		et_start.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// Focusing the field opens the selection screen instead of a keyboard. Type 0 asks for
			// a departure and type 1 for an arrival, and the answer comes back in onActivityResult
			// with request code 0. clearFocus lets the next tap trigger the listener again.
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Intent intentSelectStart = new Intent (JourneySynthesisActivity.this, JourneySelectActivity.class);
					// Cleared again in onResume when this screen is back in front.
					G.set("new_intent", null);

					//Place departure JourneyId and then sends the code type
					Bundle infobunbleSelectStart = new Bundle();
					infobunbleSelectStart.putInt("type", 0);
					infobunbleSelectStart.putInt("journey_id", JourneySynthesisActivity.this.journey.getId());
					intentSelectStart.putExtras(infobunbleSelectStart);

					JourneySynthesisActivity.this.startActivityForResult(intentSelectStart,0);
					AnimationTool.leftTransitionAnimation(activity);
					et_start.clearFocus();
				}
			}
		});

		////Choice of the destination
		et_end.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// Same as the departure field but with type 1, so the selection screen edits the
			// arrival.
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Intent intentSelectEnd = new Intent (JourneySynthesisActivity.this, JourneySelectActivity.class);
					G.set("new_intent", null);

					//Place departure journeyId and then sends the code type
					Bundle infobunbleSelectEnd = new Bundle();
					infobunbleSelectEnd.putInt("type", 1);
					infobunbleSelectEnd.putInt("journey_id", JourneySynthesisActivity.this.journey.getId());
					intentSelectEnd.putExtras(infobunbleSelectEnd);

					JourneySynthesisActivity.this.startActivityForResult(intentSelectEnd,0);
					AnimationTool.leftTransitionAnimation(activity);
					et_end.clearFocus();
				}
			}
		});

		//---
		// Date
		//---
		btn_date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// The date and time buttons differ only in the last argument passed to
				// DialogDate.buildDateChoice.
				DialogDate.buildDateChoice( activity, 0, true, false);
			}
		});

		//---
		// Time
		//---
		btn_time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				DialogDate.buildDateChoice( activity, 0, true, true);
			}
		});
		
		//---
		// Search
		//---
		btn_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{		
				// The search button hides itself, removes every child of the results list except
				// the first, and repeats the search from the selected time.
				ll_search.setVisibility(View.GONE);
				if (ll_results.getChildCount()>1) ll_results.removeViews(1, ll_results.getChildCount()-1); //Removes the warning message of missing information
				launchJourneySynthesis(datetimeUser);
			}
		});
		
		//Datetime user set to current datetime
		datetimeUser = new Date();
		
		//get journey type
		String sTypeText = "";
		
		// The stored journey hour uses "dd/MM/yyyy : HH:mm"; the buttons show the date and the
		// time apart.
		SimpleDateFormat datetimeFormat = new SimpleDateFormat("dd/MM/yyyy : HH:mm");
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		
		// A stored hour later than now becomes the search time. A stored hour that is now past is
		// replaced by the current time and saved, and a hour that cannot be parsed is left as it
		// is.
		if(user != null && user.getJourneyHour().length()>0){
			
			Date datetimeTmp = null;
			try {
				datetimeTmp = datetimeFormat.parse(user.getJourneyHour());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			if (datetimeTmp != null) { 
				if (datetimeTmp.after(datetimeUser)) {
					datetimeUser = datetimeTmp;
				} else {
					user.setJourneyHour(datetimeFormat.format(datetimeUser));
					G.app.updateUser(user);
				}
			}
			
			// Journey type 0 gives the departure label and 1 the arrival label; any other value
			// leaves the label empty.
			if(user.getJourneyType()==0)sTypeText = context.getString(R.string.journey_activity_departure_type);
			else if(user.getJourneyType()==1)sTypeText = context.getString(R.string.journey_activity_arrival_type);
		}
		else
		{
			sTypeText = context.getString(R.string.journey_activity_departure_type);
		}		
			
		tv_type.setText(sTypeText);
		btn_date.setText(dateFormat.format(datetimeUser));
		btn_time.setText(timeFormat.format(datetimeUser));
		// The first search is posted 500 ms later with the time chosen above.
		sUserRequestId = Tools.getUserRequestRef(context);
		
		//Launch the journey synthesis after 500ms
    	new Handler().postDelayed(new Runnable(){
		    public void run()
		    {
		    	launchJourneySynthesis(datetimeUser);
		    }
    	}, 500);
	}
	
	/**
	 * Shows the start and arrival in their fields as bold "number name" with the city in grey,
	 * plus an icon chosen from the place type; a null name clears the field and its icon.
	 */
	public void updateStartEnd(){
		//refresh data
		
		String sColorGrey = getString(R.color.text_grey);
		// Takes the color resource as an eight-digit "#AARRGGBB" string and drops the alpha digits
		// for the HTML font tag, so "#ff808080" becomes "#808080".
		sColorGrey = "#"+sColorGrey.substring(3);
		
		Resources resources = activity.getResources();
		
		//update start
		if(journey.getStartName() != null){
			// With number "12", name "Main St" and city "Town", the result is "<b>12 Main St</b>"
			// followed by " (Town)" in grey.
			String sStart = "<b>";
			if(journey.getStartNumber() != null && journey.getStartNumber().length()>0) sStart+=journey.getStartNumber()+" ";
			sStart+=journey.getStartName()+"</b>";
			if(journey.getStartCityName() != null && journey.getStartCityName().length()>0)sStart+="<font color=\""+sColorGrey+"\"> ("+journey.getStartCityName()+")</font>";
			et_start.setText(Html.fromHtml(sStart));
			Drawable drawableStart;
			// Types 3 and 7 share the road icon, and any type not listed falls back to the stop
			// icon.
			switch ( journey.getStartType()) {
				case 1: drawableStart = resources.getDrawable(R.drawable.poi_stop);break;
				case 2: drawableStart = resources.getDrawable(R.drawable.poi_place);break;
				case 8: drawableStart = resources.getDrawable(R.drawable.poi_bike_park);break;
				case 9: drawableStart = resources.getDrawable(R.drawable.poi_park_and_ride);break;
				case 3: 
				case 7: drawableStart = resources.getDrawable(R.drawable.poi_road);break;

				case 5: drawableStart = resources.getDrawable(R.drawable.map_geolocalisation);break;
				default : drawableStart = resources.getDrawable(R.drawable.poi_stop);
			}
			// setCompoundDrawables draws with the drawable's own bounds, so a square of the
			// single-line image height is set first; without it the icon would not have a size.
			drawableStart.setBounds(0, 0, (int)resources.getDimension(R.dimen.app_Single_Line_Image_Height) , (int)resources.getDimension(R.dimen.app_Single_Line_Image_Height));

			et_start.setCompoundDrawables(drawableStart, null, null, null);
			et_start.setCompoundDrawablePadding(4);
		}
		else{
			// Without a start name, the text and the icon are both removed.
			et_start.setText("");
			et_start.setCompoundDrawables(null, null, null, null);					
		}
		
		//update end
		if(journey.getArrivalName() != null){
			String sEnd = "<b>";
			if(journey.getArrivalNumber() != null && journey.getArrivalNumber().length()>0) sEnd+=journey.getArrivalNumber()+" ";
			sEnd+=journey.getArrivalName()+"</b>";
			if(journey.getArrivalCityName() != null && journey.getArrivalCityName().length()>0)sEnd+="<font color=\""+sColorGrey+"\"> ("+journey.getArrivalCityName()+")</font>";
			et_end.setText(Html.fromHtml(sEnd));
			Drawable drawableEnd;
			switch ( journey.getArrivalType()) {
				case 1: drawableEnd = resources.getDrawable(R.drawable.poi_stop);break;
				case 2: drawableEnd = resources.getDrawable(R.drawable.poi_place);break;
				case 8: drawableEnd = resources.getDrawable(R.drawable.poi_bike_park);break;
				case 9: drawableEnd = resources.getDrawable(R.drawable.poi_park_and_ride);break;
				case 3: 
				case 7: drawableEnd = resources.getDrawable(R.drawable.poi_road);break;
				

				case 5: drawableEnd = resources.getDrawable(R.drawable.map_geolocalisation);break;
				default : drawableEnd = resources.getDrawable(R.drawable.poi_stop);
			}
			drawableEnd.setBounds(0, 0, (int)resources.getDimension(R.dimen.app_Single_Line_Image_Height) , (int)resources.getDimension(R.dimen.app_Single_Line_Image_Height));

			et_end.setCompoundDrawables(drawableEnd, null, null, null);
			et_end.setCompoundDrawablePadding(4);
		}
		else{
			et_end.setText("");
			et_end.setCompoundDrawables(null, null, null, null);					
		}		
	}
	
	/**
	 * Runs refreshDate on the UI thread, so it can be called from a menu item or a dialog click.
	 */
	public void refreshData(){
		runOnUiThread(new Runnable(){
			public void run(){					
				refreshDate();
			}
		});
	}
	
	/**
	 * Full reset followed by a new network search.
	 */
	private void refreshDate(){
		refreshDate(true, null);
	}

	/**
	 * Resets the screen and the search state from the saved user preferences. With bNewSynthesis
	 * true, a new chain of requests starts after waitRelaunch; otherwise the given detailed
	 * journey is rendered on its own with no request, and a null one shows the no-solution text.
	 */
	private void refreshDate(boolean bNewSynthesis, oJourneyDetailed journeyDetailed){
		
		// Hiding the search button, title and separator returns the screen to its state before any
		// result.
		bNoSolutionNoPosition = false;
		ll_search.setVisibility(View.GONE);
		ll_title.setVisibility(View.GONE);
		ll_separator.setVisibility(View.GONE);
		sUserRequestId = Tools.getUserRequestRef(context);
		
		String sTypeText="";
		// If the stored hour cannot be parsed, the search time stays at the current time.
		datetimeUser = new Date();
		SimpleDateFormat datetimeFormat = new SimpleDateFormat("dd/MM/yyyy : HH:mm");
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		
		// The user is read again because the date dialogs or other screens may have changed the
		// stored hour and type.
		this.user = G.app.getAppUser();
		
		try {
			datetimeUser = datetimeFormat.parse(user.getJourneyHour());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if(user.getJourneyType()==0)sTypeText = context.getString(R.string.journey_activity_departure_type);
		else if(user.getJourneyType()==1)sTypeText = context.getString(R.string.journey_activity_arrival_type);
				
		tv_type.setText(sTypeText);
		btn_date.setText(dateFormat.format(datetimeUser));
		btn_time.setText(timeFormat.format(datetimeUser));
		
		// Removes every result row and message but keeps the first child of the results list.
		if (ll_results.getChildCount()>1) ll_results.removeViews(1, ll_results.getChildCount()-1);
		
		// Each shown solution is deleted from the database: steps first, then sections, then the
		// detailed journey.
		for(Object obj : this.ListSolutions){
			oJourneyDetailed oJD = (oJourneyDetailed) obj;
			DB.removeJourneysDetailedStepByJourneyDetailed(oJD.getId());
			DB.removeJourneysDetailedSectionByJourneyDetailed(oJD.getId());
			DB.removeJourneyDetailed(oJD.getId());
		}
		// Counters go back to the start of a chain; launchJourneySynthesis sets the limit again
		// for the mode it requests.
		this.ListSolutions.clear();
		this.listLayoutResult.clear();
		this.nCallResult = 0;
		this.nCallResultLimit=3;
		this.nCallSuccess = 0;
		
		if(bNewSynthesis){
			new Handler().postDelayed(new Runnable(){
				public void run(){
				  	launchJourneySynthesis(datetimeUser);
				 }
		    }, this.waitRelaunch);
		}
		else{
			// nCallResult is 0 here, so the single row gets the light background.
			createJourney(journeyDetailed);
		}
	}	
		
	/**
	 * Success callback of the planner request: keeps the raw response for synthesisHandler, then
	 * parses and saves it on a worker thread so the UI thread is not blocked.
	 */
	public void jsonLoaded(String[] tag, byte[] response) {

		// Built with the platform default charset; the byte form is kept too because the journey
		// stores the bytes on the first success.
		String json = new String(response);
		jsonByteResponse = response;
		jsonStringResponse = json;
		
		if (json != null) {

			// Journey.saveJourney returns a result code and the saved detailed journey, which may
			// be null. A code of 2 marks a result that lacks a position.
			new Thread(new Runnable() {
				public void run() {
					Pair<Integer, oJourneyDetailed> resultJourney = 
						Journey.saveJourney(DB, journey, json, journeyModeId);

					// Handed over through fields, not through the message, so synthesisHandler
					// reads journeyDetailed right after this write.
					journeyDetailed = resultJourney.second;
					if (resultJourney.first == 2) {
						bNoSolutionNoPosition = true;
					}
					// synthesisHandler was created with the activity, on its thread, so the
					// rendering in handleMessage runs there and not on this worker.
					synthesisHandler.sendEmptyMessage(0);
				}
			}).start();
			

		}
		else {
			stopMessage();
		}

		// Makes the menu call onPrepareOptionsMenu again, so the favorite item's visibility
		// follows the new list of solutions.
		invalidateOptionsMenu();
	}

	/**
	 * Failure callback: hides the loader and, if no solution has been shown yet, adds the
	 * no-solution text and the search button. nCallResult is not advanced and no next call is
	 * scheduled, so the chain ends here.
	 */
	public void jsonError(String[] tag, Exception e) {
		log("xmlError "+e.getMessage());
		stopMessage();
		// Once one solution is on screen, a later failure leaves the list as it is.
		if(nCallSuccess==0){
			String sNoSolutionDescription = activity.getString(R.string.journeysynthesis_activity_no_solution_description);
			ll_search.setVisibility(View.VISIBLE);
			TextView tv_nosolution = new TextView(context);
			tv_nosolution.setText(sNoSolutionDescription);
			tv_nosolution.setTypeface(null, Typeface.BOLD);
			tv_nosolution.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tv_nosolution.setPadding(8, 0, 8, 0);				
			ll_results.addView(tv_nosolution,ll_results.getChildCount());
		}
		invalidateOptionsMenu();
	}
	
		/**
		 * Receives the worker's notice that a response was parsed and decides the next step from
		 * the shared counters.
		 */
		private Handler synthesisHandler = new Handler(){
		
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
	
				// No solution: the call still counts. If nothing has been shown yet, the
				// no-solution text ends the chain at once; otherwise the chain goes on until the
				// limit.
				if (null == journeyDetailed) {
					nCallResult++;
					if(nCallSuccess==0){
	
						String sNoSolutionDescription;
						
						if (bNoSolutionNoPosition) {
							sNoSolutionDescription = activity.getString(R.string.journeysynthesis_activity_no_solution_no_position);
						}
						else {
							sNoSolutionDescription = activity.getString(R.string.journeysynthesis_activity_no_solution_description);
						}
						ll_search.setVisibility(View.VISIBLE);
						TextView tv_nosolution = new TextView(context);
						tv_nosolution.setText(sNoSolutionDescription);
						tv_nosolution.setTypeface(null, Typeface.BOLD);
						tv_nosolution.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
						tv_nosolution.setPadding(8, 0, 8, 0);				
						ll_results.addView(tv_nosolution,ll_results.getChildCount());
						stopMessage();
					}
					else{
						// Example: limit 3 and one earlier success; an empty second result makes
						// nCallResult 2, so a third call is still made.
						if(nCallResult >= nCallResultLimit)stopMessage();
						else nextJourneyCall();
					}
				}
				else {
					// The first solution of a chain stores its raw response in the journey, and
					// journeys built on the user's position are also added to the history.
					if (nCallSuccess == 0) {
						journey.setPlanTripResponse(jsonByteResponse);
						journey.save();
	
						if (journey.concernUserPosition()) {
							Tools.addJourneyInHistoryForUserPosition(journey, journeyDetailed);
						}
					}
	
					// Kept by detailed-journey id so that a tap on this row can restore its own
					// response later.
					jsonResponses.put(journeyDetailed.getId(), jsonStringResponse);
					long lNewDate = createJourney(journeyDetailed);
					nCallResult++;
					nCallSuccess++;
	
					// createJourney returns -1 only for a null journey, which this branch has
					// ruled out, so a valid result always goes on to the limit check.
					if(lNewDate > -1){							
						if(nCallResult >= nCallResultLimit)stopMessage();
						else nextJourneyCall();
					}						
				}
				
				// The number of solutions changed, so the favorite item is checked again.
				invalidateOptionsMenu();			
			}
	};
	
	/**
	 * Chooses the next request after waitRelaunch, from the journey's own mode and nCallResult,
	 * which already counts the call just finished.
	 */
	private void nextJourneyCall(){
		new Handler().postDelayed(new Runnable(){
		    public void run(){
		    	// Read on each call, so a change in settings between calls is taken into account.
		    	ArrayList<String> transportModes = Settings.getTransportModes(JourneySynthesisActivity.this, false);
		    	
		    	// Transit (0) asks again for a transit solution one minute past the last result.
		    	// The other modes try related modes in a fixed order. For example, personal
		    	// vehicle (1) without a short bike trip goes 1 to 4, then 0, then 8; the walking
		    	// call is only made when the limit is 4.
		    	switch (journey.getModeId()) {
					case 0:
						// Uses the journey's own mode, so launchJourneySynthesis sets the limit
						// for transit again.
						launchJourneySynthesis(newDateForSynthesis(lastDateTimeResult.getTime()));
						break;
		    		case 1:
						// When the trip is short enough to bike but cycling is not among the
						// enabled modes, the second call jumps to 2 so the bicycle call is
						// skipped.
						if (bDistanceBikeLight) {
							if (nCallResult == 1 && !transportModes.contains("BICYCLE")) {
								nCallResult = 2;
							}				
						}
						// A short bike trip swaps the combined car-and-transit call (4) for a
						// bicycle call (2), which sets the limit to 3, or 4 when walking is also
						// short.
						if (nCallResult == 1) {
							if (bDistanceBikeLight) {
								launchJourneySynthesis(datetimeUser, 2);
							}
							else {
								launchJourneySynthesis(datetimeUser, 4);
							}
						}
						else if (nCallResult == 2) {
							// Third step of the personal-vehicle chain: a plain transit call.
							launchJourneySynthesis(datetimeUser, 0);
						} 
						else if (nCallResult == 3) {
							launchJourneySynthesis(datetimeUser, 8);
						}
						break;
					case 2:
						// Bicycle chain: bicycle and transit (5), then walking (8) when the limit
						// allows.
						if (nCallResult == 1) {
							launchJourneySynthesis(datetimeUser, 5);
						} 
						else if (nCallResult == 2) {
							launchJourneySynthesis(datetimeUser, 8);
						}
						break;
					case 3:
						// Bike-sharing chain: bike sharing and transit (6), then walking (8) when
						// the limit allows.
						if (nCallResult == 1) {
							launchJourneySynthesis(datetimeUser, 6);
						} 
						else if (nCallResult == 2) {
							launchJourneySynthesis(datetimeUser, 8);
						}
						break;
					default:
						break;					
				}
		    }
		}, this.waitRelaunch);
	}
	
	/**
	 * Adds one result row for a solution and returns its departure or arrival time in
	 * milliseconds. A null solution gives -1 and may show the no-solution text. Besides the view,
	 * it updates ListSolutions, ListSolutionsColor, listLayoutResult and lastDateTimeResult, which
	 * the touch handler and nextJourneyCall read.
	 */
	private long createJourney(oJourneyDetailed jResult) {	
		Date datetimeResult = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		// The loader is hidden even when results are already on screen, because no further call
		// follows this path.
		if (null == jResult ) {			
			stopMessage();
			if(nCallSuccess==0){

				String sNoSolutionDescription;
				
				if (bNoSolutionNoPosition) {
					sNoSolutionDescription = activity.getString(R.string.journeysynthesis_activity_no_solution_no_position);
				}
				else {
					sNoSolutionDescription = activity.getString(R.string.journeysynthesis_activity_no_solution_description);
				}
				
				ll_search.setVisibility(View.VISIBLE);
				TextView tv_nosolution = new TextView(context);
				tv_nosolution.setText(sNoSolutionDescription);
				tv_nosolution.setTypeface(null, Typeface.BOLD);
				tv_nosolution.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				tv_nosolution.setPadding(8, 0, 8, 0);				
				ll_results.addView(tv_nosolution,ll_results.getChildCount());				
			}
			return -1;
		}
		else {
			try{
				// Departure journeys (type 0) key on the departure time and arrival journeys (type
				// 1) on the arrival time. If parsing fails, or the type is neither, the current
				// time is used.
				switch (journey.getType()) {
				case 0:datetimeResult = dateFormat.parse(jResult.getDepartureDate());break;
				case 1:datetimeResult = dateFormat.parse(jResult.getArrivalDate());break;
				}
			}catch (ParseException e) { e.printStackTrace(); }
					
			// Added before the view so that the row index and the solution index match.
			this.ListSolutions.add(jResult);	
			
			// The row keeps its own JSON response as its tag.
			View layout_result = activity.getLayoutInflater().inflate(R.layout.journeysynthesis_display, null);	
			layout_result.setTag(jsonResponses.get(jResult.getId()));
			LinearLayout layout = (LinearLayout) layout_result.findViewById(R.id.journeysynthesis_display_ll_mode);
			TextView tv_mode = (TextView) layout_result.findViewById(R.id.journeysynthesis_display_tv_mode);
			RelativeLayout rl_result =(RelativeLayout)layout_result.findViewById(R.id.journeysynthesis_display_rl_result);
			TextView tv_departure = (TextView) layout_result.findViewById(R.id.journeysynthesis_display_tv_departure);
			TextView tv_arrival = (TextView) layout_result.findViewById(R.id.journeysynthesis_display_tv_arrival);
			TextView tv_duration = (TextView) layout_result.findViewById(R.id.journeysynthesis_display_tv_duration);
			TextView tv_change = (TextView) layout_result.findViewById(R.id.journeysynthesis_display_tv_change);
			LinearLayout ll_modes = (LinearLayout) layout_result.findViewById(R.id.journeysynthesis_display_ll_modes);			
		
			//set background color
			int i = (nCallResult % 2);
	
			// Background alternates on nCallResult before the handler increments it: 0 gives
			// light, 1 dark, 2 light.
			int iColor=context.getResources().getColor(R.color.background_line_adapter_light);
			if(i == 1)iColor=context.getResources().getColor(R.color.background_line_adapter_dark);
			
			// Mode ids 0 to 8 are the same ids launchJourneySynthesis turns into planner URLs; any
			// other id leaves the default label.
			switch (jResult.getModeId()) {
				case 0:tv_mode.setText(R.string.journeysynthesis_activity_mode_transit);
					break;
				case 1:tv_mode.setText(R.string.journeysynthesis_activity_mode_personalvehicle);
					break;
				case 2:tv_mode.setText(R.string.journeysynthesis_activity_mode_bicycle);
					break;
				case 3:tv_mode.setText(R.string.journeysynthesis_activity_mode_bikestation);
					break;
				case 4:tv_mode.setText(R.string.journeysynthesis_activity_mode_personalvehicle_and_transit);
					break;
				case 5:tv_mode.setText(R.string.journeysynthesis_activity_mode_bicycle_and_transit);
					break;
				case 6:tv_mode.setText(R.string.journeysynthesis_activity_mode_bikestation_and_transit);
					break;
				case 7:tv_mode.setText(R.string.journeysynthesis_activity_mode_transit_and_bikestation);
					break;
				case 8:tv_mode.setText(R.string.journeysynthesis_activity_mode_walking);
					break;
			}
			
			// Stored so that the touch handler can restore the color after showing the touched
			// grey.
			this.ListSolutionsColor.add(iColor);
			rl_result.setBackgroundColor(iColor);
			// Both dates use "dd/MM/yyyy HH:mm:ss", so characters 11 to 15 are the hours and
			// minutes: "dd/MM/yyyy 08:15:00" shows "08:15".
			tv_departure.setText(jResult.getDepartureDate().substring(11,16));
			tv_arrival.setText(jResult.getArrivalDate().substring(11,16));
			tv_duration.setText(jResult.getDuration()+"min");
			tv_change.setText(Integer.toString(jResult.getChange()));
			
			// Sections come from the database in the cursor's order and feed the mode strip.
			Cursor cSections = DB.getJourneysDetailedSectionByJourneyDetailed(jResult.getId());
			// Connections are the count returned by
			// getJourneysDetailedSectionTCCountByJourneyDetailed minus one, so three such sections
			// make two connections.
			int connections = DB.getJourneysDetailedSectionTCCountByJourneyDetailed(jResult.getId()) -1 ;
			
		
			// Both times start with the passing-hour color until the first and last sections say
			// otherwise.
			int startTimeColor = context.getResources().getColor(R.color.text_hour_passing);
			int endTimeColor = context.getResources().getColor(R.color.text_hour_passing);
			int transportMode_PictureID = -1;
			
			// Mode of the section before, so that no "+" is drawn next to a walking section.
			String sPreviousTransportMode = "";
			
			// With a price shown, the strip already holds one child, which shifts by one the "has
			// something before" test for separators.
			boolean bPrice = false;
			
			//add price
			if (G.app.showPrice() && jResult.getPrice() != null && Double.parseDouble(jResult.getPrice()) > 0) {
				
				// Parsed twice from the same string; a price of 0 or less shows nothing. Example:
				// "2.5" shows "2.50" followed by the currency string, in the default locale's
				// format.
				Double dPrice = Double.parseDouble(jResult.getPrice());
				
				TextView tv_price = new TextView(context);
				tv_price.setText(String.format("%.2f", dPrice)+context.getResources().getString(R.string.currency));
				tv_price.setTextColor(Color.parseColor(activity.getString(R.color.text)));
				tv_price.setTypeface(null, Typeface.BOLD);
				tv_price.setPadding(2,8,8,0);									
				ll_modes.addView(tv_price);

				bPrice = true;
				
			}
			
			
			// Lays out the mode strip one section at a time: separators, an icon, then the line
			// number or the distance.
			if(cSections!= null && cSections.getCount()>0){
				if(cSections.moveToFirst()){
					do{
						
						oJourneyDetailedSection objJourneyDetailedSection = DB.buildJourneyDetailedSectionFromCursor(cSections);
	
						// Example with a limit of 1 and three connections: sections 0 to 3 are
						// drawn, "+ ..." follows section 3, and the loop stops at section 4.
						if (connection_limit != -1 && connections > connection_limit && cSections.getPosition() > connection_limit * 2 +1) {
		            		break;
		            	}
		            	
						// Separators only appear when the limit is enabled, something is already
						// in the strip and the position is below 2*limit+1. Example: car then walk
						// then bus draws no "+" after the walk.
						if (((ll_modes.getChildCount() > 0 && !bPrice) || (ll_modes.getChildCount() > 1  && bPrice)) && connection_limit != -1 && cSections.getPosition() < connection_limit * 2 +1) {
							// Before the last section, the "+" also needs the last section itself
							// not to be walking.
							if (cSections.getPosition()==cSections.getCount()-1) {
								if (objJourneyDetailedSection.getTransportMode().compareTo("WALK") != 0 && sPreviousTransportMode.compareTo("WALK") != 0) {
									TextView tv_modes = new TextView(context);
									tv_modes.setText("+");
									tv_modes.setTextColor(Color.parseColor(activity.getString(R.color.text_grey)));
									tv_modes.setPadding(2,8,4,0);									
									ll_modes.addView(tv_modes);
								}
							}
							else {
								// Before an inner section, only a walking section before it blocks
								// the "+".
								if (sPreviousTransportMode.compareTo("WALK") != 0) {
									TextView tv_modes = new TextView(context);
									tv_modes.setText("+");
									tv_modes.setTextColor(Color.parseColor(activity.getString(R.color.text_grey)));
									tv_modes.setPadding(2,8,4,0);									
									ll_modes.addView(tv_modes);
								}
							}
						}
						
						// Updated before the rest of the loop body, which then works on the
						// current section.
						sPreviousTransportMode = objJourneyDetailedSection.getTransportMode();
					
							
						// A section whose line is known gets the mode icon and, when few enough
						// connections, the line number; one with no known line goes to the else
						// branch.
						oLine line = DB.getLine(objJourneyDetailedSection.getLineId());
						
						if (line != null) {
							transportMode_PictureID = Picture.getPictureByTransportModeByName(context, Tools.getObjectDataMode(objJourneyDetailedSection.getTransportMode()));
							
							if(transportMode_PictureID > 0){
								ImageView img_mode = new ImageView(context);
								img_mode.setImageResource(transportMode_PictureID);
								img_mode.setPadding(10,10,10,10);
								img_mode.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
								// The cast needs the mode picture to be a bitmap resource.
								Resizer.resizeImageObject(img_mode,((BitmapDrawable)img_mode.getDrawable()).getBitmap(),0.1);						
								ll_modes.addView(img_mode);
								
								// Disruption badges need both section dates; the literal text
								// "null" counts as missing.
								if(objJourneyDetailedSection.getStartDate().compareTo("null")!=0 && objJourneyDetailedSection.getEndDate().compareTo("null")!=0) Tools.setBadgeDisruption(context, line.getId(), img_mode, objJourneyDetailedSection.getStartDate(), objJourneyDetailedSection.getEndDate());
								
							}
								
							// Line numbers appear only when the limit is enabled and the
							// connections fit within it; a truncated strip shows icons only.
							if (connection_limit != -1 && connections <= connection_limit) {
								
								TextView tv_modes = new TextView(context);
								tv_modes.setText(line.getNumber());
								tv_modes.setTextColor(Color.parseColor(activity.getString(R.color.text)));
								tv_modes.setTypeface(null, Typeface.BOLD);
								tv_modes.setPadding(2,8,4,0);									
								ll_modes.addView(tv_modes);
								
							}
						}
						else {
							// Walking sections get no icon unless the whole solution is a walking
							// one (mode 8).
							if((objJourneyDetailedSection.getTransportMode().compareTo("WALK") != 0) || 
									((jResult.getModeId() == 8) && (objJourneyDetailedSection.getTransportMode().compareTo("WALK") == 0))){ //picture mode
								
								//Picture add mode
								transportMode_PictureID = Picture.getPictureByTransportModeByName(context, Tools.getObjectDataMode(objJourneyDetailedSection.getTransportMode()));
								
								
								if(transportMode_PictureID > 0){
									ImageView img_mode = new ImageView(context);
									img_mode.setImageResource(transportMode_PictureID);
									img_mode.setPadding(2,8,4,0);									
									Resizer.resizeImageObject(img_mode,((BitmapDrawable)img_mode.getDrawable()).getBitmap(),0.1);	
									
									
									ll_modes.addView(img_mode);
								}
							}
							// A section with a line id but no line in the database shows "? "
							// followed by that id.
							if(objJourneyDetailedSection.getLineId() > 0){
								TextView tv_modes = new TextView(context);
								tv_modes.setText("? "+objJourneyDetailedSection.getLineId());
								tv_modes.setTextColor(Color.parseColor(activity.getString(R.color.text)));
								tv_modes.setTypeface(null, Typeface.BOLD);
								tv_modes.setPadding(2,8,4,0);									
								ll_modes.addView(tv_modes);
							}
		
							
							//DISTANCE COMPONENT
							if( (objJourneyDetailedSection.getTransportMode().compareTo("BICYCLE") == 0 ) ||
								(objJourneyDetailedSection.getTransportMode().compareTo("PRIVATE_VEHICLE") == 0) ||
								((jResult.getModeId() == 8) && 
								 (objJourneyDetailedSection.getTransportMode().compareTo("WALK") == 0))){
								
								// Distance appears for bicycle and private-vehicle sections, and
								// for walking only in walking solutions. Example: 1500 shows
								// "1.5km" with the locale's decimal separator, and 800 shows
								// "800m".
								int distance = objJourneyDetailedSection.getDistance();
								
								String sDescription = "";
								
								if (distance >= 1000) {
									double dDistance = ((double)distance)/1000;
									String sDistance = String.format("%.1f",  dDistance);
									sDescription += sDistance + "km";
								}
								else {
									sDescription += Integer.toString(distance) + "m";
								}
								
								TextView tv_distance = new TextView(context);
								tv_distance.setText(sDescription);
								tv_distance.setTextColor(Color.parseColor(activity.getString(R.color.text)));
								tv_distance.setTypeface(null, Typeface.BOLD);
								tv_distance.setPadding(2,8,4,0);									
								ll_modes.addView(tv_distance);
								
							}
						}
						
	
						// The departure time color comes from the first section's start-date type
						// and the arrival time color from the last section's end-date type; a
						// single section gives both.
						if (cSections.getPosition() == 0) {
							switch(objJourneyDetailedSection.getStartDateType()) {
								case 0: startTimeColor = context.getResources().getColor(R.color.text_hour_passing);break;
								case 1: startTimeColor = context.getResources().getColor(R.color.text_hour_real); break;
								case 2: startTimeColor = context.getResources().getColor(R.color.text_hour_predicted); break;
							}	
						}
						// A one-section journey meets both conditions, so both time colors come
						// from the same section.
						if (cSections.getPosition() == cSections.getCount()-1) {
							switch(objJourneyDetailedSection.getEndDateType()) {
								case 0: endTimeColor = context.getResources().getColor(R.color.text_hour_passing);break;
								case 1: endTimeColor = context.getResources().getColor(R.color.text_hour_real); break;
								case 2: endTimeColor = context.getResources().getColor(R.color.text_hour_predicted); break;
							}
						}
						
						// Marks the cut of a long strip at the last drawn position, 2*limit+1.
						if (connection_limit != -1 && connections > connection_limit && cSections.getPosition() == connection_limit * 2 + 1) {
							TextView tv_modes = new TextView(context);
							tv_modes.setText("+ ...");
							tv_modes.setTextColor(Color.parseColor(activity.getString(R.color.text_grey)));
							tv_modes.setPadding(2,8,4,0);									
							ll_modes.addView(tv_modes);
						}				
						
						
					}while(cSections.moveToNext());
				}
			}
			
			// Closed once the strip is built; the section objects were copied out of the cursor
			// row by row.
			cSections.close();
			tv_departure.setTextColor(startTimeColor);
			tv_arrival.setTextColor(endTimeColor);
				
			// The row is in the list before any touch can arrive, so the listeners below can find
			// it by identity.
			listLayoutResult.add(layout_result);
			//slide listener
			final GestureDetector myGestDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
	
				// Drag handling: a horizontal drag beyond scrollMoveMin slides the row's content
				// by the finger's offset from the touch-down point, unless the gesture is already
				// a vertical scroll. A vertical drag while nothing is decided hands the gesture to
				// the scroll view.
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {					
	
					// Uses the row chosen by the touch listener, which has just set
					// nCurrentLayoutResult.
					View layout_result_current = listLayoutResult.get(nCurrentLayoutResult);
					
					int firstMoveX = (int)e1.getX();
					int secondMoveX = (int)e2.getX();
					
					int firstMoveY = (int)e1.getY();
					int secondMoveY = (int)e2.getY();
					
					// scrollX is positive when the finger moves left, so a swipe to the left moves
					// the content left and gives a positive getScrollX on release.
					if (layout_result_current != null && firstMoveX != secondMoveX && scrollState != 2) {
						int scrollX = firstMoveX - secondMoveX;
						if (Math.abs(scrollX) > scrollMoveMin) {			
							layout_result_current.scrollTo(scrollX, 0);
							scrollState = 1;
						}
					}
					
					// Only an undecided gesture can turn vertical; once the row has slid, vertical
					// moves are ignored for the rest of the touch.
					if (firstMoveY != secondMoveY && scrollState == 0) {
						int scrollY = firstMoveY - secondMoveY;
						if (Math.abs(scrollY) > scrollMoveMin) {			
							
							scrollState = 2;
							sv_results.requestDisallowInterceptTouchEvent(false);
						}
					}
				
					// Returning false lets the touch listener keep full control of the event.
					return false;
				}
			});
			
			// Handles every touch on a row and always consumes it. On press it shows the touched
			// grey; on release it removes the row if it was slid far enough left, snaps it back
			// otherwise, and opens the details when it did not move. Every event also goes to the
			// gesture detector.
			layout_result.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(final View view, MotionEvent event) {
					
					// The scroll view may not take the touch unless the gesture is already
					// vertical; it is released again on ACTION_UP.
					if (scrollState != 2) view.getParent().requestDisallowInterceptTouchEvent(true);			
								
					// Finds the touched row's index by identity; ListSolutions and
					// ListSolutionsColor are read at that same index.
					for(int i=0; i< listLayoutResult.size(); i++)
					{
						if(listLayoutResult.get(i)==view)nCurrentLayoutResult=i;
					}
						
					RelativeLayout rl_background =(RelativeLayout)view.findViewById(R.id.journeysynthesis_display_rl_result);
					
					// A new press resets the gesture state so that the detector can classify the
					// move again.
					if(event.getAction() == MotionEvent.ACTION_DOWN ){ //put grey color
						rl_background.setBackgroundColor(context.getResources().getColor(R.color.background_button_touched));
						scrollState = 0;
					}
					else if(event.getAction() ==MotionEvent.ACTION_UP ){
						
						// Read before the animation, because this value decides between removal,
						// snap-back and opening the details.
						int sX = view.getScrollX();
						rl_background.setBackgroundColor(ListSolutionsColor.get(nCurrentLayoutResult));
						
						// Durations come from string resources and need to parse as integers.
						int slideDuration = Integer.parseInt(activity.getString(R.string.Animation_Slide_View_Duration));
						int screen_width = G.app.getWidthScreen();
						
						// Removal needs a left slide of more than two fifths of the screen: on a
						// 1080-pixel-wide screen, more than 432 pixels.
						if(sX > 0 && sX > screen_width*2/5){
							
							// Removal slides off at half the normal duration, and the view is
							// detached only after that animation time.
							int slideRemoveDuration = slideDuration/2;
							
							SlideAnim slide = new SlideAnim( view, screen_width, slideRemoveDuration, true);
							slide.setDuration(slideRemoveDuration);
							view.startAnimation(slide);			
									
							// After the slide-out, the view and its row entries are removed and
							// every remaining row is recolored by its new index, so the light and
							// dark alternation starts again at light.
							new Handler().postDelayed(new Runnable(){
							    public void run(){
							    	ll_results.removeView(view);
									listLayoutResult.remove(nCurrentLayoutResult);
									ListSolutionsColor.remove(nCurrentLayoutResult);
									if(listLayoutResult.size()>0){
										for(int k=0; k<listLayoutResult.size(); k++){
											RelativeLayout rl_bg = (RelativeLayout) listLayoutResult.get(k).findViewById(R.id.journeysynthesis_display_rl_result);
											
											int iColor;
											
											if(k % 2 == 0)iColor=context.getResources().getColor(R.color.background_line_adapter_light);
											else iColor=context.getResources().getColor(R.color.background_line_adapter_dark);

											ListSolutionsColor.set(k, iColor);

											rl_bg.setBackgroundColor(iColor);
										}
									}
							    }
							}, slideRemoveDuration);
							
							//relaunch synthesis if necessary
							if(nCallResult >= nCallResultLimit)
								new Handler().postDelayed(new Runnable(){
									public void run()
									{
										// The refill is scheduled only when the chain had already
										// finished, and only transit journeys (mode 0) ask for one
										// more solution, one minute past the last result.
										switch (journey.getModeId()) {
											case 0:
												launchJourneySynthesis(newDateForSynthesis(lastDateTimeResult.getTime()));
												break;
											default:
												break;					
										}
								}
								}, waitRelaunch);
							
							// Lowering both counters undoes the removed row: one refill response
							// brings nCallResult back to the limit and stops the loader. The
							// solution is then deleted from the database in the same order as in
							// refreshDate.
							nCallResult--;nCallSuccess--;
							oJourneyDetailed oJD = (oJourneyDetailed) ListSolutions.get(nCurrentLayoutResult);
							ListSolutions.remove(nCurrentLayoutResult);
							DB.removeJourneysDetailedStepByJourneyDetailed(oJD.getId());
							DB.removeJourneysDetailedSectionByJourneyDetailed(oJD.getId());
							DB.removeJourneyDetailed(oJD.getId());
						}
						else {
							// A short slide goes back to position 0 at the normal duration.
							SlideAnim slide = new SlideAnim( view, 0, slideDuration, true);
							slide.setDuration(slideDuration);
							view.startAnimation(slide);
						}
						// Gives the scroll view back its right to intercept, which onTouch took on
						// ACTION_DOWN.
						view.getParent().requestDisallowInterceptTouchEvent(false);
						
						//If not sliding
						if(sX == 0)
						{
	
							//Call activity detailed
		
							Intent intentJourneyDetailed = new Intent (JourneySynthesisActivity.this, JourneyDetailedActivity.class);
		
							// A tap leaves getScrollX at 0 because moves under scrollMoveMin never
							// scroll the row; any slide, even one that snaps back, skips the
							// detail screen.
							Bundle infobunbleJourneyDetailed = new Bundle();
							oJourneyDetailed oJD = (oJourneyDetailed) ListSolutions.get(nCurrentLayoutResult);
							G.log(this, "Chosen journey detailed:" + oJD.toString());
							
							// The detail screen reads the plan response from the journey, so this
							// row's response is written there first.
							try {
								journey.setPlanTripResponse(jsonResponses.get(oJD.getId()));
								journey.save();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// The detailed journey id and the request reference go to the detail
							// screen; its result returns through onActivityResult with request
							// code 0.
							infobunbleJourneyDetailed.putInt("journeydetailed_id", oJD.getId());
							infobunbleJourneyDetailed.putString("intent_key_user_request_id", sUserRequestId);
							
							G.app.log("sUserRequestId "+sUserRequestId);
							
							intentJourneyDetailed.putExtras(infobunbleJourneyDetailed);
		
							G.set("new_intent", null);
							startActivityForResult(intentJourneyDetailed,0);
							AnimationTool.leftTransitionAnimation(activity);
		
						}
						// The state is reset so that the next press starts undecided.
						scrollState = 0;
						
					}
					else{
						// Any other action, such as a move or cancel, restores the row's own
						// background.
						rl_background.setBackgroundColor(ListSolutionsColor.get(nCurrentLayoutResult));
					}
	
					//transmit the event to the gestureDetector
					myGestDetector.onTouchEvent(event);
					// Consuming each event keeps later events of the gesture coming to this row.
					return true;
				}				
			});
			//end slide listener
			
			ll_results.addView(layout_result,ll_results.getChildCount());	
			
			// New rows slide in from the left, and the title and separator appear once the first
			// animation has had time to end.
			int slideCreateDuration = Integer.parseInt(activity.getString(R.string.Animation_Slide_Create_View_Duration));
		
			Animation anim = AnimationUtils.loadAnimation(activity,android.R.anim.slide_in_left);
			anim.setDuration(slideCreateDuration);
			layout_result.startAnimation(anim);
			new Handler().postDelayed(new Runnable(){
			    public void run()
			    {
			    	ll_title.setVisibility(View.VISIBLE);
			    	ll_separator.setVisibility(View.VISIBLE);
			    }
			}, slideCreateDuration);			
			
			// Kept as the base for the next transit request in nextJourneyCall and for the refill
			// after a swipe.
			lastDateTimeResult = datetimeResult;
			
			return datetimeResult.getTime();
		}
	}
	
	/**
	 * Next search time after the last result: departure searches move forward and arrival searches
	 * move back, so the planner returns a different solution. Example: a last departure at 08:15
	 * gives a search at 08:16; other types keep the same time.
	 */
	private Date newDateForSynthesis(long lNewDate){

		switch(journey.getType()) {
			case 0:lNewDate +=60000;break; //add 1 minute
			case 1:lNewDate -=60000; break; //substract 1 minute
		}
		return new Date(lNewDate);	
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		log("onResume");
		// Removes the flag that the field listeners and the detail launch set before leaving this
		// screen.
		G.del("new_intent");
	}

	@Override
	public void onBackPressed() {
		// Back goes through finishAndResult so the caller receives the current journey id.
		finishAndResult();
	}

	/**
	 * Manages the activity result
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every child screen here is started with request code 0.
		if (requestCode == 0){
			if (resultCode == RESULT_OK) {
				// RESULT_OK from a child closes the app through finishApp.
				finishApp(false);
			}
			else if (resultCode == 20) { // If the destination or start of journey modified
				// Code 20 means the start or arrival changed: the journey is reloaded by the
				// returned id, or by the current id when none is returned, and searched again
				// unless both ends are the same.
				if (data!= null && data.getIntExtra(EXTRA_JOURNEY_ID, Integer.MIN_VALUE) != Integer.MIN_VALUE) {
					this.journey = DB.getJourney(data.getIntExtra(EXTRA_JOURNEY_ID, Integer.MIN_VALUE));
					if (this.journey != null) {
						this.journey.refreshUserLocation(true);
					}
				}
				else { 
					// Reloads the current journey to pick up edits the child saved under the same
					// id.
					this.journey = DB.getJourney(this.journey.getId());
					if (this.journey != null) {
						this.journey.refreshUserLocation(true);
					}
				}
				
				if (this.journey != null) {
					updateStartEnd();
					
					// If start and arrival are the same, no search is made and a four-second alert
					// crouton is shown instead.
					if (!this.journey.areStartArrivalTheSame()) {
						refreshDate();
					}
					else {
						Tools.showCroutonInCurrentActivity(R.string.journey_activity_error_start_and_arrival_are_same, Style.ALERT, 4000);
					}
				}
			}
			else if (resultCode == 90 && data != null) { // If the user select a detailed journey
				
				// Code 90 comes back from the detail screen. A new chain is started only if an
				// earlier detailed id was known and the returned one differs; otherwise only the
				// returned journey is rendered again without a request.
				boolean bNewSynthesis = false;
				
				Bundle extras = data.getExtras();
				boolean bRefreshed = extras.getBoolean("refreshed");
				int newJourneyDetailedId = extras.getInt("journeydetailed_id");
				
				if (journeyDetailedId != Integer.MIN_VALUE && newJourneyDetailedId != this.journeyDetailedId) {
					bNewSynthesis = true;
				}
				
				journeyDetailedId = newJourneyDetailedId;
				
				// With "refreshed", the list is rebuilt around the returned detailed journey and
				// its parent journey. If that journey is gone, refreshDate gets null and shows the
				// no-solution text.
				if (bRefreshed) {
					oJourneyDetailed journeyDetailed = this.DB.getJourneyDetailed(journeyDetailedId);
					
					if (journeyDetailed != null) {
						journey = DB.getJourney(journeyDetailed.getJourneyId());
						if (journey != null) {
							journey.refreshUserLocation(true);
						}
					}
									
					this.updateStartEnd();
					this.refreshDate(bNewSynthesis, journeyDetailed);
				}
				else {
					// Without a refresh, only the labels are reloaded from the stored journey.
					this.journey = DB.getJourney(this.journey.getId());
					this.updateStartEnd();
				}
			}
			else if (resultCode == 140) {
				if (data != null) {
					Bundle infoBundle = data.getExtras();
					
					if (infoBundle != null) {
						// Code 140 with a non-zero journey id makes that journey current and
						// closes this screen so the caller receives it.
						if (infoBundle.getInt(EXTRA_JOURNEY_ID) != 0) {
							this.journey = DB.getJourney(infoBundle.getInt(EXTRA_JOURNEY_ID));
							if (this.journey != null) {
								this.journey.refreshUserLocation(true);
							}
							finishAndResult();
						}
					}
				}				
			}
			
			invalidateOptionsMenu();
		}
	}

	/**
	 * Removes this activity from the G registry, returns the journey id with result code 70 to the
	 * caller or to the parent activity when there is one, and closes with the right-hand
	 * transition.
	 */
	public void finishAndResult() {
		G.del(getClass().getName());

		Intent intent = new Intent();

		intent.putExtra(EXTRA_JOURNEY_ID, this.journey.getId());

		// Inside a parent activity the result has to be set on the parent to reach the caller.
		if (getParent() == null) {
			setResult(70, intent);
		}
		else {
			this.getParent().setResult(70, intent);
		}

		finish();

		AnimationTool.rightTransitionAnimation(activity);
	}

	//***************
	// Menu
	//***************

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_journey_synthesis_activity;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean isDisplayed = super.onCreateOptionsMenu(menu);
		
		manageFavoriteMenuItem(menu.findItem(R.id.menu_journeysynthesis_favorite));
			
		return isDisplayed;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean isDisplayed =super.onPrepareOptionsMenu(menu);

		
		manageFavoriteMenuItem(menu.findItem(R.id.menu_journeysynthesis_favorite));
		
		return isDisplayed;
	}
	
	/**
	 * Called from both menu callbacks. The favorite item is hidden for journeys built on the
	 * user's position and whenever no solution is listed; a journey already stored as favorite
	 * gets the filled icon and the checked state.
	 */
	private void manageFavoriteMenuItem(MenuItem favoriteItem) {
		favoriteItem.setVisible(true);
		if (this.journey != null) {
			if(this.journey.concernUserPosition()) {
				favoriteItem.setVisible(false);
			}
			else {
				if (G.app.getDB().getFavoriteJourney(this.journey.getId()) != null) {
					favoriteItem.setIcon(R.drawable.favoris1);
					favoriteItem.setChecked(true);
				}
			}
		}
		
		if (this.ListSolutions.size() == 0) {
			favoriteItem.setVisible(false);
		}
	}
	

	 /**
	 * Manages the menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		int itemId = item.getItemId();
		// Home and the welcome-screen item both clear the app's activities and open the home
		// screen.
		if (itemId == android.R.id.home) {
			G.app.clearAllActivities();
	    	IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		}
		else if (itemId == R.id.menu_exit_application) {
			finishApp();
		}
		else if (itemId ==R.id.menu_journeysynthesis_favorite) {
			// The checked state mirrors the stored favorite. Adding stores it and sets the filled
			// icon. Removing sets the outline icon only when a row was deleted; otherwise it
			// returns before the checked state is flipped.
			if (this.journey != null) {
				if (!item.isChecked()) {
					oFavoriteJourney favoriteJourney = new oFavoriteJourney();
					favoriteJourney.setId(this.journey.getId());
					
					favoriteJourney.insertFavoriteWithToast(context, DB);
					
					item.setIcon(R.drawable.favoris1);
				}
				else {
					if(oFavorite.removeFavoriteWithToast(context, DB, this.journey) > 0){
						item.setIcon(R.drawable.favoris2);								
					}
					else{
						return ret;
					}
				}
				
			}
			
			// Runs for both branches that reach it, so the item's checked state follows the stored
			// favorite.
			item.setChecked(!item.isChecked());			
		} 
		else if (itemId ==R.id.menu_journeysynthesis_return) {
			if (this.journey != null) {
				// The reverse journey is saved and made current, and the screen closes so the
				// caller gets its id.
				oJourney returnJourney = this.journey.getReturn();
				returnJourney.save();
				this.journey = returnJourney;
				if (this.journey != null) {
					this.journey.refreshUserLocation(true);
				}
				finishAndResult();
			}			
		}
		
		else if (itemId == R.id.journey) {
			IntentUtils.callExplicitIntent(this, JourneyActivity.class);
		}
		else if (itemId == R.id.journey_planned) {
			IntentUtils.callExplicitIntent(this, JourneyDetailedPlannedActivity.class);
		}
		else if (itemId == R.id.journey_recent) {
			// The history is counted first so that an empty dialog is never opened; an info
			// crouton appears instead.
			if (DB.getJourneyHistoryCount(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this)) == 0) {
				Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_recent, Style.INFO, 1000);
			}
			else {
				showRecentsInDialog();
			}
		}
		else if (itemId == R.id.journey_favorite) {
			// Same check for favorites before the favorites dialog.
			if (this.DB.getFavoriteJourneysCount() == 0) {
				Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_favorite, Style.INFO, 1000);
			}
			else {
				showFavoritesInDialog();
			}
		}
		else if (itemId == R.id.share) {
			// Shares the share_view layout as an image with the standard subject and message.
			Sharer.shareViewAsImage(this, findViewById(R.id.share_view), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
		}
		else if (itemId == R.id.refresh) {
			refreshData();
		}
		else if (itemId == R.id.settings) {
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
		}
		else if (itemId == R.id.welcome_screen) {
			G.app.clearAllActivities();
	    	IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		}
		else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	/**
	 * Lists recent journeys in a dialog through the favorites adapter. Picking one makes it the
	 * current journey, refreshes the labels and starts a new search.
	 */
	private void showRecentsInDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.journey_activity_recent_dialog_title);
        ListView lv_favorites = new ListView(this);
        
        List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();
        
        List<oJourney> journeys = DB.getJourneyHistory(getResources().getInteger(R.integer.history_number_of_items),  Settings.getHistoryRetainTimeValue(this));
        
        // History journeys are wrapped as oFavoriteJourney with the HISTORY source so the same
        // adapter can show them.
        for (oJourney j : journeys) {
        	oFavoriteJourney fj = new oFavoriteJourney();
        	fj.setId(j.getId());
        	fj.setSource(oFavoriteJourney.SOURCE.HISTORY);
            favoritesJourneys.add(fj);
        }
        
        final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);
        
        builder.setView(lv_favorites);
        // The dialog is built before the listener is set because the click handler closes it.
        final AlertDialog dialog = builder.create();
        
        lv_favorites.setAdapter(fjdAdapter);
        lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// refreshData posts the new search to the UI thread; the dialog is dismissed right
				// after.
				oFavoriteJourney fj = fjdAdapter.getItem(position);
				journey = fj.getJourney();
				updateStartEnd();
				refreshData();
				dialog.dismiss();
			}
        	
        });
        
        dialog.show();
	}
	
	/**
	 * Same flow as the recent dialog, but filled from all stored favorite journeys.
	 */
	private void showFavoritesInDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.journey_activity_favorite_dialog_title);
        ListView lv_favorites = new ListView(this);
        
        List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();
        favoritesJourneys.addAll(DB.getAllFavoritesJourneysAsList());
        
        final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);
        
        builder.setView(lv_favorites);
        final AlertDialog dialog = builder.create();
        
        lv_favorites.setAdapter(fjdAdapter);
        lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				oFavoriteJourney fj = fjdAdapter.getItem(position);
				journey = fj.getJourney();
				updateStartEnd();
				refreshData();
				dialog.dismiss();
			}
        	
        });
        
        dialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean ret = true;
		// The back key is routed through onBackPressed and consumed; any other key goes to the
		// base class.
		if (keycode == KeyEvent.KEYCODE_BACK){
			onBackPressed();
		}
		else { ret = super.onKeyDown(keycode, event); }
		return ret;
	}
	
	//****************
	//LAUNCH SYNTHESIS
	//****************
	private void launchJourneySynthesis(Date date) {
		// -1 means no explicit mode, so the request uses the journey's own mode and the limit for
		// it.
		launchJourneySynthesis(date, -1);
	}
	
	
	/**
	 * Builds and sends one planner request for the journey at the given time, then shows the
	 * loader. The planner URL and its parameters depend on journeyModeId, which is the explicit
	 * ModeId when it is 0 or more. The user's preferences and the straight-line distance also set
	 * nCallResultLimit and the two distance flags read by nextJourneyCall.
	 */
	private void launchJourneySynthesis(Date date, int ModeId){

		HttpAsync httpJourneySynthesis = new HttpAsync() {

			// tag, response and exception are fields of HttpAsync that the callbacks forward.
			public void onSuccess() {
				jsonLoaded(tag, response);
			}

			public void onError() {
				jsonError(tag, exception);
			}
		};	
				
		// Time uses a hyphen: 08:15 is sent as "08-15".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH-mm");
		
		String sDate = dateFormat.format(date);
		String sTime = timeFormat.format(date);	
		String sStartType = "";
		String sArrivalType = "";
		String sType = "";
		String sStartRequest = "";
		String sArrivalRequest = "";

		// The journey takes the user's departure or arrival preference and is saved before the
		// request is built from it.
		this.journey.setType(user.getJourneyType());
		this.journey.refreshUserLocation(false);
		this.journey.save();
		
		// Type 0 sends a DepartureTime parameter and type 1 an ArrivalTime one; any other type
		// leaves the name empty.
		switch (this.journey.getType()) {
			case 0: sType = "DepartureTime";
				break;
			case 1: sType = "ArrivalTime";
				break;
		}
		// Types 2, 8 and 9 are all sent as POI and types 3 and 7 as ADDRESS; types 4 and 5 get no
		// type because they are sent as coordinates.
		switch (this.journey.getStartType()) {
			case 1: sStartType = "BOARDING_POSITION";
				break;
			case 2: sStartType = "POI";
				break;
			case 8: sStartType = "POI";
				break;
			case 9: sStartType = "POI";
				break;
			case 3: 
			case 7: sStartType = "ADDRESS";
				break;
		}

		switch (this.journey.getArrivalType()) {
			case 1: sArrivalType = "BOARDING_POSITION";
				break;
			case 2: sArrivalType = "POI";
				break;
			case 8: sArrivalType = "POI";
				break;
			case 9: sArrivalType = "POI";
				break;
			case 3: 
			case 7: sArrivalType = "ADDRESS";
				break;
		}		
		// Id-based ends send the id, with "$" and the number appended when there is one, and the
		// type. Example: id "A1" with number "12" of type 3 gives "&DepId=A1$12&DepType=ADDRESS".
		// Types not listed add no start parameter.
		switch (this.journey.getStartType()) { // By address or Poi
			case 1://BOARDING POSITION
			case 2://POI
			case 3://address
			case 7:
			case 8://Poi
			case 9://Poi
				sStartRequest = "&DepId="+this.journey.getStartId();
				if(this.journey.getStartNumber()!=null && this.journey.getStartNumber().length()>0){
					sStartRequest+="$"+this.journey.getStartNumber();
				}
				sStartRequest+="&DepType="+sStartType;
				break;
			case 4: // By coordinates
			case 5:
				// Coordinates go into the URL exactly as the stored strings.
				sStartRequest = "&DepLat="+this.journey.getStartLatitude()+"&DepLon="+this.journey.getStartLongitude();
				break;
		}
		switch (this.journey.getArrivalType()) { // By address or Poi
			case 1:// BOARDING POSITION
			case 2:// POI
			case 3:// Address
			case 7:
			case 8:// Poi
			case 9:// Poi
				sArrivalRequest = "&ArrId="+this.journey.getArrivalId();
				if(this.journey.getArrivalNumber()!=null && this.journey.getArrivalNumber().length()>0){
					sArrivalRequest+="$"+this.journey.getArrivalNumber();
				}
				sArrivalRequest+="&ArrType="+sArrivalType;
				break;
			case 4: // By coordinates
			case 5:
				sArrivalRequest = "&ArrLat="+this.journey.getArrivalLatitude()+"&ArrLon="+this.journey.getArrivalLongitude();
				break;
		}
				
		//Options
		String sAlgo = "FASTEST";
		// Any trip option other than the fastest one sends MINCHANGES.
		if(!Settings.getTripOption(context).equals(context.getString(R.string.settings_value_itinerary_tripoptions_fastest))) sAlgo = "MINCHANGES";		
		
		// The walking distance is sent as set, while the bike and car distances use integer
		// division by 1000, so 2500 is sent as 2.
		int MaxWalkDist = Settings.getMaximumWalkDistance(context);
		int MaxBikeDist = Settings.getMaximumBikeDistance(context)/1000;
		int MaxRouteDist = Settings.getMaximumCarDistance(context)/1000;
		
		Location locationStart = new Location("");
		Location locationArrival = new Location("");
		// Without all four coordinates the distance stays at Integer.MAX_VALUE, so neither "light"
		// flag is set.
		int iDistanceStartArrival = Integer.MAX_VALUE;
		
		if (this.journey.getStartLatitude() != null &&
			this.journey.getStartLongitude() != null &&
			this.journey.getArrivalLatitude() != null &&
			this.journey.getArrivalLongitude() != null &&
			this.journey.getStartLatitude().length() > 0 &&
			this.journey.getStartLongitude().length() > 0 &&
			this.journey.getArrivalLatitude().length() > 0 &&
			this.journey.getArrivalLongitude().length() > 0) {
			locationStart.setLatitude(Double.parseDouble(this.journey.getStartLatitude()));	
			locationStart.setLongitude(Double.parseDouble(this.journey.getStartLongitude()));
			
			locationArrival.setLatitude(Double.parseDouble(this.journey.getArrivalLatitude()));
			locationArrival.setLongitude(Double.parseDouble(this.journey.getArrivalLongitude()));
			
			// Location.distanceTo gives the straight-line distance in meters, truncated to an int.
			iDistanceStartArrival = (int)locationStart.distanceTo(locationArrival);
		}
		
		// The bike test scales the straight-line distance by a coefficient before comparing it
		// with the undivided maximum bike distance: with a coefficient of 1.3, 3000 m counts as
		// 3900.
		Double dCoeffBike = Double.parseDouble(activity.getString(R.string.coefficient_bike_to_compare_with_air_distance));
	    Double dDistanceStartArrivalWithCoeffBike = dCoeffBike*iDistanceStartArrival;
	    
	    bDistanceWalkLight = iDistanceStartArrival < Settings.getMaximumWalkDistance(context);
	    
	    bDistanceBikeLight = dDistanceStartArrivalWithCoeffBike < Settings.getMaximumBikeDistance(context);
		
		int BikeSpeedValue = Settings.getBikeSpeedValue(context);
		int iBikeType = Settings.getBikeTypeSelectedIndex(context);

		// Bike type index 1 doubles the maximum bike distance and takes the last value of the bike
		// speed array as the velocity.
		if(iBikeType==1){
			MaxBikeDist = MaxBikeDist*2;
			BikeSpeedValue = context.getResources().getIntArray(R.array.bike_speed_value)[context.getResources()
			                                 					.getIntArray(R.array.bike_speed_value).length-1];
		}
		
		int iBikeLocation = Settings.getBikeLocationSelectedIndex(context);
		int iCarLocation = Settings.getCarLocationSelectedIndex(context);
		
		String sBikePath = "";
		// A selected bike-path option sends level "2"; otherwise the parameter is empty.
		if(Settings.isBikePathSelected(context))sBikePath="2";
		
		String sLanguage = Locale.getDefault().getLanguage();
		
		// Enabled modes are joined with "|" and a fixed list of extra modes follows, with no
		// trailing separator: BUS and TRAM give "BUS|TRAM|TROLLEY_BUS|...|FUNICULAR".
		String sModes ="";
		ArrayList<String> arrayModes = Settings.getTransportModes(context, true);
		for(String sMode : arrayModes) {
			sModes += sMode+"|";			
		}
		
		sModes += "TROLLEY_BUS|";
		sModes += "LONG_DISTANCE_TRAIN|";
		sModes += "SHUTTLE|";
		sModes += "TAXI|";
		sModes += "AIR|";
		sModes += "FUNICULAR";
		
		// Stored so that jsonLoaded saves the response under the mode that was asked for.
		if (ModeId >= 0) {
			journeyModeId = ModeId;
		}
		else {
			journeyModeId  = this.journey.getModeId();
		}
		
		// Each mode sets its own limit, plus one when walking is short enough. Bicycle allows 3
		// calls when reached from another chain but 2 as the journey's own mode, and bike sharing
		// allows 2. Modes 4 to 8 leave the limit as the earlier call set it. Mode ids outside 0 to
		// 8 send nothing, but the loader is still shown.
		switch (journeyModeId) {
			case 0: // Public transport
				// Example: a short transit trip gives 3 + 1 = 4 results before the loader stops.
				this.nCallResultLimit = 3;
				if (bDistanceWalkLight) {
					this.nCallResultLimit++;
				}
				
				httpJourneySynthesis.request(context.getString(R.string.url_journey_planner) 
						+ context.getString(R.string.url_uid) 
						+ sStartRequest + sArrivalRequest 
						+ "&Date=" + sDate 
						+ "&" + sType + "=" + sTime 
						+ "&Algorithm=" + sAlgo 
						+ "&UserRequestRef=" +sUserRequestId
						+ "&MaxWalkDist=" + MaxWalkDist 
						+ "&CalcMode=" + "REALTIME"
						+ "&Language=" + sLanguage
						+ "&Modes=" + sModes); 
				break;
			case 1: // Personal vehicle
				this.nCallResultLimit = 3;
				if (bDistanceWalkLight) {
					this.nCallResultLimit++;
				}
				httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_cartrip) 
						+ context.getString(R.string.url_uid) 
						+ sStartRequest + sArrivalRequest 
						+ "&Date=" + sDate 
						+ "&" + sType + "=" + sTime 
						+ "&Algorithm=" + sAlgo 
						+ "&UserRequestRef=" + sUserRequestId
						+ "&CalcMode=" + "REALTIME"
						+ "&Language=" + sLanguage);
				break;
			case 2: // Bicycle
				// An explicit ModeId means this bicycle call is a step in another mode's chain.
				if (ModeId >= 0) {
					this.nCallResultLimit = 3;
				}
				else {
					this.nCallResultLimit = 2;
				}
				if (bDistanceWalkLight) {
					this.nCallResultLimit++;
				}
				
				httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_biketrip) 
						+ context.getString(R.string.url_uid) 
						+ sStartRequest + sArrivalRequest 
						+ "&Date=" + sDate 
						+ "&" + sType + "=" + sTime 
						+ "&Algorithm=" + sAlgo 
						+ "&UserRequestRef="+sUserRequestId
						+ "&BikeVelocity=" + BikeSpeedValue
						+ "&secureBikeLevel=" + sBikePath 
						+ "&CalcMode=" + "REALTIME"
						+ "&Language=" + sLanguage);
				break;
			case 3: // Bike sharing
				// Bike sharing alone stops after 2 calls, or 3 when walking is short.
				this.nCallResultLimit = 2;
				if (bDistanceWalkLight) {
					this.nCallResultLimit++;
				}
				httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_bikesharingtrip) 
						+ context.getString(R.string.url_uid) 
						+ sStartRequest + sArrivalRequest 
						+ "&Date=" + sDate 
						+ "&" + sType + "=" + sTime 
						+ "&Algorithm=" + sAlgo 
						+ "&UserRequestRef=" +sUserRequestId
						+ "&CalcMode=" + "REALTIME"
						+ "&MaxWalkDist=" + MaxWalkDist 
						+ "&BikeVelocity=" + BikeSpeedValue
						+ "&secureBikeLevel=" + sBikePath
						+ "&Language=" + sLanguage);
				break;
			case 4: // Personal vehicle and public transport
				// The combined car-and-transit call sends the car park choice and the car distance
				// in the units computed above.
				httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_plantripwithcar) 
						+ context.getString(R.string.url_uid) 
						+ sStartRequest + sArrivalRequest 
						+ "&Date=" + sDate 
						+ "&" + sType + "=" + sTime 
						+ "&Algorithm=" + sAlgo 
						+ "&UserRequestRef="+sUserRequestId
						+ "&CalcMode=" + "REALTIME"
						+ "&MaxWalkDist=" + MaxWalkDist 
						+ "&MaxRouteDist=" + MaxRouteDist
						+ "&StopPark=" + iCarLocation
						+ "&before=" + 1
						+ "&Language=" + sLanguage
						+ "&Modes=" + sModes);
				break;
			case 5: // Bicycle and public transport
				httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_plantripwithbike) 
						+ context.getString(R.string.url_uid) 
						+ sStartRequest + sArrivalRequest 
						+ "&Date=" + sDate 
						+ "&" + sType + "=" + sTime 
						+ "&Algorithm=" + sAlgo 
						+ "&UserRequestRef="+sUserRequestId
						+ "&CalcMode=" + "REALTIME"
						+ "&MaxWalkDist=" + MaxWalkDist 
						+ "&MaxBikeDist=" + MaxBikeDist 
						+ "&StopPark=" + iBikeLocation
						+ "&before=" + 1
						+ "&BikeVelocity=" + BikeSpeedValue
						+ "&secureBikeLevel=" + sBikePath
						+ "&Language=" + sLanguage
						+ "&Modes=" + sModes);
				break;
			case 6: // Bike sharing and public transport
				// Modes 6 and 7 use the same planner URL and differ only in bikeorder, 1 or 2.
				httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_plantripwithbikesharing) 
						+ context.getString(R.string.url_uid) 
						+ sStartRequest + sArrivalRequest 
						+ "&Date=" + sDate 
						+ "&" + sType + "=" + sTime 
						+ "&Algorithm=" + sAlgo 
						+ "&UserRequestRef="+sUserRequestId
						+ "&CalcMode=" + "REALTIME"
						+ "&MaxWalkDist=" + MaxWalkDist 
						+ "&MaxBikeDist=" + MaxBikeDist 
						+ "&bikeorder=" + 1
						+ "&BikeVelocity=" + BikeSpeedValue
						+ "&secureBikeLevel=" + sBikePath 
						+ "&Language=" + sLanguage
						+ "&Modes=" + sModes);
				break;
			case 7: // Public transport and bike sharing
				// bikeorder 2 is all that separates this request from mode 6.
				httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_plantripwithbikesharing)  
						+ context.getString(R.string.url_uid) 
						+ sStartRequest + sArrivalRequest 
						+ "&Date=" + sDate 
						+ "&" + sType + "=" + sTime 
						+ "&Algorithm=" + sAlgo 
						+ "&UserRequestRef="+sUserRequestId
						+ "&CalcMode=" + "REALTIME"
						+ "&MaxWalkDist=" + MaxWalkDist 
						+ "&MaxBikeDist=" + MaxBikeDist 
						+ "&bikeorder=" + 2
						+ "&BikeVelocity=" + BikeSpeedValue
						+ "&secureBikeLevel=" + sBikePath 
						+ "&Language=" + sLanguage
						+ "&Modes=" + sModes);
				break;
			case 8: // Walking
				// Walking calls send no mode list and no distance limits.
				httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_walktrip) 
						+ context.getString(R.string.url_uid) 
						+ sStartRequest + sArrivalRequest 
						+ "&Date=" + sDate 
						+ "&" + sType + "=" + sTime 
						+ "&Algorithm=" + sAlgo 
						+ "&UserRequestRef="+sUserRequestId
						+ "&CalcMode=" + "REALTIME"
						+ "&Language=" + sLanguage);
				break;
		}		

		//launch actions
		startMessage();
	}	
	

		
	/**
	 * Shows the loading crouton once; the flag stops a second crouton from stacking up when
	 * chained calls start while it is still shown.
	 */
	private void startMessage() {
		if (!bMessageDisplayed) {
			bMessageDisplayed = true;
			crouton_loading = Crouton.make(activity, crouton_loading_view);
			crouton_loading_tv.setText(context.getString(R.string.journeysynthesis_activity_load_in_progress));
			// An infinite duration keeps the crouton on screen until stopMessage hides it.
			crouton_loading.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
			crouton_loading.show();
		}
	}
	
	/**
	 * Hides the crouton only when it is shown, so calling it again after the end of a chain does
	 * nothing.
	 */
	private void stopMessage() {
		if (bMessageDisplayed) {
			Crouton.hide(crouton_loading);
			bMessageDisplayed = false;
		}
	}

}
