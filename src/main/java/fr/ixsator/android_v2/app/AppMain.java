/*
 * Sets up app-wide state when the process starts and keeps it for the screens. onCreate first
 * publishes the instance through G.app, then opens the database, records whether GPS is on, and
 * starts an asynchronous disruptions download and, for a member, a sync from the server. Screens
 * add and remove themselves in the activity list, which clearAllActivities uses to finish them
 * all. Svc forwards single named values to the background service.
 */
package fr.ixsator.android_v2.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.synchronize.MemberSynchronize;
import fr.ixsator.android_v2.ws.WsUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Application object: opens the database, fetches the disruptions and, for a member, the member's
 * favourites; keeps the open activities and talks to the background service.
 */
public class AppMain extends Application {

	public Context context;
	public Svc svc;
	private SmartmovesDB DB;
	/**
	 * Set by each AppActivity as it starts; nothing here clears it.
	 */
	Activity currentActivity;
	private final ArrayList<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// G.app is set before anything else, so code run during the rest of start-up can already
		// reach this object.
		G.app = this;
		context = getApplicationContext();
		DB = new SmartmovesDB(context);
		svc = new Svc();
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Stores 1 when the GPS provider is enabled at start-up, 0 otherwise.
		DB.updateStateGps(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0);
		loadDisruptions();
		int memberId = DB.getUser().getMemberId();
		// A member id of -1 means no member account, so no sync starts.
		if (memberId != -1) {
			new MemberSynchronize(context, memberId).synchronizeFromServer();
		}
	}

	public SmartmovesDB getDB() {
		return DB;
	}

	public oUser getAppUser() {
		return DB.getUser();
	}

	public void updateUser(oUser user) {
		DB.updateUser(user);
	}

	public int getOrientation(Activity activity) {
		return activity.getResources().getConfiguration().orientation;
	}

	public int getWidthScreen() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public boolean showPrice() {
		return getResources().getBoolean(R.bool.specific_project_show_price);
	}

	void addActivity(Activity activity) {
		activities.add(activity);
	}

	void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void clearAllActivities() {
		// Walks a copy, so removeActivity calls made by finishing screens cannot disturb the loop;
		// the clear then drops every entry at once.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	public void applicationFinish() {
		clearAllActivities();
	}

	public void log(String message) {
		Logger.getLogger().d(getClass().getSimpleName(), message);
	}

	/**
	 * Replaces the stored disruptions with the service's; a failed call leaves them as they are.
	 */
	private void loadDisruptions() {
		new HttpAsync() {
			@Override
			public void onSuccess() {
				try {
					// Expects an object whose disruptions array holds line_id, title, message,
					// start and end in each entry; any missing key throws and drops the whole
					// batch.
					JSONArray json = new JSONObject(new String(response, StandardCharsets.UTF_8)).getJSONArray("disruptions");
					List<oDisruption> disruptions = new ArrayList<oDisruption>();
					for (int i = 0; i < json.length(); i++) {
						JSONObject disruption = json.getJSONObject(i);
						disruptions.add(new oDisruption(disruption.getInt("line_id"), disruption.getString("title"), disruption.getString("message"),
								disruption.getString("start"), disruption.getString("end")));
					}
					// Written only after every entry has parsed, so a malformed answer also leaves
					// the stored disruptions untouched.
					DB.replaceDisruptions(disruptions);
				} catch (JSONException e) {
					log("disruptions: " + e);
				}
			}

			@Override
			public void onError() {
				log("disruptions: " + exception);
			}
		}.request(WsUrl.getDisruptionsUrl());
	}

	/**
	 * Hands named commands to the app's background service.
	 */
	public class Svc {

		public void launch(String name, long value) {
			// Each call sends exactly one extra; AppService reads app_state_background and stops
			// itself when its value is 1.
			startService(new Intent(context, AppService.class).putExtra(name, value));
		}
	}
}
