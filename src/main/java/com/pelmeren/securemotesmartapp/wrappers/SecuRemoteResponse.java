/*
 * Binds a SecuRemote response root made of a required ProtocolVer attribute and a required
 * Responses child, which is read into a Responses object. SecuRemoteResponseList reads the same
 * root but maps the Responses child to a ResponsesList of individual Response objects.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * SecuRemote Response wrapper
 */
@Root(strict = false, name = "SecuRemote")
public class SecuRemoteResponse {

    @Attribute(name = "ProtocolVer")
    private String protocolVer;

    @Element(name = "Responses")
    private Responses responses;

    public String getProtocolVer() {
        return protocolVer;
    }

    public void setProtocolVer(String protocolVer) {
        this.protocolVer = protocolVer;
    }

    public Responses getResponses() {
        return responses;
    }

    public void setResponses(Responses responses) {
        this.responses = responses;
    }
}
