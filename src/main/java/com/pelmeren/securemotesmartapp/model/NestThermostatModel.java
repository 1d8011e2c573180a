/*
 * Stores a snapshot of one Nest thermostat: names, identifiers, online state, humidity, status
 * text, ambient and target temperatures and fan flags. It is a plain holder with package-access
 * fields and pass-through accessors; no conversion or range checking happens here, so values come
 * out exactly as they were stored.
 */
package com.pelmeren.securemotesmartapp.model;

public class NestThermostatModel {

    String mName = "";
    String mNameLong = "";
    boolean isOnline = false;
    String mSoftwareVersion = "";
    String mStructureId = "";
    String mWhereId = "";
    String mDeviceID = "";
    /**
     * Humidity has no initializer, so Java starts it at 0; it is a long, not a float like the
     * temperatures.
     */
    long mHumidity;
    String mThermostatStatus = "";
    /**
     * Both temperatures start at 0.0f and are stored as given; the class never converts units or
     * compares ambient with target.
     */
    float mAmbientTemperatureF = 0.0f;
    float mTargetTemperatureF = 0.0f;
    /**
     * Fan and fan-timer are two independent flags; setting one does not change the other.
     */
    boolean isFan = false;
    boolean isFanTimer = false;
    /**
     * The device type is free text, as in the camera model.
     */
    String netstDeviceType = "";

    public String getNetstDeviceType() {
        return netstDeviceType;
    }

    public void setNetstDeviceType(String netstDeviceType) {
        this.netstDeviceType = netstDeviceType;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmNameLong() {
        return mNameLong;
    }

    public void setmNameLong(String mNameLong) {
        this.mNameLong = mNameLong;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public String getmSoftwareVersion() {
        return mSoftwareVersion;
    }

    public void setmSoftwareVersion(String mSoftwareVersion) {
        this.mSoftwareVersion = mSoftwareVersion;
    }

    public String getmStructureId() {
        return mStructureId;
    }

    public void setmStructureId(String mStructureId) {
        this.mStructureId = mStructureId;
    }

    public String getmWhereId() {
        return mWhereId;
    }

    public void setmWhereId(String mWhereId) {
        this.mWhereId = mWhereId;
    }

    public String getmDeviceID() {
        return mDeviceID;
    }

    public void setmDeviceID(String mDeviceID) {
        this.mDeviceID = mDeviceID;
    }

    public long getmHumidity() {
        return mHumidity;
    }

    /**
     * Accepts any long, including negative values, since no bounds are checked.
     */
    public void setmHumidity(long mHumidity) {
        this.mHumidity = mHumidity;
    }

    public String getmThermostatStatus() {
        return mThermostatStatus;
    }

    public void setmThermostatStatus(String mThermostatStatus) {
        this.mThermostatStatus = mThermostatStatus;
    }

    public float getmAmbientTemperatureF() {
        return mAmbientTemperatureF;
    }

    public void setmAmbientTemperatureF(float mAmbientTemperatureF) {
        this.mAmbientTemperatureF = mAmbientTemperatureF;
    }

    public float getmTargetTemperatureF() {
        return mTargetTemperatureF;
    }

    public void setmTargetTemperatureF(float mTargetTemperatureF) {
        this.mTargetTemperatureF = mTargetTemperatureF;
    }

    public boolean isFan() {
        return isFan;
    }

    public void setFan(boolean fan) {
        isFan = fan;
    }

    public boolean isFanTimer() {
        return isFanTimer;
    }

    public void setFanTimer(boolean fanTimer) {
        isFanTimer = fanTimer;
    }
}
