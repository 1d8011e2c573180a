/*
 * Maps one AccountInformation element read by Simple XML. AccountId is required while Name may be
 * missing and stays null; the root is not strict, so other attributes are ignored.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Xml mapper for an account of an administrator.
 */
@Root(strict = false)
public class AccountInformation {

    /**
     * Required, so parsing fails when the element has no AccountId attribute.
     */
    @Attribute(name = "AccountId")
    private String accountId;

    @Attribute(name = "Name", required = false)
    private String name;

    /**
     * To get account id.
     * @return Returns account id.
     */
    public String getAccountId() {
        return accountId;
    }

    /**
     * To get name.
     * @return Returns name.
     */
    public String getName() {
        return name;
    }
}
