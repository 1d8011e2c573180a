package com.pelmeren.securemotesmartapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.main.DeviceHome;

import hosts.AndroidHost;
import hosts.BleAnswers;
import hosts.BleDeviceStandIn;
import hosts.WebServiceStandIn;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 25: a FirstWatch lock's user code added on AddEditUserCodeActivity is written to the lock and sent by SMS. */
@RunWith(RobolectricTestRunner.class)
public class FirstWatchUserCodeTest {

	private static WebServiceStandIn server;

	@BeforeClass
	public static void beforeTheAppStarts() throws Exception {
		server = AndroidHost.prepare(null);
	}

	@After
	public void uninstall() {
		AndroidHost.clearData();
	}

	@Test
	public void addedUserCodeIsWrittenToTheLockAndSharedBySms() throws Exception {
		String serial = "SRD-33AB00000001";
		Activity home = DeviceHome.join(serial);
		BleDeviceStandIn lock = DeviceHome.device(server, serial, "00:11:22:33:44:88");
		byte[] codes = new BleAnswers(lock).firstWatch("24681357");
		home.findViewById(R.id.home_bottom_row_access_code).performClick();
		DeviceHome.adminLogin(home);
		FirstWatchUserCodeList list = DeviceHome.pump(lock, FirstWatchUserCodeList.class, 30000);
		assertNotNull("the code list opens once the lock has answered", list);

		list.findViewById(R.id.iv_header_add).performClick();
		AddEditUserCodeActivity add = DeviceHome.pump(lock, AddEditUserCodeActivity.class, 5000);
		((EditText) add.findViewById(R.id.edt_username)).setText("Bob");
		((EditText) add.findViewById(R.id.edt_usercode)).setText("135790");
		add.findViewById(R.id.check_box_phone).performClick();
		DeviceHome.follow(add);
		((EditText) add.findViewById(R.id.edt_phone)).setText("5550100");
		add.findViewById(R.id.txt_add_user_code).performClick();
		assertTrue(DeviceHome.run(lock, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok) != null, 30000));
		assertEquals("--135790Bob", new String(codes, 12, 11));

		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.dialog_btn_ok).performClick();
		DeviceHome.run(lock, () -> !DeviceHome.started.isEmpty(), 5000);
		Intent sms = DeviceHome.started.get(0);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:5550100", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("135790"));
	}
}
