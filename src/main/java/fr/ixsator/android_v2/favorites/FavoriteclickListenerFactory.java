/*
 * Makes a click listener that stores a favourite for a stop, line and direction in the database
 * and confirms it with a short toast.
 */
package fr.ixsator.android_v2.favorites;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oFavoritePtTransit;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

/**
 * Click listeners that add a favourite.
 */
public class FavoriteclickListenerFactory {

	public static View.OnClickListener createPtTransitFavoriteClickListener(final Context context, final SmartmovesDB DB, final int stopId, final int lineId, final int sens) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// HourLineSensActivity calls onClick directly, with no real click, so the listener
				// also serves as a plain action.
				DB.insertFavoritePtTransit(new oFavoritePtTransit(stopId, lineId, sens));
				Toast.makeText(context, R.string.favorite_pt_transit_added, Toast.LENGTH_SHORT).show();
			}
		};
	}
}
