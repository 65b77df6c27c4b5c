/*
 * Robolectric tests of the home screen of DkBusApplication: the start-up warning, the activity
 * each tile opens, the menu popup leading to settings, and the two quit dialogs. start() builds
 * the activity and then runs one second of main-looper time, so work posted during start-up has
 * run before anything is checked. No data is seeded and no services are started in this class, and
 * the first test expects the no-data warning.
 */
package fr.ixsator.android_v2.dkbus.home;

import static fr.ixsator.android_v2.TestNetwork.find;
import static fr.ixsator.android_v2.TestNetwork.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.disruptions.DisruptionsHomeActivity;
import fr.ixsator.android_v2.dkbus.R;
import fr.ixsator.android_v2.dkbus.app.DkBusApplication;
import fr.ixsator.android_v2.favorites.FavoritesHomeActivity;
import fr.ixsator.android_v2.hour.HourStationActivity;
import fr.ixsator.android_v2.hour.HourStopLineActivity;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsActivity;

import java.time.Duration;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@After
	public void clearMessages() {
		// Pending Crouton messages, such as the no-data warning, are cancelled so they cannot leak
		// into the next test.
		Crouton.cancelAllCroutons();
	}

	private HomeActivity start() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Idling for one second runs delayed messages posted during start-up. Without it, the
		// no-data text would not be on screen yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return home;
	}

	@Test
	public void appStartsOnHomeScreenAndWarnsOfMissingData() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof DkBusApplication);
		// G.app must be the same object as the running application, because the other tests reach
		// the database and the user through it.
		assertSame(RuntimeEnvironment.getApplication(), G.app);

		HomeActivity home = start();

		View screen = home.getWindow().getDecorView();
		assertNotNull(find(screen, home.getString(R.string.home_journey)));
		assertNotNull(find(screen, home.getString(R.string.no_data)));
	}

	@Test
	public void eachTileOpensItsScreen() {
		HomeActivity home = start();
		// Each pair holds a tile's view id and the activity class it must start. tap returns the
		// intent that was started.
		Object[][] tiles = {
			{ R.id.home_ll_trajet, JourneyActivity.class },
			{ R.id.home_ll_horaires, HourStopLineActivity.class },
			{ R.id.home_ll_aProximite, MapProximityActivity.class },
			{ R.id.home_ll_favoris, FavoritesHomeActivity.class },
			{ R.id.home_ll_disruptions, DisruptionsHomeActivity.class },
			{ R.id.home_ll_network, HourStationActivity.class },
		};
		for (Object[] tile : tiles) {
			assertEquals(((Class<?>) tile[1]).getName(), tap(home, (Integer) tile[0]).getComponent().getClassName());
		}
	}

	@Test
	public void menuKeyShowsPopupWhoseSettingsButtonOpensSettings() {
		HomeActivity home = start();
		// This clears an activity that may have been started during start-up, so the later
		// getNextStartedActivity returns the one the settings button starts.
		shadowOf(home).getNextStartedActivity();

		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.home_popup_menu_settings).performClick();

		// Clicking the settings entry must also dismiss the popup.
		assertFalse(popup.isShowing());
		assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAsksThenQuitSendsBackgroundStateAndFinishes() {
		HomeActivity home = start();

		home.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The main looper is idled so the work after the positive click runs before the service
		// and finishing checks.
		shadowOf(Looper.getMainLooper()).idle();

		Intent service = shadowOf(home.getApplication()).getNextStartedService();
		assertNotNull(service);
		// The default of 0 makes a missing extra fail as well as a wrong value.
		assertEquals(1L, service.getLongExtra("app_state_background", 0L));
		assertTrue(home.isFinishing());
	}

	@Test
	public void quitWithPlannedJourneysAsksToKeepTrackingAndNoTurnsItOff() {
		HomeActivity home = start();
		// A planned journey whose arrival date lies far in the future makes finishApp ask about
		// tracking before it quits.
		G.app.getDB().getWritableDatabase().execSQL("INSERT INTO journey_detailed (journey_id, arrival_date, planned) VALUES (?, ?, ?)", new Object[] { 1, "01/01/2099 10:00:00", 1 });

		home.finishApp();
		AlertDialog tracking = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// While the tracking question is open, the activity must not be finishing yet.
		assertFalse(home.isFinishing());
		// The negative answer must switch journey tracking off in Settings and still finish the
		// activity.
		tracking.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(Settings.isJourneyTrackingEnabled(home));
		assertTrue(home.isFinishing());
	}
}
