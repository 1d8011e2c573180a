/*
 * Carries only the serial number of the device for which authorization is requested.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Parameters of a RequestAuthorization request (RequestAuthorizationParams).
 */
@Root(strict = false)
public class RequestAuthorization {

    /**
     * Optional, so without a serial number the element is written with no attributes.
     */
    @Attribute(name = "SerialNumber", required = false)
    private String serialNumber;

    /**
     * To set serial number.
     * @param serialNumber is serial number.
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
