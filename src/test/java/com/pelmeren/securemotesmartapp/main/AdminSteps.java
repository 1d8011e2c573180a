package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pelmeren.securemotesmartapp.R;

import hosts.AndroidHost;
import hosts.WebServiceStandIn;

import java.util.Map;

/**
 * Steps that the users, access and audit job tests share: the home screen of a phone that joined the account of a
 * device through an invitation, and the administrator's login (owner@example.test / Secret123) on ValidateAdminDetails.
 */
public final class AdminSteps {

	private AdminSteps() {
	}

	/** A new install, and a server that has forgotten the last test's administrator, account and device. */
	public static void uninstall(WebServiceStandIn server) {
		AndroidHost.clearData();
		server.administrators().clear();
		server.accounts().clear();
		server.users().clear();
		server.userDevices().clear();
		server.invites().clear();
		server.devices().clear();
		server.audits().clear();
	}

	/**
	 * The administrator registers the device ("Front door") and the others (serial, name, ...) to an account, and
	 * the phone joins it with an invite code; then the app starts again and has every device: the home screen.
	 */
	public static Activity home(WebServiceStandIn server, String serialNumber, String... others) throws Exception {
		String code = AndroidHost.invitation(serialNumber, "TOKEN1");
		Map<String, String> account = server.accounts().values().iterator().next();
		for (int i = 0; i < others.length; i += 2) {
			server.addDevice(others[i], "TOKEN1");
			server.request("RegisterSRDevice", "owner-phone", "SerialNumber", others[i], "SecurityToken", "TOKEN1",
					"AccountId", account.get("AccountId"), "AdminId", account.get("AdminId"), "Name", others[i + 1]);
		}
		// The user as the administrator's app adds one: with a salutation.
		server.users().values().forEach(u -> u.put("Salutation", "Ms."));
		AndroidHost.withBluetoothLe();
		Activity joining = AndroidHost.launch(SplashScreen.class);
		EditText field = joining.findViewById(R.id.code);
		field.setText(code);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(AndroidHost.waitFor(joining::isFinishing, 20000));
		Activity home = AndroidHost.launch(SplashScreen.class);
		assertEquals(SecuRemoteSmart.class, home.getClass());
		assertTrue(AndroidHost.waitFor(() -> SecuRemoteSmartApp.get(home).getDbhelper().existSRDevicesList(true).size()
				== 1 + others.length / 2, 20000));
		return home;
	}

	/** Taps the control, logs in on the admin screen that it opens, and returns the screen that then opens. */
	public static Activity loginAfter(Activity screen, int control) throws Exception {
		screen.findViewById(control).performClick();
		Activity login = AndroidHost.follow(screen);
		assertEquals(ValidateAdminDetails.class, login.getClass());
		((EditText) login.findViewById(R.id.edt_email)).setText("owner@example.test");
		((EditText) login.findViewById(R.id.edt_password)).setText("Secret123");
		login.findViewById(R.id.img_remember_me).performClick();
		login.findViewById(R.id.validate_admin).performClick();
		assertTrue(AndroidHost.waitFor(login::isFinishing, 20000));
		return back(screen, login);
	}

	/** The screen started for a result has finished: its result goes back, and the app goes on from there. */
	public static Activity back(Activity screen, Activity finished) {
		shadowOf(screen).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		return AndroidHost.follow(screen);
	}

	/** The row of the list that shows the text, or null. */
	public static ViewGroup rowWith(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AndroidHost.describe(list.getChildAt(i)).contains(": " + text + "\n")) {
				return (ViewGroup) list.getChildAt(i);
			}
		}
		return null;
	}
}
