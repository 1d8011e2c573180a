/*
 * Holds one camera's connection settings and display names as strings, plus a force-fetch flag.
 * The one-argument constructor seeds defaults from a type name, while the no-argument constructor
 * leaves every string as "" and forceFetch false. toString builds a one-line summary from a subset
 * of the fields.
 */
package com.pelmeren.securemotesmartapp.model;

public class CamInfo {
    String camType = "";
    String cameraAddress = "";
    String cameraPort = "";
    String cameraUserName = "";
    String cameraPassword = "";
    String cameraDoor = "";
    String cameraPath = "";
    String camstatus = "";
    String camTypeName = "";
    String camModelName = "";
    String camModel = "";
    boolean forceFetch = false;

    public void setCamModelName(String camModelName) {
        this.camModelName = camModelName;
    }

    public String getCamModelName() {
        return camModelName;
    }

    public void setCamTypeName(String camType_Name) {
        this.camTypeName = camType_Name;
    }

    public String getCamTypeName() {
        return camTypeName;
    }

    public String getCamModel() {
        return camModel;
    }

    public void setCamModel(String cmodel) {
        this.camModel = cmodel;
    }

    public String getCamstatus() {
        return camstatus;
    }

    public void setCamstatus(String cstatus) {
        this.camstatus = cstatus;
    }

    public String getCamType() {
        return camType;
    }

    public void setCamType(String camType) {
        this.camType = camType;
    }

    public String getCameraAddress() {
        return cameraAddress;
    }

    public void setCameraAddress(String camadd) {
        this.cameraAddress = camadd;
    }

    public String getCameraPort() {
        return cameraPort;
    }

    public void setCameraPort(String cport) {
        this.cameraPort = cport;
    }

    public String getCameraUserName() {
        return cameraUserName;
    }

    public void setCameraUserName(String cusername) {
        this.cameraUserName = cusername;
    }

    public String getCameraPassword() {
        return cameraPassword;
    }

    public void setCameraPassword(String cpwd) {
        this.cameraPassword = cpwd;
    }

    public String getCameraDoor() {
        return cameraDoor;
    }

    public void setCameraDoor(String cdoor) {
        this.cameraDoor = cdoor;
    }

    public String getCameraPath() {
        return cameraPath;
    }

    public void setCameraPath(String cpath) {
        this.cameraPath = cpath;
    }

    public boolean isForceFetch() {
        return forceFetch;
    }

    public void setForceFetch(boolean fetch) {
        this.forceFetch = fetch;
    }

    public CamInfo(String cameraType) {
        // A null type name skips all assignments, so the object keeps its "" defaults, with
        // camTypeName "" rather than null and camstatus "" rather than "off".
        if (cameraType != null) {
            // Both type and model codes get the same value here, though their setters can change
            // them separately later.
            this.camType = cameraType.equalsIgnoreCase("Foscam") ? "0" : "1";
            this.camModel = cameraType.equalsIgnoreCase("Foscam") ? "0" : "1";
            this.cameraAddress = "";
            this.cameraPort = "";
            this.cameraUserName = "";
            this.cameraPassword = "";
            this.cameraDoor = "";
            this.cameraPath = "";
            this.camstatus = "off";
            this.camTypeName = cameraType;
            // For example, "FOSCAM" gives codes "0"/"0" and model "FI8910W", while "Dlink" gives
            // "1"/"1" and "DCS-930L". camTypeName keeps the caller's spelling, and any name other
            // than Foscam in any case is handled like the second example.
            this.camModelName = cameraType.equalsIgnoreCase("Foscam") ? "FI8910W" : "DCS-930L";
        }
    }

    public CamInfo() {
    }

    @Override
    public String toString() {
        // The summary includes cameraUserName and cameraPassword but leaves out address, port,
        // door, path and forceFetch.
        return "camType = " + camType + " | camTypeName = " + camTypeName + " | camModelName = " + camModelName +
                " | cameraUserName = " + cameraUserName + " | cameraPassword = " + cameraPassword +
                " | camstatus = " + camstatus + " | camModel = " + camModel;
    }
}
