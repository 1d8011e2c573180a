/*
 * Uploads keyfob records that are not yet synced, one at a time, through a chain of asynchronous
 * web calls. onHandleIntent loads the records into the arrayList field, and uploadAllKeyFob takes
 * the first one and picks a path. A record without a user id first gets an AddUser call; the
 * returned user id is stored, and then the record goes on to AddUserDevice. A record that already
 * has a user id goes straight to AddUserDevice. Each callback calls uploadAllKeyFob again to take
 * the next record. When the queue is empty, the network is gone or validation fails,
 * appStorage.isCalledUploadKeyfobService is set to true, and UpdateBackgroundService checks that
 * flag before starting another upload.
 */
package com.pelmeren.securemotesmartapp.bgservice;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.KeyfobModel;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.wrappers.AddUser;
import com.pelmeren.securemotesmartapp.wrappers.AddUserDevice;
import com.pelmeren.securemotesmartapp.wrappers.Request;
import com.pelmeren.securemotesmartapp.wrappers.Requests;
import com.pelmeren.securemotesmartapp.wrappers.Result;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteRequest;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteResponse;
import com.pelmeren.securemotesmartapp.wrappers.UserDevice;
import com.pelmeren.securemotesmartapp.wrappers.UserInformation;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UploadKeyFobService extends IntentService {

    private SecuRemoteSmartApp appStorage;
    private MessagesModel messagesModel;

    public UploadKeyFobService() {
        super("UploadKeyFobService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The cast needs the application object to be a SecuRemoteSmartApp, or it throws
        // ClassCastException at creation.
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
    }


    /**
     * Works as a work queue shared by onHandleIntent and the callbacks. Records are always taken
     * from index 0.
     */
    private ArrayList<KeyfobModel> arrayList;

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each intent replaces the queue with a fresh database read, so any records left from a
        // previous run are dropped here.
        arrayList=appStorage.getDbhelper().getUnSyncedKeyFob();
        ApacheUtils.printDebugLog(Log.WARN, "onHandleIntent arrayList size=" + arrayList.size());
        uploadAllKeyFob();
    }


    private void uploadAllKeyFob() {
        if (arrayList != null && arrayList.size() > 0 && ApacheUtils.isNetworkAvailable(this)) {
            // The record leaves the queue before its call, so it gets one attempt per run. A
            // failed record is retried only when a later intent reloads it from the database.
            KeyfobModel keyfobModel = arrayList.get(0);
            arrayList.remove(0);
            if (keyfobModel != null) {
                String userId = keyfobModel.getUserId();
                // A null or blank user id, for example "  ", sends the record down the AddUser
                // path first.
                if (userId != null && userId.trim().length() > 0) {
                    callHalfWebService(keyfobModel);
                } else {
                    callFullWebService(keyfobModel);
                }
            } else {
                ApacheUtils.printDebugLog(Log.WARN, "keyfob uploaded done1");
                appStorage.isCalledUploadKeyfobService = true;
            }
        } else {
            ApacheUtils.printDebugLog(Log.WARN, "keyfob uploaded done");
            appStorage.isCalledUploadKeyfobService = true;
        }
    }


    private void callFullWebService(final KeyfobModel keyfobModel) {
        ApacheUtils.printDebugLog(Log.WARN, "callFullWebService full");
        appStorage.setIsAcceptingInvitation(true);
        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

        UserDevice userDevice = new UserDevice();
        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
        userDevice.setAppPlatform(getString(R.string.smart_device));
        userDevice.setAppVersion(getString(R.string.smart_app_version));

        secuRemoteRequest.setUserDevice(userDevice);

        Request request = new Request();
        request.setId(ApacheUtils.getRequestId());
        request.setType("AddUser");

        AddUser addUser = new AddUser();
        addUser.setAccountId(keyfobModel.getAccountId());
        addUser.setAdminId(keyfobModel.getAdminId());
        addUser.setDepartment("");
        addUser.setTitle("");
        addUser.setEmailAddress("");
        addUser.setFirstName("KEYFOB");
        addUser.setMiddleInitial("-");
        // The last name is the keyfob name with "KEYFOB-" removed, so "KEYFOB-7" becomes "7".
        addUser.setLastName(keyfobModel.getKeyfobName() == null ? null : keyfobModel.getKeyfobName().replace("KEYFOB-", ""));
        addUser.setSalutation("Mr.");
        request.setAddUser(addUser);

        Requests requests = new Requests();
        requests.setRequest(request);

        secuRemoteRequest.setRequests(requests);

        // Validation runs after the request is built. On failure the flag is set and the method
        // returns without calling uploadAllKeyFob, so the rest of the queue waits for the next
        // intent.
        if (!ApacheUtils.checkParam("Utils Udid ", Utils.getUdid(), this) || !ApacheUtils.checkParam("Utils Request Id ", Utils.getRequestId(), this) || !ApacheUtils.checkParam("KeyfobModel Admin id ", keyfobModel.getAdminId(), this) || !ApacheUtils.checkParam("KeyfobModel Account id ", keyfobModel.getAccountId(), this) || !ApacheUtils.checkParam("KeyfobModel keyfobName ", keyfobModel.getKeyfobName(), this)) {
            appStorage.isCalledUploadKeyfobService = true;
            return;
        }

        if (ApacheUtils.isAllowSingleLineLogForWebAPI)
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "UploadKeyFobService", "WS [InviteUserDevice] : Called.");
        else {
            ApacheUtils.webRequestLogPrint(secuRemoteRequest);
        }

        // The Retrofit call is asynchronous, so the next record is taken from inside these
        // callbacks.
        appStorage.provideRequestApi().inviteUserDevice(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
            @Override
            public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                if (secuRemoteResponse != null) {
                    ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                    com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse.getResponses().getResponse();
                    ApacheUtils.printDebugLog(Log.WARN, "callFullWebService got response1");
                    if (secuResponse != null) {
                        ApacheUtils.printDebugLog(Log.WARN, "callFullWebService got response");
                        Result result = secuResponse.getResult();
                        // On success the new user id is written to the database before the
                        // AddUserDevice call. If that second call fails, the next run finds the
                        // user id and goes straight to AddUserDevice. Any other result deletes the
                        // local record and moves on.
                        if (result.getSuccess().equals("True")) {
                            UserInformation userInfo = secuResponse.getUserInformation();
                            String userId = userInfo.getId();
                            ApacheUtils.printDebugLog(Log.WARN, "callFullWebService got userId=" + userId);
                            appStorage.getDbhelper().updateKeyfob(keyfobModel.getKeyfobId(), userId);
                            keyfobModel.setUserId(userId);
                            callHalfWebService(keyfobModel);
                        } else {
                            appStorage.getDbhelper().deleteKeyfob(keyfobModel);
                            uploadAllKeyFob();
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the record stays in the database unchanged and the next queued record
                // is taken.
                String meg = "SRO Connection Failure";
                if (error != null) {
                    meg = error.getMessage();
                }

                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "UploadKeyFobService", "WS [InviteUserDevice] : Failure response = " + meg);
                uploadAllKeyFob();
            }
        });
    }

    private void callHalfWebService(final KeyfobModel keyfobModel) {
        ApacheUtils.printDebugLog(Log.WARN, "callHalfWebService Half");
        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

        UserDevice userDevice = new UserDevice();
        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
        userDevice.setAppPlatform(getString(R.string.smart_device));
        userDevice.setAppVersion(getString(R.string.smart_app_version));

        secuRemoteRequest.setUserDevice(userDevice);

        Request request = new Request();
        // This request id comes from Utils.getRequestId, while the AddUser path uses
        // ApacheUtils.getRequestId.
        request.setId(Utils.getRequestId());
        request.setType("AddUserDevice");

        AddUserDevice addUserDevice = new AddUserDevice();

        addUserDevice.setName(keyfobModel.getKeyfobName());
        addUserDevice.setAdminId(keyfobModel.getAdminId());
        addUserDevice.setUserId(keyfobModel.getUserId());
        addUserDevice.setUserDeviceId(keyfobModel.getKeyfobId() == null ? null : keyfobModel.getKeyfobId().trim());
        addUserDevice.setType("Keyfob");
        addUserDevice.setDescription("SecuRemote Keyfob");
        addUserDevice.setModelNumber(keyfobModel.getModelNumber());
        addUserDevice.setManufacturer("SecuRemote");
        request.setAddUserDevice(addUserDevice);
        request.setAddUserDevice(addUserDevice);

        Requests requests = new Requests();
        requests.setRequest(request);

        secuRemoteRequest.setRequests(requests);

        if (!ApacheUtils.checkParam("Utils Udid ", Utils.getUdid(), this) || !ApacheUtils.checkParam("Utils Request Id ", Utils.getRequestId(), this) || !ApacheUtils.checkParam("KeyfobModel keyfobId ", keyfobModel.getKeyfobId(), this)) {
            appStorage.isCalledUploadKeyfobService = true;
            return;
        }

        if (ApacheUtils.isAllowSingleLineLogForWebAPI)
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "UploadKeyFobService", "WS [AddUserDevice] : @callHalfWebService: Called.");
        else {
            ApacheUtils.webRequestLogPrint(secuRemoteRequest);
        }

        appStorage.provideRequestApi().addUserDevice(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
            @Override
            public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                if (secuRemoteResponse != null) {
                    ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                    com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse.getResponses().getResponse();
                    if (secuResponse != null) {
                        // A response of any other type neither deletes the record nor calls
                        // uploadAllKeyFob, so processing stops for this run with the flag
                        // unchanged.
                        if (secuResponse.getType().equals("AddUserDevice")) {
                            Result result = secuResponse.getResult();
                            // the local keyfob record is removed whatever the result
                            ApacheUtils.printDebugLog(Log.WARN, "keyfob added status from half " + result.getSuccess());
                            appStorage.getDbhelper().deleteKeyfob(keyfobModel);
                            uploadAllKeyFob();
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                String meg = "SRO Connection Failure";
                if (error != null) {
                    meg = error.getMessage();
                }

                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "UploadKeyFobService", "WS [AddUserDevice] : @callHalfWebService: Failure response = " + meg);
                // A failed AddUserDevice keeps the record, with any stored user id, for a later
                // run, then moves on to the next record.
                uploadAllKeyFob();
            }
        });
    }

    /**
     * Returns the given model number when it is not blank. Otherwise it falls back to the device's
     * Build.MODEL, so null or "  " yields Build.MODEL.
     */
    private String getModelNumber(String modelNumber) {
        String modelnum = Build.MODEL;
        if (modelNumber != null && modelNumber.trim().length() > 0) {
            modelnum = modelNumber;
        }
        return modelnum;
    }
}
