package com.pelmeren.securemotesmartapp.common;

import android.bluetooth.BluetoothDevice;

/**
 * Implemented by PelmerenDeviceActor and KeyfobDeviceActor, which receive found devices through
 * connectedDevice.
 */
public interface ScanInterface
{
	public void validationDevice(boolean isValidate);
	/*
	 * isLocalIndirect: This flag is used to tell that device is on local-indirect operation or not.
	 */
	public void connectedDevice(BluetoothDevice gettingDevice, byte[] scanRecords, boolean isLocalIndirect);
}
