package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.PointF;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.BuildConfig;
import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;

import hosts.AndroidHost;
import hosts.BleDeviceStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/**
 * Connecting to a device that was factory reset asks for it to be taken back; the administrator signs in,
 * scans the device's QR code, and the app goes on with the device as reset and confirmed.
 */
public class DialogActivityForFactoryResetTest extends JobTest {

	private static final String SERIAL = "RAS-000000100001";

	@Test
	public void resetDeviceIsConfirmedByTheAdministratorWithItsQrCode() throws Exception {
		Activity home = DeviceHome.join(SERIAL);
		BleDeviceStandIn lock = DeviceHome.device(server, SERIAL, "00:11:22:33:44:55").setFactoryReset(true);
		// Android's record of the app's task, which the dialog reads to know that the app is in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(BuildConfig.APPLICATION_ID, SecuRemoteSmart.class.getName());
		// setTasks replaces the shadow's task list, so this single task, with the app's main
		// screen on top, is all the app sees.
		shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// Starts recorded so far are dropped, so the screens looked for below are the ones opened
		// by the tap.
		DeviceHome.forgetStarted(home);

		home.findViewById(R.id.lockDoor).performClick();
		// The lock is driven until the reset screen has started, giving up after 20000 ms.
		Activity reset = DeviceHome.pump(lock, DialogActivityForFactoryReset.class, 20000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String told = ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
		// The dialog text is the failure message, so a mismatch shows what the dialog actually
		// said.
		assertTrue(told, told.startsWith("Front door is factory reset."));
		DeviceHome.forgetStarted(reset);

		dialog.findViewById(R.id.dialog_btn_scan).performClick();
		Activity login = AndroidHost.follow(reset);
		assertEquals(ValidateAdminDetails.class, login.getClass());
		DeviceHome.signIn(login, "Secret123");
		assertTrue(AndroidHost.waitFor(login::isFinishing, 10000));
		// The login's own intent, result code and result data go back to the reset screen by hand;
		// without this the reset screen never starts the scanner.
		shadowOf(reset).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertTrue(AndroidHost.waitFor(() -> shadowOf(reset).peekNextStartedActivityForResult() != null, 10000));

		BarcodeScannerScreen scanner = (BarcodeScannerScreen) AndroidHost.follow(reset);
		// The QR text goes straight to onQRCodeRead in place of a camera read; the empty point
		// array gives no corner positions.
		scanner.onQRCodeRead(DeviceHome.qrCode(SERIAL, "TOKEN12345"), new PointF[0]);
		shadowOf(reset).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		AndroidHost.idle(500);
		// Once it has the scanned code, the reset screen closes, and the app records the reset as
		// validated.
		assertTrue(reset.isFinishing());
		assertTrue(((SecuRemoteSmartApp) RuntimeEnvironment.getApplication()).isFactoryResetValidated());
	}
}
