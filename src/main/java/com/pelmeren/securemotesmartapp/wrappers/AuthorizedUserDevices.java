/*
 * Maps a response element holding zero or more AuthorizedUserDevice children into a list, read by
 * Simple XML.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Gives an information about all the users authorized.
 */
@Root(strict = false)
public class AuthorizedUserDevices {

    /**
     * Entries sit directly under this element, with no wrapper; if none are present, the list
     * stays null.
     */
    @ElementList(entry="AuthorizedUserDevice",inline=true, required = false)
    private List<AuthorizedUserDevice> authorizedUserDeviceList;

    public List<AuthorizedUserDevice> getAuthorizedUserDeviceList() {
        return authorizedUserDeviceList;
    }

    public void setAuthorizedUserDeviceList(List<AuthorizedUserDevice> authorizedUserDeviceList) {
        this.authorizedUserDeviceList = authorizedUserDeviceList;
    }
}
