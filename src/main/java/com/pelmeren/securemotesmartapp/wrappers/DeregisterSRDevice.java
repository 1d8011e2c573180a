/*
 * Names the device to deregister by serial number, along with the account and the administrator
 * acting on it, as attributes written by the Simple XML serializer.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Parameters of a DeregisterSRDevice request (DeregisterSRDeviceParams).
 */
@Root(strict = false)
public class DeregisterSRDevice {

    /**
     * All three attributes are optional: a setter that is never called leaves its field null and
     * the attribute absent from the output, with no error raised.
     */
    @Attribute(name = "AccountId", required = false)
    private String accountId;

    @Attribute(name = "AdminId", required = false)
    private String adminId;

    @Attribute(name = "SerialNumber", required = false)
    private String serialNumber;

    /**
     * To set account id.
     * @param accountId is account id.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * To set admin id.
     * @param adminId is admin id.
     */
    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    /**
     * To set serial number.
     * @param serialNumber is serial number.
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
