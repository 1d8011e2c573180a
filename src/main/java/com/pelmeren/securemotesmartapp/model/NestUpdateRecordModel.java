/*
 * Groups flags and readings gathered about Nest devices into one object: whether a thermostat,
 * camera or protect device was found, whether a camera was removed, the thermostat temperatures
 * and the protect's color, test and alarm states. All fields start at false, 0.0f or the empty
 * string, so a record no setter has touched reads as nothing found and no state.
 */
package com.pelmeren.securemotesmartapp.model;

public class NestUpdateRecordModel {

    /**
     * Each flag is set on its own; the class does not tie isCameraFound to isCameraDeviceRemoved.
     */
    boolean isCameraDeviceRemoved = false;
    boolean isThermostateFound = false;
    boolean isCameraFound = false;
    boolean isProtectFound = false;
    /**
     * These temperatures mirror fields of NestThermostatModel but are separate storage; copying
     * values between the two is up to callers.
     */
    float mAmbientTemperatureF = 0.0f;
    float mTargetTemperatureF = 0.0f;
    /**
     * Color and alarm states are kept as strings, so any text is accepted and an empty string
     * means no setter has run.
     */
    String mUIColorState = "";
    boolean isManualTestActive = false;
    String mCOAlarmState = "";
    String mSmokeAlarmState = "";

    public boolean isCameraDeviceRemoved() {
        return isCameraDeviceRemoved;
    }

    public void setCameraDeviceRemoved(boolean cameraDeviceRemoved) {
        isCameraDeviceRemoved = cameraDeviceRemoved;
    }

    public boolean isThermostateFound() {
        return isThermostateFound;
    }

    public void setThermostateFound(boolean thermostateFound) {
        isThermostateFound = thermostateFound;
    }

    public boolean isProtectFound() {
        return isProtectFound;
    }

    public void setProtectFound(boolean protectFound) {
        isProtectFound = protectFound;
    }

    public boolean isCameraFound() {
        return isCameraFound;
    }

    public void setCameraFound(boolean cameraFound) {
        isCameraFound = cameraFound;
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

    public String getmUIColorState() {
        return mUIColorState;
    }

    public void setmUIColorState(String mUIColorState) {
        this.mUIColorState = mUIColorState;
    }

    public boolean isManualTestActive() {
        return isManualTestActive;
    }

    public void setManualTestActive(boolean manualTestActive) {
        isManualTestActive = manualTestActive;
    }

    public String getmCOAlarmState() {
        return mCOAlarmState;
    }

    public void setmCOAlarmState(String mCOAlarmState) {
        this.mCOAlarmState = mCOAlarmState;
    }

    public String getmSmokeAlarmState() {
        return mSmokeAlarmState;
    }

    public void setmSmokeAlarmState(String mSmokeAlarmState) {
        this.mSmokeAlarmState = mSmokeAlarmState;
    }
}
