/*
 * Reads the UpdateId and SerialNumber attributes of one SRDeviceUpdate element. Both are required,
 * so an element lacking either one makes the parse throw.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * SRDeviceUpdate tag
 */
@Root(strict = false)
public class SRDeviceUpdate {
    /**
     * Kept as text, and any comparison between update ids is left to callers.
     */
    @Attribute(name="UpdateId")
    private String updateId;
    @Attribute(name="SerialNumber")
    private String serialNumber;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getUpdateId() {
        return updateId;
    }

    public void setUpdateId(String updateId) {
        this.updateId = updateId;
    }
}
