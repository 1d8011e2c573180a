/*
 * Runs a timed Bluetooth LE scan, decrypts a serial number from each advertisement and acts on
 * those found in scanningDeviceList, in a mode picked by the constructor. The list constructor
 * reads a factory-reset token from the matched advertisement and broadcasts it. The serial-number
 * constructor collects same-account devices and either hands a found SRE-01 device to a device
 * actor or opens plain connections. The show-only constructor reports each qualifying new device
 * to the listener. intConnectionTimer arms a one-shot ScheduleTask whose run switches to another
 * mode or ends the scan, so the scan callback and the timer thread share the list, flags and timer
 * fields.
 */
package com.pelmeren.securemotesmartapp.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.ScanDeviceModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class ScanRegisterDevicesInBackground {
	/**
	 * Application object cast from the context; gives the Bluetooth adapter, the database helper
	 * and the child-device flag.
	 */
	public SecuRemoteSmartApp appStorage;
	public Context mcontext;
	private ScheduleTask scheduleTask;
	public ScanInterface scaninterface;
	private Timer timer;
	/**
	 * Set only in token mode, just before the token is broadcast.
	 */
	private String FactoryResetToken = "";
	public boolean isConnectOnly = false;
	/**
	 * Set when an SRE-01 device is in the same account; cleared by ScheduleTask, which then falls
	 * back to connect-only mode.
	 */
	public boolean isCheckOnlYREDevice = false;
	/**
	 * Guards the SRE-01 hand-over so it happens once, even if more advertisements arrive before
	 * stopLeScan takes effect.
	 */
	public boolean isREDeviceFound = false;
	String serialNo = "";

	/**
	 * onScanCompleted receives "DeviceFound" or null from stopScasn, or "scanCompleted" when a
	 * show-only scan times out; scanDevice is called once per qualifying device in show-only mode.
	 */
	public interface ScanCompletedListener {
		void onScanCompleted(String status);

		void scanDevice(ScanDeviceModel scanModels);
	}

	public boolean isShowScanDevicesOnly = false;

	public ScanCompletedListener scanListner;

	public BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

			// Bytes 7 to 22 (16 bytes) hold the encrypted serial number; a short record throws
			// here and the catch below drops the advertisement.
			byte[] dataArray = Arrays.copyOfRange(scanRecord, 7, 23);
			byte lenArray = scanRecord[3];
			try {
				String scanData = Utils.bytesToHex(dataArray);
				// Each 8-character hex chunk is parsed as an unsigned 32-bit value, then narrowed
				// to int, so "FFFFFFFF" becomes -1 with its bits intact.
				int[] data = { (int) Long.parseLong(scanData.substring(0, 8), 16), (int) Long.parseLong(scanData.substring(8, 16), 16),
						(int) Long.parseLong(scanData.substring(16, 24), 16), (int) Long.parseLong(scanData.substring(24, 32), 16) };

				String len = Integer.toHexString(lenArray);
				// toHexString sign-extends the byte, so the round trip yields its signed value:
				// 0x1C gives 28, 0x80 gives "ffffff80" and then -128.
				int length = (int) Long.parseLong(len, 16);
				String serialNumber = Utils.decrypt(data);
				if (serialNumber != null && serialNumber.length() > 0) {
					if (isShowScanDevicesOnly) {
						// Each serial is added to the list even when the flag bits below are not
						// set, so later advertisements from that device are ignored.
						if (scanningDeviceList != null && !scanningDeviceList.contains(serialNumber)) {
							scanningDeviceList.add(serialNumber);
							// The listener hears about a device only when bits 7 and 0 of byte 24
							// are both set.
							if (Utils.getBitPosFromByte(scanRecord[24], 7) == 1) {
								if (Utils.getBitPosFromByte(scanRecord[24], 0) == 1) {
									ApacheUtils.printDebugLog(Log.WARN, serialNumber + " factory reset and token is supported");
									ScanDeviceModel model = new ScanDeviceModel();
									model.setSerialNumber(serialNumber);
									model.setmDevice(device);
									model.setScanDeviceRecord(scanRecord);
									model.setDeviceType(Utils.getDeviceType(serialNumber));
									scanListner.scanDevice(model);
								}
							}

						}
					} else if (!isConnectOnly && !isCheckOnlYREDevice) {
						// Token mode (list constructor): only serials the caller asked for are
						// handled.
						if (scanningDeviceList != null && scanningDeviceList.contains(serialNumber)) {
							String binary = Integer.toBinaryString(scanRecord[24] & 0xFF);
							// Left-pads to 8 digits so index 7 is the lowest bit; 0x05 gives
							// "101", then "00000101", whose last character is "1".
							for (int i = binary.length(); i < 8; i++) {
								binary = "0" + binary;
							}
							// A length byte of 28 reads the token from bytes 27 to 30; a lowest
							// bit of 0 swaps in the fixed token instead.
							if (length > 23) {
								byte[] dataFactoryResetTokenArray = Arrays.copyOfRange(scanRecord, 27, 31);
								FactoryResetToken = Utils.bytesToHex(dataFactoryResetTokenArray);

								if (binary.substring(7, 8).equalsIgnoreCase("0")) {
									FactoryResetToken = "01010101";
								}
							} else {
								FactoryResetToken = "01010101";
								if (binary.substring(7, 8).equalsIgnoreCase("1")) {

									FactoryResetToken = "00000000";
								}
							}
							SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanRegisterDevicesInBackground", "Factory-reset Token = " + FactoryResetToken);

							// Cancel the running timer since the device is
							// found.
							if (scheduleTask != null && timer != null) {
								// Cancelling first keeps ScheduleTask from also broadcasting a
								// null token for this scan.
								scheduleTask.cancel();
								timer.cancel();
							}
							// The list is the caller's own object, so the removal is seen by the
							// caller too, and repeat advertisements are skipped.
							scanningDeviceList.remove(serialNumber);
							if (appStorage.getBluetoothAdapter() != null && mLeScanCallback != null) {
								appStorage.getBluetoothAdapter().stopLeScan(mLeScanCallback);
							}
							sendBrodcasteData("com.pelmeren.hickorysmart.ACTION_SEND_DATA", FactoryResetToken);

						}
					} else {

						SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanRegisterDevicesInBackground", "Setup: scan device found = " + serialNumber);
						// ScanRegisterDevicesInBackground class initialized and
						// device scanning has started.
						if (scanningDeviceList != null && scanningDeviceList.size() > 0 && scanningDeviceList.contains(serialNumber)) {
							// Any listed device sets isDeviceFound here, but only the first SRE-01
							// serial stops the scan and is handed over.
							if (isCheckOnlYREDevice) {
								isDeviceFound = true;
								// RE device is found for some SRB device, then
								// stop scanning.
								if (serialNumber.startsWith("SRE-01") && !isREDeviceFound) {
									isREDeviceFound = true;

									scanningDeviceList.remove(serialNumber);
									if (appStorage.getBluetoothAdapter() != null && mLeScanCallback != null) {
										appStorage.getBluetoothAdapter().stopLeScan(mLeScanCallback);
									}
									// RE device is found for some SRB device,
									// then set attributes to BDA.
									makeaBDAForREDevice(serialNumber);
									// Hand the found RE device over to the
									// scan interface.
									if (scaninterface != null) {
										scaninterface.connectedDevice(device, scanRecord, false);
									}
									// Restarts a 20-second timer; on expiry ScheduleTask clears
									// the RE flag and scans 10 s more for any listed devices left.
									intConnectionTimer(true, 20);
								}

							} else if (isConnectOnly) {
								isDeviceFound = true;
								// Removing the serial first means each device gets one
								// BLEPlainConnect; the scan keeps running for the rest until the
								// timer fires.
								scanningDeviceList.remove(serialNumber);
								new BLEPlainConnect(mcontext, device, serialNumber);
							}

						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}

		}
	};

	public boolean isForceStop = false;
	public boolean isDeviceFound = false;
	public List<String> scanningDeviceList;

	/**
	 * The scan lasts 30 s; with a null context nothing starts, and with an empty list only the
	 * timer runs, ending in a null-token broadcast.
	 */
	public ScanRegisterDevicesInBackground(Context context, List<String> extractedList) {

		if (context != null) {

			isConnectOnly = false;
			scanningDeviceList = new ArrayList<String>();
			this.mcontext = context;
			scanningDeviceList = extractedList;
			isShowScanDevicesOnly = false;
			if (scanningDeviceList != null && scanningDeviceList.size() > 0) {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanRegisterDevicesInBackground", "Background scanning: Class initialised " + scanningDeviceList.get(0));
			} else {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanRegisterDevicesInBackground", "Background scanning: Class initialised.");
			}
			this.appStorage = (SecuRemoteSmartApp) context.getApplicationContext();
			scanLEDevices(30);
		}

	}

	/**
	 * Builds the scan list from devices sharing the account of deviceSerialNo; the listener is
	 * kept only when isCallBackRequired is true.
	 */
	public ScanRegisterDevicesInBackground(Context context, String deviceSerialNo, boolean isCallBackRequired, ScanCompletedListener scanCompletedListener) {

		if (context != null) {
			scanningDeviceList = new ArrayList<String>();
			mcontext = context;
			appStorage = (SecuRemoteSmartApp) context.getApplicationContext();
			if (context != null && isCallBackRequired)
				{ApacheUtils.printDebugLog(Log.WARN, "register listener");
					this.scanListner = scanCompletedListener;}

			serialNo = deviceSerialNo;
			this.isShowScanDevicesOnly = false;
			List<String> currentSRDeviceList = new ArrayList<String>();

			String accountDI = appStorage.getDbhelper().getAccountIDFromSerialNumber(deviceSerialNo);
			currentSRDeviceList = appStorage.getDbhelper().getSameAccountIDDeviceList(accountDI);

			// Case1 : SRB device is handeled here.
			if (deviceSerialNo.startsWith("SRB-33")) {

				appStorage.isAllowToShowChildDevice = false;
				if (currentSRDeviceList != null && currentSRDeviceList.size() > 0) {
					for (String item : currentSRDeviceList) {
						// check RE device
						if (item.startsWith("SRE-01")) {

							// One SRE-01 device in the account is enough to turn on RE check mode;
							// containment checks keep duplicates out of the list.
							isCheckOnlYREDevice = true;
							if (!scanningDeviceList.contains(item))
								scanningDeviceList.add(item);

						} else {

							// rest of the SR device( Power based device)
							if (Utils.isPowerDevice(item)) {
								if (!scanningDeviceList.contains(item))
									scanningDeviceList.add(item);
							}
						}
					}

					// Without an SRE-01 device, found power devices are just connected to
					// directly.
					if (!isCheckOnlYREDevice) {
						isConnectOnly = true;
					}

					scanLEDevices(10);

				}

			}

			// Case 2: RE device is handeled here.
			else if (deviceSerialNo.startsWith("SRE-01")) {
				appStorage.isAllowToShowChildDevice = false;
				if (currentSRDeviceList != null && currentSRDeviceList.size() > 0) {
					for (String item : currentSRDeviceList) {
						if (Utils.isPowerDevice(item)) {
							if (!scanningDeviceList.contains(item))
								scanningDeviceList.add(item);
						}

					}
				}

				// When no power devices share the account, stopScasn reports to the listener at
				// once, with a null status because nothing was found.
				if (scanningDeviceList != null && scanningDeviceList.size() > 0) {
					isConnectOnly = true;
					scanLEDevices(15);
				} else {
					stopScasn();
				}
			}

		}

	}

	/**
	 * Show-only mode starts with an empty list that the scan callback fills, and always scans for
	 * 10 s.
	 */
	public ScanRegisterDevicesInBackground(Context context, boolean isShowScanDevice, ScanCompletedListener scanCompletedListener) {
		this.mcontext = context;
		this.appStorage = (SecuRemoteSmartApp) context.getApplicationContext();
		this.isShowScanDevicesOnly = isShowScanDevice;
		this.scanListner = scanCompletedListener;
		this.scanningDeviceList = new ArrayList<String>();
		scanLEDevices(10);

	}

	private void scanLEDevices(int time) {

		// The timer is armed even when no scan starts, so the mode's timeout path still runs.
		intConnectionTimer(true, time);

		if ((scanningDeviceList != null && scanningDeviceList.size() > 0) || isShowScanDevicesOnly) {
			appStorage.getBluetoothAdapter().startLeScan(mLeScanCallback);
		}

	}

	/**
	 * @param isStartTimer
	 *            : Determine if timer needs to be started or stopped
	 * @param connTime
	 *            : Duration after which timer to be stopped, in case timer is started.
	 */
	private void intConnectionTimer(boolean isStartTimer, long connTime) {

		// If a timer is already running, cancel and stop it.
		if (scheduleTask != null && timer != null) {
			scheduleTask.cancel();
			timer.cancel();
		}

		if (isStartTimer) {
			scheduleTask = new ScheduleTask();
			timer = new Timer();
			// connTime is in seconds: 20 arms a 20000 ms delay.
			timer.schedule(scheduleTask, connTime * 1000);
		}
	}

	/**
	 * @param serialNumber
	 *            : serial number of RE device, for which PelmerenDeviceActor object is to be made.
	 */
	private void makeaBDAForREDevice(String serialNumber) {
		// Looks the actor up in Utils' connected-device map; when it is missing, scaninterface
		// keeps its previous value, which may be null.
		if (Utils.getHashconnectedbda() != null && !Utils.getHashconnectedbda().isEmpty() && Utils.getHashconnectedbda().containsKey(serialNumber.trim())) {
			PelmerenDeviceActor BDA = Utils.getHashconnectedbda().get(serialNumber);
			if (BDA != null) {
				BDA.initializVariable(mcontext);
				BDA.setSoundPlay(true);
				// Re-applies the actor's own current values after initializVariable, then tags it
				// with the "RAS" device ID and the "StartScan" command.
				BDA.setvariable(serialNumber, BDA.getmBluetoothGatt(),
						BDA.isExteriorEnable(), BDA.isAutoUnlockEnable(),
						BDA.isPaired(), BDA.getLogicalName(),
						BDA.getDeviceMacAddress());
				BDA.setDeviceId(appStorage.getDbhelper().getDeviceId("RAS"));
				BDA.commandname = "StartScan";

				// The actor must implement ScanInterface; the scan callback then passes the found
				// device to it.
				scaninterface = BDA;

			} else {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanRegisterDevicesInBackground", serialNumber + " BDA is not found from records");

			}
		} else {
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanRegisterDevicesInBackground", serialNumber + " is not found from database");

		}
	}

	/**
	 * Safe to call more than once; the listener is skipped in show-only mode or when isForceStop
	 * is set, and child devices are shown again.
	 */
	public void stopScasn() {

		ApacheUtils.printDebugLog(Log.WARN, "ScanRegisterDevicesInBackground called stopScasn ");

		if (appStorage.getBluetoothAdapter() != null && mLeScanCallback != null) {
			appStorage.getBluetoothAdapter().stopLeScan(mLeScanCallback);
		}

		intConnectionTimer(false, 0);

		if (!isShowScanDevicesOnly && scanListner != null && !isForceStop) {

			appStorage.isAllowToShowChildDevice = true;
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanRegisterDevicesInBackground", "Is any device found in scanning? = " + isDeviceFound);
			scanListner.onScanCompleted(isDeviceFound ? "DeviceFound" : null);

		}
	}

	class ScheduleTask extends TimerTask {
		@Override
		public void run() {
			// Cancels this task's own Timer before the mode is handled, so a follow-up
			// scanLEDevices arms a fresh one.
			intConnectionTimer(false, 0);
			// Scanning only to list the nearby devices.
			if (isShowScanDevicesOnly) {
				try {
					// Stop scanning
					if (appStorage.getBluetoothAdapter() != null && mLeScanCallback != null) {
						appStorage.getBluetoothAdapter().stopLeScan(mLeScanCallback);
					}
					// Any exception here, such as a null listener, is swallowed.
					scanningDeviceList.clear();
					scanListner.onScanCompleted("scanCompleted");

				} catch (Exception e) {

				}

			} else {

				// isCheckOnlYREDevice - resetting flag.
				if (isCheckOnlYREDevice) {

					// The RE hand-over phase is over; the scan falls back to 10 s of connect-only
					// scanning for the devices still listed.
					isCheckOnlYREDevice = false;

					if (scanningDeviceList != null && scanningDeviceList.size() > 0) {
						isConnectOnly = true;
						scanLEDevices(10);
					} else {
						stopScasn();

					}

				} else if (isConnectOnly) {

					if (scanningDeviceList != null) {
						// Cleared so late advertisements open no connections while the scan is
						// stopping.
						scanningDeviceList.clear();
					}
					ApacheUtils.printDebugLog(Log.WARN, "scanning stop time out 10s....");
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanRegisterDevicesInBackground", "RE background connection: Scanning is stopped due to connection TimeOut.");
					stopScasn();

					// Background scanning timed out without finding the
					// device: report it with no token.
				} else {

					try {

						appStorage.getBluetoothAdapter().stopLeScan(mLeScanCallback);
						// Token mode timed out with no match: receivers get a null token.
						sendBrodcasteData("com.pelmeren.hickorysmart.ACTION_SEND_DATA", null);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
		}
	}

	private void sendBrodcasteData(String action, String token) {
		// setPackage keeps the broadcast inside this app; "findtoken" marks it as a scan result
		// and "scansecuritytoken" carries the token or null.
		Intent intent = new Intent(action);
		intent.setPackage(mcontext.getPackageName());
		intent.putExtra("findtoken", "findtokenscan");
		intent.putExtra("scansecuritytoken", token);
		mcontext.sendBroadcast(intent);
	}

}
