/*
 * Checks that connecting to a device stores the records that the device logged. The device is set
 * up with two operations by hand. Pressing the home status button makes the app connect, and the
 * test waits until two "Manual" records are in the database. It also checks what the device
 * received and the upload flag.
 */
package com.pelmeren.securemotesmartapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.NearbyDevice;
import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.main.DeviceHome;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.AuditClass;

import hosts.BleDeviceStandIn;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** On connect the app reads the records that the device logged and keeps them for upload. */
public class AuditTrailReadTest extends JobTest {

	@Test
	public void recordsLoggedByTheDeviceAreReadOnConnectAndStored() throws Exception {
		Activity home = NearbyDevice.joinAndStart("RAS-AB0000000031");
		// Two operations by hand, false then true; they come back as the two "Manual" records
		// asserted below.
		BleDeviceStandIn lock = DeviceHome.device(server, "RAS-AB0000000031", "00:11:22:33:44:55").operateByHand(false).operateByHand(true);
		SecuRemoteSmartApp app = SecuRemoteSmartApp.get(home);

		home.findViewById(R.id.btnHomeStatus).performClick();
		// The wait pumps the lock while checking the database, so the connection and the read can
		// happen.
		assertTrue(NearbyDevice.run(() -> manual(app).size() == 2, 8000, lock));
		assertEquals(Arrays.asList("Internal Lock", "Internal Unlock"), manual(app));
		// Besides the stored records, 8 must be among what the lock received.
		assertTrue(lock.received().contains(8));
		// Storing the read records sets the upload flag to "1" for the ticker.
		assertEquals("1", app.getPreferences().getString("UploadAuditTrailService_Running", ""));
	}

	/** The operations of the stored records that the device logged (done by hand), newest first. */
	private static List<String> manual(SecuRemoteSmartApp app) {
		// Records with other user names are dropped, so only the ones the device logged are
		// compared.
		return app.getDbhelper().getAuditrialRecord("RAS-AB0000000031").stream()
				.filter(record -> "Manual".equals(record.getAud_username())).map(AuditClass::getAud_optReq)
				.collect(Collectors.toList());
	}
}
