/*
 * Checks that audit records kept in the app's database reach the server on a later tick of the
 * background ticker, and then count as synced. Each test stores records the way a device read
 * leaves them, with the running flag set to "1". It lets a little more than a minute pass, then
 * reads the server's list of received audits and the database's unsynced list. The server comes
 * from JobTest and is shared, so each test's home is removed again in uninstall.
 */
package com.pelmeren.securemotesmartapp.bgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.main.DeviceHome;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.AuditModel;

import hosts.AndroidHost;

import org.junit.Test;

import java.util.Map;

/** The audit records read from the devices go up to the server with the background ticker. */
public class UploadAuditTrailTest extends JobTest {

	@Override
	public void uninstall() {
		// Hands the shared server to DeviceHome.uninstall, the counterpart of the DeviceHome.home
		// call that each test makes.
		DeviceHome.uninstall(server);
	}

	/** A record as the device actor stores one that it read from a device (AddAuditLogforWeb). */
	private static void store(SecuRemoteSmartApp app, String serialNumber, String type, String status, String userName) {
		AuditModel audit = new AuditModel();
		audit.setSerailNumber(serialNumber);
		audit.setCommandName(type);
		audit.setStatus(status);
		audit.setUserName(userName);
		// The record carries this phone's id, and a fixed epoch so that the Timestamp assert below
		// can expect exactly "1700000000".
		audit.setUserUUID(Utils.getUdid());
		audit.setActualGlobalEpoch(1700000000L);
		app.getDbhelper().insertauditrecord(audit);
		// A device read leaves this flag at "1", as AuditTrailReadTest and LockUnlockTest assert;
		// the upload test later expects the ticker to put it back to "0".
		app.getPreferences().edit().putString("UploadAuditTrailService_Running", "1").apply();
	}

	@Test
	public void storedRecordsAreRecordedOnTheServer() throws Exception {
		SecuRemoteSmartApp app = (SecuRemoteSmartApp) DeviceHome.home(server, "RAS-100001").getApplication();
		// Source follows the user name: "Manual" is sent as "Manual" and any other name as "App".
		// Error is "0" for "Success", and "Error Code 12" gives "12".
		store(app, "RAS-100001", "2", "Success", "Ann's phone");
		store(app, "RAS-100001", "1", "Error Code 12", "Manual");
		// A device that left the account: the server refuses its record, which is not sent again.
		store(app, "RAS-100002", "1", "Success", "Manual");

		AndroidHost.idle(61000);
		// When no record is left, getUnSyncedAuditTrail gives null rather than an empty list, so
		// the refused RAS-100002 record must also have left the list.
		assertTrue(AndroidHost.waitFor(() -> app.getDbhelper().getUnSyncedAuditTrail() == null, 20000));
		// Only two records arrive, in the order they were stored; the refused one is not among
		// them.
		assertEquals(2, server.audits().size());
		Map<String, String> byApp = server.audits().get(0);
		assertEquals("RAS-100001", byApp.get("SerialNumber"));
		assertEquals("App", byApp.get("Source"));
		assertEquals("2", byApp.get("Type"));
		assertEquals("0", byApp.get("Error"));
		assertEquals("1700000000", byApp.get("Timestamp"));
		assertEquals("Manual", server.audits().get(1).get("Source"));
		assertEquals("12", server.audits().get(1).get("Error"));
		// A further tick with nothing left to send sets the flag back to "0".
		AndroidHost.idle(61000);
		assertEquals("0", app.getPreferences().getString("UploadAuditTrailService_Running", null));
		assertNull(app.getDbhelper().getUnSyncedAuditTrail());
	}

	@Test
	public void aRecordWithoutAUserNameHoldsBackNoOther() throws Exception {
		SecuRemoteSmartApp app = (SecuRemoteSmartApp) DeviceHome.home(server, "RAS-100001").getApplication();
		// The record with the empty user name is stored first, yet the record after it still goes
		// up, so this record does not stop the queue.
		store(app, "RAS-100001", "2", "Success", "");
		store(app, "RAS-100001", "1", "Success", "Manual");

		AndroidHost.idle(61000);
		// Here the list is not null: it holds just the empty-name record, which stays unsynced.
		assertTrue(AndroidHost.waitFor(() -> app.getDbhelper().getUnSyncedAuditTrail().size() == 1, 20000));
		assertEquals(1, server.audits().size());
		assertEquals("Manual", server.audits().get(0).get("Source"));
	}
}
