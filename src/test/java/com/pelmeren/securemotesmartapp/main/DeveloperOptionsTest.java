package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.model.DeviceDiagnosticInformationModel;

import hosts.BleAnswers;
import hosts.BleDeviceStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Developer options behind a long press and the developer PIN; the device's diagnostic records, its battery
 * information and a bridge's diagnostics.
 */
public class DeveloperOptionsTest extends JobTest {

	@Test
	public void developerPinOpensTheOptionsAndDiagnosticsListTheLocksRecords() throws Exception {
		String serial = "SRD-11AB00000002";
		Activity home = DeviceHome.join(serial);
		BleDeviceStandIn lock = DeviceHome.device(server, serial, "00:11:22:33:44:AA");
		// The record carries error 42, the file "motor.c" and the phone's UDID as raw bytes: the
		// hyphens are dropped, and each pair of hex digits becomes one byte.
		new BleAnswers(lock).diagnostics(42, "motor.c", Utils.hexStringToByteArray(Utils.getUdid().replace("-", "")));
		DeveloperOptionsActivity options = options(home, lock);

		options.findViewById(R.id.help_device_diagnostic).performClick();
		// DeviceHome.pump keeps the lock's BLE exchange going for up to 30 s while waiting for the
		// records screen.
		DeviceDiagnosticInformationActivity records = DeviceHome.pump(lock, DeviceDiagnosticInformationActivity.class, 30000);
		assertNotNull(records);
		ListAdapter list = ((ListView) records.findViewById(R.id.lv_diagnostic_information)).getAdapter();
		String shown = "";
		for (int i = 0; i < list.getCount(); i++) {
			DeviceDiagnosticInformationModel record = (DeviceDiagnosticInformationModel) list.getItem(i);
			// Builds one string from all rows. A user row adds its name and an error row adds
			// "code file". The file name is trimmed, so 42 and "motor.c" give "42 motor.c;".
			shown += record.isUserData() ? record.getUserName() + ";" : record.getErrorCode() + " " + record.getFileName().trim() + ";";
		}
		// error records first, then the phones that used the lock, by their names in the account
		assertTrue(shown, shown.startsWith("42 motor.c;") && shown.endsWith("Ann's phone;"));
	}

	@Test
	public void batteryInformationShowsTheLocksBatteryRecord() throws Exception {
		String serial = "SRD-11AB00000003";
		Activity home = DeviceHome.join(serial);
		BleDeviceStandIn lock = DeviceHome.device(server, serial, "00:11:22:33:44:AB").setBatteryLevel(57);
		options(home, lock).findViewById(R.id.help_battery_info).performClick();
		BatteryInfo battery = DeviceHome.pump(lock, BatteryInfo.class, 30000);
		assertNotNull(battery);
		assertEquals("Lithium 57%", text(battery, R.id.txtbatteryinfoscreen_battery_type));
		assertEquals("1200", text(battery, R.id.txtbatteryinfoscreen_battery_life_value));
		assertEquals("340", text(battery, R.id.txtbatteryinfoscreen_total_operation_value));
	}

	@Test
	public void deviceDiagnosticShowsTheBridgesStateAsItChanges() throws Exception {
		String serial = "SRB-44AB00000004";
		Activity home = DeviceHome.join(serial);
		BleDeviceStandIn bridge = DeviceHome.device(server, serial, "00:11:22:33:44:AC");
		options(home, bridge).findViewById(R.id.help_device_diagnostic).performClick();
		DeviceDiagnosticActivity diagnostic = DeviceHome.pump(bridge, DeviceDiagnosticActivity.class, 30000);
		assertNotNull(diagnostic);
		// DeviceHome.run keeps the bridge answering for up to 10 s until the condition holds. The
		// first poll shows Good cellular and no internet text.
		assertTrue(DeviceHome.run(bridge, () -> "Good".equals(text(diagnostic, R.id.txt_cellular_strength)), 10000));
		assertEquals("", text(diagnostic, R.id.txt_internet_connectivity));

		// the bridge loses the internet: the next poll, 3 s on, shows it
		bridge.setDiagnostics(5, 2);
		// After the change both fields follow the new values: the internet failure text and Strong
		// cellular.
		assertTrue(DeviceHome.run(bridge, () -> "Failed to Connect Internet".equals(text(diagnostic, R.id.txt_internet_connectivity)), 10000));
		assertEquals("Strong", text(diagnostic, R.id.txt_cellular_strength));
	}

	@Test
	public void thirdPartyProductsOfADevKitOpenTheAlexaAndGoogleHomeEntries() throws Exception {
		Activity home = DeviceHome.join("DEVKIT-000000005");
		// the screen as the home screen's Third Party Products opens it
		Activity products = Robolectric.buildActivity(DeveloperOptionsActivity.class,
				new Intent(home, DeveloperOptionsActivity.class).putExtra("MenuCall", true)).setup().get();
		// Clears the screens started while building this one, so the next started activity read is
		// the one from the Alexa click.
		DeviceHome.forgetStarted(products);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The Foscam camera entry stays hidden for this device.
		assertEquals(View.GONE, products.findViewById(R.id.help_camera_settings_foscam).getVisibility());
		products.findViewById(R.id.help_amazon_alexa).performClick();
		Intent guide = app.getNextStartedActivity();
		assertNotNull(guide);
		assertEquals(HelpFAQActivity.class.getName(), guide.getComponent().getClassName());
		products.findViewById(R.id.help_google_home).performClick();
		// For Google Home only a started screen is checked, not which one.
		assertNotNull(app.getNextStartedActivity());
	}

	/** Help, the support row held for more than 5 s, the developer PIN: the developer options. */
	private static DeveloperOptionsActivity options(Activity home, BleDeviceStandIn lock) throws Exception {
		home.findViewById(R.id.home_bottom_row_help_center).performClick();
		Activity help = DeviceHome.follow(home);
		// The developer entry is hidden until the long press.
		assertEquals(View.GONE, help.findViewById(R.id.help_developer_options).getVisibility());

		// the support row held for more than 5 s
		View support = help.findViewById(R.id.help_support);
		// One down time serves both events, and the up event is stamped with the current uptime.
		// The press thus spans the sleep on both clocks.
		long down = SystemClock.uptimeMillis();
		support.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// 5100 ms clears the 5 s threshold by 100 ms.
		Thread.sleep(5100); // the screen times the press by the wall clock
		support.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		help.findViewById(R.id.help_developer_options).performClick();
		Activity pin = DeviceHome.pump(lock, AskPinActivity.class, 5000);
		((EditText) pin.findViewById(R.id.edt_ask_pin)).setText("123456");
		// No button is clicked: with the six digits set, the pump reaches the options screen.
		DeveloperOptionsActivity options = DeviceHome.pump(lock, DeveloperOptionsActivity.class, 5000);
		// onCreate and onResume both register its receiver: Android keeps one of two equal filters, Robolectric both
		options.handleBrodeCasterReceiver(false);
		options.handleBrodeCasterReceiver(true);
		return options;
	}

	private static String text(Activity screen, int id) {
		// Throws ClassCastException if the id names a view that is not a TextView.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
