/*
 * Sets USB key slots on a safe from the user's devices screen. BleAnswers gives the safe a slot
 * table, a byte array that the test reads directly after each add. The screen first reads the
 * slots. Each add then names the key, confirms the insert prompt and waits for the success toast.
 * Slots fill in order, so the second key lands right after the first.
 */
package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;

import hosts.AndroidHost;
import hosts.BleAnswers;
import hosts.BleDeviceStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A USB key slot of the SAF-22 safe is set from the user's devices screen over BLE (USBKey). */
public class AddUSBKeyTest extends JobTest {

	/**
	 * Command code as the safe records it in received(). Its last occurrence after the first
	 * USB_KEY read marks the end of that session.
	 */
	private static final int ANT_ASYNC_DEBUG = 41;

	@Test
	public void usbKeyIsAddedToTheFirstFreeSlot() throws Exception {
		String serial = "SAF-22AB00000001";
		Activity home = DeviceHome.join(serial);
		BleDeviceStandIn safe = DeviceHome.device(server, serial, "00:11:22:33:44:99");
		byte[] slots = new BleAnswers(safe).usbKeys();
		home.findViewById(R.id.home_bottom_row_users).performClick();
		DeviceHome.adminLogin(home);
		Activity users = DeviceHome.follow(home);
		users.findViewById(R.id.tv_name).performClick();
		Activity devices = DeviceHome.follow(users);
		devices.findViewById(R.id.txt_add_usb).performClick();
		Activity screen = DeviceHome.follow(devices);
		assertEquals(AddUSBKey.class, screen.getClass());
		// the safe's answer to the screen's first USBKey read ends its session's commands
		assertTrue(DeviceHome.run(safe, () -> safe.received().lastIndexOf(ANT_ASYNC_DEBUG) > safe.received().indexOf(BleAnswers.USB_KEY), 30000));

		add(screen, safe, "Office key");
		// Each slot record is 17 bytes, a slot number byte followed by a 16-byte name. Slot 1
		// therefore starts at index 1, with its name at 2 to 17, space-padded and so trimmed.
		assertEquals(1, slots[1]);
		assertEquals("Office key", new String(slots, 2, 16).trim());
		// the second key goes to slot 2; its name may fill all 16 characters
		add(screen, safe, "Garage side door");
		// Slot 2 starts at 1 + 17 = 18, with its name at 19 to 34. A 16-character name fills it
		// exactly, so nothing is trimmed.
		assertEquals(2, slots[18]);
		assertEquals("Garage side door", new String(slots, 19, 16));
		String shown = AndroidHost.describe(screen.getWindow().getDecorView());
		assertTrue(shown, shown.contains(": Office key\n") && shown.contains(": Garage side door\n"));
	}

	/** Adds a key with the name on the screen's add button, then as the safe asks, the key is inserted. */
	private static void add(Activity screen, BleDeviceStandIn safe, String name) throws Exception {
		// The toast count taken first keeps an earlier success toast from satisfying the wait.
		int toasts = ShadowToast.shownToastCount();
		screen.findViewById(R.id.iv_header_add).performClick();
		Dialog alias = ShadowDialog.getLatestDialog();
		((EditText) alias.findViewById(R.id.edtalias)).setText(name);
		alias.findViewById(R.id.dialog_btn_ok).performClick();
		// The second dialog is the prompt to insert the key, and OK on it lets the exchange with
		// the safe go on.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
		assertTrue(DeviceHome.run(safe, () -> ShadowToast.shownToastCount() > toasts
				&& "USB key added successfully.".equals(ShadowToast.getTextOfLatestToast()), 30000));
	}
}
