/*
 * Plain holder for one audit record: user name, operation type, time, status, result and request
 * text, plus an integer epoch time. Every field starts as null or 0 and is changed only through
 * the setters, which store values without checks.
 */
package com.pelmeren.securemotesmartapp.model;

public class AuditClass {
    /**
     * The fields are package-private, so classes in this package can read or write them without
     * the accessors.
     */
    String aud_username = null, aud_opttype = null;
    String aud_optime = null, aud_optstaus = null;
    String aud_optresult = null, aud_optReq = null;

    /**
     * Kept as an int, so a caller holding a long time value must narrow it before calling the
     * setter.
     */
    int aud_optEpochTime = 0;

    public String getAud_username() {
        return aud_username;
    }

    public void setAud_username(String aud_username) {
        this.aud_username = aud_username;
    }

    public String getAud_opttype() {
        return aud_opttype;
    }

    public void setAud_opttype(String aud_opttype) {
        this.aud_opttype = aud_opttype;
    }

    public String getAud_optime() {
        return aud_optime;
    }

    public void setAud_optime(String aud_optime) {
        this.aud_optime = aud_optime;
    }

    public String getAud_optstaus() {
        return aud_optstaus;
    }

    public void setAud_optstaus(String aud_optstaus) {
        this.aud_optstaus = aud_optstaus;
    }

    public String getAud_optresult() {
        return aud_optresult;
    }

    public void setAud_optresult(String aud_optresult) {
        this.aud_optresult = aud_optresult;
    }

    public String getAud_optReq() {
        return aud_optReq;
    }

    public void setAud_optReq(String aud_optReq) {
        this.aud_optReq = aud_optReq;
    }

    public int getAud_optEpochTime() {
        return aud_optEpochTime;
    }

    public void setAud_optEpochTime(int aud_optEpochTime) {
        this.aud_optEpochTime = aud_optEpochTime;
    }
}
