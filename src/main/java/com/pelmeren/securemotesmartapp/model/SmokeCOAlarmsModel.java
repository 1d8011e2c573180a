/*
 * Mutable holder for one alarm device: names, online state, software version, identifiers, battery
 * health, alarm states, a UI colour state and a manual-test flag, each behind a getter and setter.
 * Every String field starts as an empty string and both booleans start false, so a fresh instance
 * returns "" and false rather than null, and callers can compare or show values before anything is
 * set.
 */
package com.pelmeren.securemotesmartapp.model;

public class SmokeCOAlarmsModel {
    /**
     * Fields have package access, so classes in the same model package can read or write them
     * without the accessors.
     */
    String mName="";
    String mNameLong="";
    /**
     * The accessor pair for isOnline is isOnline() and setOnline, and for isManualTestActive it is
     * isManualTestActive() and setManualTestActive.
     */
    boolean isOnline=false;
    String mSoftwareVersion="";
    String mStructureId="";
    String mWhereId="";
    String mDeviceID="";
    String netstDeviceType="";
    /**
     * State values are kept as strings exactly as set; this class does not check them against any
     * fixed list.
     */
    String mBatteryHealth="";
    String mCOAlarmState="";
    String mSmokeAlarmState="";
    String mUIColorState="";
    boolean isManualTestActive=false;

    public String getmName() {
        return mName;
    }

    /**
     * A setter stores null if passed null, which then replaces the empty-string default.
     */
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

    public String getNetstDeviceType() {
        return netstDeviceType;
    }

    public void setNetstDeviceType(String netstDeviceType) {
        this.netstDeviceType = netstDeviceType;
    }

    public String getmBatteryHealth() {
        return mBatteryHealth;
    }

    public void setmBatteryHealth(String mBatteryHealth) {
        this.mBatteryHealth = mBatteryHealth;
    }

    public String getmCOAlarmState() {
        return mCOAlarmState;
    }

    public void setmCOAlarmState(String mCOAlarmState) {
        this.mCOAlarmState = mCOAlarmState;
    }

    public String getmUIColorState() {
        return mUIColorState;
    }

    public void setmUIColorState(String mUIColorState) {
        this.mUIColorState = mUIColorState;
    }

    public String getmSmokeAlarmState() {
        return mSmokeAlarmState;
    }

    public void setmSmokeAlarmState(String mSmokeAlarmState) {
        this.mSmokeAlarmState = mSmokeAlarmState;
    }

    public boolean isManualTestActive() {
        return isManualTestActive;
    }

    public void setManualTestActive(boolean manualTestActive) {
        isManualTestActive = manualTestActive;
    }
}
