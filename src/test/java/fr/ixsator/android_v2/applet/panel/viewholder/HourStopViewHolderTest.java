package fr.ixsator.android_v2.applet.panel.viewholder;

import static fr.ixsator.android_v2.hour.HourStopPhysicalActivityTest.open;
import static fr.ixsator.android_v2.hour.HourStopPhysicalActivityTest.text;
import static fr.ixsator.android_v2.TestNetwork.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.TestNetwork;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.IApplet.DataStatus;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitData;
import fr.ixsator.android_v2.hour.HourStopActivity;
import fr.ixsator.android_v2.object.oStopHour;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HourStopViewHolderTest {

	private StandInServer server;

	@Before
	public void seed() {
		TestNetwork.seed();
	}

	@After
	public void stop() throws Exception {
		if (server != null) {
			TestNetwork.stopServices(server);
		}
	}

	@Test
	public void departuresLoadRefreshingThenReadyOrInvalidWhenTheServiceKnowsNoSuchDirection() throws Exception {
		server = TestNetwork.startServices();
		Context app = RuntimeEnvironment.getApplication();
		final List<DataStatus> seen = new ArrayList<DataStatus>();
		new PTTransitData(20, 2, 1).refresh(new HourStopViewHolder(app, new LinearLayout(app)) {
			@Override
			public void update(IApplet applet) {
				seen.add(applet.getDataStatus());
				super.update(applet);
			}
		});
		final HourStopActivity unknown = open(HourStopActivity.class, new Intent(app, HourStopActivity.class).putExtra("stop_id", 20).putExtra("line_id", 1).putExtra("sens_id", 3));
		waitFor(() -> seen.size() == 2 && unknown.findViewById(R.id.hourstop_applet_next_passing_time).getVisibility() == View.VISIBLE);

		assertEquals(Arrays.asList(DataStatus.REFRESHING, DataStatus.READY), seen);
		assertEquals("C1", text(unknown, R.id.hourstop_applet_line_number));
		assertEquals("N/A", text(unknown, R.id.hourstop_applet_next_passing_time));
		assertEquals("N/A", text(unknown, R.id.hourstop_applet_direction));
	}

	private static oStopHour stopHour(int timeType, int hours, int minutes, int diff) {
		oStopHour stopHour = new oStopHour();
		stopHour.setTimeType(timeType);
		stopHour.setTime(hours, minutes);
		stopHour.setDiffMinTime(diff);
		stopHour.setDirectionName("Beach");
		return stopHour;
	}

	private static void show(HourStopViewHolder holder, PTTransitData data, DataStatus status, oStopHour... stopHours) {
		data.getStopHours().clear();
		data.getStopHours().addAll(Arrays.asList(stopHours));
		TestNetwork.show(holder, data, status);
	}

	private static String shown(HourStopViewHolder holder, int id) {
		return ((TextView) holder.itemView.findViewById(id)).getText().toString();
	}

	@Test
	public void timesShowAsMinutesOrClockTimeWithTheRealTimeIconForLiveOnes() {
		Context app = RuntimeEnvironment.getApplication();
		HourStopViewHolder holder = new HourStopViewHolder(app, new LinearLayout(app));
		PTTransitData data = new PTTransitData(20, 2, 1);
		View realTime = holder.itemView.findViewById(R.id.ptTransit_realTime_broadcast);

		show(holder, data, DataStatus.READY, stopHour(0, 8, 5, -1), stopHour(2, 8, 20, 12), stopHour(0, 0, 5, -1));
		assertEquals("08:05", shown(holder, R.id.hourstop_applet_next_passing_time));
		assertEquals(View.GONE, holder.itemView.findViewById(R.id.hourstop_applet_next_passing_time_unit).getVisibility());
		assertEquals("12 min", shown(holder, R.id.hourstop_applet_next_schedules_1));
		assertEquals("00:05", shown(holder, R.id.hourstop_applet_next_schedules_2));
		assertEquals(View.GONE, realTime.getVisibility());
		assertEquals("Beach", shown(holder, R.id.hourstop_applet_direction));

		show(holder, data, DataStatus.READY, stopHour(1, 8, 7, -1));
		assertEquals("08:07", shown(holder, R.id.hourstop_applet_next_passing_time));
		assertEquals(View.VISIBLE, realTime.getVisibility());
		assertEquals(View.GONE, holder.itemView.findViewById(R.id.hourstop_applet_next_schedules_title).getVisibility());

		show(holder, data, DataStatus.READY, stopHour(1, 8, 7, 7));
		assertEquals("7", shown(holder, R.id.hourstop_applet_next_passing_time));
		assertEquals("min", shown(holder, R.id.hourstop_applet_next_passing_time_unit));

		show(holder, data, DataStatus.REFRESHING);
		assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.hourstop_applet_next_passing_time).getVisibility());
		assertEquals("N/A", shown(holder, R.id.hourstop_applet_direction));
	}
}
