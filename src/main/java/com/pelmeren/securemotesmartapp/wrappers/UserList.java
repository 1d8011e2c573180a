/*
 * Maps the optional AccountId of a UserList request to an XML attribute for Simple XML. strict =
 * false lets parsing skip content the class does not map.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Parameters of a UserList request (UserListParams).
 */
@Root(strict = false)
public class UserList {

    @Attribute(name = "AccountId", required = false)
    private String accountId;

    /**
     * To set account id.
     * @param accountId is account id.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
