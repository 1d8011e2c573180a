/*
 * Carries the admin id and the new account's name as optional attributes for Simple XML to write;
 * an unset one is omitted. The class has only setters and serves only for serialization.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Parameters of a CreateAccount request (CreateAccountParams).
 */
@Root(strict = false)
public class CreateAccount {

    @Attribute(name = "AdminId", required = false)
    private String adminId;

    @Attribute(name = "Name", required = false)
    private String name;

    /**
     * To set admin id.
     * @param adminId is admin id.
     */
    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    /**
     * To set name.
     * @param name is name.
     */
    public void setName(String name) {
        this.name = name;
    }
}
