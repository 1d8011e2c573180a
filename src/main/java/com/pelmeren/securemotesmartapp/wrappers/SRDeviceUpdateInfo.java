/*
 * Identifies by serial number the device that an update request concerns.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Parameters of an SRDeviceUpdate request (SRDeviceUpdateParams).
 */
@Root(strict = false)
public class SRDeviceUpdateInfo {

    /**
     * Not required; when it is null, the attribute is left out and no error is raised.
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
