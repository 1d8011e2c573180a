/*
 * Covers registering a device under a new account. createAccount enters the serial by hand, waits
 * until the device is seen nearby, fills in the new administrator, account and phone user, and
 * submits. The first test then checks each record on the server and in the local database. The
 * second test first registers the same serial to another account and expects a retry dialog naming
 * the device. Only after the device advertises a factory reset and the server knows its token does
 * Retry move the device to the new account.
 */
package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;

import hosts.AndroidHost;
import hosts.BleDeviceStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

/**
 * The device's details are entered, the device is found nearby, and a new administrator, account
 * and user register it; a device still registered to another account is registered after its reset on Retry.
 */
public class CreateAccountScreenTest extends JobTest {

	private static final String SERIAL = "RAS-000000100001";
	@Override
	public void uninstall() {
		DeviceHome.uninstall(server);
	}

	@Test
	public void newAccountRegistersTheDeviceAndOpensItsHomePage() throws Exception {
		// The server knows the serial and token, but no account owns the device yet.
		server.addDevice(SERIAL, "TOKEN12345");
		Activity create = createAccount(new BleDeviceStandIn(SERIAL, "TOKEN12345", "00:11:22:33:44:55"));

		// The create screen finishes once registration completes, and the home activity is then
		// looked for among the started intents for up to 5000 ms.
		assertTrue(AndroidHost.waitFor(create::isFinishing, 20000));
		Intent home = DeviceHome.nextStart(SecuRemoteSmart.class, 5000);
		assertEquals(SERIAL, home.getStringExtra("serialnumber"));
		Map<String, String> lock = server.devices().get(SERIAL);
		assertEquals("Front door", lock.get("Name"));
		Map<String, String> account = server.accounts().get(lock.get("AccountId"));
		assertEquals("Ann's home", account.get("Name"));
		assertEquals("ann@example.test", server.administrators().get(account.get("AdminId")).get("EmailAddress"));
		Map<String, String> phone = server.userDevices().get(server.userDevices().size() - 1);
		assertEquals("Ann's phone", phone.get("Name"));
		assertEquals("Ann", server.users().get(phone.get("UserId")).get("FirstName"));
		SecuRemoteSmartApp app = (SecuRemoteSmartApp) RuntimeEnvironment.getApplication();
		assertTrue(app.getDbhelper().checkIsDeviceFound(SERIAL));
		// Locally, the device is stored as found and the administrator counts as validated for it.
		assertTrue(app.isAdminValidated(SERIAL));
	}

	@Test
	public void deviceOfAnotherAccountIsRegisteredOnRetryAfterItsReset() throws Exception {
		// The invitation leaves the serial owned by another account, whose id is kept for
		// comparison afterwards.
		AndroidHost.invitation(SERIAL, "TOKEN12345");
		String owner = server.devices().get(SERIAL).get("AccountId");
		BleDeviceStandIn lock = new BleDeviceStandIn(SERIAL, "TOKEN12345", "00:11:22:33:44:55");
		Activity create = createAccount(lock);

		assertTrue(AndroidHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content) != null, 20000));
		Dialog retry = ShadowDialog.getLatestDialog();
		String message = ((TextView) retry.findViewById(R.id.dialog_content)).getText().toString();
		assertTrue(message, message.contains("Front door"));
		// Until the reset, the device stays with its first account.
		assertEquals(owner, server.devices().get(SERIAL).get("AccountId"));

		lock.setFactoryReset(true);
		// The server is given the same reset token that the device now advertises, read the way
		// the app reads it.
		server.markFactoryReset(SERIAL, advertisedResetToken(lock));
		retry.findViewById(R.id.dialog_btn_ok).performClick();
		AndroidHost.follow(create);
		// follow brings up the screen that OK started, and the device advertises again so the
		// retry can find it.
		lock.advertise();
		assertTrue(AndroidHost.waitFor(create::isFinishing, 20000));
		assertEquals(SERIAL, DeviceHome.nextStart(SecuRemoteSmart.class, 5000).getStringExtra("serialnumber"));
		// The changed account id shows that the device moved to the new account.
		assertNotEquals(owner, server.devices().get(SERIAL).get("AccountId"));
	}

	/** From the app's start: the device entered by hand and found nearby, then the new account filled in. */
	private static Activity createAccount(BleDeviceStandIn lock) {
		Activity create = DeviceHome.found(DeviceHome.deviceScreen(SERIAL), R.id.srdevicescreen_txtcreateaccount, lock);
		assertEquals(CreateAccountScreen.class, create.getClass());
		DeviceHome.type(create, R.id.edtfname, "Ann");
		DeviceHome.type(create, R.id.edtlname, "Lee");
		DeviceHome.type(create, R.id.createaccountscreen_edtemailid, "ann@example.test");
		DeviceHome.type(create, R.id.createaccountscreen_edtpassword, "Secret123");
		DeviceHome.type(create, R.id.cnf_edtpassword, "Secret123");
		DeviceHome.type(create, R.id.createaccountscreen_edtaccountname, "Ann's home");
		DeviceHome.type(create, R.id.createaccountscreen_edtusername, "Ann's phone");
		create.findViewById(R.id.createaccountscreen_registersrdevice).performClick();
		return create;
	}

	/** The factory-reset token in bytes 27-30 of the device's advertisement, as the app reads it. */
	private static String advertisedResetToken(BleDeviceStandIn lock) {
		// A one-element array lets the lambda store the advertised record, since a lambda cannot
		// assign a local variable.
		byte[][] record = new byte[1][];
		BluetoothAdapter.LeScanCallback scan = (device, rssi, bytes) -> record[0] = bytes;
		BluetoothAdapter.getDefaultAdapter().startLeScan(scan);
		// The record must reach the callback during advertise, before the scan stops; otherwise
		// record[0] stays null.
		lock.advertise();
		BluetoothAdapter.getDefaultAdapter().stopLeScan(scan);
		StringBuilder hex = new StringBuilder();
		// Bytes 27 to 30 are written as two upper-case hex digits each, so the bytes 0x0A and 0xFF
		// would give 0AFF.
		for (byte b : Arrays.copyOfRange(record[0], 27, 31)) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}
}
