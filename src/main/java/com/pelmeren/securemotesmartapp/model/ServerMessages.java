/*
 * Holds one message entry read from JSON. The key identifies the entry and header and value carry
 * its texts. Only header and value have setters, so those two texts can be replaced after loading
 * while the key and the device and bridge forms keep what the JSON gave.
 */
package com.pelmeren.securemotesmartapp.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Bound by Jackson: one message of a screen in the messages file, found by its key. value is the
 * text; valueDevice and valueBridge are the forms used when the text names a device or a bridge.
 * An entry without one of them leaves it null.
 */
public class ServerMessages {

    /**
     * There is no setter, so only Jackson's binding of this field fills the key.
     */
    @JsonProperty("key")
    private String key;

    @JsonProperty("header")
    private String header;

    @JsonProperty("value")
    private String value;

    @JsonProperty("valueDevice")
    private String valueDevice;

    @JsonProperty("valueBridge")
    private String valueBridge;

    @JsonProperty("key")
    public String getKey() {
        return key;
    }

    @JsonProperty("header")
    public String getHeader() {
        return header;
    }

    /**
     * Lets a caller swap in a different header after parsing, for example once names have been
     * filled into the text.
     */
    @JsonProperty("header")
    public void setHeader(String header) {
        this.header = header;
    }

    @JsonProperty("value")
    public String getValue() {
        return value;
    }

    /**
     * Replaces only the general text; valueDevice and valueBridge keep their parsed forms.
     */
    @JsonProperty("value")
    public void setValue(String value) {
        this.value = value;
    }

    @JsonProperty("valueDevice")
    public String getValueDevice() {
        return valueDevice;
    }

    @JsonProperty("valueBridge")
    public String getValueBridge() {
        return valueBridge;
    }
}
