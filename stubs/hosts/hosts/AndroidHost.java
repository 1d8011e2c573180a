package hosts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.BuildConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stands in for what an Android phone gives the app and Robolectric leaves to its host: the app's data folder at
 * the device path where BleDbHelper keeps its database, Bluetooth LE support, the stand-in servers the app's
 * settings point at, and Android's launching of the activities that the app starts.
 */
public final class AndroidHost {

	/** The folder that BleDbHelper copies its database into (the DB_PATH string). */
	public static final File DATABASES = new File("/data/data/" + BuildConfig.APPLICATION_ID + "/databases");

	private static WebServiceStandIn webService;

	private AndroidHost() {
	}

	/** Before the app starts: an empty data folder, and the web service and file server the settings point at. */
	public static WebServiceStandIn prepare(File files) throws Exception {
		clearData();
		if (webService != null) {
			webService.stop();
		}
		webService = WebServiceStandIn.start(files);
		System.setProperty("hickory.service.url", webService.url());
		System.setProperty("hickory.files.url", webService.filesUrl());
		return webService;
	}

	/** A new install: no database on the phone. */
	public static void clearData() {
		DATABASES.mkdirs();
		File[] old = DATABASES.listFiles();
		if (old != null) {
			for (File f : old) {
				f.delete();
			}
		}
	}

	/** The phone has Bluetooth LE, and its user has allowed the permissions that the app asks for. */
	public static void withBluetoothLe() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
				Manifest.permission.SEND_SMS);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	/** Lets the main thread run what is due within the given time. */
	public static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Starts the activity that the app asked Android to start last, as Android would; null if none. */
	public static Activity startNext() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			return null;
		}
		try {
			Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the launcher activity and follows the activities it opens; returns the last one. */
	public static Activity launch(Class<? extends Activity> launcher) {
		Activity current = Robolectric.buildActivity(launcher).setup().get();
		for (int i = 0; i < 5; i++) {
			idle(2000);
			if (!current.isFinishing()) {
				break;
			}
			Activity next = startNext();
			if (next == null) {
				break;
			}
			System.out.println("-> " + next.getClass().getSimpleName());
			current = next;
		}
		return current;
	}

	/** The texts and controls that the screen shows, one a line. */
	public static String describe(View view) {
		StringBuilder out = new StringBuilder();
		describe(view, out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof EditText) {
			out.append("field ").append(id).append(": ").append(((EditText) view).getText()).append(" [")
					.append(((EditText) view).getHint()).append("]\n");
		} else if (view instanceof CompoundButton) {
			out.append("switch ").append(id).append(": ").append(((CompoundButton) view).getText())
					.append(((CompoundButton) view).isChecked() ? " (on)\n" : " (off)\n");
		} else if (view instanceof Button) {
			out.append("button ").append(id).append(": ").append(((Button) view).getText()).append('\n');
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("text ").append(id).append(": ").append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ImageView && view.isClickable()) {
			out.append("image button ").append(id).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the screen into a PNG file. */
	public static void picture(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView().getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
