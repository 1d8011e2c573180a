/*
 * Clears the stored firmware-update state and cancels notification 283 when the app's task is
 * removed, then stops itself. It cannot be bound, so it must be started to receive the
 * task-removed event.
 */
package com.pelmeren.securemotesmartapp.dfus;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class ActivityDestroyingNotifierService extends Service {

	@Override
	public IBinder onBind(Intent arg) {
		return null;
	}

	// once the task is removed, this service will be called
	@Override
	public void onTaskRemoved(Intent rootIntent) {

		// Any exception is swallowed, so a failure in one step leaves the later steps, including
		// stopSelf, unrun.
		try {

			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sharedPref.edit();
			// Both keys are reset together: the flag to false and the device entry to an empty
			// string.
			editor.putBoolean("isInDFUMode", false);
			editor.putString("currentDeviceInDFU", "");
			editor.apply();
			// dismiss the notification
			NotificationManager notificationManager = (NotificationManager)
					getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(283);
			stopSelf();

		}catch (Exception e){}
	}
	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system recreate the service after it is killed.
		return START_STICKY;
	}
}
