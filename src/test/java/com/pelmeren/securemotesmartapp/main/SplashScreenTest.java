/*
 * Launches SplashScreen twice in one test. With BLE enabled and nothing stored, the first launch
 * lands on the onboarding screen. Entering an invitation code and pressing done stores the device.
 * The second launch then opens SecuRemoteSmart for that device, with its name at the top and the
 * home fragment bound to its serial.
 */
package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.fragment.FragmentHome;

import hosts.AndroidHost;

import org.junit.Test;

/**
 * The start: a new install opens the onboarding screen AddSRDeviceScreen; an install with a
 * stored device opens SecuRemoteSmart on that device's home page.
 */
public class SplashScreenTest extends JobTest {

	@Test
	public void newInstallOnboardsAndAStoredDeviceOpensItsHomePage() throws Exception {
		AndroidHost.withBluetoothLe();
		Activity first = AndroidHost.launch(SplashScreen.class);
		assertEquals(AddSRDeviceScreen.class, first.getClass());
		String shown = AndroidHost.describe(first.getWindow().getDecorView());
		// describe gives id and text lines for the window; these four show that the scan, manual
		// entry, sign-in and code field are present, and the whole text is the failure message.
		assertTrue(shown, shown.contains("text scan_qr") && shown.contains("text txt_manually")
				&& shown.contains("text txt_signin") && shown.contains("field code"));

		EditText code = first.findViewById(R.id.code);
		code.setText(AndroidHost.invitation("RAS-100001", "TOKEN1"));
		// The IME done action on the code field submits it; no button is tapped.
		code.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The onboarding screen must finish before the second launch, so the device is stored by
		// then.
		assertTrue(AndroidHost.waitFor(first::isFinishing, 20000));

		Activity home = AndroidHost.launch(SplashScreen.class);
		assertEquals(SecuRemoteSmart.class, home.getClass());
		assertEquals("RAS-100001", home.getIntent().getStringExtra("serialnumber"));
		assertEquals("Front door", ((TextView) home.findViewById(R.id.tv_device_name)).getText().toString());
		// The first fragment in the support manager is the home page, and its arguments carry the
		// serial.
		Fragment page = ((FragmentActivity) home).getSupportFragmentManager().getFragments().get(0);
		assertTrue(page instanceof FragmentHome);
		assertEquals("RAS-100001", page.getArguments().getString("srdeviceserialnumber"));
	}
}
