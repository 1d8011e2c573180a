/*
 * Passes a parsed web response to the calling Context, which must implement WebInterfaceComplete.
 * The constructor stores the model and, when a context is given, casts it and dispatches at once.
 * parse turns the model's request-type string into a number through Utils and calls onTaskComplete
 * only for numbers that have a case. All cases make the same call, so the switch acts as a
 * whitelist of request types.
 */
package com.pelmeren.securemotesmartapp.webservice;

import android.content.Context;

import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.model.WebResponseModel;

/**
 * ParseResponseClass passes the response of known request types to the calling context.
 */
public class ParseResponseClass {

    /**
     * The response delivered as is, without copying or changes.
     */
    private WebResponseModel webresponsemodel;
    /**
     * Set only in the constructor and only for a non-null context.
     */
    private WebInterfaceComplete webrequestcomplete;

    /**
     * With a null context nothing is dispatched and the listener stays unset. parse is public but
     * depends on that listener, so it works only after construction with a non-null context.
     */
    public ParseResponseClass(WebResponseModel webresponsemodel, Context context) {
        this.webresponsemodel = webresponsemodel;

        if (context != null) {
            // Throws ClassCastException when the context does not implement WebInterfaceComplete.
            webrequestcomplete = (WebInterfaceComplete) context;
            parse();

        }
    }

    public void parse() {

        // Dispatch depends only on the number from Utils. The model's other fields are not read
        // here.
        int requestTypeFromServer = Utils.getRequestTypeFromResponse(webresponsemodel.getRequestType());

        // Numbers without a case fall through with no callback, so the listener never learns of
        // the response. These include 2, 4 and 16, and anything outside 1 to 26.
        switch (requestTypeFromServer) {

            case 1:
                webrequestcomplete.onTaskComplete(webresponsemodel);
                break;

            case 3:
                webrequestcomplete.onTaskComplete(webresponsemodel);
                break;

            case 5:
                webrequestcomplete.onTaskComplete(webresponsemodel);
                break;

            case 6:
                webrequestcomplete.onTaskComplete(webresponsemodel);
                break;

            case 7:
                webrequestcomplete.onTaskComplete(webresponsemodel);
                break;

            case 8:
                webrequestcomplete.onTaskComplete(webresponsemodel);
                break;

            case 9:
                webrequestcomplete.onTaskComplete(webresponsemodel);
                break;

            case 10:
                webrequestcomplete.onTaskComplete(webresponsemodel);
                break;

            case 11:
                webrequestcomplete.onTaskComplete(webresponsemodel);
                break;

            case 12:
                webrequestcomplete.onTaskComplete(webresponsemodel);
                break;

            case 13:
                webrequestcomplete.onTaskComplete(webresponsemodel);
                break;

            case 14:
                webrequestcomplete.onTaskComplete(webresponsemodel);
                break;

            case 15:
                webrequestcomplete.onTaskComplete(webresponsemodel);
                break;

            case 17:
                webrequestcomplete.onTaskComplete(webresponsemodel);
                break;

            case 18:
                webrequestcomplete.onTaskComplete(webresponsemodel);
                break;

            case 19:
                webrequestcomplete.onTaskComplete(webresponsemodel);
                break;

            case 20:
                webrequestcomplete.onTaskComplete(webresponsemodel);
                break;

            case 21:
                webrequestcomplete.onTaskComplete(webresponsemodel);
                break;

            case 22:
                webrequestcomplete.onTaskComplete(webresponsemodel);
                break;

            case 23:
                webrequestcomplete.onTaskComplete(webresponsemodel);
                break;

            case 24:
                webrequestcomplete.onTaskComplete(webresponsemodel);
                break;

            case 25:
                webrequestcomplete.onTaskComplete(webresponsemodel);
                break;

            case 26:
                webrequestcomplete.onTaskComplete(webresponsemodel);
                break;
        }

    }

}
