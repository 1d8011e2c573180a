/*
 * Callback that is handed the response model of a finished WebServiceCall request.
 */
package com.pelmeren.securemotesmartapp.common;

import com.pelmeren.securemotesmartapp.model.WebServiceResponseModel;

/**
 * Receives the result of a WebServiceCall request.
 */
public interface WebResponseInterface {

    void onWebResponse(WebServiceResponseModel webResponse);
}
