package fr.ixsator.android_v2.json;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.util.Pair;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JourneyTest {

	@Test
	public void solutionIsSavedWithItsSectionsInOrderAndTheJourneyInTheHistory() {
		SmartmovesDB DB = G.app.getDB();
		oJourney journey = new oJourney();
		journey.setStart(1, 20, "", "Market Square", "", "1", "1");
		journey.setArrival(1, 30, "", "Harbour", "", "1", "1");
		journey.save();
		String json = "{\"Status\":\"OK\",\"Departure\":\"01/03/2099 08:00:00\",\"Arrival\":\"01/03/2099 08:20:00\",\"Duration\":20,\"Changes\":0,\"Sections\":["
				+ "{\"Mode\":\"WALK\",\"LineId\":0,\"Start\":\"01/03/2099 08:00:00\",\"End\":\"01/03/2099 08:05:00\",\"StartDateType\":0,\"EndDateType\":0,\"Distance\":350},"
				+ "{\"Mode\":\"BUS\",\"LineId\":2,\"Start\":\"01/03/2099 08:05:00\",\"End\":\"01/03/2099 08:20:00\",\"StartDateType\":1,\"EndDateType\":2,\"Distance\":0}]}";

		Pair<Integer, oJourneyDetailed> result = Journey.saveJourney(DB, journey, json, 4);

		assertEquals(0, (int) result.first);
		oJourneyDetailed saved = DB.getJourneyDetailed(result.second.getId());
		assertEquals(4, saved.getModeId());
		assertEquals("01/03/2099 08:00 - 08:20 (20 min)", saved.toString());
		Cursor sections = DB.getJourneysDetailedSectionByJourneyDetailed(saved.getId());
		sections.moveToFirst();
		assertEquals(350, DB.buildJourneyDetailedSectionFromCursor(sections).getDistance());
		sections.moveToNext();
		assertEquals(2, DB.buildJourneyDetailedSectionFromCursor(sections).getEndDateType());
		sections.close();
		assertEquals(1, DB.getJourneysDetailedSectionTCCountByJourneyDetailed(saved.getId()));
		assertEquals(journey.getId(), DB.getJourneyHistory(10, 1).get(0).getId());
	}
}
