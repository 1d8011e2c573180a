/*
 * Pairs a Response with an int type and a success flag, exposed as public fields and through
 * getResponse, getType and getResult with their setters.
 */
package com.pelmeren.securemotesmartapp.model;

import com.pelmeren.securemotesmartapp.wrappers.Response;

public class WebServiceResponseModel {
    public Response secuRemoteResponse;
    public int type;
    /**
     * Starts false, so getResult reports failure until setResult runs.
     */
    public boolean isSuccess = false;


    public Response getResponse(){
        return secuRemoteResponse;
    }
    public void setResponse(Response secuRemoteResponse){
        this.secuRemoteResponse= secuRemoteResponse;
    }

    public int getType(){
        return type;
    }
    public void setType(int type){
        this.type= type;
    }

    public boolean getResult(){
        return isSuccess;
    }
    public void setResult(boolean result){
        this.isSuccess = result;
    }
}
