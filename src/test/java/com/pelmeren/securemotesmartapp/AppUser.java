package com.pelmeren.securemotesmartapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.main.SplashScreen;

import org.robolectric.RuntimeEnvironment;

import androidx.test.platform.app.InstrumentationRegistry;

import hosts.AndroidHost;
import hosts.WebServiceStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the phone's user does in the app, for the job tests: joins an account, opens screens, logs in. */
public final class AppUser {

	private AppUser() {
	}

	/** The administrator's devices, the phone joins their account, and the app starts again: the home screen. */
	public static SecuRemoteSmart home(WebServiceStandIn server, String serial, String... others) throws Exception {
		return join(server, invite(server, serial, others));
	}

	/**
	 * The administrator registers the device ("Front door") and the others (serial, name, ...) to one account
	 * and invites the phone; returns the invite code.
	 */
	public static String invite(WebServiceStandIn server, String serial, String... others) {
		// The server lives as long as the test class: an earlier test's administrator of the same e-mail goes.
		server.administrators().values().removeIf(a -> "owner@example.test".equals(a.get("EmailAddress")));
		String code = AndroidHost.invitation(serial, "TOKEN1");
		String account = server.devices().get(serial).get("AccountId");
		String admin = server.accounts().get(account).get("AdminId");
		for (int i = 0; i < others.length; i += 2) {
			server.addDevice(others[i], "TOKEN1");
			server.request("RegisterSRDevice", "owner-phone", "SerialNumber", others[i], "SecurityToken", "TOKEN1",
					"AccountId", account, "AdminId", admin, "Name", others[i + 1]);
		}
		return code;
	}

	/**
	 * A new install joins the account with the invite code, then the app starts again and syncs with the server
	 * until it has every device of the account: returns the home screen.
	 */
	public static SecuRemoteSmart join(WebServiceStandIn server, String code) throws Exception {
		String account = server.invites().get(code).get("AccountId");
		AndroidHost.withBluetoothLe();
		Activity screen = AndroidHost.launch(SplashScreen.class);
		EditText field = screen.findViewById(R.id.code);
		field.setText(code);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		if (!AndroidHost.waitFor(() -> screen.isFinishing(), 20000)) {
			throw new IllegalStateException("the invitation did not finish");
		}
		SecuRemoteSmart home = (SecuRemoteSmart) AndroidHost.launch(SplashScreen.class);
		List<String> registered = new ArrayList<>();
		for (Map<String, String> device : server.devices().values()) {
			if (account.equals(device.get("AccountId"))) {
				registered.add(device.get("SerialNumber"));
			}
		}
		if (!AndroidHost.waitFor(() -> SecuRemoteSmartApp.get(home).getDbhelper().existSRDevicesList(true).containsAll(registered), 20000)) {
			throw new IllegalStateException("the app did not get every device");
		}
		return home;
	}

	/**
	 * Forgets the screens started so far, so that AndroidHost.follow only sees what the next tap starts (Robolectric
	 * keeps every start in two lists, of which a launch empties only one).
	 */
	private static void forgetStarts(Activity any) {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		while (shadowOf(any).getNextStartedActivityForResult() != null) {
		}
	}

	/** Follows what the screen opens; a screen that another one covers is paused, as Android pauses it. */
	private static Activity over(Activity screen) {
		Activity next = AndroidHost.follow(screen);
		if (next != screen && !screen.isFinishing()) {
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
		}
		return next;
	}

	/** Taps a drawer item of the home screen; returns the screen it opens. */
	public static Activity drawer(SecuRemoteSmart home, int item) {
		forgetStarts(home);
		NavigationView navigation = home.findViewById(R.id.nav_view);
		home.onNavigationItemSelected(navigation.getMenu().findItem(item));
		return over(home);
	}

	/** Taps a control of the screen; returns the screen that then shows. */
	public static Activity tap(Activity screen, int id) {
		return tap(screen, screen.findViewById(id));
	}

	/** Taps a control (of the screen, or of a row or dialog in it); returns the screen that then shows. */
	public static Activity tap(Activity screen, View control) {
		return act(screen, control::performClick);
	}

	/** Does what the user does on the screen; returns the screen that then shows. */
	public static Activity act(Activity screen, Runnable action) {
		forgetStarts(screen);
		action.run();
		return over(screen);
	}

	/** Hands the result of a finished screen back to the screen that opened it; returns the screen that then shows. */
	public static Activity back(Activity opener, Activity finished) {
		forgetStarts(opener);
		shadowOf(opener).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(opener);
		return over(opener);
	}

	/** The row of the device list (SRDeviceListActivity) that shows the device name. */
	public static View deviceRow(Activity list, String name) {
		ExpandableListView rows = list.findViewById(R.id.setting_for_ras_list);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView text = rows.getChildAt(i).findViewById(R.id.devicelist_txt_name);
			if (text != null && text.getText().toString().equals(name)) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError(name + " is not in the device list");
	}

	/** Logs in as the administrator on the ValidateAdminDetails screen that opener opened; returns the screen that then shows. */
	public static Activity login(Activity opener, Activity validate) throws Exception {
		((EditText) validate.findViewById(R.id.edt_email)).setText("owner@example.test");
		((EditText) validate.findViewById(R.id.edt_password)).setText("Secret123");
		validate.findViewById(R.id.validate_admin).performClick();
		if (!AndroidHost.waitFor(() -> validate.isFinishing(), 20000)) {
			throw new IllegalStateException("the login did not finish");
		}
		return back(opener, validate);
	}
}
