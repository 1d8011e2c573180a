/*
 * Plain mutable holder for the outcome of an operation: a response flag, status and error texts,
 * an operation type and a serial number, each set and read through its own accessor with no
 * checks.
 */
package com.pelmeren.securemotesmartapp.model;

public class RemoteOpeResponse {
    /**
     * Starts false until setResponse is called; isremoteope instead starts true, so a fresh
     * instance reports true from isIsremoteope.
     */
    private boolean isResponse=false;
    /**
     * String fields stay null until their setter runs, and getters return them unchanged.
     */
    private String stauts;
    private String errorTitle;
    private String errorMeg;
    private String error;
    private String opeType;
    private String serailNumber;
    private boolean isremoteope=true;

    public String getSerailNumber() {
        return serailNumber;
    }

    public void setSerailNumber(String serailNumber) {
        this.serailNumber = serailNumber;
    }

    public boolean isIsremoteope() {
        return isremoteope;
    }

    public void setIsremoteope(boolean isremoteope) {
        this.isremoteope = isremoteope;
    }

    public String getOpeType() {
        return opeType;
    }

    public void setOpeType(String opeType) {
        this.opeType = opeType;
    }

    public boolean isResponse() {
        return isResponse;
    }

    public void setResponse(boolean response) {
        isResponse = response;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }

    public String getErrorMeg() {
        return errorMeg;
    }

    public void setErrorMeg(String errorMeg) {
        this.errorMeg = errorMeg;
    }

    public String getStauts() {
        return stauts;
    }

    public void setStauts(String stauts) {
        this.stauts = stauts;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
