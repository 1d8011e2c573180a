/*
 * Names the user device to remove together with its account, its user and the acting
 * administrator, all written as optional attributes by the Simple XML serializer. Unlike the other
 * request holders here, it also exposes the account id, so code holding the request can read back
 * which account it targets.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Parameters of a RemoveUserDevice request (RemoveUserDeviceParams). UserDeviceId is the device
 * being removed, not the requesting device named in the envelope header.
 */
@Root(strict = false)
public class RemoveUserDevice {

    @Attribute(name = "AccountId", required = false)
    private String accountId;

    @Attribute(name = "AdminId", required = false)
    private String adminId;

    @Attribute(name = "UserId", required = false)
    private String userId;

    /**
     * Kept distinct from the user id, and both may be sent in one request.
     */
    @Attribute(name = "UserDeviceId", required = false)
    private String userDeviceId;

    /**
     * To get account id.
     * @return Returns account id.
     */
    public String getAccountId() {
        // Returns null until setAccountId has been called.
        return accountId;
    }

    /**
     * To set account id.
     * @param accountId is account id.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * To set admin id.
     * @param adminId is admin id.
     */
    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    /**
     * To set user id.
     * @param userId is user id.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * To set user device id.
     * @param userDeviceId is user device id.
     */
    public void setUserDeviceId(String userDeviceId) {
        this.userDeviceId = userDeviceId;
    }
}
