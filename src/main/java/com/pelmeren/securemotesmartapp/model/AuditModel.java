/*
 * Holds the fields of one audit record as plain mutable properties: text values for the request,
 * device, account, user, command and outcome, an int row id, a long epoch and an int isSync.
 * Nothing is checked or derived; each getter returns exactly what its setter last stored. An unset
 * string reads back as null and an unset number as 0. Apart from the setters, no method of this
 * class changes a field.
 */
package com.pelmeren.securemotesmartapp.model;

/**
 * One audit trail record: an operation on a device, stored in AuditTrailInfo and sent to the
 * server with RecordOperationStatus.
 */
public class AuditModel {
    /**
     * Stays 0 until setId is called, so a fresh object cannot be told apart from a record whose id
     * really is 0.
     */
    private int id;
    private String requestID;
    private String serailNumber;
    private String accountID;
    private String userName;
    private String userUUID;
    private String commandName;
    private String commandAlis;
    private String type;
    private String value;
    private String status;
    /**
     * Separate from opeerrormsg; each is stored by its own setter, and neither fills the other.
     */
    private String error;
    private String opeerrormsg;
    private String time;
    /**
     * A long, so epoch values beyond the int range fit; time is kept beside it as text, and the
     * class never checks that the two agree.
     */
    private long actualGlobalEpoch;
    /**
     * An int rather than a boolean, and any value is accepted, so callers decide which numbers
     * count as synced.
     */
    private int isSync;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getSerailNumber() {
        return serailNumber;
    }

    public void setSerailNumber(String serailNumber) {
        this.serailNumber = serailNumber;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserUUID() {
        return userUUID;
    }

    public void setUserUUID(String userUUID) {
        this.userUUID = userUUID;
    }

    public String getCommandName() {
        return commandName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public String getCommandAlis() {
        return commandAlis;
    }

    public void setCommandAlis(String commandAlis) {
        this.commandAlis = commandAlis;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getOpeerrormsg() {
        return opeerrormsg;
    }

    public void setOpeerrormsg(String opeerrormsg) {
        this.opeerrormsg = opeerrormsg;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getActualGlobalEpoch() {
        return actualGlobalEpoch;
    }

    public void setActualGlobalEpoch(long actualGlobalEpoch) {
        this.actualGlobalEpoch = actualGlobalEpoch;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }
}
