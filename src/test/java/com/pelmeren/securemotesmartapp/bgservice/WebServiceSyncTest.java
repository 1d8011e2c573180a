/*
 * Checks what the minute sync does with changes made on the server by another phone. Each test
 * joins RAS-100001 through home(), which stores its account and admin ids in static fields. It
 * then sends a request to the server as the owner's phone. nextSync lets the next sync run, waits
 * for the database to change, and returns the screen that the sync opened.
 */
package com.pelmeren.securemotesmartapp.bgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.main.DeviceHome;
import com.pelmeren.securemotesmartapp.main.DialogActivity;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.main.SplashScreen;

import hosts.AndroidHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The minute ticker syncs the phone with the server: devices added to or removed from the account
 * appear and disappear, and a phone taken out of the account loses its local data.
 */
public class WebServiceSyncTest extends JobTest {

	/**
	 * Filled by home(). Each test calls home() first, so these never hold an earlier test's ids.
	 */
	private static String account;
	private static String admin;

	private static SecuRemoteSmartApp home() throws Exception {
		// The account is read from the server's record of the joined device, and the admin from
		// that account.
		Activity home = DeviceHome.join("RAS-100001");
		account = server.devices().get("RAS-100001").get("AccountId");
		admin = server.accounts().get(account).get("AdminId");
		return SecuRemoteSmartApp.get(home);
	}

	/** Runs the next minute's sync until done, then returns what it opened (the last screen of the given kind). */
	private static Intent nextSync(java.util.function.BooleanSupplier done, Class<?> opened) throws Exception {
		// Sixty seconds let the next sync start. The wait gives it up to 20 seconds to change the
		// database, and 5 more seconds let the screen it opens be started too.
		AndroidHost.idle(60000);
		assertTrue(AndroidHost.waitFor(done, 20000));
		AndroidHost.idle(5000);
		Intent found = null;
		// Reads all started activities and keeps the last one of the given class. The result is
		// null if there is none, and a later getStringExtra would then throw.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			found = opened.getName().equals(i.getComponent().getClassName()) ? i : found;
		}
		return found;
	}

	@Test
	public void devicesAddedAndRemovedOnTheServerFollowOnThePhone() throws Exception {
		SecuRemoteSmartApp app = home();
		server.addDevice("RAS-100002", "TOKEN2");
		// The device is registered by another phone, so this phone can learn of it only through
		// the sync.
		server.request("RegisterSRDevice", "owner-phone", "SerialNumber", "RAS-100002", "SecurityToken", "TOKEN2",
				"AccountId", account, "AdminId", admin, "Name", "Garage");

		Intent alert = nextSync(() -> app.getDbhelper().checkIsDeviceFound("RAS-100002"), DialogActivity.class);
		assertEquals("Garage is added in your account", alert.getStringExtra("Content"));

		server.request("DeregisterSRDevice", "owner-phone", "SerialNumber", "RAS-100002", "AccountId", account,
				"AdminId", admin);
		alert = nextSync(() -> !app.getDbhelper().checkIsDeviceFound("RAS-100002"), DialogActivity.class);
		assertEquals("Garage is removed from your account", alert.getStringExtra("Content"));
		// Removing RAS-100002 leaves the joined device in place.
		assertTrue(app.getDbhelper().checkIsDeviceFound("RAS-100001"));
	}

	@Test
	public void aPhoneTakenOutOfTheAccountLosesItsDevices() throws Exception {
		SecuRemoteSmartApp app = home();
		server.request("RemoveUserDevice", "owner-phone", "AccountId", account, "AdminId", admin,
				"UserDeviceId", server.userDevices().stream().filter(d -> account.equals(d.get("AccountId"))).findFirst().get().get("Id"));

		// Here the sync opens SplashScreen rather than a dialog, after the joined device is gone
		// from the database.
		Intent restart = nextSync(() -> !app.getDbhelper().checkIsDeviceFound("RAS-100001"), SplashScreen.class);
		assertFalse(app.getDbhelper().isdeviceAvailable());
		// Starting SplashScreen with that intent leads on to DialogActivity, whose Content names
		// the removed user.
		Activity start = AndroidHost.follow(Robolectric.buildActivity(SplashScreen.class, restart).setup().get());
		assertEquals(DialogActivity.class, start.getClass());
		assertEquals("User Ann's phone is removed from account", start.getIntent().getStringExtra("Content"));
	}
}
