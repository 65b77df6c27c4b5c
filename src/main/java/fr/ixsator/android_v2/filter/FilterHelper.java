/*
 * Stores filters in the default shared preferences as sets of excluded ids, one set per filter
 * type and kind. The two list methods walk every transport mode or network in the database and
 * keep the ids that are not excluded, so a new mode or network is allowed until it is switched
 * off.
 */
package fr.ixsator.android_v2.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oTransportMode;
import fr.ixsator.android_v2.settings.FilterType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The transport modes and networks a filter lets through; it keeps the ids the user turned off,
 * so everything passes until then.
 */
public class FilterHelper {

	public static final String TRANSPORT_MODES = "transport_modes";
	public static final String PROVIDERS = "providers";

	public static ArrayList<Integer> getFilteredTransportModeIdsAsList(Context context, FilterType type) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (oTransportMode transportMode : G.app.getDB().getAllTransportModesAsList()) {
			if (isAllowed(context, type, TRANSPORT_MODES, transportMode.getId())) {
				ids.add(transportMode.getId());
			}
		}
		return ids;
	}

	public static ArrayList<Integer> getFilteredProvidersAsList(Context context, FilterType type) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (oNetwork network : G.app.getDB().getAllNetworksAsList()) {
			if (isAllowed(context, type, PROVIDERS, network.getId())) {
				ids.add(network.getId());
			}
		}
		return ids;
	}

	public static boolean isAllowed(Context context, FilterType type, String kind, int id) {
		// Ids are stored as decimal strings, so id 7 is looked up as "7".
		return !getExcluded(context, type, kind).contains(String.valueOf(id));
	}

	public static void setAllowed(Context context, FilterType type, String kind, int id, boolean allowed) {
		// Copies the stored set before changing it, because the set returned by getStringSet must
		// not be modified in place; the copy is what gets written back.
		Set<String> excluded = new HashSet<String>(getExcluded(context, type, kind));
		if (allowed) {
			excluded.remove(String.valueOf(id));
		} else {
			excluded.add(String.valueOf(id));
		}
		// apply writes to disk asynchronously, but readers in this process see the new set right
		// away.
		preferences(context).edit().putStringSet(key(type, kind), excluded).apply();
	}

	private static Set<String> getExcluded(Context context, FilterType type, String kind) {
		return preferences(context).getStringSet(key(type, kind), new HashSet<String>());
	}

	private static String key(FilterType type, String kind) {
		// Example: a type named "journey" and the kind providers give
		// filter_journey_providers_excluded.
		return "filter_" + type.getName() + "_" + kind + "_excluded";
	}

	private static SharedPreferences preferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
