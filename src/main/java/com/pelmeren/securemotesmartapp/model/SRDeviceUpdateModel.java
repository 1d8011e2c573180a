/*
 * Adds setId, which forwards a text id to the inherited setUpdateId, so the id lands in the
 * wrapper's field.
 */
package com.pelmeren.securemotesmartapp.model;

import com.pelmeren.securemotesmartapp.wrappers.SRDeviceUpdate;

/**
 * An SRDeviceUpdate element as WebServiceParser reads it by hand; the fields are those of the
 * wrapper, and setId fills its UpdateId.
 */
public class SRDeviceUpdateModel extends SRDeviceUpdate {

    public void setId(String id) {
        setUpdateId(id);
    }
}
