/*
 * Checks that the padlock gets nothing from the background scan while auto-unlock is switched off,
 * and is unlocked once it is switched on again. switchAutoUnlock toggles the setting through the
 * settings screen, and the two calls are made in order: the first turns the starting "on" state
 * off, and the second turns it back on.
 */
package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.NavigationView;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.NearbyDevice;
import com.pelmeren.securemotesmartapp.R;

import hosts.BleDeviceStandIn;

import org.junit.Test;

import java.util.Collections;

/** With auto-unlock on (as it starts), the background scan unlocks the padlock as soon as it finds it. */
public class PadLockAutoUnlockTest extends JobTest {

	@Test
	public void backgroundScanUnlocksThePadlockOnlyWhileAutoUnlockIsOn() throws Exception {
		Activity home = NearbyDevice.joinAndStart("PAD-AB0000000001");
		BleDeviceStandIn padlock = DeviceHome.device(server, "PAD-AB0000000001", "00:11:22:33:44:55");

		switchAutoUnlock(home);
		// The result of this wait is not asserted; the 4000 ms window only gives the scan a chance
		// to send something, and the next line checks that nothing arrived.
		NearbyDevice.run(() -> !padlock.received().isEmpty(), 4000, padlock);
		assertEquals(Collections.emptyList(), padlock.received());

		switchAutoUnlock(home);
		assertTrue(NearbyDevice.run(() -> !padlock.isLocked(), 10000, padlock));
		// Besides the unlocked state, the padlock's received values must include 52, the same
		// value ShippedDataTest reads for the Unlock write.
		assertTrue(padlock.received().contains(52));
	}

	/** The user opens the app settings from the drawer, taps the auto-unlock switch and goes back. */
	private static void switchAutoUnlock(Activity home) {
		((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_app_settings, 0);
		NearbyDevice.startScreens();
		SRSmartAppSettingsActivity settings = NearbyDevice.showing(SRSmartAppSettingsActivity.class);
		assertNotNull(settings);
		settings.findViewById(R.id.auto_unlock_on_off).performClick();
		// Finishing settings returns to the home activity, so the next toggle can start from its
		// drawer again.
		settings.finish();
	}
}
