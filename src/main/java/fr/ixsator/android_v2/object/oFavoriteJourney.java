package fr.ixsator.android_v2.object;

import android.content.Context;
import android.widget.Toast;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

/**
 * A favourite journey; its id is the journey's. The recent journeys are shown as such too.
 */
public class oFavoriteJourney extends oFavorite {

	public enum SOURCE { FAVORITE, HISTORY }

	private SOURCE source = SOURCE.FAVORITE;

	public void setSource(SOURCE source) {
		this.source = source;
	}

	public oJourney getJourney() {
		return G.app.getDB().getJourney(id);
	}

	public void insertFavoriteWithToast(Context context, SmartmovesDB DB) {
		DB.insertFavoriteJourney(this);
		Toast.makeText(context, R.string.journey_favorite_added, Toast.LENGTH_SHORT).show();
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
