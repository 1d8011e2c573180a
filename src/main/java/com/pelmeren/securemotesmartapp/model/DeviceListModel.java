/*
 * One row of a device list that can stand for a device, a group or a section header, depending on
 * its boolean flags. It carries serial number, logical name, status, device type, firmware badge
 * count, group details and visibility. Rows are built with the empty constructor and filled
 * through setters. The nested DeviceSortByName comparator orders rows by logical name.
 */
package com.pelmeren.securemotesmartapp.model;

import java.util.Comparator;

public class DeviceListModel {
    /**
     * serialNo and logicalName start as null, while groupName starts as "". The group count is
     * kept as text starting at "0".
     */
    private String serialNo,logicalName,groupName="",groupCount="0";
    private boolean isRotating,isGroup,isHidden=false;

    private int status,deviceType=0,firmBadgeCount;

    public boolean isGroupHome() {
        return isGroupHome;
    }

    public void setGroupHome(boolean groupHome) {
        isGroupHome = groupHome;
    }

    /**
     * Declared after its accessors, and like the other flags it starts false.
     */
    private boolean  isGroupHome;

    public int getFirmBadgeCount() {
        return firmBadgeCount;
    }

    public void setFirmBadgeCount(int firmBadgeCount) {
        this.firmBadgeCount = firmBadgeCount;
    }

    private boolean isheader=false;

    public boolean isHeader() {
        return isheader;
    }

    public void setHeader(boolean header) {
        isheader = header;
    }

    public boolean isRotating() {
        return isRotating;
    }

    public void setRotating(boolean isRotating) {
        this.isRotating = isRotating;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getLogicalName() {
        return logicalName;
    }

    public void setLogicalName(String logicalName) {
        this.logicalName = logicalName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(String groupCount) {
        this.groupCount = groupCount;
    }



    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }


    public DeviceListModel() {
    }

    public static class DeviceSortByName implements Comparator<DeviceListModel> {
        @Override
        public int compare(DeviceListModel emp1, DeviceListModel emp2) {
            // Uses String.compareTo, which is case-sensitive and compares UTF-16 values, so
            // "Zebra" sorts before "apple". A null logical name on either row throws
            // NullPointerException.
            return emp1.getLogicalName().compareTo(emp2.getLogicalName());
        }
    }

}
