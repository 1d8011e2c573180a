/*
 * Holds the state of one Nest camera as plain mutable fields: identifiers, names, URLs, status
 * text and on/off flags such as online, streaming and audio input. Nothing in the class fetches,
 * parses or validates these values; callers fill them through the setters and read them back
 * through the getters. Every field has an initializer, so a new instance reports empty strings and
 * false flags. The fields have package access, so other classes in this package can also read or
 * write them directly, bypassing the accessors.
 */
package com.pelmeren.securemotesmartapp.model;

public class NestCameraModel {

    /**
     * String fields default to the empty string rather than null, which lets callers compare or
     * display them without a null check unless a setter later stores null.
     */
    String mAppURL = "";
    String mDeviceID = "";
    /**
     * Boolean flags start false, so a camera counts as offline and not streaming until a setter
     * says otherwise.
     */
    boolean isAudioInputEnabled = false;
    boolean isPublicShareEnabled = false;
    boolean isOnline = false;
    boolean isStreaming = false;
    boolean isVideoHistoryEnabled = false;
    String mLastEvent = "";
    String mLastOnlineChange = "";
    String mName = "";
    String mNameLong = "";
    String mSnapshotURL = "";
    String mSoftwareVersion = "";
    String mStructureId = "";
    String mWebURL = "";
    String mWhereId = "";
    String mCameraStatus = "";
    /**
     * The device type is free text here; nothing in this class restricts which values it holds.
     */
    String netstDeviceType = "";

    public String getNetstDeviceType() {
        return netstDeviceType;
    }

    public void setNetstDeviceType(String netstDeviceType) {
        this.netstDeviceType = netstDeviceType;
    }

    public String getmAppURL() {
        return mAppURL;
    }

    public void setmAppURL(String mAppURL) {
        this.mAppURL = mAppURL;
    }

    public String getmDeviceID() {
        return mDeviceID;
    }

    public void setmDeviceID(String mDeviceID) {
        this.mDeviceID = mDeviceID;
    }

    /**
     * Boolean accessors follow the isX/setX pattern, so the getter shares the field's name and the
     * setter drops the is prefix.
     */
    public boolean isAudioInputEnabled() {
        return isAudioInputEnabled;
    }

    public void setAudioInputEnabled(boolean audioInputEnabled) {
        isAudioInputEnabled = audioInputEnabled;
    }

    public boolean isPublicShareEnabled() {
        return isPublicShareEnabled;
    }

    public void setPublicShareEnabled(boolean publicShareEnabled) {
        isPublicShareEnabled = publicShareEnabled;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public boolean isStreaming() {
        return isStreaming;
    }

    public void setStreaming(boolean streaming) {
        isStreaming = streaming;
    }

    public boolean isVideoHistoryEnabled() {
        return isVideoHistoryEnabled;
    }

    public void setVideoHistoryEnabled(boolean videoHistoryEnabled) {
        isVideoHistoryEnabled = videoHistoryEnabled;
    }

    public String getmLastEvent() {
        return mLastEvent;
    }

    public void setmLastEvent(String mLastEvent) {
        this.mLastEvent = mLastEvent;
    }

    public String getmLastOnlineChange() {
        return mLastOnlineChange;
    }

    /**
     * The parameter name differs from the field, so the assignment needs no this qualifier.
     */
    public void setmLastOnlineChange(String lastOnlineChange) {
        mLastOnlineChange = lastOnlineChange;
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

    public String getmSnapshotURL() {
        return mSnapshotURL;
    }

    public void setmSnapshotURL(String mSnapshotURL) {
        this.mSnapshotURL = mSnapshotURL;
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

    public String getmWebURL() {
        return mWebURL;
    }

    public void setmWebURL(String mWebURL) {
        this.mWebURL = mWebURL;
    }

    public String getmWhereId() {
        return mWhereId;
    }

    public void setmWhereId(String mWhereId) {
        this.mWhereId = mWhereId;
    }

    public String getmCameraStatus() {
        return mCameraStatus;
    }

    public void setmCameraStatus(String mCameraStatus) {
        this.mCameraStatus = mCameraStatus;
    }
}
