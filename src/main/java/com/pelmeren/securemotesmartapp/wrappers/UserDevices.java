/*
 * Gathers the UserDeviceInformation entries written directly inside a UserDevices element. With
 * required=false and no entries, the list stays null rather than empty, and there is no setter.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * List of UserDeviceInformation
 */
@Root(strict = false)
public class UserDevices {
    @ElementList(inline = true, entry = "UserDeviceInformation", required = false)
    private List<UserDeviceInformation> userDeviceInformationList;

    public List<UserDeviceInformation> getUserDeviceInformationList() {
        return userDeviceInformationList;
    }
}
