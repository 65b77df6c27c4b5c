/*
 * Robolectric tests of JourneySynthesisActivity, which lists the journey solutions between a start
 * and an arrival. setUp seeds the data, starts the services and sets the user's journey type to 0
 * at 08:00, and the expected times in the tests follow from that. A test opens the activity either
 * through the home and journey screens or with an intent holding the id of a journey saved by
 * journey(), then waits for result rows. Stop choice is driven by pickStop, which performs the
 * lifecycle and the activity-result hand-off that Robolectric does not do by itself.
 */
package fr.ixsator.android_v2.dkbus.journey;

import static fr.ixsator.android_v2.TestNetwork.find;
import static fr.ixsator.android_v2.TestNetwork.tap;
import static fr.ixsator.android_v2.TestNetwork.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.TestNetwork;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dkbus.R;
import fr.ixsator.android_v2.dkbus.home.HomeActivity;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.journey.JourneyDetailedActivity;
import fr.ixsator.android_v2.journey.JourneySelectActivity;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class JourneySynthesisActivityTest {

	private StandInServer services;

	@Before
	public void setUp() throws Exception {
		TestNetwork.seed();
		services = TestNetwork.startServices();
		// Type 0 and the 08:00 departure are the basis for the departures 08:00, 08:01 and 08:02
		// that the tests expect.
		setUser(0, "15/01/2099 : 08:00");
	}

	@After
	public void tearDown() throws Exception {
		TestNetwork.stopServices(services);
	}

	/**
	 * The app user is changed in place and passed to updateUser, so the activity built afterwards
	 * reads these values.
	 */
	private static void setUser(int journeyType, String journeyHour) {
		oUser user = G.app.getAppUser();
		user.setJourneyType(journeyType);
		user.setJourneyHour(journeyHour);
		G.app.updateUser(user);
	}

	/**
	 * Saves a journey between two seeded stops, copying their names and coordinates. The arrival
	 * type is always 1. A start type of 5 leaves the start latitude empty, which the no-position
	 * case relies on.
	 */
	private static oJourney journey(int startType, int fromStopId, int toStopId) {
		oStop from = G.app.getDB().getStop(fromStopId);
		oStop to = G.app.getDB().getStop(toStopId);
		oJourney journey = new oJourney();
		journey.setStart(startType, from.getId(), "", from.getName(), "", startType == 5 ? "" : "" + from.getLatitude(), "" + from.getLongitude());
		journey.setArrival(1, to.getId(), "", to.getName(), "", "" + to.getLatitude(), "" + to.getLongitude());
		journey.save();
		return journey;
	}

	/**
	 * setup() takes the activity through create, start and resume before the test uses it.
	 */
	private static JourneySynthesisActivity synthesis(Intent intent) {
		return Robolectric.buildActivity(JourneySynthesisActivity.class, intent).setup().get();
	}

	private static JourneySynthesisActivity synthesis(oJourney journey) {
		return synthesis(new Intent().putExtra(JourneySynthesisActivity.INTENT_EXTRA_JOURNEY_ID, journey.getId()));
	}

	/**
	 * The results group's first child is skipped, so a screen with three solutions gives three
	 * rows.
	 */
	private static List<View> rows(JourneySynthesisActivity synthesis) {
		ViewGroup results = synthesis.findViewById(R.id.journeysynthesis_activity_ll_results);
		List<View> rows = new ArrayList<View>();
		for (int i = 1; i < results.getChildCount(); i++) {
			rows.add(results.getChildAt(i));
		}
		return rows;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * The arguments are pairs of action and x, and y is fixed at 10. The event times step by i *
	 * 10 ms, so the pairs at i = 0, 2 and 4 land at +0, +20 and +40 ms. The events go straight to
	 * the row, not through the window.
	 */
	private static void touch(View row, int... actionsAndX) {
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < actionsAndX.length; i += 2) {
			row.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, actionsAndX[i], actionsAndX[i + 1], 10, 0));
		}
	}

	/**
	 * Focusing the field starts JourneySelectActivity, which is built from the captured intent
	 * while the synthesis is paused and stopped as if hidden. After the matching stop is clicked,
	 * the synthesis is restarted, given the result and resumed, in the order a real return would
	 * follow.
	 */
	private static void pickStop(ActivityController<JourneySynthesisActivity> controller, int fieldId, String stopName) {
		JourneySynthesisActivity synthesis = controller.get();
		synthesis.findViewById(fieldId).requestFocus();
		Intent select = shadowOf(synthesis).getNextStartedActivity();
		JourneySelectActivity selectActivity = Robolectric.buildActivity(JourneySelectActivity.class, select).setup().get();
		controller.pause().stop();
		ListView stops = (ListView) ((ViewGroup) selectActivity.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < stops.getCount(); i++) {
			// The " (" suffix matches a row such as "Station (Northport)" but not a longer name
			// that only begins with the same word.
			if (stops.getItemAtPosition(i).toString().startsWith(stopName + " (")) {
				stops.performItemClick(null, i, i);
			}
		}
		// 20 is the result code the select screen must set after a pick. It is passed back with
		// null data, as the synthesis is expected to read the choice elsewhere.
		assertEquals(20, shadowOf(selectActivity).getResultCode());
		controller.restart();
		shadowOf(synthesis).receiveResult(select, 20, null);
		controller.resume();
	}

	@Test
	public void journeyTileLeadsToChosenStopsAndTheirSolutions() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		JourneyActivity journeyActivity = Robolectric.buildActivity(JourneyActivity.class, tap(home, R.id.home_ll_trajet)).setup().get();
		// The first item of the dialog that JourneyActivity shows starts the synthesis. The car
		// test picks item 1 instead.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent synthesisIntent = shadowOf(journeyActivity).getNextStartedActivity();
		ActivityController<JourneySynthesisActivity> controller = Robolectric.buildActivity(JourneySynthesisActivity.class, synthesisIntent).setup();
		final JourneySynthesisActivity synthesis = controller.get();
		final View search = synthesis.findViewById(R.id.journeysynthesis_activity_ll_search);
		// A visible search panel shows the activity has settled while no complete journey is set
		// yet.
		waitFor(() -> search.getVisibility() == View.VISIBLE);

		pickStop(controller, R.id.journeysynthesis_activity_et_start, "Station");
		waitFor(() -> search.getVisibility() == View.VISIBLE);
		pickStop(controller, R.id.journeysynthesis_activity_et_arrival, "Station");
		// Choosing the same stop at both ends must show the same-stop error before a different
		// arrival is picked.
		waitFor(() -> find(synthesis.getWindow().getDecorView(), synthesis.getString(R.string.journey_activity_error_start_and_arrival_are_same)) != null);
		pickStop(controller, R.id.journeysynthesis_activity_et_arrival, "Harbour");
		waitFor(() -> rows(synthesis).size() == 3);

		assertEquals("Station (Northport)", text(synthesis.getWindow().getDecorView(), R.id.journeysynthesis_activity_et_start));
		assertEquals("Harbour (Westfield)", text(synthesis.getWindow().getDecorView(), R.id.journeysynthesis_activity_et_arrival));
		// The departures run one minute apart from 08:00, and each solution takes 12 minutes with
		// no change on line C1.
		String[] departures = { "08:00", "08:01", "08:02" };
		for (int i = 0; i < 3; i++) {
			View row = rows(synthesis).get(i);
			assertEquals(departures[i], text(row, R.id.journeysynthesis_display_tv_departure));
			assertEquals("12min", text(row, R.id.journeysynthesis_display_tv_duration));
			assertEquals("0", text(row, R.id.journeysynthesis_display_tv_change));
			LinearLayout modes = row.findViewById(R.id.journeysynthesis_display_ll_modes);
			// In the modes strip, child 0 is a group holding the mode icon and child 1 is the line
			// label.
			assertTrue(((ViewGroup) modes.getChildAt(0)).getChildAt(0) instanceof ImageView);
			assertEquals("C1", ((TextView) modes.getChildAt(1)).getText().toString());
		}

		// A down and an up at the same x make a tap rather than a swipe, which opens the detail of
		// the second solution, the one leaving at 08:01.
		touch(rows(synthesis).get(1), MotionEvent.ACTION_DOWN, 10, MotionEvent.ACTION_UP, 10);
		JourneyDetailedActivity detailed = Robolectric.buildActivity(JourneyDetailedActivity.class, shadowOf(synthesis).getNextStartedActivity()).setup().get();
		ListView sections = (ListView) ((ViewGroup) detailed.findViewById(android.R.id.content)).getChildAt(0);
		// The header gives the date, the departure and arrival times, and the duration. The
		// section below names the bus line.
		assertEquals("15/01/2099 08:01 - 08:13 (12 min)", sections.getItemAtPosition(0).toString());
		assertEquals("08:01 - 08:13 Bus C1", sections.getItemAtPosition(1).toString());

		// The return menu item ends with result 70. Once JourneyActivity receives it, it starts a
		// synthesis for a journey whose start and arrival are swapped.
		shadowOf(synthesis).clickMenuItem(R.id.menu_journeysynthesis_return);
		assertEquals(70, shadowOf(synthesis).getResultCode());
		shadowOf(journeyActivity).receiveResult(synthesisIntent, 70, shadowOf(synthesis).getResultIntent());
		Intent returnIntent = shadowOf(journeyActivity).getNextStartedActivity();
		oJourney back = G.app.getDB().getJourney(returnIntent.getIntExtra(JourneySynthesisActivity.INTENT_EXTRA_JOURNEY_ID, 0));
		assertEquals("Harbour > Station", back.getStartName() + " > " + back.getArrivalName());
	}

	@Test
	public void pairWithoutTripOrUnknownPositionShowsNoSolutionAndSearchButton() throws Exception {
		// Each case pairs a start type with the message expected for stops 20 to 30. Type 1 gives
		// the no-solution text, and type 5 has no start latitude, so it gives the no-position
		// text.
		int[][] cases = { { 1, R.string.journeysynthesis_activity_no_solution_description }, { 5, R.string.journeysynthesis_activity_no_solution_no_position } };
		for (int[] c : cases) {
			final JourneySynthesisActivity synthesis = synthesis(journey(c[0], 20, 30));
			waitFor(() -> rows(synthesis).size() == 1);
			// With no solution, the only row is a plain TextView holding the message.
			assertEquals(synthesis.getString(c[1]), ((TextView) rows(synthesis).get(0)).getText().toString());
			assertEquals(View.VISIBLE, synthesis.findViewById(R.id.journeysynthesis_activity_ll_search).getVisibility());
		}
	}

	@Test
	public void carChosenForTheJourneyAsksCarThenBicycleThenPublicTransport() throws Exception {
		JourneyActivity journeyActivity = Robolectric.buildActivity(JourneyActivity.class).setup().get();
		// Item 1 chooses the car. The expected rows then come in the order car, bicycle, public
		// transport.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ActivityController<JourneySynthesisActivity> controller = Robolectric.buildActivity(JourneySynthesisActivity.class, shadowOf(journeyActivity).getNextStartedActivity()).setup();
		final JourneySynthesisActivity synthesis = controller.get();
		waitFor(() -> synthesis.findViewById(R.id.journeysynthesis_activity_ll_search).getVisibility() == View.VISIBLE);
		pickStop(controller, R.id.journeysynthesis_activity_et_start, "Station");
		waitFor(() -> synthesis.findViewById(R.id.journeysynthesis_activity_ll_search).getVisibility() == View.VISIBLE);
		pickStop(controller, R.id.journeysynthesis_activity_et_arrival, "Harbour");
		waitFor(() -> rows(synthesis).size() == 3);

		// The third value is the distance for the road modes and the line name for public
		// transport.
		String[][] expected = { { "Car", "08:09", "6.4km" }, { "Bicycle", "08:21", "5.6km" }, { "Public transport", "08:12", "C1" } };
		for (int i = 0; i < 3; i++) {
			View row = rows(synthesis).get(i);
			assertEquals(expected[i][0], text(row, R.id.journeysynthesis_display_tv_mode));
			assertEquals(expected[i][1], text(row, R.id.journeysynthesis_display_tv_arrival));
			LinearLayout modes = row.findViewById(R.id.journeysynthesis_display_ll_modes);
			assertEquals(expected[i][2], ((TextView) modes.getChildAt(1)).getText().toString());
		}
	}

	@Test
	public void carOnAWalkableTripWithoutBicycleAsksCarThenPublicTransportThenWalkingOnce() throws Exception {
		// A walking limit of 6000 and buses as the only transport mode are expected to drop the
		// bicycle row and add a walking row. commit() writes before the activity reads the
		// preferences.
		PreferenceManager.getDefaultSharedPreferences(G.app.context).edit().putString("max_walk_distance", "6000")
				.putStringSet("transport_modes", Collections.singleton("BUS")).commit();
		oJourney journey = journey(1, 10, 30);
		// The journey's own mode id is set to 1 before the save, and the expected order then
		// begins with Car.
		journey.setModeId(1);
		journey.save();
		final JourneySynthesisActivity synthesis = synthesis(journey);
		// At least three rows are awaited because only the first three are checked, in the order
		// car, public transport, walking.
		waitFor(() -> rows(synthesis).size() >= 3);

		String[] modes = { "Car", "Public transport", "Walking" };
		for (int i = 0; i < 3; i++) {
			assertEquals(modes[i], text(rows(synthesis).get(i), R.id.journeysynthesis_display_tv_mode));
		}
	}

	@Test
	public void aFavouritePickedInTheDialogShowsItsStartAndArrival() throws Exception {
		oFavoriteJourney favourite = new oFavoriteJourney();
		// The favourite holds the journey from stop 10 to stop 30, while the screen opens on the
		// reverse journey. Picking the favourite must flip the fields back.
		favourite.setId(journey(1, 10, 30).getId());
		G.app.getDB().insertFavoriteJourney(favourite);
		final JourneySynthesisActivity synthesis = synthesis(journey(1, 30, 10));
		waitFor(() -> rows(synthesis).size() == 3);
		shadowOf(synthesis).clickMenuItem(R.id.journey_favorite);
		((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 0, 0);
		waitFor(() -> rows(synthesis).size() == 3);

		// The favourite stores plain stop names, so no town suffix appears, unlike the fields
		// filled by pickStop.
		assertEquals("Station", text(synthesis.getWindow().getDecorView(), R.id.journeysynthesis_activity_et_start));
		assertEquals("Harbour", text(synthesis.getWindow().getDecorView(), R.id.journeysynthesis_activity_et_arrival));
	}

	@Test
	public void arriveByChosenWithTheTimeListsSolutionsArrivingByIt() throws Exception {
		final JourneySynthesisActivity synthesis = synthesis(journey(1, 10, 30));
		waitFor(() -> rows(synthesis).size() == 3);
		// The time button opens a TimePickerDialog. After 10:00 is confirmed, item 1 of the dialog
		// that follows chooses arrive-by.
		synthesis.findViewById(R.id.journeysynthesis_activity_btn_time).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(10, 0);
		time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> rows(synthesis).size() == 3);

		// In arrive-by mode the arrivals count back one minute from the chosen 10:00.
		String[] arrivals = { "10:00", "09:59", "09:58" };
		for (int i = 0; i < 3; i++) {
			assertEquals(arrivals[i], text(rows(synthesis).get(i), R.id.journeysynthesis_display_tv_arrival));
		}
		assertEquals("Arrive by", text(synthesis.getWindow().getDecorView(), R.id.journeysynthesis_activity_tv_type));
	}

	@Test
	public void swipedRowGoesAndTheOthersKeepAlternateColours() throws Exception {
		final JourneySynthesisActivity synthesis = synthesis(journey(1, 10, 30));
		waitFor(() -> rows(synthesis).size() == 3);
		final View first = rows(synthesis).get(0);

		// The row is pressed at x 300 and dragged left to 10 before release, a swipe that removes
		// it. The wait holds until that row is detached and the list is refilled to three.
		touch(first, MotionEvent.ACTION_DOWN, 300, MotionEvent.ACTION_MOVE, 250, MotionEvent.ACTION_MOVE, 100, MotionEvent.ACTION_MOVE, 10, MotionEvent.ACTION_UP, 10);
		waitFor(() -> first.getParent() == null && rows(synthesis).size() == 3);

		View second = rows(synthesis).get(1);
		// A down followed by a cancel leaves the row unpressed, so the background read below is
		// its alternating colour.
		touch(second, MotionEvent.ACTION_DOWN, 10, MotionEvent.ACTION_CANCEL, 10);
		assertEquals(synthesis.getColor(R.color.background_line_adapter_dark), ((ColorDrawable) second.getBackground()).getColor());
		// The third row now departs at 08:03, so a further solution was loaded in place of the
		// swiped one.
		assertEquals("08:03", text(rows(synthesis).get(2), R.id.journeysynthesis_display_tv_departure));
	}

	@Test
	public void favouriteRecentReturnAndDateButtons() throws Exception {
		final oJourney journey = journey(1, 10, 30);
		final JourneySynthesisActivity synthesis = synthesis(journey);
		waitFor(() -> rows(synthesis).size() == 3);

		// The favourite menu item must store the current journey as a favourite.
		shadowOf(synthesis).clickMenuItem(R.id.menu_journeysynthesis_favorite);
		assertNotNull(G.app.getDB().getFavoriteJourney(journey.getId()));
		// Both the favourites dialog and the recents dialog must list only this journey.
		for (int item : new int[] { R.id.journey_favorite, R.id.journey_recent }) {
			shadowOf(synthesis).clickMenuItem(item);
			ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
			assertEquals(1, list.getCount());
			assertEquals("Station > Harbour", list.getItemAtPosition(0).toString());
		}
		// A checked item stands for a journey that is already a favourite, so selecting it must
		// remove the favourite.
		synthesis.onOptionsItemSelected(new RoboMenuItem(R.id.menu_journeysynthesis_favorite).setCheckable(true).setChecked(true));
		assertNull(G.app.getDB().getFavoriteJourney(journey.getId()));

		synthesis.findViewById(R.id.journeysynthesis_activity_btn_date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 1 is February. The stored hour keeps 08:00
		// and only the day changes to 20/02.
		date.updateDate(2099, 1, 20);
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("20/02/2099 : 08:00", G.app.getAppUser().getJourneyHour());
		waitFor(() -> rows(synthesis).size() == 3);
		assertEquals("20/02/2099", ((TextView) synthesis.findViewById(R.id.journeysynthesis_activity_btn_date)).getText().toString());
	}
}
