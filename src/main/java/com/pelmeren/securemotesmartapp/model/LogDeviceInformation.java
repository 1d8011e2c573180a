/*
 * Maps one LogDeviceInformation XML element to and from Java objects with the Simple XML
 * framework. Scalar settings such as flags, timers, coordinates and IDs travel as optional
 * attributes. Device properties, device users and two kinds of debug records travel as repeated
 * child elements placed directly under the root. Every mapping has required = false, so a document
 * missing an attribute or list leaves that field null. The accessors only read and write fields;
 * those typed int box and unbox the underlying Integer fields, which is the only conversion the
 * class does.
 */
package com.pelmeren.securemotesmartapp.model;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Simple XML matches this name against the root element exactly, so the tag in the XML must be
 * spelled LogDeviceInformation.
 */
@Root(name = "LogDeviceInformation")
public class LogDeviceInformation {

    /**
     * The attribute is named SRDeviceName while the field and accessors say logicalName; the
     * annotation's name, not the field name, decides what is read and written.
     */
    @Attribute(name = "SRDeviceName", required = false)
    private String logicalName;

    @Attribute(name = "SerialNumber", required = false)
    private String serialNumber;

    /**
     * Kept as Integer so an absent isPaired attribute can stay null; getIsPaired unboxes it and
     * throws NullPointerException in that case.
     */
    @Attribute(name = "isPaired", required = false)
    private Integer isPaired;


    /**
     * The flags from here on are Integer rather than boolean, so the attribute text must parse as
     * an integer, and any integer, not just 0 or 1, is accepted without checking.
     */
    @Attribute(empty="", name = "NotificationEnable", required = false)
    private Integer notificationEnable;

    @Attribute(empty="", name = "AutoConnectEnable", required = false)
    private Integer autoConnectEnable;

    /**
     * With inline = true each LogDeviceProperties appears as a DeviceProperties element directly
     * under the root, with no wrapping list element; callers should allow for a null list, since
     * required = false lets the whole list be absent.
     */
    @ElementList(data = false, empty = true, entry = "DeviceProperties", inline = true, required = false)
    private List<LogDeviceProperties> devicePropertiesList;

    @Attribute(empty="",  name = "UserPinEnable", required = false)
    private Integer userPinEnable;


    @Attribute(empty="", name = "isPadLockUnLockEnable", required = false)
    private Integer isPadLockUnLockEnable;

    @Attribute(empty="",  name = "isMotionEnable", required = false)
    private Integer isMotionEnable;


    @Attribute(empty="", name = "isExteriorButtonEnable", required = false)
    private Integer isExteriorButtonEnable;

    @Attribute(empty="",  name = "isKeelerAudio", required = false)
    private Integer isKeelerAudio;

    /**
     * Same inline layout as the properties list: each DeviceUserList element becomes one
     * LogDeviceUserList entry.
     */
    @ElementList(data = false, empty = true, entry = "DeviceUserList", inline = true, required = false)
    private List<LogDeviceUserList> deviceUserList;

    /**
     * Each DeviceDebugDataList element becomes one ANTDebugInfoModel; the entry value, not the
     * capitalized field name, sets the XML tag.
     */
    @ElementList(data = false, empty = true, entry = "DeviceDebugDataList", inline = true, required = false)
    private List<ANTDebugInfoModel> DeviceDebugDataList;

    /**
     * Each ANTAsyncDebugInfoList element becomes one ANTAsyncDebugInfoModelList entry.
     */
    @ElementList(data = false, empty = true, entry = "ANTAsyncDebugInfoList", inline = true, required = false)
    private List<ANTAsyncDebugInfoModelList> ANTAsyncDebugInfoList;

    @Attribute(name = "AccountId", required = false)
    private String accountId;

    /**
     * Latitude and longitude are kept as raw strings, so no numeric parsing or range check happens
     * here and the XML text passes through unchanged.
     */
    @Attribute(empty="",  name = "Latitude", required = false)
    private String latitude;

    @Attribute(empty="", name = "Longitude", required = false)
    private String longitude;

    /**
     * AutoLockTime and AutoLockTimer are two distinct attributes with separate fields;
     * getAutoLockTime returns int while getAutoLockTimer returns Integer.
     */
    @Attribute(empty="",  name = "AutoLockTime", required = false)
    private Integer autoLockTime;

    @Attribute(empty="",  name = "LanScanTime", required = false)
    private Integer lanScanTime;

    @Attribute(empty="",  name = "IsBuzzerEnable", required = false)
    private Integer IsBuzzerEnable;

    @Attribute(empty="",  name = "IsVacationEnable", required = false)
    private Integer IsVacationEnable;


    @Attribute(empty="", name = "IsAutoLockEnable", required = false)
    private Integer IsAutoLockEnable;

    @Attribute(empty="", name = "IsKeypadEnable", required = false)
    private Integer IsKeypadEnable;

    @Attribute(empty="", name = "AutoLockTimer", required = false)
    private Integer autoLockTimer;

    @Attribute(empty="", name = "isProximityEnable", required = false)
    private Integer isProximityEnable;

    /**
     * Returns the Integer as stored, so null means the AdvInterval attribute was absent and no
     * setter has run; callers that unbox it must check first.
     */
    public Integer getAdvInterval() {
        return AdvInterval;
    }

    public void setAdvInterval(Integer advInterval) {
        AdvInterval = advInterval;
    }

    /**
     * Declared after its accessors; where a field sits in the source does not affect which
     * attribute fills it, since matching is by name.
     */
    @Attribute(empty="", name = "AdvInterval", required = false)
    private Integer AdvInterval;

    public Integer getOperationTime() {
        return OperationTime;
    }

    public void setOperationTime(Integer operationTime) {
        OperationTime = operationTime;
    }

    public Integer getMotorRotationTime() {
        return MotorRotationTime;
    }

    public void setMotorRotationTime(Integer motorRotationTime) {
        MotorRotationTime = motorRotationTime;
    }

    @Attribute(empty="", name = "MotorRotationTime", required = false)
    private Integer MotorRotationTime;

    @Attribute(empty="", name = "OperationTime", required = false)
    private Integer OperationTime;

    public String getSegmentType() {
        return SegmentType;
    }

    public void setSegmentType(String segmentType) {
        SegmentType = segmentType;
    }

    /**
     * Kept as text, so whatever the SegmentType attribute contains is stored without checking.
     */
    @Attribute(empty="", name = "SegmentType", required = false)
    private String SegmentType;

    public Integer getIsProtectEnable() {
        return isProtectEnable;
    }

    public void setIsProtectEnable(Integer isProtectEnable) {
        this.isProtectEnable = isProtectEnable;
    }

    public Integer getIsThermostatEnable() {
        return isThermostatEnable;
    }

    public void setIsThermostatEnable(Integer isThermostatEnable) {
        this.isThermostatEnable = isThermostatEnable;
    }

    public Integer getIsNestCameraEnable() {
        return isNestCameraEnable;
    }

    public void setIsNestCameraEnable(Integer isNestCameraEnable) {
        this.isNestCameraEnable = isNestCameraEnable;
    }

    @Attribute(empty="", name = "isProtectEnable", required = false)
    private Integer isProtectEnable;

    @Attribute(empty="", name = "isThermostatEnable", required = false)
    private Integer isThermostatEnable;

    @Attribute(empty="", name = "isNestCameraEnable", required = false)
    private Integer isNestCameraEnable;

    public Integer getAppAudio() {
        return AppAudio;
    }

    public void setAppAudio(Integer appAudio) {
        AppAudio = appAudio;
    }

    public Integer getIsDisabled() {
        return IsDisabled;
    }

    public void setIsDisabled(Integer isDisabled) {
        IsDisabled = isDisabled;
    }

    public Integer getAssignedBridge() {
        return AssignedBridge;
    }

    public void setAssignedBridge(Integer assignedBridge) {
        AssignedBridge = assignedBridge;
    }

    public Integer getLocalAuthEnabled() {
        return LocalAuthEnabled;
    }

    public void setLocalAuthEnabled(Integer localAuthEnabled) {
        LocalAuthEnabled = localAuthEnabled;
    }

    public Integer getAllowDirect() {
        return AllowDirect;
    }

    public void setAllowDirect(Integer allowDirect) {
        AllowDirect = allowDirect;
    }

    public Integer getIsSingleController() {
        return IsSingleController;
    }

    public void setIsSingleController(Integer isSingleController) {
        IsSingleController = isSingleController;
    }

    @Attribute(empty="", name = "AppAudio", required = false)
    private Integer AppAudio;

    @Attribute(empty="", name = "IsDisabled", required = false)
    private Integer IsDisabled;

    @Attribute(empty="", name = "AssignedBridge", required = false)
    private Integer AssignedBridge;

    @Attribute(empty="", name = "LocalAuthEnabled", required = false)
    private Integer LocalAuthEnabled;

    @Attribute(empty="", name = "AllowDirect", required = false)
    private Integer AllowDirect;

    @Attribute(empty="", name = "IsSingleController", required = false)
    private Integer IsSingleController;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Unboxes isPaired, so it throws NullPointerException when the isPaired attribute was missing
     * and setIsPaired was never called; a document with isPaired="1" returns 1.
     */
    public int getIsPaired() {
        return isPaired;
    }

    /**
     * Taking int means this setter always leaves a non-null value, which keeps getIsPaired from
     * throwing afterwards.
     */
    public void setIsPaired(int isPaired) {
        this.isPaired = isPaired;
    }

    public String getLogicalName() {
        return logicalName;
    }

    public void setLogicalName(String logicalName) {
        this.logicalName = logicalName;
    }

    /**
     * This and the other int getters through getLanScanTime unbox their Integer fields and throw
     * NullPointerException for an absent attribute; the Integer getters elsewhere in the class
     * return null instead.
     */
    public int getAutoConnectEnable() {
        return autoConnectEnable;
    }

    public void setAutoConnectEnable(int autoConnectEnable) {
        this.autoConnectEnable = autoConnectEnable;
    }

    public int getIsProximityEnable() {
        return isProximityEnable;
    }

    public void setIsProximityEnable(int isProximityEnable) {
        this.isProximityEnable = isProximityEnable;
    }

    public int getNotificationEnable() {
        return notificationEnable;
    }

    public void setNotificationEnable(int notificationEnable) {
        this.notificationEnable = notificationEnable;
    }

    public int getUserPinEnable() {
        return userPinEnable;
    }

    public void setUserPinEnable(int userPinEnable) {
        this.userPinEnable = userPinEnable;
    }

    public int getIsPadLockUnLockEnable() {
        return isPadLockUnLockEnable;
    }

    public void setIsPadLockUnLockEnable(int isPadLockUnLockEnable) {
        this.isPadLockUnLockEnable = isPadLockUnLockEnable;
    }

    public int getIsMotionEnable() {
        return isMotionEnable;
    }

    public void setIsMotionEnable(int isMotionEnable) {
        this.isMotionEnable = isMotionEnable;
    }

    public int getIsExteriorButtonEnable() {
        return isExteriorButtonEnable;
    }

    public void setIsExteriorButtonEnable(int isExteriorButtonEnable) {
        this.isExteriorButtonEnable = isExteriorButtonEnable;
    }

    public int getIsKeelerAudio() {
        return isKeelerAudio;
    }

    public void setIsKeelerAudio(int isKeelerAudio) {
        this.isKeelerAudio = isKeelerAudio;
    }

    /**
     * Returns the AutoLockTime attribute, not AutoLockTimer, which has its own Integer getter
     * further down.
     */
    public int getAutoLockTime() {
        return autoLockTime;
    }

    public void setAutoLockTime(int autoLockTime) {
        this.autoLockTime = autoLockTime;
    }

    public int getLanScanTime() {
        return lanScanTime;
    }

    public void setLanScanTime(int lanScanTime) {
        this.lanScanTime = lanScanTime;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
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




    /**
     * Returns the stored list itself, not a copy, so adding to or removing from it changes what
     * this object serializes.
     */
    public List<LogDeviceProperties> getDevicePropertiesList() {
        return devicePropertiesList;
    }

    /**
     * Replaces the list reference; passing null leaves no list, so no DeviceProperties elements
     * are written.
     */
    public void setDevicePropertiesList(List<LogDeviceProperties> devicePropertiesList) {
        this.devicePropertiesList = devicePropertiesList;
    }

    public List<LogDeviceUserList> getDeviceUserList() {
        return deviceUserList;
    }

    public void setDeviceUserList(List<LogDeviceUserList> deviceUserList) {
        this.deviceUserList = deviceUserList;
    }

    /**
     * As with the other list getters, the live list is returned and may be null.
     */
    public List<ANTDebugInfoModel> getDeviceDebugDataList() {
        return DeviceDebugDataList;
    }

    public void setDeviceDebugDataList(List<ANTDebugInfoModel> deviceDebugDataList) {
        DeviceDebugDataList = deviceDebugDataList;
    }

    public List<ANTAsyncDebugInfoModelList> getANTAsyncDebugInfoList() {
        return ANTAsyncDebugInfoList;
    }

    public void setANTAsyncDebugInfoList(List<ANTAsyncDebugInfoModelList> ANTAsyncDebugInfoList) {
        this.ANTAsyncDebugInfoList = ANTAsyncDebugInfoList;
    }

    /**
     * Integer getters like this one return null for an absent attribute rather than throwing.
     */
    public Integer getIsAutoLockEnable() {
        return IsAutoLockEnable;
    }

    public void setIsAutoLockEnable(Integer isAutoLockEnable) {
        IsAutoLockEnable = isAutoLockEnable;
    }

    public Integer getIsKeypadEnable() {
        return IsKeypadEnable;
    }

    public void setIsKeypadEnable(Integer isKeypadEnable) {
        IsKeypadEnable = isKeypadEnable;
    }

    public Integer getIsBuzzerEnable() {
        return IsBuzzerEnable;
    }

    public void setIsBuzzerEnable(Integer isBuzzerEnable) {
        IsBuzzerEnable = isBuzzerEnable;
    }

    /**
     * Reads AutoLockTimer, distinct from AutoLockTime, and returns it as Integer so null passes
     * through.
     */
    public Integer getAutoLockTimer() {
        return autoLockTimer;
    }

    public void setAutoLockTimer(Integer autoLockTimer) {
        this.autoLockTimer = autoLockTimer;
    }

    public Integer getIsVacationEnable() {
        return IsVacationEnable;
    }

    public void setIsVacationEnable(Integer isVacationEnable) {
        IsVacationEnable = isVacationEnable;
    }
}
