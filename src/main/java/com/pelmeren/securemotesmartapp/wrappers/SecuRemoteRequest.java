/*
 * Models the SecuRemote root element of a request, made of a ProtocolVer attribute plus one
 * UserDevice child and one Requests child, all three required. SecuRemoteRequestList uses the same
 * root name but maps the Requests child to a RequestsList, so the class chosen decides which Java
 * type the Requests content becomes.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * SecuRemote Request wrapper
 */
@Root(strict = false, name = "SecuRemote")
public class SecuRemoteRequest {

    @Attribute(name = "ProtocolVer")
    private String protocolVer;

    @Element(name = "UserDevice")
    private UserDevice userDevice;

    @Element(name = "Requests")
    private Requests requests;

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

    public Requests getRequests() {
        return requests;
    }

    public void setRequests(Requests requests) {
        this.requests = requests;
    }
}
