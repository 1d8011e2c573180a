/*
 * Gives a hand-written parser setters named after the element's own fields. Each one forwards to
 * the matching setter of UserDeviceInformation, so a parsed element ends up as a plain wrapper
 * object.
 */
package com.pelmeren.securemotesmartapp.model;

import com.pelmeren.securemotesmartapp.wrappers.UserDeviceInformation;

/**
 * A UserDeviceInformation element as WebServiceParser reads it by hand; the fields are those of
 * the wrapper, under the names the parser sets them by.
 */
public class UserDeviceInformationModel extends UserDeviceInformation {

    /**
     * The user device id becomes the wrapper's plain id.
     */
    public void setUserDeviceId(String userDeviceId) {
        setId(userDeviceId);
    }

    public void setUserDeviceName(String userDeviceName) {
        setName(userDeviceName);
    }

    /**
     * The phone type is stored as the wrapper's type field; there is no separate phone field.
     */
    public void setPhoneType(String phoneType) {
        setType(phoneType);
    }

    public void setUserDeviceDescription(String userDeviceDescription) {
        setDescription(userDeviceDescription);
    }

    /**
     * The device model lands in modelNumber.
     */
    public void setUserDeviceModel(String userDeviceModel) {
        setModelNumber(userDeviceModel);
    }

    public void setUserDeviceManufacturer(String userDeviceManufacturer) {
        setManufacturer(userDeviceManufacturer);
    }
}
