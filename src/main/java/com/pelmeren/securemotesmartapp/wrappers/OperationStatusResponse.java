/*
 * Parsed from a reply by Simple XML; unknown attributes are ignored because the root is not
 * strict.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Xml mapper for the OperationStatus element of a response: the status of a remote operation
 * and its error.
 */
@Root(strict = false)
public class OperationStatusResponse {

    /**
     * Required, so a missing Status fails the parse; Error may be absent and then reads as null.
     */
    @Attribute(name = "Status")
    private String status;

    @Attribute(name = "Error", required = false)
    private String error;

    /**
     * To get status.
     * @return Returns status.
     */
    public String getStatus() {
        return status;
    }

    /**
     * To get error.
     * @return Returns error.
     */
    public String getError() {
        return error;
    }
}
