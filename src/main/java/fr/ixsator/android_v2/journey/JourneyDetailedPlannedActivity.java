/*
 * Lists the planned detailed journeys read from the database and opens the detailed screen for the
 * one tapped. The tapped journey's id is passed under "journeydetailed_id", the key that screen
 * reads.
 */
package fr.ixsator.android_v2.journey;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.tool.IntentUtils;

import java.util.List;

/**
 * The planned detailed journeys; a tap shows one.
 */
public class JourneyDetailedPlannedActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.journey_menu_planned);
		// final so the listener can index it; list positions follow this list's order.
		final List<oJourneyDetailed> journeysDetailed = G.app.getDB().getJourneysDetailedPlannedAsList();
		setContentList(journeysDetailed, new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle extras = new Bundle();
				extras.putInt("journeydetailed_id", journeysDetailed.get(position).getId());
				IntentUtils.callExplicitIntentWithExtraBundle(JourneyDetailedPlannedActivity.this, JourneyDetailedActivity.class, extras);
			}
		});
	}
}
