package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.dfus.AzureDfuActivity;
import com.pelmeren.securemotesmartapp.model.MessagesModel;

import hosts.AndroidHost;
import hosts.AzuriteHost;
import hosts.BleDeviceStandIn;
import hosts.DfuBootloaderStandIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Firmware upgrade of a device, with its firmware lists and files on Azure blob storage (Azurite). */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

	private static AzuriteHost azure;

	@BeforeClass
	public static void beforeTheAppStarts() throws Exception {
		AndroidHost.prepare(null);
		azure = AzuriteHost.start();
	}

	@AfterClass
	public static void stopAzure() {
		azure.stop();
	}

	@After
	public void uninstall() {
		AndroidHost.clearData();
	}

	/**
	 * The lock, an SRD-11 (its bootloader offers its family's own DFU service), sits in its bootloader (DFU mode),
	 * so the app does not find it, fetches the newest firmware and looks for the lock in DFU mode, then hands the
	 * file to the DFU screen, which sends the image to the device; the device then reports the new version.
	 */
	@Test
	public void firmwareIsDownloadedFromAzureAndHandedToTheDeviceInDfuMode() throws Exception {
		byte[] image = Arrays.copyOf("ekl_app_010200".getBytes("UTF-8"), 2000);
		byte[] firmware = zip(image);
		azure.release("ekl", "10200", "ekl-010200", "app_version", "01.02.00", "app_file", "ekl_app_010200.zip");
		// Later releases for higher versions: the lowest threshold above the lock's version is its next step.
		azure.put("version", "version_ekl.json", "{\"30000\":\"ekl-030000\",\"10200\":\"ekl-010200\",\"20000\":\"ekl-020000\"}"
				.getBytes("UTF-8"));
		azure.put("ekl-010200", "ekl_app_010200.zip", firmware);
		Activity home = homeWith("SRD-11AB00000001");
		BleDeviceStandIn lock = new BleDeviceStandIn("SRD-11AB00000001", "TOKEN12345", "00:11:22:33:44:66");
		DfuBootloaderStandIn bootloader = lock.restartInBootloader();
		// As the device settings screen opens it (about_sr_device).
		Activity about = Robolectric.buildActivity(AboutSRDevice.class, new Intent(home, AboutSRDevice.class)).setup().get();

		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		about.findViewById(R.id.about_firmwareupgrade_layout).performClick();
		Activity login = AndroidHost.follow(about);
		((EditText) login.findViewById(R.id.edt_email)).setText("owner@example.test");
		((EditText) login.findViewById(R.id.edt_password)).setText("Secret123");
		login.findViewById(R.id.validate_admin).performClick();
		assertTrue(AndroidHost.waitFor(login::isFinishing, 10000));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		shadowOf(about).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

		// The lock's search times out (15 s), then the download and the search for a device in DFU mode follow.
		Intent[] dfu = new Intent[1];
		assertTrue(AndroidHost.waitFor(() -> {
			lock.advertise();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(AzureDfuActivity.class.getName())) {
				dfu[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			} else if (next != null) {
				// The validation before the search, and its check that location is on.
				Activity started = AndroidHost.startNext();
				if (started instanceof CheckPermission) {
					AndroidHost.allow(started);
				}
			}
			return dfu[0] != null;
		}, 40000));
		File downloaded = new File(((SecuRemoteSmartApp) RuntimeEnvironment.getApplication()).getAskedFolderPath(""), "ekl_app_010200.zip");
		assertArrayEquals(firmware, Files.readAllBytes(downloaded.toPath()));
		assertEquals(Arrays.asList("App"), dfu[0].getStringArrayListExtra("UploadTypeList"));
		assertEquals(Arrays.asList("01.02.00"), dfu[0].getStringArrayListExtra("NewUploadVersionList"));

		// AboutSRDevice asked for the DFU screen's result: the same start.
		assertEquals(dfu[0], shadowOf(about).getNextStartedActivityForResult().intent);
		ActivityController<AzureDfuActivity> dfuScreen = Robolectric.buildActivity(AzureDfuActivity.class, dfu[0]);
		Activity upload = AndroidHost.follow(dfuScreen.setup().get());
		assertEquals("ekl_app_010200.zip", ((TextView) upload.findViewById(R.id.file_name)).getText().toString());
		// The DFU screen finds the device in its own search and sends the image, then tells the user.
		String done = Utils.getMessagesByKey(SecuRemoteSmartApp.get(upload).getScreenMessages("commonMessages")
				.getMessages(), "smart_firmware_upgrade_successfully").getValue();
		assertTrue(AndroidHost.waitFor(() -> {
			lock.advertise();
			return message().equals(done);
		}, 30000));
		assertArrayEquals(image, bootloader.image());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
		assertTrue(upload.isFinishing());
		// gone, as Android ends a finished screen: it no longer hears the DFU progress of a later test
		dfuScreen.pause().stop().destroy();
		shadowOf(about).receiveResult(dfu[0], shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
		assertTrue(about.isFinishing());
		about = Robolectric.buildActivity(AboutSRDevice.class, new Intent(home, AboutSRDevice.class)).setup().get();
		assertEquals("01.02.00", ((TextView) about.findViewById(R.id.about_nordic_version)).getText().toString());
	}

	/**
	 * The device refuses an image too large for it, and the user cancels an upload under way: the DFU screen tells
	 * which, and the device is left in its bootloader with no new image.
	 */
	@Test
	public void refusedOrCancelledUploadEndsAsTheScreenShows() throws Exception {
		Activity home = homeWith("RAS-000000000001");
		MessagesModel messages = SecuRemoteSmartApp.get(home).getScreenMessages("ProgressAndToast");
		String refused = Utils.getMessagesByKey(messages.getMessages(), "smart_dfu_aborted").getValue();
		String cancelled = Utils.getMessagesByKey(messages.getMessages(), "smart_sr_firmware_upload_cancel").getValue();
		String failed = Utils.getMessagesByKey(SecuRemoteSmartApp.get(home).getScreenMessages("commonMessages").getMessages(),
				"smart_firmware_error").getValue();
		File folder = new File(((SecuRemoteSmartApp) RuntimeEnvironment.getApplication()).getAskedFolderPath(""));
		folder.mkdirs();
		for (int size : new int[] {DfuBootloaderStandIn.IMAGE_LIMIT + 1, 2000}) {
			BleDeviceStandIn lock = new BleDeviceStandIn("RAS-000000000001", "TOKEN12345", "00:11:22:33:44:66");
			DfuBootloaderStandIn bootloader = lock.restartInBootloader();
			Files.write(new File(folder, "ras_app_010200.zip").toPath(), zip(Arrays.copyOf("ras_app_010200".getBytes("UTF-8"), size)));
			// As AboutSRDevice starts the DFU screen.
			Intent intent = new Intent(home, AzureDfuActivity.class).putExtra("SerialNumber", "RAS-000000000001")
					.putStringArrayListExtra("UploadTypeList", new ArrayList<>(Arrays.asList("App")))
					.putStringArrayListExtra("UploadList", new ArrayList<>(Arrays.asList("ras_app_010200.zip")))
					.putStringArrayListExtra("NewUploadVersionList", new ArrayList<>(Arrays.asList("01.02.00")));
			ActivityController<AzureDfuActivity> screen = Robolectric.buildActivity(AzureDfuActivity.class, intent);
			while (shadowOf(home).getNextStartedActivityForResult() != null) {
				// the screens that the app asked for before are not followed again
			}
			Activity upload = AndroidHost.follow(screen.setup().get());
			TextView status = upload.findViewById(R.id.progressbar_txt);
			if (size > DfuBootloaderStandIn.IMAGE_LIMIT) {
				assertTrue(AndroidHost.waitFor(() -> {
					lock.advertise();
					return message().equals(failed);
				}, 20000));
				assertEquals(refused, status.getText().toString());
			} else {
				ProgressBar progress = upload.findViewById(R.id.progressbar_file);
				assertTrue(AndroidHost.waitFor(() -> {
					lock.advertise();
					return progress.getProgress() > 0;
				}, 20000));
				upload.findViewById(R.id.title_bar_back).performClick();
				assertTrue(AndroidHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
				((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				assertTrue(AndroidHost.waitFor(() -> cancelled.equals(status.getText().toString()), 10000));
				assertTrue(upload.isFinishing());
			}
			assertNull(bootloader.image());
			screen.pause().stop().destroy();
		}
	}

	/** No firmware list for the device's family, or none in the firmware container it names: the user is told. */
	@Test
	public void missingFirmwareListIsReported() throws Exception {
		String notThere = RuntimeEnvironment.getApplication().getString(R.string.smart_firmware_file_not_exist);
		Activity home = homeWith("PAD-000000000001");
		// the storage holds the lists of the other devices, not the padlock's
		azure.put("version", "version_ras.json", "{}".getBytes("UTF-8"));
		for (int attempt = 0; attempt < 2; attempt++) {
			if (attempt == 1) {
				// The list names a firmware container that holds no version.json.
				azure.put("version", "version_padlock.json", "{\"10200\":\"padlock-010200\"}".getBytes("UTF-8"));
				azure.put("padlock-010200", "padlock_app_010200.zip", new byte[] {1});
			}
			// As the home screen opens it when the device has new firmware.
			Robolectric.buildActivity(AboutSRDevice.class,
					new Intent(home, AboutSRDevice.class).putExtra("askForFirmwareUpdate", true)).setup();
			Intent[] alert = new Intent[1];
			assertTrue(AndroidHost.waitFor(() -> {
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				alert[0] = next != null && next.getComponent() != null
						&& next.getComponent().getClassName().equals(DialogActivity.class.getName()) ? next : null;
				return alert[0] != null;
			}, 20000));
			assertEquals(notThere, alert[0].getStringExtra("Content"));
		}
	}

	/** The choice of upgrade opened with no type: BLE hands back its choice, as NWC hands back "Server". */
	@Test
	public void upgradeChoiceWithoutATypeHandsBackBle() {
		Activity choice = Robolectric.buildActivity(DialogActivityForFirmwareUpgrade.class,
				new Intent().putExtra("title", "Firmware upgrade")).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_enter_manualy).performClick();
		assertEquals("BLE", shadowOf(choice).getResultIntent().getStringExtra("firmwareupgradetype"));
	}

	/** A new install joins the account of the device with an invite code and is started again: the home screen. */
	private static Activity homeWith(String serial) throws Exception {
		String code = AndroidHost.invitation(serial, "TOKEN12345");
		AndroidHost.withBluetoothLe();
		Activity join = AndroidHost.launch(SplashScreen.class);
		EditText field = join.findViewById(R.id.code);
		field.setText(code);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(AndroidHost.waitFor(join::isFinishing, 20000));
		return AndroidHost.launch(SplashScreen.class);
	}

	/** A firmware package as the firmware files are made: the application image in a zip. */
	private static byte[] zip(byte[] image) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("ras_app_010200.bin"));
			zip.write(image);
		}
		return bytes.toByteArray();
	}

	/** The text of the message that the screen shows, or "". */
	private static String message() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_content) != null
				? ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString() : "";
	}
}
