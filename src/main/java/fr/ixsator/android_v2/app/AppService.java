package fr.ixsator.android_v2.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service of the app; it stops once the app is sent to the background.
 */
public class AppService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Any other value, or a missing extra read as 0, leaves the service running.
		if (intent != null && intent.getLongExtra("app_state_background", 0L) == 1L) {
			stopSelf();
		}
		// The system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
