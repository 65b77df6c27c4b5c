/*
 * Reads one detailed journey and its sections from the database and shows them as a plain list
 * with no click action. The first row comes from the journey's toString. Each section then adds a
 * row with its start and end time, its mode label and, when the line is found, the line number.
 */
package fr.ixsator.android_v2.journey;

import android.database.Cursor;
import android.os.Bundle;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * The detailed journey "journeydetailed_id": its times, then one row per section, e.g.
 * "08:00 - 08:12 Bus C1".
 */
public class JourneyDetailedActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.journey_detailed_title);
		SmartmovesDB DB = G.app.getDB();
		// The id defaults to 0 when the extra is absent.
		oJourneyDetailed journeyDetailed = DB.getJourneyDetailed(getIntent().getIntExtra("journeydetailed_id", 0));

		List<String> rows = new ArrayList<String>();
		rows.add(journeyDetailed.toString());
		Cursor cSections = DB.getJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());
		while (cSections.moveToNext()) {
			oJourneyDetailedSection section = DB.buildJourneyDetailedSectionFromCursor(cSections);
			oLine line = DB.getLine(section.getLineId());
			// substring(11, 16) takes the hour and minutes from dates laid out like "yyyy-MM-dd
			// HH:mm:ss". The line number is added only when getLine found a line.
			rows.add(section.getStartDate().substring(11, 16) + " - " + section.getEndDate().substring(11, 16) + " "
					+ Tools.getObjectDataMode(section.getTransportMode()) + (line == null ? "" : " " + line.getNumber()));
		}
		// The cursor is closed once every section has been read.
		cSections.close();

		setContentList(rows, null);
	}
}
