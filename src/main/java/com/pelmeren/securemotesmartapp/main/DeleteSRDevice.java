/*
 * Runs a device delete as a chain of callbacks. showDeleteWarningDialog asks first, then goes
 * straight to deleteMe, validates online through ValidateLogin, or opens ValidateAdminDetails; the
 * last two come back through the host into onValidateCompleted or validateLoginOnline. deleteMe
 * checks that the app's validated account owns this device, then sends DeregisterSRDevice and, on
 * a True result, runs deleteSRDevice 500 ms later. Several steps read and reset the admin ID,
 * account ID and validated flag held on SecuRemoteSmartApp. Each instance is built for one serial
 * number and alias and holds the progress dialog between steps.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.bgservice.GeofenceRemovalService;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.dbhelper.BleDbHelper;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.wrappers.DeregisterSRDevice;
import com.pelmeren.securemotesmartapp.wrappers.Request;
import com.pelmeren.securemotesmartapp.wrappers.Requests;
import com.pelmeren.securemotesmartapp.wrappers.Result;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteRequest;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteResponse;
import com.pelmeren.securemotesmartapp.wrappers.UserDevice;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Deletes one device from the account on behalf of a device list screen (SRDeviceListActivity,
 * DeviceListScreen), as SRSmartSettingsActivity deletes the home device: confirmation, admin
 * validation, DeregisterSRDevice, then the local records, preferences and geofence go. The
 * hosting activity passes its ValidateAdminDetails result (request 5555), fingerprint result
 * (request 27) and onValidateCompleted on to this object, and is told to rebuild its list.
 */
public class DeleteSRDevice {

    /**
     * Implemented by the device list that hosts the delete.
     */
    public interface listRefresh {
        /**
         * Called only when devices remain and isFromDeviceList is true. The activity is then cast
         * to this interface, so such a host must implement it.
         */
        void deviceRefresh();
    }

    /**
     * The hosts' DEVICE_DELETE_CALLBACK; a RESULT_OK there calls validateLoginOnline.
     */
    private static final int CALLBACK_VALIDATE_ADMIN = 5555;

    private final Activity activity;
    private final SecuRemoteSmartApp secuRemoteSmartApp;
    private final String serialNumber;
    private final String aliasName;
    /**
     * Only decides whether the host's list is rebuilt after a delete that leaves devices.
     */
    private final boolean isFromDeviceList;
    /**
     * Alert texts come from commonMessages and progress texts from ProgressAndToast, each looked
     * up by key when needed.
     */
    private final MessagesModel messagesModel, messagesModelProgress;
    /**
     * Null until deleteMe shows the progress, which dismissProgress allows for.
     */
    private ProgressColors progressColors;
    private Dialog dialog;
    /**
     * Set by validateLoginOnline, and null before it runs.
     */
    public ValidateLogin validateLogin = null;

    public DeleteSRDevice(Activity activity, String serialNumber, String aliasName, boolean isFromDeviceList) {
        this.activity = activity;
        this.serialNumber = serialNumber;
        this.aliasName = aliasName;
        this.isFromDeviceList = isFromDeviceList;
        secuRemoteSmartApp = (SecuRemoteSmartApp) activity.getApplicationContext();
        messagesModel = SecuRemoteSmartApp.get(activity).getScreenMessages("commonMessages");
        messagesModelProgress = SecuRemoteSmartApp.get(activity).getScreenMessages("ProgressAndToast");
    }

    /**
     * Asks for confirmation; Yes goes on to admin validation and the delete.
     */
    public void showDeleteWarningDialog(String title, String message) {
        // Kept in a field so both button listeners can cancel it.
        dialog = new Dialog(activity, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_content)).setText(message);
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        Button btnCancel = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
        btnCancel.setText("No");
        btnOk.setText("Yes");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // Without a network, only an alert shows and nothing is sent.
                if (!ApacheUtils.isNetworkAvailable(activity)) {
                    ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable");
                    displayAlert(serverMessages.getHeader(), serverMessages.getValue());
                } else if (secuRemoteSmartApp.isAdminValidated()) {
                    // With an admin already validated, isCheckValidation decides whether the
                    // delete goes ahead now or after a fresh online check.
                    if (secuRemoteSmartApp.isCheckValidation) deleteMe();
                    else validateLoginOnline();
                } else {
                    // With no validated admin, the login screen opens and its result comes back
                    // through the host.
                    activity.startActivityForResult(new Intent(activity, ValidateAdminDetails.class), CALLBACK_VALIDATE_ADMIN);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Validates the admin with the server; the result reaches onValidateCompleted through the
     * hosting activity.
     */
    public void validateLoginOnline() {
        try {
            // Any exception while building or starting the check is only logged. The confirmation
            // is already closed and no alert shows.
            validateLogin = new ValidateLogin(activity, serialNumber, null);
            validateLogin.validateLoginOnline();
        } catch (Exception e) {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DeleteSRDevice", "Validate login Online: Exception = " + e.getMessage());
        }
    }

    public void onValidateCompleted(boolean isValidated, String errorMsg) {
        // On failure only a non-empty message is shown. A null or empty one ends the delete
        // quietly.
        if (isValidated) {
            deleteMe();
        } else if (errorMsg != null && errorMsg.length() > 0) {
            displayAlert(activity.getString(R.string.smart_alert), errorMsg);
        }
    }

    /**
     * DeregisterSRDevice for this device, as SRSmartSettingsActivity sends it.
     */
    private void deleteMe() {
        // The account that owns this device, read from its web device record.
        String newAccountId = secuRemoteSmartApp.getDbhelper().getFieldWebDevice("AccountID", serialNumber);
        // A null on either side counts as a mismatch, as does the app on account A with the device
        // under account B. No request goes out on this pass.
        if (secuRemoteSmartApp.getAccountId() == null || newAccountId == null || !secuRemoteSmartApp.getAccountId().equals(newAccountId)) {
            // The validated admin belongs to another account: load this device's admin if it is
            // validated, else ask for a login.
            if (secuRemoteSmartApp.amIValidated(serialNumber)) {
                secuRemoteSmartApp.setAdminDetails(serialNumber);
            } else {
                secuRemoteSmartApp.setAdminValidated(false);
                secuRemoteSmartApp.setAdminId("");
                secuRemoteSmartApp.setAccountId("");
            }
            // When the login screen returns RESULT_OK, the host's handling validates online, and a
            // successful check calls deleteMe again, which repeats this account check.
            activity.startActivityForResult(new Intent(activity, ValidateAdminDetails.class), CALLBACK_VALIDATE_ADMIN);
            return;
        }
        // The account matches but no admin ID is loaded, so the ID is taken from the validated
        // accounts stored for that account.
        if (secuRemoteSmartApp.getAdminId() == null || secuRemoteSmartApp.getAdminId().length() == 0) {
            secuRemoteSmartApp.setAdminId(secuRemoteSmartApp.getDbhelper().getAdminIdValidatedAccounts(newAccountId));
        }
        String progressMeg;
        // Serials starting with SRB-33 use the bridge text. The alias goes in the third argument
        // for a bridge and in the second for a device.
        if (serialNumber.startsWith("SRB-33")) {
            progressMeg = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_deleting_srbridge").getValueBridge();
            if (aliasName != null && aliasName.length() > 0)
                progressMeg = Messages.getAlisWithSRMessage(true, "", aliasName, progressMeg);
        } else {
            progressMeg = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_deleting_srdevice").getValueDevice();
            if (aliasName != null && aliasName.length() > 0)
                progressMeg = Messages.getAlisWithSRMessage(true, aliasName, "", progressMeg);
        }

        // Builds the envelope: the protocol version, this phone's identity, and one
        // DeregisterSRDevice request naming the admin, account and serial.
        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(activity.getString(R.string.smart_protocol));
        UserDevice userDevice = new UserDevice();
        // The phone ID is sent with its hyphens removed.
        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
        userDevice.setAppPlatform(activity.getString(R.string.smart_device));
        userDevice.setAppVersion(activity.getString(R.string.smart_app_version));
        secuRemoteRequest.setUserDevice(userDevice);
        Request request = new Request();
        request.setId(ApacheUtils.getRequestId());
        request.setType("DeregisterSRDevice");
        DeregisterSRDevice deregisterSRDevice = new DeregisterSRDevice();
        deregisterSRDevice.setAdminId(secuRemoteSmartApp.getAdminId());
        deregisterSRDevice.setAccountId(newAccountId);
        deregisterSRDevice.setSerialNumber(serialNumber);
        request.setDeregisterSRDevice(deregisterSRDevice);
        Requests requests = new Requests();
        requests.setRequest(request);
        secuRemoteRequest.setRequests(requests);

        // If any value fails checkParam, the method returns before the progress shows and nothing
        // is sent. The && chain stops at the first value that fails.
        if (!(ApacheUtils.checkParam("secuRemoteSmartApp Device ID", Utils.getUdid(), activity)
                && ApacheUtils.checkParam("newAccount Id", newAccountId, activity)
                && ApacheUtils.checkParam("secuRemoteSmartApp.getAdminId", secuRemoteSmartApp.getAdminId(), activity)
                && ApacheUtils.checkParam("newSerial Number", serialNumber, activity))) {
            return;
        }
        progressColors = ProgressColors.show(activity, progressMeg, false, false);
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DeleteSRDevice", "WS [DeregisterSRDevice] : Called for - " + serialNumber);
        secuRemoteSmartApp.provideRequestApi().deregisterSRDevice(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
            @Override
            public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                // An empty response only closes the progress, with no alert and no local change.
                if (secuRemoteResponse == null || secuRemoteResponse.getResponses().getResponse() == null) {
                    dismissProgress();
                    return;
                }
                ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                Result result = secuRemoteResponse.getResponses().getResponse().getResult();
                // Only the exact string True counts as success. Anything else, including a
                // different case, takes the error branch.
                if (result.getSuccess().equals("True")) {
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DeleteSRDevice", "WS [DeregisterSRDevice] : Got response = True.");
                    // The connection to the deleted home device is closed before its records go.
                    if (serialNumber.equals(SecuRemoteSmart.home_screen_device_name)
                            && SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
                        // Sent only when the deleted device is the home screen's device and its
                        // connection is up. The serial goes in errorCode.
                        Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
                        intent.putExtra("errorCode", serialNumber);
                        activity.sendBroadcast(intent);
                    }
                    // The local delete runs 500 ms after the disconnect broadcast, and the
                    // progress stays up until then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            deleteSRDevice();
                        }
                    }, 500);
                } else {
                    dismissProgress();
                    displayAlert("Server Alert", result.getErrorMessage());
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DeleteSRDevice", "WS [DeregisterSRDevice] : Got response = False.");
                    // On this error the app's admin state is reloaded for the device or cleared,
                    // as in deleteMe, so the next attempt starts from this device's own admin or
                    // from a login.
                    if (result.getError() != null && result.getError().equals("AdministratorInsufficientSecurity")) {
                        if (secuRemoteSmartApp.amIValidated(serialNumber)) {
                            secuRemoteSmartApp.setAdminDetails(serialNumber);
                        } else {
                            secuRemoteSmartApp.setAdminValidated(false);
                            secuRemoteSmartApp.setAdminId("");
                            secuRemoteSmartApp.setAccountId("");
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A null error is logged as SRO Connection Failure.
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DeleteSRDevice", "WS [DeregisterSRDevice] : Failure response = "
                        + (error != null ? error.getMessage() : "SRO Connection Failure"));
                dismissProgress();
                // Every transport failure shows the same no-web-portal alert, and nothing local
                // changes.
                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
                displayAlert(serverMessages.getHeader(), serverMessages.getValue());
            }
        });
    }

    /**
     * Clears the device locally as SRSmartSettingsActivity does. With no device left the app
     * starts again from SplashScreen; otherwise the list is rebuilt.
     */
    private void deleteSRDevice() {
        BleDbHelper bleDbHelper = secuRemoteSmartApp.getDbhelper();
        // For PAD devices, auto-unlock is turned off on the live connection when this is the home
        // device, and the stored setting is set to 0.
        if (serialNumber.startsWith("PAD")) {
            if (SecuRemoteSmart.BDA != null && serialNumber.equals(SecuRemoteSmart.home_screen_device_name))
                SecuRemoteSmart.BDA.setAutoUnlockEnable(false);
            bleDbHelper.updateAutoUnlockSetting(serialNumber, 0);
        }
        SharedPreferences.Editor edit = secuRemoteSmartApp.getPreferences().edit();
        edit.remove("givealertforactivated_" + serialNumber);
        edit.remove("activated_" + serialNumber);
        edit.remove("givealertfordeactivated_" + serialNumber);
        if (serialNumber.startsWith("DEVKIT")) {
            // Each DEVKIT key is built from a string resource with its spaces removed: a resource
            // "Relay A" would give "RelayA_" followed by the serial.
            edit.remove(activity.getString(R.string.relay).replace(" ", "") + "_" + serialNumber);
            edit.remove(activity.getString(R.string.solenoid).replace(" ", "") + "_" + serialNumber);
            edit.remove(activity.getString(R.string.motor).replace(" ", "") + "_" + serialNumber);
            edit.remove(activity.getString(R.string.lightcontrol).replace(" ", "") + "_" + serialNumber);
        }
        // apply writes to disk in the background, while the in-memory preferences change at once.
        edit.apply();
        // The geofence service runs only when this device has a geofence, and it gets the serial
        // as PassedDevice.
        if (bleDbHelper.isDeviceExistsForGeofence(serialNumber)) {
            Intent geoFenceRemovalServiceIntent = new Intent(activity, GeofenceRemovalService.class);
            geoFenceRemovalServiceIntent.putExtra("PassedDevice", serialNumber);
            activity.startService(geoFenceRemovalServiceIntent);
        }
        bleDbHelper.deleteDeviceFromBLEandWeb(secuRemoteSmartApp.getAccountId(), serialNumber, true);
        if (serialNumber.startsWith("PAD")) {
            // The background scan list is reloaded from the database after the delete, so it
            // follows the PAD devices that remain.
            secuRemoteSmartApp.backgroundScanSRDeviceList = bleDbHelper.getPadDevicesList();
        }
        // When the account has no devices left, its validated record is deleted and the app's
        // admin state is cleared. Example: deleting the only device of account A leaves a count of
        // 0, so A is forgotten.
        if (secuRemoteSmartApp.getAccountId() != null && secuRemoteSmartApp.getAccountId().length() > 0
                && bleDbHelper.getDeviceCounts(secuRemoteSmartApp.getAccountId()) < 1) {
            bleDbHelper.deletedValidatedAccounts(secuRemoteSmartApp.getAccountId());
            secuRemoteSmartApp.setAdminValidated(false);
            secuRemoteSmartApp.setAdminId("");
            secuRemoteSmartApp.setAccountId("");
        }

        // A null or empty list sends the app back to SplashScreen with issplacescreload set.
        // Otherwise only a device-list host rebuilds its list, and nothing more happens.
        List<String> existSRDevices = bleDbHelper.existSRDevicesList(true);
        if (existSRDevices == null || existSRDevices.isEmpty()) {
            Intent i = new Intent(activity, SplashScreen.class);
            i.putExtra("issplacescreload", true);
            // The clear-task flags leave no screen of the old task behind the restarted
            // SplashScreen.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);
            activity.finish();
        } else if (isFromDeviceList) {
            ((listRefresh) activity).deviceRefresh();
        }
    }

    private void dismissProgress() {
        // Does nothing if the progress was never shown or is already closed.
        if (progressColors != null && progressColors.isShowing())
            progressColors.cancel();
    }

    private void displayAlert(String title, String msg) {
        // Alerts are dropped while the app isn't running. Otherwise DialogActivity shows them with
        // a single button.
        if (secuRemoteSmartApp.isAppRunning()) {
            Intent notificationActivityIntent = new Intent(activity, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", title);
            notificationActivityIntent.putExtra("Content", msg);
            notificationActivityIntent.putExtra("isSingleButton", true);
            activity.startActivity(notificationActivityIntent);
        }
    }
}
