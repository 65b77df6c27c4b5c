/*
 * Robolectric tests of FavoritesHomeActivity and the applet view holders it shows for transit
 * lines, bike stations and parkings. Before each test the data is seeded and services are started.
 * Favourites are inserted straight into their database tables, then the screen is opened and the
 * test waits for the applets to fill in. applets() reaches the container of applet views, and
 * loaded() waits until every applet has shown text in one field. Two tests bind BikeStationData or
 * ParkingData to a holder through show() to check the refresh panel weight and the real-time icon.
 */
package fr.ixsator.android_v2.favorites;

import static fr.ixsator.android_v2.hour.HourStopPhysicalActivityTest.open;
import static fr.ixsator.android_v2.TestNetwork.tap;
import static fr.ixsator.android_v2.TestNetwork.waitFor;
import static fr.ixsator.android_v2.TestNetwork.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.TestNetwork;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.IApplet.DataStatus;
import fr.ixsator.android_v2.applet.data.bikestation.BikeStationData;
import fr.ixsator.android_v2.applet.data.parking.ParkingData;
import fr.ixsator.android_v2.applet.panel.viewholder.BaseViewHolder;
import fr.ixsator.android_v2.applet.panel.viewholder.BikeStationViewHolder;
import fr.ixsator.android_v2.applet.panel.viewholder.ParkingViewHolder;
import fr.ixsator.android_v2.dkbus.home.HomeActivity;
import fr.ixsator.android_v2.hour.HourStopLineActivity;
import fr.ixsator.android_v2.hour.HourStopPhysicalActivity;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oParking;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FavoritesHomeActivityTest {

	private StandInServer server;

	@Before
	public void seed() throws Exception {
		TestNetwork.seed();
		// The services start before every test, so stop() needs no null check.
		server = TestNetwork.startServices();
	}

	@After
	public void stop() throws Exception {
		TestNetwork.stopServices(server);
	}

	private static ViewGroup applets(Activity favorites) {
		// The content view's first child holds a group whose children are the applets. The tests
		// index them in the order the favourites were inserted.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) favorites.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	private static String shown(View applet, int id) {
		return ((TextView) applet.findViewById(id)).getText().toString();
	}

	/**
	 * The favourites screen once each applet has shown its result in the field countId.
	 */
	private static ViewGroup loaded(final int countId) throws InterruptedException {
		// An empty field means that applet has not been bound yet, so any empty field keeps the
		// wait going. With no applets at all, the condition holds at once.
		final ViewGroup applets = applets(open(FavoritesHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), FavoritesHomeActivity.class)));
		waitFor(() -> {
			for (int i = 0; i < applets.getChildCount(); i++) {
				if (shown(applets.getChildAt(i), countId).isEmpty()) {
					return false;
				}
			}
			return true;
		});
		return applets;
	}

	@Test
	public void addPicksALineAtAStopAndTheAppletsShowDeparturesWithTheDisruptionBadge() throws Exception {
		// app start with the services up fetches the disruptions: line 1 has one still running
		G.app.getDB().close();
		RuntimeEnvironment.getApplication().onCreate();
		waitFor(() -> G.app.getDB().hasDisruption(1, "", ""));
		G.app.getDB().getWritableDatabase().execSQL("INSERT INTO favorite_pt_transit (stop_id, line_id, sens) VALUES (20, 1, 2)");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		FavoritesHomeActivity favorites = open(FavoritesHomeActivity.class, tap(home, R.id.home_ll_favoris));

		shadowOf(favorites).clickMenuItem(R.id.favorites_add);
		Intent toStops = shadowOf(favorites).getNextStartedActivity();
		HourStopLineActivity list = open(HourStopLineActivity.class, toStops);
		((ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 1, 1);
		Intent toLines = shadowOf(list).getNextStartedActivity();
		assertTrue(toLines.getBooleanExtra(HourStopPhysicalActivity.EXTRA_FLAG_IS_FOR_FAVORITE, false));
		HourStopPhysicalActivity stop = open(HourStopPhysicalActivity.class, toLines);
		ListView lines = (ListView) stop.findViewById(R.id.hourstopphysical_activity_lv_lines);
		// Picking a line ends the lines screen with 400. That result is then handed by hand from
		// the stop screen to the list, and from the list to the favourites screen.
		lines.performItemClick(lines.getAdapter().getView(1, null, lines), 1, 1);
		assertEquals(400, shadowOf(stop).getResultCode());
		shadowOf(list).receiveResult(toLines, 400, new Intent());
		assertEquals(400, shadowOf(list).getResultCode());
		shadowOf(favorites).receiveResult(toStops, 400, new Intent());

		final ViewGroup applets = applets(favorites);
		// The wait ends when the second applet shows Beach, which means the newly added favourite
		// has loaded.
		waitFor(() -> applets.getChildCount() == 2 && shown(applets.getChildAt(1), R.id.pttransit_applet_direction).equals("Beach"));
		String[][] expected = { { "C1", "Harbour" }, { "C2", "Beach" } };
		for (int i = 0; i < 2; i++) {
			View applet = applets.getChildAt(i);
			assertEquals("Market Square", shown(applet, R.id.pttransit_applet_stop_name));
			assertEquals(expected[i][0], shown(applet, R.id.pttransit_applet_line_number));
			assertEquals(expected[i][1], shown(applet, R.id.pttransit_applet_direction));
			// The next time is either a minute count or an HH:MM time.
			assertTrue(shown(applet, R.id.pttransit_applet_next_passing_time).matches("\\d+|\\d\\d:\\d\\d"));
			View badge = ((ViewGroup) applet.findViewById(R.id.pttransit_applet_transport_mode).getParent()).getChildAt(1);
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, badge.getVisibility());
		}
	}

	@Test
	public void bikeStationAppletsShowLiveCountsElseNotAvailable() throws Exception {
		// The three stations cover the cases named in the comment below: 501 has live data, 502
		// has none, and the service does not know 599.
		G.app.getDB().getWritableDatabase().execSQL("INSERT INTO bike_station (id, name, lp_import_id) VALUES (1, 'Harbour Quay', 501), (2, 'Old Mill', 502), (3, 'Closed Yard', 599)");
		G.app.getDB().getWritableDatabase().execSQL("INSERT INTO favorite_bike_station (bike_station_id) VALUES (1), (2), (3)");
		ViewGroup applets = loaded(R.id.bikestation_applet_available_places);

		View live = applets.getChildAt(0);
		assertEquals("Harbour Quay", shown(live, R.id.bikestation_applet_station_name));
		assertEquals("501", shown(live, R.id.bikestation_applet_station_identifier));
		// Only the total of 12 is checked, so any split between bikes and free places passes.
		assertEquals(12, Integer.parseInt(shown(live, R.id.bikestation_applet_available_bikes)) + Integer.parseInt(shown(live, R.id.bikestation_applet_available_places)));
		assertEquals(View.VISIBLE, live.findViewById(R.id.bike_realTime_broadcast).getVisibility());
		// 502 has no live data, 599 is unknown to the service
		String[] names = { "Old Mill", "Closed Yard" };
		for (int i = 1; i < 3; i++) {
			View applet = applets.getChildAt(i);
			assertEquals(names[i - 1], shown(applet, R.id.bikestation_applet_station_name));
			assertEquals("N/A", shown(applet, R.id.bikestation_applet_available_bikes));
			assertEquals("N/A", shown(applet, R.id.bikestation_applet_available_places));
			assertEquals(View.GONE, applet.findViewById(R.id.terminal_realTime_broadcast).getVisibility());
		}
	}

	@Test
	public void parkingAppletsShowLiveFreePlacesElseNotAvailable() throws Exception {
		G.app.getDB().getWritableDatabase().execSQL("INSERT INTO parking (id, name, lp_import_id) VALUES (1, 'Market Car Park', 701), (2, 'Dune Car Park', 702), (3, 'Closed Car Park', 799)");
		G.app.getDB().getWritableDatabase().execSQL("INSERT INTO favorite_parking (parking_id) VALUES (1), (2), (3)");
		ViewGroup applets = loaded(R.id.parking_applet_available_places);

		String[] names = { "Market Car Park", "Dune Car Park", "Closed Car Park" };
		for (int i = 0; i < 3; i++) {
			View applet = applets.getChildAt(i);
			assertEquals(names[i], shown(applet, R.id.parking_applet_parking_name));
			// Only the first parking shows a numeric free count; the other two must show something
			// else.
			assertEquals(i == 0, shown(applet, R.id.parking_applet_available_places).matches("\\d+"));
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, applet.findViewById(R.id.parking_realTime_broadcast).getVisibility());
		}
		// The live count of the first parking must not exceed 240.
		assertTrue(Integer.parseInt(shown(applets.getChildAt(0), R.id.parking_applet_available_places)) <= 240);
	}

	private static float weight(BaseViewHolder holder, int id) {
		// The weight is read from the LinearLayout parameters, which is how the holders widen the
		// refresh panel.
		return ((LinearLayout.LayoutParams) holder.itemView.findViewById(id).getLayoutParams()).weight;
	}

	@Test
	public void refreshingMakesRoomForTheProgress() {
		Context app = RuntimeEnvironment.getApplication();
		BikeStationViewHolder bikes = new BikeStationViewHolder(app, new LinearLayout(app));
		BikeStationData bikeData = new BikeStationData(new oBikeStation());
		show(bikes, bikeData, DataStatus.REFRESHING);
		// REFRESHING gives the bike panel a weight of 0.5, and READY puts it back to 0.
		assertEquals(0.5f, weight(bikes, R.id.bikestation_applet_refreshing_panel), 0);
		show(bikes, bikeData, DataStatus.READY);
		assertEquals(0f, weight(bikes, R.id.bikestation_applet_refreshing_panel), 0);

		ParkingViewHolder parkings = new ParkingViewHolder(app, new LinearLayout(app));
		ParkingData parkingData = new ParkingData(new oParking());
		show(parkings, parkingData, DataStatus.REFRESHING);
		// The parking panel takes 0.3 while refreshing and drops to 0 once INVALID.
		assertEquals(0.3f, weight(parkings, R.id.parking_applet_refreshing_panel), 0);
		show(parkings, parkingData, DataStatus.INVALID);
		assertEquals(0f, weight(parkings, R.id.parking_applet_refreshing_panel), 0);
	}

	@Test
	public void appletsOfAnUnknownDirectionOrLineShowNoNextDeparturesHeadingNorLineNumber() throws Exception {
		G.app.getDB().getWritableDatabase().execSQL("INSERT INTO favorite_pt_transit (stop_id, line_id, sens) VALUES (20, 1, 3), (20, 9, 1)");
		ViewGroup applets = applets(open(FavoritesHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), FavoritesHomeActivity.class)));
		final View applet = applets.getChildAt(0);
		waitFor(() -> applet.findViewById(R.id.pttransit_applet_next_passing_time).getVisibility() == View.VISIBLE);
		// The first applet still shows its time but hides the next-schedules heading and
		// separator.
		assertEquals(View.GONE, applet.findViewById(R.id.pttransit_applet_next_schedules_title).getVisibility());
		assertEquals(View.GONE, applet.findViewById(R.id.pttransit_applet_next_schedules_separator).getVisibility());
		// The second applet hides the panel holding the line number, while that field itself reads
		// N/A.
		assertEquals(View.GONE, applets.getChildAt(1).findViewById(R.id.pttransit_applet_line_number_panel).getVisibility());
		assertEquals("N/A", shown(applets.getChildAt(1), R.id.pttransit_applet_line_number));
	}

	@Test
	public void aParkingAppletShowsNoRealTimeIconOnceInvalidAndNotAvailableWithoutItsParking() {
		Context app = RuntimeEnvironment.getApplication();
		ParkingViewHolder holder = new ParkingViewHolder(app, new LinearLayout(app));
		oParking parking = new oParking();
		parking.setRealtime(true);
		ParkingData data = new ParkingData(parking);
		show(holder, data, DataStatus.READY);
		// The parking is real-time and was shown READY, yet after INVALID the icon must be hidden.
		show(holder, data, DataStatus.INVALID);
		assertEquals(View.GONE, holder.itemView.findViewById(R.id.parking_realTime_broadcast).getVisibility());

		// A ParkingData without a parking must still bind and show N/A.
		show(holder, new ParkingData(null), DataStatus.READY);
		assertEquals("N/A", shown(holder.itemView, R.id.parking_applet_available_places));
	}
}
