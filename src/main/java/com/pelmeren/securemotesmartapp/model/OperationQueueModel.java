/*
 * Describes one queued operation: a name, an optional byte payload and three flags for
 * authentication bypass, allowing connection and calibration. The name has no default and stays
 * null until set; the flags start false.
 */
package com.pelmeren.securemotesmartapp.model;

public class OperationQueueModel {
    private boolean authByPass = false;
    private String OperationName;
    private byte[] data = null;
    private boolean isAllowConnection = false;
    private boolean isCalibration = false;

    public boolean isAuthByPass() {
        return authByPass;
    }

    public void setAuthByPass(boolean authByPass) {
        this.authByPass = authByPass;
    }

    public boolean isAllowConnection() {
        return isAllowConnection;
    }

    public void setAllowConnection(boolean allowConnection) {
        isAllowConnection = allowConnection;
    }

    public String getOperationName() {
        return OperationName;
    }

    public void setOperationName(String operationName) {
        OperationName = operationName;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it are visible to every holder
     * of this object.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public boolean isCalibration() {
        return isCalibration;
    }

    public void setCalibration(boolean calibration) {
        isCalibration = calibration;
    }
}
