/*
 * Holds a scan hit's device type, its row kind, serial number and BluetoothDevice, and the raw
 * advertisement bytes.
 */
package com.pelmeren.securemotesmartapp.model;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by a BLE scan, or a header row of the scan list when itemType says so. The list
 * adapter reads DeviceType directly, so the field is public.
 */
public class ScanDeviceModel {
    /**
     * Public and also written by setDeviceType; both paths set the same field, and there is no
     * getter.
     */
    public int DeviceType;
    private int itemType;
    private String serialNumber;
    /**
     * Stays null until setmDevice is called.
     */
    private BluetoothDevice mDevice;
    private byte[] scanDeviceRecord;

    public void setDeviceType(int deviceType) {
        DeviceType = deviceType;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public BluetoothDevice getmDevice() {
        return mDevice;
    }

    public void setmDevice(BluetoothDevice mDevice) {
        this.mDevice = mDevice;
    }

    public byte[] getScanDeviceRecord() {
        return scanDeviceRecord;
    }

    /**
     * Keeps the array reference as passed, with no copy, so later changes to the caller's array
     * are visible through getScanDeviceRecord.
     */
    public void setScanDeviceRecord(byte[] scanDeviceRecord) {
        this.scanDeviceRecord = scanDeviceRecord;
    }
}
