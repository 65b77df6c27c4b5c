/*
 * Loads all stops by name, then re-sorts them by straight-line distance when the GPS provider has
 * a last known location. Labels and click positions follow the final order, and a tap opens that
 * stop's details dialog.
 */
package fr.ixsator.android_v2.map;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.tool.StopDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The stops nearest the last known location first (by name when there is none); a tap shows the
 * stop's details.
 */
public class MapProximityActivity extends AppActivity {

	private List<oStop> stops;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.home_nearby);

		stops = G.app.getDB().getStopsAsList("FROM stop ORDER BY name");
		// Only the cached GPS fix is read and no update is requested. A null fix leaves the name
		// order.
		final Location here = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (here != null) {
			Collections.sort(stops, new Comparator<oStop>() {
				public int compare(oStop a, oStop b) {
					// Ascending distance puts the nearest first. Collections.sort is stable, so
					// stops at equal distance keep their name order.
					return Float.compare(distance(here, a), distance(here, b));
				}
			});
		}

		List<String> names = new ArrayList<String>();
		for (oStop stop : stops) {
			names.add(stop.getName() + ", " + stop.getCity().getName());
		}
		setContentList(names, new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				new StopDetails(MapProximityActivity.this, stops.get(position)).showDialog();
			}
		});
	}

	/**
	 * distanceBetween writes the distance in metres into results[0]; a one-element array asks for
	 * just that value.
	 */
	private static float distance(Location here, oStop stop) {
		float[] results = new float[1];
		Location.distanceBetween(here.getLatitude(), here.getLongitude(), stop.getLatitude(), stop.getLongitude(), results);
		return results[0];
	}
}
