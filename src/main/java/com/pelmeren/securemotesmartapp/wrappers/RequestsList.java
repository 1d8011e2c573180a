/*
 * Lets several Request entries be sent under one element, each written as its own Request child.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The Requests element of a request envelope holding several Request entries, written directly
 * under it.
 */
@Root(strict = false)
public class RequestsList {

    /**
     * Required by default, so the list must be set before the envelope is written.
     */
    @ElementList(inline = true, entry = "Request")
    private List<Request> requestList;

    /**
     * To set the requests.
     * @param requestList is the list of requests to send.
     */
    public void setRequest(List<Request> requestList) {
        this.requestList = requestList;
    }
}
