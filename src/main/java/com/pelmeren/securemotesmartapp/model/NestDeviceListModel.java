/*
 * Describes one row of a Nest device list: whether it is a header, its device type code, name and
 * ID, and whether it is selected and enabled. Fields are public and also wrapped by accessors, so
 * writes through either path change the same state.
 */
package com.pelmeren.securemotesmartapp.model;

public class NestDeviceListModel {


    public boolean isHeader = false;
    /**
     * The type code starts at -1 rather than 0 until something assigns it.
     */
    public int isNestDeviceType = -1;
    public String nestDeviceName = "";
    public String nestDeviceID = "";
    public boolean isItemSelect = false;
    public boolean isNestEnable = false;

    public boolean isNestEnable() {
        return isNestEnable;
    }

    public void setNestEnable(boolean nestEnable) {
        isNestEnable = nestEnable;
    }

    public boolean isItemSelect() {
        return isItemSelect;
    }

    public void setItemSelect(boolean itemSelect) {
        isItemSelect = itemSelect;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public int getIsNestDeviceType() {
        return isNestDeviceType;
    }

    public void setIsNestDeviceType(int isNestDeviceType) {
        this.isNestDeviceType = isNestDeviceType;
    }

    public String getNestDeviceName() {
        return nestDeviceName;
    }

    public void setNestDeviceName(String nestDeviceName) {
        this.nestDeviceName = nestDeviceName;
    }

    public String getNestDeviceID() {
        return nestDeviceID;
    }

    public void setNestDeviceID(String nestDeviceID) {
        this.nestDeviceID = nestDeviceID;
    }
}
