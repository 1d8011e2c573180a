/*
 * Uses the same SecuRemote request root as SecuRemoteRequest, except that the Requests element is
 * bound to RequestsList instead of Requests. The ProtocolVer attribute and both the UserDevice and
 * Requests children are required, so XML lacking any of them cannot be read into this class.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * SecuRemote Request wrapper
 */
@Root(strict = false, name = "SecuRemote")
public class SecuRemoteRequestList {

    @Attribute(name = "ProtocolVer")
    private String protocolVer;

    @Element(name = "UserDevice")
    private UserDevice userDevice;

    @Element(name = "Requests")
    private RequestsList requests;

    public String getProtocolVer() {
        return protocolVer;
    }

    public void setProtocolVer(String protocolVer) {
        this.protocolVer = protocolVer;
    }

    public UserDevice getUserDevice() {
        return userDevice;
    }

    public void setUserDevice(UserDevice userDevice) {
        this.userDevice = userDevice;
    }

    public RequestsList getRequests() {
        return requests;
    }

    public void setRequests(RequestsList requests) {
        this.requests = requests;
    }
}
