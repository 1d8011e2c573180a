/*
 * Holds four values with matching getters and setters, and none of them is validated or derived.
 */
package com.pelmeren.securemotesmartapp.model;

/**
 * A device reported by a bridge: its number in the list, status text, name and ANT serial bytes.
 */
public class ChildDeviceModel {
    /**
     * Set by the caller; this class never computes or renumbers it.
     */
    private int count;
    private String deviceStatus;
    private String deviceName;
    private byte[] deviceANTSrNo;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public byte[] getDeviceANTSrNo() {
        return deviceANTSrNo;
    }

    /**
     * Stores the reference as passed, with no copy, so changes to the caller's array show through
     * getDeviceANTSrNo, and the reverse.
     */
    public void setDeviceANTSrNo(byte[] deviceANTSrNo) {
        this.deviceANTSrNo = deviceANTSrNo;
    }
}
