/*
 * Checks the data a new install copies on first start. The first test opens the asset database
 * through BleDbHelper. It walks from the RAS device id to a service and one of its
 * characteristics, then reads the operation lists that commands are built from. The second test
 * checks that the message and hint JSON files are in the files folder and that screens get their
 * texts by key, including a fallback for an unknown key.
 */
package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.dbhelper.BleDbHelper;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationModel;

import hosts.AndroidHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * The data the app ships. A new install copies the asset database, which the BLE
 * operations are read from, and the message and hint files, from which each screen takes its texts.
 */
public class ShippedDataTest extends JobTest {

	@Test
	public void newInstallOpensTheAssetDatabaseWithTheDeviceOperations() {
		SecuRemoteSmartApp app = (SecuRemoteSmartApp) RuntimeEnvironment.getApplication();
		// A non-zero length shows the asset was copied with content, not just created empty.
		assertTrue(new File(AndroidHost.DATABASES, "hickory_smart.db").length() > 0);
		BleDbHelper db = app.getDbhelper();
		// A new install has no stored SR devices yet, so the list comes back empty.
		assertTrue(db.existSRDevicesList(true).isEmpty());

		// The service and characteristic lookups both take the id from getDeviceId, so each lookup
		// depends on the one before it.
		int ras = db.getDeviceId("RAS");
		int service = db.getServiceIdFromUUIDAndDeviceId(UUID.fromString("60316469-45a2-4d08-9863-70c41a134cf5"), ras);
		assertTrue(db.getCharacteristicsOfService(service, ras).containsKey("60312c01-45a2-4d08-9863-70c41a134cf5"));

		// Unlock is a single Write of the value 52 to that same characteristic and service.
		List<OperationModel> unlock = db.performOperation("Unlock", ras);
		assertEquals(1, unlock.size());
		assertEquals("Write", unlock.get(0).getOperation());
		assertEquals("52", unlock.get(0).getValue());
		assertEquals("60312c01-45a2-4d08-9863-70c41a134cf5", unlock.get(0).getCharUUID());
		assertEquals("60316469-45a2-4d08-9863-70c41a134cf5", unlock.get(0).getServiceUUID());

		// A command that reads its answer: the write first, then the long read of 200 bytes.
		List<OperationModel> audit = db.performOperation("ReadAuditTrail", ras);
		assertEquals(2, audit.size());
		assertEquals("Write", audit.get(0).getOperation());
		assertEquals("Read", audit.get(1).getOperation());
		assertEquals(200, audit.get(1).getCharLength());
		// An unknown command gives an empty list rather than an exception.
		assertTrue(db.performOperation("NoSuchCommand", ras).isEmpty());
	}

	@Test
	public void startReadsTheMessagesAndHintsThatScreensAskForByKey() {
		SecuRemoteSmartApp app = (SecuRemoteSmartApp) RuntimeEnvironment.getApplication();
		assertTrue(new File(app.getFilesDir(), "messages_hickory.json").exists());
		assertTrue(new File(app.getFilesDir(), "dynamic_hints_hickory.json").exists());

		MessagesModel progress = app.getScreenMessages("ProgressAndToast");
		assertEquals("Invalid User PIN.", Utils.getMessagesByKey(progress.getMessages(), "smart_invalid_user_pin").getValue());
		// This key is checked through getValueDevice, a separate field from getValue on a message
		// entry.
		assertEquals("SR Device is selected as the home device.",
				Utils.getMessagesByKey(progress.getMessages(), "smart_toast_selected_default_srdevice").getValueDevice());
		// A key missing from the file still returns a message, whose text is Undefined error.
		assertEquals("Undefined error", Utils.getMessagesByKey(progress.getMessages(), "no_such_key").getValue());
		assertEquals("Connect automatically to the device when you arrive at its location.",
				Utils.getHintsByKey(app.getScreenHints("AppSetting").getHints(), "autoConnect").getValue());
	}
}
