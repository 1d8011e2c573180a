/*
 * Follows the key fob path from the home screen through Users, the admin login, a user's devices
 * and add key fob. Each test builds a KeyFobStandIn with a name and address and makes it advertise
 * on every poll while the app searches. The checks then go to the server. A fob that answers well
 * becomes a Keyfob device of a new user and receives the lock's serial, key and name. A fob that
 * reports status 1 only raises a failure screen.
 */
package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;

import hosts.BleDeviceStandIn;
import hosts.KeyFobStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Base64;
import java.util.Map;

/** A key fob found nearby is configured for the account's device and added for a user of its own. */
public class AddKeyfobTest extends JobTest {

	/**
	 * Replaces JobTest's uninstall with DeviceHome's, given the test server.
	 */
	@Override
	public void uninstall() {
		DeviceHome.uninstall(server);
	}

	@Test
	public void keyFobIsConfiguredAndAddedAsADeviceOfItsOwnUser() throws Exception {
		String serial = "SRD-11AB00000003";
		KeyFobStandIn fob = new KeyFobStandIn("KEYFOB-0012", "00:11:22:33:44:F2");
		BleDeviceStandIn lock = addKeyfob(serial);
		assertTrue(DeviceHome.run(lock, () -> {
			// Advertising on every poll keeps the fob visible however long the app takes to start
			// its scan.
			fob.advertise(); // while the app looks for it
			return server.userDevices().stream().anyMatch(d -> fob.id().equals(d.get("Id")));
		}, 30000));
		Map<String, String> device = server.userDevices().stream().filter(d -> fob.id().equals(d.get("Id"))).findFirst().get();
		assertEquals("KEYFOB-0012", device.get("Name"));
		assertEquals("Keyfob", device.get("Type"));
		// The fob's user takes the numeric suffix of the fob's name as last name, so KEYFOB-0012
		// gives 0012.
		assertEquals("0012", server.users().get(device.get("UserId")).get("LastName"));
		// the fob now holds the lock's serial number and keys
		assertEquals(serial, new String(fob.packet(1)).trim());
		// Packet 3 must equal the server's CryptoKey1 after Base64 decoding; the MIME decoder
		// accepts line breaks in the stored text.
		assertArrayEquals(Base64.getMimeDecoder().decode(server.devices().get(serial).get("CryptoKey1")), fob.packet(3));
		assertEquals("KEYFOB-0012", new String(fob.packet(6)).trim());
	}

	@Test
	public void fobThatAnswersWithAnErrorIsNotAdded() throws Exception {
		// setStatus(1) makes the fob answer the configuration with a nonzero status.
		KeyFobStandIn fob = new KeyFobStandIn("KEYFOB-0013", "00:11:22:33:44:F3").setStatus(1);
		BleDeviceStandIn lock = addKeyfob("SRD-11AB00000004");
		assertTrue(DeviceHome.run(lock, () -> {
			fob.advertise();
			// The failure shows as a started activity whose Title extra names it, collected in
			// DeviceHome.started.
			return DeviceHome.started.stream().anyMatch(i -> "Key Fob Configuration Failed".equals(i.getStringExtra("Title")));
		}, 30000));
		assertTrue(server.userDevices().stream().noneMatch(d -> "Keyfob".equals(d.get("Type"))));
	}

	/** From the home screen: Users, the admin login, the first user, add key fob, and OK on its instructions. */
	private static BleDeviceStandIn addKeyfob(String serial) throws Exception {
		Activity home = DeviceHome.join(serial);
		BleDeviceStandIn lock = DeviceHome.device(server, serial, "00:11:22:33:44:F1");
		home.findViewById(R.id.home_bottom_row_users).performClick();
		DeviceHome.adminLogin(home);
		Activity users = DeviceHome.follow(home);
		users.findViewById(R.id.tv_name).performClick();
		Activity devices = DeviceHome.follow(users);
		devices.findViewById(R.id.txt_add_keyfob).performClick();
		assertEquals(AddKeyfob.class, DeviceHome.follow(devices).getClass());
		// The latest dialog holds the key fob instructions, and OK on it lets the app go on to
		// look for the fob.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
		return lock;
	}
}
