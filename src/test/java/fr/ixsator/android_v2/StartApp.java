package fr.ixsator.android_v2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.ixsator.android_v2.dkbus.home.HomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Starts the app as its host would: the stand-in web services, the application, then the
 * launcher screen, and prints what the screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The services start before the screen so its first requests reach them. They are stopped
		// in finally, even when the screen fails.
		StandInServer services = TestNetwork.startServices();
		try {
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			// Runs one second of main-thread work, such as posted callbacks and answers, before
			// printing.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			print(home.getWindow().getDecorView());
		} finally {
			services.stop();
		}
	}

	private static void print(View view) {
		// Hidden or gone views are skipped together with everything under them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only non-empty texts are printed, depth-first in child order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("| " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
