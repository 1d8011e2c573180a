/*
 * Drives the settings screen for one bridge, whose serial is read once from
 * SecuRemoteSmart.home_screen_device_name, offering a firmware update and a delete. Both actions
 * record adminValidateFor, then either reach manageAdminValidateResponse at once when
 * isCheckValidation holds or first run validateLoginOnline, whose AdministratorLookup reply leads
 * there on an account match. That method dispatches to performCommand, which queues an
 * over-the-air update on SecuRemoteSmart.BDA, or to deleteMe, which deregisters on the server and
 * then removes the device locally. Without a validated administrator, ValidateAdminDetails opens
 * and onActivityResult resumes the waiting action by request code.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.dbhelper.BleDbHelper;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.wrappers.AccountInformation;
import com.pelmeren.securemotesmartapp.wrappers.Accounts;
import com.pelmeren.securemotesmartapp.wrappers.AdministratorInformation;
import com.pelmeren.securemotesmartapp.wrappers.AdministratorLookup;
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
 * Holds the bridge serial, the open dialog, the progress indicator and the pending action name;
 * the click handlers and the async web callbacks all read and write this shared state.
 */
public class BridgeScreen extends BaseActivity {

    /**
     * Message set "commonMessages", used for the delete dialog texts and the network error alerts.
     */
    private MessagesModel messagesModel;
    /**
     * Message set "ProgressAndToast", used for the progress texts shown while deleting or
     * validating.
     */
    private MessagesModel messagesModelProgress;
    private SecuRemoteSmartApp secuRemoteSmartApp;
    /**
     * Serial of the bridge this screen acts on, used as the key for every database lookup and
     * server request here; when null, the firmware and delete taps do nothing.
     */
    private String BridgeSerailNumber;
    /**
     * Progress indicator shown during a web call; dismissProgress cancels it in the callbacks and
     * again in onDestroy.
     */
    private ProgressColors progressColors;
    /**
     * The delete confirmation dialog, kept in a field so onDestroy can cancel it if it is still
     * showing.
     */
    private Dialog dialog;
    /**
     * Names the action waiting on admin validation, "FirmwareUpgrade" or "Delete", matched
     * ignoring case in manageAdminValidateResponse; an empty value makes that method do nothing.
     */
    public String adminValidateFor = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Routes uncaught exceptions from any thread without its own handler to ExceptionHandler,
        // installed before the layout so failures during setup reach it too.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.srbridge_activity);
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
        messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
        secuRemoteSmartApp = SecuRemoteSmartApp.get(this);
        // Read once here; later changes of the home screen device do not reach this field, though
        // the deleteMe callback rereads the static value itself.
        BridgeSerailNumber = SecuRemoteSmart.home_screen_device_name;
        // initComponent must run after the layout is set and secuRemoteSmartApp is assigned,
        // because its views and listeners use both.
        initComponent();
    }

    private void initComponent() {
        // Title bar setup: the back text closes the screen through onBackPressed and the header
        // shows the bridge label.
        TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
        TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
        TextView txtHelp = (TextView) findViewById(R.id.title_bar_help);
        txtBack.setText(getString(R.string.smart_back));
        txtTitle.setText(getString(R.string.srbridge));
        // Help is hidden here; the info icons wired in setInfos open help topics instead.
        txtHelp.setVisibility(View.INVISIBLE);
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        RelativeLayout deviceFirmwareUpgrade = (RelativeLayout) findViewById(R.id.relsrbridgefirmwareupload);
        deviceFirmwareUpgrade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A firmware update needs Bluetooth: when it is off, the system enable prompt
                // opens with request code 2001 and onActivityResult calls updateFirmware once the
                // adapter is on.
                if (!secuRemoteSmartApp.getBluetoothAdapter().isEnabled()) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 2001);
                } else {
                    // Only serials beginning with "SRB-33" proceed; any other serial, or null,
                    // makes the tap do nothing.
                    if (BridgeSerailNumber != null && BridgeSerailNumber.startsWith("SRB-33")) {
                        updateFirmware();
                    }
                }
            }
        });

        RelativeLayout deviceDeleteLayout = (RelativeLayout) findViewById(R.id.relsrbridge_delete);
        deviceDeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation text comes from the "smart_deleting_srdevice" entry; in the
                // header the placeholder $SRDevice$ becomes "SR Device", so "Delete $SRDevice$"
                // turns into "Delete SR Device".
                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_deleting_srdevice");
                String meg = serverMessages.getValueDevice();
                String title = serverMessages.getHeader().replace("$SRDevice$", "SR Device");
                if (BridgeSerailNumber != null) {
                    // Same serial prefix rule as the firmware tap, so no dialog appears for any
                    // other serial.
                    if ((BridgeSerailNumber.startsWith("SRB-33"))) {
                        String aliasName = secuRemoteSmartApp.getDbhelper().getAliasName(BridgeSerailNumber);
                        // With a non-empty alias stored for this serial, both title and message
                        // are passed through Messages.getAlisWithMessage with it; otherwise the
                        // generic texts are shown.
                        if (aliasName != null && aliasName.length() > 0) {
                            title = Messages.getAlisWithMessage(false, aliasName, title);
                            meg = Messages.getAlisWithMessage(false, aliasName, meg);
                        }
                        showDeleteWarningDialog(title, meg, true);
                    }
                }

            }
        });
        // Wires the two info icons once the action rows have their listeners.
        setInfos();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports to the app object on every resume that the app is active.
        secuRemoteSmartApp.SRAppActive();
    }

    /**
     * Entry point for a firmware update. With a validated administrator it records the pending
     * action, then runs it at once when isCheckValidation holds or confirms the login online
     * first; without one it opens ValidateAdminDetails with code 2222, and a RESULT_OK there calls
     * this method again.
     */
    protected void updateFirmware() {
        if (secuRemoteSmartApp.isAdminValidated()) {
            adminValidateFor = "FirmwareUpgrade";
            if (secuRemoteSmartApp.isCheckValidation)
                manageAdminValidateResponse();
            else
                validateLoginOnline();
        } else {
            Intent intent = new Intent(this, ValidateAdminDetails.class);
            startActivityForResult(intent, 2222);
        }
    }

    /**
     * Builds a two-button dialog. With isDelete true the buttons read Yes and No, and Yes starts
     * the delete flow; with false they read Logout and Cancel, and Logout clears the stored
     * validation. The cancel-id button carries the action, the ok-id button only closes.
     */
    private void showDeleteWarningDialog(String title, String message, final boolean isDelete) {
        dialog = new Dialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        // Not cancelable, so back presses and outside taps cannot dismiss it; one of the two
        // buttons must be pressed.
        dialog.setCancelable(false);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.dialog_content);
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        Button btnDetail = (Button) dialog.findViewById(R.id.dialog_btn_cancel);

        txtTitle.setText(title);
        txtMessage.setText(message);
        if (isDelete)
            btnDetail.setText("Yes");
        else
            btnDetail.setText("Logout");
        if (isDelete)
            btnOk.setText("No");
        else
            btnOk.setText("Cancel");

        btnDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the dialog before anything else so a progress indicator or the next
                // screen does not appear behind it.
                dialog.cancel();
                if (isDelete) {
                    // Recorded before validation starts, because manageAdminValidateResponse may
                    // run later from the async lookup callback and reads this field only then.
                    adminValidateFor = "Delete";
                    if (secuRemoteSmartApp.isCheckValidation)
                        manageAdminValidateResponse();
                    else
                        validateLoginOnline();
                } else {
                    // Logout path: saves the validation record for this device's account with 0
                    // and clears the in-memory admin state, so the next firmware or delete attempt
                    // asks for validation again.
                    String accountId = secuRemoteSmartApp.getDbhelper().getFieldWebDevice("AccountID", BridgeSerailNumber);
                    String adminId = secuRemoteSmartApp.getDbhelper().getAdminIdValidatedAccounts(accountId);
                    secuRemoteSmartApp.getDbhelper().saveValidatedAccounts(adminId, accountId, 0);
                    secuRemoteSmartApp.setAdminValidated(false);
                    secuRemoteSmartApp.setAdminId("");
                    secuRemoteSmartApp.setAccountId("");
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only dismisses the dialog; no state changes.
                dialog.cancel();

            }
        });
        dialog.show();
    }

    /**
     * Performs the delete once validated. It checks, in order, network access, a validated
     * administrator, a non-null serial, and that the app's current account equals the account
     * stored for this serial. Only then is a DeregisterSRDevice request sent, and a "True" result
     * removes the device locally through deleteSRDevice.
     */
    private void deleteMe() {
        if (ApacheUtils.isNetworkAvailable(this)) {
            if (secuRemoteSmartApp.isAdminValidated()) {
                if (BridgeSerailNumber != null) {
                    String newAccountId = secuRemoteSmartApp.getDbhelper().getFieldWebDevice("AccountID", BridgeSerailNumber);
                    // A validation for another account does not count: on a mismatch or a null id
                    // the else branch reloads admin details for this serial and asks for
                    // validation again.
                    if (secuRemoteSmartApp.getAccountId() != null && newAccountId != null && secuRemoteSmartApp.getAccountId().equals(newAccountId)) {

                        String aliasName = secuRemoteSmartApp.getDbhelper().getAliasName(BridgeSerailNumber);
                        if (aliasName != null && aliasName.length() > 0) {
                            // The progress text comes from "smart_progrss_deleting_srdevice",
                            // combined with the alias when one is stored.
                            aliasName = Messages.getAlisWithMessage(true, aliasName, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_deleting_srdevice").getValueDevice());
                        } else {
                            aliasName = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_deleting_srdevice").getValueDevice();
                        }
                        // Shown before the request is built; every handled exit below, including
                        // failed parameter checks, calls dismissProgress.
                        progressColors = ProgressColors.show(this, aliasName, false, false);
                        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
                        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));
                        UserDevice userDevice = new UserDevice();
                        // The device id is the UDID with its hyphens removed, so "ab-12-cd" is
                        // sent as "ab12cd".
                        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
                        userDevice.setAppPlatform(getString(R.string.smart_device));
                        userDevice.setAppVersion(getString(R.string.smart_app_version));
                        secuRemoteRequest.setUserDevice(userDevice);
                        // The envelope carries one Request whose type string names the operation
                        // and whose matching payload holds the admin id, account id and serial.
                        com.pelmeren.securemotesmartapp.wrappers.Request request = new Request();
                        request.setId(ApacheUtils.getRequestId());
                        request.setType("DeregisterSRDevice");
                        DeregisterSRDevice deregisterSRDevice = new DeregisterSRDevice();
                        deregisterSRDevice.setAdminId(secuRemoteSmartApp.getAdminId());
                        deregisterSRDevice.setAccountId(newAccountId);
                        deregisterSRDevice.setSerialNumber(BridgeSerailNumber);
                        request.setDeregisterSRDevice(deregisterSRDevice);
                        com.pelmeren.securemotesmartapp.wrappers.Requests requests = new Requests();
                        requests.setRequest(request);
                        secuRemoteRequest.setRequests(requests);
                        // Each required value goes through ApacheUtils.checkParam with a label;
                        // the && chain stops at the first failure, in which case no call is made
                        // and the progress is dismissed.
                        if (ApacheUtils.checkParam("SecuremoteSmartapp Device id", Utils.getUdid(), BridgeScreen.this) && ApacheUtils.checkParam("SecuremoteSmartapp Admin id", secuRemoteSmartApp.getAdminId(), BridgeScreen.this) && ApacheUtils.checkParam("new Account id", newAccountId, BridgeScreen.this) && ApacheUtils.checkParam("BridgeSerailNumber", BridgeSerailNumber, BridgeScreen.this) && ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), BridgeScreen.this)) {
                            // Logging writes either a single file line or a full dump of the
                            // request, depending on isAllowSingleLineLogForWebAPI.
                            if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BridgeScreen", "WS [DeregisterSRDevice]: Called.");
                            } else {
                                ApacheUtils.webRequestLogPrint(secuRemoteRequest);
                            }
                            secuRemoteSmartApp.provideRequestApi().deregisterSRDevice(secuRemoteRequest, new Callback<SecuRemoteResponse>() {

                                @Override
                                public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                                    if (secuRemoteResponse != null) {
                                        ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                                        com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse.getResponses().getResponse();
                                        if (secuResponse != null) {
                                            Result result = secuResponse.getResult();
                                            // Success is the literal text "True", compared
                                            // case-sensitively; any other value is handled as a
                                            // server error and its message is shown.
                                            if (result.getSuccess().equals("True")) {
                                                dismissProgress();
                                                deleteSRDevice();
                                            } else {
                                                dismissProgress();
                                                displayAlert("Server Alert", result.getErrorMessage(), true);
                                                // On insufficient security the stored validation for
                                                // the home screen device is rechecked: if still
                                                // valid its admin details are reloaded, otherwise
                                                // the admin state is cleared so the next attempt
                                                // forces validation.
                                                if (result.getError() != null && result.getError().equals("AdministratorInsufficientSecurity")) {
                                                    String serialNumber = SecuRemoteSmart.home_screen_device_name;

                                                    boolean isValidated = secuRemoteSmartApp.amIValidated(serialNumber);
                                                    if (isValidated) {
                                                        secuRemoteSmartApp.setAdminDetails(serialNumber);
                                                    } else {
                                                        secuRemoteSmartApp.setAdminValidated(false);
                                                        secuRemoteSmartApp.setAdminId("");
                                                        secuRemoteSmartApp.setAccountId("");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // Falls back to a fixed text when Retrofit supplies no
                                    // message, so the log line always has a reason; the user sees
                                    // the "kMsgMegNetworkErrorNoWebPortalAccess" alert either way.
                                    String meg = "SRO Connection Failure";
                                    if (error != null && error.getMessage() != null) {
                                        meg = error.getMessage().toString();
                                    }
                                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BridgeScreen", "WS [DeregisterSRDevice] : Failure response = " + meg);
                                    dismissProgress();
                                    ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
                                    displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true);
                                }
                            });
                        } else {
                            dismissProgress();
                        }
                    } else {
                        // Mismatch branch: refreshes the admin state from the stored validation of
                        // this serial, then asks the user to validate with code 1111, whose
                        // RESULT_OK runs deleteMe again.
                        boolean isAdminValidated = false;
                        if (BridgeSerailNumber != null)
                            isAdminValidated = secuRemoteSmartApp.amIValidated(BridgeSerailNumber);
                        if (isAdminValidated)
                            secuRemoteSmartApp.setAdminDetails(BridgeSerailNumber);
                        else {
                            secuRemoteSmartApp.setAdminValidated(false);
                            secuRemoteSmartApp.setAdminId("");
                            secuRemoteSmartApp.setAccountId("");
                        }
                        Intent isAdmin = new Intent(this, ValidateAdminDetails.class);
                        startActivityForResult(isAdmin, 1111);
                    }
                }
            } else {
                // No validated administrator: the same prompt with code 1111.
                Intent isAdmin = new Intent(this, ValidateAdminDetails.class);
                startActivityForResult(isAdmin, 1111);
            }
        } else {
            // No network: only an alert is shown and nothing changes.
            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable");
            displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true);
        }
    }

    /**
     * Local half of the delete, run after the server confirmed it. It removes the device for the
     * current account through deleteDeviceFromBLEandWeb, then picks the next screen: the main
     * screen for the first remaining device, or the splash screen when none remain.
     */
    private void deleteSRDevice() {

        BleDbHelper bleDbHelper = secuRemoteSmartApp.getDbhelper();
        bleDbHelper.deleteDeviceFromBLEandWeb(secuRemoteSmartApp.getAccountId(), BridgeSerailNumber, true);
        // When the account has no device left after the delete, its saved validation is
        // dropped and the admin state is cleared.
        if (bleDbHelper.getDeviceCounts(secuRemoteSmartApp.getAccountId()) < 1) {
            bleDbHelper.deletedValidatedAccounts(secuRemoteSmartApp.getAccountId());
            secuRemoteSmartApp.setAdminValidated(false);
            secuRemoteSmartApp.setAdminId("");
            secuRemoteSmartApp.setAccountId("");
        }
        // The remaining serials decide where to go next, and the one at index 0 becomes the
        // selected device.
        List<String> existSRDevicesList = bleDbHelper.existSRDevicesList(true);
        if (existSRDevicesList != null && existSRDevicesList.size() > 0) {
            final Intent mainScreenIntent = new Intent(this, SecuRemoteSmart.class);
            mainScreenIntent.putExtra("ismultidevice", false);
            mainScreenIntent.putExtra("isFromBackground", false);
            mainScreenIntent.putExtra("serialnumber", existSRDevicesList.get(0));
            // CLEAR_TASK together with NEW_TASK starts the next screen in a fresh task, removing
            // this screen and everything under it, so back cannot return to the deleted device.
            mainScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mainScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainScreenIntent);
            finish();
        } else {
            Intent splashIntent = new Intent(this, SplashScreen.class);
            // The splash screen gets "issplacescreload" set to true, since no device is left to
            // open.
            splashIntent.putExtra("issplacescreload", true);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(splashIntent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Resumes the action that waited on another screen: 1111 reruns deleteMe after a
        // successful admin validation, 2222 reruns updateFirmware after one, and 2001 follows the
        // Bluetooth prompt.
        switch (requestCode) {
            case 1111:
                if (resultCode == Activity.RESULT_OK) {
                    deleteMe();
                }
                break;
            case 2001:
                // For 2001 the adapter state is checked rather than resultCode; if the user
                // declines, Bluetooth stays off and nothing happens.
                if (secuRemoteSmartApp.getBluetoothAdapter() != null && secuRemoteSmartApp.getBluetoothAdapter().isEnabled()) {
                    updateFirmware();
                }
                break;
            case 2222:
                if (resultCode == Activity.RESULT_OK) {
                    adminValidateFor = "FirmwareUpgrade";
                    updateFirmware();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Each info icon opens a help topic with a fixed setting code, "90000" for the firmware row
     * and "90003" for the delete row.
     */
    private void setInfos() {
        ImageView imgDeviceSettingsInfo = (ImageView) findViewById(R.id._firmware_info);
        imgDeviceSettingsInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDeviceSpecificInfo("90000");
            }
        });

        ImageView imgDeleteDeviceInfo = (ImageView) findViewById(R.id._srbridge_delete_info);
        imgDeleteDeviceInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDeviceSpecificInfo("90003");
            }
        });
    }

    /**
     * HelpTopicActivity receives the code under "settingCode" together with "isSettingsInfo" set
     * to true.
     */
    private void getDeviceSpecificInfo(String code) {
        Intent intent = new Intent(this, HelpTopicActivity.class);
        intent.putExtra("isSettingsInfo", true);
        intent.putExtra("settingCode", code);
        startActivity(intent);
    }

    /**
     * Alerts appear as a separate DialogActivity that carries title, content and button mode as
     * extras, and only while the app reports itself running; otherwise the alert is dropped.
     */
    private void displayAlert(String title, String msg, boolean isSingleButton) {
        if (secuRemoteSmartApp.isAppRunning()) {
            Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", title);
            notificationActivityIntent.putExtra("Content", msg);
            notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
            startActivity(notificationActivityIntent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog and the progress indicator before the activity goes away, so no window
        // stays attached to a destroyed activity.
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
        dismissProgress();
        super.onDestroy();
    }

    /**
     * Confirms the stored login online. It reads the account id stored for this serial, then that
     * account's email and password, and sends AdministratorLookup. The pending action runs only if
     * the returned administrator has an account whose id equals this device's account, and that
     * outcome is stored in isCheckValidation so later actions skip the lookup.
     */
    protected void validateLoginOnline() {
        if (ApacheUtils.isNetworkAvailable(this)) {

            String currentDeviceAccountId = secuRemoteSmartApp.getDbhelper().getFieldWebDevice("AccountID", BridgeSerailNumber);

            // A missing or blank account id ends here without a progress indicator or an alert.
            if (currentDeviceAccountId != null && currentDeviceAccountId.trim().length() > 0) {

                String password = secuRemoteSmartApp.getDbhelper().getFieldWebDeviceFromAccountID("Password", currentDeviceAccountId);
                String emailId = secuRemoteSmartApp.getDbhelper().getFieldWebDeviceFromAccountID("EmailAddress", currentDeviceAccountId);
                progressColors = ProgressColors.show(this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_validating_administrator").getValue(), false, false);
                SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
                secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));
                UserDevice userDevice = new UserDevice();
                userDevice.setId(Utils.getUdid().replaceAll("-", ""));
                userDevice.setAppPlatform(getString(R.string.smart_device));
                userDevice.setAppVersion(getString(R.string.smart_app_version));

                secuRemoteRequest.setUserDevice(userDevice);
                com.pelmeren.securemotesmartapp.wrappers.Request request = new com.pelmeren.securemotesmartapp.wrappers.Request();
                request.setId(ApacheUtils.getRequestId());
                request.setType("AdministratorLookup");
                AdministratorLookup administratorLookup = new AdministratorLookup();
                administratorLookup.setEmailAddress(emailId);
                administratorLookup.setPassword(password);

                request.setAdministratorLookup(administratorLookup);
                Requests requests = new Requests();
                requests.setRequest(request);
                secuRemoteRequest.setRequests(requests);
                // The device id, email, password and request id must each pass checkParam before
                // sending; if one fails, the progress already shown is dismissed.
                if (ApacheUtils.checkParam("secuRemoteSmartApp Device ID", Utils.getUdid(), BridgeScreen.this) && ApacheUtils.checkParam("email id", emailId, BridgeScreen.this) && ApacheUtils.checkParam("Password", password, BridgeScreen.this) && ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), BridgeScreen.this)) {
                    // Writes the full request dump only when isShowSRDeviceInfoLog is set,
                    // otherwise a single file line.
                    if (ApacheUtils.isShowSRDeviceInfoLog)
                        ApacheUtils.webRequestLogPrint(secuRemoteRequest);
                    else
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BridgeScreen", "WS [AdministratorLookup] : Called.");
                    secuRemoteSmartApp.provideRequestApi().administratorLookup(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
                        @Override
                        public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                            if (secuRemoteResponse != null) {
                                ApacheUtils.webResponseLogPrint(secuRemoteResponse);

                                com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse.getResponses().getResponse();
                                // Dismissed as soon as a non-null body arrives, before its result
                                // is read, so every branch below leaves the progress closed.
                                dismissProgress();
                                if (secuResponse != null) {
                                    Result result = secuResponse.getResult();
                                    if (result.getSuccess().equals("True")) {
                                        AdministratorInformation administratorInformation = secuResponse.getAdministratorInformation();
                                        if (administratorInformation != null) {
                                            administratorInformation.getAdminId();
                                            administratorInformation.getEmailAddress();
                                            Accounts accounts = administratorInformation.getAccounts();
                                            if (accounts != null) {
                                                boolean isFoundMe = false;
                                                List<AccountInformation> accountInformationList = accounts.getAccountInformationList();
                                                if (accountInformationList != null) {
                                                    // Linear search over the returned accounts: with
                                                    // accounts A1 and A2 and this device on A2, the loop
                                                    // stops at A2 and sets isFoundMe. With no match it
                                                    // stays false, which clears isCheckValidation and
                                                    // nothing further happens.
                                                    for (AccountInformation accountInformation : accountInformationList) {
                                                        if (accountInformation.getAccountId().equals(currentDeviceAccountId)) {
                                                            isFoundMe = true;
                                                            break;
                                                        }
                                                    }
                                                    // Stored before acting, so later taps go straight to
                                                    // manageAdminValidateResponse for as long as the
                                                    // match holds.
                                                    secuRemoteSmartApp.isCheckValidation = isFoundMe;

                                                    if (isFoundMe) {
                                                        manageAdminValidateResponse();
                                                    }
                                                    return;
                                                }
                                            }
                                        }
                                    } else {
                                        // Same insufficient-security handling as in deleteMe, here
                                        // keyed on this screen's serial; the server message is
                                        // then shown for every failed result.
                                        if (result.getError() != null && result.getError().equals("AdministratorInsufficientSecurity")) {
                                            boolean isValidated = secuRemoteSmartApp.amIValidated(BridgeSerailNumber);
                                            if (isValidated) {
                                                secuRemoteSmartApp.setAdminDetails(BridgeSerailNumber);
                                            } else {
                                                secuRemoteSmartApp.setAdminValidated(false);
                                                secuRemoteSmartApp.setAdminId("");
                                                secuRemoteSmartApp.setAccountId("");
                                            }
                                        }
                                        displayAlert("Server Alert", result.getErrorMessage(), true);
                                    }
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            String meg = "SRO Connection Failure";
                            if (error != null && error.getMessage() != null) {
                                meg = error.getMessage().toString();
                            }
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BridgeScreen", "WS [AdministratorLookup] : Failure response = " + meg);
                            dismissProgress();
                            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
                            displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true);
                        }
                    });
                } else {
                    dismissProgress();
                }
            }
        } else {
            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable");
            displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true);
        }
    }

    /**
     * Dispatches on the pending action, ignoring case; any other value, including the empty
     * default, does nothing. The field is not reset afterwards, so it keeps its last value.
     */
    private void manageAdminValidateResponse() {
        if (adminValidateFor.equalsIgnoreCase("FirmwareUpgrade")) {
            performCommand("1");
        } else if (adminValidateFor.equalsIgnoreCase("Delete")) {
            deleteMe();
        }

    }

    /**
     * Cancels the progress only while it is showing, so repeated calls from callbacks and
     * onDestroy have no effect after the first.
     */
    private void dismissProgress() {
        if (progressColors != null && progressColors.isShowing())
            progressColors.cancel();
    }

    /**
     * Takes the command as a numeric string, and "1" maps to case 1, the over-the-air update. A
     * non-numeric string makes Integer.parseInt throw NumberFormatException.
     */
    private void performCommand(String commandType) {
        switch (Integer.parseInt(commandType)) {
            case 1:
                // Scanning is switched off before queuing, even when no BDA is present and nothing
                // gets queued.
                secuRemoteSmartApp.setScanAllow(false);
                if (SecuRemoteSmart.BDA != null) {
                    OperationQueueModel model = new OperationQueueModel();
                    model.setOperationName("OvertheAirUpdate");
                    // The update is appended to the BDA queue and is started here only when no
                    // local operation is running; otherwise nothing in this method starts it.
                    SecuRemoteSmart.BDA.operationQueue.add(model);
                    if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning())
                        SecuRemoteSmart.BDA.deviceIsReadyForCommunication("OvertheAirUpdate", null);
                }
                break;
            default:
                break;
        }
    }

}
