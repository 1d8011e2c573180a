/*
 * Exercises the per-device app settings that the home drawer opens. Each switch's effect is read
 * back from BleDbHelper's connected-device row or from the app preferences. The PIN test turns the
 * user PIN on, passes the PIN prompt with 1234, and tries a too-short PIN and a mismatched
 * confirmation before a valid one. The toggle test needs fingerprint hardware with an enrolled
 * finger and a device assigned to a bridge. The padlock test checks that switching auto unlock off
 * is also broadcast.
 */
package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.dbhelper.BleDbHelper;

import hosts.AndroidHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/** The app settings that the drawer opens for the home device. */
public class AppSettingsTest extends JobTest {

	/**
	 * Returns the text of the most recent dialog's content view, so call it right after the action
	 * that raises the dialog.
	 */
	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
	}

	/**
	 * Fills the new PIN and its confirmation and taps save, which raises either an error dialog or
	 * the saved dialog.
	 */
	private static void typePin(Activity screen, String pin, String confirmation) {
		((EditText) screen.findViewById(R.id.userpinsettingscreen_edt_newuser)).setText(pin);
		((EditText) screen.findViewById(R.id.userpinsettingscreen_edt_confirmuser)).setText(confirmation);
		screen.findViewById(R.id.txtsavesettings).performClick();
	}

	@Test
	public void userPinIsSwitchedOnAndChangedWithinFourToTenDigits() throws Exception {
		SecuRemoteSmart home = DeviceHome.home(server, "RAS-100001");
		Activity settings = DeviceHome.drawer(home, R.id.nav_app_settings);
		assertEquals(SRSmartAppSettingsActivity.class, settings.getClass());
		BleDbHelper db = SecuRemoteSmartApp.get(settings).getDbhelper();
		// The value starts at 0, and the switch tap alone stores 1 without any further save.
		assertEquals(0, db.getIntFieldConnectedDevice("UserPinEnable", "RAS-100001"));
		settings.findViewById(R.id.user_pin_switch).performClick();
		assertEquals(1, db.getIntFieldConnectedDevice("UserPinEnable", "RAS-100001"));

		// The default PIN opens the PIN setting.
		Activity askPin = DeviceHome.tap(settings, R.id.sr_device_set_user_pin);
		assertEquals(AskPinActivity.class, askPin.getClass());
		((EditText) askPin.findViewById(R.id.edt_ask_pin)).setText("1234");
		Activity pinSetting = AndroidHost.follow(askPin);
		assertEquals(UserPINSetting.class, pinSetting.getClass());

		// A 3-digit PIN is under the four-digit minimum, so the length error shows.
		typePin(pinSetting, "123", "123");
		assertEquals(settings.getString(R.string.smart_alert_userlin_length_error), dialogText());
		typePin(pinSetting, "24680", "24681");
		// Five digits pass the length check, so the differing confirmation is what gets refused.
		assertEquals(settings.getString(R.string.smart_alert_user_confirmpin_not_match_message), dialogText());
		// The lookup's default is also 1234, so this holds whether no PIN is stored or 1234 is.
		assertEquals("1234", SecuRemoteSmartApp.get(settings).getPreferences().getString("user_passwd", "1234"));

		typePin(pinSetting, "24680", "24680");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
		// OK on the saved dialog finishes the PIN screen. The preferences then hold the new PIN
		// and its length, 5 for 24680.
		assertTrue(pinSetting.isFinishing());
		assertEquals("24680", SecuRemoteSmartApp.get(settings).getPreferences().getString("user_passwd", ""));
		assertEquals(5, SecuRemoteSmartApp.get(settings).getPreferences().getInt("UserPinLength", 0));
	}

	@Test
	public void deviceTogglesAndValidationMethodAreStored() throws Exception {
		FingerprintManager fingerprints = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
		ShadowFingerprintManager shadow = Shadow.extract(fingerprints);
		// The shadow reports fingerprint hardware with one enrolled finger before the app starts.
		shadow.setIsHardwareDetected(true);
		shadow.setDefaultFingerprints(1);
		String code = DeviceHome.invite(server, "RAS-100001");
		// The device is marked as assigned to a bridge on the server before the join reads it.
		server.devices().get("RAS-100001").put("AssignedBridge", "True");
		SecuRemoteSmart home = DeviceHome.join(server, code);
		Activity settings = DeviceHome.drawer(home, R.id.nav_app_settings);
		BleDbHelper db = SecuRemoteSmartApp.get(settings).getDbhelper();

		settings.findViewById(R.id.proximity_on_off).performClick();
		// Proximity is stored as the text 1, the other toggles as integers. One tap each on
		// autoconnect and notifications stores 0.
		assertEquals("1", db.getFieldConnectedDevice("IsProximityEnable", "RAS-100001"));
		settings.findViewById(R.id.autoconnect_on_off).performClick();
		assertEquals(0, db.getIntFieldConnectedDevice("AutoConnectEnable", "RAS-100001"));
		settings.findViewById(R.id.notification_on_off).performClick();
		assertEquals(0, db.getIntFieldConnectedDevice("NotificationEnable", "RAS-100001"));

		Activity method = DeviceHome.tap(settings, R.id.validation_layout);
		assertEquals(TxPowerSettingsActivity.class, method.getClass());
		ListView choices = method.findViewById(R.id.txPowerList);
		// The list's second row is the choice that gets stored as FingerPrint.
		choices.getChildAt(1).performClick();
		method.findViewById(R.id.txtBack).performClick();
		// After the method screen's back, DeviceHome.back brings settings to the front again,
		// where the chosen label is then read.
		DeviceHome.back(settings, method);
		assertEquals("FingerPrint", ((TextView) settings.findViewById(R.id.txtValidate)).getText().toString());
		assertEquals("FingerPrint", db.getFieldConnectedDevice("ValidationValue", "RAS-100001"));
	}

	@Test
	public void padlockAutoUnlockIsSwitchedOffForThePadlockScan() throws Exception {
		SecuRemoteSmart home = DeviceHome.home(server, "PAD-100001");
		Activity settings = DeviceHome.drawer(home, R.id.nav_app_settings);
		BleDbHelper db = SecuRemoteSmartApp.get(settings).getDbhelper();
		// Padlock auto unlock reads 1 for a new padlock home before any tap.
		assertEquals(1, db.getIntFieldConnectedDevice("IsPadLockUnLockEnable", "PAD-100001"));

		settings.findViewById(R.id.auto_unlock_on_off).performClick();
		assertEquals(0, db.getIntFieldConnectedDevice("IsPadLockUnLockEnable", "PAD-100001"));
		boolean announced = false;
		// Any broadcast with the auto-unlock action among all those sent counts; neither order nor
		// extras are checked.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			announced |= "com.pelmeren.hickorysmart.ACTION_AUTO_UNLOCK".equals(sent.getAction());
		}
		assertTrue(announced);
	}
}
