/*
 * Runs a background sync of this phone's devices with the web API: an Update call, then an
 * OperableSRDevices call, then a queue of per-account and per-device requests. Each Retrofit
 * callback stores what it receives through appStorage's database helper and shared preferences,
 * then hands over to syncData. syncData takes the next entry from accountidlist (UserList, then
 * UserDeviceList), newSRDevice (SRDeviceInfo) or hashUpdateSerialNumberList (SRDeviceUpdate), so
 * the requests run one after another. Stored devices the server no longer lists are deleted, and
 * changes become alert texts, audit records and broadcasts. When the queues are empty or the
 * network drops, clearAllList refreshes the screen, schedules alerts, empties the queues and sets
 * appStorage.isCalledBackgroundWebService to true.
 */
package com.pelmeren.securemotesmartapp.bgservice;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.util.Log;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.activity.SRDeviceListActivity;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.GeoConstants;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.main.AddSRDeviceScreen;
import com.pelmeren.securemotesmartapp.main.DialogActivity;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.main.SplashScreen;
import com.pelmeren.securemotesmartapp.model.AuditModel;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.wrappers.AuthorizedUserDevice;
import com.pelmeren.securemotesmartapp.wrappers.AvailableSRDeviceUpdates;
import com.pelmeren.securemotesmartapp.wrappers.GroupInfo;
import com.pelmeren.securemotesmartapp.wrappers.Groups;
import com.pelmeren.securemotesmartapp.wrappers.OperableSRDeviceInformation;
import com.pelmeren.securemotesmartapp.wrappers.OperableSRDevices;
import com.pelmeren.securemotesmartapp.wrappers.Request;
import com.pelmeren.securemotesmartapp.wrappers.Requests;
import com.pelmeren.securemotesmartapp.wrappers.Result;
import com.pelmeren.securemotesmartapp.wrappers.SRDeviceInfo;
import com.pelmeren.securemotesmartapp.wrappers.SRDeviceInformation;
import com.pelmeren.securemotesmartapp.wrappers.SRDeviceUpdate;
import com.pelmeren.securemotesmartapp.wrappers.SRDeviceUpdateInfo;
import com.pelmeren.securemotesmartapp.wrappers.SRDeviceUpdateInformation;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteRequest;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteResponse;
import com.pelmeren.securemotesmartapp.wrappers.Update;
import com.pelmeren.securemotesmartapp.wrappers.UserDevice;
import com.pelmeren.securemotesmartapp.wrappers.UserDeviceInformation;
import com.pelmeren.securemotesmartapp.wrappers.UserDeviceList;
import com.pelmeren.securemotesmartapp.wrappers.UserDevices;
import com.pelmeren.securemotesmartapp.wrappers.UserInformation;
import com.pelmeren.securemotesmartapp.wrappers.UserList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * An IntentService, so onHandleIntent runs on a worker thread. The Retrofit calls it starts finish
 * later in callbacks, so the queue fields below carry the state of one run from callback to
 * callback rather than from intent to intent.
 */
public class WebService extends IntentService {
    private SecuRemoteSmartApp appStorage;
    /**
     * Account ID of the user-list entry syncData took most recently; fetchUserDeviceList reads it
     * when saving this phone's own user-device row.
     */
    private String accountid = "";

    /**
     * Loaded in onHandleIntent before checkUpdate runs; the failure callbacks of Update and
     * OperableSRDevices look up their network error text in it.
     */
    private MessagesModel messagesModel;

    /**
     * Serial numbers of stored devices. In OperableSRDevices it starts as every stored device, and
     * each serial the server lists is taken out, so what is left is deleted by removeSRDevice.
     */
    private List<String> existlist;
    /**
     * accountidlist maps a serial to its account ID for the UserList/UserDeviceList queue.
     * newSRDevice maps a serial to its CurrentlyOperableByUserDevice value for the SRDeviceInfo
     * queue. syncData takes one entry from one of them per call.
     */
    private HashMap<String, String> accountidlist, newSRDevice;
    /**
     * Maps a serial to a server update ID that is not yet recorded locally. It is filled from the
     * Update response and is the last queue syncData drains; Hashtable.keys() gives the
     * Enumeration syncData reads from.
     */
    private Hashtable<String, String> hashUpdateSerialNumberList = null;
    /**
     * Sent as the latest update ID in every Update request; no code in this class assigns it after
     * this initializer.
     */
    private String latestSRDeviceUpdateId = "0";
    private static final String WEBSERVICE = "WebService";
    /**
     * Set when a sync step changes which devices the user can see. setHomeScreen and
     * screenManagement read it to choose between restarting at SplashScreen and a plain refresh
     * broadcast, and screenManagement resets it.
     */
    private boolean isRefereshAppScreen = false;
    /**
     * Set by setHomeScreen when it closed a GATT connection. The next displayAlertMessage(true)
     * waits 3000 ms instead of 1000 ms and clears it.
     */
    boolean isAllowDelay = false;

    /**
     * Serials whose enabled state changed during this run, each added once by
     * enableDisableSRDeviceAlert. displayAlertMessage(true) writes them to the AffectedSRSerials
     * preference, and clearAllList then empties the list.
     */
    List<String> lsAffectedSerials = new ArrayList<>();

    public WebService() {
        // WEBSERVICE names the worker thread of the IntentService and is also the tag for this
        // class's log-file lines.
        super(WEBSERVICE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application object supplies the database helper, preferences, request API and shared
        // flags used by every step below.
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding; work arrives only as started intents, which onHandleIntent handles.
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!ApacheUtils.isNetworkAvailable(WebService.this) || appStorage.isAcceptingInvitation()) {
            //isNetworkAvailable checked for verifying internet is connected, if not than well not go for
            // the update which is on-going
            //while an invitation is being accepted the background update is skipped,
            //giving priority to the add device process
            ApacheUtils.printDebugLog(Log.WARN, "ignore update bcz already running");
            // Marks the background update as handled even though it was skipped, using the same
            // flag that clearAllList sets at the end of a full run.
            appStorage.isCalledBackgroundWebService = true;
        } else {
            String AppUDID = null;
            try {
                SharedPreferences sharedpreferences = appStorage.getPreferences();
                // An empty or blank AppUDID means no user is registered on this phone, so no
                // Update is requested.
                AppUDID = sharedpreferences.getString("AppUDID", "");
                if (AppUDID.trim().length() > 0) {
                    // Must be loaded before checkUpdate, because the failure callbacks read
                    // messagesModel.
                    messagesModel = SecuRemoteSmartApp.get(WebService.this).getScreenMessages("commonMessages");
                    checkUpdate();
                } else {
                    ApacheUtils.printDebugLog(Log.WARN, "ignore update bcz user ID is not found");
                    appStorage.isCalledBackgroundWebService = true;
                }
            } catch (Exception e) {
                //if program throw exception than setting true to ignore only
                appStorage.isCalledBackgroundWebService = true;
            }
        }
    }

    /**
     * Starts the chain with an Update request that carries this phone's ID without dashes, the
     * platform and app version strings, a new request ID and latestSRDeviceUpdateId. Every request
     * method in this class builds the same envelope and differs only in the type and body.
     */
    private void checkUpdate() {
        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

        final UserDevice userDevice = new UserDevice();
        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
        String appDevice = getString(R.string.smart_device);
        userDevice.setAppPlatform(appDevice);
        String appVersion = getString(R.string.smart_app_version);
        userDevice.setAppVersion(appVersion);
        secuRemoteRequest.setUserDevice(userDevice);
        final Request request = new Request();
        request.setId(ApacheUtils.getRequestId());
        request.setType("Update");
        final Update userDeviceUpdate = new Update();
        userDeviceUpdate.setLatestSRDeviceUpdateId(latestSRDeviceUpdateId);

        request.setUpdate(userDeviceUpdate);
        final Requests requests = new Requests();
        requests.setRequest(request);
        secuRemoteRequest.setRequests(requests);

        // The request is sent only when all three values pass checkParam; otherwise the else
        // branch marks the run as handled and nothing more happens.
        if (ApacheUtils.checkParam("AppStorage Device Id", Utils.getUdid(), this) &&
                ApacheUtils.checkParam("ApacheUtils Request Id", ApacheUtils.getRequestId(), this) &&
                ApacheUtils.checkParam("ApacheUtils latestSRDeviceUpdateId ", latestSRDeviceUpdateId, this)) {
            // Either one summary line goes to the log file or the whole request is logged,
            // depending on ApacheUtils.isAllowSingleLineLogForWebAPI.
            if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), WEBSERVICE, "WS [Update] : Background update called.");
            } else {
                ApacheUtils.webRequestLogPrint(secuRemoteRequest);
            }
            ApacheUtils.printDebugLog(Log.DEBUG, "go for perform checkUpdate ");
            // Asynchronous Retrofit call; the rest of the chain happens inside callbacks.
            appStorage.provideRequestApi().Update(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
                @Override
                public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                    if (secuRemoteResponse != null) {
                        try {
                            ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                            com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse.getResponses().getResponse();
                            if (secuResponse != null) {

                                try {
                                    if (secuResponse.getUpdateResponse() != null) {
                                        // Stores the server's current epoch together with the
                                        // local clock at receipt; getRealEpochTimeForWeb adds the
                                        // time elapsed since then to stamp audit records. A
                                        // missing or non-numeric value makes Long.valueOf throw,
                                        // and that is caught here so the rest of the response is
                                        // still handled.
                                        String currentEpoch = secuResponse.getUpdateResponse().getCurrentTimeEpoch();
                                        long epochTime = Long.valueOf(currentEpoch);
                                        long currentUtcTime = System.currentTimeMillis();
                                        appStorage.setGlobalEpochTime(epochTime);
                                        appStorage.setGlobalCurrentUtcTime(currentUtcTime);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Result result = secuResponse.getResult();
                                // Success is the exact string "True"; any other value takes the
                                // error branch. On success the flag is not set here, because the
                                // chain goes on in OperableSRDevices.
                                if (result.getSuccess().equals("True")) {
                                    ApacheUtils.printDebugLog(Log.DEBUG, "get response of Update " + result.getSuccess());
                                    AvailableSRDeviceUpdates availableSRDeviceUpdates = secuResponse.getUpdateResponse().getAvailableSRDeviceUpdates();
                                    if (availableSRDeviceUpdates != null) {
                                        List<SRDeviceUpdate> srdeviceupdateModel = availableSRDeviceUpdates.getSrDeviceUpdateList();
                                        if (srdeviceupdateModel != null && srdeviceupdateModel.size() > 0) {
                                            // Rebuilt on every successful Update, so only this
                                            // response's entries are queued.
                                            hashUpdateSerialNumberList = new Hashtable<>();
                                            for (SRDeviceUpdate deviceUpdateModel : srdeviceupdateModel) {
                                                String newUpdateSerailNum = deviceUpdateModel.getSerialNumber();
                                                // A serial is queued only if the device is stored
                                                // locally and its update ID is not already recorded.
                                                // When the response lists a serial twice, the first
                                                // update ID seen is kept.
                                                if (newUpdateSerailNum != null && appStorage.getDbhelper().checkIsDeviceFound(newUpdateSerailNum)
                                                        && appStorage.getDbhelper().IsUpdatedIDNotFound(newUpdateSerailNum, deviceUpdateModel.getUpdateId())) {
                                                    if (!hashUpdateSerialNumberList.containsKey(newUpdateSerailNum)) {
                                                        hashUpdateSerialNumberList.put(newUpdateSerailNum, deviceUpdateModel.getUpdateId());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    ApacheUtils.printDebugLog(Log.DEBUG, "go for perform OperableSRDevices ");
                                    // OperableSRDevices runs whether or not any updates were
                                    // queued; the queued SRDeviceUpdate requests run later from
                                    // syncData.
                                    OperableSRDevices();
                                } else {
                                    if (result.getError() != null) {
                                        ApacheUtils.printDebugLog(Log.DEBUG, "get response of Update " + result.getError());
                                        // With either of these two errors, the stored devices are
                                        // dropped when any exist; otherwise only the isAlreadyUser
                                        // flag or a restore broadcast is handled.
                                        if (result.getError().equalsIgnoreCase("UserDeviceNotFound") || result.getError().equalsIgnoreCase("UserDeviceNotAssociated")) {
                                            existlist = appStorage.getDbhelper().existSRDevicesList(true);
                                            if (existlist != null && existlist.size() > 0) {
                                                SharedPreferences.Editor editorAlreadyUser = appStorage.getPreferences().edit();
                                                // isAlreadyUser is set to true by a successful
                                                // OperableSRDevices and is cleared here because the
                                                // server rejected this phone.
                                                editorAlreadyUser.putBoolean("isAlreadyUser", false);
                                                editorAlreadyUser.apply();

                                                String userUUID = appStorage.getPreferences().getString("AppUDID", "");
                                                // Names collected from every account for this
                                                // AppUDID are appended, comma-separated, after any
                                                // names already waiting in the UserRemovedMeg
                                                // preference.
                                                List<String> nameListFromAllAccount = appStorage.getDbhelper().
                                                        getNameListFromAllAccount(userUUID, false);
                                                if (nameListFromAllAccount != null && nameListFromAllAccount.size() > 0) {

                                                    String listName = appStorage.getPreferences().getString("UserRemovedMeg", "");
                                                    if (listName != null && listName.length() > 0) {
                                                        listName = listName + ", ";
                                                    }

                                                    for (String name : nameListFromAllAccount) {
                                                        listName = listName + name + ", ";
                                                    }

                                                    if (listName.charAt(listName.length() - 1) == ',') {
                                                        listName = listName.substring(0, listName.length() - 1);
                                                    }
                                                    // Clears the pending add and remove alert lists,
                                                    // since every device is being dropped, and sets
                                                    // backgroundsrdeviceremove and isShowlocationalert.
                                                    SharedPreferences.Editor editor1 = appStorage.getPreferences().edit();
                                                    editor1.putString("UserRemovedMeg", listName);
                                                    editor1.putString("AddSRDeviceList", "");
                                                    editor1.putString("backgroundsrdeviceremove", "1");
                                                    editor1.putString("RemoveSRDeviceList", "");
                                                    editor1.putBoolean("segmentuiupdate", false);
                                                    editor1.putBoolean("isShowlocationalert", true);
                                                    editor1.apply();
                                                }
                                                // removeSRDevice(false) deletes each device in
                                                // existlist without remove alerts and sets
                                                // isRefereshAppScreen, so setHomeScreen below takes
                                                // its refresh path. deleteAll then empties the
                                                // database, and commit removes token, expiration and
                                                // user_id before setHomeScreen runs.
                                                removeSRDevice(false);
                                                appStorage.getDbhelper().deleteAll();
                                                appStorage.getPreferences().edit().remove("token").remove("expiration").remove("user_id").commit();
                                                setHomeScreen();
                                            } else {
                                                // With no stored devices, only a user previously
                                                // marked as known needs a screen change, and only
                                                // while the add-device screen is showing.
                                                if (appStorage.getPreferences().getBoolean("isAlreadyUser", false)) {
                                                    SharedPreferences.Editor editorAlreadyUser = appStorage.getPreferences().edit();
                                                    editorAlreadyUser.putBoolean("isAlreadyUser", false);
                                                    editorAlreadyUser.apply();

                                                    //no local devices but isAlreadyUser is true, so update
                                                    //home screen when currentActivityContext is AddSRDeviceScreen
                                                    if (SecuRemoteSmart.currentActivityContext != null && SecuRemoteSmart.currentActivityContext instanceof AddSRDeviceScreen) {
                                                        isRefereshAppScreen = true;
                                                        setHomeScreen();
                                                    }
                                                } else {
                                                    // During an account restore, the server's error
                                                    // message is broadcast on the update-failed action.
                                                    if (appStorage.isRestoreAccountRunning) {
                                                        updateBroadCastWebServiceFailed("com.pelmeren.hickorysmart.ACTION_UPDATE_SERVICE_FAIL", result.getErrorMessage());
                                                    }
                                                }
                                            }
                                        }
                                        // An error result that has an error text ends the run here
                                        // without calling OperableSRDevices.
                                        appStorage.isCalledBackgroundWebService = true;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            appStorage.isCalledBackgroundWebService = true;
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), WEBSERVICE, "WS [Update] : Exception = " + e.getMessage());
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    //if retrofit is failed than well set true that the background update service has completed
                    appStorage.isCalledBackgroundWebService = true;

                    // The localized network error text is what gets broadcast during a restore.
                    // meg is only replaced by the Retrofit message afterwards, and that message
                    // goes only to the log file.
                    String meg = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess").getValue();

                    if (appStorage.isRestoreAccountRunning) {
                        updateBroadCastWebServiceFailed("com.pelmeren.hickorysmart.ACTION_UPDATE_SERVICE_FAIL", meg);
                    }
                    if (retrofitError != null) {
                        meg = retrofitError.getMessage();
                    }
                    if (retrofitError != null) {
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), WEBSERVICE, "WS [Update] : Failure response = " + meg);
                    }
                }
            });
        } else {
            appStorage.isCalledBackgroundWebService = true;
        }
    }

    //OperableSRDevices receives the list of operable devices, updates the local copies and queues
    //new devices for SRDeviceInfo and their accounts for the user list sync
    private void OperableSRDevices() {
        // The request carries only the phone identity and a request ID, with no body.
        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

        final UserDevice userDevice = new UserDevice();
        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
        String appDevice = getString(R.string.smart_device);
        userDevice.setAppPlatform(appDevice);
        String appVersion = getString(R.string.smart_app_version);
        userDevice.setAppVersion(appVersion);
        secuRemoteRequest.setUserDevice(userDevice);
        final Request request = new Request();
        request.setId(ApacheUtils.getRequestId());
        request.setType("OperableSRDevices");
        final Requests requests = new Requests();
        requests.setRequest(request);
        secuRemoteRequest.setRequests(requests);

        if (ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(), this) &&
                ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), this)) {
            if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), WEBSERVICE, "WS [OperableSRDevices] : Background call.");
            } else {
                ApacheUtils.webRequestLogPrint(secuRemoteRequest);
            }
            appStorage.provideRequestApi().OperableSRDevices(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
                @Override
                public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                    if (secuRemoteResponse != null) {
                        try {
                            ApacheUtils.webResponseLogPrint(secuRemoteResponse);

                            com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse.getResponses().getResponse();
                            if (secuResponse != null) {
                                Result result = secuResponse.getResult();
                                ApacheUtils.printDebugLog(Log.DEBUG, "OperableSRDevices done");
                                // A success marks the user as known and reloads existlist with
                                // existAllSRDevicesList(true). Each serial the server lists is
                                // removed from it below, which leaves the devices to delete.
                                if (result.getSuccess().equals("True")) {
                                    SharedPreferences.Editor editorAlreadyUser = appStorage.getPreferences().edit();
                                    editorAlreadyUser.putBoolean("isAlreadyUser", true);
                                    editorAlreadyUser.apply();
                                    existlist = appStorage.getDbhelper().existAllSRDevicesList(true);
                                    OperableSRDevices operableSRDevices = secuResponse.getOperableSRDevices();
                                    if (operableSRDevices != null) {
                                        List<OperableSRDeviceInformation> opdeviceList = operableSRDevices.getOperableSRDeviceInformationList();
                                        // Replaced for each successful response, so only serials
                                        // from this response are queued for SRDeviceInfo.
                                        newSRDevice = new HashMap<>();
                                        if (opdeviceList != null && opdeviceList.size() > 0) {
                                            for (OperableSRDeviceInformation opdeviceInfoModel : opdeviceList) {
                                                String operableSRSerialNumber = opdeviceInfoModel.getSerialNumber();
                                                String CurrentlyOperableByUserDevice = null;
                                                if (opdeviceInfoModel.getCurrentlyOperableByUserDevice() != null) {
                                                    CurrentlyOperableByUserDevice = opdeviceInfoModel.getCurrentlyOperableByUserDevice();
                                                }
                                                // A known device gets its stored state refreshed. An
                                                // unknown device is inserted and queued for
                                                // SRDeviceInfo and for the user-list sync.
                                                if (existlist.contains(operableSRSerialNumber)) {
                                                    // A missing or empty ANT network ID becomes "0000",
                                                    // which checkBridgeAssignRemoveAlertMeg handles as
                                                    // no bridge assigned.
                                                    String antID = "0000";
                                                    if (opdeviceInfoModel.getAntNetworkId() != null && opdeviceInfoModel.getAntNetworkId().length() > 0) {
                                                        antID = opdeviceInfoModel.getAntNetworkId();
                                                    }

                                                    // Serials starting with SRB-33 or SRB-44 skip the
                                                    // bridge check, as they do in forcingSRDeviceInfo,
                                                    // sendAntNetworkID and addSRDeviceforAlertRemoteOpe.
                                                    if (!operableSRSerialNumber.startsWith("SRB-33") && !operableSRSerialNumber.startsWith("SRB-44")) {
                                                        checkBridgeAssignRemoveAlertMeg(antID, operableSRSerialNumber);
                                                    }

                                                    // Three-state value for the database: -1 when the
                                                    // server omits AllowDirect, 1 for exactly "True", 0
                                                    // for any other text. disabledType below follows the
                                                    // same rule.
                                                    int allowDirectType = -1;
                                                    if (opdeviceInfoModel.getAllowDirect() != null) {
                                                        if (opdeviceInfoModel.getAllowDirect().equals("True")) {
                                                            allowDirectType = 1;
                                                        } else {
                                                            allowDirectType = 0;
                                                        }
                                                    }

                                                    int disabledType = -1;
                                                    if (opdeviceInfoModel.getDisabled() != null) {
                                                        if (opdeviceInfoModel.getDisabled().equals("True")) {
                                                            disabledType = 1;
                                                        } else {
                                                            disabledType = 0;
                                                        }
                                                    }

                                                    // The stored operable flag is compared with the
                                                    // server value; a missing stored value and a changed
                                                    // value both force a screen refresh.
                                                    String isOperable = appStorage.getDbhelper().getIsCurrentlyOperableByUserDeviceAsString(operableSRSerialNumber);

                                                    //no local operable value found
                                                    if (isOperable == null || isOperable.length() == 0) {
                                                        isRefereshAppScreen = true;
                                                        // With a null state, checkOperableMeg adds no
                                                        // home-screen entry and no alert.
                                                        checkOperableMeg(operableSRSerialNumber, null);
                                                    } else {
                                                        // check current operable value is not equals from passing web parameter value.
                                                        if (!isOperable.toLowerCase().equalsIgnoreCase(CurrentlyOperableByUserDevice.toLowerCase())) {
                                                            isRefereshAppScreen = true;
                                                            SharedPreferences.Editor editor1 = appStorage.getPreferences().edit();
                                                            // backgroundsrdeviceremove is set to "1" here, as
                                                            // removeRecord also does, whenever a device's
                                                            // visible state changes.
                                                            editor1.putString("backgroundsrdeviceremove", "1");
                                                            editor1.apply();

                                                            //check present Operable value.
                                                            // List will be store the serial numbers and avoid duplication entry in alert.
                                                            checkOperableMeg(operableSRSerialNumber, CurrentlyOperableByUserDevice);
                                                        }
                                                    }

                                                    // Written on every pass for a known device, whether
                                                    // or not the operable value changed.
                                                    appStorage.getDbhelper().updateSRDeviceInfo(operableSRSerialNumber, antID, allowDirectType, disabledType, CurrentlyOperableByUserDevice,
                                                            opdeviceInfoModel.getConnected(),
                                                            opdeviceInfoModel.getStatus(), opdeviceInfoModel.getSignalStrength(), opdeviceInfoModel.getBatteryLevel());

                                                    if (existlist != null && existlist.size() > 0) {
                                                        // Taking the serial out now keeps it from being
                                                        // deleted by removeSRDevice at the end of this
                                                        // callback. checkOperableMeg above still saw it in
                                                        // existlist.
                                                        existlist.remove(operableSRSerialNumber);
                                                    }

                                                    // Account IDs are compared ignoring case and
                                                    // surrounding spaces. A device that moved to another
                                                    // account is removed locally and then handled like a
                                                    // new device.
                                                    String curAccountId = appStorage.getDbhelper().getAccountIDFromSerialNumber(operableSRSerialNumber).trim();
                                                    if (curAccountId != null && opdeviceInfoModel.getAccountId() != null && !opdeviceInfoModel.getAccountId().trim().equalsIgnoreCase(curAccountId.trim())) {
                                                        removeRecord(operableSRSerialNumber, true);
                                                        //the device moved to another account, so the home screen device has to be set again
                                                        if (SecuRemoteSmart.home_screen_device_name.equalsIgnoreCase(operableSRSerialNumber)) {
                                                            isRefereshAppScreen = true;
                                                            ApacheUtils.printDebugLog(Log.WARN, "setHomeScreen() from operable");
                                                            setHomeScreen();
                                                        }
                                                        // Serials already queued from this response are
                                                        // skipped, so a serial listed twice is inserted
                                                        // once.
                                                        boolean containsKey = false;
                                                        if (newSRDevice.size() > 0) {
                                                            containsKey = newSRDevice.containsKey(operableSRSerialNumber);
                                                        }
                                                        if (!containsKey) {
                                                            // Only serials that Messages.isSupportDevice accepts
                                                            // are stored and queued; all others are ignored.
                                                            if (Messages.isSupportDevice(operableSRSerialNumber, false)) {
                                                                appStorage.getDbhelper().insertOperableWebDeviceInfoList(operableSRSerialNumber, opdeviceInfoModel.getName(),
                                                                        Utils.getUdid(), opdeviceInfoModel.getAccountId());
                                                                newSRDevice.put(operableSRSerialNumber, CurrentlyOperableByUserDevice);
                                                                // Both branches add the serial only when it has no
                                                                // account entry yet, so the first account queued for
                                                                // a serial is the one kept.
                                                                if (accountidlist == null) {
                                                                    accountidlist = new HashMap<>();
                                                                }
                                                                if (accountidlist != null && accountidlist.size() > 0) {
                                                                    if (accountidlist.get(operableSRSerialNumber) == null) {
                                                                        accountidlist.put(operableSRSerialNumber, opdeviceInfoModel.getAccountId());
                                                                    }
                                                                } else {
                                                                    accountidlist.put(operableSRSerialNumber, opdeviceInfoModel.getAccountId());
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    boolean containsKey = false;
                                                    if (newSRDevice != null && newSRDevice.size() > 0) {
                                                        containsKey = newSRDevice.containsKey(operableSRSerialNumber);
                                                    }

                                                    if (!containsKey) {
                                                        if (Messages.isSupportDevice(operableSRSerialNumber, false)) {
                                                            appStorage.getDbhelper().insertOperableWebDeviceInfoList(operableSRSerialNumber, opdeviceInfoModel.getName(),
                                                                    Utils.getUdid(), opdeviceInfoModel.getAccountId());
                                                            newSRDevice.put(operableSRSerialNumber, CurrentlyOperableByUserDevice);
                                                            if (accountidlist == null) {
                                                                accountidlist = new HashMap<>();
                                                            }
                                                            if (accountidlist != null && accountidlist.size() > 0) {
                                                                if (accountidlist.get(operableSRSerialNumber) == null) {
                                                                    accountidlist.put(operableSRSerialNumber, opdeviceInfoModel.getAccountId());
                                                                }
                                                            } else {
                                                                accountidlist.put(operableSRSerialNumber, opdeviceInfoModel.getAccountId());
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            // Broadcast only when the server listed at least one
                                            // device, with showremotestatus as the value.
                                            updateBroadCastWebService("com.pelmeren.hickorysmart.ACTION_STATUS", "showremotestatus");
                                        }

                                        // Called for any non-null OperableSRDevices block, even
                                        // when its device list is null or empty.
                                        Utils.updateDeviceGroupsAndAssignment(appStorage, opdeviceList);

                                    }
                                } else {
                                    if (appStorage.isRestoreAccountRunning) {
                                        updateBroadCastWebServiceFailed("com.pelmeren.hickorysmart.ACTION_UPDATE_SERVICE_FAIL", result.getErrorMessage());
                                    }
                                }
                                // Runs after success and error results alike: devices left in
                                // existlist are deleted with remove alerts, the add/remove alert
                                // is scheduled, and syncData starts draining the queues.
                                removeSRDevice(true);
                                displayAlertMessage(false);
                                syncData(false, "", "");
                            }

                        } catch (Exception e) {
                            // An exception while handling the response ends the run without
                            // calling syncData.
                            appStorage.isCalledBackgroundWebService = true;
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), WEBSERVICE, "WS [OperableSRDevices] : Exception = " + e.getMessage());
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    //if retrofit is failed than well set true that the background update service has completed
                    appStorage.isCalledBackgroundWebService = true;

                    String meg = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess").getValue();
                    if (appStorage.isRestoreAccountRunning) {
                        updateBroadCastWebServiceFailed("com.pelmeren.hickorysmart.ACTION_UPDATE_SERVICE_FAIL", meg);
                    }
                    if (retrofitError != null) {
                        meg = retrofitError.getMessage();
                    }
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), WEBSERVICE, "WS [OperableSRDevices] : Failure response = " + meg);
                }
            });
        } else {
            appStorage.isCalledBackgroundWebService = true;
        }
    }

    /**
     * Second step for a queued account, reached from fetchUserList. It fetches and stores the
     * account's user devices and then calls syncData for the next queue entry; srno is the serial
     * the account was queued under.
     */
    private void fetchUserDeviceList(final String accountidID, final boolean isUserListUpdateAllow, final String updateSRDeviceSerialNumber, final String updateID, final String srno) {
        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

        final UserDevice userDevice = new UserDevice();
        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
        String appDevice = getString(R.string.smart_device);
        userDevice.setAppPlatform(appDevice);
        String appVersion = getString(R.string.smart_app_version);
        userDevice.setAppVersion(appVersion);
        secuRemoteRequest.setUserDevice(userDevice);
        final Request request = new Request();
        request.setId(ApacheUtils.getRequestId());
        request.setType("UserDeviceList");
        final UserDeviceList userDeviceList = new UserDeviceList();
        userDeviceList.setAccountId(accountidID);
        request.setUserDeviceList(userDeviceList);
        final Requests requests = new Requests();
        requests.setRequest(request);
        secuRemoteRequest.setRequests(requests);

        if (ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(), this) &&
                ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), this) &&
                ApacheUtils.checkParam("accountidID", accountidID, this)) {

            if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), WEBSERVICE, "WS [UserDeviceList] : Background call.");
            } else {
                ApacheUtils.webRequestLogPrint(secuRemoteRequest);
            }
            appStorage.provideRequestApi().userDeviceList(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
                @Override
                public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                    if (secuRemoteResponse != null) {
                        try {
                            ApacheUtils.webResponseLogPrint(secuRemoteResponse);

                            com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse.getResponses().getResponse();
                            if (secuResponse != null) {
                                Result result = secuResponse.getResult();
                                if (result.getSuccess().equals("True")) {
                                    UserDevices userDevices = secuResponse.getUserDevices();
                                    List<UserDeviceInformation> userDeviceInformationList = userDevices != null ? userDevices.getUserDeviceInformationList() : null;
                                    if (userDevices != null && userDeviceInformationList != null && userDeviceInformationList.size() > 0) {

                                        // Set only when the account came from an SRDeviceUpdate
                                        // for a device that uses the full user fetch; it compares
                                        // users and records the update ID for that device.
                                        if (isUserListUpdateAllow) {
                                            // IDs are stored without dashes and trimmed before
                                            // they are compared with this account's list in the
                                            // database; for example, "ab-12-cd" becomes "ab12cd".
                                            List<String> newUserList = new ArrayList<>();
                                            for (UserDeviceInformation SROModel : userDeviceInformationList) {
                                                if (SROModel != null) {
                                                    String SRoUserID = SROModel.getId();
                                                    if (SRoUserID != null && SRoUserID.length() > 0) {
                                                        SRoUserID = SRoUserID.replace("-", "").trim();
                                                        newUserList.add(SRoUserID);
                                                    }
                                                }
                                            }

                                            List<String> existUserList = appStorage.getDbhelper().getUserDeviceList(accountidID, "0");
                                            // On a mismatch, the device is flagged with
                                            // UserListupdateWithDevice(serial, 1).
                                            if (Utils.isRecordsMismatch(newUserList, existUserList)) {
                                                appStorage.getDbhelper().UserListupdateWithDevice(updateSRDeviceSerialNumber, 1);
                                            }
                                            // updatedHashID stores this update ID against the
                                            // serial; the Update handler skips a serial once
                                            // IsUpdatedIDNotFound reports its ID as known.
                                            if (updateID != null && updateID.length() > 0) {
                                                appStorage.getDbhelper().updatedHashID(updateSRDeviceSerialNumber, updateID);
                                            }
                                        }

                                        // All user devices are stored for the account, whether or
                                        // not the comparison above ran.
                                        appStorage.getDbhelper().insertUserDeviceList(userDeviceInformationList, accountidID);

                                        for (int i = 0; i < userDeviceInformationList.size(); i++) {
                                            String id = userDeviceInformationList.get(i).getId();
                                            String deviceName = userDeviceInformationList.get(i).getName();
                                            // The row whose ID matches this phone's ID also saves
                                            // the phone's own device name and user ID, under the
                                            // accountid field and the queued serial.
                                            if (id != null && id.equalsIgnoreCase(Utils.getUdid())) {
                                                String userId = userDeviceInformationList.get(i).getUserId();
                                                appStorage.getDbhelper().insertUserDeviceInfo(accountid, srno, deviceName, userId);
                                            }
                                        }
                                    }
                                }
                                // syncData is called after any non-null response, successful or
                                // not, so the queue keeps moving.
                                syncData(false, "", "");
                            }
                        } catch (Exception e) {
                            appStorage.isCalledBackgroundWebService = true;
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), WEBSERVICE, "WS [UserDeviceList] : Exception = " + e.getMessage());
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    String meg = "SRO Connection Failure";
                    if (retrofitError != null) {
                        meg = retrofitError.getMessage();
                    }
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), WEBSERVICE, "WS [UserDeviceList] : Failure response = " + meg);
                    // A failure also moves on to the next queue entry instead of ending the run.
                    syncData(false, "", "");
                }
            });
        } else {
            appStorage.isCalledBackgroundWebService = true;
        }
    }

    /**
     * Handles one newSRDevice entry: it fetches full information for a newly operable device,
     * stores it with the operable value from the queue, and calls syncData.
     */
    private void forcingSRDeviceInfo(final String passingSerialNumber, final String CurrentlyOperableByUserDevice) {
        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

        final UserDevice userDevice = new UserDevice();
        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
        String appDevice = getString(R.string.smart_device);
        userDevice.setAppPlatform(appDevice);
        String appVersion = getString(R.string.smart_app_version);
        userDevice.setAppVersion(appVersion);
        secuRemoteRequest.setUserDevice(userDevice);
        final Request request = new Request();
        request.setId(ApacheUtils.getRequestId());
        request.setType("SRDeviceInfo");
        final SRDeviceInfo srDeviceInfo = new SRDeviceInfo();
        srDeviceInfo.setSerialNumber(passingSerialNumber);
        request.setSrDeviceInfo(srDeviceInfo);
        final Requests requests = new Requests();
        requests.setRequest(request);
        secuRemoteRequest.setRequests(requests);

        if (ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(), this) &&
                ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), this) &&
                ApacheUtils.checkParam("passing Serial Number", passingSerialNumber, this)) {

            if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), WEBSERVICE, "WS [SRDeviceInfo] : Background call.");
            } else {
                ApacheUtils.webRequestLogPrint(secuRemoteRequest);
            }

            appStorage.provideRequestApi().srDeviceInfo(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
                @Override
                public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                    if (secuRemoteResponse != null) {
                        try {


                            if (ApacheUtils.isShowSRDeviceInfoLog) {
                                ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                            } else {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), WEBSERVICE, "WS [SRDeviceInfo] : Got Response for - " + passingSerialNumber);
                            }

                            com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse.getResponses().getResponse();
                            if (secuResponse != null) {
                                Result result = secuResponse.getResult();
                                if (result.getSuccess().equals("True")) {
                                    SRDeviceInformation srDeviceInformation = secuResponse.getSrDeviceInformation();
                                    if (srDeviceInformation != null) {
                                        // Stores the server's device information with the fixed
                                        // values passed here and the operable flag taken from
                                        // OperableSRDevices, then marks the device's registration
                                        // as done.
                                        appStorage.getDbhelper().insertSRDeviceInfo(srDeviceInformation, "6666666666", 0, CurrentlyOperableByUserDevice);
                                        appStorage.getDbhelper().SRDeviceRegistrarDone(passingSerialNumber);
                                        // A bridge gets a bridge-assigned audit record, and the
                                        // new device's alias is appended to the AddSRDeviceList
                                        // alert list.
                                        if (!passingSerialNumber.startsWith("SRB-33") && !passingSerialNumber.startsWith("SRB-44") && appStorage.getDbhelper().isBridge(passingSerialNumber)) {
                                            addSRDeviceforAlertRemoteOpe(passingSerialNumber);
                                        }
                                        addRemoveSRDeviceALrt(passingSerialNumber, "AddSRDeviceList");
                                        isRefereshAppScreen = true;

                                        // Serials starting with PAD or SRD-01 also rebuild the
                                        // background scan list and send padlocklistupdate.
                                        if (passingSerialNumber.startsWith("PAD") || passingSerialNumber.startsWith("SRD-01")) {
                                            appStorage.backgroundScanSRDeviceList = appStorage.getDbhelper().getPadDevicesList();
                                            updateBroadCastWebService("com.pelmeren.hickorysmart.ACTION_AUTO_UNLOCK", "padlocklistupdate");
                                        }

                                        // Added to the home screen list once, except for SRD-01
                                        // devices; adding a device clears the non-operable-only
                                        // state.
                                        if (appStorage.homeScreenSRDeviceList != null && !appStorage.homeScreenSRDeviceList.contains(passingSerialNumber)) {
                                            //SRD-01 devices are not added to the home screen list
                                            if (!passingSerialNumber.startsWith("SRD-01")) {
                                                appStorage.updateIsNonOperableOnly(false);
                                                appStorage.homeScreenSRDeviceList.add(passingSerialNumber);
                                            }
                                        }

                                        // Each group is created for the device's account if it is
                                        // missing and is linked to the device as a DeviceGroup.
                                        Groups groups = srDeviceInformation.getGroups();
                                        if (groups != null) {
                                            List<GroupInfo> groupList = groups.getGroupList();
                                            if (groupList != null) {
                                                for (GroupInfo dGroup : groupList) {
                                                    if (dGroup != null) {
                                                        String accId = appStorage.getDbhelper().getAccountIDFromSerialNumber(srDeviceInformation.getSerialNumber());
                                                        appStorage.getDbhelper().insertGroupIfNotExist(dGroup, accId, "DeviceGroup");
                                                        appStorage.getDbhelper().insertIntoDeviceGroup(dGroup, srDeviceInformation.getSerialNumber(), accId);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // When full SRDeviceInfo logging is off, an unsuccessful
                                    // response is still logged in full.
                                    if (!ApacheUtils.isShowSRDeviceInfoLog) {
                                        ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                                    }
                                }
                                syncData(false, "", "");
                            }
                        } catch (Exception e) {
                            appStorage.isCalledBackgroundWebService = true;
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), WEBSERVICE, "WS [SRDeviceInfo] : Exception = " + e.getMessage());
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    String meg = "SRO Connection Failure";
                    if (error != null) {
                        meg = error.getMessage();
                    }
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), WEBSERVICE, "WS [SRDeviceInfo] : Failure response = " + meg);
                    syncData(false, "", "");
                }
            });
        } else {
            appStorage.isCalledBackgroundWebService = true;
        }
    }

    /**
     * Handles one hashUpdateSerialNumberList entry: it fetches the device's changes, stores the
     * bridge, local-auth and disabled values, chooses how the device's users are refreshed, and
     * then calls syncData.
     */
    private void fetchSRDeviceUpdate(final String updateSRDeviceSerialNumber, final String updateID) {
        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

        final UserDevice userDevice = new UserDevice();
        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
        String appDevice = getString(R.string.smart_device);
        userDevice.setAppPlatform(appDevice);
        String appVersion = getString(R.string.smart_app_version);
        userDevice.setAppVersion(appVersion);
        secuRemoteRequest.setUserDevice(userDevice);
        final Request request = new Request();
        request.setId(ApacheUtils.getRequestId());
        request.setType("SRDeviceUpdate");
        final SRDeviceUpdateInfo srDeviceUpdateInfo = new SRDeviceUpdateInfo();
        srDeviceUpdateInfo.setSerialNumber(updateSRDeviceSerialNumber);
        request.setSrDeviceUpdate(srDeviceUpdateInfo);
        final Requests requests = new Requests();
        requests.setRequest(request);
        secuRemoteRequest.setRequests(requests);

        if (ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(), this) &&
                ApacheUtils.checkParam("updateSRDevice Serial number", updateSRDeviceSerialNumber, this) &&
                ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), this)) {

            if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), WEBSERVICE, "WS [SRDeviceUpdate] : Background call for - " + updateSRDeviceSerialNumber);
            } else {
                ApacheUtils.webRequestLogPrint(secuRemoteRequest);
            }

            appStorage.provideRequestApi().SRDeviceUpdate(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
                @Override
                public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                    try {
                        if (secuRemoteResponse != null) {
                            ApacheUtils.webResponseLogPrint(secuRemoteResponse);

                            com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse.getResponses().getResponse();
                            if (secuResponse != null) {
                                Result result = secuResponse.getResult();
                                // Becomes true only for devices that
                                // Messages.isAllow100UsersSupport accepts. syncData passes it to
                                // the user-list request, so the update ID is recorded after the
                                // user lists arrive.
                                boolean isAllowUpdateDone = false;
                                if (result.getSuccess().equals("True")) {
                                    SRDeviceUpdateInformation srDeviceUpdateInformation = secuResponse.getSrDeviceUpdateInformation();
                                    if (srDeviceUpdateInformation != null) {
                                        appStorage.getDbhelper().updateSRDeviceInfo1(updateSRDeviceSerialNumber, srDeviceUpdateInformation.getAssignedBridge(),
                                                srDeviceUpdateInformation.getLocalAuthEnabled(), srDeviceUpdateInformation.getDisabled());

                                        String acid = appStorage.getDbhelper().getAccountIDFromSerialNumber(updateSRDeviceSerialNumber);
                                        if (acid != null && acid.trim().length() > 0) {
                                            if (accountidlist == null) {
                                                accountidlist = new HashMap<>();
                                            }
                                            // Those devices get their users through a full
                                            // UserList/UserDeviceList fetch. Other devices take
                                            // the authorized users from this response, and their
                                            // update ID is recorded at once.
                                            if (Messages.isAllow100UsersSupport(updateSRDeviceSerialNumber)) {
                                                isAllowUpdateDone = true;
                                                if (accountidlist != null && accountidlist.size() > 0) {
                                                    if (accountidlist.get(updateSRDeviceSerialNumber) == null) {
                                                        accountidlist.put(updateSRDeviceSerialNumber, acid);
                                                    }
                                                } else {
                                                    accountidlist.put(updateSRDeviceSerialNumber, acid);
                                                }
                                            } else {
                                                List<AuthorizedUserDevice> authorizedUserDeviceList = srDeviceUpdateInformation.getAuthorizedUserDevices().getAuthorizedUserDeviceList();
                                                if (authorizedUserDeviceList != null && authorizedUserDeviceList.size() > 0) {
                                                    // The account is queued only when
                                                    // insertUpdatedUserDeviceList returns true.
                                                    if (appStorage.getDbhelper().insertUpdatedUserDeviceList(authorizedUserDeviceList, acid, updateSRDeviceSerialNumber)) {
                                                        if (accountidlist != null && accountidlist.size() > 0) {
                                                            if (accountidlist.get(updateSRDeviceSerialNumber) == null) {
                                                                accountidlist.put(updateSRDeviceSerialNumber, acid);
                                                            }
                                                        } else {
                                                            accountidlist.put(updateSRDeviceSerialNumber, acid);
                                                        }
                                                    }
                                                }
                                                appStorage.getDbhelper().updatedHashID(updateSRDeviceSerialNumber, updateID);
                                            }
                                        }
                                    }
                                }
                                // Example: for serial S with update ID 7 on a device that uses the
                                // full fetch, S's account is queued and syncData(true, S, "7")
                                // sends UserList for it; fetchUserDeviceList then compares users
                                // and stores 7 for S.
                                syncData(isAllowUpdateDone, updateSRDeviceSerialNumber, updateID);
                            }
                        }
                    } catch (Exception e) {
                        appStorage.isCalledBackgroundWebService = true;
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), WEBSERVICE, "WS [SRDeviceUpdate] : Exception = " + e.getMessage());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    String meg = "SRO Connection Failure";
                    if (retrofitError != null) {
                        meg = retrofitError.getMessage();
                    }
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), WEBSERVICE, "WS [SRDeviceUpdate] : Failure response = " + meg);
                    syncData(false, "", "");
                }
            });
        } else {
            appStorage.isCalledBackgroundWebService = true;
        }
    }

    /**
     * Takes one entry per call, in this priority: accountidlist (UserList, then UserDeviceList),
     * newSRDevice (SRDeviceInfo), then hashUpdateSerialNumberList (SRDeviceUpdate). Request
     * callbacks hand back to syncData, so the requests run one after another. Example: with {A:
     * acc1}, {B} and {C: 12} queued, the order is UserList and UserDeviceList for acc1,
     * SRDeviceInfo for B, SRDeviceUpdate for C, then clearAllList. The arguments reach only the
     * user-list request.
     */
    private void syncData(boolean isUserListUpdateAllow, String updateSRDeviceSerialNumber, String updateID) {
        if (accountidlist != null && accountidlist.size() > 0) {
            Iterator<Map.Entry<String, String>> entries = accountidlist.entrySet().iterator();
            // HashMap order, so which entry goes first is not defined. The entry is removed before
            // its request is sent, so it cannot be taken twice.
            Map.Entry<String, String> entry = entries.next();
            String serialNumber = entry.getKey();
            accountid = entry.getValue();
            accountidlist.remove(serialNumber);
            // No network, or an invitation being accepted, stops the whole chain and empties every
            // queue through clearAllList.
            if (ApacheUtils.isNetworkAvailable(WebService.this) && !appStorage.isAcceptingInvitation()) {
                ApacheUtils.printDebugLog(Log.DEBUG, "go for perform fetchUserList ");
                fetchUserList(accountid, serialNumber, isUserListUpdateAllow, updateSRDeviceSerialNumber, updateID);
            } else {
                clearAllList();
            }
        } else if (newSRDevice != null && newSRDevice.size() > 0) {
            Iterator<Map.Entry<String, String>> entries = newSRDevice.entrySet().iterator();
            Map.Entry<String, String> entry = entries.next();
            String operableSRSerialNumber = entry.getKey();
            String CurrentlyOperableByUserDevice = entry.getValue();
            newSRDevice.remove(operableSRSerialNumber);
            ApacheUtils.printDebugLog(Log.DEBUG, "go for perform SRDeviceInfo ");
            if (ApacheUtils.isNetworkAvailable(WebService.this) && !appStorage.isAcceptingInvitation()) {
                forcingSRDeviceInfo(operableSRSerialNumber, CurrentlyOperableByUserDevice);
            } else {
                clearAllList();
            }
        } else if (hashUpdateSerialNumberList != null && !hashUpdateSerialNumberList.isEmpty() && hashUpdateSerialNumberList.size() > 0) {
            Enumeration<String> enumKey = hashUpdateSerialNumberList.keys();
            String updatedSerialNumber = enumKey.nextElement();
            ApacheUtils.printDebugLog(Log.DEBUG, "go for perform SRDeviceUpdate " + updatedSerialNumber);
            if (ApacheUtils.isNetworkAvailable(WebService.this)) {
                fetchSRDeviceUpdate(updatedSerialNumber, hashUpdateSerialNumberList.get(updatedSerialNumber));
                hashUpdateSerialNumberList.remove(updatedSerialNumber);
            } else {
                clearAllList();
            }
        } else {
            // All queues are empty, so the run finishes.
            clearAllList();
            ApacheUtils.printDebugLog(Log.DEBUG, "all beckground sync done ");
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), WEBSERVICE, "All background sync done.");
        }
    }

    /**
     * Ends a run. setHomeScreen applies any pending screen change, and displayAlertMessage(true)
     * saves lsAffectedSerials before that list is cleared here; then every queue is emptied and
     * the run is marked as handled. Called at normal completion and when the network or invitation
     * state stops the chain.
     */
    private void clearAllList() {
        setHomeScreen();
        displayAlertMessage(true);
        if (lsAffectedSerials != null) {
            lsAffectedSerials.clear();
        }
        if (hashUpdateSerialNumberList != null) {
            hashUpdateSerialNumberList.clear();
        }
        if (newSRDevice != null) {
            newSRDevice.clear();
        }
        if (existlist != null) {
            existlist.clear();
        }
        if (accountidlist != null) {
            accountidlist.clear();
        }
        appStorage.isCalledBackgroundWebService = true;
    }

    /**
     * Compares the server's ANT network ID with the stored one, ignoring the first two characters
     * of IDs six or more characters long other than "0000". Example: stored "XY1234" and server
     * "AB1234" both compare as "1234", so nothing changes. Stored "0000" and server "AB1234"
     * differ, so the bridge is marked assigned with an audit record. A server "0000" against a
     * different stored ID marks it unassigned.
     */
    private void checkBridgeAssignRemoveAlertMeg(String antNetworkId, String operableSRSerialNumber) {
        boolean isUpdateBridgeStatus = false;
        //Drop the first two characters of antNetworkId for compare
        if (antNetworkId != null && !antNetworkId.equalsIgnoreCase("0000") && antNetworkId.length() >= 6) {
            antNetworkId = antNetworkId.substring(2, antNetworkId.length()).trim();
        }

        String ant_NWID = appStorage.getDbhelper().getANTNWID(operableSRSerialNumber.trim());
        //Drop the first two characters of ant_NWID for compare
        if (ant_NWID != null && !ant_NWID.equalsIgnoreCase("0000") && ant_NWID.length() >= 6) {
            ant_NWID = ant_NWID.substring(2, ant_NWID.length()).trim();
        }

        // Both IDs must be non-empty; an empty stored ID skips the comparison entirely.
        if (ant_NWID != null && ant_NWID.length() > 0 && antNetworkId != null && antNetworkId.length() > 0 && !ant_NWID.equalsIgnoreCase(antNetworkId)) {
            if (!antNetworkId.equalsIgnoreCase("0000")) {
                appStorage.getDbhelper().updateAssignBridge(operableSRSerialNumber, true);
                isUpdateBridgeStatus = true;
                addSRDeviceforAlertRemoteOpe(operableSRSerialNumber);
            } else {
                appStorage.getDbhelper().updateAssignBridge(operableSRSerialNumber, false);
                removeSRDeviceforAlertRemoteOpe(operableSRSerialNumber);
                isUpdateBridgeStatus = true;
            }
        }

        // After any change, segmentuiupdate is set, and the new ID is sent to the device if it is
        // the one connected.
        if (isUpdateBridgeStatus) {
            SharedPreferences.Editor editor = appStorage.getPreferences().edit();
            editor.putBoolean("segmentuiupdate", true);
            editor.apply();

            if (operableSRSerialNumber != null && operableSRSerialNumber.length() > 0) {
                sendAntNetworkID(operableSRSerialNumber);
            }
        }
    }

    /**
     * Acts only when the BDA connection is up and finished, not in debug or indirect mode, for
     * this same serial and not SRB-33/SRB-44, and appStorage.isStatusAll() is false. It calls
     * checkANTNWID(false), then starts ConfigureAntNetworkID when the database or the connection's
     * ANT flags call for it and no local operation is running, marking the local operation as
     * running first.
     */
    private void sendAntNetworkID(String operableSRSerialNumber) {
        if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected() &&
                operableSRSerialNumber.equalsIgnoreCase(SecuRemoteSmart.BDA.getDeviceSerialNumber()) && !SecuRemoteSmart.BDA.getDeviceSerialNumber().startsWith("SRB-33") &&
                !SecuRemoteSmart.BDA.getDeviceSerialNumber().startsWith("SRB-44") && SecuRemoteSmart.BDA.isConectionDone && !SecuRemoteSmart.BDA.isDebugInformation && !SecuRemoteSmart.BDA.islocalindirect) {
            if (!appStorage.isStatusAll()) {
                SecuRemoteSmart.BDA.checkANTNWID(false);
                if (appStorage.getDbhelper().isANTNWIDupdated(operableSRSerialNumber) || (SecuRemoteSmart.BDA.isAntNWID && SecuRemoteSmart.BDA.isant_nwid)) {
                    ApacheUtils.printDebugLog(Log.WARN, "BDA: go for perform ConfigureAntNetworkID");
                    if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                        SecuRemoteSmart.BDA.setLocalOpeRunning(true);
                        SecuRemoteSmart.BDA.isConfigureAntNetworkID = true;
                        SecuRemoteSmart.BDA.checkAndPerformCommand("ConfigureAntNetworkID");
                    }
                }
            }
        }
    }

    /**
     * Schedules the add/remove alert 4000 ms later when its preference is set (default true) and
     * devices exist; the alert shows only if the app is still running then. With isFromClearList,
     * it also saves the affected serials and schedules the enable/disable alert after 1000 ms, or
     * once after 3000 ms when setHomeScreen closed a GATT connection.
     */
    private void displayAlertMessage(boolean isFromClearList) {
        boolean isalert = appStorage.getPreferences().getBoolean("isDisplayAlertForAddRemoveSRDevice", true);
        if (isalert) {
            if (appStorage.getDbhelper().isdeviceAvailable()) {
                // new Handler() attaches to the Looper of the calling thread, so this must run on
                // a thread that has one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (appStorage.isAppRunning()) {
                            Utils.checkGiveMegAddRemoveSRDevice(WebService.this, appStorage);
                        }
                    }
                }, 4000);
            }
        }

        if (isFromClearList) {
            int delayTime = 1000;
            if (isAllowDelay) {
                isAllowDelay = false;
                delayTime = 3000;
            }
            boolean isalertEnableDiable = appStorage.getPreferences().getBoolean("isDisplayAlertForEnableDisableSRDevice", true);
            if (isalertEnableDiable) {
                if (appStorage.getDbhelper().isdeviceAvailable()) {
                    final SharedPreferences.Editor edit = appStorage.getPreferences().edit();
                    // lsAffectedSerials.toString() gives the list's bracketed text, for example
                    // "[S1, S2]", which goes through Utils.getValuesFromArrayList before it is
                    // saved.
                    edit.putString("AffectedSRSerials", Utils.getValuesFromArrayList(lsAffectedSerials.toString()));
                    edit.apply();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (appStorage.isAppRunning()) {
                                Utils.checkGiveMegEnableDisableSRDevice(WebService.this, appStorage);
                            }
                        }
                    }, delayTime);
                }
            }
        }
    }


    /**
     * Writes a bridge-assigned audit record unless the serial starts with SRB-33 or SRB-44.
     */
    private void addSRDeviceforAlertRemoteOpe(String number) {
        if (!number.startsWith("SRB-33") && !number.startsWith("SRB-44")) {
            AddAuditLog(number, getString(R.string.bridge_assigned_audit_trial));
        }
    }

    /**
     * Appends the device's alias to the comma-separated list stored under opeType and turns the
     * add/remove alert on. Example: stored "Front" plus alias "Back" gives "Front, Back". A device
     * with no alias is left out, and the flag is not touched.
     */
    private void addRemoveSRDeviceALrt(String number, String opeType) {
        String SRDeviceList = appStorage.getPreferences().getString(opeType, "");
        String DeviceAlisName = appStorage.getDbhelper().getAliasName(number);
        if (SRDeviceList != null && DeviceAlisName != null && DeviceAlisName.length() > 0) {
            if (SRDeviceList != null && SRDeviceList.length() > 0) {
                SRDeviceList = SRDeviceList + ", ";
            }
            SRDeviceList = SRDeviceList + DeviceAlisName;
            SharedPreferences.Editor editor = appStorage.getPreferences().edit();
            editor.putBoolean("isDisplayAlertForAddRemoveSRDevice", true);
            editor.putString(opeType, SRDeviceList.trim());
            editor.apply();
        }
    }

    /**
     * Appends to the enable/disable lists the same way addRemoveSRDeviceALrt does, and also
     * records the serial once in lsAffectedSerials, even when the device has no alias.
     */
    private void enableDisableSRDeviceAlert(String number, String opeType) {
        String SRDeviceList = appStorage.getPreferences().getString(opeType, "");
        String DeviceAlisName = appStorage.getDbhelper().getAliasName(number);
        if (lsAffectedSerials != null && !lsAffectedSerials.contains(number)) {
            lsAffectedSerials.add(number);
        }
        if (SRDeviceList != null && DeviceAlisName != null && DeviceAlisName.length() > 0) {
            if (SRDeviceList != null && SRDeviceList.length() > 0) {
                SRDeviceList = SRDeviceList + ", ";
            }
            SRDeviceList = SRDeviceList + DeviceAlisName;
            SharedPreferences.Editor editor = appStorage.getPreferences().edit();
            editor.putBoolean("isDisplayAlertForEnableDisableSRDevice", true);
            editor.putString(opeType, SRDeviceList.trim());
            editor.apply();
        }
    }

    /**
     * Writes a bridge-unassigned audit record for the serial.
     */
    private void removeSRDeviceforAlertRemoteOpe(String number) {
        String DeviceSerialNumbers = appStorage.getPreferences().getString("SRDeviceListForRemoteOpeDisable", "").trim();
        AddAuditLog(number, getString(R.string.bridge_unassigned_audit_trial));
    }

    /**
     * With a refresh pending, drops the BLE link to a device that is no longer stored, then passes
     * the stored device list to screenManagement, waiting 2000 ms when a GATT connection was
     * closed. With no refresh pending, a running app gets a refreshdevucelist broadcast when
     * segmentuiupdate is true (default true).
     */
    private void setHomeScreen() {
        if (isRefereshAppScreen) {
            SharedPreferences.Editor editor = appStorage.getPreferences().edit();
            editor.putBoolean("segmentuiupdate", false);
            editor.apply();
            // Nothing more happens while GeoConstants.IS_EMAIL or Utils.isFirmwareButtonPressed is
            // set; segmentuiupdate is already cleared and isRefereshAppScreen stays set.
            if (!GeoConstants.IS_EMAIL && !Utils.isFirmwareButtonPressed) {
                final List<String> existlist1 = appStorage.getDbhelper().existSRDevicesList(true);
                isAllowDelay = false;
                try {
                    // For a device that is no longer stored and is not connected,
                    // scanStartStop(false, false) is called when a local operation is running.
                    if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getDeviceSerialNumber() != null &&
                            !existlist1.contains(SecuRemoteSmart.BDA.getDeviceSerialNumber())) {
                        if (!SecuRemoteSmart.BDA.isConnected()) {

                            if (SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                                SecuRemoteSmart.BDA.scanStartStop(false, false);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A connected device that is no longer stored is disconnected and its GATT closed;
                // isAllowDelay then delays screenManagement and the enable/disable alert.
                if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected() &&
                        SecuRemoteSmart.BDA.getDeviceSerialNumber() != null &&
                        !existlist1.contains(SecuRemoteSmart.BDA.getDeviceSerialNumber())) {

                    SecuRemoteSmart.BDA.isOpeRunning = false;
                    if (SecuRemoteSmart.BDA.getmBluetoothGatt() != null) {
                        SecuRemoteSmart.BDA.getmBluetoothGatt().disconnect();
                        SecuRemoteSmart.BDA.getmBluetoothGatt().close();
                    }
                    isAllowDelay = true;
                }

                if (isAllowDelay) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            screenManagement(existlist1);
                        }
                    }, 2000);
                } else {
                    screenManagement(existlist1);
                }
            }
        } else {
            if (appStorage.isAppRunning()) {
                if (appStorage.getPreferences().getBoolean("segmentuiupdate", true)) {
                    updateBroadCastWebService("com.pelmeren.hickorysmart.ACTION_AUTO_UNLOCK", "refreshdevucelist");
                }
            }
        }
    }

    /**
     * When the app is running and devices remain, a home device that was removed is replaced by
     * the first entry of existSRDevicesList(false), or else by the first stored device, and the
     * app restarts at SplashScreen; otherwise refereshDeviceListScreen runs. With no devices left
     * and a refresh pending, SplashScreen starts as well. When the app is not running, the first
     * stored device is saved as the home_screen_device_name preference.
     */
    private void screenManagement(List<String> existlist) {
        if (appStorage.isAppRunning()) {
            if (existlist != null && existlist.size() > 0) {
                if (SecuRemoteSmart.home_screen_device_name != null &&
                        !existlist.contains(SecuRemoteSmart.home_screen_device_name)) {
                    List<String> nonBridge = appStorage.getDbhelper().existSRDevicesList(false);
                    if (nonBridge != null && nonBridge.size() > 0) {
                        SecuRemoteSmart.home_screen_device_name = nonBridge.get(0);
                    } else {
                        SecuRemoteSmart.home_screen_device_name = existlist.get(0);
                    }
                    ApacheUtils.printDebugLog(Log.WARN, "launch splash screen with sr no " + SecuRemoteSmart.home_screen_device_name);
                    Intent myintent = new Intent(this, SplashScreen.class);
                    myintent.putExtra("issplacescreload", true);
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service, and
                    // CLEAR_TASK with it drops the current activity stack.
                    myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(myintent);
                } else {
                    refereshDeviceListScreen();
                }
                // Reset only after refereshDeviceListScreen, which acts only while the flag is
                // still set.
                isRefereshAppScreen = false;
            } else {
                if (isRefereshAppScreen) {
                    ApacheUtils.printDebugLog(Log.WARN, "launch splash screen bcoz existlist looks null or size is zero");
                    Intent adddevicescree = new Intent(this, SplashScreen.class);
                    adddevicescree.putExtra("issplacescreload", true);
                    adddevicescree.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    adddevicescree.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(adddevicescree);
                }
                isRefereshAppScreen = false;
            }
        } else {
            isRefereshAppScreen = false;
            if (existlist != null && existlist.size() > 0) {
                SharedPreferences.Editor editor1 = appStorage.getPreferences().edit();
                editor1.putString("home_screen_device_name", existlist.get(0));
                editor1.apply();
            }
        }
    }

    /**
     * With a refresh pending, broadcasts refreshdevucelist when the device list screen is showing
     * or no activity is open, and restarts at SplashScreen from the add-device screen; any other
     * open screen is left alone.
     */
    private void refereshDeviceListScreen() {
        if (SecuRemoteSmart.currentActivityContext != null && isRefereshAppScreen) {
            if (appStorage.isActivityOpen()) {
                if (SecuRemoteSmart.currentActivityContext instanceof SRDeviceListActivity) {
                    updateBroadCastWebService("com.pelmeren.hickorysmart.ACTION_AUTO_UNLOCK", "refreshdevucelist");
                } else {
                    //if currentActivityContext is AddSRDeviceScreen
                    if (SecuRemoteSmart.currentActivityContext instanceof AddSRDeviceScreen) {
                        ApacheUtils.printDebugLog(Log.WARN, "refereshDeviceListScreen() launch splash bcoz currentcontext is AddSRDeviceScreen");
                        Intent adddevicescree = new Intent(this, SplashScreen.class);
                        adddevicescree.putExtra("issplacescreload", true);
                        adddevicescree.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        adddevicescree.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(adddevicescree);
                    }
                }
            } else {
                //when app running but no activity is open
                updateBroadCastWebService("com.pelmeren.hickorysmart.ACTION_AUTO_UNLOCK", "refreshdevucelist");
            }
        }
    }

    /**
     * Deletes every serial still in existlist, first taking it off the home screen list, then
     * empties existlist and flags a refresh. removeRecord does not touch existlist, so the list
     * stays unchanged during the loop. A null or empty existlist does nothing.
     */
    private void removeSRDevice(boolean isAllowRemoveAlert) {
        if (existlist != null && existlist.size() > 0) {
            for (String removeSerialNumber : existlist) {
                if (appStorage.homeScreenSRDeviceList != null && appStorage.homeScreenSRDeviceList.contains(removeSerialNumber)) {
                    appStorage.homeScreenSRDeviceList.remove(removeSerialNumber);
                }
                removeRecord(removeSerialNumber, isAllowRemoveAlert);
            }

            if (existlist != null && existlist.size() > 0) {
                existlist.clear();
            }
            isRefereshAppScreen = true;
        }
    }

    /**
     * Removes one device: its per-device preferences, its geofences, its database rows, its
     * account when it was the last device there, and its serial in the two remote-operation lists.
     */
    private void removeRecord(String serialNumber, boolean isAllowRemoveAlert) {
        ApacheUtils.printDebugLog(Log.WARN, "removeRecord sr no " + serialNumber);

        clearpreference(serialNumber);// clear shared preferences for device

        // Must run before the database delete below, because addRemoveSRDeviceALrt reads the alias
        // from the database.
        if (isAllowRemoveAlert) {
            addRemoveSRDeviceALrt(serialNumber, "RemoveSRDeviceList");
        }

        String ListAdd = appStorage.getPreferences().getString("SRDeviceListForRemoteOpeEnable", "");
        String ListRemove = appStorage.getPreferences().getString("SRDeviceListForRemoteOpeDisable", "");

        if (appStorage.getDbhelper().isDeviceExistsForGeofence(serialNumber.trim())) {
            // Geofences are removed by a separate GeofenceRemovalService, which is given the
            // serial.
            Intent geoFenceRemovalServiceIntent = new Intent(this, GeofenceRemovalService.class);
            geoFenceRemovalServiceIntent.putExtra("PassedDevice", serialNumber);
            startService(geoFenceRemovalServiceIntent);
        }

        // remove device record form web and ble
        String accountID = appStorage.getDbhelper().getAccountIDFromSerialNumber(serialNumber);
        appStorage.getDbhelper().deleteDeviceFromBLEandWeb(accountID, serialNumber, true);
        // When the account has no devices left, it is removed from the validated accounts. If the
        // removed serial was the home device, the admin validation and the admin and account IDs
        // held by appStorage are cleared too.
        if (appStorage.getDbhelper().getDeviceCounts(accountID) < 1) {
            appStorage.getDbhelper().deletedValidatedAccounts(accountID);
            if (serialNumber != null && SecuRemoteSmart.home_screen_device_name != null &&
                    serialNumber.equalsIgnoreCase(SecuRemoteSmart.home_screen_device_name)) {
                appStorage.setAdminValidated(false);
                appStorage.setAdminId("");
                appStorage.setAccountId("");
            }
        }


        // The serial is cut out of the comma-separated list, and one stray comma is fixed.
        // Examples: "S1,S2,S3" minus S2 gives "S1,,S3", then "S1,S3"; "S1,S2" minus S1 gives
        // ",S2", then "S2"; minus S2 gives "S1,", then "S1".
        if (ListAdd.contains(serialNumber)) {
            ListAdd = ListAdd.replace(serialNumber, "").trim();
            if (ListAdd.length() > 0) {
                if (ListAdd.charAt(0) == ',') {
                    ListAdd = ListAdd.substring(1);
                } else if (ListAdd.charAt(ListAdd.length() - 1) == ',') {
                    ListAdd = ListAdd.substring(0, ListAdd.length() - 1);
                } else {
                    ListAdd = ListAdd.replace(",,", ",");
                }
            }
        }
        if (ListRemove.contains(serialNumber)) {
            ListRemove = ListRemove.replace(serialNumber, "").trim();
            if (ListRemove.length() > 0) {
                if (ListRemove.charAt(0) == ',') {
                    ListRemove = ListRemove.substring(1);
                } else if (ListRemove.charAt(ListRemove.length() - 1) == ',') {
                    ListRemove = ListRemove.substring(0, ListRemove.length() - 1);
                } else {
                    ListRemove = ListRemove.replace(",,", ",");
                }
            }
        }

        SharedPreferences.Editor editor = appStorage.getPreferences().edit();
        editor.putString("SRDeviceListForRemoteOpeEnable", ListAdd.trim());
        editor.putString("SRDeviceListForRemoteOpeDisable", ListRemove.trim());
        editor.putString("backgroundsrdeviceremove", "1");
        editor.apply();

        // PAD and SRD-01 serials also rebuild the background scan list.
        if (serialNumber.startsWith("PAD") || serialNumber.startsWith("SRD-01")) {
            appStorage.backgroundScanSRDeviceList = appStorage.getDbhelper().getPadDevicesList();
        }
    }

    /**
     * Removes the per-device activation keys. DEVKIT serials also lose four keys, each made of a
     * string resource with its spaces removed, an underscore and the serial. commit writes
     * synchronously before removeRecord continues.
     */
    private void clearpreference(String serinumber) {
        String Storepreference = serinumber;
        SharedPreferences.Editor editor = appStorage.getPreferences().edit();
        editor.remove("givealertforactivated_" + Storepreference);
        editor.remove("activated_" + Storepreference);
        if (Storepreference.startsWith("DEVKIT")) {
            editor.remove(getString(R.string.relay).replace(" ", "") + "_" + Storepreference);
            editor.remove(getString(R.string.solenoid).replace(" ", "") + "_" + Storepreference);
            editor.remove(getString(R.string.motor).replace(" ", "") + "_" + Storepreference);
            editor.remove(getString(R.string.lightcontrol).replace(" ", "") + "_" + Storepreference);
        }
        editor.commit();
    }

    /**
     * Turns the stored remote-operation enable and disable serial lists into one message, keeping
     * only devices that getIsCurrentlyOperableByUserDevice reports as operable. A running app
     * shows it at once through alert; otherwise it is saved under meg with isdisplayremoteopealert
     * set.
     */
    private void displayALertForRemoteOperation(boolean isAppRunning) {
        boolean isEnableRemoteMode = false;
        boolean isDisableRemoteMode = false;

        SharedPreferences.Editor editor = appStorage.getPreferences().edit();
        ApacheUtils.printDebugLog(Log.WARN, "displayALertForRemoteOperation");
        String ListAdd = appStorage.getPreferences().getString("SRDeviceListForRemoteOpeEnable", "");
        String enableRemoteModeSRnumberaliasList = "";

        List<String> list;
        if (ListAdd != null && ListAdd.trim().length() > 0) {
            // Split on "," only, so entries keep any spaces around them.
            list = Arrays.asList(ListAdd.split(","));

            List<String> listTemp = new ArrayList<>();
            for (String number : list) {
                boolean isOpeAllow = appStorage.getDbhelper().getIsCurrentlyOperableByUserDevice(number);
                if (isOpeAllow) {
                    listTemp.add(number);
                }
            }
            list = listTemp;

            if (list != null && list.size() > 0) {
                for (String number : list) {
                    if (number != null && number.length() > 0) {
                        String alias = appStorage.getDbhelper().getAliasName(number);
                        if (alias != null && alias.length() > 0) {
                            if (enableRemoteModeSRnumberaliasList != null && enableRemoteModeSRnumberaliasList.length() > 0) {
                                enableRemoteModeSRnumberaliasList = enableRemoteModeSRnumberaliasList + ", " + alias.trim();
                            } else {
                                enableRemoteModeSRnumberaliasList = alias.trim();
                            }
                        }
                    }
                }

                // The list is cleared in the editor here, but the editor is applied below only
                // when a message results.
                editor.putString("SRDeviceListForRemoteOpeEnable", "");
                if (list != null && list.size() > 0) {
                    isEnableRemoteMode = true;
                    List<String> bridgeList = appStorage.getDbhelper().getBridgeAlisName(list);

                    if (bridgeList != null && bridgeList.size() > 0) {
                        // Message choice: one device and one bridge name uses the singular form
                        // with that bridge; several devices and one bridge name use the plural
                        // form with it; otherwise the plural form without a bridge. With no bridge
                        // names, one device uses the singular form with "SR Bridge".
                        if (list.size() == 1 && bridgeList.size() == 1) {
                            enableRemoteModeSRnumberaliasList = Messages.getRemoteOperationEnableMessageIs(bridgeList.get(0), enableRemoteModeSRnumberaliasList);
                        } else if (list.size() > 1 && bridgeList.size() == 1) {
                            enableRemoteModeSRnumberaliasList = Messages.getRemoteOperationEnableMessageAre(false, bridgeList.get(0), enableRemoteModeSRnumberaliasList, this);
                        } else {
                            enableRemoteModeSRnumberaliasList = Messages.getRemoteOperationEnableMessageAre(true, "", enableRemoteModeSRnumberaliasList, this);
                        }
                    } else {
                        if (list.size() == 1) {
                            enableRemoteModeSRnumberaliasList = Messages.getRemoteOperationEnableMessageIs("SR Bridge", enableRemoteModeSRnumberaliasList);
                        } else {
                            enableRemoteModeSRnumberaliasList = Messages.getRemoteOperationEnableMessageAre(true, "", enableRemoteModeSRnumberaliasList, this);
                        }
                    }
                }
            }
        }

        String ListRemove = appStorage.getPreferences().getString("SRDeviceListForRemoteOpeDisable", "");
        String disableRemoteModeSRnumberaliasList = "";

        // Same steps for the disable list, using the disable message forms.
        if (ListRemove != null && ListRemove.trim().length() > 0) {
            list = Arrays.asList(ListRemove.split(","));

            List<String> listTemp = new ArrayList<>();
            for (String number : list) {
                boolean isOpeAllow = appStorage.getDbhelper().getIsCurrentlyOperableByUserDevice(number);
                if (isOpeAllow) {
                    listTemp.add(number);
                }
            }
            list = listTemp;
            if (list != null && list.size() > 0) {
                for (String number : list) {
                    boolean isOpeAllow = appStorage.getDbhelper().getIsCurrentlyOperableByUserDevice(number);
                    if (isOpeAllow) {
                        if (number != null && number.length() > 0) {
                            String alias = appStorage.getDbhelper().getAliasName(number);
                            if (alias != null && alias.length() > 0) {
                                if (disableRemoteModeSRnumberaliasList != null && disableRemoteModeSRnumberaliasList.length() > 0) {
                                    disableRemoteModeSRnumberaliasList = disableRemoteModeSRnumberaliasList + ", " + alias.trim();
                                } else {
                                    disableRemoteModeSRnumberaliasList = alias.trim();
                                }
                            }
                        }
                    }
                }

                editor.putString("SRDeviceListForRemoteOpeDisable", "");
                if (list != null && list.size() > 0) {
                    isDisableRemoteMode = true;
                    List<String> bridgeList = appStorage.getDbhelper().getBridgeAlisName(list);

                    if (bridgeList != null && bridgeList.size() > 0) {
                        if (list.size() == 1 && bridgeList.size() == 1) {
                            disableRemoteModeSRnumberaliasList = Messages.getRemoteOperationDisableMessagesIs(bridgeList.get(0), disableRemoteModeSRnumberaliasList);
                        } else if (list.size() > 1 && bridgeList.size() == 1) {
                            disableRemoteModeSRnumberaliasList = Messages.getRemoteOperationDisableMessageAre(false, bridgeList.get(0), disableRemoteModeSRnumberaliasList, this);
                        } else {
                            disableRemoteModeSRnumberaliasList = Messages.getRemoteOperationDisableMessageAre(true, "", disableRemoteModeSRnumberaliasList, this);
                        }
                    } else {
                        if (list.size() == 1) {
                            disableRemoteModeSRnumberaliasList = Messages.getRemoteOperationDisableMessagesIs("SR Bridge", disableRemoteModeSRnumberaliasList);
                        } else {
                            disableRemoteModeSRnumberaliasList = Messages.getRemoteOperationDisableMessageAre(true, "", disableRemoteModeSRnumberaliasList, this);
                        }
                    }
                }
            }
        }

        String meg;
        if (isEnableRemoteMode && isDisableRemoteMode) {
            // When both apply, the enable text comes first, on its own line.
            meg = enableRemoteModeSRnumberaliasList + "\n" + disableRemoteModeSRnumberaliasList;
        } else if (isEnableRemoteMode) {
            meg = enableRemoteModeSRnumberaliasList;
        } else if (isDisableRemoteMode) {
            meg = disableRemoteModeSRnumberaliasList;
        } else {
            meg = "";
        }

        if (meg != null && meg.length() > 0) {
            // A shown alert clears any stored message; otherwise the message waits in preferences.
            if (isAppRunning) {
                editor.putBoolean("isdisplayremoteopealert", false);
                editor.putString("meg", "");
                editor.apply();

                alert(getString(R.string.smart_alert_sro_remotemode_title), meg);
            } else {
                editor.putBoolean("isdisplayremoteopealert", true);
                editor.putString("meg", meg);
                editor.apply();
            }
        }
    }

    /**
     * Opens DialogActivity with a single button; FLAG_ACTIVITY_NEW_TASK is needed because the
     * start comes from the application rather than from an activity.
     */
    private void alert(String title, String meg) {
        Intent notificationActivityIntent = new Intent(getBaseContext(), DialogActivity.class);
        notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationActivityIntent.putExtra("Title", title);
        notificationActivityIntent.putExtra("Content", meg);
        notificationActivityIntent.putExtra("isSingleButton", true);
        getApplication().startActivity(notificationActivityIntent);
    }

    /**
     * First step for a queued account: fetches and stores the account's users and their groups,
     * then calls fetchUserDeviceList with the same arguments for the second step.
     */
    private void fetchUserList(final String accId, final String serialNumber, final boolean isUserListUpdateAllow, final String updateSRDeviceSerialNumber, final String updateID) {
        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

        final UserDevice userDevice = new UserDevice();
        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
        String appDevice = getString(R.string.smart_device);
        userDevice.setAppPlatform(appDevice);
        String appVersion = getString(R.string.smart_app_version);
        userDevice.setAppVersion(appVersion);
        secuRemoteRequest.setUserDevice(userDevice);
        final Request request = new Request();
        request.setId(ApacheUtils.getRequestId());
        request.setType("UserList");
        final UserList userList = new UserList();
        userList.setAccountId(accId);
        request.setUserList(userList);
        final Requests requests = new Requests();
        requests.setRequest(request);
        secuRemoteRequest.setRequests(requests);
        if (ApacheUtils.checkParam("secuRemoteSmartApp Device ID", Utils.getUdid(), this) &&
                ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), this)) {

            if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), WEBSERVICE, "WS [UserList] : Called.");
            } else {
                ApacheUtils.webRequestLogPrint(secuRemoteRequest);
            }

            appStorage.provideRequestApi().userList(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
                @Override
                public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                    if (secuRemoteResponse != null) {
                        ApacheUtils.webResponseLogPrint(secuRemoteResponse);

                        com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse.getResponses().getResponse();
                        if (secuResponse != null) {
                            Result result = secuResponse.getResult();
                            if (result.getSuccess().equals("True")) {
                                ArrayList<UserInformation> userList = (ArrayList<UserInformation>) secuResponse.getUsers().getUsersInformationList();
                                if (userList != null && userList.size() > 0) {
                                    appStorage.getDbhelper().insertUserList(userList, accId);
                                    for (UserInformation userInfo : userList) {
                                        Groups groups = userInfo.getGroups();
                                        if (groups != null) {
                                            List<GroupInfo> groupList = groups.getGroupList();
                                            if (groupList != null) {
                                                for (GroupInfo dGroup : groupList) {
                                                    if (dGroup != null) {
                                                        // Each group is created for the user's own account
                                                        // if it is missing and is linked to the user as a
                                                        // UserGroup.
                                                        appStorage.getDbhelper().insertGroupIfNotExist(dGroup, userInfo.getAccountId(), "UserGroup");
                                                        appStorage.getDbhelper().insertIntoUserGroup(dGroup, userInfo.getId(), userInfo.getAccountId());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Only a successful result goes on to fetchUserDeviceList.
                                fetchUserDeviceList(accId, isUserListUpdateAllow, updateSRDeviceSerialNumber, updateID, serialNumber);
                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    String meg = "SRO Connection Failure";
                    if (retrofitError != null) {
                        meg = retrofitError.getMessage();
                    }
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "Webservice", "WS [UserList] : Failure response = " + meg);
                    // On failure, the error is logged and appStorage's invitation-accepting flag
                    // is cleared.
                    appStorage.setIsAcceptingInvitation(false);
                }
            });
        }
    }

    /**
     * Stores a local audit record of a bridge change made from this phone: serial, phone ID, a
     * success status, local time text, corrected server epoch, the command text and the serial's
     * account. The user name is looked up by this phone's ID within that account, or else by the
     * serial. When Utils.isCheckSyncAuditTrail("") is true, the command name is blanked and isSync
     * is 0.
     */
    private void AddAuditLog(String serialNumber, String assignedStatus) {
        AuditModel model = new AuditModel();
        model.setSerailNumber(serialNumber);
        model.setType("");
        model.setUserUUID(Utils.getUdid());
        model.setStatus("Success");
        model.setError("0");
        model.setTime(getTimeOpe());
        model.setActualGlobalEpoch(getRealEpochTimeForWeb());
        model.setCommandAlis(assignedStatus);
        model.setCommandName(assignedStatus);
        model.setAccountID(appStorage.getDbhelper().getAccountIDFromSerialNumber(model.getSerailNumber()));
        String username = appStorage.getDbhelper().getUserNameUsinguuid(model.getUserUUID(), model.getAccountID());
        if (username == null || username.length() == 0) {
            username = appStorage.getDbhelper().getUserNameFromSrNo(model.getSerailNumber());
        }
        model.setUserName(username);
        if (Utils.isCheckSyncAuditTrail("")) {
            model.setCommandName("");
            model.setIsSync(0);
        } else {
            model.setIsSync(1);
        }
        appStorage.getDbhelper().insertauditrecord(model);
    }

    /**
     * Formats the current local time as weekday, month, day and year, followed by HH:mm on a
     * 24-hour device or by hh:mm with an AM/PM marker otherwise. The 24-hour pattern uses US
     * names; the 12-hour pattern uses the default locale.
     */
    private String getTimeOpe() {
        long timeInMillis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        boolean is24HourFormat = DateFormat.is24HourFormat(appStorage);
        SimpleDateFormat format;
        if (is24HourFormat) {
            format = new SimpleDateFormat("EEE MMM dd yyyy, HH:mm", Locale.US);
        } else {
            format = new SimpleDateFormat("EEE MMM dd yyyy, hh:mm a");
        }
        return format.format(calendar.getTime());
    }

    /**
     * Server epoch from the last Update response plus whole seconds elapsed on the local clock
     * since then. Example: epoch 1000 stored with a local time of 5,000,000 ms and called at
     * 5,012,500 ms gives 12,500 / 1000 = 12, so it returns 1012. Before any Update has stored
     * these values, the result depends on appStorage's defaults.
     */
    private long getRealEpochTimeForWeb() {
        long diffInMs = System.currentTimeMillis() - appStorage.getGlobalCurrentUtcTime();
        return appStorage.getGlobalEpochTime() + (diffInMs / 1000);
    }

    /**
     * Sends a broadcast with the value in the errorCode extra; receivers tell messages apart by
     * the action.
     */
    private void updateBroadCastWebService(String action, String value) {
        Intent intent = new Intent(action);
        intent.putExtra("errorCode", value);
        sendBroadcast(intent);
    }

    /**
     * Same body as updateBroadCastWebService; used for the update-failed action with an error
     * text.
     */
    private void updateBroadCastWebServiceFailed(String action, String value) {
        Intent intent = new Intent(action);
        intent.putExtra("errorCode", value);
        sendBroadcast(intent);
    }

    /**
     * Applies a changed operable state; a null state does nothing. Boolean.valueOf is true only
     * for "true" in any letter case. Operable: the serial is added to the home screen list if it
     * is not in existlist and is not a non-operable type, and an enable alert is queued. Not
     * operable: it is removed if it is in existlist, and a disable alert is queued. From
     * OperableSRDevices the serial is still in existlist, so there only the removal changes the
     * home list.
     */
    private void checkOperableMeg(String operableSRSerialNumber, String strState) {
        if (strState != null) {
            boolean isOperable = Boolean.valueOf(strState.toLowerCase());
            if (isOperable) {
                if (existlist != null && !existlist.contains(operableSRSerialNumber)) {
                    //do not add if device is  Non Operable device
                    if (!Messages.isNonOperableDeviece(operableSRSerialNumber)) {
                        appStorage.homeScreenSRDeviceList.add(operableSRSerialNumber);
                    }
                }
                enableDisableSRDeviceAlert(operableSRSerialNumber, "EnableSRDeviceList");
            } else {
                if (existlist != null && existlist.contains(operableSRSerialNumber)) {
                    appStorage.homeScreenSRDeviceList.remove(operableSRSerialNumber);
                }
                enableDisableSRDeviceAlert(operableSRSerialNumber, "DisableSRDeviceList");
            }
        }
    }
}
