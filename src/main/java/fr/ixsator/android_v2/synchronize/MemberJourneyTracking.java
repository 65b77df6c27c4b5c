package fr.ixsator.android_v2.synchronize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.settings.Settings;

/**
 * Tracking of the user's planned journeys, which goes on after the app is closed.
 */
public class MemberJourneyTracking {

	/**
	 * When tracking is on and journeys are tracked, asks whether to keep tracking them: "no" turns
	 * tracking off. The answer's runnable runs either way. Returns whether it asked.
	 */
	public static boolean askKeepTrackingEnabled(final Activity activity, final Runnable onKeep, final Runnable onStop) {
		// Nothing is asked when tracking is off or no detailed planned journey is stored. The
		// caller then gets false and neither runnable runs.
		if (!Settings.isJourneyTrackingEnabled(activity) || G.app.getDB().getJourneysDetailedPlannedCount() == 0) {
			return false;
		}
		// The dialog cannot be cancelled, so it closes only through yes or no, and one of the two
		// runnables runs.
		new AlertDialog.Builder(activity)
		.setTitle(R.string.journey_tracking_title)
		.setMessage(R.string.journey_tracking_keep)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				onKeep.run();
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Tracking is switched off before onStop runs, so onStop already sees it disabled.
				Settings.setJourneyTrackingEnabled(activity, false);
				onStop.run();
			}
		})
		.setCancelable(false)
		.show();
		return true;
	}
}
