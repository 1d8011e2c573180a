/*
 * Checks that an invite code joins the account when typed on the first screen a fresh install
 * reaches. The code comes from AndroidHost.invitation, and the splash screen is expected to
 * forward to the add-device screen. Submitting with the keyboard's done action must finish that
 * screen and start the home activity for the invited serial.
 */
package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;

import hosts.AndroidHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A new install joins an account with the invite code that the administrator sent. */
public class AcceptInvitationTest extends JobTest {

	@Test
	public void inviteCodeJoinsTheAccountAndOpensItsDevice() throws Exception {
		String code = AndroidHost.invitation("RAS-100001", "TOKEN1");

		AndroidHost.withBluetoothLe();
		Activity screen = AndroidHost.launch(SplashScreen.class);
		assertEquals(AddSRDeviceScreen.class, screen.getClass());
		EditText field = screen.findViewById(R.id.code);
		field.setText(code);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);

		assertTrue(AndroidHost.waitFor(() -> screen.isFinishing(), 20000));
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Started intents are drained in order, and any that is not the home activity is skipped.
		while (home != null && !SecuRemoteSmart.class.getName().equals(home.getComponent().getClassName())) {
			home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals("RAS-100001", home.getStringExtra("serialnumber"));
		// The phone itself is registered on the server as the first user device.
		assertEquals("Ann's phone", server.userDevices().get(0).get("Name"));
	}
}
