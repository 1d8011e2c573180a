/*
 * Holds the attributes and the optional Groups child of one SRDeviceInformation XML element as
 * plain strings, filled by the Simple XML framework and exposed through getter and setter pairs.
 * SerialNumber, Name and the three CryptoKey attributes are required, so the parse fails if any of
 * them is absent. Every other attribute is optional and stays null when missing. Flag-like and
 * numeric values such as Disabled or BatteryLevel are kept as raw strings, and callers do any
 * conversion. XML content not mapped here is ignored because the root is non-strict.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * SRDeviceInformation
 */

@Root(strict = false)
public class SRDeviceInformation {

    /**
     * Required: a missing SerialNumber makes deserialisation throw.
     */
    @Attribute(name="SerialNumber", required=true)
    private String serialNumber;

    /**
     * When the attribute is absent the field is never assigned, so the getter returns this initial
     * null.
     */
    @Attribute(name="Connected", required = false)
    private String Connected = null;

    @Attribute(name="SignalStrength", required = false)
    private String signalStrength = null;

    @Attribute(name="BatteryLevel" , required = false)
    private String batteryLevel = null;

    @Attribute(name="ANTSerialNumber", required=false)
    private String antSerialNumber;

    /**
     * Accessors for the Groups child declared further down; they return null when the element has
     * no Groups child.
     */
    public Groups getGroups() {
        return groups;
    }

    public void setGroups(Groups groups) {
        this.groups = groups;
    }

    /**
     * Set only from the Status attribute and read through getStatus, which returns null when the
     * XML omits the attribute.
     */
    @Attribute(name = "Status", required = false)
    private String Status = null;


    @Attribute(name="ANTNetworkId", required=false)
    private String antNetworkId;

    @Attribute(name="Name", required=true)
    private String name;

    @Attribute(name="DeviceType", required = false)
    private String deviceType;

    @Attribute(name="SecurityLevel", required = false)
    private String securityLevel;

    /**
     * CryptoKey1 to CryptoKey3 are all required and are kept as the exact text of their
     * attributes, with no decoding in this class.
     */
    @Attribute(name="CryptoKey1", required=true)
    private String cryptoKey1;

    @Attribute(name="CryptoKey2", required=true)
    private String cryptoKey2;

    @Attribute(name="CryptoKey3", required=true)
    private String cryptoKey3;

    /**
     * This attribute and the flag-like ones after it are strings, so a caller comparing them must
     * match the exact text the XML carries.
     */
    @Attribute(name="LocalAuthEnabled", required = false)
    private String localAuthEnabled;

    @Attribute(name="AssignedBridge", required = false)
    private String assignedBridge;

    @Attribute(name="Disabled", required = false)
    private String disabled;

    @Attribute(name="Location", required = false)
    private String location;

    @Attribute(name="AllowDirect", required = false)
    private String allowDirect;

    /**
     * Unlike the attributes above, this is a child element, and a Groups object is created only
     * when the XML contains one.
     */
    @Element(name="Groups", required=false)
    private Groups groups;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getAntSerialNumber() {
        return antSerialNumber;
    }

    public void setAntSerialNumber(String antSerialNumber) {
        this.antSerialNumber = antSerialNumber;
    }

    public String getAntNetworkId() {
        return antNetworkId;
    }

    public void setAntNetworkId(String antNetworkId) {
        this.antNetworkId = antNetworkId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(String securityLevel) {
        this.securityLevel = securityLevel;
    }

    public String getCryptoKey1() {
        return cryptoKey1;
    }

    public void setCryptoKey1(String cryptoKey1) {
        this.cryptoKey1 = cryptoKey1;
    }

    public String getCryptoKey2() {
        return cryptoKey2;
    }

    public void setCryptoKey2(String cryptoKey2) {
        this.cryptoKey2 = cryptoKey2;
    }

    public String getCryptoKey3() {
        return cryptoKey3;
    }

    public void setCryptoKey3(String cryptoKey3) {
        this.cryptoKey3 = cryptoKey3;
    }

    public String getAllowDirect() {
        return allowDirect;
    }

    public void setAllowDirect(String allowDirect) {
        this.allowDirect = allowDirect;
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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    public String getConnected() {
        return Connected;
    }

    public void setConnected(String connected) {
        this.Connected = connected;
    }

    public String getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(String signalStrength) {
        this.signalStrength = signalStrength;
    }

    /**
     * Returned exactly as received, so any numeric parsing happens at the call site.
     */
    public String getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

}
