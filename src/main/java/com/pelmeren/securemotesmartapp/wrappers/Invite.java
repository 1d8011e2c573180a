/*
 * Reads the invite code from the Code attribute of the server's reply.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Xml mapper for the invite returned by InviteUserDevice.
 */
@Root(strict = false)
public class Invite {

    /**
     * Required, so a reply lacking Code makes parsing fail rather than yielding a null code.
     */
    @Attribute(name = "Code")
    private String code;

    /**
     * To get code.
     * @return Returns code.
     */
    public String getCode() {
        return code;
    }
}
