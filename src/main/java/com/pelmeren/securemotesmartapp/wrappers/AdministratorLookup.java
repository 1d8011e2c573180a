/*
 * Carries the two attributes for looking up an administrator. Both are optional and only have
 * setters, so an unset one is left out when Simple XML writes the element.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Parameters of an AdministratorLookup request (AdministratorLookupParams): the administrator's
 * email address and Base64 password.
 */
@Root(strict = false)
public class AdministratorLookup {

    @Attribute(name = "EmailAddress", required = false)
    private String emailAddress;

    @Attribute(name = "Password", required = false)
    private String password;

    /**
     * To set email address.
     * @param emailAddress is email address.
     */
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /**
     * To set password.
     * @param password is password.
     */
    public void setPassword(String password) {
        // Stored exactly as given, with no encoding done here, so any Base64 step is up to the
        // caller.
        this.password = password;
    }
}
