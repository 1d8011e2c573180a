/*
 * Checks lock and unlock from the home page. NearbyDevice joins and starts the app, and pumps the
 * device while waiting. The first test checks the device's state, the toast, the audit record and
 * the upload flag. The other two set battery level 8 and show that the block depends on the
 * device: the keypad lock still unlocks but will not lock, and the deadbolt will not unlock.
 */
package com.pelmeren.securemotesmartapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.NearbyDevice;
import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.main.DeviceHome;
import com.pelmeren.securemotesmartapp.main.DialogActivity;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.AuditClass;

import hosts.BleDeviceStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Lock and unlock from the home page over BLE; low battery blocks the operation by device family. */
public class LockUnlockTest extends JobTest {

	@Test
	public void homeButtonsUnlockAndLockTheDeviceAndAuditIt() throws Exception {
		Activity home = NearbyDevice.joinAndStart("RAS-AB0000000001");
		BleDeviceStandIn lock = DeviceHome.device(server, "RAS-AB0000000001", "00:11:22:33:44:55");

		home.findViewById(R.id.unlockDoor).performClick();
		assertTrue(NearbyDevice.run(() -> !lock.isLocked(), 8000, lock));
		// Waits for a toast before comparing, because the lock's state can change before the toast
		// shows.
		assertTrue(NearbyDevice.run(() -> ShadowToast.getTextOfLatestToast() != null, 3000, lock));
		assertEquals("Front door is unlocked.", ShadowToast.getTextOfLatestToast());
		SecuRemoteSmartApp app = SecuRemoteSmartApp.get(home);
		List<AuditClass> audit = app.getDbhelper().getAuditrialRecord("RAS-AB0000000001");
		// The unlock leaves at least one audit record and sets the upload flag to "1".
		assertFalse(audit.isEmpty());
		assertEquals("1", app.getPreferences().getString("UploadAuditTrailService_Running", ""));

		home.findViewById(R.id.lockDoor).performClick();
		assertTrue(NearbyDevice.run(lock::isLocked, 8000, lock));
		assertTrue(NearbyDevice.run(() -> "Front door is locked.".equals(ShadowToast.getTextOfLatestToast()), 3000, lock));
	}

	@Test
	public void veryLowBatteryBlocksOnlyLockOfAKeypadLock() throws Exception {
		Activity home = NearbyDevice.joinAndStart("SRD-11AB00000001");
		// Level 8 is low enough to block the operation for both devices in this file.
		BleDeviceStandIn keypad = DeviceHome.device(server, "SRD-11AB00000001", "00:11:22:33:44:55").setBatteryLevel(8);

		home.findViewById(R.id.unlockDoor).performClick();
		assertTrue(NearbyDevice.run(() -> !keypad.isLocked(), 8000, keypad));
		home.findViewById(R.id.lockDoor).performClick();
		// The lock is refused with a Low Battery dialog, and the keypad stays unlocked.
		assertTrue(NearbyDevice.run(LockUnlockTest::lowBatteryAlert, 8000, keypad));
		assertFalse(keypad.isLocked());
	}

	@Test
	public void veryLowBatteryBlocksUnlockOfADeadbolt() throws Exception {
		Activity home = NearbyDevice.joinAndStart("RAS-AB0000000002");
		BleDeviceStandIn deadbolt = DeviceHome.device(server, "RAS-AB0000000002", "00:11:22:33:44:55").setBatteryLevel(8);

		home.findViewById(R.id.unlockDoor).performClick();
		assertTrue(NearbyDevice.run(LockUnlockTest::lowBatteryAlert, 8000, deadbolt));
		// The refused unlock leaves the deadbolt locked.
		assertTrue(deadbolt.isLocked());
	}

	private static boolean lowBatteryAlert() {
		// Null when no DialogActivity is showing, which counts as no alert yet.
		DialogActivity alert = NearbyDevice.showing(DialogActivity.class);
		return alert != null && "Low Battery".equals(alert.getIntent().getStringExtra("Title"));
	}
}
