/*
 * Adds two int flags to the wrapper, plus a setter spelled setANTNetworkId that forwards to the
 * inherited setAntNetworkId.
 */
package com.pelmeren.securemotesmartapp.model;

import com.pelmeren.securemotesmartapp.wrappers.OperableSRDeviceInformation;

/**
 * An OperableSRDeviceInformation element as WebServiceParser reads it by hand. The text fields
 * are those of the wrapper; AllowDirect and Disabled are kept here as 1 or 0.
 */
public class OperableDeviceInfoModel extends OperableSRDeviceInformation {
    /**
     * An int rather than a boolean, matching the 1 or 0 that is stored.
     */
    private int isallowDirect;
    private int SRdeivcedisabled;

    /**
     * Only forwards; the value is kept by the inherited setter, not in a field of this class.
     */
    public void setANTNetworkId(String antNetworkId) {
        setAntNetworkId(antNetworkId);
    }

    public void setIsallowDirect(int isallowDirect) {
        this.isallowDirect = isallowDirect;
    }

    public void setSRdeivcedisabled(int SRdeivcedisabled) {
        this.SRdeivcedisabled = SRdeivcedisabled;
    }
}
