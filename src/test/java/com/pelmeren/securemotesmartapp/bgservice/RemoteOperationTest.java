/*
 * Tests the home screen's Unlock against the test server and checks what the user and the server
 * see afterwards. It covers a remote unlock through the bridge, an alert for a Bluetooth error,
 * the server's authorisation posted on the app's bus, and the refusal of a disabled user. Every
 * test first calls home(), which fills the shared lock field and sets that lock's flags before the
 * join. lastAlert() consumes every started screen it reads, so a call also clears the queue for
 * the next check.
 */
package com.pelmeren.securemotesmartapp.bgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.main.DeviceHome;
import com.pelmeren.securemotesmartapp.main.DialogActivity;
import com.pelmeren.securemotesmartapp.main.OperationSROValidation;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.RemoteOpeResponse;
import com.squareup.otto.Subscribe;

import hosts.AndroidHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A lock operated through the cloud and its bridge, and the server's authorisation before a
 * local operation, both started with the home screen's Unlock.
 */
public class RemoteOperationTest extends JobTest {

	/**
	 * The map that server.devices() holds for RAS-100001, set by home(). The flags written into it
	 * before the join and the "State" later polled from it go through this same map.
	 */
	private Map<String, String> lock;

	/** The phone joins the account of "Front door", a RAS lock of the type the server gives, with the given settings. */
	private Activity home(boolean bridged, boolean localAuth) throws Exception {
		String code = AndroidHost.invitation("RAS-100001", "TOKEN1");
		lock = server.devices().get("RAS-100001");
		// Both AssignedBridge and Connected follow the bridged flag, written as the strings "True"
		// and "False".
		lock.put("AssignedBridge", bridged ? "True" : "False");
		lock.put("Connected", bridged ? "True" : "False");
		lock.put("LocalAuthEnabled", localAuth ? "True" : "False");
		Activity home = DeviceHome.join(server, code);
		DeviceHome.forgetStarted(home);
		return home;
	}

	/** The alert (DialogActivity) that the app opened last, or null. */
	private static Intent lastAlert() {
		Intent alert = null;
		// Drains the started-activity queue until it is empty and keeps the last DialogActivity
		// seen. For a queue of [home, alert A, other, alert B] it returns B and leaves nothing
		// queued.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			alert = DialogActivity.class.getName().equals(i.getComponent().getClassName()) ? i : alert;
		}
		return alert;
	}

	@Test
	public void withBluetoothOffTheLockIsUnlockedThroughItsBridge() throws Exception {
		Activity home = home(true, true);
		// With the adapter off the lock cannot be reached over Bluetooth, so the question that
		// follows offers the remote unlock through the bridge.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		home.findViewById(R.id.unlockDoor).performClick();
		Activity ask = AndroidHost.follow(home);
		assertEquals(OperationSROValidation.class, ask.getClass());
		// the phone is turned while the question shows: the screen starts again and asks again
		Dialog first = ShadowDialog.getLatestDialog();
		ask.recreate();
		AndroidHost.idle(500);
		Dialog question = ShadowDialog.getLatestDialog();
		assertNotSame(first, question);
		assertEquals("Front door is out of range. Do you want to Unlock Front door remotely?",
				((TextView) question.findViewById(R.id.dialog_content)).getText().toString());
		question.findViewById(R.id.dialog_btn_ok).performClick();

		// Waits up to 20 s for the server's own record of the lock to reach State "1".
		assertTrue(AndroidHost.waitFor(() -> "1".equals(lock.get("State")), 20000));
		// Only one operation is expected on the server here, so the first value in its map is that
		// operation.
		Map<String, String> operation = server.operations().values().iterator().next();
		assertEquals("1", operation.get("OperationType"));
		// Waits until the app clears its in-progress flag, so the Success alert has been started
		// before the queue is read.
		assertTrue(AndroidHost.waitFor(() -> !SecuRemoteSmartApp.get(home).isRemoteOperationInProgress, 20000));
		Intent alert = lastAlert();
		assertEquals("Success", alert.getStringExtra("Title"));
		assertEquals("Front door is unlocked.", alert.getStringExtra("Content"));
	}

	@Test
	public void aBluetoothErrorBeforeAnyOperationTellsThatTheConnectionIsLost() throws Exception {
		home(true, true);
		// the screens that the join opened are passed over; no operation is pending
		lastAlert();
		// With OperationType null, showMeg receives the "133" bluetoothgatterror with no operation
		// to report on.
		SecuRemoteSmart.BDA.OperationType = null;
		SecuRemoteSmart.BDA.showMeg("133", "bluetoothgatterror");
		// Starts the queued screen so that its dialog becomes the latest one.
		AndroidHost.startNext();
		assertEquals("Communication Lost", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title))
				.getText().toString());
	}

	@Test
	public void aLockWithoutLocalAuthorisationAsksTheServerFirst() throws Exception {
		Activity home = home(false, false);
		List<RemoteOpeResponse> posted = new ArrayList<>();
		// Otto calls answer for each RemoteOpeResponse posted on the bus, matching by the
		// parameter type, once the listener is registered.
		Object listener = new Object() {
			@Subscribe
			public void answer(RemoteOpeResponse response) {
				posted.add(response);
			}
		};
		SecuRemoteSmartApp.get(home).provideBus().register(listener);
		home.findViewById(R.id.unlockDoor).performClick();
		Activity asking = AndroidHost.follow(home);
		assertEquals(OperationSROValidation.class, asking.getClass());

		assertTrue(AndroidHost.waitFor(() -> !posted.isEmpty(), 20000));
		// The posted answer must be a response and not a remote operation. The server must have
		// logged an Authorization audit for this serial as its last entry.
		assertTrue(posted.get(0).isResponse());
		assertFalse(posted.get(0).isIsremoteope());
		Map<String, String> audit = server.audits().get(server.audits().size() - 1);
		assertEquals("Authorization", audit.get("Type"));
		assertEquals("RAS-100001", audit.get("SerialNumber"));
		assertTrue(asking.isFinishing());
		assertTrue(SecuRemoteSmart.BDA.isConnectUsingSRO);
	}

	@Test
	public void aUserDisabledOnTheServerIsRefused() throws Exception {
		Activity home = home(false, false);
		// The UserId of the first user-device entry in the lock's account. findFirst().get()
		// throws if the account has none.
		String user = server.userDevices().stream().filter(d -> lock.get("AccountId").equals(d.get("AccountId")))
				.findFirst().get().get("UserId");
		server.request("DisableUser", "owner-phone", "UserId", user,
				"AdminId", server.accounts().get(lock.get("AccountId")).get("AdminId"));
		home.findViewById(R.id.unlockDoor).performClick();
		Activity asking = AndroidHost.follow(home);

		// The validation screen finishes once the server refuses, and only then is the alert read.
		assertTrue(AndroidHost.waitFor(() -> asking.isFinishing(), 20000));
		Intent alert = lastAlert();
		assertEquals("Unauthorized User", alert.getStringExtra("Title"));
		assertEquals("This user device is not authorized to operate the device.", alert.getStringExtra("Content"));
	}
}
