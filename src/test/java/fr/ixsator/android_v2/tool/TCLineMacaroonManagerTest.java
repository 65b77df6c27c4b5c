package fr.ixsator.android_v2.tool;

import static fr.ixsator.android_v2.hour.HourStopPhysicalActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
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

	private StandInServer server;

	@After
	public void stop() throws Exception {
		if (server != null) {
			TestNetwork.stopServices(server);
		}
	}

	@Test
	public void departuresScreenColoursTheLineNumberWithItsNetworkMacaroon() throws Exception {
		TestNetwork.seed();
		server = TestNetwork.startServices();
		HourStopActivity departures = open(HourStopActivity.class, new Intent(RuntimeEnvironment.getApplication(), HourStopActivity.class)
				.putExtra("stop_id", 20).putExtra("line_id", 2).putExtra("sens_id", 1));
		TextView lineNumber = (TextView) departures.findViewById(R.id.hourstop_applet_line_number);
		assertEquals(0xFFF9A825, ((ColorDrawable) lineNumber.getBackground()).getColor());
		assertEquals(0xFF000000, lineNumber.getCurrentTextColor());
	}

	@Test
	public void macaroonsAreFoundByLineIdAndByNetworkNameWithoutSpaces() {
		assertEquals("#FF1565C0", TCLineMacaroonManager.getTCLineMacaroonByLineId(1).getHexColorBackground());
		assertEquals(0xFF2E7D32, TCLineMacaroonManager.getTCLineMacaroonBackgroundColorByLineId(2));
		assertNull(TCLineMacaroonManager.getTCLineMacaroonByLineId(3));
		assertEquals(0xFF6A1B9A, TCLineMacaroonManager.getTCLineMacaroonBackgroundColorByNetwork("Regional Rail"));
		assertEquals(0xFFFFFFFF, TCLineMacaroonManager.getTCLineMacaroonTextColorByNetwork("Regional Rail"));
		assertNull(TCLineMacaroonManager.getTCLineMacaroonByNetwork("Nowhere"));
		assertNull(TCLineMacaroon.fromStringSeed("1;City Bus"));
	}
}
