/*
 * A plain holder with no XML mapping: it carries the outcome of a scan, namely the Bluetooth
 * device found, the serial number searched for, a numeric status and a message. Only the device
 * and the status can be read back; serial number and message have setters but no getters.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import android.bluetooth.BluetoothDevice;

/**
 * Result of a DFU scan, posted on the bus: status 1 with the device found, status 0 when none
 * was found.
 */
public class ScanResponse {

    /**
     * Null until set, so callers should check the status before using it.
     */
    private BluetoothDevice bluetoothDevice;

    private String serialNumber;

    /**
     * Defaults to 0, so a response whose status is never set reads as not found.
     */
    private int status;

    private String message;

    /**
     * To get the device found.
     * @return Returns the device found, or null.
     */
    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    /**
     * To set the device found.
     * @param bluetoothDevice is the device found.
     */
    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    /**
     * To set serial number of the device scanned for.
     * @param serialNumber is serial number.
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * To get status of the scan.
     * @return Returns 1 when found, 0 when not found.
     */
    public int getStatus() {
        return status;
    }

    /**
     * To set status of the scan.
     * @param status is 1 when found, 0 when not found.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * To set message of the scan.
     * @param message is message of the scan.
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
