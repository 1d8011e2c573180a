/*
 * Pairs a deviceType string, defaulting to empty, with an int imageResource defaulting to 0;
 * fields are public and also have accessors.
 */
package com.pelmeren.securemotesmartapp.model;

public class SetupDeviceModel {
    public String deviceType="";
    public int imageResource=0;

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }
}
