/*
 * Drives the drawer's device list against the server. Each test builds a home screen whose account
 * has two named devices, opens the list through the drawer, then acts on a row, the list's menu or
 * the group spinner. It then reads the shown names back through names and checks the app's
 * preferences or database. The asserts expect rows ordered by name, so a rename can move a row.
 */
package com.pelmeren.securemotesmartapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.main.DeviceHome;
import com.pelmeren.securemotesmartapp.main.SRDeviceNameSettings;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;

import hosts.AndroidHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device list of the drawer, with its rows, row actions, menu and group filter. */
public class DeviceListTest extends JobTest {

	/** The device names in the order the list shows them. */
	private static List<String> names(Activity list) {
		// Idles first so a change made by the previous action reaches the list. Only laid-out
		// children are read, and rows without a name view are skipped.
		AndroidHost.idle(100);
		ExpandableListView view = list.findViewById(R.id.setting_for_ras_list);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < view.getChildCount(); i++) {
			TextView name = view.getChildAt(i).findViewById(R.id.devicelist_txt_name);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	@Test
	public void tappedDeviceBecomesTheHomeDevice() throws Exception {
		// Front door is RAS-100001 and RAS-100003 is named Back door, so by name Back door is
		// listed first.
		SecuRemoteSmart home = DeviceHome.home(server, "RAS-100001", "RAS-100003", "Back door");
		Activity list = DeviceHome.drawer(home, R.id.nav_sr_devices);
		assertEquals(SRDeviceListActivity.class, list.getClass());
		assertEquals(Arrays.asList("Back door", "Front door"), names(list));

		ExpandableListView view = list.findViewById(R.id.setting_for_ras_list);
		View backDoor = DeviceHome.deviceRow(list, "Back door");
		// performItemClick needs the row's flat position and id, which the list derives here from
		// the row view.
		int position = view.getPositionForView(backDoor);
		view.performItemClick(backDoor, position, view.getItemIdAtPosition(position));
		DeviceHome.back(home, list);
		assertEquals("Back door", ((TextView) home.findViewById(R.id.tv_device_name)).getText().toString());
		// The home header shows the name, while the preference keeps the serial number RAS-100003.
		assertEquals("RAS-100003", SecuRemoteSmartApp.get(home).getPreferences().getString("home_screen_device_name", ""));
	}

	@Test
	public void rowIsRenamedHiddenAndShownAgain() throws Exception {
		SecuRemoteSmart home = DeviceHome.home(server, "RAS-100001", "RAS-100003", "Back door");
		Activity list = DeviceHome.drawer(home, R.id.nav_sr_devices);

		// The row's edit button opens the rename screen; DeviceHome.tap returns the screen it
		// started.
		Activity rename = DeviceHome.tap(list, DeviceHome.deviceRow(list, "Back door").findViewById(R.id.devicelist_btn_edit));
		assertEquals(SRDeviceNameSettings.class, rename.getClass());
		((EditText) rename.findViewById(R.id.srdevicealiasscreen_edtaliasname)).setText("Garage door");
		rename.findViewById(R.id.srdevicealiassetting_txt_save).performClick();
		DeviceHome.back(list, rename);
		// Renamed to Garage door, the device now sorts after Front door, and the alias is stored
		// under its serial number.
		assertEquals(Arrays.asList("Front door", "Garage door"), names(list));
		assertEquals("Garage door", SecuRemoteSmartApp.get(list).getDbhelper().getAliasName("RAS-100003"));

		DeviceHome.deviceRow(list, "Garage door").findViewById(R.id.devicelist_btn_hide).performClick();
		// Hiding asks for confirmation in a dialog; the row goes only after OK.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
		assertEquals(Arrays.asList("Front door"), names(list));

		// The list's menu: hide/show devices, where the hidden one is ticked again.
		list.findViewById(R.id.img_manage_devices).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView();
		// Item 2 of the popup menu, given as both position and id, opens the screen that hides and
		// shows devices.
		Activity hideShow = DeviceHome.act(list, () -> items.performItemClick(null, 2, 2));
		assertEquals(HideShowDeviceListActivity.class, hideShow.getClass());
		ListView devices = hideShow.findViewById(R.id.hide_show_device_list);
		// Row 1 is ticked; after Done the hidden device must be listed again, as the last assert
		// requires.
		devices.setItemChecked(1, true);
		hideShow.findViewById(R.id.title_bar_done).performClick();
		DeviceHome.back(list, hideShow);
		assertEquals(Arrays.asList("Front door", "Garage door"), names(list));
	}

	@Test
	public void groupSpinnerShowsTheDevicesOfAGroup() throws Exception {
		String code = DeviceHome.invite(server, "RAS-100001", "RAS-100003", "Back door");
		// The group is added on the server before the phone joins, so the app receives it while
		// joining.
		server.addGroup("RAS-100003", "7", "Garage");
		SecuRemoteSmart home = DeviceHome.join(server, code);
		Activity list = DeviceHome.drawer(home, R.id.nav_sr_devices);
		Spinner groups = list.findViewById(R.id.sp_group);
		// Position 1 of the spinner is the Garage group. Selecting it without animation filters
		// the list down to the one device in that group.
		assertEquals("Garage", groups.getItemAtPosition(1).toString());
		groups.setSelection(1, false);
		assertEquals(Arrays.asList("Back door"), names(list));
	}
}
