package fr.ixsator.android_v2.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IJourneySelector;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date and time pickers for the user's journey hour.
 */
public class DialogDate {

	/**
	 * Shows a date picker (with bTime a time picker, then a list to say whether that time is a
	 * departure or an arrival, which becomes the user's journey type), in the given theme (0 the
	 * default), set to the user's journey hour or else now. The choice becomes the user's journey
	 * hour ("dd/MM/yyyy : HH:mm"); with bRefresh the screen, an IJourneySelector, then searches
	 * again.
	 */
	public static void buildDateChoice(final Activity activity, int themeResId, final boolean bRefresh, boolean bTime) {
		// The same pattern is used to read and to write the user's journey hour.
		final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy : HH:mm");
		final oUser user = G.app.getAppUser();
		final Calendar calendar = Calendar.getInstance();
		try {
			// An hour that does not parse leaves the calendar at now.
			calendar.setTime(format.parse(user.getJourneyHour()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		final Runnable save = new Runnable() {
			public void run() {
				user.setJourneyHour(format.format(calendar.getTime()));
				G.app.updateUser(user);
				// With bRefresh set, the activity must implement IJourneySelector, or this cast
				// fails.
				if (bRefresh) {
					((IJourneySelector) activity).refreshData();
				}
			}
		};
		// With bTime, only the time is picked and the date is kept. Without it, only the date is
		// picked and the time is kept.
		if (bTime) {
			new TimePickerDialog(activity, themeResId, new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
					calendar.set(Calendar.MINUTE, minute);
					String[] types = { activity.getString(R.string.journey_activity_departure_type), activity.getString(R.string.journey_activity_arrival_type) };
					new AlertDialog.Builder(activity).setItems(types, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which is the list position: 0 is departure and 1 is arrival, in the
							// order of types.
							user.setJourneyType(which);
							save.run();
						}
					}).show();
				}
			}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
		} else {
			new DatePickerDialog(activity, themeResId, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
					// month is zero-based, as in Calendar, so it is passed in unchanged.
					calendar.set(year, month, dayOfMonth);
					save.run();
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
		}
	}
}
