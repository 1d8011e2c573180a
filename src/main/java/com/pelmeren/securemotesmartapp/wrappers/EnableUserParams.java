/*
 * Names the user to enable through account, administrator and user id attributes, in the same
 * shape as the disable request.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Parameters of a EnableUser request (EnableUserParams): the user of the account that the administrator changes.
 */
@Root(strict = false)
public class EnableUserParams {

    @Attribute(name = "AccountId", required = false)
    private String accountId;

    @Attribute(name = "AdminId", required = false)
    private String adminId;

    @Attribute(name = "UserId", required = false)
    private String userId;

    /**
     * Each field is optional, so a null value drops its attribute rather than making serialization
     * fail.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
