/*
 * Stand-in for the AppRater library, which no registry serves: written for this app from its one
 * call. It counts launches and days since the first one, and past both thresholds offers once to
 * rate the app in the store.
 */
package org.codechimp.apprater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches in preferences; once seven are reached and three days have passed since the
 * first, each launch shows a dialog. Rate (opening the store page) and No, thanks end prompting;
 * Later restarts both counts.
 */
public class AppRater {

	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;
	private static final String PREFS = "apprater";

	public static void app_launched(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean("dont_show_again", false)) {
			return;
		}
		long launches = prefs.getLong("launch_count", 0) + 1;
		long firstLaunch = prefs.getLong("date_first_launch", System.currentTimeMillis());
		prefs.edit().putLong("launch_count", launches).putLong("date_first_launch", firstLaunch).apply();

		if (launches >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			new AlertDialog.Builder(context)
			.setTitle("Rate this app")
			.setMessage("If you enjoy this app, please take a moment to rate it.")
			.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean("dont_show_again", true).apply();
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
				}
			})
			.setNeutralButton("Later", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putLong("launch_count", 0).putLong("date_first_launch", System.currentTimeMillis()).apply();
				}
			})
			.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean("dont_show_again", true).apply();
				}
			})
			.show();
		}
	}
}
