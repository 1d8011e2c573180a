/*
 * Asks for the devices of one account, identified by its account id.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Parameters of a UserDeviceList request (UserDeviceListParams).
 */
@Root(strict = false)
public class UserDeviceList {

    /**
     * Optional, so a null id leaves the element without attributes.
     */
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
