package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.Utils;

import hosts.AndroidHost;
import hosts.BleDeviceStandIn;
import hosts.WebServiceStandIn;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/** Steps that several job tests take through the app: a phone that joined a device's account, typing, started screens. */
public final class AppSteps {

	private AppSteps() {
	}

	/** A new install joins the account of the device (as job 7) and the app is started again: its home screen. */
	public static Activity joinedHome(String serialNumber) throws InterruptedException {
		AndroidHost.withBluetoothLe();
		Activity start = AndroidHost.launch(SplashScreen.class);
		EditText code = start.findViewById(R.id.code);
		code.setText(AndroidHost.invitation(serialNumber, "TOKEN12345"));
		code.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(AndroidHost.waitFor(start::isFinishing, 20000));
		Activity home = AndroidHost.launch(SplashScreen.class);
		assertEquals(SecuRemoteSmart.class, home.getClass());
		return home;
	}

	/** The administrator's e-mail and the given password on the login screen, confirmed. */
	public static void signIn(Activity login, String password) {
		type(login, R.id.edt_email, "owner@example.test");
		type(login, R.id.edt_password, password);
		login.findViewById(R.id.validate_admin).performClick();
	}

	/** A new install: "enter manually" on the landing screen, then the device's serial number, token and name. */
	public static Activity deviceScreen(String serialNumber) {
		AndroidHost.withBluetoothLe();
		Activity start = AndroidHost.launch(SplashScreen.class);
		start.findViewById(R.id.txt_manually).performClick();
		Activity device = AndroidHost.follow(start);
		assertEquals(SRDeviceScreen.class, device.getClass());
		type(device, R.id.srdevicescreen_edtserialno, serialNumber.toLowerCase());
		type(device, R.id.srdevicescreen_edtsecuritytoken, "token12345");
		type(device, R.id.srdevicescreen_edtsrdevicename, "Front door");
		forgetStarted(device);
		return device;
	}

	/** Forgets the screens that the app asked for so far (they have been started). */
	public static void forgetStarted(Activity screen) {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// started already
		}
		while (shadowOf(screen).getNextStartedActivityForResult() != null) {
			// started already
		}
	}

	/** The device screen's button (create or choose): the app looks for the device nearby, which answers. */
	public static Activity found(Activity device, int button, BleDeviceStandIn lock) {
		device.findViewById(button).performClick();
		AndroidHost.follow(device);
		lock.advertise();
		return AndroidHost.follow(device);
	}

	/** The web service forgets what the previous test stored, so that each test's administrator is the only one. */
	public static void forget(WebServiceStandIn server) {
		server.administrators().clear();
		server.accounts().clear();
		server.users().clear();
		server.userDevices().clear();
		server.invites().clear();
		server.devices().clear();
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The device's QR code: serial number (key 1) and security token (key 2), each AES-encrypted as the scanner reads them. */
	public static String qrCode(String serialNumber, String securityToken) throws Exception {
		return tlv(1, serialNumber) + tlv(2, securityToken);
	}

	/** One field: key and length as two hex digits each, then the encrypted value in hex. */
	private static String tlv(int key, String value) throws Exception {
		Field field = BarcodeScannerScreen.class.getDeclaredField("Keyfob_Key");
		field.setAccessible(true);
		byte[] block = String.format("%-16s", value).getBytes(StandardCharsets.US_ASCII);
		String hex = Utils.bytesToHex(Utils.encrypt(block, (byte[]) field.get(null)));
		return String.format("%02x%02x", key, hex.length()) + hex;
	}

	/** The next start of the given screen that the app asked for, waiting while the web service answers; null if none. */
	public static Intent started(Class<? extends Activity> screen, long timeoutMillis) throws InterruptedException {
		Intent[] found = new Intent[1];
		AndroidHost.waitFor(() -> {
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		}, timeoutMillis);
		return found[0];
	}
}
