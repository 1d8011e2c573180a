/*
 * Drives the About screen end to end. The app joins the device and opens its home page, and a
 * status tap makes the first BLE session with the lock. The test waits for that session to close
 * before it goes to settings. The administrator login then leads through the device settings to
 * About, where the serial and firmware fields are checked. The factory reset, confirmed in its
 * dialog, must leave the lock unpaired.
 */
package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.NearbyDevice;
import com.pelmeren.securemotesmartapp.R;

import hosts.BleDeviceStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The About screen (home settings, after the administrator's login) shows the serial and the
 * firmware that the device reported, and its factory reset resets the device over BLE in a later session, which an
 * SRD-33 authorises in MAC mode.
 */
public class AboutDeviceTest extends JobTest {

	@Test
	public void aboutShowsTheReportedFirmwareAndFactoryResetResetsTheDevice() throws Exception {
		Activity home = NearbyDevice.joinAndStart("SRD-33AB00000001");
		// The lock reports a full version string, but the About screen is expected to show only
		// its first eight characters, 01.02.07.
		BleDeviceStandIn lock = DeviceHome.device(server, "SRD-33AB00000001", "00:11:22:33:44:55").setSoftwareVersion("01.02.0701.0001");
		ImageView status = home.findViewById(R.id.btnHomeStatus);
		status.performClick();
		// Each run call polls its condition for up to the given milliseconds, with the lock passed
		// along. The locked-door drawable shows that the first session got the lock's state.
		assertTrue(NearbyDevice.run(() -> status.getDrawable() != null
				&& shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.home_door_locked, 8000, lock));
		// that session ends: the lock, paired, takes the later ones in MAC mode
		assertTrue(NearbyDevice.run(() -> !lock.isConnected(), 40000, lock));

		home.findViewById(R.id.home_bottom_row_settings).performClick();
		// A screen opened by a click is brought up by startScreens before showing can find it, so
		// each such click is followed by this call.
		NearbyDevice.startScreens();
		ValidateAdminDetails login = NearbyDevice.showing(ValidateAdminDetails.class);
		assertNotNull(login);
		DeviceHome.signIn(login, "Secret123");
		assertTrue(NearbyDevice.run(() -> NearbyDevice.showing(SRSmartDeviceSettingsActivity.class) != null, 10000, lock));
		NearbyDevice.showing(SRSmartDeviceSettingsActivity.class).findViewById(R.id.about_sr_device).performClick();
		NearbyDevice.startScreens();
		AboutSRDevice about = NearbyDevice.showing(AboutSRDevice.class);
		assertNotNull(about);
		assertEquals("SRD-33AB00000001", ((TextView) about.findViewById(R.id.about_serial)).getText().toString());
		assertEquals("01.02.07", ((TextView) about.findViewById(R.id.about_nordic_version)).getText().toString());

		about.findViewById(R.id.about_factory_reset).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.dialog_btn_ok).performClick();
		// The reset goes out in a new session, so the wait is for the lock to lose its pairing.
		assertTrue(NearbyDevice.run(() -> !lock.isPaired(), 10000, lock));
	}
}
