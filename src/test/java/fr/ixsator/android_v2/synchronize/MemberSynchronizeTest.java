/*
 * Robolectric tests for syncing a member's favourites in both directions. A pull brings
 * favourites, profile preferences and home and work addresses from the StandInServer into
 * SmartmovesDB and the app user. A push sends favourite additions and removals queued in
 * synchronize tables to the server. Pulls start from G.app.onCreate or synchronizeFromServer, and
 * pushes from the journey synthesis menu or synchronizeToServer. Both finish asynchronously, so
 * each test waits on database or user state with waitFor.
 */
package fr.ixsator.android_v2.synchronize;

import static fr.ixsator.android_v2.TestNetwork.find;
import static fr.ixsator.android_v2.TestNetwork.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.ViewGroup;

import fr.ixsator.android_v2.TestNetwork;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dkbus.R;
import fr.ixsator.android_v2.dkbus.home.HomeActivity;
import fr.ixsator.android_v2.dkbus.journey.JourneySynthesisActivity;
import fr.ixsator.android_v2.json.JsonJourney;
import fr.ixsator.android_v2.json.JsonPlace;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MemberSynchronizeTest {

	private StandInServer services;
	/**
	 * The database instance that G.app returns; the tests read and write it directly.
	 */
	private SmartmovesDB DB;

	@Before
	public void setUp() {
		TestNetwork.seed();
		DB = G.app.getDB();
		// A local favourite stop for logical id 200, so a test can show a pull replacing or
		// clearing it.
		DB.getWritableDatabase().execSQL("INSERT INTO favorite_stop (stop_logical_id) VALUES (200)");
	}

	@After
	public void tearDown() throws Exception {
		TestNetwork.stopServices(services);
	}

	/**
	 * The changed user is saved through updateUser, so later getAppUser calls see the new member
	 * id.
	 */
	private static void setMember(int memberId) {
		oUser user = G.app.getAppUser();
		user.setMemberId(memberId);
		G.app.updateUser(user);
	}

	/** The stand-in with the data file's members, or with these ones. */
	private void startServices(String members) throws Exception {
		// The data file is read relative to the working directory.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/network.json")), StandardCharsets.UTF_8));
		// put replaces the whole members object, so only the members given here exist. org.json
		// also accepts the single-quoted JSON the tests pass.
		services = new StandInServer(members == null ? data : data.put("members", new JSONObject(members)));
	}

	/** The stand-in's favourite of that id for member 7, or null. */
	private static JSONObject serverFavorite(int favoriteId) throws Exception {
		try (InputStream in = new URL("http://localhost:8765/member/favorites?member=7").openStream()) {
			JSONArray favorites = XML.toJSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("Response").getJSONObject("Data").getJSONArray("Favorite");
			for (int i = 0; i < favorites.length(); i++) {
				// A linear search by FavoriteId that returns null when none matches, as after a
				// removal.
				if (favorites.getJSONObject(i).getInt("FavoriteId") == favoriteId) {
					return favorites.getJSONObject(i);
				}
			}
			return null;
		}
	}

	@Test
	public void appStartOfAMemberReplacesFavouritesAndUpdatesProfileAndAddresses() throws Exception {
		startServices(null);
		setMember(7);
		// Running onCreate again repeats app start, which pulls member 7's data.
		G.app.onCreate();
		// Waits until the journey favourite, the home street and the bike preference have all
		// arrived.
		waitFor(() -> DB.getFavoriteJourneysCount() == 1 && G.app.getAppUser().getStreetId() == 4100 && G.app.getAppUser().getBikesAndMeType() == 2);

		// The seeded favourite for stop 200 is gone; only Harbour remains.
		assertEquals(1, DB.getFavoriteStopsAsList().size());
		assertEquals("Harbour", DB.getFavoriteStopsAsList().get(0).getName());
		assertEquals(2, DB.getFavoriteLinesAsList().get(0).getId());
		assertEquals(1, DB.getFavoriteLinesAsList().size());
		assertTrue(DB.getFavoritePlace(820).getServerId() > 1000);
		assertNotNull(DB.getFavoriteStreet(4100));
		assertNotNull(DB.getFavoriteBikeStation(1));
		oJourney journey = DB.getAllFavoritesJourneysAsList().get(0).getJourney();
		// Fields are joined by spaces so one assertion checks start type, id, name, city and
		// latitude together.
		assertEquals("1 10 Station Northport 51.03", journey.getStartType() + " " + journey.getStartId() + " " + journey.getStartName() + " " + journey.getStartCityName() + " " + journey.getStartLatitude());
		assertEquals("3 4100 12 Dock Street Westfield", journey.getArrivalType() + " " + journey.getArrivalId() + " " + journey.getArrivalNumber() + " " + journey.getArrivalName() + " " + journey.getArrivalCityName());

		oUser user = G.app.getAppUser();
		// Order is bikes, cars, public transport, walking: 2, 0, 3 and 1.
		assertEquals("2 0 3 1", user.getBikesAndMeType() + " " + user.getCarsAndMeType() + " " + user.getPublicTransportAndMeType() + " " + user.getWalkingAndMeType());
		assertEquals("4100 12 3", user.getStreetId() + " " + user.getStreetNumber() + " " + user.getHomeType());
		assertEquals("820 0 2", user.getWorkStreetId() + " " + user.getWorkStreetNumber() + " " + user.getWorkType());
	}

	@Test
	public void favouriteJourneyAddedThenRemovedInSynthesisReachesTheMemberService() throws Exception {
		startServices(null);
		setMember(7);
		oStop from = DB.getStop(10);
		final oJourney journey = new oJourney();
		// Coordinates are passed as strings, made by concatenating with "".
		journey.setStart(1, 10, "", from.getName(), "", "" + from.getLatitude(), "" + from.getLongitude());
		journey.setArrival(1, 30, "", "Harbour", "", "51.01", "2.3");
		journey.save();
		final JourneySynthesisActivity synthesis = Robolectric.buildActivity(JourneySynthesisActivity.class,
				new Intent().putExtra(JourneySynthesisActivity.INTENT_EXTRA_JOURNEY_ID, journey.getId())).setup().get();
		final ViewGroup results = synthesis.findViewById(R.id.journeysynthesis_activity_ll_results);
		// Waits for all four results, so the favourite menu acts on a loaded screen.
		waitFor(() -> results.getChildCount() == 4);

		shadowOf(synthesis).clickMenuItem(R.id.menu_journeysynthesis_favorite);
		// The server id turns positive once the server has accepted the journey.
		waitFor(() -> DB.getFavoriteJourney(journey.getId()).getServerId() > 0);
		// The queued add row, flag 1, is still readable. Its plan trip id is the same value stored
		// as the favourite's server id.
		JsonJourney queued = DB.getSynchronizeFavoritesJourney(journey.getId(), 1);
		int planTripId = queued.getPlanTripId();
		assertEquals(planTripId, DB.getFavoriteJourney(journey.getId()).getServerId());
		assertEquals(7, queued.getIdSubscription());
		// The server holds the departure as Id 100, PointType Stop and LocalityId 1.
		JSONObject departure = serverFavorite(planTripId).getJSONObject("DeparturePoint");
		assertEquals("100 Stop 1", departure.getInt("Id") + " " + departure.getString("PointType") + " " + departure.getInt("LocalityId"));

		// The menu item is passed already checked, so this second selection removes the favourite.
		synthesis.onOptionsItemSelected(new RoboMenuItem(R.id.menu_journeysynthesis_favorite).setCheckable(true).setChecked(true));
		// Once the removal row, flag 0, is gone, the server no longer lists the favourite and the
		// add row is gone too.
		waitFor(() -> DB.getSynchronizeFavoritesJourney(journey.getId(), 0) == null);
		assertNull(serverFavorite(planTripId));
		assertNull(DB.getSynchronizeFavoritesJourney(journey.getId(), 1));
	}

	@Test
	public void bikeStationRemovalIsQueuedAndClearedWithTheBikeStations() throws Exception {
		startServices(null);
		JsonPlace removal = new JsonPlace();
		removal.setPlaceId(1);
		removal.setAdd(0);
		// Built for member 7 with a JsonPlace for id 1 whose add flag is 0.
		MemberSynchronize synchronize = new MemberSynchronize(G.app.context, 7, 33, removal);
		// save queues the change as a synchronize_favorite_bike_station row with is_add 0.
		synchronize.save();
		assertEquals(1, DatabaseUtils.queryNumEntries(DB.getReadableDatabase(), "synchronize_favorite_bike_station", "local_id = 1 AND is_add = 0"));
		synchronize.synchronizeToServer();
		// Sending empties the bike station queue, while the place queue stays empty, so the row
		// went to the bike station table only.
		waitFor(() -> DatabaseUtils.queryNumEntries(DB.getReadableDatabase(), "synchronize_favorite_bike_station") == 0);
		assertEquals(0, DatabaseUtils.queryNumEntries(DB.getReadableDatabase(), "synchronize_favorite_place"));
	}

	@Test
	public void oneFavouriteAndOneAddressWithoutCoordinatesKeepTheCoordinatesAndClearTheOtherAddress() throws Exception {
		// Member 8 sends a walk preference, a Home entry pointing at Poi 820 and one Line
		// favourite, but no Work entry.
		startServices("{'8': {'preferences': [{'Key': 'WalkProfile', 'Value': 2}, {'Key': 'Other', 'Value': 9}],"
				+ " 'specific': [{'SpecificFavoriteType': 'Home', 'FavoriteType': 'Poi', 'Id': 820}], 'favorites': [{'i:type': 'Line', 'Id': 1}]}}");
		oUser user = G.app.getAppUser();
		// A home latitude and a whole work address are stored locally before the pull.
		user.setAddressLatitude("51.5");
		user.setWorkStreetId(5);
		user.setWorkLatitude("51.6");
		G.app.updateUser(user);
		setMember(8);
		new MemberSynchronize(G.app.context, 8).synchronizeFromServer();
		waitFor(() -> DB.getFavoriteLinesCount() == 1 && G.app.getAppUser().getStreetId() == 820 && G.app.getAppUser().getWalkingAndMeType() == 2);

		assertEquals(1, DB.getFavoriteLinesAsList().get(0).getId());
		assertEquals(0, DB.getFavoriteStopsCount());
		user = G.app.getAppUser();
		// Home type becomes 2, but the earlier latitude 51.5 is kept because the Poi entry brings
		// no coordinates.
		assertEquals("2 51.5", user.getHomeType() + " " + user.getAddressLatitude());
		// With no Work entry in the answer, work street, type and latitude are cleared to 0, 0 and
		// an empty string.
		assertEquals("0 0 ''", user.getWorkStreetId() + " " + user.getWorkType() + " '" + user.getWorkLatitude() + "'");
	}

	@Test
	public void errorStatusShowsTheSyncErrorAndEmptyAnswersClearTheFavourites() throws Exception {
		startServices("{'9': {'preferences': [{'Key': 'WalkProfile', 'Value': 1}, {'Key': 'BikeProfile', 'Value': 1}], 'specific': [], 'favorites': []}}");
		oUser user = G.app.getAppUser();
		user.setStreetId(4100);
		G.app.updateUser(user);
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Member 99 is absent from the members map, so the pull gets an error status and the home
		// screen shows the sync error.
		setMember(99);
		new MemberSynchronize(home, 99).synchronizeFromServer();
		waitFor(() -> find(home.getWindow().getDecorView(), home.getString(R.string.home_activity_favorite_synchronized_error)) != null);
		// After the error nothing local changed: the favourite stop and street 4100 remain.
		assertEquals(1, DB.getFavoriteStopsCount());
		assertEquals(4100, G.app.getAppUser().getStreetId());

		setMember(9);
		// Member 9's empty lists clear the favourite stops and the home street, while the walk
		// preference still arrives.
		new MemberSynchronize(home, 9).synchronizeFromServer();
		waitFor(() -> DB.getFavoriteStopsCount() == 0 && G.app.getAppUser().getStreetId() == 0 && G.app.getAppUser().getWalkingAndMeType() == 1);
	}
}
