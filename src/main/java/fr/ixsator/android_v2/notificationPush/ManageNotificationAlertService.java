package fr.ixsator.android_v2.notificationPush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import fr.ixsator.android_v2.app.G;

/**
 * Keeps the push alerts: asked with "AlertHelper" = 3, it removes those whose end has passed.
 */
public class ManageNotificationAlertService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or any other request only stops the service.
		if (intent != null && intent.getIntExtra("AlertHelper", 0) == 3) {
			G.app.getDB().removeObsoleteNotificationAlerts();
		}
		// Stopping by startId keeps the service running if a later start is pending.
		stopSelf(startId);
		// Not restarted after the system kills it.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
