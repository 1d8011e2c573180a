/*
 * Maps the element that holds an administrator's accounts. Each AccountInformation child becomes
 * one list entry, and the non-strict root skips any other content.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Accounts of an administrator.
 */
@Root(strict = false)
public class Accounts {

    /**
     * AccountInformation entries sit directly under this element. With none the list stays null.
     */
    @ElementList(inline = true, entry = "AccountInformation", required = false)
    private List<AccountInformation> accountInformationList;

    /**
     * To get the accounts.
     * @return Returns list of accounts.
     */
    public List<AccountInformation> getAccountInformationList() {
        return accountInformationList;
    }
}
