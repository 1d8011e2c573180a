/*
 * Carries a firmware version check result as plain fields, each with a getter and a setter.
 * Nothing is checked or copied, so the lists passed in are the same lists read back.
 */
package com.pelmeren.securemotesmartapp.dfus.models;

import java.util.List;

/**
 * Posted on the bus by VersionCheckService. Status 1 carries the parallel lists of files to
 * upload (file name, type and new version at the same index); the other statuses carry a message.
 */
public class CheckVersionResponse {
    /**
     * The lists stay null unless they are set, so a reader should check the status before reading
     * them.
     */
    private int status;
    private String message;
    /**
     * Read index by index together with the other two lists, so all three need the same length.
     */
    private List<String> uploadList;
    private List<String> uploadTypeList;
    private List<String> newUploadVersionList;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getUploadList() {
        return uploadList;
    }

    public void setUploadList(List<String> uploadList) {
        this.uploadList = uploadList;
    }

    public List<String> getUploadTypeList() {
        return uploadTypeList;
    }

    public void setUploadTypeList(List<String> uploadTypeList) {
        this.uploadTypeList = uploadTypeList;
    }

    public List<String> getNewUploadVersionList() {
        return newUploadVersionList;
    }

    public void setNewUploadVersionList(List<String> newUploadVersionList) {
        this.newUploadVersionList = newUploadVersionList;
    }
}
