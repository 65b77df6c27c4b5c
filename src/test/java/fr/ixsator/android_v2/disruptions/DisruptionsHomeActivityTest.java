/*
 * Checks that disruptions fetched when the application starts are stored and listed, and that a
 * later start with the services stopped keeps them. The application is restarted by closing the
 * database and calling onCreate again. HomeActivity's disruptions tile then opens
 * DisruptionsHomeActivity, and its first row is read.
 */
package fr.ixsator.android_v2.disruptions;

import static fr.ixsator.android_v2.hour.HourStopPhysicalActivityTest.open;
import static fr.ixsator.android_v2.TestNetwork.tap;
import static fr.ixsator.android_v2.TestNetwork.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ListView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.TestNetwork;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dkbus.home.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DisruptionsHomeActivityTest {

	@After
	public void stop() {
		// Pending Crouton messages are cancelled so they cannot carry over into the next test.
		Crouton.cancelAllCroutons();
	}

	@Test
	public void disruptionsFetchedAtAppStartAreListedAndAFailedFetchKeepsThem() throws Exception {
		TestNetwork.seed();
		StandInServer server = TestNetwork.startServices();
		try {
			// The database is closed before onCreate so the restart opens it again and runs the
			// start-up fetch.
			G.app.getDB().close();
			RuntimeEnvironment.getApplication().onCreate();
			waitFor(() -> G.app.getDB().hasDisruption(1, "", ""));
		} finally {
			TestNetwork.stopServices(server);
		}
		// The log is cleared so the wait below only matches the "disruptions: " line written by
		// the second start, which runs with the services down.
		ShadowLog.clear();
		G.app.getDB().close();
		RuntimeEnvironment.getApplication().onCreate();
		waitFor(() -> ShadowLog.getLogs().stream().anyMatch(item -> item.msg.startsWith("disruptions: ")));

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		DisruptionsHomeActivity disruptions = open(DisruptionsHomeActivity.class, tap(home, R.id.home_ll_disruptions));
		ListView list = (ListView) ((ViewGroup) disruptions.findViewById(android.R.id.content)).getChildAt(0);
		// The row joins the line, the title and the text, with a newline before the text.
		assertEquals("C1 Roadworks on Quay Street\nStops Harbour to Market Square moved to Dock Road.", list.getItemAtPosition(0));
	}
}
