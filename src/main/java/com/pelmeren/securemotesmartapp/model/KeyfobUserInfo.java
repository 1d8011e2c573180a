/*
 * Holds a key fob's serial number, model number, hardware and software versions, and a user device
 * ID. The fields are public, so callers can skip the accessors, whose names (for example
 * getSofrWareVer paired with setSoftWareVer) differ from the field names.
 */
package com.pelmeren.securemotesmartapp.model;

public class KeyfobUserInfo {

    /**
     * All five fields start as null until set.
     */
    public String KeyfobSerialNumber,KeyfobModelNumber,KeyfobHardWareVersion,KeyfobSoftWareVersion,
            KeyfobUserDeviceID;

    public String getSerialNumber() {
        return KeyfobSerialNumber;
    }

    public void setSerialNumber(String serialNo) {
        KeyfobSerialNumber = serialNo;
    }

    public String getModelNumber() {
        return KeyfobModelNumber;
    }

    public void setModelNumber(String ModelNo) {
        KeyfobModelNumber = ModelNo;
    }

    public String getHardWareVer() {
        return KeyfobHardWareVersion;
    }

    public void setHardWareVer(String hardwareVer) {
        KeyfobHardWareVersion = hardwareVer;
    }

    public String getSofrWareVer() {
        return KeyfobSoftWareVersion;
    }

    public void setSoftWareVer(String softwareVer) {
        KeyfobSoftWareVersion = softwareVer;
    }

    public String getUserDeviceID() {
        return KeyfobUserDeviceID;
    }

    public void setUserDeviceID(String uuid) {
        KeyfobUserDeviceID = uuid;
    }
}
