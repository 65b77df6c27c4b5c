/*
 * Lists the lines that serve one stop, picked from the launching intent by physical or logical id,
 * and sends a tap on a line to the next schedule screen or, in favorite mode, records a favorite.
 * onCreate finds the stop in SmartmovesDB and binds the views. onResume rebuilds the list on every
 * resume: it drops lines of the train network, which are replaced by a single null entry at
 * position 0, and lines excluded by the user filters. Child screens are started with request code
 * 0, and their results come back through onActivityResult and are relayed upward by
 * finishAndResult.
 */
package fr.ixsator.android_v2.hour;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.HourStopLinesAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.FavoriteclickListenerFactory;
import fr.ixsator.android_v2.filter.FilterHelper;
import fr.ixsator.android_v2.dkbus.home.HomeActivity;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavoritePtTransit;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.FiltersActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

public class HourStopPhysicalActivity extends AppActivity{
	/**
	 * Intent extra keys; the physical id wins over the logical id when both are given, and
	 * Integer.MIN_VALUE means the id was not supplied.
	 */
	public static final String EXTRA_STOP_PHYSICAL_ID = "fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_PHYSICAL_ID";
	public static final String EXTRA_STOP_LOGICAL_ID = "fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_LOGICAL_ID";
	public static final String EXTRA_FLAG_IS_FOR_FAVORITE = "fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_FLAG_IS_FOR_FAVORITE";

	/**
	 * Filter category passed to FilterHelper when onResume prunes the line list.
	 */
	private static final FilterType FILTER_TYPE = FilterType.HOUR_LINE;

	private LinearLayout ll_message;
	private TextView tv_message;
	private LinearLayout ll_header;
	/**
	 * Natural height of the message panel, measured in onCreate before the panel is collapsed to
	 * zero height.
	 */
	private int initialMessageHeight = 0;
	/**
	 * Guards the crouton pair so startMessage shows it only when hidden and stopMessage hides it
	 * only when shown.
	 */
	private boolean bMessageDisplayed = false;
	
	private SmartmovesDB DB = null;
	private ListView lv_lines;
	private int physicalStopId = Integer.MIN_VALUE;
	private int logicalStopId = Integer.MIN_VALUE;
	
	
	private LinearLayout ll_line;
	private TextView tv_stop_name;
	private TextView tv_stop_city;

	
	private Crouton crouton_loading = null;
	private LayoutInflater layoutInflatorLoading;
	private View crouton_loading_view;
	private ProgressBar crouton_loading_pb;
	private TextView crouton_loading_tv;
	/**
	 * Set once any line of the train network has been removed from the list; the adapter then
	 * renders the null entry at position 0 as the train row.
	 */
	private boolean trainFound = false;
	/**
	 * Resolved in onResume, either by a configured id or by a configured name.
	 */
	private oNetwork trainNetwork = null;

	private ActionBar actionBar;

	/**
	 * Stays null when the intent has no extras or the lookup finds nothing; onResume then shows
	 * the invalid-stop text.
	 */
	private oStop stop = null;
	private HourStopLinesAdapter<oLine> mAdapter;

	private Activity activity;
	private Context context;

	/**
	 * In favorite mode the header is hidden and a tap registers a favorite instead of opening
	 * schedules.
	 */
	private boolean isForFavorite = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hourstopphysical_activity);
		setTitle(R.string.accessibility_title_schedule_stop);
		
		context = this;
		activity = this;
		
		DB = G.app.getDB();
		// Registers this instance in G under its class name; onBackPressed deletes that entry.
		G.set(this.getClass().getName(), this);
		
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		//Header
		ll_header = (LinearLayout) findViewById(R.id.hourstopphysical_activity_header);
		ll_message = (LinearLayout) findViewById(R.id.hourstopphysical_activity_ll_message);
		tv_message = (TextView) findViewById(R.id.hourstopphysical_activity_tv_message);
		// measure(0, 0) passes UNSPECIFIED specs, so the measured height is the content's natural
		// size; the panel is then hidden by giving it height 0.
		ll_message.measure(0, 0);		
		initialMessageHeight = ll_message.getMeasuredHeight();			
		ll_message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		tv_stop_name = (TextView) findViewById(R.id.hourstopphysical_activity_tv_stop_name);
		tv_stop_city = (TextView) findViewById(R.id.hourstopphysical_activity_tv_stop_city);
		lv_lines = (ListView) findViewById(R.id.hourstopphysical_activity_lv_lines);
		ll_line = (LinearLayout) findViewById(R.id.hourstopphysical_activity_ll_ligne);
				
		//Crouton
        layoutInflatorLoading = activity.getLayoutInflater();
        // Inflated once and reused by every crouton that startMessage creates.
        crouton_loading_view = layoutInflatorLoading.inflate(R.layout.crouton_loading, null);
        crouton_loading_tv = (TextView) crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
        crouton_loading_pb = (ProgressBar) crouton_loading_view.findViewById(R.id.crouton_loading_pb_load);

        Bundle infobunble =  getIntent().getExtras();
		// Without extras, stop stays null and the empty view is never attached to the list.
		if(infobunble != null)
		{
			physicalStopId = infobunble.getInt(EXTRA_STOP_PHYSICAL_ID, Integer.MIN_VALUE);
			logicalStopId = infobunble.getInt(EXTRA_STOP_LOGICAL_ID, Integer.MIN_VALUE);
			isForFavorite = infobunble.getBoolean(EXTRA_FLAG_IS_FOR_FAVORITE, false);
			
			// The logical lookup runs only when no physical id was supplied.
			if(physicalStopId != Integer.MIN_VALUE)
			{
				stop = DB.getStop(physicalStopId);
			}
			else
			{
				stop = DB.getStopByLogical(logicalStopId);
			}
			
			lv_lines.setEmptyView(findViewById(R.id.hourstopphysical_activity_lv_lines_empty));
		}
		
		if ( !isForFavorite )
		{
			ll_header.setVisibility(View.VISIBLE);
		}
		else
		{
			ll_header.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Shows the loading crouton and hides it again within one UI-thread runnable; it does not
	 * reload the list.
	 */
	public void refreshData() {
		runOnUiThread(new Runnable(){
			public void run() {
				startMessage();
				stopMessage();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		log("onResume");
		// Clears the marker that the click listener sets just before starting a child screen.
		G.del("new_intent");
		
		//force focus to ll_line
		Handler handler = new Handler();
	    // The one-second delay lets the list be built first; clearing focus before requesting it
	    // makes ll_line take focus again even if it already held it.
	    handler.postDelayed(new Runnable() {
	       public void run() {
			ll_line.clearFocus();
			ll_line.requestFocus();
	       }
	     }, 1000);
	    
		
		// Because this runs on every resume, coming back from a child screen repeats the filtering
		// and the single-entry auto-open below.
		if(stop != null)
		{
			tv_stop_name.setText(Html.fromHtml("<b>"+stop.getLogicalName()+"</b>"));
			
			oCity oCi = DB.getCity(stop.getCityId());

			if ( oCi != null )
			{
				tv_stop_city.setText(Html.fromHtml("<b>"+oCi.getName()+"</b>"));
			}

			List<oLine> listLine = DB.getAllLinesForLogicalStopAsList(stop.getLogicalId());
			// Sorting happens before pruning, so the lines that remain keep the sorted order.
			listLine = Tools.getSortedLines( listLine );

			// A positive configured id selects the network by id; zero or a negative value falls
			// back to a lookup by the configured name.
			int specific_network_sncf_id = G.app.context.getResources().getInteger(R.integer.specific_network_sncf_id);
			if(specific_network_sncf_id > 0 )
			{
				trainNetwork = DB.getNetwork(specific_network_sncf_id);
			}else
			{
				trainNetwork = DB.getNetworkByName(G.app.context.getString(R.string.specific_network_sncf));
			}

			ArrayList<Integer> filteredTransportModes = FilterHelper.getFilteredTransportModeIdsAsList(context, FILTER_TYPE);
			ArrayList<Integer> filteredNetworks = FilterHelper.getFilteredProvidersAsList(this, FILTER_TYPE);

			// Iterates backwards so remove(i) never shifts an index not yet visited; with three
			// lines, removing index 2 and then index 1 leaves index 0 where it was.
			for (int i = listLine.size()-1; i >= 0 ; i--)
			{
				oLine line = listLine.get(i);

				if ( line != null )
				{
					if ( trainNetwork != null && line.getNetworkId() == trainNetwork.getId() )
					{
						listLine.remove(i);
						trainFound = true;
						// already removed, do not remove index i a second time
						continue;
					}
				}

				// With filters on, a line is kept only if both its transport mode and its network
				// are in the allowed lists; a miss in either list removes it.
				if (  getResources().getBoolean(R.bool.specific_project_userprofile_settings_filters_activated) &&
						( !filteredTransportModes.contains(line.getTransportModeId()) ||
								!filteredNetworks.contains(line.getNetworkId())
						) )
				{
					listLine.remove(i);
				}

			}
			
			// One null entry stands for all removed train lines, whatever their number.
			if ( trainFound ) 
				listLine.add(0, null);

			mAdapter = new HourStopLinesAdapter<oLine>(context, R.layout.line_display, listLine, trainFound);
			lv_lines.setAdapter(mAdapter);

			lv_lines.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position,
						long id) {
					
					Intent intentNext = null;
					// The adapter holds listLine itself, so a null item here is the train
					// placeholder.
					oLine objLine = mAdapter.getItem(position);

					if ( objLine == null )
					{
						if ( trainFound && stop != null && trainNetwork != null)
						{
							Bundle infoBundle = new Bundle();
							// Uses the first physical stop of this logical stop on the train
							// network; if there is none, the tap does nothing.
							List<oStop> listStops = DB.getStopsByLogicalAndNetwork(stop.getLogicalId(), trainNetwork.getId());
							if ( listStops.size() > 0 )
							{
								infoBundle.putInt(HourStationNextActivity.INTENT_KEY_STOP_PHYSICAL_ID, listStops.get(0).getId() );
								infoBundle.putInt(HourStationNextActivity.INTENT_KEY_STOP_LOGICAL_ID, listStops.get(0).getLogicalId() );
								infoBundle.putInt(HourStationNextActivity.INTENT_KEY_PAGER_ITEM, 0 );

								//va directement sur l'activity Train
								IntentUtils.callExplicitIntentWithExtraBundle(HourStopPhysicalActivity.this, HourStationNextActivity.class, infoBundle );
							}

						}

					}
					else
					{
						
						// The first physical stop of the tapped line at this logical stop, sent as
						// stop_id outside favorite mode.
						oStop firstPhysicalStopForThisLine = DB.getStopFirstForLineAndLogicalId(objLine.getId(),stop.getLogicalId());

						Cursor cLineSens = DB.getAllLineSensForStopLogicalIdAndLineId(stop.getLogicalId(),objLine.getId());
						
						Bundle infobunbleLineSens = new Bundle();
						
						//si on ne vient pas des favoris, on va à l'ecran suivant directement ou au choix de la direction
						if ( !isForFavorite )
						{
							// The count check comes before moveToFirst and short-circuits it. With
							// exactly one direction, columns 0, 1 and 2 are read as line id,
							// direction and name, and the direction-choice screen is skipped.
							if(cLineSens != null
									&& cLineSens.getCount() == 1
									&& cLineSens.moveToFirst()
									)
							{
								oLineSens objLineSens =  new oLineSens();
								objLineSens.setLineId(cLineSens.getInt(0));
								objLineSens.setSens(cLineSens.getInt(1));
								objLineSens.setName(cLineSens.getString(2));
			
								infobunbleLineSens.putInt("line_id", objLineSens.getLineId());
								infobunbleLineSens.putInt("sens_id", objLineSens.getSens());
								infobunbleLineSens.putInt("stop_id", firstPhysicalStopForThisLine.getId());
								
								intentNext = new Intent(HourStopPhysicalActivity.this, HourStopActivity.class);
							}
							else
							{
								// With zero or several directions, HourLineSensActivity lets the
								// user choose; passthrough_mode comes from a resource flag.
								intentNext = new Intent(HourStopPhysicalActivity.this, HourLineSensActivity.class);
								infobunbleLineSens.putInt("line_id", objLine.getId());
								infobunbleLineSens.putInt("stop_id", firstPhysicalStopForThisLine.getId());
								infobunbleLineSens.putBoolean( "passthrough_mode", getResources().getBoolean( R.bool.intra_panel_line_directions_choice ) );
							}
						}
						else
						{
							if(cLineSens != null
									&& cLineSens.getCount() == 1
									&& cLineSens.moveToFirst()
									)
							{
								oLineSens objLineSens =  new oLineSens();
								objLineSens.setLineId(cLineSens.getInt(0));
								objLineSens.setSens(cLineSens.getInt(1));
								objLineSens.setName(cLineSens.getString(2));
								
								// looking for the stop  corresponding to this line and in the same direction, as the one in the addFavorite, which  is logical
								oStop physicalStop = DB.getStopForStopLogicalIdAndLineIdAndSens(logicalStopId, objLineSens.getLineId(), objLineSens.getSens());
								
								// When pinning is enabled, the favorite is stored as the row
								// view's tag before the listener below is fired.
								if ( context.getResources().getBoolean(R.bool.specific_project_add_favorites_to_pined_favourites) )
								{
									oFavoritePtTransit favoritePtTransit = new oFavoritePtTransit(physicalStop.getId(), objLine.getId(), objLineSens.getSens());
									v.setTag( favoritePtTransit );
								}
								
								// The factory listener is installed on the tapped row and fired at
								// once by performClick; the screen then closes with result 400.
								v.setOnClickListener(FavoriteclickListenerFactory.createPtTransitFavoriteClickListener(context, DB, physicalStop.getId(), objLine.getId(), objLineSens.getSens()));
						        v.performClick();
						        // Closed here because the return skips the shared close further
						        // down.
						        cLineSens.close();
						        finishAndResult(400);
						        return;
							}
							else
							{
								intentNext = new Intent(HourStopPhysicalActivity.this, HourLineSensActivity.class);
								infobunbleLineSens.putInt("line_id", objLine.getId());
								// Favorite mode passes the logical id as stop_id, while the other
								// branch passes a physical stop id.
								infobunbleLineSens.putInt("stop_id", logicalStopId);
								infobunbleLineSens.putBoolean( "is_for_favorite",isForFavorite);
								infobunbleLineSens.putBoolean( "finish_on_selection",true);
							}
						}
						
						if (cLineSens != null)
				   			cLineSens.close();
						
						intentNext.putExtras(infobunbleLineSens);
						// Marks a pending child launch in G; onResume deletes the marker.
						G.set("new_intent",null);
						// Request code 0 is the only one onActivityResult handles.
						startActivityForResult(intentNext,0);
						AnimationTool.leftTransitionAnimation(activity);
					}
				}
			});
				
			// With exactly one entry, it is clicked programmatically, and this screen finishes
			// when a listener handled the click. The train placeholder counts as an entry, so a
			// stop served only by train jumps straight to HourStationNextActivity.
			if ( mAdapter.getCount() == 1 && lv_lines.performItemClick(mAdapter.getView(0, null, lv_lines), 0, mAdapter.getItemId(0)) )	//single line: open it directly
			{
				finish();
			}
		}
		else
		{
			tv_stop_name.setText(R.string.hour_stop_physical_activity_invalid_stop);
		}
	
	}
	
	@Override
	public void onBackPressed() {
		// Clean G vars
		G.del(this.getClass().getName());
		// Back returns result 110 through finishAndResult.
		finishAndResult();
	}


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0: {
                // RESULT_OK from the child ends the app through finishApp(false); 400 is passed on
                // to this screen's own caller, so a chain of screens opened this way closes one
                // after another.
                if(resultCode == Activity.RESULT_OK)
                    finishApp(false);
                if(resultCode == 400)
                {
                    finishAndResult(400);
                }
                break;
            }
        }
    }
	
	
	public void finishAndResult()
	{
		finishAndResult(110);
	}
	
	public void finishAndResult(int result)
	{

		// Sets the result on the parent activity when there is one, otherwise on this activity,
		// and then plays the right-transition animation after finishing.
		if(this.getParent() == null)
			setResult(result, new Intent());
		else
			this.getParent().setResult(result, new Intent());
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}
	
	@Override
	 protected int getMenuLayoutResId() {
	  return R.menu.menu_hourline_activity;
	 }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True for every item handled here; unknown ids are deferred to the superclass.
		boolean ret = true;
		int id = item.getItemId();
		if(id == R.id.menu_exit_application) {
			finishApp();
		}
		//CHANGE ACTIVITY
		else if (id == R.id.hour_line) {
			// The department, city and single-network flags are checked in that order, and the
			// first one enabled picks the screen; with none enabled, HourLineActivity opens.
			if (!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_department_actived)) {
				if (!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_city_actived)) {
					if (!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_single_network_actived)) {
						IntentUtils.callExplicitIntent(this, HourLineActivity.class);
					}
					else {
						//Only Main network
						IntentUtils.callExplicitIntent(this, HourLineSingleActivity.class);
					}
				}
				else {
					IntentUtils.callExplicitIntent(this, HourLineCityActivity.class);
				}					
			}
			else {
				IntentUtils.callExplicitIntent(this, HourLineDepartmentActivity.class);
			}
		} else if (id == R.id.hour_stop) {
			IntentUtils.callExplicitIntent(this, HourStopLineActivity.class);
		} else if (id == R.id.hour_line_favorite || id == R.id.menu_hourline_favorite) {
			// With no favorites, a one-second info crouton is shown instead of an empty dialog.
			if (DB.getFavoriteLinesCount() == 0) {
				Tools.showCroutonInCurrentActivity(R.string.hourline_activity_no_favorite, Style.INFO, 1000);
			} else {
				Bundle bundle = new Bundle();
				bundle.putBoolean( "passthrough_mode", getResources().getBoolean( R.bool.intra_panel_line_directions_choice ) );
				Tools.showFavoritesLinesInDialog(context, context.getResources().getString(R.string.hourline_activity_favorite_dialog_title), HourLineSensActivity.class, false,bundle);
			}
		} else if (id == R.id.hour_stop_favorite) {
			if (DB.getFavoriteStopsCount() == 0) {
                Tools.showCroutonInCurrentActivity(R.string.hourstopline_activity_no_favorite, Style.INFO, 1000);
            } else {
    			// Picking a favorite stop from this dialog opens this same activity again.
    			Tools.showFavoritesStopsInDialog(context, context.getResources().getString(R.string.hourstopline_activity_favorite_dialog_title), HourStopPhysicalActivity.class, true);
            }
		}
		//OTHER
		else if (id == R.id.share) {
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject),
					getString(R.string.share_standard_message));
		} else if (id == R.id.refresh) {
			refreshData();
		} else if (id == R.id.settings) {
			//access filters instead of simple settings
			if (getResources().getBoolean(R.bool.specific_project_userprofile_settings_filters_activated)) {
				Bundle bundle = new Bundle();
				// Tells the filters screen to edit the same category as FILTER_TYPE.
				bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FilterType.HOUR_LINE.getName());
				IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);
			} else {
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			}
		} else if (id == R.id.welcome_screen) {
			// Clears the stacked activities before opening the home screen.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	@Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
		boolean ret = false;
        switch(keycode) {
            // The back key is routed through onBackPressed, so the G cleanup and result code 110
            // also apply, and returning true consumes the event.
            case KeyEvent.KEYCODE_BACK:
            	onBackPressed();
                return true;
            default:
            	ret = super.onKeyDown(keycode, e);
        }
        return ret;
    }
	
	private void startMessage()
	{					
		if(bMessageDisplayed == false)
		{
			bMessageDisplayed = true;
			crouton_loading = Crouton.make(activity, crouton_loading_view);
			crouton_loading_tv.setText(context.getString( R.string.hourlinestops_activity_load_in_progress));
			// Infinite duration, so the crouton stays until stopMessage hides it.
			crouton_loading.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
			crouton_loading.show();
		}
	}
	
	private void stopMessage()
	{

		if(bMessageDisplayed)
		{
			Crouton.hide(crouton_loading);
			bMessageDisplayed = false;
		}

	}
	
}
