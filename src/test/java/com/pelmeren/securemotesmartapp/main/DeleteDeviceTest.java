package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.activity.SRDeviceListActivity;
import com.pelmeren.securemotesmartapp.bgservice.GeofenceRemovalService;
import com.pelmeren.securemotesmartapp.dbhelper.BleDbHelper;

import hosts.AndroidHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** A device is deleted from the account, from its settings or from its row in the device list. */
public class DeleteDeviceTest extends JobTest {

	/** Runs the main looper, without running the services the app starts, until done says so. */
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds, each advancing the looper clock by 100 ms and sleeping 20 ms of real
		// time for background work. A condition that never holds therefore fails after about 4 s
		// of real time and 20 s of looper time.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// Checked again after the loop, so a timeout fails here rather than in a caller's later
		// assertion.
		assertTrue(done.getAsBoolean());
	}

	/** Deletes a device from its row in the device list, signing in as its administrator. */
	private static void deleteFromItsRow(Activity list, String name) throws Exception {
		// The row's delete button shows a confirmation dialog; its OK opens ValidateAdminDetails,
		// and tap returns whatever screen that click brought up.
		DeviceHome.deviceRow(list, name).findViewById(R.id.devicelist_btn_delete).performClick();
		Activity login = DeviceHome.tap(list, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok));
		assertEquals(ValidateAdminDetails.class, login.getClass());
		// login signs in and hands the result back to the list, which then shows the re-validation
		// dialog filled in below.
		DeviceHome.login(list, login);
		// The delete asks for the administrator's password once more.
		Dialog validate = ShadowDialog.getLatestDialog();
		((EditText) validate.findViewById(R.id.validate_login_email)).setText("owner@example.test");
		((EditText) validate.findViewById(R.id.validate_login_password)).setText("Secret123");
		// This click starts the deletion; callers wait for its effects with waitUntil because it
		// completes asynchronously.
		validate.findViewById(R.id.validate_login_ok).performClick();
	}

	@Test
	public void deviceSettingsDeleteDeregistersTheDeviceAndReloadsHome() throws Exception {
		// Two devices in one account, so deleting one leaves the account with a device.
		SecuRemoteSmart home = DeviceHome.home(server, "RAS-100001", "SRD-01-100002", "Door guard");
		Activity list = DeviceHome.drawer(home, R.id.nav_sr_devices);
		ExpandableListView rows = list.findViewById(R.id.setting_for_ras_list);
		View doorGuard = DeviceHome.deviceRow(list, "Door guard");
		// performItemClick needs the flat position and item id, so the row view is mapped back to
		// its position first.
		int position = rows.getPositionForView(doorGuard);
		Activity settings = DeviceHome.act(list, () -> rows.performItemClick(doorGuard, position, rows.getItemIdAtPosition(position)));
		assertEquals(SRSmartSettingsActivity.class, settings.getClass());

		Activity login = DeviceHome.tap(settings, R.id.delete_sr_device);
		assertEquals(ValidateAdminDetails.class, login.getClass());
		DeviceHome.login(settings, login);
		// Confirms the delete dialog that shows once the administrator has signed in.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
		// The settings screen finishing marks the deletion as done.
		waitUntil(settings::isFinishing);

		// Deregistration on the server is seen as the device losing its AccountId.
		assertNull(server.devices().get("SRD-01-100002").get("AccountId"));
		BleDbHelper db = SecuRemoteSmartApp.get(settings).getDbhelper();
		assertFalse(db.checkIsDeviceFound("SRD-01-100002"));
		// The next started activity is the home screen reloaded for the remaining device, whose
		// serial it carries.
		Intent reload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SecuRemoteSmart.class.getName(), reload.getComponent().getClassName());
		assertEquals("RAS-100001", reload.getStringExtra("serialnumber"));
		// Front door is still in the account: its administrator stays signed in.
		String account = server.devices().get("RAS-100001").get("AccountId");
		assertEquals(server.accounts().get(account).get("AdminId"), SecuRemoteSmartApp.get(settings).getAdminId());
	}

	@Test
	public void deviceDeletedFromItsRowWithAnotherLeftKeepsTheAdministratorSignedIn() throws Exception {
		SecuRemoteSmart home = DeviceHome.home(server, "RAS-100001", "SRD-01-100002", "Door guard");
		SecuRemoteSmartApp app = SecuRemoteSmartApp.get(home);
		Activity list = DeviceHome.drawer(home, R.id.nav_sr_devices);
		deleteFromItsRow(list, "Door guard");
		// On this path no screen finishes, so the wait is for the local record to disappear.
		waitUntil(() -> !app.getDbhelper().checkIsDeviceFound("SRD-01-100002"));

		assertFalse(app.getDbhelper().checkIsDeviceFound("SRD-01-100002"));
		// Front door is still in the account: its administrator stays signed in.
		String account = server.devices().get("RAS-100001").get("AccountId");
		assertEquals(account, app.getAccountId());
		assertEquals(server.accounts().get(account).get("AdminId"), app.getAdminId());
	}

	@Test
	public void lastDeviceDeletedFromItsRowRemovesItsGeofenceAndStartsOver() throws Exception {
		// Only one device, so deleting it empties the account.
		SecuRemoteSmart home = DeviceHome.home(server, "RAS-100001");
		BleDbHelper db = SecuRemoteSmartApp.get(home).getDbhelper();
		// Its location was set earlier (AboutSRDevice), which keeps it for the device's geofence.
		db.insertLocation("40.0", "-75.0", "RAS-100001", 0);
		Activity list = DeviceHome.drawer(home, R.id.nav_sr_devices);
		assertEquals(SRDeviceListActivity.class, list.getClass());

		deleteFromItsRow(list, "Front door");
		waitUntil(list::isFinishing);

		assertNull(server.devices().get("RAS-100001").get("AccountId"));
		assertFalse(db.checkIsDeviceFound("RAS-100001"));
		// Other services may have been started first, so the queue is read until
		// GeofenceRemovalService turns up. If it never does, removal ends null and the next line
		// fails the test.
		Intent removal = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (removal != null && !GeofenceRemovalService.class.getName().equals(removal.getComponent().getClassName())) {
			removal = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertEquals("RAS-100001", removal.getStringExtra("PassedDevice"));
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
		// Building SplashScreen from the restart intent and following it shows where the app goes
		// once it has no device: the add-device screen.
		Activity splash = Robolectric.buildActivity(SplashScreen.class, restart).setup().get();
		assertEquals(AddSRDeviceScreen.class, AndroidHost.follow(splash).getClass());
	}
}
