package fr.ixsator.android_v2.tool;

import static fr.ixsator.android_v2.hour.HourStopPhysicalActivityTest.open;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.TestNetwork;
import fr.ixsator.android_v2.hour.HourStopActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TCLineMacaroonManagerTest {

	/**
	 * Set only by the first test, which is why stop() checks for null.
	 */
	private StandInServer server;

	@After
	public void stop() throws Exception {
		if (server != null) {
			TestNetwork.stopServices(server);
		}
	}

	@Test
	public void departuresScreenColoursTheLineNumberWithItsNetworkMacaroon() throws Exception {
		// Seeded inside the test, since the second test calls only static getters.
		TestNetwork.seed();
		server = TestNetwork.startServices();
		HourStopActivity departures = open(HourStopActivity.class, new Intent(RuntimeEnvironment.getApplication(), HourStopActivity.class)
				.putExtra("stop_id", 20).putExtra("line_id", 2).putExtra("sens_id", 1));
		TextView lineNumber = (TextView) departures.findViewById(R.id.hourstop_applet_line_number);
		// The cast requires the background to be a ColorDrawable, and colours are compared as full
		// ARGB ints.
		assertEquals(0xFFF9A825, ((ColorDrawable) lineNumber.getBackground()).getColor());
		assertEquals(0xFF000000, lineNumber.getCurrentTextColor());
	}

	@Test
	public void colourGettersFallBackToBlack() {
		assertEquals(Color.BLACK, TCLineMacaroonManager.getTCLineMacaroonTextColorByLineId(3));
		assertEquals(Color.BLACK, TCLineMacaroonManager.getTCLineMacaroonBackgroundColorByNetwork("Nowhere"));
		assertEquals(Color.BLACK, TCLineMacaroonManager.getTCLineMacaroonTextColorByNetwork("Nowhere"));
	}
}
