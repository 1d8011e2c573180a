/*
 * Covers the administrator's users screen, which each test reaches through DeviceHome.loginAfter
 * from a fresh home. The tests add a user with a phone number and check the invite code and SMS
 * intent. They also refuse a duplicate name, disable a user with the switch, edit a user's title,
 * and request a code for another of the user's phones. The checks read the server's users and
 * invites, finding users by first name through the user helper.
 */
package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;

import hosts.AndroidHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The administrator's users screen (home bottom bar): add a user and invite a phone, edit, disable. */
public class UserListTest extends JobTest {

	@Override
	public void uninstall() {
		DeviceHome.uninstall(server);
	}

	/**
	 * Returns the first user whose FirstName matches, or null when none does; callers call get on
	 * the result directly, so the user must exist by then.
	 */
	private static Map<String, String> user(String firstName) {
		for (Map<String, String> u : server.users().values()) {
			if (firstName.equals(u.get("FirstName"))) {
				return u;
			}
		}
		return null;
	}

	@Test
	public void addedUserGetsAnInviteCodeThatIsSentBySms() throws Exception {
		Activity users = DeviceHome.loginAfter(DeviceHome.home(server, "RAS-100001"), R.id.home_bottom_row_users);
		assertEquals(UserListScreen.class, users.getClass());
		// describe lists views as id and text, so the fixture's one user must already appear in
		// the list.
		assertTrue(AndroidHost.describe(users.getWindow().getDecorView()).contains("tv_name: Ann Lee"));

		users.findViewById(R.id.img_add_user).performClick();
		Activity add = AndroidHost.follow(users);
		((EditText) add.findViewById(R.id.edtfname)).setText("Bob");
		((EditText) add.findViewById(R.id.edtlname)).setText("Stone");
		// Ticking the phone box starts something that follow brings up and the test drops; the
		// phone field is still read from the add screen.
		add.findViewById(R.id.check_box_phone).performClick();
		AndroidHost.follow(add);
		((EditText) add.findViewById(R.id.edt_phone)).setText("5551234");
		add.findViewById(R.id.tv_confirm).performClick();
		// The add screen finishing marks that the server accepted the new user.
		assertTrue(AndroidHost.waitFor(add::isFinishing, 20000));

		Activity shown = AndroidHost.follow(add);
		assertEquals(InviteUserScreenCode.class, shown.getClass());
		String code = ((TextView) shown.findViewById(R.id.invite_code)).getText().toString();
		// The shown code must be an invite on the server for the user just added.
		assertEquals(user("Bob").get("Id"), server.invites().get(code).get("UserId"));
		Dialog askSms = ShadowDialog.getLatestDialog();
		// Accepting the dialog must start a SENDTO intent addressed to smsto plus the typed
		// number, with the code in its body.
		askSms.findViewById(R.id.dialog_btn_ok).performClick();
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:5551234", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains(code));
	}

	@Test
	public void userWhoIsThereAlreadyIsRefused() throws Exception {
		Activity users = DeviceHome.loginAfter(DeviceHome.home(server, "RAS-100001"), R.id.home_bottom_row_users);
		users.findViewById(R.id.img_add_user).performClick();
		Activity add = AndroidHost.follow(users);
		((EditText) add.findViewById(R.id.edtfname)).setText("Ann");
		((EditText) add.findViewById(R.id.edtlname)).setText("Lee");
		// Earlier starts are cleared, so the next started activity can only come from the confirm
		// tap.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		add.findViewById(R.id.tv_confirm).performClick();

		// peek waits without taking the intent; get then removes it so it can be checked.
		assertTrue(AndroidHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000));
		Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), alert.getComponent().getClassName());
		assertEquals("This user already exists in the account.", alert.getStringExtra("Content"));
		// There is still one user and no invite, so the duplicate name changed nothing on the
		// server.
		assertEquals(1, server.users().size());
		assertTrue(server.invites().isEmpty());
	}

	@Test
	public void switchDisablesTheUserOnTheServer() throws Exception {
		Activity users = DeviceHome.loginAfter(DeviceHome.home(server, "RAS-100001"), R.id.home_bottom_row_users);
		// findViewById returns the first match, so this is the first row's switch.
		users.findViewById(R.id.switch_user_enabled).performClick();

		// The server stores Disabled as the string True.
		assertTrue(AndroidHost.waitFor(() -> "True".equals(user("Ann").get("Disabled")), 20000));
		// The screen must then show the switch off as well, once the server has replied.
		assertTrue(AndroidHost.waitFor(() -> AndroidHost.describe(users.getWindow().getDecorView())
				.contains("switch_user_enabled: Disabled (off)"), 20000));
	}

	@Test
	public void editedUserDetailsReachTheServer() throws Exception {
		Activity users = DeviceHome.loginAfter(DeviceHome.home(server, "RAS-100001"), R.id.home_bottom_row_users);
		users.findViewById(R.id.tv_name).performClick();
		Activity devices = AndroidHost.follow(users);
		assertEquals(UserDeviceListScreen.class, devices.getClass());
		// On the device list, img_add_user opens the user's edit screen.
		devices.findViewById(R.id.img_add_user).performClick();
		Activity edit = AndroidHost.follow(devices);
		// The prefilled last name shows that the edit screen received the user's details.
		assertEquals("Lee", ((EditText) edit.findViewById(R.id.edtlname)).getText().toString());
		((EditText) edit.findViewById(R.id.edtitle)).setText("Nurse");
		edit.findViewById(R.id.txtDone).performClick();

		// Title is the only field changed, so waiting on it shows that txtDone sent the edit.
		assertTrue(AndroidHost.waitFor(() -> "Nurse".equals(user("Ann").get("Title")), 20000));
	}

	@Test
	public void anotherPhoneOfTheUserIsInvited() throws Exception {
		Activity users = DeviceHome.loginAfter(DeviceHome.home(server, "RAS-100001"), R.id.home_bottom_row_users);
		users.findViewById(R.id.tv_name).performClick();
		Activity devices = AndroidHost.follow(users);
		((EditText) devices.findViewById(R.id.edt_name)).setText("Ann tablet");
		// The name typed in edt_name goes with the invite request, and the device list finishes
		// once the code comes back.
		devices.findViewById(R.id.tv_get_invite_code).performClick();
		assertTrue(AndroidHost.waitFor(devices::isFinishing, 20000));

		Activity shown = AndroidHost.follow(devices);
		String code = ((TextView) shown.findViewById(R.id.invite_code)).getText().toString();
		// The invite, keyed by its code, holds both the device name and the user's id.
		assertEquals("Ann tablet", server.invites().get(code).get("Name"));
		assertEquals(user("Ann").get("Id"), server.invites().get(code).get("UserId"));
	}
}
