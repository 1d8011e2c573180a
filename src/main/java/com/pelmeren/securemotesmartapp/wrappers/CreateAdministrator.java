/*
 * Carries the email address and password of a new administrator; the Simple XML serializer reads
 * the two private fields by reflection and writes them as attributes.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Parameters of a CreateAdministrator request (CreateAdministratorParams).
 */
@Root(strict = false)
public class CreateAdministrator {

    /**
     * Not required, so a field left null is simply omitted when written.
     */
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
        this.password = password;
    }
}
