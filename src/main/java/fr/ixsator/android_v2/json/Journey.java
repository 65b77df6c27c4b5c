package fr.ixsator.android_v2.json;

import android.util.Pair;

import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the journey planner's answer:
 * {"Status": "OK" or "NO_SOLUTION", "Departure", "Arrival" ("dd/MM/yyyy HH:mm:ss"), "Duration"
 * (minutes), "Changes", "Sections": [{"Mode", "LineId", "Start", "End", "StartDateType",
 * "EndDateType", "Distance"}]}.
 */
public class Journey {

	/**
	 * Stores the answer's solution as a detailed journey of the journey, with its sections, and
	 * puts the journey in the history (the journeys from the user's position go there through
	 * Tools.addJourneyInHistoryForUserPosition). First value: 0 a solution, 1 none, 2 none as the
	 * user's position is unknown; second: the detailed journey, or null.
	 */
	public static Pair<Integer, oJourneyDetailed> saveJourney(SmartmovesDB DB, oJourney journey, String json, int modeId) {
		try {
			JSONObject answer = new JSONObject(json);
			// Any status but OK counts as no solution. Whether it is 1 or 2 depends on the user's
			// position.
			if (!answer.getString("Status").equals("OK")) {
				return new Pair<Integer, oJourneyDetailed>(journey.lacksUserPosition() ? 2 : 1, null);
			}
			// Inserted before the sections, which carry its id.
			oJourneyDetailed journeyDetailed = new oJourneyDetailed(journey.getId(), modeId, answer.getString("Departure"), answer.getString("Arrival"),
					answer.getInt("Duration"), answer.getInt("Changes"));
			DB.insertJourneyDetailed(journeyDetailed);
			JSONArray sections = answer.getJSONArray("Sections");
			for (int i = 0; i < sections.length(); i++) {
				JSONObject section = sections.getJSONObject(i);
				DB.insertJourneyDetailedSection(new oJourneyDetailedSection(journeyDetailed.getId(), section.getString("Mode"), section.getInt("LineId"),
						section.getString("Start"), section.getString("End"), section.getInt("StartDateType"), section.getInt("EndDateType"), section.getInt("Distance")));
			}
			// Journeys from the user's position are left out of the history here.
			if (!journey.concernUserPosition()) {
				DB.addJourneyHistory(journey.getId());
			}
			return new Pair<Integer, oJourneyDetailed>(0, journeyDetailed);
		} catch (JSONException e) {
			// A malformed answer counts as no solution. Rows inserted before the failure stay.
			return new Pair<Integer, oJourneyDetailed>(1, null);
		}
	}
}
