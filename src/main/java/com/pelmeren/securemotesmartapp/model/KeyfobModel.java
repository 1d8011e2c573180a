/*
 * Carries a key fob's id, name, model and description, together with the account, admin, user and
 * invite values tied to it. Every value is text and is stored exactly as given. Description can be
 * set but not read back through this class.
 */
package com.pelmeren.securemotesmartapp.model;

/**
 * A key fob waiting to be registered with the server, as stored in the local key fob table.
 */
public class KeyfobModel {
    /**
     * Plain text with no uniqueness check here, so duplicate ids must be caught wherever these
     * objects are stored.
     */
    private String keyfobId;
    private String keyfobName;
    private String modelNumber;
    private String description;
    private String accountId;
    private String adminId;
    private String userId;
    /**
     * Stored as given: neither its format nor its presence is checked, so a null stays null.
     */
    private String inviteCode;

    public String getKeyfobId() {
        return keyfobId;
    }

    public void setKeyfobId(String keyfobId) {
        this.keyfobId = keyfobId;
    }

    public String getKeyfobName() {
        return keyfobName;
    }

    public void setKeyfobName(String keyfobName) {
        this.keyfobName = keyfobName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }
}
