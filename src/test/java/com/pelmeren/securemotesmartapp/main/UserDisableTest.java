package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelmeren.securemotesmartapp.R;

import hosts.AndroidHost;
import hosts.WebServiceStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 20: the switch on the administrator's users screen disables a user on the server (a process of its own). */
@RunWith(RobolectricTestRunner.class)
public class UserDisableTest {

	private static WebServiceStandIn server;

	@BeforeClass
	public static void beforeTheAppStarts() throws Exception {
		server = AndroidHost.prepare(null);
	}

	@Test
	public void switchDisablesTheUserOnTheServer() throws Exception {
		Activity users = AdminSteps.loginAfter(AdminSteps.home(server, "RAS-100001"), R.id.home_bottom_row_users);
		users.findViewById(R.id.switch_user_enabled).performClick();

		assertTrue(AndroidHost.waitFor(() -> server.users().values().stream()
				.anyMatch(u -> "Ann".equals(u.get("FirstName")) && "True".equals(u.get("Disabled"))), 20000));
		assertTrue(AndroidHost.waitFor(() -> AndroidHost.describe(users.getWindow().getDecorView())
				.contains("switch_user_enabled: Disabled (off)"), 20000));
	}
}
