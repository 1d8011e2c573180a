/*
 * Sets up an account on the server with a second phone for its user, joins the app to it, logs in
 * as administrator and opens that user's device list. The touch helper sends real touch events to
 * the list. A leftward drag opens the row's menu, and a tap on the same spot hits the delete
 * button. After the confirmation dialog is accepted, the server must lose the tablet.
 */
package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;

import hosts.AndroidHost;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * An administrator removes one of a user's phones
 * by swiping its row in the user's device list and tapping the row's delete button.
 */
@Config(qualifiers = "w360dp-h760dp")
public class UserDeviceListTest extends JobTest {

	/** A finger on the list: down at the first point, through the others, up at the last. */
	private static void touch(View view, float y, float... xs) {
		// All events share one down time, and each later event is 20 ms after the one before; with
		// five points they fall at 0, 20, 40, 60 and 80 ms.
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			// The first point is DOWN, the last UP and all between MOVE; a single point would give
			// only DOWN with no release, so the callers pass at least two points.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(down, down + 20 * i, action, xs[i], y, 0);
			view.dispatchTouchEvent(event);
			// Each obtained event is recycled after dispatch, before the next one is built.
			event.recycle();
			// Idling 50 ms between events and 400 ms after the last lets the list handle the swipe
			// before the test goes on.
			AndroidHost.idle(50);
		}
		AndroidHost.idle(400);
	}

	@Test
	public void swipedRowsDeleteButtonRemovesThePhoneFromTheAccount() throws Exception {
		String code = DeviceHome.invite(server, "RAS-100001");
		String account = server.devices().get("RAS-100001").get("AccountId");
		String admin = server.accounts().get(account).get("AdminId");
		// The user is found by AccountId rather than by the first key, so other users on the
		// server do not affect the choice.
		String ann = server.users().values().stream().filter(u -> account.equals(u.get("AccountId"))).findFirst().get().get("Id");
		String tablet = AndroidHost.attribute(server.request("InviteUserDevice", "owner-phone", "AdminId", admin, "UserId", ann,
				"Name", "Ann's tablet"), "Code");
		server.request("AddUserDevice", "ann-tablet", "InviteCode", tablet, "UserDeviceId", "ann-tablet", "Name", "Ann's tablet",
				"Type", "SmartApp", "Manufacturer", "Pelmeren", "ModelNumber", "T1", "Description", "Android_34");
		SecuRemoteSmart home = DeviceHome.join(server, code);

		Activity users = DeviceHome.login(home, DeviceHome.tap(home, R.id.home_bottom_row_users));
		assertEquals(UserListScreen.class, users.getClass());
		ExpandableListView userRows = users.findViewById(R.id.user_expandable_list);
		Activity devices = DeviceHome.tap(users, userRows.getChildAt(0).findViewById(R.id.tv_name));
		assertEquals(UserDeviceListScreen.class, devices.getClass());
		ListView list = devices.findViewById(R.id.user_list);
		assertTrue(AndroidHost.waitFor(() -> list.getAdapter().getCount() == 2, 10000));
		// The rows are in name order; the user scrolls to the second.
		list.setSelection(1);
		AndroidHost.idle(100);

		View row = null;
		// The row is found by its device name among the laid-out children, because its child index
		// after scrolling is not known.
		for (int i = 0; i < list.getChildCount(); i++) {
			if ("Ann's tablet".equals(((TextView) list.getChildAt(i).findViewById(R.id.txtdevicename)).getText().toString())) {
				row = list.getChildAt(i);
			}
		}
		// y is the row's vertical middle; x starts 10 px in from the list's right edge.
		float y = row.getTop() + row.getHeight() / 2f;
		float right = list.getWidth() - 10;
		// The drag goes left 120 px in 40 px steps and ends with UP where the last move stopped,
		// which opens the row's menu.
		touch(list, y, right, right - 40, right - 80, right - 120, right - 120);
		// A DOWN and UP at the same right-edge spot make a tap, landing on the delete button now
		// under it.
		touch(list, y, right, right);
		// the question, whichever dialog opened last
		Dialog[] question = new Dialog[1];
		// The one-element array lets the lambda keep the dialog it found; the first showing dialog
		// that has an OK button is taken.
		assertTrue(AndroidHost.waitFor(() -> (question[0] = ShadowDialog.getShownDialogs().stream()
				.filter(d -> d.isShowing() && d.findViewById(R.id.dialog_btn_ok) != null).findFirst().orElse(null)) != null, 10000));
		question[0].findViewById(R.id.dialog_btn_ok).performClick();
		// Success is the tablet's id being gone from the server, checked by id rather than by
		// name.
		assertTrue(AndroidHost.waitFor(() -> server.userDevices().stream().noneMatch(d -> "ann-tablet".equals(d.get("Id"))), 10000));
	}
}
