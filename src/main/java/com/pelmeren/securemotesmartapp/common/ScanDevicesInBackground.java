package com.pelmeren.securemotesmartapp.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.pelmeren.securemotesmartapp.dbhelper.BleDbHelper;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is designed to continue scanning in the background and passing the found
 * device to the ScanInterface for auto connect.
 * 
 * @param context : Context
 * @param extractedList : Extracted List of device SerialNumber which we need to get for connection.
 *
 **/
@SuppressLint("NewApi")
public class ScanDevicesInBackground
{
	// This is the context, which is passed from the calling thread
	public 
	Context mcontext;
	
	// BluetoothAdapter is used to start and Stop the scanning of the devices
	public 
	BluetoothAdapter mBluetoothAdapter;
	
	// This is the list of device serialNumber which we have to get for connection.
	public 
	List<String> scanningDeviceList;
	
	// ScanInterface is used to send the bluetoothdevice and Scan record data to the listener.
	public 
	ScanInterface scaninterface;
	
	// Timer is used set time out for the scanning.
	private 
	Timer timer;
	
	// ScheduleTask is used to set time out for the scanning.
	private 
	ScheduleTask scheduleTask;
	public 
	boolean isAutoConnect = false;
	public 
	SecuRemoteSmartApp appStorage;
	public 
	BleDbHelper dbhelper;
	
	/**
	 * Starts the LE scan right away. With a null context nothing is set and no scan runs.
	 */
	public ScanDevicesInBackground(Context context, List<String> extractedList, boolean isautoconnectAllow)
	{
		if (context != null)
		{
			mcontext = context;
			isAutoConnect = isautoconnectAllow;
			
			if (scanningDeviceList == null)
			{
				scanningDeviceList = new ArrayList<String>();
			} else {
				scanningDeviceList.clear();
			}
			
			// The caller's list object itself is kept, not a copy, so serials removed on a match
			// also disappear from the caller's list.
			scanningDeviceList = extractedList;
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanDevicesInBackground", "Background scanning class.");
			appStorage = (SecuRemoteSmartApp) context.getApplicationContext();
			dbhelper = appStorage.getDbhelper();
			mBluetoothAdapter = appStorage.getBluetoothAdapter();
			scanLEDevices();
		}
	}
	
	/**
	 * Modify: This method is used to initialize the basic settings before the LE Scanning started.
	 *
	 * @return none
	 */
	public void initialization(Context context, List<String> extractedList, boolean isautoconnectAllow)
	{
		// Restarts scanning for a new list on this instance. dbhelper and mBluetoothAdapter keep
		// the values set by the constructor.
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanDevicesInBackground", "Background scanning: Class initialised.");
		if (context != null)
		{
			mcontext = context;
			isAutoConnect = isautoconnectAllow;
			
			if (scanningDeviceList == null)
			{
				scanningDeviceList = new ArrayList<String>();
			} else if (scanningDeviceList != extractedList) {
				scanningDeviceList.clear();
			}
			
			scanningDeviceList = extractedList;
			appStorage = (SecuRemoteSmartApp) context.getApplicationContext();
			scanLEDevices();
		}
	}
	
	/**
	 * Task of Scanning the device is under process in this method.
	 * @return none
	 */
	private void scanLEDevices()
	{	
		// A cancelled Timer cannot be scheduled again, so the old one is cancelled here and a new
		// one is built below. Only one timeout is live at a time.
		if (scheduleTask != null && timer != null)
		{
			scheduleTask.cancel();
			timer.cancel();
		}
		
		// A null or empty list starts no scan and no timeout.
		if (scanningDeviceList != null && scanningDeviceList.size() > 0)
		{
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanDevicesInBackground", "Background scanning: Started.");
			/*
			 * Here the purpose of TimerTask is to ensure TimeOut of the scanning.
			 * Set 10 minute scanning time out from starting the scan.
			 */
			scheduleTask = new ScheduleTask();
			timer = new Timer();
			// One-shot timeout: 10 * 60 * 1000 = 600000 ms, which is ten minutes after this scan
			// starts.
			timer.schedule(scheduleTask, 10 * 60 * 1000);
		}
		
	}
	
	/**
	 * TimerTask Inner Class for the time out of the scanning process.
	 * 
	 */
	class ScheduleTask extends TimerTask
	{
		@Override
		public void run()
		{
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanDevicesInBackground", "Background Scanning: TimeOut for auto-connect.");
			// Runs on the Timer thread, not the main thread.
			scanningStopCalled();
		}
		
	}
	
	/**
	 * Stopping the scanning when the time out occurres.
	 * @return none
	 */
	private void scanningStopCalled()
	{
		if (scheduleTask != null && timer != null)
		{
			scheduleTask.cancel();
			timer.cancel();	
		}
		
		// Stopping the LE Device Scanning
		try
		{
			// Failures while stopping are only printed, so a timeout never throws out of the Timer
			// thread.
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		} catch(Exception e)
		{
			e.printStackTrace();
		}	
	}
	
	public BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback()
	{

		@TargetApi(18)
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
		{
			// Bytes 7 to 22 of the record are 16 bytes, which give 32 hex digits for the four
			// words below.
			byte[] recordArray = Arrays.copyOfRange(scanRecord, 7, 23);
			String deviceSerialNumber = null;
			try
			{
				String sereal = Utils.bytesToHex(recordArray);
				int[] i = new int[4];
				// Each word is parsed as a long and cast to int so words above 0x7FFFFFFF keep
				// their 32 bits: "FFFFFFFF" gives 4294967295L, then -1.
				int msd = (int) Long.parseLong(sereal.substring(0, 8), 16);
				int msdi = (int) Long.parseLong(sereal.substring(8, 16), 16);
				int lsdi = (int) Long.parseLong(sereal.substring(16, 24), 16);
				int lsd = (int) Long.parseLong(sereal.substring(24, 32), 16);
				i[0] = msd;
				i[1] = msdi;
				i[2] = lsdi;
				i[3] = lsd;
				deviceSerialNumber = Utils.decrypt(i);
				
			} catch (Exception e) {
				// Any failure in hex parsing or decrypt leaves the serial null, so the result
				// matches nothing.
				deviceSerialNumber = null;
			}
			
			if (scanningDeviceList != null && scanningDeviceList.size() > 0)
			{
				if (deviceSerialNumber != null && scanningDeviceList.contains(deviceSerialNumber))
				{
					// Removed so each listed serial is handled only once.
					scanningDeviceList.remove(deviceSerialNumber);
					
					// After the last listed serial is found, the timeout and scan stop, but this
					// device is still passed on below.
					if (scanningDeviceList == null || scanningDeviceList.size() <= 0)
					{
						if (scheduleTask != null && timer != null)
						{
							scheduleTask.cancel();
							timer.cancel();	
						}
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
					}
					
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanDevicesInBackground", "Background scanning: Device found - " + deviceSerialNumber);
					
					// Must run before the callback below, because it sets scaninterface to the
					// actor for this serial.
					makeAndConnectBDA(deviceSerialNumber);
					
					if (scaninterface != null)
					{
						scaninterface.connectedDevice(device, scanRecord, false);	
					}
				}
				
			} else {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanDevicesInBackground", "@mLeScanCallback: Background Scanning is stopped due to empty device list.");
				// An empty list ends the scan on the first result it sees.
				scanningStopCalled();
			}
			
		}
		
	};
	
	/**
	 * 
	 * @param eventSerialNumber serial number of the found device.
	 * @return none
	 */
	private void makeAndConnectBDA(String eventSerialNumber)
	{
		// Only serials already held in Utils.getHashconnectedbda() are prepared; others are
		// ignored.
		String serialNumber = eventSerialNumber;
		PelmerenDeviceActor BDA = null;
		scaninterface = null;
		/**
		 * 1)Get Device on the basis of Device Serial Number 	
		 * 2)Update Device id
		 * */
		if (Utils.getHashconnectedbda() != null && !Utils.getHashconnectedbda().isEmpty()
		    && Utils.getHashconnectedbda().containsKey(serialNumber.trim()))
		{
			BDA = Utils.getHashconnectedbda().get(eventSerialNumber);
			
			if (BDA != null)
			{
				BDA.initializVariable(mcontext);
				// Need to update the value of required variable from the Back Scanning
				BDA.setvariable(serialNumber, BDA.getmBluetoothGatt(), BDA.isExteriorEnable(), BDA.isAutoUnlockEnable(), BDA.isPaired(),
				                BDA.getLogicalName(), BDA.getDeviceMacAddress());
				BDA.commandname = "";
				BDA.setIsautoConnect(isAutoConnect);
				BDA.setDeviceId(dbhelper.getDeviceId("RAS"));
				
				// In both branches the actor becomes the callback target. Only for the home-screen
				// device under auto-connect is it also made the shared SecuRemoteSmart.BDA.
				if (isAutoConnect && serialNumber.equalsIgnoreCase(SecuRemoteSmart.home_screen_device_name) )
				{
					SecuRemoteSmart.BDA = BDA;
					scaninterface = (ScanInterface) BDA;
				} else {
					scaninterface = (ScanInterface) BDA;
				}
				
				if (SecuRemoteSmart.bdahasStatusAll != null)
				{
					SecuRemoteSmart.bdahasStatusAll.put(serialNumber, BDA); // This is for status all data
				}
			} else {
				// A key mapped to null restarts the scan, which also resets the ten-minute
				// timeout.
				scanLEDevices();
			}
		}
	}
	
	/**
	 * This method is used to get the list of SR device serial numbers which are still scanned for.
	 * 
	 * @return list of device serial numbers
	 */
	public List<String> getScanningdList()
	{
		return scanningDeviceList;
	}
	
	/**
	 * Updates the list of SR devices to scan for; scanning is stopped when it is empty.
	 * 
	 * @param listItem
	 * @return none
	 */
	public void setScanningdList(List<String> listItem)
	{
		// The timeout is left scheduled, and a non-empty list does not start a scan. It only
		// changes what the running callback matches.
		scanningDeviceList = listItem;
		if ((scanningDeviceList == null || scanningDeviceList.size() <= 0) && mBluetoothAdapter != null)
		{
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ScanDevicesInBackground", "@setScanningdList: Background scanning is stopped due to empty scanning device list.");
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}
	
	
	
}
