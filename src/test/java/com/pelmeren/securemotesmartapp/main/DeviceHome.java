package com.pelmeren.securemotesmartapp.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pelmeren.securemotesmartapp.R;

import hosts.AndroidHost;
import hosts.BleDeviceStandIn;
import hosts.WebServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helper: a phone that joined the account of one BLE device and shows its home screen. */
public final class DeviceHome {

	public static final String TOKEN = "TOKEN12345";

	/** The screens that the last run started, and all that the app asked Android to start. */
	public static final List<Activity> opened = new ArrayList<>();
	public static final List<Intent> started = new ArrayList<>();
	private static final List<Intent> pending = new ArrayList<>();
	private static final List<Activity> live = new ArrayList<>();

	private DeviceHome() {
	}

	/** The device as the server knows it (its security level and keys). */
	public static BleDeviceStandIn device(WebServiceStandIn server, String serial, String mac) {
		Map<String, String> d = server.devices().get(serial);
		return new BleDeviceStandIn(serial, TOKEN, mac).setSecurity(Integer.parseInt(d.get("SecurityLevel")),
				d.get("CryptoKey1"), d.get("CryptoKey2"), d.get("CryptoKey3"));
	}

	/** Joins the account of the device with an invite code and starts the app again: the home screen. */
	public static Activity join(String serial) throws Exception {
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
		String code = AndroidHost.invitation(serial, TOKEN);
		AndroidHost.withBluetoothLe();
		Activity screen = AndroidHost.launch(SplashScreen.class);
		EditText field = screen.findViewById(R.id.code);
		field.setText(code);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		if (!AndroidHost.waitFor(() -> screen.isFinishing(), 20000)) {
			throw new AssertionError("the invite code was not taken");
		}
		shadowOf(app()).clearNextStartedActivities();
		Activity home = AndroidHost.launch(SplashScreen.class);
		// AndroidHost.follow may start a screen twice; of each, the last one stays
		for (int i = 0; i < live.size(); i++) {
			for (int j = i + 1; j < live.size(); j++) {
				if (live.get(j).getClass() == live.get(i).getClass()) {
					live.get(i).finish();
				}
			}
		}
		destroyFinished();
		shadowOf(app()).clearNextStartedActivities();
		return home;
	}

	/** Android destroys the screens that have finished (Robolectric leaves them be, their receivers registered). */
	private static void destroyFinished() {
		for (Activity activity : new ArrayList<>(live)) {
			if (activity.isFinishing() && !activity.isDestroyed()) {
				new Instrumentation().callActivityOnDestroy(activity);
			}
		}
	}

	/** The administrator signs in on the login screen that the home screen opened for a result. */
	public static void adminLogin(Activity home) throws Exception {
		Activity admin = AndroidHost.follow(home);
		if (!(admin instanceof ValidateAdminDetails)) {
			throw new AssertionError("no admin login but " + admin);
		}
		((EditText) admin.findViewById(R.id.edt_email)).setText("owner@example.test");
		((EditText) admin.findViewById(R.id.edt_password)).setText("Secret123");
		admin.findViewById(R.id.validate_admin).performClick();
		if (!AndroidHost.waitFor(() -> admin.isFinishing(), 20000)) {
			throw new AssertionError("the admin login did not end");
		}
		shadowOf(app()).clearNextStartedActivities();
		shadowOf(home).receiveResult(new Intent(home, ValidateAdminDetails.class), shadowOf(admin).getResultCode(),
				shadowOf(admin).getResultIntent());
	}

	/**
	 * AndroidHost.follow; of the screens started on the way, only those that the shown screen started itself still
	 * wait to be started (Robolectric hands them out newest first).
	 */
	public static Activity follow(Activity screen) {
		while (shadowOf(app()).getNextStartedActivity() != null) {
			// started before: the screens that follow starts from the requests for results
		}
		Activity shown = AndroidHost.follow(screen);
		Intent intent;
		boolean newer = true;
		while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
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
		long end = System.currentTimeMillis() + timeoutMillis;
		opened.clear();
		started.clear();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			if (!device.isConnected()) {
				device.advertise();
			}
			AndroidHost.idle(500);
			Intent intent;
			while ((intent = pending.isEmpty() ? shadowOf(app()).getNextStartedActivity() : pending.remove(0)) != null) {
				started.add(intent);
				if (intent.getComponent() != null) {
					Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
							.asSubclass(Activity.class), intent).setup().get();
					opened.add(next);
					if (next instanceof CheckPermission && !next.isFinishing()) {
						AndroidHost.allow(next);
					}
				}
			}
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
