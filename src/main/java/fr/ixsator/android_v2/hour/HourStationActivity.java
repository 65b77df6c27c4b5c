/*
 * Lists by name the stops of one network from the local database and opens the next-departures
 * screen for the tapped one. The stops stay in a field so the click listener can map a list
 * position back to its stop. The labels are built in the same order, so row N is stations.get(N).
 */
package fr.ixsator.android_v2.hour;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.tool.IntentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The train stations (stops of the train network); a station opens its next departures.
 */
public class HourStationActivity extends AppActivity {

	private List<oStop> stations;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.home_stations);
		// Only stops whose network_id equals the integer resource are kept. Ordering by name fixes
		// the order that the labels and click positions share.
		stations = G.app.getDB().getStopsAsList("FROM stop WHERE network_id = ? ORDER BY name", getResources().getInteger(R.integer.specific_network_sncf_id));
		List<String> names = new ArrayList<String>();
		for (oStop station : stations) {
			names.add(station.getName());
		}
		setContentList(names, new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Bundle bundle = new Bundle();
				// The next screen gets both ids: it finds lines by the physical id and directions
				// by the logical id.
				bundle.putInt(HourStationNextActivity.INTENT_KEY_STOP_PHYSICAL_ID, stations.get(position).getId());
				bundle.putInt(HourStationNextActivity.INTENT_KEY_STOP_LOGICAL_ID, stations.get(position).getLogicalId());
				IntentUtils.callExplicitIntentWithExtraBundle(HourStationActivity.this, HourStationNextActivity.class, bundle);
			}
		});
	}
}
