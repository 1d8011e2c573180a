/*
 * Gives user entries and error entries one shape. The userData and errorData flags say which group
 * of fields applies, and the two show-title flags mark the row that carries a section header. The
 * class does not tie these flags to each other or to the fields, so callers set only the ones the
 * row needs and leave the rest at false, null or 0.
 */
package com.pelmeren.securemotesmartapp.model;

/**
 * One row of the device diagnostic list: either a user entry (userData) or an error entry
 * (errorData), with a flag for the row that shows the section title above it.
 */
public class DeviceDiagnosticInformationModel {
    private boolean userData;
    /**
     * Read independently of userData; the class does not require it to be set only on a user row.
     */
    private boolean showUserTitle;
    private String userName;
    private String userUUID;
    private boolean errorData;
    private boolean showErrorTitle;
    private int errorCode;
    private int lineNo;
    private String fileName;
    /**
     * An int, as are errorCode and lineNo, and it defaults to 0 when never set.
     */
    private int eTime;

    public boolean isUserData() {
        return userData;
    }

    public void setUserData(boolean userData) {
        this.userData = userData;
    }

    public boolean isShowUserTitle() {
        return showUserTitle;
    }

    public void setShowUserTitle(boolean showUserTitle) {
        this.showUserTitle = showUserTitle;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserUUID() {
        return userUUID;
    }

    public void setUserUUID(String userUUID) {
        this.userUUID = userUUID;
    }

    public boolean isErrorData() {
        return errorData;
    }

    public void setErrorData(boolean errorData) {
        this.errorData = errorData;
    }

    public boolean isShowErrorTitle() {
        return showErrorTitle;
    }

    public void setShowErrorTitle(boolean showErrorTitle) {
        this.showErrorTitle = showErrorTitle;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getLineNo() {
        return lineNo;
    }

    public void setLineNo(int lineNo) {
        this.lineNo = lineNo;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The get and set names keep the lower-case e of the field name eTime.
     */
    public int geteTime() {
        return eTime;
    }

    public void seteTime(int eTime) {
        this.eTime = eTime;
    }
}
