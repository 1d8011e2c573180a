/*
 * Wraps the list of GroupInfo entries parsed from a Groups element; because a Serializable user
 * holds it, its list and entries must also be serializable.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Groups that a user or a device belongs to. Serializable because UserInformation is passed in
 * intents.
 */
@Root(strict = false)
public class Groups implements Serializable {

    /**
     * GroupInfo entries sit directly under this element. With none the list stays null.
     */
    @ElementList(inline = true, entry = "GroupInfo", required = false)
    private List<GroupInfo> groupList;

    /**
     * To get the groups.
     * @return Returns list of groups.
     */
    public List<GroupInfo> getGroupList() {
        // Returns the field itself, so changes made through it by a caller show up in this object.
        return groupList;
    }
}
