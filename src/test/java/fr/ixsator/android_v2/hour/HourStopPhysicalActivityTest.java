/*
 * Robolectric tests for the physical-stop screen. They reach it from the home screen's hours tile
 * and stop list, or open it directly with a logical stop id passed as an intent extra. Each test
 * starts from TestNetwork.seed data, and only the first also starts a StandInServer for live
 * departures. A flow crosses several screens by reading the intent each screen recorded as started
 * and rebuilding the next activity from it with open. The tests cover train lines folded into one
 * row, network filters, the favourite menus and favourite mode.
 */
package fr.ixsator.android_v2.hour;

import static fr.ixsator.android_v2.TestNetwork.find;
import static fr.ixsator.android_v2.TestNetwork.tap;
import static fr.ixsator.android_v2.TestNetwork.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.TestNetwork;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dkbus.home.HomeActivity;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.FiltersActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HourStopPhysicalActivityTest {

	/**
	 * Stays null unless a test starts the services, which is why stop() checks it before calling
	 * stopServices.
	 */
	private StandInServer server;

	@Before
	public void seed() {
		TestNetwork.seed();
	}

	@After
	public void stop() throws Exception {
		// Drops any Crouton still queued, such as the no-favourite messages, so none is left
		// waiting when the next test builds its screens.
		Crouton.cancelAllCroutons();
		if (server != null) {
			TestNetwork.stopServices(server);
		}
	}

	/**
	 * setup() drives the activity through its whole start-up lifecycle before get() returns it.
	 * The method is public static because TCLineMacaroonManagerTest imports it.
	 */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * The id must name a TextView in the activity's layout; a missing view gives a
	 * NullPointerException and another view type gives a ClassCastException.
	 */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private HourStopPhysicalActivity stopScreen(int logicalId) {
		return open(HourStopPhysicalActivity.class, new Intent(RuntimeEnvironment.getApplication(), HourStopPhysicalActivity.class)
				.putExtra(HourStopPhysicalActivity.EXTRA_STOP_LOGICAL_ID, logicalId));
	}

	@Test
	public void hoursTileLeadsToAStopAndItsLineDepartures() throws Exception {
		server = TestNetwork.startServices();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// tap yields the intent recorded by tapping the hours tile, and open builds the stop list
		// from it.
		HourStopLineActivity list = open(HourStopLineActivity.class, tap(home, R.id.home_ll_horaires));
		// The stop ListView is reached as the first child of the content frame rather than by an
		// id.
		ListView stops = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Market Square", stops.getItemAtPosition(1));
		stops.performItemClick(null, 1, 1);

		// Robolectric records started intents instead of launching them, so the stop screen for
		// the clicked row is built here from that intent.
		HourStopPhysicalActivity stop = open(HourStopPhysicalActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals("Market Square", text(stop, R.id.hourstopphysical_activity_tv_stop_name));
		assertEquals("Northport", text(stop, R.id.hourstopphysical_activity_tv_stop_city));
		ListView lines = (ListView) stop.findViewById(R.id.hourstopphysical_activity_lv_lines);
		assertEquals(2, lines.getCount());
		assertEquals("C1", ((oLine) lines.getItemAtPosition(0)).getNumber());
		lines.performItemClick(null, 0, 0);
		// getNextStartedActivity removes the intent it returns, so the next call sees only the
		// intent from the second line's click.
		assertEquals(HourLineSensActivity.class.getName(), shadowOf(stop).getNextStartedActivity().getComponent().getClassName());
		lines.performItemClick(null, 1, 1);
		Intent next = shadowOf(stop).getNextStartedActivity();
		// The second line skips direction choice and goes straight to departures, carrying
		// physical stop id 20.
		assertEquals(20, next.getIntExtra("stop_id", 0));

		// final so the waitFor lambda can capture it.
		final HourStopActivity departures = open(HourStopActivity.class, next);
		// Departures arrive asynchronously from the server, so the test polls until the direction
		// text reads Beach.
		waitFor(() -> text(departures, R.id.hourstop_applet_direction).equals("Beach"));
		assertEquals("Beach", text(departures, R.id.hourstop_applet_direction));
		// The next passing time is bare digits, while the second schedule carries a unit, e.g. "5"
		// against "5 min".
		assertTrue(text(departures, R.id.hourstop_applet_next_passing_time).matches("\\d+"));
		assertTrue(text(departures, R.id.hourstop_applet_next_schedules_2).matches("\\d+ min"));
		assertEquals(View.VISIBLE, departures.findViewById(R.id.ptTransit_realTime_broadcast).getVisibility());
	}

	@Test
	public void trainLinesFoldIntoOneFirstEntryOpeningTheStation() {
		HourStopPhysicalActivity stop = stopScreen(100);
		ListView lines = (ListView) stop.findViewById(R.id.hourstopphysical_activity_lv_lines);
		assertEquals(2, lines.getCount());
		// The folded train row has no oLine behind it, so its item is null. Its label is read from
		// a view built straight from the adapter.
		assertNull(lines.getItemAtPosition(0));
		View train = lines.getAdapter().getView(0, null, lines);
		assertEquals("Regional Rail", ((TextView) train.findViewById(R.id.line_display_tv_name)).getText().toString());
		lines.performItemClick(null, 0, 0);
		Intent station = shadowOf(stop).getNextStartedActivity();
		// Clicking the folded row opens the station screen for physical stop 11.
		assertEquals(11, station.getIntExtra(HourStationNextActivity.INTENT_KEY_STOP_PHYSICAL_ID, 0));
	}

	@Test
	public void filtersLeaveOutTurnedOffNetworksAndALoneEntryOpensAtOnce() {
		// The filters screen for the hour-line filter type is opened and "City Bus" is tapped. The
		// choice carries over to the stop screens opened afterwards.
		FiltersActivity filters = open(FiltersActivity.class, new Intent(RuntimeEnvironment.getApplication(), FiltersActivity.class)
				.putExtra("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FilterType.HOUR_LINE.getName()));
		find(filters.getWindow().getDecorView(), "City Bus").performClick();

		HourStopPhysicalActivity market = stopScreen(200);
		// With that network off, stop 200 has no lines left, so the list is empty and the empty
		// view shows.
		assertEquals(0, ((ListView) market.findViewById(R.id.hourstopphysical_activity_lv_lines)).getCount());
		assertEquals(View.VISIBLE, market.findViewById(R.id.hourstopphysical_activity_lv_lines_empty).getVisibility());

		HourStopPhysicalActivity station = stopScreen(100);
		// Stop 100 is left with one entry, so the screen finishes at once after starting the
		// station screen instead of showing a list.
		assertTrue(station.isFinishing());
		assertEquals(HourStationNextActivity.class.getName(), shadowOf(station).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void favouriteItemsShowTheirDialogOrNoFavouriteAndAnUnknownStopSaysSo() {
		// Logical id 999 matches no seeded stop, so the name view shows the invalid-stop string.
		HourStopPhysicalActivity stop = stopScreen(999);
		assertEquals(stop.getString(R.string.hour_stop_physical_activity_invalid_stop), text(stop, R.id.hourstopphysical_activity_tv_stop_name));

		// Each pair is a menu item id and the message expected when no favourite of that kind is
		// stored.
		int[][] items = { { R.id.hour_line_favorite, R.string.hourline_activity_no_favorite }, { R.id.hour_stop_favorite, R.string.hourstopline_activity_no_favorite } };
		for (int[] item : items) {
			shadowOf(stop).clickMenuItem(item[0]);
			// Advances the main looper 500 ms so the Crouton is attached to the window before it
			// is searched for.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertNotNull(find(stop.getWindow().getDecorView(), stop.getString(item[1])));
			Crouton.cancelAllCroutons();
		}

		// Once favourites are inserted straight into the database, the same menu items open a list
		// dialog instead of a message.
		G.app.getDB().getWritableDatabase().execSQL("INSERT INTO favorite_line (line_id) VALUES (1)");
		G.app.getDB().getWritableDatabase().execSQL("INSERT INTO favorite_stop (stop_logical_id) VALUES (300)");
		shadowOf(stop).clickMenuItem(R.id.hour_line_favorite);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("C1 Coast 1", dialog.getListView().getItemAtPosition(0));
		shadowOf(dialog).clickOnItem(0);
		// Picking the favourite line starts a screen carrying line_id 1.
		assertEquals(1, shadowOf(stop).getNextStartedActivity().getIntExtra("line_id", 0));

		shadowOf(stop).clickMenuItem(R.id.hour_stop_favorite);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Harbour", dialog.getListView().getItemAtPosition(0));
		shadowOf(dialog).clickOnItem(0);
		// Picking a favourite stop reopens this screen for logical stop 300 and finishes the
		// current one.
		assertEquals(300, shadowOf(stop).getNextStartedActivity().getIntExtra(HourStopPhysicalActivity.EXTRA_STOP_LOGICAL_ID, 0));
		assertTrue(stop.isFinishing());
	}

	@Test
	public void favouriteModeAddsTheOnlyLineAndDirectionOfAStopAtOnce() {
		G.app.getDB().getWritableDatabase().execSQL("INSERT INTO stop (id, name, logical_id, logical_name, city_id, network_id) VALUES (40, 'Beach', 400, 'Beach', 1, 1)");
		G.app.getDB().getWritableDatabase().execSQL("INSERT INTO line_stop (line_id, sens, stop_id, position) VALUES (2, 1, 40, 1)");

		HourStopPhysicalActivity stop = open(HourStopPhysicalActivity.class, new Intent(RuntimeEnvironment.getApplication(), HourStopPhysicalActivity.class)
				.putExtra(HourStopPhysicalActivity.EXTRA_STOP_LOGICAL_ID, 400).putExtra(HourStopPhysicalActivity.EXTRA_FLAG_IS_FOR_FAVORITE, true));

		assertTrue(stop.isFinishing());
		// In favourite mode the result code carries the logical stop id, 400 here.
		assertEquals(400, shadowOf(stop).getResultCode());
		assertEquals(1, android.database.DatabaseUtils.queryNumEntries(G.app.getDB().getReadableDatabase(), "favorite_pt_transit", "stop_id = 40 AND line_id = 2 AND sens = 1"));
	}
}
