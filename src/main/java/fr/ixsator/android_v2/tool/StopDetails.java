/*
 * Builds a dialog for one stop that shows its name and city, the lines serving it from the local
 * database, and accessibility and amenity icons fetched from a web service. showDialog inflates
 * the layout, stores its views in fields, starts the asynchronous stop-details request and then
 * shows the dialog. The request's success callback reaches jsonLoaded, which parses the response
 * into the int fields and adds icons to the panels that showDialog stored. The view fields are
 * bound before the request starts, so the callback finds them set. Tapping a line opens its hours
 * screen through showLineHours.
 */
package fr.ixsator.android_v2.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.adapter.LinesAdapter;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.hour.HourLineSensActivity;
import fr.ixsator.android_v2.hour.HourLineStopsActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class implements the logic to display stop details in a dialog.
 * 
 */

@SuppressLint("InflateParams")
public class StopDetails {

	
	
	// CONSTANTS
	// =========

	private final String TAG = StopDetails.class.getSimpleName();
	/**
	 * Database handle taken from the application singleton when the instance is built; it is used
	 * to list the lines for the stop, while showLineHours asks G.app.getDB() again.
	 */
	private final SmartmovesDB db = G.app.getDB();
	
	
	
	
	// ATTRIBUTES
	// ==========

	// context
	private Context context;
	
	// dialog components
	private oStop stop;
	/**
	 * View fields bound in showDialog and later filled by jsonLoaded; they stay null until
	 * showDialog runs.
	 */
	private TextView tvDialogTitle;
	private LinearLayout llAccessibility;
	private LinearLayout llAmenities;
	private TextView tvAmenitiesTitle;
	private TextView tvRoutesListTitle;
	private TextView tvRoutesListEmpty;
	private ListView lvRoutes;
	
	// http
	private HttpAsync httpStopDetails;

	// data
	private int blindAccess = -1;
	/**
	 * Accessibility levels from the response, where -1 means not received; jsonLoaded adds an icon
	 * only for a value above zero, 1 and 2 select different drawables, and a larger value adds an
	 * ImageView with no image.
	 */
	private int deafAccess = -1;
	private int mentalIllnessAccess = -1;
	private int wheelChairAccess = -1;
	/**
	 * Amenity values parsed from the response's string values; any value above zero adds that
	 * amenity's icon.
	 */
	private int shelter = -1;
	private int washroom = -1;
	private int bikeRack = -1;
	private int bench = -1;

	/**
	 * Set by jsonLoaded: isDataPresent once a 200 response with non-null Data is seen, the other
	 * two once any of their values is above zero; together they decide which panels are filled and
	 * shown.
	 */
	private boolean isDataPresent = false;
	private boolean isAccessibilityPresent = false;
	private boolean isAmenitiesPresent = false;

	
	
	
	
	// CONSTRUCTORS
	// ============

	/**
	 * Constructor
	 */
	public StopDetails(Context context, oStop stop) {
		this.context = context;
		this.stop = stop;
	}
	
	

	
	
	// METHODS
	// =======

	/**
	 * Display a dialog with stop details.
	 */
	public void showDialog() {
		
		// dialog
		boolean isCustomDialogActivated  = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		// The boolean resource chooses between a themed wrapper context and the plain context, and
		// the same flag later recolors the title divider after the dialog is shown.
		AlertDialog.Builder builder;
		
		if(isCustomDialogActivated) {
			// apply custom theme if activated
			builder = new AlertDialog.Builder(new ContextThemeWrapper(context,R.style.CustomDialogTheme));
		} else {
			// use default system theme if not
			builder = new AlertDialog.Builder(context);
		}

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent because the dialog hosts the layout; setView hands it to the
		// builder.
		View layout = inflater.inflate(R.layout.stop_details, null);
		builder.setView(layout);
		
		// title
		tvDialogTitle = (TextView) layout.findViewById(R.id.stop_details_tv_title);
		// Title is the stop name, a comma, then the city name, e.g. stop "Central" in city "Town"
		// shows "Central, Town".
		tvDialogTitle.setText(stop.getName()+", "+stop.getCity().getName());
		
		// components
		llAccessibility = (LinearLayout) layout.findViewById(R.id.stop_details_ll_accessibility);
		llAmenities = (LinearLayout) layout.findViewById(R.id.stop_details_ll_amenities);
		tvAmenitiesTitle = (TextView) layout.findViewById(R.id.stop_details_tv_amenities_title);
		tvRoutesListTitle = (TextView) layout.findViewById(R.id.stop_details_tv_routes_title);
		tvRoutesListEmpty = (TextView) layout.findViewById(R.id.stop_details_tv_routes_empty);
		lvRoutes = (ListView) layout.findViewById(R.id.stop_details_lv_routes);
		
		// http request
		httpStopDetails = new HttpAsync() {
			@Override
			public void onSuccess() {
				// Passes the tag and response held by the request object on to jsonLoaded.
				jsonLoaded(tag, response);
			};

			@Override
			public void onError() {
				jsonError(tag, exception);
			}
		};
		// Started before the lines list and the dialog are set up, so the request runs while the
		// dialog is built; the view fields it fills are already bound above.
		httpStopDetails.request(WsUrl.getStopDetails(stop.getId()));
		
		// lines routes for stop
		List<oLine> list = db.getAllLinesForLogicalStopAsList(stop.getLogicalId());
		// Lines come from the local database by the stop's logical id, not from the web request,
		// so this list appears even if the request fails.
		lvRoutes.setAdapter(new LinesAdapter(context, R.layout.line_display, list));
		// With no lines, the title and list are hidden and the empty message is shown instead;
		// otherwise the layout's own visibility is kept.
		if (list.isEmpty()) {
			tvRoutesListTitle.setVisibility(View.GONE);
			lvRoutes.setVisibility(View.GONE);
			tvRoutesListEmpty.setVisibility(View.VISIBLE);
		}
		
		lvRoutes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Adapter items are the oLine objects of the list given to LinesAdapter.
				oLine line = (oLine) parent.getAdapter().getItem(position);
				showLineHours(line);
			}
		});
		
		// show dialog
		AlertDialog stopDetailsDialog = builder.createAccessible();
		// The dialog closes on back or on a touch outside it.
		stopDetailsDialog.setCancelable(true);
		stopDetailsDialog.setCanceledOnTouchOutside(true);
		stopDetailsDialog.show();
		if(isCustomDialogActivated) {
			// override divider color if custom theme is activated
			int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = stopDetailsDialog.findViewById(titleDividerId);
			if (titleDivider != null) {
				titleDivider.setBackgroundColor(context.getResources().getColor(R.color.dialog_accent));
			}
		}
	}
	
	/**
	 * Parse the stop details response and fill the accessibility and amenities panels.
	 * 
	 * @param tag
	 * @param response
	 */
	private void jsonLoaded(final String[] tag, final byte[] response) {
		
		// Parsing fills fields but touches no views; a JSONException stops parsing where it
		// occurred, keeps values already read, and the panel step below still runs.
		try {
			JSONObject jObject = new JSONObject(new String(response));
			int statusCode = jObject.getInt("StatusCode");
			
			// Any other status, or a null Data, only logs and leaves isDataPresent false, so no
			// panel is touched.
			if (statusCode == 200 && !jObject.isNull("Data")) {
				isDataPresent = true;
				
				JSONArray jsonArrayData = jObject.getJSONArray("Data");
				// Each Data element may overwrite values from earlier ones, so with several
				// elements the last non-null value per key wins.
				for (int i = 0; i < jsonArrayData.length(); i++) {
					JSONObject data = jsonArrayData.getJSONObject(i);
					
					// Amenities are read only inside this branch, so an element with a null
					// AccessibilityStatus contributes no amenities either.
					if (!data.isNull("AccessibilityStatus")) {
						JSONObject accessibilityStatus = data.getJSONObject("AccessibilityStatus");
						
						if (!accessibilityStatus.isNull("BlindAccess")) {
							blindAccess = accessibilityStatus.getInt("BlindAccess");
						}
						if (!accessibilityStatus.isNull("DeafAccess")) {
							deafAccess = accessibilityStatus.getInt("DeafAccess");
						}
						if (!accessibilityStatus.isNull("MentalIllnessAccess")) {
							mentalIllnessAccess = accessibilityStatus.getInt("MentalIllnessAccess");
						}
						if (!accessibilityStatus.isNull("WheelChairAccess")) {
							wheelChairAccess = accessibilityStatus.getInt("WheelChairAccess");
						}
						
						// Recomputed from all four fields as they stand, so a level above zero
						// from an earlier element keeps the flag true.
						isAccessibilityPresent = blindAccess > 0 || deafAccess > 0 || mentalIllnessAccess > 0 || wheelChairAccess > 0;
					
						if (!data.isNull("Amenities")) {
							JSONArray jsonObjectAmenities = data.getJSONArray("Amenities");
							for (int j = 0; j < jsonObjectAmenities.length(); j++) {
								JSONObject amenities = jsonObjectAmenities.getJSONObject(j);
								
								// Keys are matched exactly and unknown keys are ignored; values
								// arrive as strings and are parsed as ints, e.g. Value "1" sets
								// the field to 1.
								if(amenities.getString("Key").equals("shelter")) {
									shelter = Integer.parseInt(amenities.getString("Value"));
								}
								if(amenities.getString("Key").equals("washroom")) {
									washroom = Integer.parseInt(amenities.getString("Value"));
								}
								if(amenities.getString("Key").equals("bike_rack")) {
									bikeRack = Integer.parseInt(amenities.getString("Value"));
								}
								if(amenities.getString("Key").equals("bench")) {
									bench = Integer.parseInt(amenities.getString("Value"));
								}
								
								// Re-evaluated after each amenity entry; becomes true once any
								// amenity value is above zero.
								isAmenitiesPresent = shelter > 0 || washroom > 0 || bikeRack > 0 || bench > 0;
							}
						}
					}
					
				}
			} else {
				Logger.getLogger().d(TAG, "Error "+statusCode+" from response");
			}
			
		} catch (JSONException e) {
			Logger.getLogger().e(TAG, "JSONException : An error occurs while parsing json for stop details", e);
		}
		
		// fill panel
		if(isDataPresent) {
		
			// All icons share one square size and one left and right margin taken from dimension
			// resources.
			int size = context.getResources().getDimensionPixelSize(R.dimen.map_proximity_accessibility_icon_size);
			int margin = context.getResources().getDimensionPixelSize(R.dimen.map_proximity_accessibility_icon_margin);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(margin, 0, margin, 0);
			
			// Accessibility
			if (isAccessibilityPresent) {
				ImageView imgView;
				// Each level above zero adds exactly one ImageView to the accessibility panel.
				if (blindAccess > 0) {
					imgView = new ImageView(context);
					switch (blindAccess) {
						case 1:
							imgView	.setImageResource(R.drawable.access_accompanied_visually_challenged_user);
							break;
						case 2:
							imgView	.setImageResource(R.drawable.access_visually_challenged_user);
							break;
						default:
							break;
					}
					llAccessibility.addView(imgView, params);
				}
				if (deafAccess > 0) {
					imgView = new ImageView(context);
					switch (deafAccess) {
						case 1:
							imgView	.setImageResource(R.drawable.access_accompanied_earing_impaired_user);
							break;
						case 2:
							imgView	.setImageResource(R.drawable.access_hearing_impareid_user);
							break;
						default:
							break;
					}
					llAccessibility.addView(imgView, params);
				}
				if (mentalIllnessAccess > 0) {
					imgView = new ImageView(context);
					switch (mentalIllnessAccess) {
						case 1:
							imgView	.setImageResource(R.drawable.access_accompanied_learning_impaired_user);
							break;
						case 2:
							imgView	.setImageResource(R.drawable.access_learning_impaired_user);
							break;
						default:
							break;
					}
					llAccessibility.addView(imgView, params);
				}
				if (wheelChairAccess > 0) {
					imgView = new ImageView(context);
					switch (wheelChairAccess) {
						case 1:
							imgView	.setImageResource(R.drawable.access_accompanied_wheelchair_user);
							break;
						case 2:
							imgView	.setImageResource(R.drawable.access_whellchair_user);
							break;
						default:
							break;
					}
					llAccessibility.addView(imgView, params);
				}
				// Visible only when at least one level exceeds zero.
				llAccessibility.setVisibility(View.VISIBLE);
			} else {
				llAccessibility.setVisibility(View.GONE);
			}
			
			// Amenities
			if (isAmenitiesPresent) {
				// Icons are appended in a fixed order: shelter, washroom, bike rack, bench.
				if (shelter > 0) {
					ImageView imgView = new ImageView(context);
					imgView.setImageResource(R.drawable.amenities_bus_shelter);
					llAmenities.addView(imgView, params);
				}
				if (washroom > 0) {
					ImageView imgView = new ImageView(context);
					imgView.setImageResource(R.drawable.amenities_toilets);
					llAmenities.addView(imgView, params);
				}
				if (bikeRack > 0) {
					ImageView imgView = new ImageView(context);
					imgView.setImageResource(R.drawable.amenities_cycle_park);
					llAmenities.addView(imgView, params);
				}
				if (bench > 0) {
					ImageView imgView = new ImageView(context);
					imgView.setImageResource(R.drawable.amenities_bench);
					llAmenities.addView(imgView, params);
				}
				
				// Title and panel are shown or hidden together.
				tvAmenitiesTitle.setVisibility(View.VISIBLE);
				llAmenities.setVisibility(View.VISIBLE);
			} else {
				tvAmenitiesTitle.setVisibility(View.GONE);
				llAmenities.setVisibility(View.GONE);
			}
			
		}
		
	}
	
	/**
	 * Log a failure of the stop details request.
	 * 
	 * @param tag
	 * @param exception
	 */
	private void jsonError(final String[] tag, final Exception exception) {
		// Only logs; jsonLoaded does not run, so the panels keep the state they had when inflated.
		Logger.getLogger().e(TAG, "An error occured when retrieving stop details data", exception);
	}

	/**
	 * Open the hours screen of the given line.
	 */
	private void showLineHours(oLine objLine) {
		// Starting another screen needs an Activity; with any other Context the tap does nothing.
		if(context instanceof Activity) {
			Activity activity = (Activity)context;
			Intent i = null;
			Bundle infobunbleLineSens = new Bundle();
			infobunbleLineSens.putInt("line_id", objLine.getId());
			// Direction rows for the line, read below as line id, direction and name columns.
			Cursor cLineSens = G.app.getDB().getLineSens(objLine.getId());
			
			// Exactly one direction opens the stops screen directly with its sens_id; zero or
			// several rows, or a null cursor, open the direction-choice screen with the
			// passthrough flag from resources.
			if (cLineSens != null && cLineSens.getCount() == 1 && cLineSens.moveToFirst()) {
				oLineSens objLineSens = new oLineSens();
				objLineSens.setLineId(cLineSens.getInt(0));
				objLineSens.setSens(cLineSens.getInt(1));
				objLineSens.setName(cLineSens.getString(2));
				
				infobunbleLineSens.putInt("sens_id", objLineSens.getSens());
				i = Tools.createIntentByPackage(context, HourLineStopsActivity.class);
			}
			else
			{
				boolean nDirectionsAsPassthroughMode = context.getResources().getBoolean(R.bool.intra_panel_line_directions_choice);
				infobunbleLineSens.putBoolean("passthrough_mode", nDirectionsAsPassthroughMode);
				i = Tools.createIntentByPackage(context, HourLineSensActivity.class);
			}
			// The cursor is closed on both branches before the screen starts.
			if(cLineSens != null)
				cLineSens.close();
			i.putExtras(infobunbleLineSens);
			// Clears the new_intent value kept in G before the new screen starts.
			G.set("new_intent", null);
			// Started for a result with request code 0, then the left transition animation plays.
			activity.startActivityForResult(i, 0);
			AnimationTool.leftTransitionAnimation(activity);
		}
	}
	
}
