/*
 * Collects what registering a device needs: its serial number, security and factory reset tokens,
 * a name and location, and the account and administrator it joins. The Simple XML serializer
 * writes each field as an attribute, and every attribute is optional, so fields whose setters are
 * not called are dropped from the element instead of failing serialization.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Parameters of a RegisterSRDevice request (RegisterSRDeviceParams).
 */
@Root(strict = false)
public class RegisterSRDevice {

    @Attribute(name = "SerialNumber", required = false)
    private String serialNumber;

    /**
     * The token is sent as given; this class neither checks nor transforms it.
     */
    @Attribute(name = "SecurityToken", required = false)
    private String securityToken;

    @Attribute(name = "Name", required = false)
    private String name;

    @Attribute(name = "AccountId", required = false)
    private String accountId;

    /**
     * Set independently of the security token, so one can be sent without the other.
     */
    @Attribute(name = "FactoryResetToken", required = false)
    private String factoryResetToken;

    @Attribute(name = "AdminId", required = false)
    private String adminId;

    /**
     * Free text like the name; a null location removes the attribute.
     */
    @Attribute(name = "Location", required = false)
    private String location;

    /**
     * To set serial number.
     * @param serialNumber is serial number.
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * To set security token.
     * @param securityToken is security token.
     */
    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    /**
     * To set name.
     * @param name is name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * To set account id.
     * @param accountId is account id.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * To set factory reset token.
     * @param factoryResetToken is factory reset token.
     */
    public void setFactoryResetToken(String factoryResetToken) {
        this.factoryResetToken = factoryResetToken;
    }

    /**
     * To set admin id.
     * @param adminId is admin id.
     */
    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    /**
     * To set location.
     * @param location is location.
     */
    public void setLocation(String location) {
        this.location = location;
    }
}
