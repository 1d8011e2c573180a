/*
 * Runs a filtered BluetoothLeScanner scan for one SR device serial, decodes a serial from each
 * advertising record and hands the first matching device to the ScanInterface through
 * connectDevice. A Timer fires 15 seconds after each scan start. If local-indirect mode has queued
 * other same-network devices by then, the timer retargets the scan to the first queued serial.
 * Otherwise it broadcasts not-found, unless a connection exists, and stops. Progress and timeout
 * are announced with broadcasts that carry the serial in the errorCode extra. The constructor or
 * intVariable must run first, since they set the context, target serial and interface that the
 * callback and the timer read.
 */
package com.pelmeren.securemotesmartapp.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;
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
 * Scans for the SR device with the given serial number through the BluetoothLeScanner and
 * passes the found device to the ScanInterface for connection. Same-network SR devices
 * available for local-indirect operation are collected and scanned for one after another.
 **/
@SuppressLint("NewApi")
@TargetApi(18)
public class ScanDevicesLollipop
{
	
	/**
	 * Target serial, compared by substring against the decoded serials; it is replaced by a queued
	 * local-indirect serial when the timer fires.
	 */
	private String deviceSerialNumber;
	private Context context;
	private BluetoothLeScanner bluetoothLeScanner;
	private ScanSettings scanSettings;
	private List<ScanFilter> scanFilters;
	/**
	 * Set on the first match so later results in the same scan cycle don't call connectDevice
	 * again; intComponent resets it for each new cycle.
	 */
	private boolean isDeviceConnected = false;
	public BleDbHelper dbhelper;
	private SecuRemoteSmartApp appStorage;
	/**
	 * Queue of same-network serials collected in local-indirect mode, each added at most once; the
	 * timer takes entries from the front.
	 */
	private List<String> DeviceInDirectOpe = null;
	private BluetoothAdapter mBluetoothAdapter;
	public ScanInterface scaninterface = null;
	/**
	 * Cleared by stopScan; onScanResult drops results while it is false, and stopScan only calls
	 * the scanner while it is true.
	 */
	public boolean isScanning = true;
	
	private Timer timer;
	private ScheduleTask scheduleTask;
	
	@SuppressLint("NewApi")
	public ScanDevicesLollipop(String number, Context mcontext, PelmerenDeviceActor pelmerenDeviceActor,
	                           SecuRemoteSmartApp appStorage2)
	{
		context = mcontext;
		appStorage = appStorage2;
		dbhelper = appStorage.getDbhelper();
		deviceSerialNumber = number;
		mBluetoothAdapter = appStorage.getBluetoothAdapter();
		bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
		scanFilters = new ArrayList<ScanFilter>();

        // Filters on the MAC address of the current SecuRemoteSmart.BDA. If the builder rejects
        // the address, the catch logs it and only the service UUID filter below remains. The
        // scanner reports a result that matches any filter in the list.
        try
        {
            ScanFilter scanFilter = new ScanFilter.Builder().setDeviceAddress(SecuRemoteSmart.BDA.getDeviceMacAddress()).build();
            scanFilters.add(scanFilter);
        }
        catch (Exception e)
        {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanDevicesLollipop", "Mac address is valid= "+SecuRemoteSmart.BDA.getDeviceMacAddress());
        }

		ScanFilter scanFilter = new ScanFilter.Builder()
		                                      .setServiceUuid(ParcelUuid.fromString("60316469-45a2-4d08-9863-70c41a134cf5"))
		                                      .build();
		scanFilters.add(scanFilter);
		
		scanSettings = appStorage.getScanSettings();
		scaninterface = pelmerenDeviceActor;
		intComponent();
	}
	
	/**
	 * Reuses this scanner for a new target: context, serial and interface are replaced and a fresh
	 * scan cycle starts, while the filters and settings built by the constructor are kept.
	 */
	public void intVariable(Context context2, PelmerenDeviceActor BDAInterface, String number)
	{
		context = context2;
		deviceSerialNumber = number;
		scaninterface = BDAInterface;
		appStorage = (SecuRemoteSmartApp) context2.getApplicationContext();
		intComponent();
	}
	
	/**
	 * This is used to clean all the time object related with timer.
	 * 
	 * @param none
	 * @return none
	 */
	private void intandClearTimer()
	{
		// Both fields are nulled after cancel so a repeat call does nothing and scanLEDevice
		// always creates fresh objects; a cancelled Timer cannot be scheduled again.
		if (scheduleTask != null && timer != null)
		{
			scheduleTask.cancel();
			scheduleTask = null;
			timer.cancel();
			timer = null;
		}
	}
	
	private void intComponent()
	{
		// Reset so the new cycle may connect on its first match.
		isDeviceConnected = false;
		
		// The remote serial is cleared only for a direct, non-proxy BDA; with a proxy it is kept.
		if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isViaProxy)
		{
			Utils.REMOTE_DEVICE_SERIAL_NUMBER = "";
		}
		/**
		 * List of same-network SR devices found for the local-indirect operation.
		 */
		if (DeviceInDirectOpe == null)
		{
			DeviceInDirectOpe = new ArrayList<String>();
		} else if (DeviceInDirectOpe != null && DeviceInDirectOpe.size() > 0)
		{
			DeviceInDirectOpe.clear();
		}
		
		scanLEDevice(true);
	}
	
	private void scanLEDevice(boolean b)
	{
		intandClearTimer();
		// Announces the device being looked for before scanning starts; the serial travels in the
		// errorCode extra.
		updateBroadCast("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE", deviceSerialNumber);
		/**
		 * Here the purpose of TimerTask is to ensure TimeOut of the scanning.
		 */
		timer = new Timer();
		scheduleTask = new ScheduleTask();
		// First run 15 s after the start, then every 50 s; ScheduleTask.run cancels this timer
		// first, so each cycle gets a single timeout from here.
		timer.schedule(scheduleTask, 15000, 50000);
		
		if (bluetoothLeScanner != null)
		{
			// When the application flag isScanAllow is false the scan starts. When it is true, the
			// flag is cleared and stopScan runs instead, so this call starts nothing and the next
			// call can start a scan.
			if (!appStorage.isScanAllow())
			{
				bluetoothLeScanner.startScan(scanFilters, scanSettings, mScanCallback);
				isScanning = true;
			}
			if (appStorage.isScanAllow())
			{
				appStorage.setScanAllow(false);
				stopScan();
			}
			ApacheUtils.printDebugLog(Log.DEBUG, "scanning start");
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanDevicesLollipop", "Scanning is started for - "+deviceSerialNumber);
			isScanning = true;
		}
	}
	
	public void stopScan()
	{
		if (DeviceInDirectOpe != null && DeviceInDirectOpe.size() > 0)
		{
			DeviceInDirectOpe.clear();
		}
		

		intandClearTimer();
        // The scanner is only called while a scan is marked running and the adapter is enabled,
        // because BluetoothLeScanner.stopScan throws IllegalStateException when Bluetooth is off.
        if (bluetoothLeScanner != null && isScanning && appStorage. getBluetoothAdapter().isEnabled())
		{
			bluetoothLeScanner.stopScan(mScanCallback);
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanDevicesLollipop", "Scanning is stopped.");
		}
		// Cleared even when the scanner is not called, so any late callbacks are dropped.
		isScanning = false;
	}
	
	/*
	 * Call back of the scanning device.
	 */
	private ScanCallback mScanCallback = new ScanCallback()
	{
		@Override
		public void onScanResult(int callbackType, ScanResult result)
		{
			super.onScanResult(callbackType, result);
			byte[] scanRecords = result.getScanRecord().getBytes();
			final BluetoothDevice device = result.getDevice();
			String deviceName = device.getName();
			
			// Devices in DFU mode are ignored.
			if (deviceName != null && deviceName.length() > 0
			    && (deviceName.equalsIgnoreCase("DfuTarg") || deviceName.equalsIgnoreCase("DFU7.2.0")))
			{
				// Devices advertising as DfuTarg or DFU7.2.0 are skipped before any parsing.
				return;
			}
			
			if (!isScanning)
			{
				return;
			}
			
			// Bytes 7 to 22 (16 bytes) hold the encoded serial; copyOfRange pads with zeros when
			// the record is shorter than 23 bytes.
			byte[] recordArray = Arrays.copyOfRange(scanRecords, 7, 23);
			String serialforScanning = null;
			// Any failure while parsing, such as a record too short for byte 24 to be read, is
			// swallowed and the result is ignored.
			try
			{
				String sereal = Utils.bytesToHex(recordArray);
				int[] i = new int[4];
				// The 32 hex characters are split into four 8-character words, each parsed as a
				// long and cast to int, so values above 7FFFFFFF wrap to negative (FFFFFFFF
				// becomes -1), before Utils.decrypt turns them into a serial string.
				int msd = (int) Long.parseLong(sereal.substring(0, 8), 16);
				int msdi = (int) Long.parseLong(sereal.substring(8, 16), 16);
				int lsdi = (int) Long.parseLong(sereal.substring(16, 24), 16);
				int lsd = (int) Long.parseLong(sereal.substring(24, 32), 16);
				i[0] = msd;
				i[1] = msdi;
				i[2] = lsdi;
				i[3] = lsd;
				serialforScanning = Utils.decrypt(i);
				
				if (serialforScanning != null && serialforScanning.length() > 0)
				{
					// The match uses contains, so a decoded serial that is a substring of the
					// target also counts. A match connects only while isScanAllow is false and no
					// connect has happened in this cycle.
					if (deviceSerialNumber != null && deviceSerialNumber.contains(serialforScanning))
					{
						if (!appStorage.isScanAllow() && !isDeviceConnected)
						{
							isDeviceConnected = true;
							connectDevice(device, scanRecords);
						}
						
					} else if (SecuRemoteSmart.BDA.islocalindirect)
					{
						// Collect other same-network devices for the local-indirect operation.
						if (!SecuRemoteSmart.home_screen_device_name.equalsIgnoreCase(serialforScanning))
						{
							// Other serials are queued only when they are not the home screen
							// device, are in the BDA's same-network list and are not queued yet.
							if (SecuRemoteSmart.BDA.sameNWIDSRDeviceList.contains(serialforScanning) && (DeviceInDirectOpe != null))
							{
								if (!DeviceInDirectOpe.contains(serialforScanning))
								{
									// Byte 24 is the flag byte; the device is queued only when
									// checkANTNWFlag reports indirect operation as available.
									int data = scanRecords[24] & 0xff;
									if (checkANTNWFlag(data))
									{
										SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanDevicesLollipop", "Local-indirect SR Device Found - "+serialforScanning);
										DeviceInDirectOpe.add(serialforScanning);
									}
								}
							}
						}
					}
				}
			} catch (Exception e)
			{
			}
			
		}
	};
	
	/*
	 * This class is used for time out function of scanning.
	 */
	class ScheduleTask extends TimerTask
	{
		@Override
		public void run()
		{
			// Stops the repeating schedule so each firing ends its own cycle; the branches below
			// set up a new one when needed.
			intandClearTimer();
			
			if (DeviceInDirectOpe != null && DeviceInDirectOpe.size() > 0)
			{
				// Turning off local-indirect stops further collecting. The first queued serial
				// becomes both the target and the remote serial, and scanLEDevice starts a fresh
				// cycle with its own timer.
				SecuRemoteSmart.BDA.islocalindirect = false;
				timer = new Timer();
				scheduleTask = new ScheduleTask();
				timer.schedule(scheduleTask, 15000, 50000);
				deviceSerialNumber = DeviceInDirectOpe.get(0);
				ApacheUtils.printDebugLog(Log.DEBUG, "indirect scan device " + deviceSerialNumber);
				DeviceInDirectOpe.remove(deviceSerialNumber);
				Utils.REMOTE_DEVICE_SERIAL_NUMBER = deviceSerialNumber;
				scanLEDevice(false);
			} else
			{
				// Not-found is broadcast only when this cycle made no match and the BDA exists but
				// is not connected; the scan stops in either case.
				if (!isDeviceConnected && SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isConnected())
				{
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanDevicesLollipop", "Scanning TimeOut.");
					broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND", deviceSerialNumber);
				}
				
				stopScan();
			}
			
		}
	}
	
	private void connectDevice(BluetoothDevice device, byte[] scanRecords)
	{
		// Cleared before stopping so no further devices are queued, and the queue is emptied so a
		// later timer has nothing to retarget to.
		SecuRemoteSmart.BDA.islocalindirect = false;
		stopScan();
		intandClearTimer();
		
		if (DeviceInDirectOpe != null && DeviceInDirectOpe.size() > 0)
		{
			DeviceInDirectOpe.clear();
		}
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanDevicesLollipop", "Device found and Go for Connect - "+deviceSerialNumber);
		SecuRemoteSmart.BDA.setIsautoConnect(false);
		// Every connect from this class passes false for isLocalIndirect, including connects after
		// a retarget.
		scaninterface.connectedDevice(device, scanRecords, false);
	}
	
	private void updateBroadCast(final String action, String sereal)
	{
		final Intent intent = new Intent(action);
		intent.putExtra("errorCode", sereal);
		context.sendBroadcast(intent);
	}
	
	private void broadcastUpdate(final String action, String sereal)
	{
		// While status-all mode is on and SRDeviceListActivity is in front, the status thumb
		// action replaces the given action; both carry the serial in errorCode.
		if (appStorage.isStatusAll() && SecuRemoteSmart.currentActivityContext != null
		    && SecuRemoteSmart.currentActivityContext instanceof SRDeviceListActivity)
		{
			final Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_STATUS_THUMB_DEVICE_LIST");
			intent.putExtra("errorCode", sereal);
			context.sendBroadcast(intent);
		} else
		{
			final Intent intent = new Intent(action);
			intent.putExtra("errorCode", sereal);
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Check the indirect operation flag of the manufacturing data whether it's indirect operation available or
	 * not.
	 * 
	 * @param data flag byte of the scan record
	 * @return true when bit 1 of the flag byte is 0
	 */
	private boolean checkANTNWFlag(int data)
	{
		String tempString;
		tempString = Integer.toBinaryString(data);
		int retStatus;
		
		// data is 0 to 255 after masking, so padding to 8 characters fixes each bit at a known
		// string index.
		for (int i = tempString.length(); i < 8; i++)
		{
			tempString = "0" + tempString;
		}
		
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanDevicesLollipop", "Check Found SR Device: Is In SR Network? = "
		    + tempString);
		
		// Index 6 of the padded string is bit 1. For example, data 5 gives 00000101, index 6 is 0,
		// so the result is true; data 2 gives 00000010, index 6 is 1, so the result is false.
		String SRFlagStatus = tempString.substring(6, 7);
		
		retStatus = (SRFlagStatus.equalsIgnoreCase("0")) ? 1 : 0;
		
		return (retStatus != 0) ? true : false;
	}
	
}
