/*
 * Shows every line in the database, sorted by Tools.getSortedLines, as rows of the shared line
 * layout. A tap opens HourLineSensActivity with that line's id and no stop, so it lists all its
 * directions.
 */
package fr.ixsator.android_v2.hour;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.HourStopLinesAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Tools;

import java.util.List;

/**
 * The lines of the network; a line opens its directions.
 */
public class HourLineActivity extends AppActivity {

	private List<oLine> lines;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.home_lines);
		// Kept in a field so the click listener can map a row position back to its line.
		lines = Tools.getSortedLines(G.app.getDB().getLinesAsList("FROM line"));
		ListView lv_lines = new ListView(this);
		// trainFound is false, so every row, the first one included, is drawn as a real line.
		lv_lines.setAdapter(new HourStopLinesAdapter<oLine>(this, R.layout.line_display, lines, false));
		lv_lines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("line_id", lines.get(position).getId());
				IntentUtils.callExplicitIntentWithExtraBundle(HourLineActivity.this, HourLineSensActivity.class, bundle);
			}
		});
		setContentView(lv_lines);
	}
}
