/*
 * Holds one property row. The id, deviceId and serial number can only be set, while the name and
 * value can also be read back.
 */
package com.pelmeren.securemotesmartapp.model;

/**
 * One row of the DeviceProperties table: a named property value read from a device.
 */
public class DevicePropertiesModel {
    private int id;
    private int deviceId;
    private String deviceSerialNumber;
    private String propertyName;
    private String propertyValue;

    public void setId(int id) {
        this.id = id;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    /**
     * Name and value are the only fields with getters, so a reader of this object sees just that
     * pair.
     */
    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }
}
