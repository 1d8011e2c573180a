/*
 * Groups device rows under a group name. The no-argument constructor starts with an empty list, so
 * addDevice works at once.
 */
package com.pelmeren.securemotesmartapp.model;

import java.util.ArrayList;

public class DeviceTypeOperable {

    private String groupName;
    private ArrayList<DeviceListModel> deviceList;

    public DeviceTypeOperable(){
        deviceList=new ArrayList<>();
    }
    public DeviceTypeOperable(String groupName, ArrayList<DeviceListModel> deviceList) {
        this.groupName = groupName;
        // Keeps the caller's list reference rather than a copy, so later changes made through
        // either side are visible to both.
        this.deviceList = deviceList;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public ArrayList<DeviceListModel> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(ArrayList<DeviceListModel> deviceList) {
        this.deviceList = deviceList;
    }

    /**
     * Appends to whatever list is currently held. If a null list was passed to the constructor or
     * setter, this throws NullPointerException.
     */
    public void addDevice(DeviceListModel device){
        deviceList.add(device);
    }
}
