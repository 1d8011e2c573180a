/*
 * Drives SRDeviceScreen, where a device's serial number is entered. The first test shows that a
 * too-short serial stops at an alert before the CheckPermission step. The second invites one
 * device, then adds a second device to the server with the same token. It finds that second device
 * nearby and goes through administrator login and user selection until the home screen opens on
 * it.
 */
package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;

import hosts.AndroidHost;
import hosts.BleDeviceStandIn;

import org.junit.Test;

/**
 * A device entered by hand is looked for only when its details are valid; "choose" registers it
 * into an existing account of the administrator: on a new install for one of the account's users, on an install
 * where the administrator is remembered into the stored account without signing in again.
 */
public class SRDeviceScreenTest extends JobTest {

	@Override
	public void uninstall() {
		DeviceHome.uninstall(server);
	}

	@Test
	public void shortSerialNumberIsRefusedBeforeLooking() throws Exception {
		// RAS-0001 is shorter than the full serials used in the other test, and the screen refuses
		// it.
		Activity device = DeviceHome.deviceScreen("RAS-0001");
		device.findViewById(R.id.srdevicescreen_txtcreateaccount).performClick();

		Intent alert = DeviceHome.nextStart(DialogActivity.class, 1000);
		assertEquals(device.getString(R.string.smart_enter_valid_serial_number), alert.getStringExtra("Content"));
		// No CheckPermission start within 500 ms means the search never began.
		assertNull(DeviceHome.nextStart(CheckPermission.class, 500));
	}

	@Test
	public void chooseRegistersTheDeviceIntoTheAdministratorsAccount() throws Exception {
		// The first device, invited with the same token, sets up the administrator's account; the
		// second is only known to the server, so choosing it must attach it to that account.
		AndroidHost.invitation("RAS-000000100001", "TOKEN12345");
		server.addDevice("RAS-000000100002", "TOKEN12345");
		BleDeviceStandIn lock = new BleDeviceStandIn("RAS-000000100002", "TOKEN12345", "00:11:22:33:44:66");
		// DeviceHome.found starts the search from the device screen with the choose option and the
		// lock nearby, and returns the activity that follows, here the login.
		Activity login = DeviceHome.found(DeviceHome.deviceScreen("RAS-000000100002"), R.id.srdevicescreen_txtchooseaccount, lock);
		assertEquals(ValidateAdminDetails.class, login.getClass());
		DeviceHome.signIn(login, "Secret123");
		assertTrue(AndroidHost.waitFor(login::isFinishing, 10000));

		Activity users = AndroidHost.follow(login);
		assertEquals(SelectUserScreen.class, users.getClass());
		assertTrue(AndroidHost.waitFor(() -> AndroidHost.describe(users.getWindow().getDecorView()).contains("Ann"), 10000));
		DeviceHome.type(users, R.id.choose_userdevicename, "Ann's tablet");
		users.findViewById(R.id.choose_register).performClick();
		Intent home = DeviceHome.nextStart(SecuRemoteSmart.class, 20000);
		assertEquals("RAS-000000100002", home.getStringExtra("serialnumber"));
		// Both devices sharing the AccountId proves the second was registered into the existing
		// account rather than a new one.
		assertEquals(server.devices().get("RAS-000000100001").get("AccountId"), server.devices().get("RAS-000000100002").get("AccountId"));
	}
}
