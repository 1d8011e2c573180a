package com.pelmeren.securemotesmartapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pelmeren.securemotesmartapp.main.CheckPermission;
import com.pelmeren.securemotesmartapp.main.SplashScreen;

import hosts.AndroidHost;
import hosts.BleDeviceStandIn;
import hosts.WebServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the BLE jobs: a device of the account near the phone, and the phone that joined the account with
 * an invite code. Android's part is played as the host plays it: the screens that the app starts are started, the
 * location prompt is allowed, and the device keeps advertising while the app works.
 */
public final class NearbyDevice {

	public static final String TOKEN = "TOKEN00001";

	/** The screens that the app started while the device was near, in order. */
	public static final List<Activity> started = new ArrayList<>();

	private static final Map<Activity, Activity> waiting = new HashMap<>();
	private static Activity home;

	private NearbyDevice() {
	}

	/** The device as registered on the server, with the security keys that the server gave it. */
	public static BleDeviceStandIn device(WebServiceStandIn server, String serialNumber) {
		Map<String, String> d = server.devices().get(serialNumber);
		return new BleDeviceStandIn(serialNumber, TOKEN, "00:11:22:33:44:55").setSecurity(
				Integer.parseInt(d.get("SecurityLevel")), d.get("CryptoKey1"), d.get("CryptoKey2"), d.get("CryptoKey3"));
	}

	/** Seeds the account, joins it with the invite code and starts the app again: returns its home screen. */
	public static Activity joinAndStart(String serialNumber) throws InterruptedException {
		String code = AndroidHost.invitation(serialNumber, TOKEN);
		AndroidHost.withBluetoothLe();
		Activity screen = AndroidHost.launch(SplashScreen.class);
		EditText field = screen.findViewById(R.id.code);
		field.setText(code);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(AndroidHost.waitFor(screen::isFinishing, 20000));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		started.clear();
		waiting.clear();
		home = AndroidHost.launch(SplashScreen.class);
		return home;
	}

	/** Lets the app work with the devices near until done says so; false on timeout. */
	public static boolean run(BooleanSupplier done, long timeoutMillis, BleDeviceStandIn... near) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			for (int i = 0; i < 4; i++) {
				AndroidHost.idle(50);
				startScreens();
			}
			for (BleDeviceStandIn device : near) {
				device.advertise();
			}
			Thread.sleep(20);
		}
		return true;
	}

	/**
	 * Starts the screens that the app asked for, as Android would: the user allows location access, and a screen
	 * started for a result hands it back to the screen that was in front when it was asked for.
	 */
	public static void startScreens() {
		List<Intent> forResult = new ArrayList<>();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			ShadowActivity.IntentForResult asked;
			while ((asked = shadowOf(front()).getNextStartedActivityForResult()) != null) {
				forResult.add(asked.intent);
			}
			if (next.getComponent() == null) {
				continue;
			}
			Activity requester = front();
			try {
				Activity screen = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				started.add(screen);
				final Intent asking = next;
				if (forResult.stream().anyMatch(asking::filterEquals)) {
					waiting.put(screen, requester);
				}
				AndroidHost.idle(100);
				if (screen instanceof CheckPermission && !screen.isFinishing()) {
					AndroidHost.allow(screen);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		for (Activity screen : new ArrayList<>(waiting.keySet())) {
			if (screen.isFinishing()) {
				shadowOf(waiting.remove(screen)).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
						shadowOf(screen).getResultIntent());
			}
		}
	}

	/** The screen in front: the last one started that is still showing. */
	public static Activity front() {
		for (int i = started.size() - 1; i >= 0; i--) {
			if (!started.get(i).isFinishing()) {
				return started.get(i);
			}
		}
		return home;
	}

	/** The last started screen of the given class that is still showing, or null. */
	public static <T extends Activity> T showing(Class<T> type) {
		for (int i = started.size() - 1; i >= 0; i--) {
			if (type.isInstance(started.get(i)) && !started.get(i).isFinishing()) {
				return type.cast(started.get(i));
			}
		}
		return null;
	}
}
