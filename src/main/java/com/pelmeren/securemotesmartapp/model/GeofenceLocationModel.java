/*
 * Holds a serial number and a latitude and longitude pair behind plain accessors.
 */
package com.pelmeren.securemotesmartapp.model;

/**
 * A device's stored location from LocationInfo. Latitude and longitude stay text as stored.
 */
public class GeofenceLocationModel {
    private String serialNumber;
    /**
     * Kept as a String, so callers must parse it before doing any numeric work, and a malformed
     * value fails only at that point.
     */
    private String latitude;
    private String longitude;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
