/*
 * Maps two strings onto XML attributes for serialization.
 */
package com.pelmeren.securemotesmartapp.model;

import org.simpleframework.xml.Attribute;

/**
 * One DeviceProperties element of LogDeviceInformation, written with Simple XML. A null value
 * leaves its attribute out.
 */
public class LogDeviceProperties {

    /**
     * required = false lets the attribute be absent when the XML is read, which leaves the field
     * null; the same applies to PropertyValue.
     */
    @Attribute(name = "PropertyName", required = false, empty = "")
    private String propertyName;

    @Attribute(name = "PropertyValue", required = false, empty = "")
    private String propertyValue;

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }
}
