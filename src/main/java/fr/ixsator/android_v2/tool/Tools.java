package fr.ixsator.android_v2.tool;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.readystatesoftware.viewbadger.BadgeView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.UUID;

public class Tools {

	/**
	 * Shows a message over the screen in front; nothing when no screen of the app is shown.
	 */
	public static void showCroutonInCurrentActivity(final int textResId, final Style style, final int duration) {
		final Activity activity = G.app.getCurrentActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Crouton.makeText(activity, textResId, style)
				.setConfiguration(new Configuration.Builder().setDuration(duration).build())
				.show();
			}
		});
	}

	/**
	 * The name in the transport_mode table of a planner's mode, e.g. "TRAMWAY" gives "Tram".
	 */
	public static String getObjectDataMode(String plannerMode) {
		switch (plannerMode) {
			case "BUS":
			case "TROLLEY_BUS":
			case "SHUTTLE":
				return "Bus";
			case "TRAMWAY":
				return "Tram";
			case "RAIL":
			case "LOCAL_TRAIN":
			case "LONG_DISTANCE_TRAIN":
				return "Train";
			case "WALK":
				return "Walk";
			case "BICYCLE":
			case "BIKE_SHARING":
				return "Bike";
			case "PRIVATE_VEHICLE":
			case "TAXI":
				return "Car";
			default:
				return plannerMode;
		}
	}

	public static void setBadgeDisruption(Context context, int lineId, View target, String startDate, String endDate) {
		setBadgeDisruption(context, lineId, target, startDate, endDate, new BadgeView(context, target));
	}

	/**
	 * Shows the badge on the target when the line has a disruption; with both dates
	 * ("dd/MM/yyyy HH:mm:ss"), one that overlaps them.
	 */
	public static void setBadgeDisruption(Context context, int lineId, View target, String startDate, String endDate, BadgeView badge) {
		if (G.app.getDB().hasDisruption(lineId, toDatabaseDate(startDate), toDatabaseDate(endDate))) {
			badge.setText("!");
			badge.show();
		} else {
			badge.hide();
		}
	}

	private static String toDatabaseDate(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(date));
		} catch (ParseException e) {
			return "";
		}
	}

	/**
	 * A new reference for the planner requests of one search.
	 */
	public static String getUserRequestRef(Context context) {
		return UUID.randomUUID().toString();
	}

	/**
	 * Puts a journey from the user's position, which has just found a solution, in the history.
	 */
	public static void addJourneyInHistoryForUserPosition(oJourney journey, oJourneyDetailed journeyDetailed) {
		G.app.getDB().addJourneyHistory(journey.getId());
	}
}
