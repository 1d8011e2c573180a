/*
 * Registers a second phone for the account's user directly on the server, then deletes it from
 * that user's device list and checks both the server and the screen. The test runs with an
 * 800dp-high screen, so both rows can be laid out.
 */
package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;

import hosts.AndroidHost;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The administrator removes one of a user's phones from the user's device list. */
@Config(qualifiers = "h800dp")
public class RemoveUserDeviceTest extends JobTest {

	@Override
	public void uninstall() {
		DeviceHome.uninstall(server);
	}

	@Test
	public void swipedPhoneIsRemovedFromTheAccount() throws Exception {
		Activity home = DeviceHome.home(server, "RAS-100001");
		// Ann's second phone joined with another invite code.
		String ann = server.users().keySet().iterator().next();
		String admin = server.administrators().keySet().iterator().next();
		// The invite is requested as the owner's phone for that user; its Code attribute is then
		// redeemed by a request made with the tablet's id, which adds the second device.
		String code = AndroidHost.attribute(server.request("InviteUserDevice", "owner-phone", "AdminId", admin,
				"UserId", ann, "Name", "Ann tablet"), "Code");
		server.request("AddUserDevice", "ann-tablet", "InviteCode", code, "UserDeviceId", "ann-tablet", "Name", "Ann tablet",
				"Type", "SmartApp", "Description", "Android_35", "ModelNumber", "Tab", "Manufacturer", "Acme");

		Activity users = DeviceHome.loginAfter(home, R.id.home_bottom_row_users);
		users.findViewById(R.id.tv_name).performClick();
		Activity devices = AndroidHost.follow(users);
		ListView list = devices.findViewById(R.id.user_list);
		// getChildCount counts laid-out rows, so this waits until both phones are loaded and on
		// screen.
		assertTrue(AndroidHost.waitFor(() -> list.getChildCount() == 2, 20000));
		ViewGroup row = DeviceHome.rowWith(list, "Ann tablet");
		// The swipe shows the row's menu; its one button deletes.
		((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();

		// After OK is tapped in the confirmation dialog, the server must keep only the original
		// phone.
		assertTrue(AndroidHost.waitFor(() -> server.userDevices().size() == 1, 20000));
		assertEquals("Ann's phone", server.userDevices().get(0).get("Name"));
		// The extra idle time lets the list refresh after the server reply, before the window's
		// text is read.
		AndroidHost.idle(1000);
		String shown = AndroidHost.describe(devices.getWindow().getDecorView());
		assertTrue(shown.contains("Ann's phone"));
		assertFalse(shown.contains("Ann tablet"));
	}
}
