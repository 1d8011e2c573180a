/*
 * Tests that a camera set up from the third-party products screen streams its video on the home
 * screen and full screen. A CameraStandIn serves frames; the test types its address, port and
 * credentials into the settings screen, hands a cancelled result back to home, and then waits for
 * a frame. video searches the view tree depth first for the first shown MjpegView; uninstall stops
 * the camera before the base class cleans up.
 */
package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.data.MjpegView;

import hosts.AndroidHost;
import hosts.CameraStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** A Foscam camera set up from Third Party Products shows its video on the home screen and full screen. */
public class IpCameraTest extends JobTest {

	/**
	 * The test starts it, and uninstall stops it before the base class's own cleanup.
	 */
	private CameraStandIn camera;

	@Override
	public void uninstall() {
		camera.stop();
		super.uninstall();
	}

	/** The first MjpegView shown under view. */
	private static MjpegView video(View view) {
		// Only shown views count, so a hidden MjpegView is passed over and the search goes on
		// through its siblings.
		if (view instanceof MjpegView && view.isShown()) {
			return (MjpegView) view;
		}
		// The instanceof check is part of the loop condition, so a plain view runs no passes and
		// gets null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			MjpegView found = video(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void type(Activity screen, int id, String text) {
		EditText field = screen.findViewById(id);
		// A touch down comes before the text, the way a user taps the field before typing.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		field.setText(text);
	}

	@Test
	public void theCameraSetUpForTheDeviceShowsItsVideo() throws Exception {
		camera = CameraStandIn.start();
		Activity home = DeviceHome.join("RAS-100001");

		NavigationView drawer = home.findViewById(R.id.nav_view);
		((SecuRemoteSmart) home).onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_third_party_product));
		AndroidHost.idle(1000);
		ShadowActivity.IntentForResult products = shadowOf(home).getNextStartedActivityForResult();
		Activity options = Robolectric.buildActivity(DeveloperOptionsActivity.class, products.intent).setup().get();
		options.findViewById(R.id.help_camera_settings_foscam).performClick();
		Activity settings = AndroidHost.startNext();
		assertEquals(RemotesActivity.class, settings.getClass());
		settings.findViewById(R.id.help_camera).performClick();
		type(settings, R.id.help_camera_host, camera.address());
		type(settings, R.id.help_camera_port, String.valueOf(camera.port()));
		type(settings, R.id.help_camera_user, "admin");
		type(settings, R.id.help_camera_pass, "secret");
		settings.findViewById(R.id.title_bar_help).performClick();
		// The title bar's right button ends the settings screen once the fields are filled.
		assertTrue(settings.isFinishing());
		options.findViewById(R.id.title_bar_back).performClick();
		// Home gets a cancelled result from the products screen, as when the user backs out, and
		// resumes with the saved camera.
		shadowOf(home).receiveResult(products.intent, Activity.RESULT_CANCELED, null);

		assertTrue(AndroidHost.waitFor(() -> video(home.getWindow().getDecorView()) != null
				&& video(home.getWindow().getDecorView()).getBitMap() != null, 20000));
		assertEquals("videostream.cgi", camera.requests().get(0));
		Bitmap frame = video(home.getWindow().getDecorView()).getBitMap();
		assertEquals(320, frame.getWidth());

		video(home.getWindow().getDecorView()).performClick();
		AndroidHost.idle(500);
		// A click on the video opens the full-screen camera screen, which then gets its own
		// stream.
		Activity full = AndroidHost.startNext();
		assertEquals(SecuRemoteCameraSetting.class, full.getClass());
		assertTrue(AndroidHost.waitFor(() -> video(full.getWindow().getDecorView()) != null
				&& video(full.getWindow().getDecorView()).getBitMap() != null, 20000));
	}
}
