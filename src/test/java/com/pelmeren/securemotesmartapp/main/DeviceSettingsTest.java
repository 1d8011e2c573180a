package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;

import hosts.AndroidHost;
import hosts.BleDeviceStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** A device setting changed on the device settings screen is written to the device, which keeps it. */
public class DeviceSettingsTest extends JobTest {

	private static final int READ_CONFIGURATION = 1, WRITE_CONFIGURATION = 2, PAIRING = 4;

	@Test
	public void keypadSwitchedOnIsWrittenAndReadBackFromTheLock() throws Exception {
		String serial = "SRD-11AB00000001";
		Activity home = DeviceHome.join(serial);
		// its firmware build, 0x001a, is kept as the hex text "001a"
		BleDeviceStandIn lock = DeviceHome.device(server, serial, "00:11:22:33:44:55").setBuild(0x1A);
		home.findViewById(R.id.home_bottom_row_settings).performClick();
		DeviceHome.adminLogin(home);
		Activity settings = DeviceHome.pump(lock, SRSmartDeviceSettingsActivity.class, 30000);
		assertNotNull("the settings open once the lock is paired", settings);
		// The lock must disconnect after pairing before the setting is changed.
		assertTrue(DeviceHome.run(lock, () -> !lock.isConnected(), 40000));

		settings.findViewById(R.id.keypad_on_off).performClick();
		// This click is what submits the change; the wait below needs both the write command and
		// the toast.
		settings.findViewById(R.id.title_bar_help).performClick();
		assertTrue(DeviceHome.run(lock, () -> lock.received().contains(WRITE_CONFIGURATION)
				&& "Settings of Front door changed.".equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertEquals(1, keypad(home, serial));

		// the next session reads the configuration back from the lock into the phone's record, here made stale
		settings.onBackPressed();
		// The record is reset to 0, so only a read from the lock can bring back 1.
		SecuRemoteSmartApp.get(home).getDbhelper().updateCommanConnectedDeviceData("IsKeypadEnable", 0, serial);
		// The closed settings screen is reported to the home screen as canceled.
		shadowOf(home).receiveResult(settings.getIntent(), Activity.RESULT_CANCELED, null);
		assertTrue(DeviceHome.run(lock, () -> !lock.isConnected(), 40000));
		// A baseline count of reads, so the wait looks for a new read rather than an old one.
		int reads = Collections.frequency(lock.received(), READ_CONFIGURATION);
		home.findViewById(R.id.btnHomeStatus).performClick();
		assertTrue(DeviceHome.run(lock, () -> Collections.frequency(lock.received(), READ_CONFIGURATION) > reads, 30000));
		// Extra idle time lets the read's result be stored before it is checked.
		AndroidHost.idle(1000);
		assertEquals(1, keypad(home, serial));
		assertEquals("001a", SecuRemoteSmartApp.get(home).getDbhelper().getBuldVersion(serial));
	}

	/** An SRD-33 works in MAC mode once paired: its settings open on the first tap and are written in later sessions. */
	@Test
	public void aMacModeLocksSettingsOpenOnTheFirstTapAndAreWritten() throws Exception {
		String serial = "SRD-33AB00000001";
		Activity home = DeviceHome.join(serial);
		BleDeviceStandIn lock = DeviceHome.device(server, serial, "00:11:22:33:44:56").setSoftwareVersion("01.02.07");
		home.findViewById(R.id.btnHomeStatus).performClick();
		// The status button pairs the lock; the wait ends once pairing was received and the lock
		// has disconnected.
		assertTrue(DeviceHome.run(lock, () -> lock.received().contains(PAIRING) && !lock.isConnected(), 40000));

		home.findViewById(R.id.home_bottom_row_settings).performClick();
		DeviceHome.adminLogin(home);
		Activity settings = DeviceHome.pump(lock, SRSmartDeviceSettingsActivity.class, 30000);
		assertNotNull("the settings open on the first tap", settings);
		settings.findViewById(R.id.keypad_on_off).performClick();
		settings.findViewById(R.id.title_bar_help).performClick();
		assertTrue(DeviceHome.run(lock, () -> lock.received().contains(WRITE_CONFIGURATION)
				&& "Settings of Front door changed.".equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertEquals(1, keypad(home, serial));
	}

	/**
	 * Reads IsKeypadEnable for the serial from the app's connected-device table; 1 is what the
	 * tests expect once the keypad is on.
	 */
	private static int keypad(Activity home, String serial) {
		return SecuRemoteSmartApp.get(home).getDbhelper().getIntFieldConnectedDevice("IsKeypadEnable", serial);
	}
}
