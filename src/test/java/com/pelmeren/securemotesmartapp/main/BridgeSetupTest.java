/*
 * Runs the bridge path. The account holds a lock and a bridge, and the lock carries the ANT serial
 * that the bridge reports for its child. The bridge is made the home device from the device list.
 * Its network configuration is opened from the device settings, where a bad static address is
 * refused before any write and the corrected one is written and read back. The home page then
 * shows the static settings and the joined lock. BLE commands are counted by their codes in the
 * bridge's received() list.
 */
package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;

import hosts.AndroidHost;
import hosts.BleDeviceStandIn;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * The bridge's network configuration is written, read back and shown; an invalid entry is refused; its child
 * devices are listed.
 */
@Config(qualifiers = "w360dp-h760dp")
public class BridgeSetupTest extends JobTest {

	/**
	 * Command codes as the bridge records them in received().
	 */
	private static final int CONFIGURE_BRIDGE = 20, CHILD_DEVICE_LIST = 21;

	@Test
	public void networkConfigurationIsWrittenReadBackAndShown() throws Exception {
		String serial = "SRB-33AB00000001";
		String code = DeviceHome.invite(server, "SRD-11AB00000001", serial, "Bridge");
		// the lock joined the bridge's ANT network
		server.devices().get("SRD-11AB00000001").put("ANTSerialNumber", "0x0A0B0C0D");
		SecuRemoteSmart home = DeviceHome.join(server, code);
		// setEthernet gives the bridge a wired node. holdChild lists the ANT serial 0x0A0B0C0D,
		// the same value stored for the lock above, so the child shows under the lock's name.
		BleDeviceStandIn bridge = DeviceHome.device(server, serial, "00:11:22:33:44:B1").setEthernet()
				.holdChild(0x0A0B0C0D, 2);
		// the bridge, chosen in the device list, becomes the home device
		Activity list = DeviceHome.drawer(home, R.id.nav_sr_devices);
		ExpandableListView view = list.findViewById(R.id.setting_for_ras_list);
		view.expandGroup(1); // Network Devices
		AndroidHost.idle(100);
		// The row is found by the bridge's name and clicked with its adapter position and id, as a
		// tap would be.
		View row = DeviceHome.deviceRow(list, "Bridge");
		int position = view.getPositionForView(row);
		view.performItemClick(row, position, view.getItemIdAtPosition(position));
		DeviceHome.back(home, list);
		home.findViewById(R.id.home_bottom_row_settings).performClick();
		DeviceHome.adminLogin(home);
		Activity settings = DeviceHome.pump(bridge, SRSmartDeviceSettingsActivity.class, 30000);
		assertNotNull("the settings open once the bridge is paired", settings);

		// a new bridge takes its address by DHCP, and has none yet
		settings.findViewById(R.id.lan_network_config_layout).performClick();
		NetworkConfiguration network = DeviceHome.pump(bridge, NetworkConfiguration.class, 30000);
		assertNotNull("the bridge's network configuration is read", network);
		assertTrue(((RadioButton) network.findViewById(R.id.rd_btn_dhcp)).isChecked());
		// Before any static setting is written, the first IP field reads 0.
		assertEquals("0", ((EditText) network.findViewById(R.id.edt_staticip_1)).getText().toString());

		network.findViewById(R.id.rd_btn_static).performClick();
		int[] fields = {R.id.edt_staticip_1, R.id.edt_staticip_2, R.id.edt_staticip_3, R.id.edt_staticip_4,
				R.id.edt_subnetmask_1, R.id.edt_subnetmask_2, R.id.edt_subnetmask_3, R.id.edt_subnetmask_4,
				R.id.edt_defgate_1, R.id.edt_defgate_2, R.id.edt_defgate_3, R.id.edt_defgate_4};
		// Twelve octets, four each for IP, mask and gateway; the fourth, 300, is out of range.
		String[] values = "192.168.1.300.255.255.255.0.192.168.1.1".split("\\.");
		for (int i = 0; i < fields.length; i++) {
			DeviceHome.type(network, fields[i], values[i]);
		}
		// an octet above 255 is refused, with what the fields take, and nothing is written
		network.findViewById(R.id.btn_configure).performClick();
		Intent alert;
		// Started activities are skipped until the alert one, which carries its message in the
		// Content extra.
		while ((alert = shadowOf(network).getNextStartedActivity()) != null && !alert.hasExtra("Content")) {
		}
		assertEquals("Each field must be a number from 0 to 255.", alert.getStringExtra("Content"));
		// The one CONFIGURE_BRIDGE so far is the read made on opening the screen, so the refused
		// entry sent nothing. The valid write and its read-back then bring the count to 3.
		assertEquals(1, Collections.frequency(bridge.received(), CONFIGURE_BRIDGE));
		// With 50 as the last octet, the address becomes 192.168.1.50.
		DeviceHome.type(network, R.id.edt_staticip_4, "50");
		network.findViewById(R.id.btn_configure).performClick();
		// written, then read back
		assertTrue(DeviceHome.run(bridge, () -> Collections.frequency(bridge.received(), CONFIGURE_BRIDGE) == 3
				&& "Network configuration updated successfully.".equals(ShadowToast.getTextOfLatestToast()), 30000));
		network.onBackPressed();
		settings.onBackPressed();

		// the bridge's home page shows what it now holds, and lists the devices that joined it
		home.findViewById(R.id.layout_child_devices).performClick();
		View joined = home.findViewById(R.id.ll_bridge_Device_list);
		assertTrue(DeviceHome.run(bridge, () -> bridge.received().contains(CHILD_DEVICE_LIST)
				&& AndroidHost.describe(joined).contains(": Front door\n"), 30000));
		String shown = AndroidHost.describe(home.getWindow().getDecorView());
		// The expected text follows describe's lines of view kind, id name and text, in layout
		// order.
		assertTrue(shown, shown.contains("txtEthernetNode: Static IP\ntext : IP Address\ntext txtIpAddress: 192.168.1.50\n"
				+ "text : Subnet Mask\ntext txtSubnetMask: 255.255.255.0\ntext : Default Gateway\ntext txtDefaultGateway: 192.168.1.1\n"));
	}
}
