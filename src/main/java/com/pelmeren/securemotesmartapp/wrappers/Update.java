/*
 * Carries the single required LatestSRDeviceUpdateId attribute of an Update element as a string. A
 * missing attribute makes parsing throw, and any other content is ignored.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Update
 */
@Root(strict = false)
public class Update {
    @Attribute(name="LatestSRDeviceUpdateId")
    private String latestSRDeviceUpdateId;

    public String getLatestSRDeviceUpdateId() {
        return latestSRDeviceUpdateId;
    }

    public void setLatestSRDeviceUpdateId(String latestSRDeviceUpdateId) {
        this.latestSRDeviceUpdateId = latestSRDeviceUpdateId;
    }

}
