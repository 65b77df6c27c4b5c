package fr.ixsator.android_v2.object;

import android.content.Context;
import android.widget.Toast;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

/**
 * A favourite of the user, known by the id of what it keeps.
 */
public class oFavorite {

	protected int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Removes the journey from the favourites and says so; returns how many favourites went.
	 */
	public static int removeFavoriteWithToast(Context context, SmartmovesDB DB, oJourney journey) {
		int removed = DB.removeFavoriteJourney(journey.getId());
		if (removed > 0) {
			Toast.makeText(context, R.string.journey_favorite_removed, Toast.LENGTH_SHORT).show();
		}
		return removed;
	}
}
