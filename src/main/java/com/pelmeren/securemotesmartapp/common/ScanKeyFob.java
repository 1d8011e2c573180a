/*
 * Starts a BluetoothAdapter LE scan as soon as it is constructed and checks each advertising
 * record for a fixed 128-bit service id. On a match it stops the scan and hands the device to the
 * ScanInterface. The isScanning flag is set when scanning starts and cleared by stopLEScan, so
 * results that arrive after a stop never reach the interface. No timeout is set; scanning runs
 * until a match or an outside stopLEScan call.
 */
package com.pelmeren.securemotesmartapp.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;

import java.util.Arrays;

/**
 * This class is used to scan for the keyfob by its service UUID and to pass the
 * found device to the ScanInterface.
 * 
 * @param context
 *            : Context of the class from where this class is called.
 * @param keyfobDeviceActor
 *            : This is the interface which let us communicate with the main
 *            class.
 */
@SuppressLint("NewApi")
@TargetApi(18)
public class ScanKeyFob {

	private BluetoothAdapter mBluetoothAdapter;
	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	private boolean isScanning = false;
	private Context context = null;
	public ScanInterface scaninterface = null;

	public ScanKeyFob(Context mContext, KeyfobDeviceActor keyfobDeviceActor) {
		context = mContext;
		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		scaninterface = keyfobDeviceActor;
		scanKeyfobDevice();
	}

	@SuppressLint("NewApi")
	private void scanKeyfobDevice() {
		isScanning = true;
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanKeyfob", "Keyfob scanning is started.");
		mBluetoothAdapter.startLeScan(mLeScanCallback);
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@TargetApi(18)
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			try {
				String keyfobUUID = "ba5cf7933b1215aae411c460bce99aef";
				// Bytes 5 to 20 are taken as the 16-byte service id and reversed, because BLE
				// advertising data stores multi-byte values little-endian. They are then turned
				// into uppercase hex, so equalsIgnoreCase is needed against the lowercase
				// constant.
				byte[] service = ApacheUtils.subarray(scanRecord, 5, 21);
				ApacheUtils.reverse(service);
				String discoveredServiceID = bytesToHex(service);
				if (keyfobUUID.equalsIgnoreCase(discoveredServiceID) && isScanning) {
					stopLEScan();
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanKeyfob: ", "keyfob found " + Arrays.toString(scanRecord));
					scaninterface.connectedDevice(device, scanRecord, false);
				}
			} catch (Exception e) {
				// A malformed record is logged and scanning goes on.
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanKeyfob: ", "Keyfob scanning: Exception = " + e.getMessage());
			}
		}
	};

	public void stopLEScan()
	{
		try
		{
			// Cleared before stopping so callbacks already queued are ignored; any failure from
			// stopLeScan is swallowed.
			isScanning = false;
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
		} catch (Exception e) {

		}
	}

	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			// Masking avoids sign extension: byte -1 becomes 255 and gives FF rather than a
			// negative index. The high nibble comes first, so 0x3A gives 3A.
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}
}
