/*
 * Scans for one target device by decoding a serial number from each LE advertisement, and hands
 * the matching device to a ScanInterface actor. A single callback serves three modes. A proxy scan
 * looks for "SRE-02" serials, a local indirect scan looks for devices in the network list of
 * SecuRemoteSmart.BDA, and a direct scan looks for deviceSerialNumber while queueing indirect
 * candidates in DeviceInDirectOpe. Each start arms a timer whose task fires after 15 seconds. If
 * candidates are queued, the task retargets the scan at the next one; otherwise it reports not
 * found when nothing connected, then stops. Constructors and intVariable reset the connection flag
 * and candidate list before scanning, and stopScan or a found device ends the scan.
 */
package com.pelmeren.securemotesmartapp.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.pelmeren.securemotesmartapp.activity.SRDeviceListActivity;
import com.pelmeren.securemotesmartapp.dbhelper.BleDbHelper;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class used for scanning SR-devices
 *
 */
public class ScanDevices {

	/**
	 * Captured only in the constructors; intVariable replaces appStorage but not this adapter.
	 */
	private BluetoothAdapter mBluetoothAdapter;

	public BleDbHelper dbhelper;
	/**
	 * Set before connectDevice so that later advertisements in the same scan do not connect a
	 * second time; intComponent resets it.
	 */
	public boolean isDeviceConnected = false;
	private Context mContext;
	private Timer timer;
	private ScheduleTask scheduleTask;
	private SecuRemoteSmartApp appStorage;
	/**
	 * Matched with contains, so a decoded serial that is a substring of this value also matches.
	 * ScheduleTask reassigns it to each queued indirect candidate.
	 */
	private String deviceSerialNumber;
	public ScanInterface scaninterface;
	/**
	 * Indirect candidates in order of first sighting, each kept once, and consumed from the front
	 * by ScheduleTask.
	 */
	private List<String> DeviceInDirectOpe = null;
	/**
	 * Cleared by stopScan, after which the callback ignores late advertisements.
	 */
	public boolean isScanning = true;
	public boolean isLocalIndirect = false;
	public boolean isForProxyScan = false;
	public boolean isFoundProxySRNumber = false;

	/**
	 * Callback for checking whether device found or not
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		@TargetApi(18)
		public void onLeScan(BluetoothDevice device, int rssi,
							 byte[] scanRecord) {
			String deviceName = device.getName();

			// Devices advertising as "DfuTarg" or "DFU7.2.0" are ignored completely.
			if (deviceName != null && deviceName.length() > 0 && (deviceName.equalsIgnoreCase("DfuTarg") || deviceName.equalsIgnoreCase("DFU7.2.0"))) {
				// Failed to connect SR Device coz in DFU

			} else {

				if (isScanning) {
					byte[] data = Arrays.copyOfRange(scanRecord, 7, 23);
					// Any exception from the decoding or matching below is swallowed, and that
					// advertisement is dropped.
					try {
					String scanData = Utils
							.bytesToHex(data);
					int[] intArray = new int[]{ (int) ((Long.parseLong(scanData.substring(0, 8), 16))), (int) ((Long.parseLong(scanData.substring(8, 16), 16))), (int) ((Long.parseLong(scanData.substring(16, 24), 16))), (int) ((Long.parseLong(scanData.substring(24, 32), 16)))};
					String deviceSerialNo= Utils.decrypt(intArray);
					if (deviceSerialNo != null && deviceSerialNo.length() > 0) {

						if (isForProxyScan) {

							if (deviceSerialNo != null && deviceSerialNo.startsWith("SRE-02")) {

								// With a known proxy serial, only that serial connects; without
								// one, the first "SRE-02" seen connects.
								if (isFoundProxySRNumber) {
									if (deviceSerialNumber != null && deviceSerialNumber.contains(deviceSerialNo)) {
										isDeviceConnected = true;
										connectDevice(device, scanRecord);
									}
								} else {
									if (!isDeviceConnected) {
										ApacheUtils.printDebugLog(Log.WARN, "proxy device found " + deviceSerialNo);
										isDeviceConnected = true;
										connectDevice(device, scanRecord);
									}
								}
							}

						} else if(isLocalIndirect){

							// Accepts a device other than the home screen one that is in the BDA's
							// same-network list and has an "SRB-33" or "SRB-44" prefix or a clear
							// flag bit in byte 24.
							if (SecuRemoteSmart.BDA.islocalindirect && !SecuRemoteSmart.home_screen_device_name.equalsIgnoreCase(deviceSerialNo)
									&& SecuRemoteSmart.BDA.sameNWIDSRDeviceList.contains(deviceSerialNo)  && (deviceSerialNo.startsWith("SRB-33") || deviceSerialNo.startsWith("SRB-44")|| checkANTNWFlag(scanRecord[24] & 0xFF) )
									&& !(isDeviceConnected)){

								
								updateBroadCast("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE", deviceSerialNo);
								// Shared so that other code knows which device is actually being
								// reached.
								Utils.REMOTE_DEVICE_SERIAL_NUMBER = deviceSerialNo;

								isDeviceConnected = true;
								connectDevice(device, scanRecord);

							}	}else {

								// checking original device
								if (deviceSerialNumber != null
										&& deviceSerialNumber
										.contains(deviceSerialNo)) {
									if (!(isDeviceConnected)) {
										isDeviceConnected = true;
										connectDevice(device, scanRecord);
									}

								} else {


									// A qualifying device that is not the target is queued for the
									// timer to try if the target never appears; the contains check
									// keeps each serial once.
									if (SecuRemoteSmart.BDA.islocalindirect && !SecuRemoteSmart.home_screen_device_name.equalsIgnoreCase(deviceSerialNo)
											&& SecuRemoteSmart.BDA.sameNWIDSRDeviceList.contains(deviceSerialNo) && DeviceInDirectOpe != null
											&& !DeviceInDirectOpe.contains(deviceSerialNo)  && (deviceSerialNo.startsWith("SRB-33") || deviceSerialNo.startsWith("SRB-44") || checkANTNWFlag(scanRecord[24] & 0xFF) )) {
										DeviceInDirectOpe.add(deviceSerialNo);
									}
								}

							}

					}
					} catch (Exception e) {
					}

				}
			}

		}

	};


	
	/*
	 * constructor
	 */
	@SuppressLint("NewApi")
	public ScanDevices(String deviceSerialNumber, Context context,
					   PelmerenDeviceActor scanInterface, SecuRemoteSmartApp appStorage,
					   boolean islocalIndirect, boolean isforProxyScan) {

		this.isLocalIndirect = islocalIndirect;
		this.mContext = context;
		this.appStorage = appStorage;
		this.dbhelper = this.appStorage.getDbhelper();
		this.mBluetoothAdapter = this.appStorage.getBluetoothAdapter();
		this.deviceSerialNumber = deviceSerialNumber;
		this.scaninterface = scanInterface;
		this.isForProxyScan = isforProxyScan;
		// Scanning is already running when the constructor returns.
		intComponent();

	}

	/*
	 * constructor
	 */
	public ScanDevices(String deviceSerialNumber, Context context,
					   ProxyDeviceActor scanInterface, SecuRemoteSmartApp appStorage, boolean islocalIndirect, boolean isforProxyScan, boolean isFoundProxySRNumber) {

		this.isLocalIndirect = islocalIndirect;
		this.mContext = context;
		this.appStorage = appStorage;
		this.dbhelper = this.appStorage.getDbhelper();
		this.mBluetoothAdapter = this.appStorage.getBluetoothAdapter();
		this.deviceSerialNumber = deviceSerialNumber;
		this.scaninterface = scanInterface;
		this.isForProxyScan = isforProxyScan;
		this.isFoundProxySRNumber = isFoundProxySRNumber;
		intComponent();

	}

	/**
	 * Re-initializes this scanner for a new device and starts scanning
	 * 
	 * @param context
	 * @param scanInterface
	 * @param deviceSNo
	 */
	public void intVariable(Context context, PelmerenDeviceActor scanInterface,
							String deviceSNo, boolean islocalIndirect, boolean isforProxyScan) {
		// Keeps the adapter and database helper from construction and leaves isFoundProxySRNumber
		// unchanged, so a value from an earlier proxy scan carries over.
		this.isLocalIndirect = islocalIndirect;

		this.mContext = context;
		this.deviceSerialNumber = deviceSNo;
		this.scaninterface = scanInterface;
		this.appStorage = (SecuRemoteSmartApp) context
				.getApplicationContext();
		this.isForProxyScan = isforProxyScan;
		intComponent();

	}

	public void intVariable(Context context, ProxyDeviceActor scanInterface,
							String deviceSNo, boolean islocalIndirect, boolean isforProxyScan, boolean isFoundProxySRNumber) {

		this.isLocalIndirect = islocalIndirect;

		this.mContext = context;
		this.deviceSerialNumber = deviceSNo;
		this.scaninterface = scanInterface;
		this.appStorage = (SecuRemoteSmartApp) context
				.getApplicationContext();
		this.isForProxyScan = isforProxyScan;
		this.isFoundProxySRNumber = isFoundProxySRNumber;
		// Unlike the other overload, this also replaces isFoundProxySRNumber before restarting.
		intComponent();

	}

	/*
	 * This method cancels and clears the timer objects
	 */
	private void intandClearTimer() {

		// A cancelled Timer cannot schedule again, so both objects are discarded and rebuilt on
		// the next start.
		if (scheduleTask != null && timer != null) {
			scheduleTask.cancel();
			scheduleTask = null;
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * This Method initialized component and start scanning method
	 */

	private void intComponent() {


			isDeviceConnected = false;
			// The shared remote serial is cleared unless the current actor works through a proxy.
			if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isViaProxy) {
				Utils.REMOTE_DEVICE_SERIAL_NUMBER = "";
			}

			// start scan

			if (DeviceInDirectOpe == null) {
				// Reusing the list keeps a single instance across restarts, while clearing it
				// drops candidates from the previous target.
				DeviceInDirectOpe = new ArrayList<String>();
			} else if (DeviceInDirectOpe != null
					&& DeviceInDirectOpe.size() > 0) {
				DeviceInDirectOpe.clear();
			}

			scanLEDevice(true);
	}

	/**
	 * This methode used for start scanning the Device
	 */
	private void scanLEDevice(boolean timerclear) {

		// clear timer object
		intandClearTimer();

		// broadcast update
		if (!isLocalIndirect && !isForProxyScan) {
			// Only direct scans announce their target serial to the UI.
			updateBroadCast("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE",
					deviceSerialNumber);
		}

		// initialized
		timer = new Timer();
		scheduleTask = new ScheduleTask();
		// The first run comes after 15 s. Because ScheduleTask cancels its own timer on entry, the
		// 50 s period never recurs, and each arming acts as a single timeout.
		timer.schedule(scheduleTask, 15000L, 50000L);
		if (mBluetoothAdapter != null) {
			// Also called when the timer retargets; the timer task stops the scan before calling
			// this method.
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			ApacheUtils.printDebugLog(Log.DEBUG, "start scan for " + deviceSerialNumber);
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanDevices: ", "Scan start For " + deviceSerialNumber);
			isScanning = true;
		}

	}

	/**
	 * This method stop scanning and clear all scan object
	 */
	public void stopScan() {

		if (DeviceInDirectOpe != null && DeviceInDirectOpe.size() > 0) {
			DeviceInDirectOpe.clear();
		}
		intandClearTimer();
		// stopLeScan is called only while scanning with Bluetooth enabled, but isScanning is
		// cleared in every case, which makes the callback ignore late advertisements.
		if (mBluetoothAdapter != null
				&& (isScanning && appStorage.getBluetoothAdapter().isEnabled())) {

			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			ApacheUtils.printDebugLog(Log.WARN, "scanning stopped");
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanDevices ", "scanning stop");

		}

		isScanning = false;
		// The next scan is non-proxy unless a constructor or intVariable sets this flag again.
		isForProxyScan = false;

	}

	/**
	 * Stops scanning if needed and hands the found device over to the scan interface.
	 *
	 * @param bluetoothDevice BluetoothDevice
	 * @param scanRecord      The scan record associated with the LE device
	 */
	private void connectDevice(BluetoothDevice bluetoothDevice,
							   byte[] scanRecord) {
		isLocalIndirect = false;

		// Proxy scans keep scanning and leave the BDA's indirect flag as it is; other modes stop
		// scanning first so that no second device is handed over.
		if (!isForProxyScan) {
			SecuRemoteSmart.BDA.islocalindirect = false;
		}

		// call scanning stop
		if (!isForProxyScan) {

			stopScan();
			if (DeviceInDirectOpe != null && DeviceInDirectOpe.size() > 0) {
				DeviceInDirectOpe.clear();
			}
		}


		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
				"ScanDevices: ", "Device Found And Go for Connect "
						+ deviceSerialNumber);

		SecuRemoteSmart.BDA.setIsautoConnect(false);
		// The last argument tells the actor whether the device came from a proxy scan.
		scaninterface.connectedDevice(bluetoothDevice, scanRecord, isForProxyScan);

	}

	/**
	 * Broadcast method for sending broadcast
	 *
	 * @param action
	 */
	private void updateBroadCast(String action, String errorCode) {
		Intent intent = new Intent(action);
		intent.putExtra("errorCode", errorCode);
		mContext.sendBroadcast(intent);

	}

	/**
	 * This method is used to send a broadcast update
	 *
	 * @param action
	 * @param serialNo
	 */
	private void broadcastUpdate(String action, String serialNo) {

		// When status for all devices is shown on the device list screen, the thumbnail list
		// action replaces the given action.
		if (appStorage.isStatusAll() && SecuRemoteSmart.currentActivityContext instanceof SRDeviceListActivity) {

			final Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_STATUS_THUMB_DEVICE_LIST");
			intent.putExtra("errorCode", serialNo);
			mContext.sendBroadcast(intent);

		} else {

			final Intent intent = new Intent(action);
			intent.putExtra("errorCode", serialNo);
			mContext.sendBroadcast(intent);
		}

	}

	/**
	 * Left-pads the binary form to 8 digits and tests the digit at index 6, the bit of value 2: 5
	 * gives "00000101", digit '0', so true; 6 gives "00000110", digit '1', so false.
	 */
	private boolean checkANTNWFlag(int i) {
		String fact = Integer.toBinaryString(i);
		int flaglength = fact.length();

		for (int n = flaglength; n < 8; n++) {
			fact = "0" + fact;
		}

		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanDevices", "Check Found SR Device: Is in SR Network? = " + fact);

		fact = fact.substring(6, 7);
		return fact.equalsIgnoreCase("0");
	}

	/**
	 * ScheduleTask class
	 *
	 */
	class ScheduleTask extends TimerTask {

		/**
		 * Runs on the Timer's background thread, not the UI thread.
		 */
		@Override
		public void run() {
			// clear timer null
			intandClearTimer();
			// To retarget, the first queued candidate becomes the target and the scan is restarted
			// for it. The timer created here is cancelled and replaced again inside scanLEDevice.
			if (!isForProxyScan && (DeviceInDirectOpe != null)
					&& DeviceInDirectOpe.size() > 0) {
				SecuRemoteSmart.BDA.islocalindirect = false;
				timer = new Timer();
				scheduleTask = new ScheduleTask();

				timer.schedule(scheduleTask, 15000L, 50000L);

				deviceSerialNumber = DeviceInDirectOpe.get(0);
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				ApacheUtils.printDebugLog(Log.DEBUG, "indirect scan device "
						+ deviceSerialNumber);

				// Removes by value, which is the same element taken from index 0 above.
				DeviceInDirectOpe.remove(deviceSerialNumber);
				Utils.REMOTE_DEVICE_SERIAL_NUMBER = deviceSerialNumber;

				scanLEDevice(false);

			} else {

				// A proxy timeout only clears the association flag and never broadcasts not found.
				if (isForProxyScan) {
					if (SecuRemoteSmart.BDA.getProxyBDA() != null) {
						SecuRemoteSmart.BDA.getProxyBDA().isAssocitionProcessRunning = false;
					}
				}

					// Not found is reported only when no device was handed over and the BDA is
					// also not connected by some other path.
					if (!(isDeviceConnected) && !isForProxyScan) {

						if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isConnected()) {

							SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanDevices:", "scanning timeout ");


							// A local indirect scan reports the BDA's serial instead of the last
							// indirect target.
							if (isLocalIndirect) {
								broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND",
										SecuRemoteSmart.BDA.getDeviceSerialNumber());
							} else {
								broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND",
										deviceSerialNumber);
							}
						}
					}


				isLocalIndirect = false;
				stopScan();

			}

		}
	}


	/**
	 * After 4 s, on the calling thread's Looper, restarts a running scan, or reports not found and
	 * stops if Bluetooth was turned off meanwhile.
	 */
	public void scanreset() {

		Handler updateBarHandler = new Handler();

		updateBarHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				try {
					if (isScanning) {

						/*
						 * Patch for bluetooth OFF in between of scanning
						 */
						if (!appStorage.getBluetoothAdapter().isEnabled()) {
							SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanDevices", "Scanning TimeOut due to Bluetooth OFF.");

							broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND", deviceSerialNumber);
							stopScan();

						} else {

							ApacheUtils.printDebugLog(Log.DEBUG, "scan reset ");

							// Stopping and starting again with the same callback restarts the
							// ongoing scan without changing its target or timer.
							mBluetoothAdapter.stopLeScan(mLeScanCallback);
							mBluetoothAdapter.startLeScan(mLeScanCallback);

						}
					}

				} catch (Exception e) {

				}

			}
		}, 4000);
	}
}
