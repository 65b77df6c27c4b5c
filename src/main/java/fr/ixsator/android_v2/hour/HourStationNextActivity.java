/*
 * Fills the inherited departures screen with one panel per line and direction serving the station,
 * instead of the single panel the parent builds from its own extras. It overrides addApplets,
 * which the parent's onCreate calls once the layout exists.
 */
package fr.ixsator.android_v2.hour;

import android.database.Cursor;
import android.os.Bundle;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

/**
 * The next departures of every line and direction at a train station.
 */
public class HourStationNextActivity extends HourStopActivity {
	public static final String INTENT_KEY_STOP_PHYSICAL_ID = "fr.ixsator.android_v2.hour.HourStationNextActivity.INTENT_KEY_STOP_PHYSICAL_ID";
	public static final String INTENT_KEY_STOP_LOGICAL_ID = "fr.ixsator.android_v2.hour.HourStationNextActivity.INTENT_KEY_STOP_LOGICAL_ID";
	/**
	 * The page to show first; this screen has one page.
	 */
	public static final String INTENT_KEY_PAGER_ITEM = "fr.ixsator.android_v2.hour.HourStationNextActivity.INTENT_KEY_PAGER_ITEM";

	@Override
	protected void addApplets(Bundle extras) {
		SmartmovesDB DB = G.app.getDB();
		int stopId = extras.getInt(INTENT_KEY_STOP_PHYSICAL_ID);
		int logicalId = extras.getInt(INTENT_KEY_STOP_LOGICAL_ID);
		// Lines come through the physical stop in id order, and each line's directions come from
		// the logical stop. A station with two lines, each run both ways, gets four panels.
		for (oLine line : DB.getLinesAsList("FROM line WHERE id IN (SELECT line_id FROM line_stop WHERE stop_id = ?) ORDER BY id", stopId)) {
			Cursor cLineSens = DB.getAllLineSensForStopLogicalIdAndLineId(logicalId, line.getId());
			while (cLineSens.moveToNext()) {
				// Column 1 of the cursor is read as the direction passed to the panel.
				addApplet(stopId, line.getId(), cLineSens.getInt(1));
			}
			// Each line opens its own cursor, so it is closed before the next line's query.
			cLineSens.close();
		}
	}
}
