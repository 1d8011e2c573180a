/*
 * Gathers the UserInformation entries written directly inside a Users element, in document order.
 * When none appear, required=false leaves the list null instead of empty, so callers must check it
 * before iterating.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Users
 */
@Root(strict = false)
public class Users {
    @ElementList(inline = true, entry = "UserInformation", required = false)
    private List<UserInformation> userInformationList;

    public List<UserInformation> getUsersInformationList() {
        return this.userInformationList;
    }

    public void setUsersInformationList(List<UserInformation> userInformationList) {
        this.userInformationList = userInformationList;
    }
}
