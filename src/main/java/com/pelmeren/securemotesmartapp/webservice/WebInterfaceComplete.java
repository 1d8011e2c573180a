package com.pelmeren.securemotesmartapp.webservice;

import com.pelmeren.securemotesmartapp.model.WebResponseModel;

/**
 * WebInterfaceComplete interface to pass response to UI thread when background processing completes
 */
public interface WebInterfaceComplete {

    /**
     * Runs on the UI thread via onPostExecute, once for each delivered response. It is not called
     * when the server reply is empty.
     */
    public void onTaskComplete(WebResponseModel webresponsemodel);
}
