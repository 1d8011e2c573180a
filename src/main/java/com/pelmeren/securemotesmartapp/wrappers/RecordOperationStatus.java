/*
 * Holds one operation record as six optional string attributes, filled through setters and written
 * out by the Simple XML serializer. Values are not checked or converted here, so the timestamp,
 * source, type and error go out exactly as given, and any left unset are dropped from the element.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Parameters of one RecordOperationStatus request (RecordOperationStatusParams): one audit
 * record of an operation on a device.
 */
@Root(strict = false)
public class RecordOperationStatus {

    @Attribute(name = "SerialNumber", required = false)
    private String serialNumber;

    @Attribute(name = "UserDeviceId", required = false)
    private String userDeviceId;

    /**
     * Stored as text, so whatever format the caller produces is the format sent.
     */
    @Attribute(name = "Timestamp", required = false)
    private String timestamp;

    @Attribute(name = "Source", required = false)
    private String source;

    /**
     * No getter exists for any field, so apart from reflection by the serializer the object is
     * write-only.
     */
    @Attribute(name = "Type", required = false)
    private String type;

    /**
     * A null error is omitted from the written element.
     */
    @Attribute(name = "Error", required = false)
    private String error;

    /**
     * To set serial number.
     * @param serialNumber is serial number.
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * To set user device id.
     * @param userDeviceId is user device id.
     */
    public void setUserDeviceId(String userDeviceId) {
        this.userDeviceId = userDeviceId;
    }

    /**
     * To set timestamp.
     * @param timestamp is timestamp.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * To set source.
     * @param source is source.
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * To set type.
     * @param type is type.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * To set error.
     * @param error is error.
     */
    public void setError(String error) {
        this.error = error;
    }
}
