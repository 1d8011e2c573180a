/*
 * Drives the keypad codes screen from the home page's access-code button after the admin login.
 * BleAnswers makes the lock answer the reads and records every frame written to it by command. The
 * test then decodes the USER_CODE frames to check how key codes, single-entry codes and the master
 * code are packed. Saves happen after the app has dropped its idle link, so each save must connect
 * again.
 */
package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;

import hosts.AndroidHost;
import hosts.BleAnswers;
import hosts.BleDeviceStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The keypad lock's codes, read from the lock over BLE, added and changed on AccessCodeActivity. */
public class AccessCodeTest extends JobTest {

	@Test
	public void keyCodesAreReadAndTheProgrammingCodeIsChanged() throws Exception {
		String serial = "SRD-22AB00000001";
		Activity home = DeviceHome.join(serial);
		BleDeviceStandIn lock = DeviceHome.device(server, serial, "00:11:22:33:44:66");
		// The lock answers with the master code 123456 and the key codes 1234 and 987654; the
		// first argument is the code later typed as current master code.
		BleAnswers codes = new BleAnswers(lock).keypad("123456", "1234", "987654");
		home.findViewById(R.id.home_bottom_row_access_code).performClick();
		DeviceHome.adminLogin(home);
		AccessCodeActivity screen = DeviceHome.pump(lock, AccessCodeActivity.class, 30000);
		assertNotNull("the codes screen opens once the lock has answered", screen);
		String shown = AndroidHost.describe(screen.getWindow().getDecorView());
		assertTrue(shown, shown.contains("1234") && shown.contains("987654"));

		// the app drops the idle link while the codes are typed; saving a key code and a single-entry code at once
		// connects again, and the single-entry write follows the key codes' confirmation
		assertTrue(DeviceHome.run(lock, () -> !lock.isConnected(), 30000));
		add(screen, R.id.radio_keycode, "555666", "Gate");
		add(screen, R.id.radio_single_entry_code, "4321", "");
		screen.findViewById(R.id.btn_save).performClick();
		assertTrue(DeviceHome.run(lock, () -> "Code saved successfully.".equals(ShadowToast.getTextOfLatestToast()), 30000));
		List<byte[]> frames = codes.frames(BleAnswers.USER_CODE);
		// The key-code frame holds six-character slots from offset 5. The 4-digit 1234 is padded
		// as --1234, followed by 987654 and the new 555666, for 18 characters in all.
		assertEquals("--1234987654555666", new String(frames.get(1), 5, 18));
		// The last USER_CODE frame is the single-entry write, with its 4-digit code unpadded at
		// offset 5.
		assertEquals("4321", new String(frames.get(frames.size() - 1), 5, 4));

		screen.findViewById(R.id.btn_master_code).performClick();
		type(screen, R.id.edt_current_code, "123456");
		type(screen, R.id.edt_new_code, "246810");
		type(screen, R.id.edt_confirm_code, "246810");
		// The master change takes the current code and the same new code twice; the last USER_CODE
		// frame then carries 246810 at offset 5.
		screen.findViewById(R.id.btn_master_save).performClick();
		assertTrue(DeviceHome.run(lock, () -> "Master code updated successfully.".equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertEquals("246810", new String(codes.frames(BleAnswers.USER_CODE).get(codes.frames(BleAnswers.USER_CODE).size() - 1), 5, 6));

		// the single-entry tab reads the lock again and lists both groups; a key code added there goes out as key codes
		int sent = codes.frames(BleAnswers.USER_CODE).size();
		screen.findViewById(R.id.btn_single_entry_code).performClick();
		assertTrue(DeviceHome.run(lock, () -> codes.frames(BleAnswers.USER_CODE).size() > sent, 30000));
		DeviceHome.run(lock, () -> false, 3000);
		shown = AndroidHost.describe(screen.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Gate") && shown.contains("987654") && shown.contains("4321"));
		add(screen, R.id.radio_keycode, "1357", "");
		screen.findViewById(R.id.btn_save).performClick();
		assertTrue(DeviceHome.run(lock, () -> "Code saved successfully.".equals(ShadowToast.getTextOfLatestToast()), 30000));
		frames = codes.frames(BleAnswers.USER_CODE);
		// After the new read, the key codes go out again with 1357 in a fourth slot, padded as
		// --1357. That makes 24 characters from offset 5, with 3 in the frame's first byte.
		assertEquals("3 --1234987654555666--1357", frames.get(frames.size() - 1)[0] + " " + new String(frames.get(frames.size() - 1), 5, 24));
	}

	/**
	 * On this screen the refresh icon opens the add-code dialog, and the radio id chooses key code
	 * or single-entry code.
	 */
	private static void add(Activity screen, int type, String code, String alias) {
		screen.findViewById(R.id.iv_refresh).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RadioButton) dialog.findViewById(type)).setChecked(true);
		((EditText) dialog.findViewById(R.id.edtvalue)).setText(code);
		((EditText) dialog.findViewById(R.id.edtalias)).setText(alias);
		dialog.findViewById(R.id.dialog_btn_ok).performClick();
	}

	/**
	 * Only sets the field's text; the caller then presses the button that reads it.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}
}
