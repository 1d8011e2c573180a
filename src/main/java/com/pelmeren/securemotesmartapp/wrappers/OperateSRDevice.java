/*
 * Pairs a device serial number with an operation type, both written as attributes by the Simple
 * XML serializer.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Parameters of an OperateSRDevice request (OperateSRDeviceParams).
 */
@Root(strict = false)
public class OperateSRDevice {

    @Attribute(name = "SerialNumber", required = false)
    private String serialNumber;

    /**
     * Kept as free text; nothing here checks it, so any value passed to setOperationType goes out
     * unchanged.
     */
    @Attribute(name = "OperationType", required = false)
    private String operationType;

    /**
     * To set serial number.
     * @param serialNumber is serial number.
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * To set operation type.
     * @param operationType is operation type.
     */
    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }
}
