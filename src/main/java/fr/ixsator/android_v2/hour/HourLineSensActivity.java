/*
 * Reads its mode from the intent extras once in onCreate and loads the matching directions from a
 * database cursor into two parallel lists. The row tap then decides where to go. The sens numbers
 * and the names are filled in the same loop, so a row's position indexes both.
 */
package fr.ixsator.android_v2.hour;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.FavoriteclickListenerFactory;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.IntentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The directions of a line (extra line_id). With a stop_id (physical, or logical in favourite
 * mode) only those serving that stop: one opens the stop's departures, or in favourite mode
 * (is_for_favorite) is added as a favourite, result 400. Without, one opens its stops.
 */
public class HourLineSensActivity extends AppActivity {

	private final List<Integer> senses = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.home_directions);
		final SmartmovesDB DB = G.app.getDB();
		Bundle extras = getIntent().getExtras();
		final int lineId = extras.getInt("line_id");
		final boolean hasStop = extras.containsKey("stop_id");
		final boolean isForFavorite = extras.getBoolean("is_for_favorite", false);
		// Without a stop the logical id is unused. In favourite mode stop_id already holds a
		// logical stop id; otherwise it is a physical stop whose logical id is looked up, which
		// needs that stop to exist.
		final int logicalId = !hasStop ? 0 : isForFavorite ? extras.getInt("stop_id") : DB.getStop(extras.getInt("stop_id")).getLogicalId();

		Cursor cLineSens = hasStop ? DB.getAllLineSensForStopLogicalIdAndLineId(logicalId, lineId) : DB.getLineSens(lineId);
		List<String> names = new ArrayList<String>();
		while (cLineSens.moveToNext()) {
			// Column 1 holds the direction's sens number and column 2 its name, in both queries.
			senses.add(cLineSens.getInt(1));
			names.add(cLineSens.getString(2));
		}
		cLineSens.close();

		setContentList(names, new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				int sens = senses.get(position);
				Bundle bundle = new Bundle();
				bundle.putInt("line_id", lineId);
				bundle.putInt("sens_id", sens);
				if (!hasStop) {
					IntentUtils.callExplicitIntentWithExtraBundle(HourLineSensActivity.this, HourLineStopsActivity.class, bundle);
					return;
				}
				// Maps the logical stop back to the physical stop served by this line and
				// direction; the next screen or the favourite needs that stop's id.
				oStop stop = DB.getStopForStopLogicalIdAndLineIdAndSens(logicalId, lineId, sens);
				if (isForFavorite) {
					FavoriteclickListenerFactory.createPtTransitFavoriteClickListener(HourLineSensActivity.this, DB, stop.getId(), lineId, sens).onClick(v);
					// 400 is the result code FavoritesHomeActivity checks for to reload its
					// applets.
					setResult(400);
					finish();
				} else {
					bundle.putInt("stop_id", stop.getId());
					IntentUtils.callExplicitIntentWithExtraBundle(HourLineSensActivity.this, HourStopActivity.class, bundle);
				}
			}
		});
	}
}
