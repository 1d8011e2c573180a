/*
 * Starts the app already joined to one device, puts a second, factory-reset device in range, and
 * opens the setup screen from the drawer. Every wait passes the reset device to NearbyDevice.run.
 * The test checks the scanned list, taps the new device's row, and accepts the dialog naming its
 * serial. It then expects SRDeviceScreen to start, carrying the token read from that device.
 */
package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.NearbyDevice;
import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.model.ScanDeviceModel;

import hosts.BleDeviceStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: "Set up SR product" lists a factory-reset device nearby, reads its token and offers to add it. */
public class ScanNearbyDevicesTest extends JobTest {

	@Test
	public void nearbyResetDeviceIsListedAndItsTokenIsReadForAdding() throws Exception {
		Activity home = NearbyDevice.joinAndStart("RAS-AB0000000021");
		BleDeviceStandIn fresh = new BleDeviceStandIn("RAS-AB0000000022", "TOKEN00022", "00:11:22:33:44:66")
				.setFactoryReset(true);

		((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setup_sr_product, 0);
		// The screen must be showing and its scan section visible, so the wait checks both before
		// the scan is tapped.
		assertTrue(NearbyDevice.run(() -> NearbyDevice.showing(AddSRDeviceScreen.class) != null
				&& NearbyDevice.showing(AddSRDeviceScreen.class).findViewById(R.id.ll_scan_device).getVisibility() == View.VISIBLE, 8000, fresh));
		AddSRDeviceScreen screen = NearbyDevice.showing(AddSRDeviceScreen.class);
		screen.findViewById(R.id.txtscandevice).performClick();
		ListView list = screen.findViewById(R.id.device_list);
		// Two entries are expected, and the reset device is the second one, checked by serial
		// below.
		assertTrue(NearbyDevice.run(() -> list.getAdapter().getCount() == 2, 8000, fresh));
		assertEquals("RAS-AB0000000022", ((ScanDeviceModel) list.getAdapter().getItem(1)).getSerialNumber());

		// A null view is passed, so only position 1 and id 1 reach the list's item click handling.
		list.performItemClick(null, 1, 1);
		// The wait needs a showing latest dialog that has a cancel button, not just any shown
		// dialog.
		assertTrue(NearbyDevice.run(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_cancel) != null, 8000, fresh));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) offer.findViewById(R.id.dialog_content)).getText().toString().contains("RAS-AB0000000022"));
		offer.findViewById(R.id.dialog_btn_ok).performClick();
		// getNextStartedActivity returns the intent that the OK button started, without creating
		// the activity.
		Intent add = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(add);
		assertEquals(SRDeviceScreen.class.getName(), add.getComponent().getClassName());
		// The token reaches the next screen only through this extra, which shows it was read from
		// the device.
		assertEquals("TOKEN00022", add.getStringExtra("securityToken"));
	}
}
