/*
 * Reads each setting from the default shared preferences, falling back to a default held in
 * resources. The numeric settings are stored as strings and parsed, and journey tracking is the
 * only setting written here.
 */
package fr.ixsator.android_v2.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import fr.ixsator.android_v2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads the user's settings, which SettingsActivity edits.
 */
public class Settings {

	private static SharedPreferences preferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static int getInt(Context context, String key, int defaultValueResId) {
		// The stored value is text, as list and text preferences save strings, so it is parsed; a
		// non-numeric value makes parseInt throw NumberFormatException. With no value stored, the
		// resource default is parsed instead.
		return Integer.parseInt(preferences(context).getString(key, context.getString(defaultValueResId)));
	}

	public static String getTripOption(Context context) {
		return preferences(context).getString("trip_option", context.getString(R.string.settings_value_itinerary_tripoptions_fastest));
	}

	public static int getMaximumWalkDistance(Context context) {
		return getInt(context, "max_walk_distance", R.string.settings_default_max_walk_distance);
	}

	public static int getMaximumBikeDistance(Context context) {
		return getInt(context, "max_bike_distance", R.string.settings_default_max_bike_distance);
	}

	public static int getMaximumCarDistance(Context context) {
		return getInt(context, "max_car_distance", R.string.settings_default_max_car_distance);
	}

	/**
	 * The bike speed chosen among the bike_speed_value array.
	 */
	public static int getBikeSpeedValue(Context context) {
		// The stored index picks an entry of bike_speed_value: index 1 returns the array's second
		// value, and an index past the end throws.
		return context.getResources().getIntArray(R.array.bike_speed_value)[getInt(context, "bike_speed", R.string.settings_default_index)];
	}

	public static int getBikeTypeSelectedIndex(Context context) {
		return getInt(context, "bike_type", R.string.settings_default_index);
	}

	public static int getBikeLocationSelectedIndex(Context context) {
		return getInt(context, "bike_location", R.string.settings_default_index);
	}

	public static int getCarLocationSelectedIndex(Context context) {
		return getInt(context, "car_location", R.string.settings_default_index);
	}

	public static boolean isBikePathSelected(Context context) {
		return preferences(context).getBoolean("bike_path", false);
	}

	/**
	 * The planner's names of the chosen transport modes; bPublicOnly leaves out the bicycle.
	 */
	public static ArrayList<String> getTransportModes(Context context, boolean bPublicOnly) {
		String[] all = context.getResources().getStringArray(R.array.settings_transport_modes_values);
		// With nothing stored, every mode counts as chosen.
		Set<String> chosen = preferences(context).getStringSet("transport_modes", new HashSet<String>(Arrays.asList(all)));
		ArrayList<String> modes = new ArrayList<String>();
		// Walking the resource array rather than the set keeps the array's order and drops stored
		// values the array no longer lists. E.g. with BUS and BICYCLE chosen and bPublicOnly true,
		// only BUS is returned, provided the array holds it.
		for (String mode : all) {
			if (chosen.contains(mode) && !(bPublicOnly && mode.equals("BICYCLE"))) {
				modes.add(mode);
			}
		}
		return modes;
	}

	/**
	 * How many days a journey stays in the history.
	 */
	public static int getHistoryRetainTimeValue(Context context) {
		return getInt(context, "history_retain_days", R.string.settings_default_history_retain_days);
	}

	public static boolean isJourneyTrackingEnabled(Context context) {
		return preferences(context).getBoolean("journey_tracking", true);
	}

	public static void setJourneyTrackingEnabled(Context context, boolean enabled) {
		// apply writes to disk in the background, while the new value can be read back at once.
		preferences(context).edit().putBoolean("journey_tracking", enabled).apply();
	}
}
