package com.pelmeren.securemotesmartapp.wrappers;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * To get operable SR devices and their hash value.
 */
@Root(strict=false)
public class OperableSRDevices {

    /**
     * Hash is optional and null when absent. It is stored as received and never computed here.
     */
    @Attribute(name = "Hash", required=false)
    private String hash;

    /**
     * Each OperableSRDeviceInformation entry sits directly under this element. With no entries the
     * list stays null rather than empty, so callers check for null before iterating.
     */
    @ElementList(entry="OperableSRDeviceInformation", inline=true, required=false)
    private List<OperableSRDeviceInformation> operableSRDeviceInformationList;

    /**
     * To get hash value.
     * @return Returns hash value.
     */
    public String getHash() {
        return hash;
    }

    /**
     * To set hash value.
     * @param hash is hash value.
     */
    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * To get list of all operable secure remote devices.
     * @return Returns list of operable secure remote devices.
     */
    public List<OperableSRDeviceInformation> getOperableSRDeviceInformationList() {
        return operableSRDeviceInformationList;
    }

    /**
     * To set list of all operable secure remote devices.
     *
     * @param operableSRDeviceInformationList is list of all operable secure remote devices.
     */
    public void setOperableSRDeviceInformationList(List<OperableSRDeviceInformation> operableSRDeviceInformationList) {
        this.operableSRDeviceInformationList = operableSRDeviceInformationList;
    }
}
