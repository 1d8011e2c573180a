/*
 * Checks that a remembered admin login is confirmed again in the next session. The first session
 * signs in through Users with remember me on. onTrimMemory with TRIM_MEMORY_UI_HIDDEN then sends
 * the app to the background, and launching the splash screen again starts the next session. There,
 * Users shows a login dialog; the test fills it first with a wrong password, then with the right
 * one.
 */
package com.pelmeren.securemotesmartapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.widget.EditText;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.main.DeviceHome;
import com.pelmeren.securemotesmartapp.main.DialogActivity;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.main.SplashScreen;
import com.pelmeren.securemotesmartapp.main.UserListScreen;

import hosts.AndroidHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A remembered administrator login is confirmed again with the web service before the first admin action
 * of the next session (the home screen's Users); a wrong password is told and does not open Users, the right one
 * does.
 */
public class ValidateLoginTest extends JobTest {

	@Test
	public void rememberedLoginIsConfirmedAgainInTheNextSession() throws Exception {
		Activity home = DeviceHome.join("RAS-000000100001");
		home.findViewById(R.id.home_bottom_row_users).performClick();
		Activity login = AndroidHost.follow(home);
		login.findViewById(R.id.img_remember_me).performClick();
		DeviceHome.signIn(login, "Secret123");
		// The login screen finishes once the sign-in succeeds.
		assertTrue(AndroidHost.waitFor(login::isFinishing, 10000));
		// The app goes to the background, and is opened again.
		((SecuRemoteSmartApp) RuntimeEnvironment.getApplication()).onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		// Launching again lands on the home screen, where confirm presses Users.
		home = AndroidHost.launch(SplashScreen.class);

		confirm(home, "Wrong1234");
		// The wrong password gives a DialogActivity with the message. No UserListScreen opens,
		// checked for one second.
		assertEquals("The password is not correct.", DeviceHome.nextStart(DialogActivity.class, 10000).getStringExtra("Content"));
		assertNull(DeviceHome.nextStart(UserListScreen.class, 1000));

		confirm(home, "Secret123");
		// The same dialog with the right password opens UserListScreen.
		assertNotNull(DeviceHome.nextStart(UserListScreen.class, 10000));
	}

	/** Users on the home screen: the login dialog, filled in and confirmed. */
	private static void confirm(Activity home, String password) {
		home.findViewById(R.id.home_bottom_row_users).performClick();
		// Half a second lets the dialog show before getLatestDialog picks it up.
		AndroidHost.idle(500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.validate_login_email)).setText("owner@example.test");
		((EditText) dialog.findViewById(R.id.validate_login_password)).setText(password);
		dialog.findViewById(R.id.validate_login_ok).performClick();
	}
}
