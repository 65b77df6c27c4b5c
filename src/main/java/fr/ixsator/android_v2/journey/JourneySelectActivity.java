/*
 * Lists every stop by name with its city. A tap loads the journey named in the intent, sets the
 * chosen stop as its start or arrival, saves it and closes with result 20 and a right transition.
 */
package fr.ixsator.android_v2.journey;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.tool.AnimationTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stops; the one tapped becomes the start (extra "type" 0) or the arrival (1) of the
 * journey "journey_id", and the screen closes with result 20.
 */
public class JourneySelectActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras default to 0 when absent, so a missing type picks the start; any type other
		// than 0 sets the arrival.
		final int type = getIntent().getIntExtra("type", 0);
		final int journeyId = getIntent().getIntExtra("journey_id", 0);
		setTitle(type == 0 ? R.string.journey_select_start : R.string.journey_select_arrival);

		final List<oStop> stops = G.app.getDB().getStopsAsList("FROM stop ORDER BY name");
		List<String> names = new ArrayList<String>();
		for (oStop stop : stops) {
			names.add(stop.getName() + " (" + stop.getCity().getName() + ")");
		}
		setContentList(names, new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				oStop stop = stops.get(position);
				oJourney journey = G.app.getDB().getJourney(journeyId);
				if (type == 0) {
					// The leading 1 is the stop point type, as for FavoriteTypeEnum.STOP. The
					// number is left empty and the coordinates are stored as strings.
					journey.setStart(1, stop.getId(), "", stop.getName(), stop.getCity().getName(), String.valueOf(stop.getLatitude()), String.valueOf(stop.getLongitude()));
				} else {
					journey.setArrival(1, stop.getId(), "", stop.getName(), stop.getCity().getName(), String.valueOf(stop.getLatitude()), String.valueOf(stop.getLongitude()));
				}
				journey.save();
				// The result is set before finish so the caller receives 20.
				setResult(20);
				finish();
				AnimationTool.rightTransitionAnimation(JourneySelectActivity.this);
			}
		});
	}
}
