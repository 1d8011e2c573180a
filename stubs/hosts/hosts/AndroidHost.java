package hosts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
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
import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.main.CheckPermission;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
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
	private static int startId;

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

	/**
	 * The administrator's own phone registers the device to a new account, adds a user and invites a phone for
	 * that user; returns the invite code.
	 */
	public static String invitation(String serialNumber, String securityToken) {
		String admin = webService.addAdministrator("owner@example.test", "Secret123");
		String account = webService.addAccount(admin, "Home");
		webService.addDevice(serialNumber, securityToken);
		webService.request("RegisterSRDevice", "owner-phone", "SerialNumber", serialNumber, "SecurityToken",
				securityToken, "AccountId", account, "AdminId", admin, "Name", "Front door");
		String user = attribute(webService.request("AddUser", "owner-phone", "AccountId", account, "AdminId", admin,
				"FirstName", "Ann", "LastName", "Lee"), "Id");
		return attribute(webService.request("InviteUserDevice", "owner-phone", "AdminId", admin, "UserId", user,
				"Name", "Ann's phone"), "Code");
	}

	/** The value of an XML attribute in an answer of the web service. */
	public static String attribute(String xml, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile(name + "=\"([^\"]*)\"").matcher(xml);
		if (!m.find()) {
			throw new IllegalStateException(name + " not in " + xml);
		}
		return m.group(1);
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

	/** The phone has Bluetooth LE, switched on, and its user has allowed the permissions that the app asks for. */
	public static void withBluetoothLe() {
		shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
				Manifest.permission.SEND_SMS);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	/** Lets the main thread run what is due within the given time, and Android start the services asked for. */
	public static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
		runStartedServices();
	}

	/** Creates and starts each service that the app asked Android to start, as Android would. */
	public static void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent() == null) {
				continue;
			}
			try {
				Class<? extends Service> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				// Unlike Android, which keeps one running instance per service and passes later
				// intents to onStartCommand, every queued intent here builds and creates a new
				// service, and startId counts across all of them.
				Robolectric.buildService(c, intent).create().startCommand(0, ++startId);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the main thread, while the app's background threads and the stand-ins work, until done says so. */
	public static boolean waitFor(java.util.function.BooleanSupplier done, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			idle(100);
			Thread.sleep(20);
		}
		return true;
	}

	/** Starts the activity that the app asked Android to start last, as Android would; null if none. */
	public static Activity startNext() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			return null;
		}
		return start(next);
	}

	/**
	 * Starts the launcher activity and follows the activities it opens, as Android would: a screen that finishes
	 * gives way to the one it started, and a screen started for a result that finishes at once hands its result
	 * back. Returns the screen that stays.
	 */
	public static Activity launch(Class<? extends Activity> launcher) {
		return follow(Robolectric.buildActivity(launcher).setup().get());
	}

	/** Follows the activities that the current one opens; returns the screen that stays. */
	public static Activity follow(Activity current) {
		// Unlike Android, the chain stops after ten screens, and each screen gets a fixed two
		// seconds of main-thread time before it is judged finishing or not.
		for (int i = 0; i < 10; i++) {
			idle(2000);
			if (current.isFinishing()) {
				Activity next = startNext();
				if (next == null) {
					break;
				}
				System.out.println("-> " + next.getClass().getSimpleName());
				current = next;
				continue;
			}
			ShadowActivity.IntentForResult started = shadowOf(current).getNextStartedActivityForResult();
			if (started == null || started.intent.getComponent() == null) {
				break;
			}
			Activity sub = start(started.intent);
			idle(1000);
			if (sub instanceof CheckPermission && !sub.isFinishing()) {
				allow(sub);
			}
			if (!sub.isFinishing()) {
				System.out.println("-> " + sub.getClass().getSimpleName());
				current = sub;
				break;
			}
			if (started.requestCode >= 0) {
				shadowOf(current).receiveResult(started.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
			}
		}
		return current;
	}

	/** The user taps OK on the app's permission message and allows what the app then asks Android for. */
	public static void allow(Activity activity) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_btn_ok) != null) {
			dialog.findViewById(R.id.dialog_btn_ok).performClick();
		}
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		if (asked != null) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
			// All zeros means PERMISSION_GRANTED for every permission, where Android would ask the
			// user, who could deny.
			int[] granted = new int[asked.requestedPermissions.length];
			activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
		}
		idle(1000);
	}

	private static Activity start(Intent intent) {
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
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
		// A fixed 480 by 800 pixel frame, whatever screen size the Robolectric configuration sets.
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
