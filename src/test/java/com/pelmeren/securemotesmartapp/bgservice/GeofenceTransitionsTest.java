package com.pelmeren.securemotesmartapp.bgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;

import com.google.android.gms.location.Geofence;
import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.common.ScanDevicesInBackground;
import com.pelmeren.securemotesmartapp.main.DeviceHome;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Arriving at a device's location. Play services, which the app's GoogleApiClient cannot reach under
 * Robolectric, is played by the test: it reports the geofence transition to the app's PendingIntent action and
 * gives the service its location fix.
 */
public class GeofenceTransitionsTest extends JobTest {

	private static Location at(double latitude, double longitude) {
		Location location = new Location("fused");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/** The broadcast that Play services sends for a transition of the geofence of the device. */
	private static Intent transition(int type, String serialNumber, Location where) {
		Geofence geofence = new Geofence.Builder().setRequestId(serialNumber).setCircularRegion(40.0, -75.0, 600)
				.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
				.setExpirationDuration(Geofence.NEVER_EXPIRE).build();
		Parcel parcel = Parcel.obtain();
		((Parcelable) geofence).writeToParcel(parcel, 0);
		ArrayList<byte[]> geofences = new ArrayList<>();
		geofences.add(parcel.marshall());
		parcel.recycle();
		Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_RECEIVE_GEOFENCE");
		intent.putExtra("com.google.android.location.intent.extra.transition", type);
		intent.putExtra("com.google.android.location.intent.extra.geofence_list", geofences);
		intent.putExtra("com.google.android.location.intent.extra.triggering_location", where);
		return intent;
	}

	/**
	 * Android hands the broadcast to the receivers that the manifest declares for it (Robolectric resolves them
	 * but does not deliver to them).
	 */
	private static void deliver(Context context, Intent intent) throws Exception {
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(context, intent);
	}

	@Test
	public void arrivingStartsTheAutoConnectScanForTheDevice() throws Exception {
		SecuRemoteSmartApp app = SecuRemoteSmartApp.get(DeviceHome.home(server, "RAS-100001"));
		// The location set for the device earlier (AboutSRDevice); the phone was away since.
		app.getDbhelper().insertLocation("40.0", "-75.0", "RAS-100001", 1);

		Location here = at(40.001, -75.0);
		deliver(app, transition(Geofence.GEOFENCE_TRANSITION_ENTER, "RAS-100001", here));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		while (started != null && !GeofenceTransitionsIntentService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedService();
		}
		assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, started.getIntExtra("TransitionType", 0));
		assertEquals("RAS-100001", started.getStringExtra("TransitionId"));
		// The phone stays awake until the service has taken the transition.
		PowerManager.WakeLock awake = ShadowPowerManager.getLatestWakeLock();
		assertTrue(awake != null && awake.isHeld());

		GeofenceTransitionsIntentService service = Robolectric.buildService(GeofenceTransitionsIntentService.class, started)
				.create().get();
		service.onHandleIntent(started);
		assertFalse(awake.isHeld());
		service.onLocationChanged(here);
		boolean scanning = false;
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
			scanning |= scan.getClass().getName().startsWith(ScanDevicesInBackground.class.getName());
		}
		assertTrue(scanning);
	}
}
