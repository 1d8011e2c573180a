/*
 * Holds what Response reads from its Update element: the required CurrentTimeEpoch and
 * OperableSRDevicesHash attributes and an optional AvailableSRDeviceUpdates child. Both attribute
 * values stay strings, so callers must parse the epoch and compare the hash as text.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * UpdateResponse
 */

@Root(strict = false)
public class UpdateResponse {
    @Attribute(name="CurrentTimeEpoch")
    private String currentTimeEpoch;

    public String getOperableSRDevicesHash() {
        return operableSRDevicesHash;
    }

    public void setOperableSRDevicesHash(String operableSRDevicesHash) {
        this.operableSRDevicesHash = operableSRDevicesHash;
    }

    @Attribute(name="OperableSRDevicesHash")
    private String operableSRDevicesHash;

    /**
     * Null when the Update element has no AvailableSRDeviceUpdates child; check it before use.
     */
    @Element(name="AvailableSRDeviceUpdates", required = false)
    private AvailableSRDeviceUpdates availableSRDeviceUpdates;

    public AvailableSRDeviceUpdates getAvailableSRDeviceUpdates() {
        return availableSRDeviceUpdates;
    }

    public void setAvailableSRDeviceUpdates(AvailableSRDeviceUpdates availableSRDeviceUpdates) {
        this.availableSRDeviceUpdates = availableSRDeviceUpdates;
    }

    public String getCurrentTimeEpoch() {
        return currentTimeEpoch;
    }

    public void setCurrentTimeEpoch(String currentTimeEpoch) {
        this.currentTimeEpoch = currentTimeEpoch;
    }

}
