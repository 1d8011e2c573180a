/*
 * Holds one text value, userDeviceId, which is stored as given by its only method, the setter.
 */
package com.pelmeren.securemotesmartapp.model;

/**
 * The Id of one AuthorizedUserDevice element, as WebServiceParser reads it by hand.
 */
public class AuthorizedUserDevices {
    private String userDeviceId;

    public void setUserDeviceId(String userDeviceId) {
        this.userDeviceId = userDeviceId;
    }
}
