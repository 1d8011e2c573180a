/*
 * AndroidHost is prepared once before the test; Bluetooth LE is on before the first launch, and
 * with a device the first screen must finish within 30000 ms before the relaunch.
 */
package hosts;

import android.app.Activity;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.main.SplashScreen;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): Android's part, played by Robolectric and the stand-ins. It starts the app from
 * its launcher as Android does, follows the activities that the start opens, prints what the last screen shows
 * and saves a picture of it in target/start/. With -Dstart.device=SERIAL (say RAS-100001) the phone first joins the
 * account of that device, so the start is that of an install with a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@BeforeClass
	public static void beforeTheAppStarts() throws Exception {
		AndroidHost.prepare(null);
	}

	@Test
	public void start() throws Exception {
		AndroidHost.withBluetoothLe();
		Activity screen = AndroidHost.launch(SplashScreen.class);
		String device = System.getProperty("start.device", "");
		if (!device.isEmpty()) {
			// An install with a device: the phone joins the account of the device with an invite code, then the
			// app is started again from its launcher.
			EditText code = screen.findViewById(R.id.code);
			code.setText(AndroidHost.invitation(device, "TOKEN1"));
			code.onEditorAction(EditorInfo.IME_ACTION_DONE);
			final Activity joining = screen;
			AndroidHost.waitFor(() -> joining.isFinishing(), 30000);
			screen = AndroidHost.launch(SplashScreen.class);
		}
		System.out.println("== " + screen.getClass().getSimpleName());
		System.out.print(AndroidHost.describe(screen.getWindow().getDecorView()));
		File picture = new File("target/start/" + screen.getClass().getSimpleName() + ".png");
		AndroidHost.picture(screen, picture);
		System.out.println("== picture: " + picture.getPath());
	}
}
