/*
 * Reads one authorized user device's Id attribute, which is required, so an element without it
 * fails parsing; any other attributes are ignored.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A user device authorized on a secure remote device.
 */
@Root(strict = false)
public class AuthorizedUserDevice {

    @Attribute(name = "Id")
    private String id;

    /**
     * To get id of the user device.
     * @return Returns id of the user device.
     */
    public String getId() {
        return id;
    }
}
