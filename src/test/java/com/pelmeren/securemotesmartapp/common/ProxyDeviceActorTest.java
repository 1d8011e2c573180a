/*
 * Checks the proxy flow end to end, with a keypad and a proxy device. Opening settings as admin
 * makes the app look for a proxy. The proxy starts to advertise while the keypad answers command
 * 1, the app associates the two, and both links close. Then, with only the proxy heard, unlock and
 * lock from the home page go through the proxy to the keypad, and the toast and frames are
 * checked.
 */
package com.pelmeren.securemotesmartapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.main.DeviceHome;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.main.SRSmartDeviceSettingsActivity;

import hosts.BleAnswers;
import hosts.BleDeviceStandIn;
import hosts.ProxyStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The app associates a proxy with a device, then operates the device out of range through the proxy. */
public class ProxyDeviceActorTest extends JobTest {

	/**
	 * The keypad is joined; the proxy is only added on the server, with DeviceHome.TOKEN.
	 */
	private static final String KEYPAD = "SRD-11AB00000001", PROXY = "SRE-02AB00000001";

	@Test
	public void aKeypadAssociatedWithAProxyIsUnlockedAndLockedThroughIt() throws Exception {
		server.addDevice(PROXY, DeviceHome.TOKEN);
		Activity home = DeviceHome.join(KEYPAD);
		BleDeviceStandIn keypad = DeviceHome.device(server, KEYPAD, "00:11:22:33:44:55");
		ProxyStandIn proxy = new ProxyStandIn(DeviceHome.device(server, PROXY, "00:11:22:33:44:66"), keypad);
		// the proxy is heard while the keypad answers ReadConfiguration, once the app looks for a proxy
		new BleAnswers(keypad).answer(1, frame -> {
			// The proxy advertises only from inside the keypad's answer, so it is heard just when
			// the app is reading the keypad's configuration.
			proxy.getProxy().advertise();
			return null;
		});

		home.findViewById(R.id.home_bottom_row_settings).performClick();
		DeviceHome.adminLogin(home);
		Activity settings = DeviceHome.pump(keypad, SRSmartDeviceSettingsActivity.class, 30000);
		assertNotNull(settings);
		// Waits for all three conditions, the association and both links down, so that the next
		// steps do not start while a connection is still open.
		assertTrue(DeviceHome.run(keypad, () -> KEYPAD.equals(proxy.getAssociated()) && !keypad.isConnected()
				&& !proxy.getProxy().isConnected(), 30000));
		// The app's database links the proxy to the keypad.
		assertEquals(PROXY, SecuRemoteSmartApp.get(home).getDbhelper().getAssociateDeviceSRno(KEYPAD));

		// out of range: only the proxy advertises, and it relays the app's frames to the keypad
		settings.onBackPressed();
		home.findViewById(R.id.unlockDoor).performClick();
		// From here the proxy is pumped instead of the keypad, since the app now talks only to the
		// proxy.
		assertTrue(DeviceHome.run(proxy.getProxy(), () -> !keypad.isLocked(), 30000));
		// The lock is pressed only after the proxy link has closed, so it too starts from no
		// connection.
		assertTrue(DeviceHome.run(proxy.getProxy(), () -> !proxy.getProxy().isConnected(), 30000));
		home.findViewById(R.id.lockDoor).performClick();
		assertTrue(DeviceHome.run(proxy.getProxy(), keypad::isLocked, 30000));
		assertTrue(DeviceHome.run(proxy.getProxy(), () -> "Front door is locked.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// 0xF8 must be among the frames that the proxy received.
		assertTrue(proxy.getProxy().received().contains(0xF8));
	}
}
