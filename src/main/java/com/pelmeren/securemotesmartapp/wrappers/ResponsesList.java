/*
 * Collects the Response elements inside a Responses element into a list, in document order.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ResponsesList {
    /**
     * Inline means there is no wrapper element, so each Response child becomes one list entry.
     */
    @ElementList(inline = true ,entry = "Response")
    private List<Response> responseList;

    public List<Response> getResponseList() {
        return responseList;
    }

    public void setResponse(List<Response> responselist) {
        this.responseList = responselist;
    }
}
