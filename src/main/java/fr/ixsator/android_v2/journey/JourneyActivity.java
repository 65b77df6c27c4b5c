/*
 * Asks for a travel mode in a list dialog, saves a new journey with that mode and opens the
 * synthesis screen for it. The dialog index, 0 to 3, becomes the mode id, so the order of the
 * modes array decides which id each label saves. The synthesis screen's result then decides what
 * follows: another journey is shown, the app is left, or this screen closes.
 */
package fr.ixsator.android_v2.journey;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IJourneySelector;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.dkbus.journey.JourneySynthesisActivity;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.tool.IntentUtils;

/**
 * Starts a new journey in the mode the user picks and shows its solutions.
 */
public class JourneyActivity extends AppActivity {

	/**
	 * The journey last sent to the synthesis, compared with the id the synthesis sends back.
	 */
	private int journeyId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.home_journey);
		String[] modes = { getString(R.string.journeysynthesis_activity_mode_transit), getString(R.string.journeysynthesis_activity_mode_personalvehicle),
				getString(R.string.journeysynthesis_activity_mode_bicycle), getString(R.string.journeysynthesis_activity_mode_bikestation) };
		new AlertDialog.Builder(this).setItems(modes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				oJourney journey = new oJourney();
				journey.setModeId(which);
				// save runs before showSynthesis reads journey.getId().
				journey.save();
				showSynthesis(journey.getId());
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Backing out of the dialog leaves nothing to show, so the screen closes with it.
				finish();
			}
		}).show();
	}

	private void showSynthesis(int journeyId) {
		this.journeyId = journeyId;
		Bundle extras = new Bundle();
		extras.putInt(JourneySynthesisActivity.INTENT_EXTRA_JOURNEY_ID, journeyId);
		IntentUtils.callExplicitIntentWithExtraBundle(this, JourneySynthesisActivity.class, extras);
	}

	/**
	 * The synthesis answers 70 with the journey it showed last: another one than it was given
	 * (its return) is shown in turn; otherwise this screen closes too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The extra defaults to journeyId, so a missing id compares equal and falls through. With
		// journeyId 5, a returned 7 shows journey 7; a returned 5 goes on to the next checks.
		if (resultCode == 70 && data.getIntExtra(IJourneySelector.EXTRA_JOURNEY_ID, journeyId) != journeyId) {
			showSynthesis(data.getIntExtra(IJourneySelector.EXTRA_JOURNEY_ID, journeyId));
		} else if (resultCode == RESULT_OK) {
			finishApp(false);
		} else {
			finish();
		}
	}
}
