/*
 * Unwraps the single Response child of a reply's Responses element.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The Responses element of a response envelope, holding one Response.
 */
@Root(strict = false)
public class Responses {

    /**
     * Required, so a reply without a Response child fails to parse.
     */
    @Element(name = "Response")
    private Response response;

    /**
     * To get the response.
     * @return Returns the response.
     */
    public Response getResponse() {
        return response;
    }
}
