package com.pelmeren.securemotesmartapp.wrappers;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * This Class is an Xml mapper class for available updates.
 */
@Root(strict=false)
public class AvailableSRDeviceUpdates {

    /**
     * Entries sit directly under this element. The list is required by default, so a response with
     * no update entries fails to deserialize instead of giving an empty list.
     */
    @ElementList(inline=true)
    private List<SRDeviceUpdate> srDeviceUpdateList;

    /**
     * To get list of available updates.
     * @return Returns list of available updates.
     */
    public List<SRDeviceUpdate> getSrDeviceUpdateList() {
        return srDeviceUpdateList;
    }

    /**
     * To set list of available updates.
     * @param srDeviceUpdateList is a list of available updates.
     */
    public void setSrDeviceUpdateList(List<SRDeviceUpdate> srDeviceUpdateList) {
        this.srDeviceUpdateList = srDeviceUpdateList;
    }
}
