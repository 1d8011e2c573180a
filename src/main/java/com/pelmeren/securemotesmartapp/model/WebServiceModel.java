/*
 * Collects the inputs of one request in mutable String fields, plus the ints webRequestType and
 * auditcount. Each field has a getter and setter that store and return the value unchanged.
 * Nothing here validates, combines or derives fields, so the code that fills and reads the object
 * decides which fields a given request needs. Any field left unset reads as null or 0. Fields
 * named emailPassword, securityToken and FactoryResetToken are ordinary String fields like the
 * rest, with no extra handling.
 */
package com.pelmeren.securemotesmartapp.model;

public class WebServiceModel {

    /**
     * requestType is a String, while webRequestType is an int; the two are stored separately and
     * neither is set from the other.
     */
    private String requestType;
    private String requestUUID;
    private String instrucitonID;
    private String inviteCode;
    /**
     * OpeationType and instrucitonID are reached through getOpeationType/setOpeationType and
     * getInstrucitonID/setInstrucitonID, so any rename must change the field and its accessors
     * together.
     */
    private String OpeationType;
    private String deviceSerialNumber;
    private String emailAddress;
    private String emailPassword;
    private String securityToken;
    private String accountID;
    private String accountName;
    private String srDeviceName;
    private String userDevieName;
    private String userDeviceType;
    private String userDeviceDescription;
    private String userDeviceModelNumber;
    private String userDeviceManufacture;
    private String userDeviceID;
    private String removeUserUUID;
    /**
     * adminID is a single string here, unlike the list of strings in WebResponseModel; its
     * accessors are getadminID and setadminID, with a lowercase a.
     */
    private String adminID;
    private String listType;
    private String latestDeviceUpdateID;
    private String SRdeviceUpdate_UpdateID;
    private String auditLogId;
    private String type;
    private String error;
    private String timestamp;
    private String source;
    private String appVersion;

    /**
     * The field name is capitalised; its accessors are getFactoryResetToken and
     * setFactoryResetToken.
     */
    private String FactoryResetToken;

    public String getFactoryResetToken() {
        return FactoryResetToken;
    }

    public void setFactoryResetToken(String factoryResetToken) {
        FactoryResetToken = factoryResetToken;
    }

    /**
     * Reads webRequestType, which is declared after these accessors; Java allows a method to use a
     * field whose declaration comes later in the class.
     */
    public int getWebRequestType() {
        return webRequestType;
    }

    public void setWebRequestType(int webRequestType) {
        this.webRequestType = webRequestType;
    }

    /**
     * Primitive int, so it defaults to 0 and cannot be null.
     */
    private int webRequestType;

    public String getadminID() {
        return adminID;
    }

    public void setadminID(String adminID) {
        this.adminID = adminID;
    }

    public String getUserDeviceID() {
        return userDeviceID;
    }

    public void setUserDeviceID(String userDeviceID) {
        this.userDeviceID = userDeviceID;
    }


    public String getAppVersion()
    {
        return appVersion;
    }

    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }
    public String getRequestType()
    {
        return requestType;
    }

    public void setRequestType(String requestType)
    {
        this.requestType = requestType;
    }

    public String getRequestUUID()
    {
        return requestUUID;
    }

    public void setRequestUUID(String requestUUID)
    {
        this.requestUUID = requestUUID;
    }

    public String getInviteCode()
    {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode)
    {
        this.inviteCode = inviteCode;
    }

    public String getOpeationType()
    {
        return OpeationType;
    }

    /**
     * The parameter is named opeType but is stored unchanged in OpeationType.
     */
    public void setOpeationType(String opeType)
    {
        this.OpeationType = opeType;
    }

    public String getDeviceSerialNumber()
    {
        return deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber)
    {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public String getEmailAddress()
    {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress)
    {
        this.emailAddress = emailAddress;
    }

    public String getEmailPassword()
    {
        return emailPassword;
    }

    /**
     * Stores the string exactly as given, like every other setter in this class.
     */
    public void setEmailPassword(String emailPassword)
    {
        this.emailPassword = emailPassword;
    }

    public String getSecurityToken()
    {
        return securityToken;
    }

    public void setSecurityToken(String securityToken)
    {
        this.securityToken = securityToken;
    }

    /**
     * accountID and accountName are independent fields; setting one does not fill the other.
     */
    public String getAccountID()
    {
        return accountID;
    }

    public void setAccountID(String accountID)
    {
        this.accountID = accountID;
    }

    public String getSrDeviceName()
    {
        return srDeviceName;
    }

    public void setSrDeviceName(String srDeviceName)
    {
        this.srDeviceName = srDeviceName;
    }

    public String getAccountName()
    {
        return accountName;
    }

    public void setAccountName(String accountName)
    {
        this.accountName = accountName;
    }

    public String getUserDevieName()
    {
        return userDevieName;
    }

    public void setUserDevieName(String userDevieName)
    {
        this.userDevieName = userDevieName;
    }

    public String getUserDeviceType()
    {
        return userDeviceType;
    }

    public void setUserDeviceType(String userDeviceType)
    {
        this.userDeviceType = userDeviceType;
    }

    public String getUserDeviceDescription()
    {
        return userDeviceDescription;
    }

    public void setUserDeviceDescription(String userDeviceDescription)
    {
        this.userDeviceDescription = userDeviceDescription;
    }

    public String getUserDeviceModelNumber()
    {
        return userDeviceModelNumber;
    }

    public void setUserDeviceModelNumber(String userDeviceModelNumber)
    {
        this.userDeviceModelNumber = userDeviceModelNumber;
    }

    public String getUserDeviceManufacture()
    {
        return userDeviceManufacture;
    }

    public void setUserDeviceManufacture(String userDeviceManufacture)
    {
        this.userDeviceManufacture=userDeviceManufacture;
    }

    public String getListType()
    {
        return listType;
    }

    public void setListType(String listType)
    {
        this.listType=listType;
    }

    /**
     * removeUserUUID is separate from requestUUID, and each keeps only what its own setter was
     * given.
     */
    public String getRemoveUserUUID()
    {
        return removeUserUUID;
    }

    public void setRemoveUserUUID(String removeUserUUID)
    {
        this.removeUserUUID=removeUserUUID;
    }

    /**
     * latestDeviceUpdateID and SRdeviceUpdate_UpdateID are two separate strings, and neither
     * setter touches the other.
     */
    public String getLatestDeviceUpdateID()
    {
        return latestDeviceUpdateID;
    }

    public void setLatestDeviceUpdateID(String latestDeviceUpdateID)
    {
        this.latestDeviceUpdateID=latestDeviceUpdateID;
    }
    public String getSRdeviceUpdate_UpdateID()
    {
        return SRdeviceUpdate_UpdateID;
    }

    public void setSRdeviceUpdate_UpdateID(String SRdeviceUpdate_UpdateID)
    {
        this.SRdeviceUpdate_UpdateID=SRdeviceUpdate_UpdateID;
    }

    public String getInstrucitonID()
    {
        return instrucitonID;
    }

    public void setInstrucitonID(String instrucitonID)
    {
        this.instrucitonID=instrucitonID;
    }

    public String getAuditLogId() {
        return auditLogId;
    }

    public void setAuditLogId(String auditLogId) {
        this.auditLogId = auditLogId;
    }

    /**
     * type, error and timestamp use this-qualified access but behave like the other accessors: no
     * checks, and null is allowed.
     */
    public String getType()
    {
        return this.type;
    }
    public void setType(String type)
    {
        this.type =type;
    }

    public String getError()
    {
        return this.error;
    }
    public void setError(String error)
    {
        this.error =error;
    }

    public String getTimestamp()
    {
        return this.timestamp;
    }
    public void setTimestamp(String timestamp)
    {
        this.timestamp =timestamp;
    }

    /**
     * auditcount is declared next to its accessors; as an int it starts at 0 and accepts any
     * value, including negative ones.
     */
    private int auditcount;

    public int getAuditcount()
    {
        return this.auditcount;
    }
    public void setAuditcount(int auditcount)
    {
        this.auditcount =auditcount;
    }

    /**
     * source is the last field; its setter stores null as readily as any string.
     */
    public String getSource()
    {
        return this.source;
    }
    public void setSource(String source)
    {
        this.source =source;
    }
}
