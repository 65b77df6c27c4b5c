/*
 * Robolectric tests for the proximity screen, which lists stops and opens a details dialog when a
 * row is tapped. The dialog's accessibility and amenities panels are filled from a request to the
 * StandInServer, which is started before each test and stopped after it. Because the details
 * arrive asynchronously, the helpers turn a panel's visibility or a logged message into a
 * BooleanSupplier for waitFor. icons reports which drawable resource each panel icon came from, or
 * null for a hidden panel.
 */
package fr.ixsator.android_v2.map;

import static fr.ixsator.android_v2.TestNetwork.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.TestNetwork;
import fr.ixsator.android_v2.dkbus.R;
import fr.ixsator.android_v2.hour.HourLineSensActivity;
import fr.ixsator.android_v2.hour.HourLineStopsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MapProximityActivityTest {

	private StandInServer services;

	@Before
	public void seed() throws Exception {
		TestNetwork.seed();
		services = TestNetwork.startServices();
	}

	@After
	public void stopServices() throws Exception {
		TestNetwork.stopServices(services);
	}

	private MapProximityActivity start() {
		return Robolectric.buildActivity(MapProximityActivity.class).setup().get();
	}

	private static ListView list(MapProximityActivity screen) {
		// The ListView is reached as the first child of the content frame rather than by an id.
		return (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static AlertDialog tapStop(MapProximityActivity screen, int position) {
		list(screen).performItemClick(null, position, position);
		// Returns the AlertDialog created most recently, taken to be the one this click opened.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static BooleanSupplier shown(AlertDialog dialog, int id) {
		// Evaluated anew on each poll. The view must exist in the dialog, or the lambda throws.
		return () -> dialog.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static BooleanSupplier logged(String message) {
		// Matches the exact text against every captured log, including entries from earlier in the
		// same test.
		return () -> ShadowLog.getLogs().stream().anyMatch(item -> item.msg.equals(message));
	}

	private static List<Integer> icons(AlertDialog dialog, int panelId) {
		LinearLayout panel = (LinearLayout) dialog.findViewById(panelId);
		List<Integer> icons = new ArrayList<Integer>();
		for (int i = 0; i < panel.getChildCount(); i++) {
			// getCreatedFromResId gives the resource the drawable was loaded from, so the result
			// compares directly with R.drawable ids.
			icons.add(shadowOf(((ImageView) panel.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
		// A hidden panel yields null whatever children it holds, so asserting null means the panel
		// was not shown.
		return panel.getVisibility() == View.VISIBLE ? icons : null;
	}

	@Test
	public void nearestStopFirstAndItsDetailsLeadToTheLineScreens() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(51.036);
		here.setLongitude(2.377);
		// The last known GPS location is set before the screen starts, so rows are ordered by
		// distance from 51.036, 2.377.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		MapProximityActivity screen = start();

		ListView stops = list(screen);
		// Nearest first, each row being the stop name and city joined by ", ".
		String[] expected = { "Market Square, Northport", "Station platform, Northport", "Station, Northport", "Harbour, Westfield" };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], stops.getAdapter().getItem(i));
		}

		AlertDialog dialog = tapStop(screen, 2);
		assertEquals("Station, Northport", ((TextView) dialog.findViewById(R.id.stop_details_tv_title)).getText().toString());
		// The accessibility panel only becomes visible once the details response has arrived.
		waitFor(shown(dialog, R.id.stop_details_ll_accessibility));
		assertEquals(Arrays.asList(R.drawable.access_accompanied_visually_challenged_user, R.drawable.access_hearing_impareid_user, R.drawable.access_whellchair_user), icons(dialog, R.id.stop_details_ll_accessibility));
		assertEquals(Arrays.asList(R.drawable.amenities_bus_shelter, R.drawable.amenities_bench), icons(dialog, R.id.stop_details_ll_amenities));

		ListView lines = (ListView) dialog.findViewById(R.id.stop_details_lv_routes);
		assertEquals(2, lines.getAdapter().getCount());
		lines.performItemClick(null, 1, 1);
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(HourLineStopsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(3, started.getIntExtra("line_id", 0));
		assertEquals(1, started.getIntExtra("sens_id", 0));
		lines.performItemClick(null, 0, 0);
		started = shadowOf(screen).getNextStartedActivity();
		assertEquals(HourLineSensActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("line_id", 0));

		AlertDialog market = tapStop(screen, 0);
		waitFor(shown(market, R.id.stop_details_ll_accessibility));
		// Market Square's details have no amenities, so their title stays GONE.
		assertEquals(View.GONE, market.findViewById(R.id.stop_details_tv_amenities_title).getVisibility());
	}

	@Test
	public void errorStatusOrFailedRequestShowsNoPanelButTheLines() throws Exception {
		MapProximityActivity screen = start();

		AlertDialog platform = tapStop(screen, 3);
		// The row at position 3 gets an error status from the server, which is logged with this
		// message.
		waitFor(logged("Error 404 from response"));
		// With the server stopped, the next request fails outright and logs a different message.
		services.stop();
		AlertDialog station = tapStop(screen, 2);
		waitFor(logged("An error occured when retrieving stop details data"));

		// In both failure cases the panels stay hidden, yet the route list still holds its two
		// entries.
		for (AlertDialog dialog : new AlertDialog[] { platform, station }) {
			assertEquals(null, icons(dialog, R.id.stop_details_ll_accessibility));
			assertEquals(null, icons(dialog, R.id.stop_details_ll_amenities));
			assertEquals(View.GONE, dialog.findViewById(R.id.stop_details_tv_amenities_title).getVisibility());
			assertEquals(2, ((ListView) dialog.findViewById(R.id.stop_details_lv_routes)).getAdapter().getCount());
		}
	}
}
