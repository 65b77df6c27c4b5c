package fr.ixsator.android_v2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.panel.viewholder.BaseViewHolder;
import fr.ixsator.android_v2.dkbus.home.HomeActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * A small network for the tests: two cities, a bus and a train network, three lines and four
 * stops; and the stand-in web services on this machine.
 */
public class TestNetwork {

	public static void seed() {
		SQLiteDatabase db = G.app.getDB().getWritableDatabase();
		// Read in threes: a statement, then its two bound values.
		String[] statements = {
			"INSERT INTO network (id, name) VALUES (?, ?)", "1", "City Bus",
			"INSERT INTO network (id, name) VALUES (?, ?)", "2", "Regional Rail",
			"INSERT INTO transport_mode (id, name) VALUES (?, ?)", "1", "Bus",
			"INSERT INTO transport_mode (id, name) VALUES (?, ?)", "2", "Train",
			"INSERT INTO city (id, name) VALUES (?, ?)", "1", "Northport",
			"INSERT INTO city (id, name) VALUES (?, ?)", "2", "Westfield",
		};
		// Steps by 3, so the array length must stay a multiple of 3.
		for (int i = 0; i < statements.length; i += 3) {
			db.execSQL(statements[i], new Object[] { statements[i + 1], statements[i + 2] });
		}
		Object[][] lines = { { 1, "C1", "Coast 1", 1, 1 }, { 2, "C2", "Coast 2", 1, 1 }, { 3, "", "Northport - Capital", 2, 2 } };
		for (Object[] line : lines) {
			db.execSQL("INSERT INTO line (id, number, name, network_id, transport_mode_id) VALUES (?, ?, ?, ?, ?)", line);
		}
		Object[][] directions = { { 1, 1, "Station" }, { 1, 2, "Harbour" }, { 2, 1, "Beach" }, { 3, 1, "Capital" } };
		for (Object[] direction : directions) {
			db.execSQL("INSERT INTO line_sens (line_id, sens, name) VALUES (?, ?, ?)", direction);
		}
		// Stops 10 and 11 share logical stop 100, so anything keyed by logical stop sees one
		// Station.
		Object[][] stops = {
			{ 10, "Station", 100, "Station", 1, 1, 51.030, 2.368 },
			{ 11, "Station platform", 100, "Station", 1, 2, 51.031, 2.369 },
			{ 20, "Market Square", 200, "Market Square", 1, 1, 51.036, 2.377 },
			{ 30, "Harbour", 300, "Harbour", 2, 1, 51.010, 2.300 },
		};
		for (Object[] stop : stops) {
			db.execSQL("INSERT INTO stop (id, name, logical_id, logical_name, city_id, network_id, latitude, longitude) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", stop);
		}
		Object[][] lineStops = {
			{ 1, 1, 30, 0 }, { 1, 1, 20, 1 }, { 1, 1, 10, 2 },
			{ 1, 2, 10, 0 }, { 1, 2, 20, 1 }, { 1, 2, 30, 2 },
			{ 2, 1, 20, 0 },
			{ 3, 1, 11, 0 },
		};
		for (Object[] lineStop : lineStops) {
			db.execSQL("INSERT INTO line_stop (line_id, sens, stop_id, position) VALUES (?, ?, ?, ?)", lineStop);
		}
		db.execSQL("UPDATE state SET data = 1");
	}

	public static StandInServer startServices() throws Exception {
		return StandInServer.start("stubs/data/network.json");
	}

	/**
	 * Stops the stand-in, lets the answers still on their way reach the app, then clears the
	 * messages, so that nothing of one test runs in the next.
	 */
	public static void stopServices(StandInServer services) throws InterruptedException {
		services.stop();
		// Five rounds of 50 ms real sleep and 200 ms of main-looper time let answers from other
		// threads land before the messages are cleared.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		Crouton.cancelAllCroutons();
	}

	/**
	 * Waits, running the main thread meanwhile, for what the app does off it.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 100 rounds, about 5 s of real time. If the condition is still false after that,
		// the test fails.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Shows the data on the holder as an applet at the given status.
	 */
	public static void show(BaseViewHolder holder, final Object data, final IApplet.DataStatus status) {
		// Every applet built here has the signature "test".
		holder.update(new IApplet() {
			public Object getData() {
				return data;
			}

			public DataStatus getDataStatus() {
				return status;
			}

			public String getSignature() {
				return "test";
			}
		});
	}

	/**
	 * Opens the screen the home tile starts.
	 */
	public static Intent tap(HomeActivity home, int tileId) {
		View tile = home.findViewById(tileId);
		long now = SystemClock.uptimeMillis();
		// Down then up at the same time and point counts as a click. The returned intent is null
		// when no screen was started.
		tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		return shadowOf(home).getNextStartedActivity();
	}

	/**
	 * The text view under view that shows the text, or null.
	 */
	public static View find(View view, String text) {
		// Exact, case-sensitive match on the whole text. The first match in depth-first order
		// wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
