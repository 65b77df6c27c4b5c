/*
 * Robolectric tests of HourStopViewHolder, the panel that shows the next departures of one line at
 * one stop in one direction. The first test opens HourStopActivity against the services from
 * TestNetwork.startServices and reads the fields the holder fills. The other two build the holder
 * over a bare LinearLayout, put oStopHour entries into a PTTransitData and bind it with
 * TestNetwork.show and READY status. TestNetwork.seed runs before every test, and the server is
 * shut down afterwards only when a test started it.
 */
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
import fr.ixsator.android_v2.applet.data.IApplet.DataStatus;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitData;
import fr.ixsator.android_v2.hour.HourStopActivity;
import fr.ixsator.android_v2.object.oStopHour;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HourStopViewHolderTest {

	/**
	 * Only the activity test sets this, so it stays null in the two holder tests, which never
	 * touch the network.
	 */
	private StandInServer server;

	@Before
	public void seed() {
		TestNetwork.seed();
	}

	@After
	public void stop() throws Exception {
		// The null check lets the holder-only tests skip the shutdown, since they never started
		// any services.
		if (server != null) {
			TestNetwork.stopServices(server);
		}
	}

	@Test
	public void aDirectionTheServiceDoesNotKnowShowsNotAvailable() throws Exception {
		server = TestNetwork.startServices();
		final HourStopActivity unknown = open(HourStopActivity.class, new Intent(RuntimeEnvironment.getApplication(), HourStopActivity.class)
				.putExtra("stop_id", 20).putExtra("line_id", 1).putExtra("sens_id", 3));
		// The holder loads its data asynchronously, so the test waits until the next passing time
		// view turns visible, which marks the result as bound.
		waitFor(() -> unknown.findViewById(R.id.hourstop_applet_next_passing_time).getVisibility() == View.VISIBLE);

		// With direction 3 the line still shows as C1, but both the time and the direction fall
		// back to N/A.
		assertEquals("C1", text(unknown, R.id.hourstop_applet_line_number));
		assertEquals("N/A", text(unknown, R.id.hourstop_applet_next_passing_time));
		assertEquals("N/A", text(unknown, R.id.hourstop_applet_direction));
	}

	@Test
	public void aMinuteCountdownShowsTheRealTimeIconForLiveTimesOnly() {
		Context app = RuntimeEnvironment.getApplication();
		HourStopViewHolder holder = new HourStopViewHolder(app, new LinearLayout(app));
		PTTransitData data = new PTTransitData(20, 2, 1);
		View realTime = holder.itemView.findViewById(R.id.ptTransit_realTime_broadcast);
		// Time type 1 must show the real-time icon and 0 must set it to GONE. One holder is
		// reused, so the second pass also checks that an icon shown by the first pass is hidden
		// again.
		for (int timeType : new int[] { 1, 0 }) {
			oStopHour stopHour = new oStopHour();
			stopHour.setTimeType(timeType);
			stopHour.setTime(8, 7);
			stopHour.setDiffMinTime(7);
			// The list is cleared on each pass so that exactly one stop hour is bound.
			data.getStopHours().clear();
			data.getStopHours().add(stopHour);
			TestNetwork.show(holder, data, DataStatus.READY);
			assertEquals(timeType == 1 ? View.VISIBLE : View.GONE, realTime.getVisibility());
		}
	}

	@Test
	public void anExtraDepartureInTheMidnightHourShowsItsTime() {
		Context app = RuntimeEnvironment.getApplication();
		HourStopViewHolder holder = new HourStopViewHolder(app, new LinearLayout(app));
		PTTransitData data = new PTTransitData(20, 2, 1);
		// 55 maps to 23:55 and 5 to 00:05, added in that order. The holder must keep 23:55 as the
		// next time even though 00:05 has the lower clock value.
		for (int minutes : new int[] { 55, 5 }) {
			oStopHour stopHour = new oStopHour();
			stopHour.setTime(minutes == 5 ? 0 : 23, minutes);
			data.getStopHours().add(stopHour);
		}
		TestNetwork.show(holder, data, DataStatus.READY);
		assertEquals("23:55", ((TextView) holder.itemView.findViewById(R.id.hourstop_applet_next_passing_time)).getText().toString());
		assertEquals("00:05", ((TextView) holder.itemView.findViewById(R.id.hourstop_applet_next_schedules_1)).getText().toString());
	}
}
