/*
 * Loads the stops served by one line in one direction from line_stop, ordered by their position
 * along the route, and shows their names. A tap passes the line, the direction and the stop's id
 * to HourStopActivity.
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
 * The stops of a line in one direction (extras line_id, sens_id), in order; a stop opens its
 * departures.
 */
public class HourLineStopsActivity extends AppActivity {

	private List<oStop> stops;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.home_stops);
		// A missing extra reads as 0 and goes into the query as is.
		final int lineId = getIntent().getIntExtra("line_id", 0);
		final int sensId = getIntent().getIntExtra("sens_id", 0);
		// The join is on stop_id, so a stop listed twice for this line and direction shows twice.
		stops = G.app.getDB().getStopsAsList("FROM stop JOIN line_stop ON line_stop.stop_id = stop.id WHERE line_stop.line_id = ? AND line_stop.sens = ? ORDER BY line_stop.position", lineId, sensId);
		List<String> names = new ArrayList<String>();
		for (oStop stop : stops) {
			names.add(stop.getName());
		}
		setContentList(names, new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("line_id", lineId);
				bundle.putInt("sens_id", sensId);
				// stops and names are built in the same order, so the row position picks the right
				// stop.
				bundle.putInt("stop_id", stops.get(position).getId());
				IntentUtils.callExplicitIntentWithExtraBundle(HourLineStopsActivity.this, HourStopActivity.class, bundle);
			}
		});
	}
}
