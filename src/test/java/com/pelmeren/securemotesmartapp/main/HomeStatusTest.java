package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.NearbyDevice;
import com.pelmeren.securemotesmartapp.R;

import hosts.BleDeviceStandIn;

import org.junit.Test;

/**
 * The home status button connects to the device and shows the state that it reports (the server last
 * saw it locked), with the battery level that it reports.
 */
public class HomeStatusTest extends JobTest {

	@Test
	public void statusButtonShowsTheLockStateAndBatteryLevel() throws Exception {
		Activity home = NearbyDevice.joinAndStart("RAS-AB0000000011");
		BleDeviceStandIn lock = DeviceHome.device(server, "RAS-AB0000000011", "00:11:22:33:44:55").setBatteryLevel(57).setLocked(false);
		ImageView status = home.findViewById(R.id.btnHomeStatus);

		status.performClick();
		assertTrue(NearbyDevice.run(() -> status.getDrawable() != null
				&& shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.home_door_unlocked, 8000, lock));
		assertEquals("57%", ((TextView) home.findViewById(R.id.battery_percentage)).getText().toString());
	}
}
