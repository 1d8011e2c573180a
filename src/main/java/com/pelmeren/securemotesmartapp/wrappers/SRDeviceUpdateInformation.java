/*
 * Maps an SRDeviceUpdateInformation element made of four required attributes, Id,
 * LocalAuthEnabled, AssignedBridge and Disabled, plus an optional AuthorizedUserDevices child. In
 * SRDeviceInformation the LocalAuthEnabled, AssignedBridge and Disabled attributes are optional,
 * but here a missing one aborts the parse.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * SRDeviceUpdateInformation
 */
@Root(strict = false)
public class SRDeviceUpdateInformation {

    /**
     * Attributes default to required, so each of these four must appear in the element.
     */
    @Attribute(name = "Id")
    private String id;

    @Attribute(name ="LocalAuthEnabled")
    private String localAuthEnabled;

    @Attribute(name="AssignedBridge")
    private String assignedBridge;

    @Attribute(name="Disabled")
    private String disabled;

    /**
     * The only optional part: null when the element has no AuthorizedUserDevices child, so callers
     * must check it before use.
     */
    @Element(name="AuthorizedUserDevices", required = false)
    private AuthorizedUserDevices authorizedUserDevices;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocalAuthEnabled() {
        return localAuthEnabled;
    }

    public void setLocalAuthEnabled(String localAuthEnabled) {
        this.localAuthEnabled = localAuthEnabled;
    }

    public String getAssignedBridge() {
        return assignedBridge;
    }

    public void setAssignedBridge(String assignedBridge) {
        this.assignedBridge = assignedBridge;
    }

    public String getDisabled() {
        return disabled;
    }

    public void setDisabled(String disabled) {
        this.disabled = disabled;
    }

    public AuthorizedUserDevices getAuthorizedUserDevices() {
        return authorizedUserDevices;
    }

    public void setAuthorizedUserDevices(AuthorizedUserDevices authorizedUserDevices) {
        this.authorizedUserDevices = authorizedUserDevices;
    }
}
