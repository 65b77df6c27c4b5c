package fr.ixsator.android_v2.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.readystatesoftware.viewbadger.BadgeView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.hour.HourStopPhysicalActivity;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oStop;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class Tools {

	/**
	 * Shows a message over the screen in front; nothing when no screen of the app is shown.
	 */
	public static void showCroutonInCurrentActivity(final int textResId, final Style style, final int duration) {
		// Null when no screen of the app is in front.
		final Activity activity = G.app.getCurrentActivity();
		if (activity == null) {
			return;
		}
		// Callers may be off the main thread, so the message is posted to it.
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
		// Several planner modes share one name. An unlisted mode is returned as it is and gets
		// picture 0 from Picture.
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
		// A new badge is attached to target on every call. Pass the same badge to the other
		// overload to update it instead.
		setBadgeDisruption(context, lineId, target, startDate, endDate, new BadgeView(context, target));
	}

	/**
	 * Shows the badge on the target when the line has a disruption; with both dates
	 * ("dd/MM/yyyy HH:mm:ss"), one that overlaps them.
	 */
	public static void setBadgeDisruption(Context context, int lineId, View target, String startDate, String endDate, BadgeView badge) {
		// Dates go from dd/MM/yyyy HH:mm:ss to yyyy-MM-dd HH:mm:ss. One that fails to parse
		// reaches hasDisruption as "".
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
	 * An intent for the app's own version of cls (the same name under the app's package, e.g.
	 * hour.X as <package>.hour.X) when the app has one, else for cls.
	 */
	public static Intent createIntentByPackage(Context context, Class<?> cls) {
		try {
			// Strips R's package from cls's name and puts the app's package in front. With R under
			// a.b and app package c.d, a.b.hour.X gives c.d.hour.X. cls must lie under R's
			// package.
			return new Intent(context, Class.forName(context.getPackageName() + cls.getName().substring(R.class.getPackage().getName().length())));
		} catch (ClassNotFoundException e) {
			return new Intent(context, cls);
		}
	}

	/**
	 * Sorts the lines by number, shorter numbers first, so that "2" comes before "10".
	 */
	public static List<oLine> getSortedLines(List<oLine> lines) {
		Collections.sort(lines, new Comparator<oLine>() {
			public int compare(oLine a, oLine b) {
				// Compared by length, then by text: "2" comes before "10", "C1" before "C2", and
				// an empty number first.
				int byLength = a.getNumber().length() - b.getNumber().length();
				return byLength != 0 ? byLength : a.getNumber().compareTo(b.getNumber());
			}
		});
		// The list is sorted in place; the returned list is the one passed in.
		return lines;
	}

	/**
	 * Lists the favourite lines; the one picked opens the target screen with its line_id added to
	 * the extras. With bFinish the target takes the place of the current screen.
	 */
	public static void showFavoritesLinesInDialog(final Context context, String title, final Class<?> target, final boolean bFinish, final Bundle extras) {
		final List<oLine> lines = G.app.getDB().getFavoriteLinesAsList();
		String[] names = new String[lines.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = lines.get(i).getNumber() + " " + lines.get(i).getName();
		}
		new AlertDialog.Builder(context).setTitle(title).setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Each pick copies the extras, so line_id never lands in the caller's bundle.
				Bundle bundle = new Bundle(extras);
				bundle.putInt("line_id", lines.get(which).getId());
				// context must be an Activity, or this cast fails.
				openFavorite((Activity) context, target, bFinish, bundle);
			}
		}).show();
	}

	/**
	 * Lists the favourite stops; the one picked opens the target screen with its logical stop id.
	 */
	public static void showFavoritesStopsInDialog(final Context context, String title, final Class<?> target, final boolean bFinish) {
		final List<oStop> stops = G.app.getDB().getFavoriteStopsAsList();
		String[] names = new String[stops.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = stops.get(i).getLogicalName();
		}
		new AlertDialog.Builder(context).setTitle(title).setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Bundle bundle = new Bundle();
				bundle.putInt(HourStopPhysicalActivity.EXTRA_STOP_LOGICAL_ID, stops.get(which).getLogicalId());
				openFavorite((Activity) context, target, bFinish, bundle);
			}
		}).show();
	}

	private static void openFavorite(Activity activity, Class<?> target, boolean bFinish, Bundle extras) {
		if (bFinish) {
			// the result goes to the current screen's caller
			activity.startActivity(new Intent(activity, target).putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
			// Finished right after the start, so the target takes the current screen's place in
			// the back stack.
			activity.finish();
		} else {
			IntentUtils.callExplicitIntentWithExtraBundle(activity, target, extras);
		}
	}

	/**
	 * A new reference for the planner requests of one search.
	 */
	public static String getUserRequestRef(Context context) {
		// context is not used. Each call gives a new random UUID.
		return UUID.randomUUID().toString();
	}

	/**
	 * Puts a journey from the user's position, which has just found a solution, in the history.
	 */
	public static void addJourneyInHistoryForUserPosition(oJourney journey, oJourneyDetailed journeyDetailed) {
		// Only the journey id is recorded; journeyDetailed is not used.
		G.app.getDB().addJourneyHistory(journey.getId());
	}
}
