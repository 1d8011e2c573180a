/*
 * Holds five optional attributes of a user device entry, which are set through setters only.
 * Because there are no getters, Simple XML reads the annotated fields directly.
 */
package com.pelmeren.securemotesmartapp.model;

import org.simpleframework.xml.Attribute;

/**
 * One DeviceUserList element of LogDeviceInformation: a user device of the account, written with
 * Simple XML. A null value leaves its attribute out.
 */
public class LogDeviceUserList {

    /**
     * Every attribute here is marked required = false, so an element that lacks any of them still
     * reads and leaves that field null.
     */
    @Attribute(name = "UserName", required = false, empty = "")
    private String userName;

    @Attribute(name = "Description", required = false, empty = "")
    private String description;

    @Attribute(name = "Manufacturer", required = false, empty = "")
    private String manufacturer;

    @Attribute(name = "Model", required = false, empty = "")
    private String model;

    /**
     * Kept as text rather than a number, and it is written out unchanged.
     */
    @Attribute(name = "Type", required = false, empty = "")
    private String type;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setType(String type) {
        this.type = type;
    }
}
