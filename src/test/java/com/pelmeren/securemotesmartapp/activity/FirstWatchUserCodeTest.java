/*
 * Runs the add-user-code flow of a FirstWatch lock against a BLE device whose answers BleAnswers
 * scripts. The phone joins, logs in as admin, waits for the code list, adds a code, checks the
 * bytes the lock received, then follows the share-by-SMS question. After handing the first add
 * screen's result back and resuming the list, it waits for that session to end and adds a second
 * code in the next one. Both tests run the same flow and differ only in serial number, MAC address
 * and firmware version.
 */
package com.pelmeren.securemotesmartapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.EditText;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.main.DeviceHome;

import hosts.BleAnswers;
import hosts.BleDeviceStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * A FirstWatch lock's user code added on AddEditUserCodeActivity is written to the lock and sent by SMS; a
 * second one is written in the lock's next session.
 */
public class FirstWatchUserCodeTest extends JobTest {

	@Test
	public void addedUserCodeIsWrittenToTheLockAndSharedBySms() throws Exception {
		addTwoCodes("SRD-33AB00000001", "00:11:22:33:44:88", "01.01.05");
	}

	/** From 01.01.06 pairing also registers the lock in the account, and the session reads the lock's record of it. */
	@Test
	public void fromFirmware010106TheCodeIsWrittenInTheSessionThatReadTheList() throws Exception {
		// 01.02.07 is above 01.01.06 while the other test's 01.01.05 is below it, so the two tests
		// cover both sides.
		addTwoCodes("SRD-33AB00000002", "00:11:22:33:44:89", "01.02.07");
	}

	private static void addTwoCodes(String serial, String mac, String version) throws Exception {
		Activity home = DeviceHome.join(serial);
		BleDeviceStandIn lock = DeviceHome.device(server, serial, mac).setSoftwareVersion(version);
		// codes receives what the app writes to the lock; the checks below read fixed slices of
		// it.
		byte[] codes = new BleAnswers(lock).firstWatch("24681357");
		home.findViewById(R.id.home_bottom_row_access_code).performClick();
		DeviceHome.adminLogin(home);
		// pump lets the lock answer until a code list screen shows, for up to 30 seconds; null
		// means it never did.
		FirstWatchUserCodeList list = DeviceHome.pump(lock, FirstWatchUserCodeList.class, 30000);
		assertNotNull("the code list opens once the lock has answered", list);

		AddEditUserCodeActivity bob = add(list, lock, "Bob", "135790");
		// 11 bytes from offset 12: two dashes, the six-digit code and the three-letter name.
		assertEquals("--135790Bob", new String(codes, 12, 11));

		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.dialog_btn_ok).performClick();
		// Index 0 is taken as the SMS intent, the first one recorded after OK.
		DeviceHome.run(lock, () -> !DeviceHome.started.isEmpty(), 5000);
		Intent sms = DeviceHome.started.get(0);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:5550100", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("135790"));

		// a second code, in the next session: the lock is in MAC mode now
		shadowOf(list).receiveResult(bob.getIntent(), shadowOf(bob).getResultCode(), shadowOf(bob).getResultIntent());
		new Instrumentation().callActivityOnResume(list);
		// The lock disconnecting marks the end of that session; the second code goes into the one
		// after it.
		assertTrue(DeviceHome.run(lock, () -> !lock.isConnected(), 40000));
		// Amy's code is for days of a schedule, with every day taken off again
		add(list, lock, "Amy", "246800", R.id.radio_schedule, R.id.day_sun, R.id.day_mon, R.id.day_tus, R.id.day_wen,
				R.id.day_thu, R.id.day_fri, R.id.day_sat);
		// The same 11-byte layout as Bob's record, read at offset 47.
		assertEquals("--246800Amy", new String(codes, 47, 11));
	}

	/**
	 * Adds a code, after tapping the views of taps, with a phone to share it with; the lock has taken it when the
	 * question to share it shows.
	 */
	private static AddEditUserCodeActivity add(FirstWatchUserCodeList list, BleDeviceStandIn lock, String name, String code,
			int... taps) throws Exception {
		// The header's add button opens the add screen; the lock's answers are pumped until that
		// screen shows, for up to 5 seconds.
		list.findViewById(R.id.iv_header_add).performClick();
		AddEditUserCodeActivity add = DeviceHome.pump(lock, AddEditUserCodeActivity.class, 5000);
		((EditText) add.findViewById(R.id.edt_username)).setText(name);
		((EditText) add.findViewById(R.id.edt_usercode)).setText(code);
		// Extra views are tapped after the name and code are filled and before the phone option is
		// ticked.
		for (int tap : taps) {
			add.findViewById(tap).performClick();
		}
		add.findViewById(R.id.check_box_phone).performClick();
		DeviceHome.follow(add);
		((EditText) add.findViewById(R.id.edt_phone)).setText("5550100");
		add.findViewById(R.id.txt_add_user_code).performClick();
		// The share question is the latest showing dialog with an OK button. By then the lock has
		// taken the code, so the caller can read codes.
		assertTrue(DeviceHome.run(lock, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok) != null, 30000));
		return add;
	}
}
