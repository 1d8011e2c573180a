/*
 * Reads a SecuRemote response root whose Responses child becomes a ResponsesList, so callers reach
 * each Response through getResponsesList().getResponseList(). Both ProtocolVer and Responses are
 * required.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * SecuRemote Response wrapper
 */
@Root(strict = false, name = "SecuRemote")
public class SecuRemoteResponseList {

    @Attribute(name = "ProtocolVer")
    private String protocolVer;

    @Element(name = "Responses")
    private ResponsesList responses;

    public String getProtocolVer() {
        return protocolVer;
    }

    public void setProtocolVer(String protocolVer) {
        this.protocolVer = protocolVer;
    }

    /**
     * These accessor names differ from the field name; the XML binding follows the field
     * annotation, not the methods.
     */
    public ResponsesList getResponsesList() {
        return responses;
    }

    public void setResponsesList(ResponsesList responses) {
        this.responses = responses;
    }
}
