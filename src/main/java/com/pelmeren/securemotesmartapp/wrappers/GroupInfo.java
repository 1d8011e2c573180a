/*
 * Represents one group with its number and name, filled either by the Simple XML parser from the
 * GroupNumber and GroupName attributes or by setters from local rows. The account id is kept
 * alongside but has no XML annotation, so the serializer neither reads nor writes it. Views that
 * render objects as text show the name.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A group of users or devices, read from the server or from the GroupInfo table.
 */
@Root(strict = false)
public class GroupInfo implements Serializable {

    @Attribute(name = "GroupNumber", required = false)
    private String groupNumber;

    @Attribute(name = "GroupName", required = false)
    private String groupName;

    /**
     * Account of the group, set from the local database only.
     */
    private String accId;

    /**
     * To get group number.
     * @return Returns group number.
     */
    public String getGroupNumber() {
        return groupNumber;
    }

    /**
     * To set group number.
     * @param groupNumber is group number.
     */
    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    /**
     * To get group name.
     * @return Returns group name.
     */
    public String getGroupName() {
        return groupName;
    }

    /**
     * To set group name.
     * @param groupName is group name.
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * To get account id of the group.
     * @return Returns account id.
     */
    public String getAccId() {
        // Null for groups that came from the parser, since the unannotated field is never filled
        // by Simple XML.
        return accId;
    }

    /**
     * To set account id of the group.
     * @param accId is account id.
     */
    public void setAccId(String accId) {
        this.accId = accId;
    }

    /**
     * The group spinner of the device list shows this text.
     */
    @Override
    public String toString() {
        // Returns null when no name was parsed or set, since GroupName is optional.
        return groupName;
    }
}
