package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.dfus.AzureDfuActivity;

import hosts.AndroidHost;
import hosts.AzuriteHost;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Job 31: firmware upgrade of a device, with its firmware lists and files on Azure blob storage (Azurite). */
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
	 * The lock is not found nearby, so the app fetches the newest firmware and looks for the lock in its bootloader
	 * (DFU mode), then hands the file to the DFU screen, which starts the transfer.
	 */
	@Test
	public void firmwareIsDownloadedFromAzureAndHandedToTheDeviceInDfuMode() throws Exception {
		byte[] firmware = {'P', 'K', 3, 4, 1, 2};
		azure.release("ras", "10200", "ras-010200", "app_version", "01.02.00", "app_file", "ras_app_010200.zip");
		azure.put("ras-010200", "ras_app_010200.zip", firmware);
		Activity home = homeWith("RAS-000000000001");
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
		BluetoothDevice bootloader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		shadowOf(bootloader).setName("DfuTarg");
		Intent[] dfu = new Intent[1];
		assertTrue(AndroidHost.waitFor(() -> {
			advertiseInDfuMode(bootloader);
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
		File downloaded = new File(((SecuRemoteSmartApp) RuntimeEnvironment.getApplication()).getAskedFolderPath(""), "ras_app_010200.zip");
		assertArrayEquals(firmware, Files.readAllBytes(downloaded.toPath()));
		assertEquals(Arrays.asList("App"), dfu[0].getStringArrayListExtra("UploadTypeList"));
		assertEquals(Arrays.asList("01.02.00"), dfu[0].getStringArrayListExtra("NewUploadVersionList"));

		Activity upload = AndroidHost.follow(Robolectric.buildActivity(AzureDfuActivity.class, dfu[0]).setup().get());
		assertEquals("ras_app_010200.zip", ((TextView) upload.findViewById(R.id.file_name)).getText().toString());
		// The DFU screen finds the device in its own search and starts the transfer, which reports that it connects.
		String connecting = Utils.getMessagesByKey(SecuRemoteSmartApp.get(upload).getScreenMessages("ProgressAndToast")
				.getMessages(), "smart_dfu_status_connecting").getValue();
		TextView status = upload.findViewById(R.id.progressbar_txt);
		assertTrue(AndroidHost.waitFor(() -> {
			advertiseInDfuMode(bootloader);
			return connecting.equals(status.getText().toString());
		}, 10000));
	}

	/** No firmware list for the device's family, or none in the firmware container it names: the user is told. */
	@Test
	public void missingFirmwareListIsReported() throws Exception {
		String notThere = RuntimeEnvironment.getApplication().getString(R.string.smart_firmware_file_not_exist);
		Activity home = homeWith("PAD-000000000001");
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

	/** A device in its bootloader advertises the DFU service (128-bit UUID, partial list) under its own name. */
	private static void advertiseInDfuMode(BluetoothDevice device) {
		byte[] record = {2, 0x01, 0x06, 17, 0x06, (byte) 0xEE, 0x0B, (byte) 0xBE, (byte) 0xBC, 0x25, (byte) 0xA9,
				(byte) 0xD2, (byte) 0x82, 0x2E, 0x4E, 0x26, (byte) 0xF5, 0x41, 0x2A, 0x49, (byte) 0x9F};
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
			scan.onLeScan(device, -50, record);
		}
	}
}
