/*
 * Checks the exit path of GeofenceTransitionsIntentService. The lock's server record says it is
 * bridged, connected and in state 1, and the phone has a stored location for it with GPS on. The
 * service is started with an exit intent and then given a location update. The app must then query
 * the server, which records one operation, and post a notification whose tap opens the home screen
 * on that lock.
 */
package com.pelmeren.securemotesmartapp.bgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.Geofence;
import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.main.DeviceHome;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;

import hosts.AndroidHost;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/** Leaving home with the door left unlocked: the app asks the bridge for its state and warns. */
public class GeofenceExitTest extends JobTest {

	@Test
	public void leavingWithTheDoorUnlockedShowsAWarning() throws Exception {
		String code = AndroidHost.invitation("RAS-100001", "TOKEN1");
		// The server's live map, so the puts below change what the app reads when it joins.
		Map<String, String> lock = server.devices().get("RAS-100001");
		lock.put("AssignedBridge", "True");
		lock.put("Connected", "True");
		lock.put("State", "1");
		SecuRemoteSmartApp app = SecuRemoteSmartApp.get(DeviceHome.join(server, code));
		// Where "set location" placed the lock's geofence, and GPS on.
		app.getDbhelper().insertLocation("40.0", "-75.0", "RAS-100001", 0);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		// What GeofenceTransitionsReceiver hands on for the exit, then the location fix that the service asks for.
		Intent exit = new Intent(app, GeofenceTransitionsIntentService.class)
				.putExtra("TransitionType", Geofence.GEOFENCE_TRANSITION_EXIT).putExtra("TransitionId", "RAS-100001")
				.putExtra("TransitionId_lat", "40.01").putExtra("TransitionId_log", "-75.0");
		GeofenceTransitionsIntentService service = Robolectric.buildService(GeofenceTransitionsIntentService.class, exit)
				.create().startCommand(0, 1).get();
		// The condition is never true, so this always waits the full 1.5 seconds, letting the
		// service ask for a location before one arrives.
		AndroidHost.waitFor(() -> false, 1500);
		Location away = new Location("fused");
		// 0.01 degrees of latitude is about 1.1 km north of the stored 40.0, -75.0.
		away.setLatitude(40.01);
		away.setLongitude(-75.0);
		service.onLocationChanged(away);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(AndroidHost.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 20000));
		// The server holds only this test's operations, so the first one recorded is the state
		// query, with type 99.
		assertEquals("99", server.operations().values().iterator().next().get("OperationType"));
		Notification warning = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Front door is left unlock, you can lock it using Acme Home", shadowOf(warning).getContentText().toString());
		// getSavedIntent gives the intent wrapped in the notification's PendingIntent.
		Intent tap = shadowOf(warning.contentIntent).getSavedIntent();
		assertEquals(SecuRemoteSmart.class.getName(), tap.getComponent().getClassName());
		assertEquals("RAS-100001", tap.getStringExtra("serialnumber"));
	}
}
