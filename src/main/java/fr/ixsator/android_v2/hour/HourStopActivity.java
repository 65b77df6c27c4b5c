/*
 * Shows departure panels stacked vertically in a scroll view. onCreate builds the layout and then
 * calls addApplets, which subclasses override to choose the panels. Each addApplet creates a view
 * holder, appends its view and asks a PTTransitData for that stop, line and direction to refresh
 * it.
 */
package fr.ixsator.android_v2.hour;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitData;
import fr.ixsator.android_v2.applet.panel.viewholder.HourStopViewHolder;

/**
 * The next departures of one line and direction at one stop (extras line_id, sens_id, stop_id).
 */
public class HourStopActivity extends AppActivity {

	private LinearLayout ll_applets;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.accessibility_title_schedule_stop);
		ll_applets = new LinearLayout(this);
		ll_applets.setOrientation(LinearLayout.VERTICAL);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(ll_applets);
		setContentView(scrollView);
		// This must come after ll_applets is created and attached, since addApplet appends to it.
		addApplets(getIntent().getExtras());
	}

	protected void addApplets(Bundle extras) {
		addApplet(extras.getInt("stop_id"), extras.getInt("line_id"), extras.getInt("sens_id"));
	}

	/**
	 * Views are appended in call order, so panels appear in the order addApplet is called.
	 */
	protected void addApplet(int stopId, int lineId, int sens) {
		HourStopViewHolder holder = new HourStopViewHolder(this, ll_applets);
		ll_applets.addView(holder.itemView);
		new PTTransitData(stopId, lineId, sens).refresh(holder);
	}
}
