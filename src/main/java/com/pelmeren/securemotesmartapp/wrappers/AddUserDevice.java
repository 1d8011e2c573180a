/*
 * Collects the fields for adding a user device, and Simple XML writes them as attributes of one
 * element. The caller fills either the invite code form or the admin form (AdminId, UserId, Name)
 * together with any device details. There are no getters, so the object serves only to be
 * serialized, and the two forms are not checked against each other here.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Parameters of an AddUserDevice request (AddUserDeviceParams), in the invite code form or in the
 * admin form (AdminId, UserId, Name). Attributes that are not set are left out.
 */
@Root(strict = false)
public class AddUserDevice {

    /**
     * Used in the invite code form instead of AdminId and UserId.
     */
    @Attribute(name = "InviteCode", required = false)
    private String inviteCode;

    @Attribute(name = "AdminId", required = false)
    private String adminId;

    @Attribute(name = "UserId", required = false)
    private String userId;

    /**
     * The device's own id. It is optional like the rest, so a request without it omits the
     * attribute.
     */
    @Attribute(name = "UserDeviceId", required = false)
    private String userDeviceId;

    @Attribute(name = "Name", required = false)
    private String name;

    /**
     * The device type; UserDeviceInformationModel fills the same kind of field from a phone type.
     */
    @Attribute(name = "Type", required = false)
    private String type;

    @Attribute(name = "Description", required = false)
    private String description;

    /**
     * ModelNumber carries the device model string, as it does in the read-side wrapper.
     */
    @Attribute(name = "ModelNumber", required = false)
    private String modelNumber;

    @Attribute(name = "Manufacturer", required = false)
    private String manufacturer;

    /**
     * To set invite code.
     * @param inviteCode is invite code.
     */
    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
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

    /**
     * To set name.
     * @param name is name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * To set type.
     * @param type is type.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * To set description.
     * @param description is description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * To set model number.
     * @param modelNumber is model number.
     */
    public void setModelNumber(String modelNumber) {
        // Written only when it is not null.
        this.modelNumber = modelNumber;
    }

    /**
     * To set manufacturer.
     * @param manufacturer is manufacturer.
     */
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }
}
