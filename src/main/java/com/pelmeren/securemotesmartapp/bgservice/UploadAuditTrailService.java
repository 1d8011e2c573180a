/*
 * Uploads unsynced audit trail records as RecordOperationStatus requests, on the IntentService
 * worker and only while the network is available. checkAUditTrailList reads the unsynced rows from
 * the database and hands them to addAuditLogToSRO, which sends them as one batch. The success
 * callback marks the matched rows synced and calls checkAUditTrailList again, so batches repeat
 * until none are left. When the database returns no unsynced rows, the
 * UploadAuditTrailService_Running preference is written as "0". UpdateBackgroundService starts
 * this service only while that preference reads "1".
 */
package com.pelmeren.securemotesmartapp.bgservice;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.AuditModel;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.wrappers.RecordOperationStatus;
import com.pelmeren.securemotesmartapp.wrappers.Request;
import com.pelmeren.securemotesmartapp.wrappers.RequestsList;
import com.pelmeren.securemotesmartapp.wrappers.Result;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteRequestList;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteResponseList;
import com.pelmeren.securemotesmartapp.wrappers.UserDevice;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UploadAuditTrailService extends IntentService {

    private SecuRemoteSmartApp appStorage;
    private MessagesModel messagesModel;

    public UploadAuditTrailService() {
        super("UploadAuditTrailService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The cast needs the application object to be a SecuRemoteSmartApp, or it throws
        // ClassCastException at creation.
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Without a network nothing is read or sent, and the running preference is left as it was.
        if (ApacheUtils.isNetworkAvailable(this)) {
            checkAUditTrailList();
        }
    }

    /**
     * Sends every record in tempModelList in one request list, one Request per record, each keyed
     * by the record's request id. After a success response it marks the matching records synced
     * and checks the database again. So batches keep going out until none are left, a call
     * fails or no record of a batch is marked synced.
     */
    private void addAuditLogToSRO(final ArrayList<AuditModel> tempModelList) {

        List<Request> requestList = new ArrayList<>();
        SecuRemoteRequestList secuRemoteRequestList = new SecuRemoteRequestList();
        secuRemoteRequestList.setProtocolVer(getString(R.string.smart_protocol));

        UserDevice userDevice = new UserDevice();
        // The device id is the UDID with every dash removed, so "ab-cd-ef" is sent as "abcd".
        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
        userDevice.setAppPlatform(getString(R.string.smart_device));
        userDevice.setAppVersion(getString(R.string.smart_app_version));

        secuRemoteRequestList.setUserDevice(userDevice);

        for (AuditModel auditTrailModel : tempModelList) {

            Request request = new Request();
            request.setId(auditTrailModel.getRequestID());
            request.setType("RecordOperationStatus");

            RecordOperationStatus recordOperationStatus = new RecordOperationStatus();
            recordOperationStatus.setSerialNumber(auditTrailModel.getSerailNumber());
            recordOperationStatus.setUserDeviceId(auditTrailModel.getUserUUID());
            // The epoch value is sent as its decimal string.
            recordOperationStatus.setTimestamp(String.valueOf(auditTrailModel.getActualGlobalEpoch()));

            recordOperationStatus.setSource(auditTrailModel.getUserName());
            recordOperationStatus.setType(auditTrailModel.getCommandName());

            // Source stays "App" unless the trimmed user name equals "KeyFob" or "Manual",
            // ignoring case. The untrimmed name is then sent, so " manual " goes out as " manual
            // ", and "Alice" goes out as "App".
            String source = "App";
            if (auditTrailModel.getUserName() != null && auditTrailModel.getUserName().length() > 0){

                if(auditTrailModel.getUserName().trim().equalsIgnoreCase("KeyFob")
                        || auditTrailModel.getUserName().trim().equalsIgnoreCase("Manual")){

                    source = auditTrailModel.getUserName();
                }
            }

            recordOperationStatus.setSource(source);

            // The status is rewritten on the model itself, so the checks below and the error field
            // see the mapped value. An exact "Success", null or blank becomes "0". Otherwise the
            // text is trimmed and "Error Code " is removed, so " Error Code 12 " becomes "12".
            if (auditTrailModel.getStatus() != null && auditTrailModel.getStatus().trim().length() > 0) {

                if (auditTrailModel.getStatus().equals("Success"))
                    auditTrailModel.setStatus("0");
                else
                    auditTrailModel.setStatus(auditTrailModel.getStatus().trim().replace("Error Code ", ""));
            } else
                auditTrailModel.setStatus("0");

            recordOperationStatus.setError(auditTrailModel.getStatus());

            request.setRecordOperationStatus(recordOperationStatus);
            requestList.add(request);

            // The checks run after the request has already been added. If any field of a record
            // fails, that record is taken out of the batch again and stays unsynced.
            if (!ApacheUtils.checkParam("audit trailmodel request id", auditTrailModel.getRequestID(), this) ||
                    !ApacheUtils.checkParam("audit trailmodel SerailNumber", auditTrailModel.getSerailNumber(), this) ||
                    !ApacheUtils.checkParam("audit trailmodel getStatus", auditTrailModel.getStatus(), this) ||
                    !ApacheUtils.checkParam("audit trailmodel CommandName", auditTrailModel.getCommandName(), this) ||
                    !ApacheUtils.checkParam("audit trailmodel UserName", auditTrailModel.getUserName(), this) ||
                    !ApacheUtils.checkParam("audit trailmodel ActualGlobalEpoch", auditTrailModel.getActualGlobalEpoch(), this) ||
                    !ApacheUtils.checkParam("audit trailmodel user uuid", auditTrailModel.getUserUUID(), this)) {
                requestList.remove(requestList.size() - 1);
                continue;
            }
        }

        // An empty batch returns before any request is sent and without resetting the running
        // preference.
        if (requestList.isEmpty())
            return;

        if (!ApacheUtils.checkParam("Utils.getUdid ", Utils.getUdid(), this))
            return;

        RequestsList requests = new RequestsList();
        requests.setRequest(requestList);

        secuRemoteRequestList.setRequests(requests);

        // Logging writes either one summary line or the whole request, serialized as XML, appended
        // to the log file.
        if (ApacheUtils.isAllowSingleLineLogForWebAPI)
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "UploadAuditTrailService", "WS [RecordOperationStatus] : Called.");

        else {

            Serializer serializer = new Persister();

            try {
                // The writer opens in append mode. Any serialization or I/O exception is
                // swallowed, so a logging failure never stops the request below.
                FileWriter writer = new FileWriter(SecuRemoteSmartApp.getLogFilePath(), true);
                serializer.write(secuRemoteRequestList, writer);
            } catch (Exception ignored) {
            }

            SecuRemoteSmartApp.writeNewLineToFile(SecuRemoteSmartApp.getLogFilePath());
        }

        // The Retrofit call is asynchronous, so the results below arrive through this callback
        // after addAuditLogToSRO has returned.
        appStorage.provideRequestApi().recordOperationStatus(secuRemoteRequestList, new Callback<SecuRemoteResponseList>() {

            @Override
            public void success(SecuRemoteResponseList secuRemoteResponselist, Response response) {

                if (secuRemoteResponselist != null) {
                    List<com.pelmeren.securemotesmartapp.wrappers.Response> secuResponse = secuRemoteResponselist.getResponsesList().getResponseList();

                    if (ApacheUtils.isAllowSingleLineLogForWebAPI)
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "UploadAuditTrailService", "WS [RecordOperationStatus] : Got success response.");
                    else {
                        Serializer serializer = new Persister();
                        try {
                            FileWriter writer = new FileWriter(SecuRemoteSmartApp.getLogFilePath(), true);
                            serializer.write(secuRemoteResponselist, writer);
                        } catch (Exception ignored) {
                        }
                        SecuRemoteSmartApp.writeNewLineToFile(SecuRemoteSmartApp.getLogFilePath());
                    }

                    boolean isAnyUpdated = false;
                    if (secuResponse != null) {

                        for (int i = 0; i < secuResponse.size(); i++) {
                            Result result = secuResponse.get(i).getResult();
                            String requestID = secuResponse.get(i).getRequestId();

                            ApacheUtils.printDebugLog(Log.DEBUG, "app audit trail send success " + result.getSuccess());

                            boolean isAllowUpdateAuditTrail = false;
                            // These three server errors count as handled. Their records are marked
                            // synced like successes, so they are not sent again.
                            if (result.getSuccess().equals("False") &&
                                    result.getError() != null &&
                                    (result.getError().equalsIgnoreCase("AssociatedUserDeviceNotFound".trim())
                                            || result.getError().equalsIgnoreCase("SecuRemoteDeviceNotRegistered".trim())
                                            || result.getError().equalsIgnoreCase("UserDeviceNotFound".trim()))) {

                                isAllowUpdateAuditTrail = true;
                            }

                            if (result.getSuccess().equals("True") || isAllowUpdateAuditTrail) {
                                for (AuditModel model : tempModelList) {
                                    // Records match on the trimmed request id, ignoring case.
                                    // Every model sharing that id is marked synced.
                                    if (model.getRequestID() != null && requestID != null && model.getRequestID().trim().equalsIgnoreCase(requestID.trim())) {
                                        appStorage.getDbhelper().updateAuditTrailRecord(model.getId());
                                        isAnyUpdated = true;
                                    }
                                }
                            }
                        }
                    }

                    // If no record was marked synced, the loop stops here without re-reading the
                    // database and without resetting the running preference.
                    if (tempModelList != null)
                        tempModelList.clear();

                    // calling recordOperationStatus service
                    if (isAnyUpdated)
                        checkAUditTrailList();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // On failure the message is only logged. The records stay unsynced for a later
                // run, and the running preference is not reset.
                String meg = "SRO Connection Failure";
                if (retrofitError != null) {
                    meg = retrofitError.getMessage();
                }

                final String failureMessge = meg;
                ApacheUtils.printDebugLog(Log.DEBUG, "app audit trail fail and retrofitError is: " + failureMessge);

                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "UploadAuditTrailService", "WS [RecordOperationStatus] : Failure response = " + meg);
            }
        });
    }

    private void checkAUditTrailList() {

        // Each call reads the unsynced rows again, so records marked synced by the last batch are
        // no longer returned.
        ArrayList<AuditModel> auditTrailModelList = appStorage.getDbhelper().getUnSyncedAuditTrail();
        if (auditTrailModelList != null && auditTrailModelList.size() > 0) {
            addAuditLogToSRO(auditTrailModelList);
        } else {

            if (auditTrailModelList != null && auditTrailModelList.size() > 0)
                auditTrailModelList.clear();

            // Only this path, with no unsynced rows found, writes "0" to the running preference.
            SharedPreferences.Editor auditPref = appStorage.getPreferences().edit();
            auditPref.putString("UploadAuditTrailService_Running", "0");
            auditPref.apply();
        }
    }
}
