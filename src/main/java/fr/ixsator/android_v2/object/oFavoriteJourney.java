package fr.ixsator.android_v2.object;

import android.content.Context;
import android.widget.Toast;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.json.JsonJourney;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

/**
 * A favourite journey; its id is the journey's. The recent journeys are shown as such too.
 */
public class oFavoriteJourney extends oFavorite {

	public enum SOURCE { FAVORITE, HISTORY }

	/**
	 * A new favourite counts as a favourite until setSource says it came from the history.
	 */
	private SOURCE source = SOURCE.FAVORITE;

	public void setSource(SOURCE source) {
		this.source = source;
	}

	public oJourney getJourney() {
		// Read from the database at each call; null once the journey row is gone, which toString
		// does not allow.
		return G.app.getDB().getJourney(id);
	}

	/**
	 * Stores the favourite and says so; MemberSynchronize then gives a member's favourite the
	 * journey's id on the member service as its server id.
	 */
	public void insertFavoriteWithToast(Context context, SmartmovesDB DB) {
		// INSERT OR REPLACE on journey_id, so adding again keeps one row and overwrites its server
		// id with this one's, -1 by default.
		DB.insertFavoriteJourney(this);
		Toast.makeText(context, R.string.journey_favorite_added, Toast.LENGTH_SHORT).show();
		JsonJourney jsonJourney = new JsonJourney();
		jsonJourney.setJourneyId(id);
		jsonJourney.setAdd(1);
		synchronize(context, 14, jsonJourney);
	}

	/**
	 * Start and arrival, e.g. "Station > Harbour".
	 */
	@Override
	public String toString() {
		oJourney journey = getJourney();
		return journey.getStartName() + " > " + journey.getArrivalName();
	}
}
