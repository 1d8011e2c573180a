/*
 * Drives the app under Robolectric the way the job tests need. It sets up a fresh install that
 * joins an account through an invite code, signs in the administrator, taps controls and follows
 * the screens each tap starts. It can also run the phone while a BleDeviceStandIn advertises. The
 * static lists carry state between calls: live tracks activities from onCreate to onDestroy once
 * join(String) has registered its callbacks; pending holds intents that follow set aside so that
 * run starts them first; opened and started record what the latest run launched. Most helpers
 * drain Robolectric's started-activity queue before acting, so the screen they return is the one
 * the action opened.
 */
package com.pelmeren.securemotesmartapp.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.Utils;

import hosts.AndroidHost;
import hosts.BleDeviceStandIn;
import hosts.WebServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper, the steps that the job tests take through the app: a phone that joined the account of a device with an
 * invite code and shows its home screen, the administrator's login (owner@example.test / Secret123), typing, and the
 * screens that the app starts, run as Android would while a BLE device advertises.
 */
public final class DeviceHome {

	public static final String TOKEN = "TOKEN12345";

	/** The screens that the last run started, and all that the app asked Android to start. */
	public static final List<Activity> opened = new ArrayList<>();
	/**
	 * Every intent that run took, including those with no component, which it does not start.
	 */
	public static final List<Intent> started = new ArrayList<>();
	/**
	 * Filled by follow and consumed by run ahead of Robolectric's queue; join(String) empties it.
	 */
	private static final List<Intent> pending = new ArrayList<>();
	/**
	 * Filled and emptied by the lifecycle callbacks that join(String) registers; destroyFinished
	 * walks it.
	 */
	private static final List<Activity> live = new ArrayList<>();

	private DeviceHome() {
	}

	/** The device as the server knows it (its security level and keys). */
	public static BleDeviceStandIn device(WebServiceStandIn server, String serial, String mac) {
		// The serial must already be on the server; its record supplies the security level and the
		// three crypto keys.
		Map<String, String> d = server.devices().get(serial);
		return new BleDeviceStandIn(serial, TOKEN, mac).setSecurity(Integer.parseInt(d.get("SecurityLevel")),
				d.get("CryptoKey1"), d.get("CryptoKey2"), d.get("CryptoKey3"));
	}

	/** A new install and a server that has forgotten the last test's administrators, accounts, devices and records. */
	public static void uninstall(WebServiceStandIn server) {
		// Local data and every server table are cleared together, so nothing links back to the
		// previous test.
		AndroidHost.clearData();
		server.administrators().clear();
		server.accounts().clear();
		server.users().clear();
		server.userDevices().clear();
		server.invites().clear();
		server.devices().clear();
		server.audits().clear();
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
		String code = AndroidHost.invitation(serial, TOKEN);
		// The device must have an AccountId on the server by now; the account's AdminId is then
		// used to register the other devices.
		String account = server.devices().get(serial).get("AccountId");
		String admin = server.accounts().get(account).get("AdminId");
		// others alternates serial and name: ("SRD-01-100002", "Door guard") registers one device
		// named Door guard. An odd count runs past the array's end.
		for (int i = 0; i < others.length; i += 2) {
			server.addDevice(others[i], TOKEN);
			server.request("RegisterSRDevice", "owner-phone", "SerialNumber", others[i], "SecurityToken", TOKEN,
					"AccountId", account, "AdminId", admin, "Name", others[i + 1]);
		}
		// The user as the administrator's app adds one: with a salutation.
		server.users().values().forEach(u -> u.put("Salutation", "Ms."));
		return code;
	}

	/**
	 * A new install joins the account with the invite code, then the app starts again and syncs with the server
	 * until it has every device of the account: returns the home screen.
	 */
	public static SecuRemoteSmart join(WebServiceStandIn server, String code) throws Exception {
		// The account is read from the invite before the code is used, so every device of it can
		// be listed.
		String account = server.invites().get(code).get("AccountId");
		SecuRemoteSmart home = (SecuRemoteSmart) enter(code);
		List<String> registered = new ArrayList<>();
		for (Map<String, String> device : server.devices().values()) {
			if (account.equals(device.get("AccountId"))) {
				registered.add(device.get("SerialNumber"));
			}
		}
		// Waits up to 20 s for the app's local device list to contain every serial of the account.
		if (!AndroidHost.waitFor(() -> SecuRemoteSmartApp.get(home).getDbhelper().existSRDevicesList(true)
				.containsAll(registered), 20000)) {
			throw new AssertionError("the app did not get every device");
		}
		return home;
	}

	/** Joins the account of the device with an invite code and starts the app again: the home screen. */
	public static Activity join(String serial) throws Exception {
		// Both lists start empty, so only this test's screens and set-aside intents are tracked.
		live.clear();
		pending.clear();
		app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {
				live.add(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			public void onActivityDestroyed(Activity activity) {
				live.remove(activity);
			}
		});
		Activity home = enter(AndroidHost.invitation(serial, TOKEN));
		// AndroidHost.follow may start a screen twice; of each, the last one stays
		for (int i = 0; i < live.size(); i++) {
			for (int j = i + 1; j < live.size(); j++) {
				if (live.get(j).getClass() == live.get(i).getClass()) {
					live.get(i).finish();
				}
			}
		}
		destroyFinished();
		// Cleared so that later helpers see only starts caused by the test's own actions.
		shadowOf(app()).clearNextStartedActivities();
		return home;
	}

	/** A new install takes the invite code, and the app is started again: its home screen. */
	private static Activity enter(String code) throws Exception {
		AndroidHost.withBluetoothLe();
		Activity screen = AndroidHost.launch(SplashScreen.class);
		EditText field = screen.findViewById(R.id.code);
		field.setText(code);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The splash screen finishing marks the invite code as accepted.
		if (!AndroidHost.waitFor(() -> screen.isFinishing(), 20000)) {
			throw new AssertionError("the invite code was not taken");
		}
		// Launching SplashScreen again stands for the app starting anew, and it must lead straight
		// to the home screen.
		shadowOf(app()).clearNextStartedActivities();
		Activity home = AndroidHost.launch(SplashScreen.class);
		if (!(home instanceof SecuRemoteSmart)) {
			throw new AssertionError("no home screen but " + home);
		}
		return home;
	}

	/** A new install: "enter manually" on the landing screen, then the device's serial number, token and name. */
	public static Activity deviceScreen(String serial) {
		AndroidHost.withBluetoothLe();
		Activity start = AndroidHost.launch(SplashScreen.class);
		start.findViewById(R.id.txt_manually).performClick();
		Activity device = AndroidHost.follow(start);
		if (!(device instanceof SRDeviceScreen)) {
			throw new AssertionError("no device screen but " + device);
		}
		type(device, R.id.srdevicescreen_edtserialno, serial.toLowerCase());
		type(device, R.id.srdevicescreen_edtsecuritytoken, "token12345");
		type(device, R.id.srdevicescreen_edtsrdevicename, "Front door");
		// Dropping what the screen has started so far means later tap or follow calls see only the
		// next action's screens.
		forgetStarted(device);
		return device;
	}

	/** The device screen's button (create or choose): the app looks for the device nearby, which answers. */
	public static Activity found(Activity device, int button, BleDeviceStandIn lock) {
		// The first follow handles the screen that the button opened; once the lock advertises,
		// the second follow returns the screen that shows after the device answered.
		device.findViewById(button).performClick();
		AndroidHost.follow(device);
		lock.advertise();
		return AndroidHost.follow(device);
	}

	/** Forgets the screens that the app asked for so far (they have been started). */
	public static void forgetStarted(Activity screen) {
		// Both the application's queue and the screen's for-result queue are drained.
		while (shadowOf(app()).getNextStartedActivity() != null) {
			// started already
		}
		while (shadowOf(screen).getNextStartedActivityForResult() != null) {
			// started already
		}
	}

	/** The next start of the given screen that the app asked for, waiting while the web service answers; null if none. */
	public static Intent nextStart(Class<? extends Activity> screen, long timeoutMillis) throws InterruptedException {
		// A one-element array lets the lambda hand the match out. Intents of other screens are
		// consumed and dropped. The result stays null if nothing matches before the timeout.
		Intent[] found = new Intent[1];
		AndroidHost.waitFor(() -> {
			Intent next;
			while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		}, timeoutMillis);
		return found[0];
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The device's QR code: serial number (key 1) and security token (key 2), each AES-encrypted as the scanner reads them. */
	public static String qrCode(String serial, String securityToken) throws Exception {
		// The two fields are simply concatenated, serial first.
		return tlv(1, serial) + tlv(2, securityToken);
	}

	/** One field: key and length as two hex digits each, then the encrypted value in hex. */
	private static String tlv(int key, String value) throws Exception {
		Field field = BarcodeScannerScreen.class.getDeclaredField("Keyfob_Key");
		field.setAccessible(true);
		// Left-justified with spaces to 16 ASCII characters, one AES block: "abc" becomes "abc"
		// followed by 13 spaces.
		byte[] block = String.format("%-16s", value).getBytes(StandardCharsets.US_ASCII);
		String hex = Utils.bytesToHex(Utils.encrypt(block, (byte[]) field.get(null)));
		// The length counts hex digits of the ciphertext. One 16-byte block gives 32 digits, so
		// key 1 gets the header "0120".
		return String.format("%02x%02x", key, hex.length()) + hex;
	}

	/** The row of the list that shows the text, or null. */
	public static ViewGroup rowWith(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// The text must be a whole value in the row's description, between ": " and a line
			// break, so a prefix of a longer text does not match.
			if (AndroidHost.describe(list.getChildAt(i)).contains(": " + text + "\n")) {
				return (ViewGroup) list.getChildAt(i);
			}
		}
		return null;
	}

	/** Android destroys the screens that have finished (Robolectric leaves them be, their receivers registered). */
	private static void destroyFinished() {
		for (Activity activity : new ArrayList<>(live)) {
			// A copy is iterated because destroying an activity removes it from live through the
			// callback.
			if (activity.isFinishing() && !activity.isDestroyed()) {
				new Instrumentation().callActivityOnDestroy(activity);
			}
		}
	}

	/** The administrator's e-mail and the given password on the login screen, confirmed. */
	public static void signIn(Activity login, String password) {
		type(login, R.id.edt_email, "owner@example.test");
		type(login, R.id.edt_password, password);
		login.findViewById(R.id.validate_admin).performClick();
	}

	/** The administrator signs in on the login screen, which then closes. */
	private static void signedIn(Activity login) throws Exception {
		signIn(login, "Secret123");
		// The login screen finishing marks the server as having accepted the credentials.
		if (!AndroidHost.waitFor(() -> login.isFinishing(), 20000)) {
			throw new AssertionError("the admin login did not end");
		}
	}

	/** The administrator signs in on the login screen that the home screen opened for a result. */
	public static void adminLogin(Activity home) throws Exception {
		Activity admin = AndroidHost.follow(home);
		if (!(admin instanceof ValidateAdminDetails)) {
			throw new AssertionError("no admin login but " + admin);
		}
		signedIn(admin);
		// The result goes straight to the home screen's onActivityResult, with the login screen's
		// result code and data.
		shadowOf(app()).clearNextStartedActivities();
		shadowOf(home).receiveResult(new Intent(home, ValidateAdminDetails.class), shadowOf(admin).getResultCode(),
				shadowOf(admin).getResultIntent());
	}

	/** Taps the control, logs in on the admin screen that it opens, remembered, and returns the screen that then opens. */
	public static Activity loginAfter(Activity screen, int control) throws Exception {
		Activity login = tap(screen, control);
		if (!(login instanceof ValidateAdminDetails)) {
			throw new AssertionError("no admin login but " + login);
		}
		// Ticking remember me before signing in.
		login.findViewById(R.id.img_remember_me).performClick();
		return login(screen, login);
	}

	/** Logs in as the administrator on the ValidateAdminDetails screen that opener opened; returns the screen that then shows. */
	public static Activity login(Activity opener, Activity validate) throws Exception {
		signedIn(validate);
		return back(opener, validate);
	}

	/** Hands the result of a finished screen back to the screen that opened it; returns the screen that then shows. */
	public static Activity back(Activity opener, Activity finished) {
		// Earlier starts are dropped, the result is delivered, and the opener is resumed because
		// over paused it when the login covered it.
		forgetStarted(opener);
		shadowOf(opener).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(opener);
		return over(opener);
	}

	/** Taps a drawer item of the home screen; returns the screen it opens. */
	public static Activity drawer(SecuRemoteSmart home, int item) {
		forgetStarted(home);
		NavigationView navigation = home.findViewById(R.id.nav_view);
		// The menu handler is called directly; the drawer itself is never opened.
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
		forgetStarted(screen);
		action.run();
		return over(screen);
	}

	/** Follows what the screen opens; a screen that another one covers is paused, as Android pauses it. */
	private static Activity over(Activity screen) {
		Activity next = AndroidHost.follow(screen);
		// Only a screen that is still open and now covered gets paused; a finishing one is left as
		// it is.
		if (next != screen && !screen.isFinishing()) {
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
		}
		return next;
	}

	/** The row of the device list (SRDeviceListActivity) that shows the device name. */
	public static View deviceRow(Activity list, String name) {
		ExpandableListView rows = list.findViewById(R.id.setting_for_ras_list);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Children without a name view are skipped, and only rows that exist as child views
			// are searched.
			TextView text = rows.getChildAt(i).findViewById(R.id.devicelist_txt_name);
			if (text != null && text.getText().toString().equals(name)) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError(name + " is not in the device list");
	}

	/**
	 * AndroidHost.follow; of the screens started on the way, only those that the shown screen started itself still
	 * wait to be started (Robolectric hands them out newest first).
	 */
	public static Activity follow(Activity screen) {
		// Drains older starts so that only those caused by following this screen are examined.
		while (shadowOf(app()).getNextStartedActivity() != null) {
			// started before: the screens that follow starts from the requests for results
		}
		Activity shown = AndroidHost.follow(screen);
		Intent intent;
		boolean newer = true;
		while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
			// Once an intent equal to the shown screen's own intent appears, newer stays false for
			// the rest of the queue, so only intents before it are kept. Inserting each at index 0
			// reverses their order in pending.
			newer &= !intent.filterEquals(shown.getIntent());
			if (newer) {
				pending.add(0, intent);
			}
		}
		shadowOf(app()).clearNextStartedActivities();
		return shown;
	}

	/** Runs the phone, the device advertising, until a screen of the class wanted opens; returns it, or null. */
	public static <T extends Activity> T pump(BleDeviceStandIn device, Class<T> wanted, long timeoutMillis)
			throws Exception {
		Activity[] found = new Activity[1];
		run(device, () -> {
			// opened is cleared at the start of run, so only screens started in this run count;
			// the first of the wanted class is returned.
			found[0] = opened.stream().filter(wanted::isInstance).findFirst().orElse(null);
			return found[0] != null;
		}, timeoutMillis);
		return wanted.cast(found[0]);
	}

	/**
	 * Runs the phone while the device advertises until done says so: starts the screens that the app opens, as
	 * Android would, and allows its permission checks.
	 */
	public static boolean run(BleDeviceStandIn device, BooleanSupplier done, long timeoutMillis) throws Exception {
		// The deadline uses the wall clock. done is checked first, so a condition that already
		// holds returns true even with a zero timeout.
		long end = System.currentTimeMillis() + timeoutMillis;
		opened.clear();
		started.clear();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// The device re-advertises whenever it is disconnected, so the app can always find it
			// again.
			if (!device.isConnected()) {
				device.advertise();
			}
			AndroidHost.idle(500);
			Intent intent;
			// Set-aside intents go first, then Robolectric's queue. Each screen is built through
			// setup, which creates, starts and resumes it.
			while ((intent = pending.isEmpty() ? shadowOf(app()).getNextStartedActivity() : pending.remove(0)) != null) {
				started.add(intent);
				// Intents without a component are only recorded, never started.
				if (intent.getComponent() != null) {
					Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
							.asSubclass(Activity.class), intent).setup().get();
					opened.add(next);
					// Permission screens are granted at once unless they have already finished.
					if (next instanceof CheckPermission && !next.isFinishing()) {
						AndroidHost.allow(next);
					}
				}
			}
			// Cleared after the drain, so the same starts are never built twice.
			shadowOf(app()).clearNextStartedActivities();
			destroyFinished();
			Thread.sleep(10);
		}
		return true;
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
