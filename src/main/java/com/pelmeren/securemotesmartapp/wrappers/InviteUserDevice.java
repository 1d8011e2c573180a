/*
 * Holds the administrator id, the user id and a name for the invite; the Simple XML serializer
 * writes each non-null field as an attribute.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Parameters of an InviteUserDevice request (InviteUserDeviceParams).
 */
@Root(strict = false)
public class InviteUserDevice {

    @Attribute(name = "AdminId", required = false)
    private String adminId;

    @Attribute(name = "UserId", required = false)
    private String userId;

    /**
     * Optional like the ids; with no name set, the attribute is left out of the request.
     */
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
     * To set user id.
     * @param userId is user id.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * To set name.
     * @param name is name.
     */
    public void setName(String name) {
        this.name = name;
    }
}
