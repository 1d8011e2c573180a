/*
 * Checks the start-up version check against a folder of version, message and hint files that
 * AndroidHost serves. The files are written once, before the app starts. The test launches the
 * splash screen and waits until the message and hint versions from version_info.json are stored in
 * preferences. It then reads the changed texts through the app and finds the app-update broadcast.
 * After joining with an invitation code, it sends that broadcast again to the home screen and
 * checks the offer dialog and the store link that its OK button opens. App data is cleared after
 * the test.
 */
package com.pelmeren.securemotesmartapp.bgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.main.SplashScreen;

import hosts.AndroidHost;
import hosts.WebServiceStandIn;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The file server offers a newer app and newer message and hint files. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

	/**
	 * Set once in beforeTheAppStarts, from the prepared folder.
	 */
	private static WebServiceStandIn server;

	@BeforeClass
	public static void beforeTheAppStarts() throws Exception {
		// A new temporary folder on each run, so files from an earlier run never mix in.
		File folder = Files.createTempDirectory("version").toFile();
		// The file server lists the entries of every brand; the app picks its own by its package name.
		write(folder, "version_info.json", "{\"info\":[{\"type\":\"androidHickory\",\"versionCode\":41,\"buildVersion\":\"01.01.41\"},"
				+ "{\"type\":\"hintVersionHickory\",\"version\":2},{\"type\":\"messagesHickory\",\"version\":3},"
				+ "{\"type\":\"hintVersion\",\"version\":2},{\"type\":\"messages\",\"version\":3},"
				+ "{\"type\":\"RAS\",\"version\":\"02.00\"}]}");
		// Each copy differs from the bundled asset in one sentence only, so reading that sentence
		// back shows that the downloaded file replaced the bundled one. The rest of the message,
		// such as " Do you want to continue?", is kept.
		write(folder, "messages_hickory.json", read("src/main/assets/messages_hickory.json")
				.replace("Factory reset erases all settings and users of the device.", "Factory reset now erases everything."));
		write(folder, "dynamic_hints_hickory.json", read("src/main/assets/dynamic_hints_hickory.json")
				.replace("Choose how the app verifies you before an operation.", "Pick how you are checked."));
		server = AndroidHost.prepare(folder);
	}

	/**
	 * The path is relative to the working directory, so the test must run from the folder that
	 * holds src/main/assets.
	 */
	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	private static void write(File folder, String name, String text) throws Exception {
		Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@After
	public void uninstall() {
		// Clears the app's data, so that preferences and versions stored here do not carry into
		// another test.
		AndroidHost.clearData();
	}

	@Test
	public void newerAppIsOfferedAndNewerTextsAreDownloaded() throws Exception {
		// The code for RAS-100001 and TOKEN1 is made before launch; it is typed later to get past
		// the splash screen.
		String code = AndroidHost.invitation("RAS-100001", "TOKEN1");
		AndroidHost.withBluetoothLe();
		Activity screen = AndroidHost.launch(SplashScreen.class);
		SecuRemoteSmartApp app = SecuRemoteSmartApp.get(screen);
		// Both versions must reach the numbers in version_info.json, 3 for messages and 2 for
		// hints, before the texts are read.
		assertTrue(AndroidHost.waitFor(() -> app.getPreferences().getInt("currentMessageVersion", 0) == 3
				&& app.getPreferences().getInt("currentHintVersion", 0) == 2, 20000));
		assertEquals("Factory reset now erases everything. Do you want to continue?", Utils.getMessagesByKey(
				app.getScreenMessages("AboutSRDevice").getMessages(), "smart_about_factory_reset").getValue());
		assertEquals("Pick how you are checked.", Utils.getHintsByKey(app.getScreenHints("AppSetting").getHints(),
				"authenticationPreference").getValue());
		// The "RAS" entry of the same file, version "02.00", ends up in firmwareInfoMap.
		assertTrue(app.firmwareInfoMap.get("RAS").contains("02.00"));
		Intent update = null;
		// Keeps the last ACTION_APP_UPDATE broadcast that was sent. If none was sent, update stays
		// null and the getStringExtra below throws.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			update = Utils.ACTION_APP_UPDATE.equals(sent.getAction()) ? sent : update;
		}
		// "01.01.41" is the buildVersion of the androidHickory entry.
		assertEquals("01.01.41", update.getStringExtra("UpdatedVersion"));

		// The offer reaches the home screen when the answer comes while it shows.
		EditText field = screen.findViewById(R.id.code);
		field.setText(code);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The splash screen finishes once the code is accepted, and launching it again lands on
		// SecuRemoteSmart.
		assertTrue(AndroidHost.waitFor(() -> screen.isFinishing(), 20000));
		Activity home = AndroidHost.launch(SplashScreen.class);
		assertEquals(SecuRemoteSmart.class, home.getClass());
		// The first broadcast went out before the home screen existed, so the saved one is sent
		// again while home shows.
		home.sendBroadcast(update);
		AndroidHost.idle(100);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("Good News!!", ((TextView) offer.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("Hickory Smart App Version 01.01.41 is available.",
				((TextView) offer.findViewById(R.id.dialog_content)).getText().toString());
		// Empties the queue of started activities, so that the next one read is the one opened by
		// the OK button.
		while (shadowOf(home).getNextStartedActivity() != null) {
			// what the start opened is done with
		}
		offer.findViewById(R.id.dialog_btn_ok).performClick();
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link carries the app's own package name.
		assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName(), store.getDataString());
	}
}
