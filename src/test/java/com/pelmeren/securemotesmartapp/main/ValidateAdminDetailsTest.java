/*
 * Drives ValidateAdminDetails, the administrator login, from two places: the users button on a
 * joined home, and the sign-in link of a new install through signInOnNewInstall. The first test
 * shows that a wrong password gives an alert and stores nothing. It also shows that the right
 * password stores the account email and lets home go on to the users list. The other two tests
 * sign in on a new install. Without a stored phone id, a user is chosen and the phone named. With
 * a phone id file already on external storage, the app restarts on the account's device and keeps
 * that id.
 */
package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;

import hosts.AndroidHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The administrator's login is checked with the web service and stored; signing in on a new
 * install adds the phone to one of the administrator's accounts as a user's phone, or restores it there when
 * the phone's id (kept on external storage) already belongs to the account.
 */
public class ValidateAdminDetailsTest extends JobTest {

	@Override
	public void uninstall() {
		DeviceHome.uninstall(server);
	}

	@Test
	public void loginRefusesAWrongPasswordAndStoresTheRightOne() throws Exception {
		Activity home = DeviceHome.join("RAS-000000100001");
		home.findViewById(R.id.home_bottom_row_users).performClick();
		Activity login = AndroidHost.follow(home);
		assertEquals(ValidateAdminDetails.class, login.getClass());

		DeviceHome.signIn(login, "Wrong1234");
		// A wrong password opens a DialogActivity with the server's message and leaves the login
		// open and unvalidated.
		Intent alert = DeviceHome.nextStart(DialogActivity.class, 10000);
		assertEquals("The password is not correct.", alert.getStringExtra("Content"));
		assertFalse(login.isFinishing());
		SecuRemoteSmartApp app = (SecuRemoteSmartApp) RuntimeEnvironment.getApplication();
		assertFalse(app.isAdminValidated());

		DeviceHome.signIn(login, "Secret123");
		assertTrue(AndroidHost.waitFor(login::isFinishing, 10000));
		// The account id is read from the stored web device for the serial, and the email is then
		// read by that account id, so both rows must have been written.
		String account = app.getDbhelper().getFieldWebDevice("AccountID", "RAS-000000100001");
		assertEquals("owner@example.test", app.getDbhelper().getFieldWebDeviceFromAccountID("EmailAddress", account));
		assertTrue(app.isAdminValidated());
		// Robolectric does not pass results between these activities by itself, so login's result
		// code and intent are handed to home by hand; home then opens the users list.
		shadowOf(home).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(UserListScreen.class, AndroidHost.follow(home).getClass());
	}

	@Test
	public void signInAddsThisPhoneToTheAccountForOneOfItsUsers() throws Exception {
		// The returned invitation code is not used; the device only has to exist on the server for
		// the sign-in.
		AndroidHost.invitation("RAS-000000100002", "TOKEN12345");
		Activity login = signInOnNewInstall();
		DeviceHome.signIn(login, "Secret123");
		assertTrue(AndroidHost.waitFor(login::isFinishing, 20000));
		Activity users = AndroidHost.follow(login);
		assertEquals(SelectUserScreen.class, users.getClass());
		assertTrue(AndroidHost.waitFor(() -> AndroidHost.describe(users.getWindow().getDecorView()).contains("Ann"), 10000));

		DeviceHome.type(users, R.id.choose_userdevicename, "Ann's tablet");
		users.findViewById(R.id.choose_register).performClick();
		Intent home = DeviceHome.nextStart(SecuRemoteSmart.class, 20000);
		assertEquals("RAS-000000100002", home.getStringExtra("serialnumber"));
		// The newly named phone is expected to be the last entry in the server's device list.
		assertEquals("Ann's tablet", server.userDevices().get(server.userDevices().size() - 1).get("Name"));
	}

	@Test
	public void signInRestoresAPhoneThatBelongsToTheAccount() throws Exception {
		String phone = "0b6f3c1e-5d2a-4c8e-9f10-123456789abc";
		// The phone is added on the server under a fixed id, using an invitation for the third
		// device.
		server.request("AddUserDevice", "owner-phone", "InviteCode", AndroidHost.invitation("RAS-000000100003", "TOKEN12345"),
				"UserDeviceId", phone, "Name", "Ann's phone");
		// The folder is the app name with its spaces removed plus _DeviceID; the id file written
		// there is what the restore path finds.
		String folder = RuntimeEnvironment.getApplication().getString(R.string.app_name).replace(" ", "") + "_DeviceID";
		File idFile = new File(Environment.getExternalStorageDirectory(), folder + "/UserDeviceID.txt");
		idFile.getParentFile().mkdirs();
		Files.write(idFile.toPath(), phone.getBytes(StandardCharsets.UTF_8));

		DeviceHome.signIn(signInOnNewInstall(), "Secret123");
		// Restoring ends by restarting SplashScreen; the captured intent is used to build it, and
		// follow gives the screen it opens.
		Intent restart = DeviceHome.nextStart(SplashScreen.class, 20000);
		Activity shown = AndroidHost.follow(Robolectric.buildActivity(SplashScreen.class, restart).setup().get());
		// The static home_screen_device_name holds the restored device's serial here.
		assertEquals("RAS-000000100003", SecuRemoteSmart.home_screen_device_name);
		String added = shown.getIntent().getStringExtra("Content");
		assertTrue(added, added.contains("Front door"));
		// The stored AppUDID equals the id from the file, so the restored phone keeps its id.
		assertEquals(phone, ((SecuRemoteSmartApp) RuntimeEnvironment.getApplication()).getPreferences().getString("AppUDID", ""));
	}

	/** A new install: "sign in" on the landing screen. */
	private static Activity signInOnNewInstall() {
		AndroidHost.withBluetoothLe();
		Activity start = AndroidHost.launch(SplashScreen.class);
		start.findViewById(R.id.txt_signin).performClick();
		Activity login = AndroidHost.follow(start);
		assertEquals(ValidateAdminDetails.class, login.getClass());
		return login;
	}
}
