/*
 * Mutable settings holder for one device: identifiers and keys as strings, and a long run of
 * numeric settings and feature flags as ints, each with a getter and setter that store or return
 * the value unchanged. Fields are independent; no setter validates a value, converts a flag or
 * updates another field, so any consistency between fields is up to callers. Strings other than
 * ANTNetworkId start null and ints start 0 until set.
 */
package com.pelmeren.securemotesmartapp.model;

public class SRDeviceInfoModel {
    /**
     * Identifier and key strings, including the three crypto keys and the security token, are held
     * as given, and getters return the same String objects.
     */
    private String ANTSerialNumber;
    /**
     * The only field with a non-default initial value: getANTNetworkId returns "0000" until
     * setANTNetworkId replaces it.
     */
    private String ANTNetworkId = "0000";
    private String Calibration;
    private String SerialNumber;
    private String SecurityToken;
    private String Name;
    private String deviceType;
    /**
     * Held as a String although most Is-prefixed fields are ints, so callers pass and receive text
     * for it.
     */
    private String IsKeelerBatteryType;
    /**
     * market and deviceType are free-form strings; nothing here limits them to a fixed set.
     */
    private String market;
    private String cryptoKey1;
    private String cryptoKey2;
    private String cryptoKey3;
    private String buildVersion;
    /**
     * Numeric settings start at 0, and a getter returns 0 the same way for a value never set and
     * for one set to 0.
     */
    private int securityLevel;
    /**
     * Is-prefixed settings are ints rather than booleans; any int is stored, so this class does
     * not restrict them to two values.
     */
    private int IsExteriorEnable;
    /**
     * autoLockTimer is stored apart from IsAutoLockEnable; setting one does not change the other.
     */
    private int autoLockTimer;
    private int AssignedBridge;
    private int LocalAuthEnabled;
    private int IsProximityEnable;
    private int IsallowDirect;
    /**
     * low and high are separate fields with no check that low is at most high.
     */
    private int low;
    private int high;
    private int disableTimer;
    private int netConfigValue;
    private int txpower;
    private int advInterval;
    private int srlanscan;
    private int IsMotionEnable;
    private int IsAudioEnable;
    private int IsAutoLockEnable;
    private int IsAutoUnlockEnable;
    /**
     * IsVacationEnable, IsSingleController and the similar flags are independent; setting one does
     * not clear or change another.
     */
    private int IsVacationEnable;
    private int MotorRotationTime;
    private int IsSingleController;
    private int IsSPYProtectionEnable;
    private int IsKeypadEnable;
    private int IsBuzzerEnable;
    private int IsLightSensorEnable;
    private int IsTempratureSensorEnable;
    /**
     * Read and written through getISSRdeivcedisabled and setISSRdeivcedisabled, whose parameter is
     * named SRdeivcedisabled.
     */
    private int ISSRdeivcedisabled;
    private int IsEventLogOn;
    private int IsKeyCodeLCDOn;
    private int IsVibrationSensorOn;
    /**
     * OperationTime and MotorRotationTime are plain ints with no unit conversion here; values come
     * back exactly as set.
     */
    private int OperationTime;

    public int getOperationTime() {
        return OperationTime;
    }

    /**
     * Assigns without this. because the field OperationTime differs in case from the parameter
     * operationTime, so the parameter does not shadow it.
     */
    public void setOperationTime(int operationTime) {
        OperationTime = operationTime;
    }

    public int getIsVacationEnable() {
        return IsVacationEnable;
    }

    public void setIsVacationEnable(int isVacationEnable) {
        IsVacationEnable = isVacationEnable;
    }

    public int getMotorRotationTime() {
        return MotorRotationTime;
    }

    public void setMotorRotationTime(int motorRotationTime) {
        MotorRotationTime = motorRotationTime;
    }

    public int getIsSingleController() {
        return IsSingleController;
    }

    public void setIsSingleController(int isSingleController) {
        IsSingleController = isSingleController;
    }

    public int getIsSPYProtectionEnable() {
        return IsSPYProtectionEnable;
    }

    public void setIsSPYProtectionEnable(int isSPYProtectionEnable) {
        IsSPYProtectionEnable = isSPYProtectionEnable;
    }

    public int getIsBuzzerEnable() {
        return IsBuzzerEnable;
    }

    public void setIsBuzzerEnable(int isBuzzerEnable) {
        IsBuzzerEnable = isBuzzerEnable;
    }

    public int getIsKeypadEnable() {
        return IsKeypadEnable;
    }

    public void setIsKeypadEnable(int isKeypadEnable) {
        IsKeypadEnable = isKeypadEnable;
    }

    public int getNetConfigValue() {
        return netConfigValue;
    }

    public void setNetConfigValue(int netConfigValue) {
        this.netConfigValue = netConfigValue;
    }

    public int getDisableTimer() {
        return disableTimer;
    }

    public void setDisableTimer(int disableTimer) {
        this.disableTimer = disableTimer;
    }

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public int getHigh() {
        return high;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public int getIsLightSensorEnable() {
        return IsLightSensorEnable;
    }

    public void setIsLightSensorEnable(int isLightSensorEnable) {
        IsLightSensorEnable = isLightSensorEnable;
    }

    public int getIsTempratureSensorEnable() {
        return IsTempratureSensorEnable;
    }

    public void setIsTempratureSensorEnable(int isTempratureSensorEnable) {
        IsTempratureSensorEnable = isTempratureSensorEnable;
    }

    public String getBuildVersion() {
        // Returns null until setBuildVersion runs, since buildVersion has no initializer.
        return buildVersion ;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }
    public int getIsProximityEnable() {
        return IsProximityEnable;
    }

    public void setIsProximityEnable(int isProximityEnable) {
        IsProximityEnable = isProximityEnable;
    }
    public int getIsallowDirect() {
        return IsallowDirect;
    }

    public void setIsallowDirect(int isallowDirect) {
        IsallowDirect = isallowDirect;
    }


    public int getLocalAuthEnabled() {
        return LocalAuthEnabled;
    }

    public void setLocalAuthEnabled(int localAuthEnabled) {
        LocalAuthEnabled = localAuthEnabled;
    }

    public int getAssignedBridge() {
        return AssignedBridge;
    }

    public void setAssignedBridge(int assignedBridge) {
        AssignedBridge = assignedBridge;
    }

    public int getISSRdeivcedisabled() {

        return ISSRdeivcedisabled;
    }

    public void setISSRdeivcedisabled(int SRdeivcedisabled) {

        this.ISSRdeivcedisabled = SRdeivcedisabled;
    }

    public int getIsExteriorEnable() {
        return IsExteriorEnable;
    }

    public void setIsExteriorEnable(int isExteriorEnable) {
        IsExteriorEnable = isExteriorEnable;
    }

    public    String getIsKeelerBatteryType() {
        return IsKeelerBatteryType;
    }

    /**
     * The parameter isBatteryType is stored into IsKeelerBatteryType as text, without conversion.
     */
    public void setIsKeelerBatteryType(String isBatteryType) {
        this.IsKeelerBatteryType = isBatteryType;
    }

    public int getIsAudioEnable() {

        return IsAudioEnable;
    }

    /**
     * The parameter isIsAudioEnable is stored into IsAudioEnable unchanged.
     */
    public void setIsAudioEnable(int isIsAudioEnable) {
        this.IsAudioEnable = isIsAudioEnable;
    }

    public int getIsMotionEnable() {

        return IsMotionEnable;
    }

    public void setIsMotionEnable(int isMotionEnable) {

        this.IsMotionEnable = isMotionEnable;
    }

    public int getIsAutoLockEnable() {
        return IsAutoLockEnable;
    }

    public void setIsAutoLockEnable(int isAutoLockEnable) {
        IsAutoLockEnable = isAutoLockEnable;
    }

    public int getIsAutoUnlockEnable() {
        return IsAutoUnlockEnable;
    }

    public void setIsAutoUnlockEnable(int isAutoUnlockEnable) {
        IsAutoUnlockEnable = isAutoUnlockEnable;
    }

    public String getCalibration() {
        return Calibration;
    }

    public void setCalibration(String calibration) {
        Calibration = calibration;
    }

    public int getAutoLockTimer() {
        return autoLockTimer;
    }

    public void setAutoLockTimer(int autoLockTimer) {
        this.autoLockTimer = autoLockTimer;
    }

    public int getTxpower() {
        return txpower;
    }

    public void setTxpower(int txpower) {
        this.txpower = txpower;
    }

    public int getAdvInterval() {
        return advInterval;
    }

    public void setAdvInterval(int advInterval) {
        this.advInterval = advInterval;
    }

    /**
     * The accessor pair whose names end in SRLanScanl reads and writes the field srlanscan.
     */
    public int getSRLanScanl() {
        return srlanscan;
    }

    public void setSRLanScanl(int lanscan) {
        this.srlanscan = lanscan;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }

    public String getSecurityToken() {
        return SecurityToken;
    }

    public void setSecurityToken(String mtoken) {
        this.SecurityToken = mtoken;
    }
    public  String getANTSerialNumber() {
        return ANTSerialNumber;
    }

    public void setANTSerialNumber(String antSerialNumber) {
        this.ANTSerialNumber = antSerialNumber;
    }
    public  String getANTNetworkId() {
        return ANTNetworkId;
    }

    /**
     * Accepts any String, including null, which then replaces the "0000" default.
     */
    public void setANTNetworkId(String antNetworkId) {
        this.ANTNetworkId = antNetworkId;
    }


    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public  String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(int securityLevel) {
        this.securityLevel = securityLevel;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    /**
     * The three crypto keys have independent accessors; setting one leaves the other two as they
     * were.
     */
    public String getCryptoKey1() {
        return cryptoKey1;
    }

    public void setCryptoKey1(String cryptoKey1) {
        this.cryptoKey1 = cryptoKey1;
    }

    public String getCryptoKey2() {
        return cryptoKey2;
    }

    public void setCryptoKey2(String cryptoKey2) {
        this.cryptoKey2 = cryptoKey2;
    }

    public String getCryptoKey3() {
        return cryptoKey3;
    }

    public void setCryptoKey3(String cryptoKey3) {
        this.cryptoKey3 = cryptoKey3;
    }

    /**
     * The last three flags follow the same int pattern: each setter stores its argument and the
     * matching getter returns it.
     */
    public int getIsEventLogOn() {
        return IsEventLogOn;
    }

    public void setIsEventLogOn(int isEventLogOn) {
        this.IsEventLogOn = isEventLogOn;
    }

    public int getIsKeyCodeLCDOn() {
        return IsKeyCodeLCDOn;
    }

    public void setIsKeyCodeLCDOn(int isKeyCodeLCDOn) {
        this.IsKeyCodeLCDOn = isKeyCodeLCDOn;
    }

    public int getIsVibrationSensorOn() {
        return IsVibrationSensorOn;
    }

    public void setIsVibrationSensorOn(int isVibrationSensorOn) {
        this.IsVibrationSensorOn = isVibrationSensorOn;
    }


}
