/*
 * Covers two push paths against the server. Starting the instance-id service must store the
 * Firebase token in preferences and register it with the server along with app details. Starting
 * the message service with a body naming a device must post one notification, whose tap intent,
 * when opened, makes that device the home device. Both tests begin with home, which joins an
 * account of two devices and discards the screens that joining started.
 */
package com.pelmeren.securemotesmartapp.bgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.main.DeviceHome;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;

import hosts.AndroidHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The push token reaches the server; a push names a device and tapping it opens that device at home. */
public class PushTest extends JobTest {

	/** The phone joins the account of "Front door" (RAS-100001), which also holds "Garage" (RAS-100002). */
	private static void home() throws Exception {
		// forgetStarted drops what joining started, so later checks see only what the push
		// services start.
		DeviceHome.forgetStarted(DeviceHome.home(server, "RAS-100001", "RAS-100002", "Garage"));
	}

	@Test
	public void refreshedTokenIsRegisteredWithTheServer() throws Exception {
		home();
		Application app = RuntimeEnvironment.getApplication();
		// Started as a service, as on a token refresh.
		app.startService(new Intent(app, FCMInstanceIdListenerService.class));
		AndroidHost.idle(100);

		String token = FirebaseInstanceId.getInstance().getToken();
		assertEquals(token, app.getSharedPreferences("RegIdPref", Context.MODE_PRIVATE).getString("regId", null));
		// Registration reaches the server asynchronously, so the test waits up to 20 seconds for
		// app details to arrive.
		assertTrue(AndroidHost.waitFor(() -> !server.appDetails().isEmpty(), 20000));
		Map<String, String> details = server.appDetails().values().iterator().next();
		assertEquals(token, details.get("RegistrationId"));
		assertEquals("AppStore", details.get("AppMode"));
		assertEquals("Android", details.get("AppPlatform"));
		assertEquals("1", details.get("AppBrand"));
	}

	@Test
	public void tappingAPushOpensTheDeviceItNames() throws Exception {
		home();
		// Before the push, the home device is Front door.
		assertEquals("RAS-100001", SecuRemoteSmart.home_screen_device_name);
		Application app = RuntimeEnvironment.getApplication();
		// from and body are the extras the message service reads; the body ends with a serial
		// number in parentheses.
		app.startService(new Intent(app, FCMMessageListenerService.class).putExtra("from", "server")
				.putExtra("body", "Garage door left open (RAS-100002)"));
		AndroidHost.idle(100);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification push = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Garage door left open (RAS-100002)", shadowOf(push).getContentText().toString());
		Intent tap = shadowOf(push.contentIntent).getSavedIntent();
		// The notification's intent carries RAS-100002, the serial in the body's parentheses.
		assertEquals("RAS-100002", tap.getStringExtra("notification"));
		// The home screen is opened with the tap intent, as tapping the notification would open
		// it.
		Activity opened = AndroidHost.follow(Robolectric.buildActivity(SecuRemoteSmart.class, tap).setup().get());
		AndroidHost.idle(1000);
		assertEquals("RAS-100002", SecuRemoteSmart.home_screen_device_name);
		// The header shows Garage, the name given to RAS-100002.
		assertEquals("Garage", ((TextView) opened.findViewById(R.id.tv_device_name)).getText().toString());
	}
}
