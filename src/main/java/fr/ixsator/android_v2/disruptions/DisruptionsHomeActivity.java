package fr.ixsator.android_v2.disruptions;

import android.os.Bundle;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oLine;

import java.util.ArrayList;
import java.util.List;

/**
 * The disruptions fetched at app start: line number, title and message.
 */
public class DisruptionsHomeActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.home_disruptions);
		List<String> items = new ArrayList<String>();
		for (oDisruption disruption : G.app.getDB().getDisruptionsAsList()) {
			// the disruptions come from the service, the lines from the network data, which may lack them
			oLine line = G.app.getDB().getLine(disruption.getLineId());
			items.add((line != null ? line.getNumber() + " " : "") + disruption.getTitle() + "\n" + disruption.getMessage());
		}
		// A read-only list with no tap listener.
		setContentList(items, null);
	}
}
