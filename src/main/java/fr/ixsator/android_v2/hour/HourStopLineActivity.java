package fr.ixsator.android_v2.hour;

import android.content.Intent;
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
 * The stops of the network, one per logical stop; a stop opens its timetable screen, or with
 * EXTRA_FLAG_IS_FOR_FAVORITE its lines to pick a favourite from.
 */
public class HourStopLineActivity extends AppActivity {

	private List<oStop> stops;
	private boolean isForFavorite;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.home_hours);
		// Passed on to the stop screen unchanged.
		isForFavorite = getIntent().getBooleanExtra(HourStopPhysicalActivity.EXTRA_FLAG_IS_FOR_FAVORITE, false);
		// The lowest-id stop of each logical stop stands for it, so each logical stop is listed
		// once, by logical name.
		stops = G.app.getDB().getStopsAsList("FROM stop WHERE id IN (SELECT MIN(id) FROM stop GROUP BY logical_id) ORDER BY logical_name");
		List<String> names = new ArrayList<String>();
		for (oStop stop : stops) {
			names.add(stop.getLogicalName());
		}
		setContentList(names, new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Bundle bundle = new Bundle();
				// Only the logical id is passed on, so it does not matter which physical row stood
				// for the stop.
				bundle.putInt(HourStopPhysicalActivity.EXTRA_STOP_LOGICAL_ID, stops.get(position).getLogicalId());
				bundle.putBoolean(HourStopPhysicalActivity.EXTRA_FLAG_IS_FOR_FAVORITE, isForFavorite);
				IntentUtils.callExplicitIntentWithExtraBundle(HourStopLineActivity.this, HourStopPhysicalActivity.class, bundle);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// a quit asked on the stop screen passes on down to the home screen, an added favourite to
		// the favourites screen
		if (resultCode == RESULT_OK) {
			finishApp(false);
		} else if (resultCode == 400) {
			// Result 400 is handed to this screen's caller before closing, so it keeps passing
			// down.
			setResult(400);
			// Any other result, a back press included, leaves this screen open.
			finish();
		}
	}
}
