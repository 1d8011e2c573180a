/*
 * Declares the app's server calls as a Retrofit interface in which every method posts its request
 * object to the root path of the configured endpoint. Because all of them share that path, the
 * server can tell operations apart only by what the request body contains. Each method returns
 * void and takes a Callback, so Retrofit runs the call asynchronously and reports the parsed
 * response or the failure through that callback. Only recordOperationStatus uses the list forms
 * SecuRemoteRequestList and SecuRemoteResponseList; every other method sends a SecuRemoteRequest
 * and expects a SecuRemoteResponse.
 */
package com.pelmeren.securemotesmartapp.apis;

import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteRequest;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteRequestList;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteResponse;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteResponseList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface RequestApi {
 	
 	/**
 	 * The method name plays no part in the HTTP request, so the caller must fill the request body
 	 * with whatever tells the server to operate a device.
 	 */
 	@POST("/")
	void operateSRDevice(@Body SecuRemoteRequest request, Callback<SecuRemoteResponse> response);
 	
 	@POST("/")
	void operationStatus(@Body SecuRemoteRequest request, Callback<SecuRemoteResponse> response);
 	
 	@POST("/")
	void CreateAccount(@Body SecuRemoteRequest request, Callback<SecuRemoteResponse> response);

 	/**
 	 * This is the only method whose request and response types differ from the rest, so its body
 	 * and reply must be built and read as lists.
 	 */
 	@POST("/")
	void recordOperationStatus(@Body SecuRemoteRequestList request, Callback<SecuRemoteResponseList> response);
 	
 	@POST("/")
	void registerSRDevice(@Body SecuRemoteRequest request, Callback<SecuRemoteResponse> response);
 
 	@POST("/")
 	void userList(@Body SecuRemoteRequest request, Callback<SecuRemoteResponse> response);
 		
 	@POST("/")
 	void userDeviceList(@Body SecuRemoteRequest request, Callback<SecuRemoteResponse> response);
 
 	@POST("/")
	void SRDeviceUpdate(@Body SecuRemoteRequest request, Callback<SecuRemoteResponse> response);
 	
 	@POST("/")
	void updateAppDetails(@Body SecuRemoteRequest request, Callback<SecuRemoteResponse> response);

 	@POST("/")
	void addUserDevice(@Body SecuRemoteRequest request, Callback<SecuRemoteResponse> response);
 	
 	@POST("/")
	void removeUserDevice(@Body SecuRemoteRequest request, Callback<SecuRemoteResponse> response);
 	
 	@POST("/")
	void administratorLookup(@Body SecuRemoteRequest request, Callback<SecuRemoteResponse> response);
 	
 	@POST("/")
	void addUser(@Body SecuRemoteRequest request, Callback<SecuRemoteResponse> response);
 	
 	@POST("/")
	void removeUser(@Body SecuRemoteRequest request, Callback<SecuRemoteResponse> response);
 	
 	@POST("/")
	void enableUser(@Body SecuRemoteRequest request, Callback<SecuRemoteResponse> response);
 	
 	@POST("/")
	void disableUser(@Body SecuRemoteRequest request, Callback<SecuRemoteResponse> response);
 	
 	@POST("/")
	void updateUser(@Body SecuRemoteRequest request, Callback<SecuRemoteResponse> response);
 	
 	@POST("/")
	void srDeviceInfo(@Body SecuRemoteRequest request, Callback<SecuRemoteResponse> response);
 
 	@POST("/")
	void inviteUserDevice(@Body SecuRemoteRequest request, Callback<SecuRemoteResponse> response);
 	
 	@POST("/")
	void deregisterSRDevice(@Body SecuRemoteRequest request, Callback<SecuRemoteResponse> response);
 	
 	/**
 	 * Update differs from SRDeviceUpdate, updateAppDetails and updateUser only in name, since all
 	 * four post the same body type to the same path.
 	 */
 	@POST("/")
	void Update(@Body SecuRemoteRequest request, Callback<SecuRemoteResponse> response);
 	
 	@POST("/")
	void requestAuthorization(@Body SecuRemoteRequest request, Callback<SecuRemoteResponse> response);
 
 	@POST("/")
	void CreateAdministrator(@Body SecuRemoteRequest request, Callback<SecuRemoteResponse> response);
 	
 	@POST("/")
	void OperableSRDevices(@Body SecuRemoteRequest request, Callback<SecuRemoteResponse> response);
}
