package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import fr.ixsator.android_v2.object.oFavoriteJourney;

import java.util.List;

/**
 * Journeys in a dialog, one plain text row each ("start > arrival"); the given row resource (-1)
 * is not used.
 */
public class FavoritesJourneysDialogAdapter extends ArrayAdapter<oFavoriteJourney> {

	public FavoritesJourneysDialogAdapter(Context context, int resource, List<oFavoriteJourney> favoritesJourneys) {
		// Each row shows the journey's toString(), as ArrayAdapter does for a plain one-line text
		// row.
		super(context, android.R.layout.simple_list_item_1, favoritesJourneys);
	}
}
