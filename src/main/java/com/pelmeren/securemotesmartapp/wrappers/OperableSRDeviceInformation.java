package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * It contains details of operable SR device.
 */

@Root(strict = false)
public class OperableSRDeviceInformation {

    /**
     * Serial number, name and account id are required, and an entry missing any of them fails the
     * whole read. Unknown attributes are ignored because of strict=false.
     */
    @Attribute(name = "SerialNumber")
    private String serialNumber;

    @Attribute(name = "Name")
    private String name;

    @Attribute(name = "AccountId")
    private String accountId;

    /**
     * The remaining attributes are optional and stay null when absent. All values are kept as raw
     * text, so flags such as AllowDirect, Disabled and Connected are compared as strings, not
     * parsed booleans.
     */
    @Attribute(name = "AllowDirect", required = false)
    private String allowDirect;

    @Attribute(name = "Disabled", required = false)
    private String disabled;

    /**
     * The Xml name comes from the annotation, so the capitalised fields Connected,
     * CurrentlyOperableByUserDevice and Status can be renamed without changing the mapping.
     */
    @Attribute(name = "Connected", required = false)
    private String Connected;

    @Attribute(name = "CurrentlyOperableByUserDevice", required = false)
    private String CurrentlyOperableByUserDevice;

    @Attribute(name = "Status", required = false)
    private String Status;


    /**
     * Signal strength and battery level are also text. Callers that need numbers parse them and
     * must handle null.
     */
    @Attribute(name = "ANTNetworkId", required = false)
    private String antNetworkId;

    @Attribute(name = "SignalStrength", required = false)
    private String signalStrength;

    @Attribute(name = "BatteryLevel", required = false)
    private String batteryLevel;

    /**
     * Group information associated with the device.
     */
    @Element(name = "Groups", required = false)
    private Groups groups;


    /**
     * Returns null when the entry has no Groups element.
     */
    public Groups getGroups() {
        return groups;
    }

    public void setGroups(Groups groups) {
        this.groups = groups;
    }

    /**
     * To get status.
     *
     * @return Returns status.
     */
    public String getStatus() {
        return Status;
    }

    /**
     * To set status.
     *
     * @param status is string stating status.
     */
    public void setStatus(String status) {
        Status = status;
    }

    /**
     * To get value to assign to param connected.
     *
     * @return Returns value telling whether device is connected or not.
     */
    public String getConnected() {
        return Connected;
    }

    /**
     * To set value to assign to param connected.
     *
     * @param connected is a param which tells whether device is connected or not.
     */
    public void setConnected(String connected) {
        Connected = connected;
    }

    /**
     * To get value to assign to param currently operable by user device.
     *
     * @return Returns value telling whether currently operable by the user device.
     */
    public String getCurrentlyOperableByUserDevice() {
        return CurrentlyOperableByUserDevice;
    }

    /**
     * To set value to assign to param currently operable by user device.
     *
     * @param currentlyOperableByUserDevice is a param which tells whether device is currently operable by the user device.
     */
    public void setCurrentlyOperableByUserDevice(String currentlyOperableByUserDevice) {
        CurrentlyOperableByUserDevice = currentlyOperableByUserDevice;
    }

    /**
     * To get serial number of secure remote device.
     * @return Returns serial number of secure remote device, type being string.
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * To set serial number to a secure remote device.
     * @param serialNumber is an xml attribute of type string.
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * To get name of the device.
     * @return Returns name of the device.
     */
    public String getName() {
        return name;
    }

    /**
     * To set name of the device.
     * @param name is an xml attribute of type string.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * To get account id associated with the secure remote device.
     * @return Returns account id associated with the secure remote device.
     */
    public String getAccountId() {
        return accountId;
    }

    /**
     * To set account id to assign to secure remote device.
     * @param accountId is an xml attribute of type string.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * To get whether direct connection to this device is allowed.
     * @return Returns whether direct connection is allowed.
     */
    public String getAllowDirect() {
        // Returns null when AllowDirect is absent from the response.
        return allowDirect;
    }

    /**
     * To set whether direct connection to this device is allowed.
     * @param allowDirect is a param which tells whether we can make a direct connection to this device.
     */
    public void setAllowDirect(String allowDirect) {
        this.allowDirect = allowDirect;
    }

    /**
     * To get info about whether access of this device to current user is enabled or not.
     * @return Returns true if disabled else false.
     */
    public String getDisabled() {
        // Returns the raw Disabled text, or null when the attribute is absent, not a boolean.
        return disabled;
    }

    /**
     * To set whether access of this device to current user is enabled or not.
     * @param disabled is a param which tells whether access of this device to current user is enabled or not.
     */
    public void setDisabled(String disabled) {
        this.disabled = disabled;
    }

    /**
     * To get ant network id of the device.
     * @return Returns ant network id of secure remote device.
     */
    public String getAntNetworkId() {
        return antNetworkId;
    }

    /**
     * To set ant network id of the device.
     * @param antNetworkId is ant network id of secure remote device.
     */
    public void setAntNetworkId(String antNetworkId) {
        this.antNetworkId = antNetworkId;
    }

    /**
     * To get signal strength of the device.
     * @return Returns signal strength of the device.
     */
    public String getSignalStrength() {
        return signalStrength;
    }

    /**
     * To set signal strength to assign to secure remote device.
     * @param signalStrength is signal strength of the device.
     */
    public void setSignalStrength(String signalStrength) {
        this.signalStrength = signalStrength;
    }

    /**
     * To get battery level of a device.
     * @return Returns battery level of the secure remote device.
     */
    public String getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * To set the current battery level of secure remote device.
     * @param batteryLevel is battery level of the device.
     */
    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
