/*
 * Runs a continuous Bluetooth LE scan in the background and picks out devices whose serial number,
 * decoded from bytes 7 to 22 of each advertisement, is in the application's background list. The
 * constructor starts the scan. On newer platforms it first opens a location permission screen and
 * then, 200 ms later, checks the flags that screen is expected to set. A match that differs from
 * the serial stored in Utils is loaded from the database, given a command, and passed to its actor
 * through the ScanInterface callback. Scanning stops itself once the background list is empty, and
 * state is shared with the application object and static fields of SecuRemoteSmart.
 */
package com.pelmeren.securemotesmartapp.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.pelmeren.securemotesmartapp.main.CheckPermission;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * This class used for scanning SR-devices
 * 
 */
@SuppressLint("NewApi")
public class PadLockScanning {

	/**
	 * Stays null when the constructor gets a null context, and then no scan is ever started from
	 * here.
	 */
	public Context mcontext;
	/**
	 * Holds the Bluetooth adapter, the database helper and the background serial list, and every
	 * callback path dereferences it.
	 */
	public SecuRemoteSmartApp appStorage;
	/**
	 * Cleared before each lookup so that a previous device's actor is never reused for a new
	 * match.
	 */
	public ScanInterface scaninterface;
	/**
	 * Guards startLeScan and stopLeScan so that each is called only once per running state.
	 */
	public boolean isScanningRunning = false;


	/**
	 * Callback for checking whether device found or not
	 */
	public BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		// Runs for every advertisement, and drops any record whose serial is not listed or that
		// arrives while a general padlock scan is running.
		@Override
		@TargetApi(18)
		public void onLeScan(BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// check SR-device by Serial Number
			byte[] data = Arrays.copyOfRange(scanRecord, 7, 23);
			// Stays null when decoding throws, so the match test below rejects the record.
			String deviceSerialNo = null;
			try {
				String scanData = Utils
						.bytesToHex(data);
				// The 16 bytes become 32 hex characters split into four 8-character words; each is
				// parsed as a long and narrowed to int, so a word above 0x7FFFFFFF wraps to a
				// negative value instead of failing Integer.parseInt.
				int[] intArray = new int[]{ (int) ((Long.parseLong(scanData.substring(0, 8), 16))), (int) ((Long.parseLong(scanData.substring(8, 16), 16))), (int) ((Long.parseLong(scanData.substring(16, 24), 16))), (int) ((Long.parseLong(scanData.substring(24, 32), 16)))};
				deviceSerialNo= Utils.decrypt(intArray).trim();
			} catch (Exception e) {
			}
			// Checked before matching, so an emptied list stops the scan on the next
			// advertisement; contains cannot succeed on an empty or null list, so nothing further
			// happens in this call.
			if(appStorage.backgroundScanSRDeviceList==null||appStorage.backgroundScanSRDeviceList.size()<= 0){
				scanLEDevicesStop();
			}
			if ((deviceSerialNo !=null && deviceSerialNo.length() > 0 && appStorage.backgroundScanSRDeviceList != null && appStorage.backgroundScanSRDeviceList.contains(deviceSerialNo))&& !appStorage.isPadLockGeneralScanning()) {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "PadLockScanning", "SR Device is found in background - " + deviceSerialNo);
				// The test is a substring check on the stored value, so a serial already contained
				// in it is skipped and repeated advertisements do not hand the device over again.
				if(Utils.getpadserial() == null || (!Utils.getpadserial().contains(deviceSerialNo))) {

					// Stored before the database lookup, so even a serial with no record is
					// skipped on later advertisements.
					Utils.setpadserial(deviceSerialNo);
					scaninterface = null;
					makeaBDAForPad(deviceSerialNo);
					// Only a "PAD" device that is also the home screen device announces itself to
					// the UI.
					if (deviceSerialNo.startsWith("PAD")
							&& deviceSerialNo
							.equalsIgnoreCase(SecuRemoteSmart.home_screen_device_name)) {
						updateBroadCast(
								"com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE",
								deviceSerialNo);
					}

					// scaninterface is what makeaBDAForPad assigned for this serial; when no stored
					// record exists, it stays null and the result is not routed.
					if (scaninterface != null) {
						scaninterface.connectedDevice(device, scanRecord, false);
					}
				}
			}
		}

	};


	/**
	 * With a context, scanning begins at once or after the permission check.
	 */
	public PadLockScanning(Context context) {
		if (context != null) {
			appStorage = (SecuRemoteSmartApp) context.getApplicationContext();
			mcontext = context;
			checkValidationForPermission();
		}
	}



	/**
	 * Above API 22 both flags are reset to false and CheckPermission is started from a possibly
	 * non-activity context, which is why FLAG_ACTIVITY_NEW_TASK is added. If both flags are not
	 * true after 200 ms, no scan starts here and scanLEDevices must be called again later.
	 */
	private void checkValidationForPermission() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {


			appStorage.isMarshmallowLocationPermissionAllow = false;
			appStorage.isLocationServiceEnable = false;

			Intent intent = new Intent(mcontext, CheckPermission.class);
			intent.putExtra("permissiontype", "location");
			intent.putExtra("marshmallowlocationcheck", "marshmallowlocationcheck");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mcontext.startActivity(intent);

			// new Handler() binds to the calling thread's Looper, so the constructor must run on a
			// thread that has one.
			Handler locationserviceHnadler = new Handler();
			locationserviceHnadler.postDelayed(new Runnable() {

				@Override
				public void run() {

					if ((appStorage.isMarshmallowLocationPermissionAllow) && (appStorage.isLocationServiceEnable)) {
						scanLEDevices();
					}
				}
			}, 200);


		} else {
			scanLEDevices();
		}
	}



	/**
	 * This methode used for start scanning the Device
	 */
	public void scanLEDevices() {
		try {
			// A second call while running, or a missing adapter, does nothing.
			if (!isScanningRunning && appStorage.getBluetoothAdapter() != null) {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "PadLockScanning", "PadLock background scanning: Started.");
				appStorage.getBluetoothAdapter().startLeScan(mLeScanCallback);
				isScanningRunning = true;
			}
		} catch (Exception e) {
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "PadLockScanning", "PadLock background scanning start: Exception = " + e.getMessage());
		}
	}

	public void scanLEDevicesStop()
	{
		try {
			// Stopping when not running is a no-op, so the callback can call this on every
			// advertisement without harm.
			if (isScanningRunning && appStorage.getBluetoothAdapter() != null) {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "PadLockScanning", "PadLock background scanning: Stopped.");
				appStorage.getBluetoothAdapter().stopLeScan(mLeScanCallback);
				isScanningRunning = false;
			}
		} catch (Exception e) {
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "PadLockScanning", "PadLock background scanning stop: Exception = " + e.getMessage());
		}
	}

	/**
	 * this method create a PelmerenDeviceActor object of Device and configure
	 * interface with it ,
	 * @param deviceSerialNo
	 */
	private void makeaBDAForPad(String deviceSerialNo) {
		// get stored device info for this serial number
		Hashtable<String, PelmerenDeviceActor> bdaService = appStorage
				.getDbhelper().getConnectedDeviceInfo(true, deviceSerialNo);
		// When no stored record or actor exists, the serial is removed from the background list so
		// it is not matched again, and scaninterface stays null.
		if ((bdaService != null) && (bdaService.size() > 0)) {			

			PelmerenDeviceActor BDA = bdaService.get(deviceSerialNo);
			if (BDA != null) {

				// The actor is rebound to the current context, and its stored values are then
				// applied again through setvariable.
				BDA.initializVariable(mcontext);
				BDA.setvariable(deviceSerialNo, BDA.getmBluetoothGatt(),
						BDA.isExteriorEnable(), BDA.isAutoUnlockEnable(),
						BDA.isPaired(), BDA.getLogicalName(),
						BDA.getDeviceMacAddress());

				BDA.setDeviceId((appStorage.getDbhelper().getDeviceId("RAS")));
				// "PAD" serials get the "Unlock" command, and "SRD-01" serials get an empty
				// command with the connection kept open; any other prefix keeps the stored
				// command.
				if (deviceSerialNo.startsWith("PAD")) {

					BDA.commandname = "Unlock";

				} else if (deviceSerialNo.startsWith("SRD-01")) {
					// set persistent connection for door guard
					BDA.isConnectionClosePerform = false;

					BDA.commandname = "";
				}

				// The home screen device also becomes the global SecuRemoteSmart.BDA, so other
				// screens act on the same instance.
				if (deviceSerialNo.equalsIgnoreCase(SecuRemoteSmart.home_screen_device_name)) {
					SecuRemoteSmart.BDA = BDA;
					scaninterface = BDA;
				} else {
					scaninterface = BDA;
				}
			}
			else
			{
				if (appStorage.backgroundScanSRDeviceList != null
						&& appStorage.backgroundScanSRDeviceList.size() > 0
						&& appStorage.backgroundScanSRDeviceList.contains(deviceSerialNo)) {
					appStorage.backgroundScanSRDeviceList.remove(deviceSerialNo);
				}

				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "PadLockScanning",
						"BDA is NULL for PadLock and DOOR guard - " + deviceSerialNo);
			}
		} else {

			if (appStorage.backgroundScanSRDeviceList != null
					&& appStorage.backgroundScanSRDeviceList.size() > 0
					&& appStorage.backgroundScanSRDeviceList.contains(deviceSerialNo)) {
				appStorage.backgroundScanSRDeviceList.remove(deviceSerialNo);
			}

			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "PadLockScanning",
					"PadLock and DOOR guard devices are not found from records - " + deviceSerialNo);

		}

	}

	/**
	 * method for broadcast updateBroadCast
	 * 
	 * @param action
	 * @param errorCode
	 */
	private void updateBroadCast(String action, String errorCode) {
		// The serial travels in the "errorCode" extra.
		Intent intent = new Intent(action);
		intent.putExtra("errorCode", errorCode);
		mcontext.sendBroadcast(intent);
	}


}
