/*
 * Wraps a single Request so the serializer writes it as the Request child of this element.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The Requests element of a request envelope, holding one Request.
 */
@Root(strict = false)
public class Requests {

    /**
     * Required, so writing fails if setRequest was never called.
     */
    @Element(name = "Request")
    private Request request;

    /**
     * To set the request.
     * @param request is the request to send.
     */
    public void setRequest(Request request) {
        this.request = request;
    }
}
