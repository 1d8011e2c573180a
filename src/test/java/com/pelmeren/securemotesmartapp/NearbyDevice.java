/*
 * Plays Android for BLE tests. joinAndStart resets the shared static lists and keeps the home
 * screen. run repeatedly idles the app, starts the screens it asked for and lets the near devices
 * advertise. startScreens builds each requested screen, records it in started, and routes results
 * back through waiting. front and showing read started from the newest end, so the order of
 * starting decides which screen counts as in front. All state is static, so joinAndStart must come
 * first in each test, or screens from an earlier test would remain.
 */
package com.pelmeren.securemotesmartapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelmeren.securemotesmartapp.main.CheckPermission;
import com.pelmeren.securemotesmartapp.main.DeviceHome;

import hosts.AndroidHost;
import hosts.BleDeviceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the BLE jobs that let the app work with devices near the phone, as the host plays Android's part:
 * the screens that the app starts are started, the location prompt is allowed, a screen started for a result hands it
 * back, and the devices keep advertising while the app works.
 */
public final class NearbyDevice {

	/** The screens that the app started while the device was near, in order. */
	public static final List<Activity> started = new ArrayList<>();

	/**
	 * Maps a screen started for a result to the screen that asked for it; an entry leaves once its
	 * result is handed back.
	 */
	private static final Map<Activity, Activity> waiting = new HashMap<>();
	private static Activity home;

	private NearbyDevice() {
	}

	/** Joins the device's account (DeviceHome.join): returns the home screen. */
	public static Activity joinAndStart(String serialNumber) throws Exception {
		// Both collections are static and outlive a test, so they are emptied before the new home
		// screen is kept.
		started.clear();
		waiting.clear();
		home = DeviceHome.join(serialNumber);
		return home;
	}

	/** Lets the app work with the devices near until done says so; false on timeout. */
	public static boolean run(BooleanSupplier done, long timeoutMillis, BleDeviceStandIn... near) throws InterruptedException {
		// The deadline is checked only before a round, so a run can end up to one round (about 220
		// ms of idling and sleep) past timeoutMillis. A done that is already true returns true at
		// once.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// Four short idles, each followed by startScreens, so a screen started during one idle
			// is built and set up before the next.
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
		// Built anew on each call: the intents that screens asked for with a result, matched below
		// against what the application started.
		List<Intent> forResult = new ArrayList<>();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			ShadowActivity.IntentForResult asked;
			// Drained from the screen in front before the new one is built, so a request made by
			// that screen is known when its intent is matched.
			while ((asked = shadowOf(front()).getNextStartedActivityForResult()) != null) {
				forResult.add(asked.intent);
			}
			// Intents without a component, such as implicit ones, are not built.
			if (next.getComponent() == null) {
				continue;
			}
			// Taken before the new screen exists, so it is the screen that asked, not the new one.
			Activity requester = front();
			try {
				Activity screen = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				started.add(screen);
				final Intent asking = next;
				// filterEquals ignores extras, so a for-result request matches the started intent
				// even though they are separate Intent objects.
				if (forResult.stream().anyMatch(asking::filterEquals)) {
					waiting.put(screen, requester);
				}
				AndroidHost.idle(100);
				// A CheckPermission screen that has not finished on its own after 100 ms is
				// answered with access allowed.
				if (screen instanceof CheckPermission && !screen.isFinishing()) {
					AndroidHost.allow(screen);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		// Copied because entries are removed while iterating. A waiting screen hands its result
		// code and data to its requester only once it is finishing.
		for (Activity screen : new ArrayList<>(waiting.keySet())) {
			if (screen.isFinishing()) {
				shadowOf(waiting.remove(screen)).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
						shadowOf(screen).getResultIntent());
			}
		}
	}

	/** The screen in front: the last one started that is still showing. */
	public static Activity front() {
		// Before joinAndStart, home is null, so front returns null when no screen is showing.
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
