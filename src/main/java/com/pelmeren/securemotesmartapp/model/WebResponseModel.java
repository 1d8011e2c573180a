/*
 * Holds the values of one response as plain mutable fields, each read and written only through its
 * own getter and setter, with no checks, conversion or shared logic between them. Scalar strings
 * sit beside lists of the model types AuthorizedUserDevices, UserDeviceInformationModel,
 * SRDeviceInfoModel, OperableDeviceInfoModel and SRDeviceUpdateModel. Nothing in the class orders
 * the calls, and a field that was never set reads back as null, 0 or false.
 */
package com.pelmeren.securemotesmartapp.model;

import java.util.ArrayList;

public class WebResponseModel {

    /**
     * error and errorMessage are separate strings, and no member derives one from the other, so
     * setting one leaves the other untouched.
     */
    private String error;
    private String errorMessage;
    private String inviteCode;
    private String instructionId;
    private String requestType;
    private String requestID;
    private String hashvalue;
    private String iSO8601;
    private String ePoch;
    private String auditLogId;
    private String operabledevicehashid;
    private String SRDeviceUpdate_Id;
    private String OperationStatus_status;
    private String OperationStatus_error;
    /**
     * LocalAuthEnabled and Disabled are ints, not booleans, so their accessors pass through any
     * integer value and not just 0 and 1; both start at 0.
     */
    private int LocalAuthEnabled;
    private int Disabled;
    private boolean AssignedBridge;
    private String EmaillAddress;
    /**
     * AdminID and accountInformatID hold lists of strings; like every list field here, they start
     * as null, not empty, until a setter runs.
     */
    private ArrayList<String> AdminID;
    private ArrayList<String> accountInformatID;

    /**
     * isresult defaults to false and changes only through setIsresult.
     */
    private boolean isresult;
    private ArrayList<AuthorizedUserDevices> authorizedUserDeviceList;
    private ArrayList<UserDeviceInformationModel> userDeviceInfoList;
    private ArrayList<SRDeviceInfoModel> srDeviceInfoList;
    private  ArrayList <OperableDeviceInfoModel>operableDeviceInfoList;
    private ArrayList<SRDeviceUpdateModel>srupdateModel;

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }



    /**
     * The boolean getter is named isIsresult, with the is-prefix added to the field name as it
     * stands.
     */
    public boolean isIsresult() {
        return isresult;
    }

    public void setIsresult(boolean isresult) {
        this.isresult = isresult;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Returns the stored list itself, so changes made through the returned reference alter this
     * object's state.
     */
    public ArrayList<String> getAdminID() {
        return AdminID;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list show up
     * here; null is stored as given.
     */
    public void setAdminID(ArrayList<String> adminID) {
        AdminID = adminID;
    }

    public String getInviteCode()
    {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode)
    {
        this.inviteCode = inviteCode;
    }

    public ArrayList<String> getAccountInformatID() {
        return accountInformatID;
    }

    public void setAccountInformatID(ArrayList<String> accountInformatID) {
        this.accountInformatID = accountInformatID;
    }

    public String getEmaillAddress() {
        return EmaillAddress;
    }

    public void setEmaillAddress(String emaillAddress) {
        EmaillAddress = emaillAddress;
    }

    public String getInstructionId() {
        return this.instructionId;
    }

    public void setInstructionId(String instrId) {
        this.instructionId = instrId;
    }

    /**
     * Returns the iSO8601 value stored by setISO8601; the getter and setter names do not mirror
     * each other, so a rename has to touch both.
     */
    public   String getIiSO8601() {
        return iSO8601;
    }


    public void setISO8601(String isovalue) {
        this.iSO8601 = isovalue;
    }


    /**
     * ePoch is kept as a String, like iSO8601, so no parsing or range check happens on either
     * value.
     */
    public String getEPoch() {
        return ePoch;
    }


    public void setEPoch(String epoch) {
        this.ePoch = epoch;
    }

    public String getHashvalue() {
        return hashvalue;
    }

    public void setHashvalue(String hashvalue) {
        this.hashvalue = hashvalue;
    }



    /**
     * Hands back the same list instance that was last passed to the setter, or null if none was.
     */
    public ArrayList<AuthorizedUserDevices> getAuthorizedUserDeviceList() {
        return authorizedUserDeviceList;
    }

    public void setAuthorizedUserDeviceList(ArrayList<AuthorizedUserDevices> authorizedUserDeviceList) {
        this.authorizedUserDeviceList = authorizedUserDeviceList;
    }

    public ArrayList<UserDeviceInformationModel> getUserDeviceInfoList() {
        return userDeviceInfoList;
    }

    public void setUserDeviceInfoList(ArrayList<UserDeviceInformationModel> userDeviceInfoList) {
        this.userDeviceInfoList = userDeviceInfoList;
    }

    public ArrayList<SRDeviceInfoModel> getSrDeviceInfoList() {
        return srDeviceInfoList;
    }

    public void setSrDeviceInfoList(ArrayList<SRDeviceInfoModel> srDeviceInfoList) {
        this.srDeviceInfoList = srDeviceInfoList;
    }

    public ArrayList<OperableDeviceInfoModel> getOperableDeviceInfoList() {
        return operableDeviceInfoList;
    }

    public void setOperableDeviceInfoList(ArrayList<OperableDeviceInfoModel> operableDeviceInfoList) {
        this.operableDeviceInfoList = operableDeviceInfoList;
    }


    public String getOperabledevicehashid() {
        return operabledevicehashid;
    }

    public void setOperabledevicehashid(String operabledevicehashid) {
        this.operabledevicehashid = operabledevicehashid;
    }

    /**
     * srupdateModel holds a list of SRDeviceUpdateModel entries, while SRDeviceUpdate_Id is a
     * single separate string; setting one does not touch the other.
     */
    public ArrayList<SRDeviceUpdateModel> getSrupdateModel() {
        return srupdateModel;
    }

    public void setSrupdateModel(ArrayList<SRDeviceUpdateModel> srupdateModel) {
        this.srupdateModel = srupdateModel;
    }

    public String getSRDeviceUpdate_Id() {
        return SRDeviceUpdate_Id;
    }

    public void setSRDeviceUpdate_Id(String SRDeviceUpdate_Id) {
        this.SRDeviceUpdate_Id = SRDeviceUpdate_Id;
    }

    public int getLocalAuthEnabled() {
        return LocalAuthEnabled;
    }

    public void setLocalAuthEnabled(int localAuthEnabled) {
        LocalAuthEnabled = localAuthEnabled;
    }

    /**
     * AssignedBridge is a primitive boolean, so it cannot be null and reads false until it is set.
     */
    public boolean isAssignedBridge() {
        return AssignedBridge;
    }

    public void setAssignedBridge(boolean assignedBridge) {
        AssignedBridge = assignedBridge;
    }

    /**
     * Writes the Disabled field. No accessor is named after that field, so this method and
     * getISSRdeivcedisabled are the only way to reach it.
     */
    public void setISSRdeivcedisabled(int iSSRdeivcedisabled)
    {
        this.Disabled=iSSRdeivcedisabled;
    }
    public int getISSRdeivcedisabled()
    {
        return Disabled;
    }

    /**
     * OperationStatus_error and OperationStatus_status are independent strings with no link to
     * error or errorMessage.
     */
    public String getOperationStatus_error() {
        return OperationStatus_error;
    }

    public void setOperationStatus_error(String operationStatus_error) {
        OperationStatus_error = operationStatus_error;
    }

    public String getOperationStatus_status() {
        return OperationStatus_status;
    }

    public void setOperationStatus_status(String operationStatus_status) {
        OperationStatus_status = operationStatus_status;
    }

    /**
     * WebServiceModel has a field with the same name, but nothing here copies a value between the
     * two classes.
     */
    public String getAuditLogId() {
        return auditLogId;
    }

    public void setAuditLogId(String auditLogId) {
        this.auditLogId = auditLogId;
    }
}
