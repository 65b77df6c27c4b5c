package fr.ixsator.android_v2.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;

/**
 * Application object: opens the database, keeps the open activities and talks to the background
 * service.
 */
public class AppMain extends Application {

	public Context context;
	public Svc svc;
	private SmartmovesDB DB;
	Activity currentActivity;
	private final ArrayList<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		G.app = this;
		context = getApplicationContext();
		DB = new SmartmovesDB(context);
		svc = new Svc();
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		DB.updateStateGps(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0);
	}

	public SmartmovesDB getDB() {
		return DB;
	}

	public oUser getUser_2() {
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
	 * Hands named commands to the app's background service.
	 */
	public class Svc {

		public void launch(String name, long value) {
			startService(new Intent(context, AppService.class).putExtra(name, value));
		}
	}
}
