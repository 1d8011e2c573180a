/*
 * Stores one audit record in the app database the way the device actor would. The test then opens
 * the device list from the drawer, taps the row of the named device and opens its audit trail from
 * that device's settings. The trail screen must show the record's user, command alias and time.
 */
package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.model.AuditModel;

import hosts.AndroidHost;

import org.junit.Test;

/** On the phone: a device's audit records, as read from it, listed from its settings. */
public class AuditTrailActivityTest extends JobTest {

	@Override
	public void uninstall() {
		DeviceHome.uninstall(server);
	}

	@Test
	public void deviceSettingsListTheDevicesRecords() throws Exception {
		Activity home = DeviceHome.home(server, "RAS-100001", "SRD-010000000001", "Door guard");
		// A record as the device actor stores one that it read from the device.
		AuditModel audit = new AuditModel();
		// The record carries the serial of the device whose trail is opened below.
		audit.setSerailNumber("SRD-010000000001");
		audit.setUserName("Manual");
		audit.setCommandAlis("Internal Unlock");
		audit.setCommandName("13");
		audit.setStatus("Success");
		audit.setTime("01/02/2024 10:15 AM");
		SecuRemoteSmartApp.get(home).getDbhelper().insertauditrecord(audit);

		((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sr_devices, 0);
		Activity devices = AndroidHost.follow(home);
		ExpandableListView list = devices.findViewById(R.id.setting_for_ras_list);
		// Only rows laid out as children are searched. The last row with the name wins, and row
		// stays null if none matches.
		View row = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.devicelist_txt_name);
			if (name != null && name.getText().toString().equals("Door guard")) {
				row = list.getChildAt(i);
			}
		}
		// The row's adapter position and item id are passed to the item click as a real tap would
		// pass them.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		Activity settings = AndroidHost.follow(devices);
		assertEquals(SRSmartSettingsActivity.class, settings.getClass());
		settings.findViewById(R.id.sr_device_audit_trail).performClick();
		Activity trail = AndroidHost.follow(settings);

		assertEquals(AuditTrailActivity.class, trail.getClass());
		String shown = AndroidHost.describe(trail.getWindow().getDecorView());
		assertTrue(shown.contains("Manual"));
		assertTrue(shown.contains("Internal Unlock"));
		assertTrue(shown.contains("01/02/2024 10:15 AM"));
	}
}
