/*
 * Checks that a key fob stored only on the phone is later registered on the server, as a device of
 * a user made for it. The test logs in through the home screen's Users row to get the admin and
 * account ids. It inserts the fob with an empty user id, starts the upload service, and waits
 * until the database reports no fob left.
 */
package com.pelmeren.securemotesmartapp.bgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.main.DeviceHome;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.KeyfobModel;

import hosts.AndroidHost;

import org.junit.Test;

import java.util.Map;

/** A key fob that was set up while the server could not be reached is added later. */
public class UploadKeyFobTest extends JobTest {

	@Override
	public void uninstall() {
		DeviceHome.uninstall(server);
	}

	@Test
	public void pendingKeyFobBecomesADeviceOfItsOwnUser() throws Exception {
		SecuRemoteSmartApp app = (SecuRemoteSmartApp) DeviceHome.loginAfter(DeviceHome.home(server, "RAS-100001"),
				R.id.home_bottom_row_users).getApplication();
		// As AddKeyfob stores the fob that it configured, before the server is asked.
		KeyfobModel fob = new KeyfobModel();
		fob.setAdminId(app.getAdminId());
		fob.setAccountId(app.getAccountId());
		fob.setKeyfobId("0A1B2C3D4E5F60718293A4B5C6D7E8F9");
		fob.setKeyfobName("KEYFOB-0012");
		fob.setModelNumber("KF-1");
		// No user id is given. The asserts below find the fob's user on the server through the
		// device's UserId, with last name "0012", the number part of the fob's name.
		fob.setUserId("");
		app.getDbhelper().insertKeyfob(fob);

		app.callKeyfobUploadService();
		AndroidHost.idle(0);
		assertTrue(AndroidHost.waitFor(() -> !app.getDbhelper().isKeyfobLeft(), 20000));
		// The fob is the second user device that the server holds.
		Map<String, String> device = server.userDevices().get(1);
		assertEquals("0A1B2C3D4E5F60718293A4B5C6D7E8F9", device.get("Id"));
		assertEquals("KEYFOB-0012", device.get("Name"));
		assertEquals("Keyfob", device.get("Type"));
		assertEquals("0012", server.users().get(device.get("UserId")).get("LastName"));
		// The flag shows that callKeyfobUploadService ran.
		assertTrue(app.isCalledUploadKeyfobService);
	}
}
