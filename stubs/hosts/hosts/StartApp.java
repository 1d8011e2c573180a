package hosts;

import android.app.Activity;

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
 * and saves a picture of it in target/start/.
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
		System.out.println("== " + screen.getClass().getSimpleName());
		System.out.print(AndroidHost.describe(screen.getWindow().getDecorView()));
		File picture = new File("target/start/" + screen.getClass().getSimpleName() + ".png");
		AndroidHost.picture(screen, picture);
		System.out.println("== picture: " + picture.getPath());
	}
}
