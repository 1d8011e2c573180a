/*
 * Shows the settings menu for the device on the home screen and sends each row to its own screen:
 * device settings, app settings, audit trail, delete, login/logout, about and diagnostics. Rows
 * that need an administrator first set adminValidateFor. They then go through a cached validation,
 * an online ValidateLogin check or the ValidateAdminDetails screen, and every path ends in
 * manageAdminValidateResponse. Device work is queued on the shared SecuRemoteSmart.BDA actor.
 * Results come back as broadcasts to mGattUpdateReceiver, where the flags set by performCommand
 * decide which screen opens next. Deleting a device deregisters its serial on the server, removes
 * it locally and restarts at the home or splash screen.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.bgservice.GeofenceRemovalService;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.PelmerenDeviceActor;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.dbhelper.BleDbHelper;
import com.pelmeren.securemotesmartapp.model.DeviceDiagnosticInformationModel;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.ScreenModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.wrappers.DeregisterSRDevice;
import com.pelmeren.securemotesmartapp.wrappers.Request;
import com.pelmeren.securemotesmartapp.wrappers.Requests;
import com.pelmeren.securemotesmartapp.wrappers.Result;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteRequest;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteResponse;
import com.pelmeren.securemotesmartapp.wrappers.UserDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This activity class is used to show all SR Device setting options,
 * if user click on the DeviceSetting in settings page, user can navigate to the another page before need to verify the admin details,
 * if user click on the AppSetting in settings page, user can navigate to the app setting page with out validating admin details,
 * if user click on the DeviceAuditTrail in settings page, user can navigate to the audit trail page, for some devices after validating admin details,
 * if user click on the DeleteSRDevice in settings page, device will be deleted from local db after successfully completing the service call from web server,
 */

@SuppressWarnings("SameParameterValue")
public class SRSmartSettingsActivity extends BaseActivity implements ValidateLogin.OnvalidateSuccessListener {

    /**
     * Holds the checker created by validateLoginOnline, so request code 27 in onActivityResult can
     * pass fingerprint results to it. It stays null until the first online check.
     */
    ValidateLogin validateLogin = null;

    /**
     * isReceiverRegister stops onResume from registering mGattUpdateReceiver twice.
     * isReceiverUnRegister is set just before another screen is launched, so onPause unregisters.
     * Other pauses, such as the admin login screen, keep the receiver listening for results.
     */
    private boolean isReceiverRegister = false, isReceiverUnRegister = false;
    /**
     * Serial and alias of the device this whole screen works on, filled once by
     * checkHomeSerialNumber. Both fall back to empty strings, which fail every startsWith prefix
     * check below.
     */
    private String homeDeviceSerialNumber = "", homeDeviceAlisName = "";

    /**
     * Tell the next auditDone broadcast which flow is pending. Each flow clears the others and
     * sets its own, and the receiver clears the one it acts on. isForChildDevice makes the
     * receiver skip the auditDone branch entirely.
     */
    private boolean isForChildDevice = false, isDeviceDiagnosticAllow = false, isAllowSRDeviceSettings = false, isAllowAboutSRDevice = false;
    /**
     * Set by performCommand, so ACTION_COMMUNICATING_DEVICE broadcasts raise the progress dialog
     * only while one of this screen's device commands is pending. Cleared when a flow finishes or
     * fails.
     */
    public boolean isAllowToShowProgress = false;
    /**
     * When true, the next performProgressBar shows the master-code retrieval text instead of the
     * connecting text, and then resets it.
     */
    private boolean isShowRetriveMsg = false;
    /**
     * Names the action waiting on admin validation: DeviceSettingPaired, DeviceSettingNotPaired,
     * Delete or ShowAuditTrail. manageAdminValidateResponse reads it and does nothing for any
     * other value, including the initial empty string.
     */
    public String adminValidateFor = "";

    private TextView txtDeviceAuditTrailCount, txtLoginLogout;
    LinearLayout deviceDiagnostic;
    LinearLayout childDeviceLayout;
    LinearLayout deviceAuditTrailLayout;
    private LinearLayout relDeviceSetting;
    private Dialog dialog;

    private ScreenModel screenModel;
    private MessagesModel messagesModel, messagesModelScreen, messagesModelProgress;
    /**
     * Diagnostic records gathered across all response packets. parseDiagnosticsData appends to it,
     * so goToDeviceDiagnostics or the auditDone branch creates or empties it before packet 1 is
     * requested.
     */
    private ArrayList<DeviceDiagnosticInformationModel> modelList;
    /**
     * Child device list built up packet by packet by loadData. It is handed whole to
     * ChildDeviceListActivity and then reset to null, so the next list starts empty.
     */
    private byte[] totalChildData;
    private SecuRemoteSmartApp secuRemoteSmartApp;
    /**
     * Actor this screen built or adopted for its own commands. Null checks on it decide whether
     * makeandconnectBDA runs again and whether follow-up child packets are requested.
     */
    private PelmerenDeviceActor BDASRBridge;
    private ProgressColors progressColors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before layout and setup, so a crash in any later step of onCreate reaches
        // ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_sr_smart_settings);

        // Published globally so code that uses SecuRemoteSmart.currentActivityContext reaches this
        // screen. Request code 2222 sets it back after About or device settings return.
        SecuRemoteSmart.currentActivityContext = this;
        secuRemoteSmartApp = (SecuRemoteSmartApp) getApplicationContext();

        // Message tables are loaded once. They hold the hints for the info icons, the common alert
        // and dialog texts, this screen's logout text and the progress texts used by every flow.
        screenModel = SecuRemoteSmartApp.get(this).getScreenHints("setting");
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
        messagesModelScreen = SecuRemoteSmartApp.get(this).getScreenMessages("SRSmartSettingsActivity");
        messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");

        // Order matters. The serial must be known before initComponent picks the rows, and
        // checkIsBridgeBle runs last because it uses relDeviceSetting, which initComponent
        // assigns.
        checkHomeSerialNumber();
        initComponent(homeDeviceSerialNumber);
        checkIsBridgeBle();
    }

    /**
     * Resolves the serial and alias, each in three steps that are used only when the step before
     * gave nothing: the stored home-screen preference, then the static SecuRemoteSmart fields,
     * then the shared BDA actor's getters. With no preference, empty statics and no actor, both
     * stay "".
     */
    private void checkHomeSerialNumber() {
        // get home screen serial number
        homeDeviceSerialNumber = secuRemoteSmartApp.getPreferences().getString("home_screen_device_name", "");
        if (homeDeviceSerialNumber == null || homeDeviceSerialNumber.length() <= 0) {
            if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.length() > 0) {
                homeDeviceSerialNumber = SecuRemoteSmart.home_screen_device_name;
            } else {
                if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getDeviceSerialNumber() != null)
                    homeDeviceSerialNumber = SecuRemoteSmart.BDA.getDeviceSerialNumber();
            }
        }
        // get home screen alisename
        homeDeviceAlisName = secuRemoteSmartApp.getPreferences().getString("home_screen_device_alias", "");
        if (homeDeviceAlisName == null || homeDeviceAlisName.length() <= 0) {
            if (SecuRemoteSmart.home_screen_device_alias != null && SecuRemoteSmart.home_screen_device_alias.length() > 0) {
                homeDeviceAlisName = SecuRemoteSmart.home_screen_device_alias;
            } else {
                if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getLogicalName() != null)
                    homeDeviceAlisName = SecuRemoteSmart.BDA.getLogicalName();
            }
        }
    }

    /**
     * Applies only to SRB-33 serials. The settings row shows when the device is paired and is
     * either in Ethernet mode or reports a firmware number above 20102. An unpaired SRB-33 hides
     * it, and other serials keep what initComponent set. The receiver calls this again after
     * SRB-33 communication to re-check the database.
     */
    private void checkIsBridgeBle() {
        if (homeDeviceSerialNumber != null && homeDeviceSerialNumber.trim().startsWith("SRB-33")) {
            if (secuRemoteSmartApp.getDbhelper().isPaired(homeDeviceSerialNumber)) {
                boolean isBridgeEthernetMode = secuRemoteSmartApp.getDbhelper().isBridgeEthrNetMode(homeDeviceSerialNumber);
                if (isBridgeEthernetMode)
                    relDeviceSetting.setVisibility(View.VISIBLE);
                else {
                    if (getFirmwareVersion(homeDeviceSerialNumber) > 20102)
                        relDeviceSetting.setVisibility(View.VISIBLE);
                    else relDeviceSetting.setVisibility(View.GONE);
                }
            } else {
                relDeviceSetting.setVisibility(View.GONE);
            }
        }
    }

    /**
     * method is used to init the component views
     *
     * @param passingSerialNumber device serial number
     */
    private void initComponent(final String passingSerialNumber) {

        TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
        TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
        TextView txtHelp = (TextView) findViewById(R.id.title_bar_help);
        txtBack.setText(getString(R.string.smart_back));
        txtTitle.setText(getString(R.string.sr_smart_device_settings_title));
        txtHelp.setVisibility(View.INVISIBLE);

        txtBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        relDeviceSetting = (LinearLayout) findViewById(R.id.sr_device_settings);
        // These prefixes never offer device settings. Every other serial goes through the firmware
        // and association rules in showHideDeviceSettingsForSprint.
        if (passingSerialNumber.trim().startsWith("SRB-44")
                || passingSerialNumber.trim().startsWith("PAD")
                || passingSerialNumber.trim().startsWith("SRD-01")) {
            relDeviceSetting.setVisibility(View.GONE);
        } else {
            showHideDeviceSettingsForSprint(passingSerialNumber);
        }

        relDeviceSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Paired means the live actor is paired or connected, or the database marks this
                // serial paired. The not-paired value makes manageAdminValidateResponse connect
                // first through performCommand("3"), and settings then open from the auditDone
                // broadcast.
                if ((SecuRemoteSmart.BDA != null && (SecuRemoteSmart.BDA.isPaired() || SecuRemoteSmart.BDA.isConnected()))
                        || secuRemoteSmartApp.getDbhelper().isPaired(passingSerialNumber))
                    adminValidateFor = "DeviceSettingPaired";
                else adminValidateFor = "DeviceSettingNotPaired";

                // Three routes lead to the same dispatcher. Validated and already checked
                // dispatches at once. Validated but not yet checked asks the server through
                // ValidateLogin, which reports to onValidateCompleted. Not validated opens the
                // login screen, and 9999 dispatches only if the app then reports validated.
                if (secuRemoteSmartApp.isAdminValidated()) {

                    if (secuRemoteSmartApp.isCheckValidation)
                        manageAdminValidateResponse();
                    else validateLoginOnline(passingSerialNumber);

                } else {
                    Intent intent = new Intent(SRSmartSettingsActivity.this, ValidateAdminDetails.class);
                    startActivityForResult(intent, 9999);
                }

            }
        });

        LinearLayout deviceAppSettingsLayout = (LinearLayout) findViewById(R.id.sr_smart_app_settings);
        deviceAppSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving for another screen, so onPause unregisters the receiver and onResume
                // registers it again on return. Request code 5555 refreshes the audit badge.
                isReceiverUnRegister = true;
                Intent intent = new Intent(SRSmartSettingsActivity.this, SRSmartAppSettingsActivity.class);
                startActivityForResult(intent, 5555);
            }
        });

        deviceAuditTrailLayout = (LinearLayout) findViewById(R.id.sr_device_audit_trail);
        // The audit trail row is hidden for SRE-01 and SRE-02; this check does not trim the
        // serial.
        if (passingSerialNumber.startsWith("SRE-01") || passingSerialNumber.startsWith("SRE-02"))
            deviceAuditTrailLayout.setVisibility(View.GONE);

        txtDeviceAuditTrailCount = (TextView) findViewById(R.id.sr_device_audit_trail_count);
        // homeDeviceSerialNumber holds the same value that onCreate passed in as
        // passingSerialNumber.
        displayAuditCount(homeDeviceSerialNumber);

        deviceAuditTrailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                auditTrailClick();
            }
        });


        LinearLayout deviceDeleteLayout = (LinearLayout) findViewById(R.id.delete_sr_device);
        deviceDeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete always needs admin rights. After the login screen, request code 1111
                // dispatches only on RESULT_OK, while 9999 checks the app's admin state.
                adminValidateFor = "Delete";
                if (secuRemoteSmartApp.isAdminValidated()) {
                    if (secuRemoteSmartApp.isCheckValidation)
                        manageAdminValidateResponse();
                    else validateLoginOnline(homeDeviceSerialNumber);

                } else {
                    Intent intent = new Intent(SRSmartSettingsActivity.this, ValidateAdminDetails.class);
                    startActivityForResult(intent, 1111);
                }
            }
        });

        LinearLayout loginLogoutLayout = (LinearLayout) findViewById(R.id.login_logout);
        txtLoginLogout = (TextView) findViewById(R.id.login_logout_status);
        if (secuRemoteSmartApp.isAdminValidated())
            txtLoginLogout.setText(getString(R.string.logout));

        loginLogoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's current label decides between logout and login, so it must match the
                // admin state; onResume and request code 4444 keep it in step.
                String extractedString = txtLoginLogout.getText().toString().trim();
                if (extractedString.equals(SRSmartSettingsActivity.this.getString(R.string.logout))) {
                    ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "logout_message");
                    String meg = serverMessages.getValue();
                    // Looks up the account stored for this serial and, when an e-mail is stored
                    // for it, appends that e-mail to the logout message after a space.
                    String emailAddress = secuRemoteSmartApp.getDbhelper().getFieldWebDeviceFromAccountID("EmailAddress",
                            secuRemoteSmartApp.getDbhelper().getAccountIDFromSerialNumber(passingSerialNumber));
                    if (emailAddress != null && emailAddress.length() > 0)
                        meg += " " + emailAddress;

                    showLogoutWarningDialog(serverMessages.getHeader(), meg);
                } else {
                    Intent intent = new Intent(SRSmartSettingsActivity.this, ValidateAdminDetails.class);
                    startActivityForResult(intent, 4444);
                }
            }
        });

        LinearLayout deviceAboutSRDeviceLayout = (LinearLayout) findViewById(R.id.about_sr_device);
        deviceAboutSRDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flags are cleared so an older flow cannot fire on the next auditDone. When the
                // device is usable (connected with isConectionDone, or paired in the database),
                // About opens at once. Nothing happens when no actor exists at click time.
                if (passingSerialNumber != null) {
                    isForChildDevice = false;
                    isDeviceDiagnosticAllow = false;
                    isAllowAboutSRDevice = false;
                    isAllowSRDeviceSettings = false;
                    if (SecuRemoteSmart.BDA != null) {
                        if ((SecuRemoteSmart.BDA.isConnected() && SecuRemoteSmart.BDA.isConectionDone)
                                || secuRemoteSmartApp.getDbhelper().isPaired(homeDeviceSerialNumber)) {
                            makeDeviceBDA(homeDeviceSerialNumber);
                            isReceiverUnRegister = true;
                            Intent intent = new Intent(SRSmartSettingsActivity.this, AboutSRDevice.class);
                            startActivityForResult(intent, 2222);
                        } else {
                            // makeDeviceBDA may replace SecuRemoteSmart.BDA with an actor built
                            // from the database, so the check repeats on that actor. Only if it is
                            // still unusable does performCommand("4") connect first and let
                            // auditDone open About.
                            makeDeviceBDA(homeDeviceSerialNumber);
                            if ((SecuRemoteSmart.BDA.isConnected() && SecuRemoteSmart.BDA.isConectionDone)
                                    || secuRemoteSmartApp.getDbhelper().isPaired(homeDeviceSerialNumber)) {
                                isReceiverUnRegister = true;
                                Intent intent = new Intent(SRSmartSettingsActivity.this, AboutSRDevice.class);
                                startActivityForResult(intent, 2222);
                            } else performCommand("4");
                        }
                    }
                }
            }
        });

        deviceDiagnostic = (LinearLayout) findViewById(R.id.device_diagnostic);
        // The diagnostics row is shown only for SRD-01 serials.
        if (homeDeviceSerialNumber.startsWith("SRD-01"))
            deviceDiagnostic.setVisibility(View.VISIBLE);
        else deviceDiagnostic.setVisibility(View.GONE);

        deviceDiagnostic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Diagnostics need an actor and Bluetooth switched on. Otherwise the standard
                // Bluetooth enable prompt is raised with request code 2001.
                if (SecuRemoteSmart.BDA != null && secuRemoteSmartApp.getBluetoothAdapter().isEnabled()) {
                    performCommand("1");
                } else {
                    final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 2001);
                }
            }
        });
    }

    /**
     * Method is used to click on the audit Trail
     */
    private void auditTrailClick() {
        isReceiverUnRegister = true;
        // For these prefixes the trail is read from the device after admin validation and a
        // UserCode exchange (performCommand("5")); any other serial opens the stored trail at
        // once. The unregister flag is set first, and manageAdminValidateResponse clears it again
        // on the device path so the receiver can hear the result.
        if (homeDeviceSerialNumber.startsWith("SRD-11") || homeDeviceSerialNumber.startsWith("SRD-22")
                || homeDeviceSerialNumber.startsWith("SRD-33")
                || homeDeviceSerialNumber.startsWith("SAF-11") || homeDeviceSerialNumber.startsWith("SAF-22")) {
            adminValidateFor = "ShowAuditTrail";

            if (secuRemoteSmartApp.isAdminValidated()) {

                if (secuRemoteSmartApp.isCheckValidation)
                    manageAdminValidateResponse();
                else validateLoginOnline(homeDeviceSerialNumber);

            } else {
                Intent intent = new Intent(SRSmartSettingsActivity.this, ValidateAdminDetails.class);
                startActivityForResult(intent, 9999);
            }
        } else gotoAuditTrail();
    }


    /**
     * Method is used to go to the audit trail screen
     */
    private void gotoAuditTrail() {
        // The serial travels as the "deviceserialnumber" extra. Request code 5555 refreshes the
        // audit count badge when this screen returns.
        Intent intent = new Intent(SRSmartSettingsActivity.this, AuditTrailActivity.class);
        intent.putExtra("deviceserialnumber", homeDeviceSerialNumber);
        startActivityForResult(intent, 5555);

    }

    /**
     * method is used to validate admin details from the web server
     */
    protected void validateLoginOnline(String passingSerialNumber) {
        // An exception while starting the online check is only printed and written to the log
        // file. No alert is shown, and adminValidateFor keeps its value for the next attempt.
        try {

            validateLogin = new ValidateLogin(this, passingSerialNumber, null);
            validateLogin.validateLoginOnline();

        } catch (Exception e) {
            e.printStackTrace();
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SRSmartSettingsActivity", "Validate login Online: Exception = " + e.getMessage());
        }
    }

    /**
     * After validate the admin details from the web server, manage the following task
     */
    protected void manageAdminValidateResponse() {
        // Dispatches on adminValidateFor, compared case-insensitively. The value is not cleared
        // here, so every later call repeats the action chosen last.
        if (adminValidateFor.equalsIgnoreCase("DeviceSettingPaired")) {
            goToSRDeviceSettings();

        } else if (adminValidateFor.equalsIgnoreCase("DeviceSettingNotPaired")) {
            performCommand("3");

        } else if (adminValidateFor.equalsIgnoreCase("Delete")) {

            showDeleteWarningDialog();

        } else if (adminValidateFor.equalsIgnoreCase("ShowAuditTrail") && homeDeviceSerialNumber != null) {

            if (homeDeviceSerialNumber.startsWith("SRD-11") || homeDeviceSerialNumber.startsWith("SRD-22")
                    || homeDeviceSerialNumber.startsWith("SRD-33")
                    || homeDeviceSerialNumber.startsWith("SAF-11") || homeDeviceSerialNumber.startsWith("SAF-22")) {
                isReceiverUnRegister = false;
                // isShowRetriveMsg becomes true only when the actor is connected or busy with a
                // local operation. performProgressBar then shows the master-code text once instead
                // of the connecting text.
                if (SecuRemoteSmart.BDA != null && (SecuRemoteSmart.BDA.isConnected()
                        || SecuRemoteSmart.BDA.isLocalOpeRunning()))
                    isShowRetriveMsg = true;
                else isShowRetriveMsg = false;

                performCommand("5");

            } else gotoAuditTrail();
        }
    }

    /**
     * method is used to make the bda object for the selected device serial number
     *
     * @param passingSerialNumber devices serial number
     */
    protected void makeDeviceBDA(String passingSerialNumber) {
        // Builds an actor only for SRD-01 and SRG-01 serials, only when this screen has none yet,
        // and only when the shared actor is missing or disconnected. A connected shared actor is
        // left in use.
        if (BDASRBridge == null &&
                (passingSerialNumber.startsWith("SRD-01") || passingSerialNumber.startsWith("SRG-01"))
                && (SecuRemoteSmart.BDA == null || !SecuRemoteSmart.BDA.isConnected())) {
            makeandconnectBDA(passingSerialNumber);
        }
    }

    /**
     * Method is used to go to the child device screen
     */
    private void gotoChildDevice() {
        // Child list flow. A connected, ready actor is adopted and packet 1 is requested at once.
        // Otherwise the actor is built from the database, the request is queued, and progress is
        // shown while another operation runs. The receiver's ACTION_BRIDGE_CHILD_DEVICE branch
        // requests the later packets.
        isForChildDevice = true;
        isDeviceDiagnosticAllow = false;
        isAllowAboutSRDevice = false;
        isAllowSRDeviceSettings = false;
        if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected() && SecuRemoteSmart.BDA.isConectionDone) {
            //If bridge
            if (homeDeviceSerialNumber.startsWith("SRB-33"))
                showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_bridge_retrive_child_device_sr_bridge").getValueBridge(), true);
                //If not bridge
            else
                showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_bridge_retrive_child_device_sr_device").getValueDevice(), true);
            // Remembered here so the receiver's BDASRBridge null check allows the follow-up packet
            // requests.
            BDASRBridge = SecuRemoteSmart.BDA;

            // Request bytes {1, 1}: list command, packet 1.
            byte[] totalTemplateNumber = makeChildDeviceRequest(1);
            if (totalTemplateNumber != null) {
                OperationQueueModel requModel = new OperationQueueModel();
                requModel.setOperationName("ChildDeviceList");
                requModel.setData(totalTemplateNumber);
                // Queue first, then start directly only when no local operation is running. While
                // one is running, the request only waits in operationQueue.
                SecuRemoteSmart.BDA.operationQueue.add(requModel);
                if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                    SecuRemoteSmart.opeType = "";
                    SecuRemoteSmart.BDA.deviceIsReadyForCommunication("ChildDeviceList", totalTemplateNumber);
                }
            }
        } else {
            if (homeDeviceSerialNumber != null) {
                if (BDASRBridge == null) makeandconnectBDA(homeDeviceSerialNumber);
            }
            if (SecuRemoteSmart.BDA != null) {

                byte[] totalTemplateNumber = makeChildDeviceRequest(1);
                if (totalTemplateNumber != null) {
                    OperationQueueModel requModel = new OperationQueueModel();
                    requModel.setOperationName("ChildDeviceList");
                    requModel.setData(totalTemplateNumber);
                    SecuRemoteSmart.BDA.operationQueue.add(requModel);
                    if (SecuRemoteSmart.BDA.isLocalOpeRunning())
                        performProgressBar();
                    else {
                        SecuRemoteSmart.opeType = "";
                        SecuRemoteSmart.BDA.deviceIsReadyForCommunication("ChildDeviceList", totalTemplateNumber);
                    }
                }
            }
        }
    }

    /**
     * Method is used to go to the device diagnostic information screen.
     * An end user will be redirected to the device diagnostic activity screen
     */
    private void goToDeviceDiagnostics() {
        isForChildDevice = false;
        isAllowAboutSRDevice = false;
        isAllowSRDeviceSettings = false;
        isDeviceDiagnosticAllow = true;
        if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected() && SecuRemoteSmart.BDA.isConectionDone) {
            BDASRBridge = SecuRemoteSmart.BDA;
            showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_updating_device_diagnostics_information").getValue(), true);
            // The device is already connected, so this sends the auditDone event the receiver
            // waits for. With isDeviceDiagnosticAllow set, the receiver continues diagnostics
            // without a new connection.
            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_AUDIR_TRAIL", "auditDone");
        } else {
            // SRD-01 always rebuilds the actor from the database here; other serials reuse
            // BDASRBridge when it exists.
            if (BDASRBridge == null || homeDeviceSerialNumber.startsWith("SRD-01"))
                makeandconnectBDA(homeDeviceSerialNumber);
            // modelList must exist and be empty before packet 1, because parseDiagnosticsData
            // appends to it.
            if (modelList == null) modelList = new ArrayList<>();
            else if (modelList != null && modelList.size() > 0) modelList.clear();

            if (BDASRBridge != null) {
                //if SRD device is connected
                if (BDASRBridge.isConnected() && BDASRBridge.isConectionDone) {

                    progressColors = ProgressColors.show(SRSmartSettingsActivity.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_updating_device_diagnostics_information").getValue(), false, true);
                    // A connected SRB-33 starts a device scan instead of the packet request,
                    // unless an operation is already running. Other serials send command 1, packet
                    // 1 at once.
                    if (homeDeviceSerialNumber.startsWith("SRB-33")) {
                        if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                            secuRemoteSmartApp.setScanAllow(false);
                            SecuRemoteSmart.BDA.scanDeviceObject(true, true);
                        }
                    } else performDeviceDiagnosticCommand(1, 1);
                } else {
                    // Not connected: padlock scanning is flagged. A scan starts on the shared
                    // actor when it is idle and disconnected; otherwise only the progress dialog
                    // is shown.
                    secuRemoteSmartApp.setPadLockGeneralScanning(true);
                    if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isConnected() && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                        secuRemoteSmartApp.setScanAllow(false);
                        SecuRemoteSmart.BDA.scanDeviceObject(true, true);
                    } else
                        performProgressBar();
                }
            }
        }
    }

    /**
     * method is used to show the progress bar
     */
    private void showProgressBar(String progressMeg, boolean isShowCancel) {

        // Wraps the message with the alias when there is one. SRB-33 serials pass the alias as the
        // third argument of getAlisWithSRMessage, all others as the second; with no alias the
        // plain message is used. The new dialog replaces progressColors, which dismissProgress
        // cancels later.
        String str;
        if (homeDeviceSerialNumber.startsWith("SRB-33")) {
            if (homeDeviceAlisName != null && homeDeviceAlisName.length() > 0)
                str = Messages.getAlisWithSRMessage(true, "", homeDeviceAlisName, progressMeg);
            else str = progressMeg;
        } else {
            if (homeDeviceAlisName != null && homeDeviceAlisName.length() > 0)
                str = Messages.getAlisWithSRMessage(true, homeDeviceAlisName, "", progressMeg);
            else str = progressMeg;
        }

        progressColors = ProgressColors.show(SRSmartSettingsActivity.this, str, false, isShowCancel);
    }

    /**
     * method is used to make the child device request
     */
    protected byte[] makeChildDeviceRequest(int packetNo) {
        // Two-byte request: byte 0 is 1, byte 1 is the packet number masked to 8 bits. Packet 3
        // gives {1, 3}, and packet 256 wraps to {1, 0}.
        byte[] childDeviceByte = new byte[2];
        childDeviceByte[0] = 1;
        childDeviceByte[1] = (byte) (packetNo & 0xFF);
        return childDeviceByte;
    }


    /**
     * Receives the device communication broadcasts and updates the ui
     */
    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every device result for this screen arrives here. Each action branch either advances
            // a multi-packet exchange or ends a flow by closing progress and opening the next
            // screen.
            final String action = intent.getAction();
            //for device communicating
            if ("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE".equals(action)) {
                if (isAllowToShowProgress) {
                    performProgressBar();
                }
            }
            //for device auditTrail
            else if ("com.pelmeren.hickorysmart.ACTION_AUDIR_TRAIL".equals(action)) {

                // Child list exchanges also raise this broadcast, so the auditDone routing is
                // skipped while isForChildDevice is set.
                if (!isForChildDevice) {

                    displayAuditCount(homeDeviceSerialNumber);

                    String errorcode = "";
                    if (intent.getStringExtra("errorCode") != null)
                        errorcode = intent.getStringExtra("errorCode");

                    //When Api auditTrail is done. then remove progress dialog
                    if (errorcode != null && errorcode.equalsIgnoreCase("auditDone")) {

                        isAllowToShowProgress = false;

                        // The flags are checked in this order and only the first one set is acted
                        // on. With none set, the progress dialog closes unless
                        // isWebServiceIsRunning is true.
                        if (isAllowAboutSRDevice) {
                            if (homeDeviceSerialNumber.startsWith("SRB-33")) {
                                checkIsBridgeBle();
                            }
                            dismissProgress();
                            isAllowAboutSRDevice = false;
                            isReceiverUnRegister = true;
                            Intent intent1 = new Intent(SRSmartSettingsActivity.this, AboutSRDevice.class);
                            startActivityForResult(intent1, 2222);

                        } else if (isAllowSRDeviceSettings) {

                            if (homeDeviceSerialNumber.startsWith("SRB-33")) {
                                checkIsBridgeBle();
                            }

                            dismissProgress();
                            isAllowSRDeviceSettings = false;
                            goToSRDeviceSettings();

                        } else if (isDeviceDiagnosticAllow) {
                            isDeviceDiagnosticAllow = false;
                            // SRB-33 and SRG-01 open DeviceDiagnosticActivity without a result.
                            // Other serials start the packet exchange here, and
                            // parseDiagnosticsData carries it on packet by packet.
                            if (homeDeviceSerialNumber != null && (homeDeviceSerialNumber.startsWith("SRB-33") || homeDeviceSerialNumber.startsWith("SRG-01"))) {

                                if (homeDeviceSerialNumber.startsWith("SRB-33")) {
                                    checkIsBridgeBle();
                                }
                                dismissProgress();
                                isReceiverUnRegister = true;
                                Intent intent1 = new Intent(SRSmartSettingsActivity.this, DeviceDiagnosticActivity.class);
                                startActivity(intent1);
                            } else {
                                if (modelList == null)
                                    modelList = new ArrayList<DeviceDiagnosticInformationModel>();
                                else if (modelList != null && modelList.size() > 0)
                                    modelList.clear();

                                progressColors.setMessage(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_updating_device_diagnostics_information").getValue());
                                performDeviceDiagnosticCommand(1, 1);
                            }

                        } else {
                            if (!secuRemoteSmartApp.isWebServiceIsRunning)
                                dismissProgress();
                        }
                    }
                }
            }
            //for parse the device diagnostic error ad user information
            else if ("com.pelmeren.hickorysmart.ACTION_DEVICE_DIAGNOSTICS_INFORMATION".equals(action)) {
                // Diagnostic packets are parsed for every serial except SRE-01, SRE-02 and SRB-33,
                // and a null serial also passes. The scanning flag is cleared once a packet with
                // data arrives.
                if (homeDeviceSerialNumber == null || (!homeDeviceSerialNumber.trim().startsWith("SRE-01")
                        && !homeDeviceSerialNumber.trim().startsWith("SRE-02")
                        && !homeDeviceSerialNumber.startsWith("SRB-33"))) {
                    if (intent.getByteArrayExtra("devkitdata") != null) {
                        secuRemoteSmartApp.setPadLockGeneralScanning(false);
                        parseDiagnosticsData(intent.getByteArrayExtra("devkitdata"));
                    }
                }
            }
            //for parse the received child device list
            else if ("com.pelmeren.hickorysmart.ACTION_BRIDGE_CHILD_DEVICE".equals(action)) {
                if (homeDeviceSerialNumber == null || (!homeDeviceSerialNumber.trim().startsWith("SRE-01")
                        && !homeDeviceSerialNumber.trim().startsWith("SRE-02")
                        && !homeDeviceSerialNumber.startsWith("SRB-33"))) {
                    byte[] bytData = intent.getByteArrayExtra("devkitdata");

                    if (bytData != null && bytData.length >= 3) {
                        // Header bytes are read unsigned: byte 1 is this packet's index and byte 2
                        // is the total child count.
                        int totalData = (bytData[2] & 0xFF);
                        int currentIndex = (bytData[1] & 0xFF);
                        loadData(bytData);

                        // 37 child devices per packet
                        int totalCount = totalData / 37;
                        // Rounds up to whole packets. 80 children gives 80 / 37 = 2 with remainder
                        // 6, so 3 packets; 74 children gives exactly 2.
                        if (totalData % 37 != 0)
                            totalCount += 1;

                        // With 3 packets, index 1 requests 2 and index 2 requests 3; index 3 or
                        // more ends the exchange. Follow-ups are sent only when gotoChildDevice
                        // has set BDASRBridge.
                        if (currentIndex < totalCount) {
                            if (BDASRBridge != null) {
                                currentIndex++;
                                byte[] requestPacketByte = makeChildDeviceRequest(currentIndex);
                                OperationQueueModel requModel = new OperationQueueModel();
                                requModel.setOperationName("ChildDeviceList");
                                requModel.setData(requestPacketByte);
                                SecuRemoteSmart.BDA.operationQueue.add(requModel);
                                if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                                    SecuRemoteSmart.BDA.deviceIsReadyForCommunication("ChildDeviceList", requestPacketByte);
                                }
                            }
                        } else {

                            if (homeDeviceSerialNumber.startsWith("SRB-33")) {
                                checkIsBridgeBle();
                            }

                            // Ends the exchange. Progress closes, the receiver is marked for
                            // unregistering on pause, and the gathered bytes are handed over
                            // before totalChildData is reset.
                            isAllowToShowProgress = false;
                            isReceiverUnRegister = true;
                            dismissProgress();
                            Intent i = new Intent(SRSmartSettingsActivity.this, ChildDeviceListActivity.class);
                            i.putExtra("devkitdata", totalChildData);
                            startActivityForResult(i, 5555);
                            totalChildData = null;
                        }
                    }
                }
            }
            //for the programming code match result
            else if ("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION".equals(action)) {
                // A "gotonextscreen" value in the programmingcodematch extra opens the stored
                // trail after remainingCommandPerform while the actor is still connected. If it is
                // disconnected, the whole audit-trail click runs again, including validation.
                String programingcodematched = "";
                if (intent.getStringExtra("programmingcodematch") != null)
                    programingcodematched = intent.getStringExtra("programmingcodematch");

                if (programingcodematched != null && programingcodematched.length() > 0) {
                    if (programingcodematched.equalsIgnoreCase("gotonextscreen")) {
                        if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
                            SecuRemoteSmart.BDA.remainingCommandPerform();
                            gotoAuditTrail();
                        } else auditTrailClick();
                    }
                }
            }
            //for display the service messages or device not found messages
            else if ("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG".equals(action) || "com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action) ||
                    "com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
                isShowRetriveMsg = false;
                // A disconnect-timer broadcast is ignored while the actor's isDisAllowCommandClear
                // is set. Errors, device-not-found and other timer broadcasts reset every pending
                // flow flag, empty the diagnostics list and stop padlock scanning; a timer
                // broadcast also stops scanning on the actor.
                if (!"com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action) || SecuRemoteSmart.BDA == null || !SecuRemoteSmart.BDA.isDisAllowCommandClear) {
                    if (!secuRemoteSmartApp.isWebServiceIsRunning)
                        dismissProgress();

                    if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action) && SecuRemoteSmart.BDA != null)
                        SecuRemoteSmart.BDA.scanStartStop(false, false);

                    isAllowToShowProgress = false;
                    isDeviceDiagnosticAllow = false;
                    isForChildDevice = false;
                    isAllowSRDeviceSettings = false;
                    isAllowAboutSRDevice = false;

                    if (modelList != null && modelList.size() > 0)
                        modelList.clear();
                    secuRemoteSmartApp.setPadLockGeneralScanning(false);
                    if (SecuRemoteSmart.BDA != null)
                        SecuRemoteSmart.BDA.isConnectionClosePerform = false;
                }
            }
            //for remove the progress bar
            else if ("com.pelmeren.hickorysmart.ACTION_REMOVE_PROGRESSBAR".equals(action)) {
                dismissProgress();
            }
        }
    };

    /**
     * Shows the stored audit trail count beside the row. It is blank for a count of "0" or a blank
     * serial, and any exception leaves the badge unchanged and is logged at debug level.
     */
    private void displayAuditCount(String serialNumber) {

        try {
            String auditTrailCount = "";
            // Reads the count twice: once to compare it with "0" and once to display it.
            if (serialNumber != null && serialNumber.trim().length() > 0)
                auditTrailCount = secuRemoteSmartApp.getDbhelper().getAuditTrailCount(serialNumber).equals("0") ? "" : secuRemoteSmartApp.getDbhelper().getAuditTrailCount(serialNumber);
            txtDeviceAuditTrailCount.setText(auditTrailCount);

        } catch (Exception e) {
            ApacheUtils.printDebugLog(Log.DEBUG, "audit trail " + e.getMessage());
        }

    }


    /**
     * In this method check the sprint users, If  SRESeries and SRLSeries then get the firmware version,
     * If firmware version is 10107 or more show device settings, otherwise hide device settings
     *
     * @param passingSerialNumber device serial number
     */
    private void showHideDeviceSettingsForSprint(String passingSerialNumber) {
        // The rules run in order and later ones override earlier ones. SRS-00, SRS-01 and SRP-00
        // hide the row. SRE-02 shows it when an associated device serial is stored. SRE-01 and
        // SRL-01 show it from firmware 10107 up (10107 shows, 10106 hides), and any other prefix
        // keeps the current visibility.
        String serial = passingSerialNumber;
        if (serial.startsWith("SRS-00") || serial.startsWith("SRS-01") || serial.startsWith("SRP-00"))
            relDeviceSetting.setVisibility(View.GONE);
        if (serial.startsWith("SRE-02")) {
            String assoSRno = secuRemoteSmartApp.getDbhelper().getAssociateDeviceSRno(homeDeviceSerialNumber);
            if (assoSRno != null && assoSRno.length() > 0) {
                relDeviceSetting.setVisibility(View.VISIBLE);
            }
        }
        if (serial.startsWith("SRE-01") || serial.startsWith("SRL-01")) {
            if (getFirmwareVersion(serial) >= 10107)
                relDeviceSetting.setVisibility(View.VISIBLE);
            else relDeviceSetting.setVisibility(View.GONE);
        }
    }

    /**
     * display notification Dialog
     */
    private void displayAlert(String title, String msg, boolean isSingleButton) {
        // Alerts open DialogActivity only while isAppRunning() reports true; otherwise the message
        // is dropped.
        if (secuRemoteSmartApp.isAppRunning()) {
            Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", title);
            notificationActivityIntent.putExtra("Content", msg);
            notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
            startActivity(notificationActivityIntent);
        }
    }


    /**
     * Method is used to ask for confirmation before deleting the selected SR device
     */
    private void showDeleteWarningDialog() {
        // The header's $SRDevice$ placeholder becomes "SR Device", and the title and the body both
        // gain the alias when one exists.
        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_deleting_srdevice");
        String title = serverMessages.getHeader().replace("$SRDevice$", "SR Device");

        String meg;
        if (homeDeviceAlisName != null && homeDeviceAlisName.length() > 0)
            title = Messages.getAlisWithMessage(false, homeDeviceAlisName, title);
        meg = serverMessages.getValueDevice();

        if (homeDeviceAlisName != null && homeDeviceAlisName.length() > 0)
            meg = Messages.getAlisWithMessage(false, homeDeviceAlisName, meg);

        // Kept in the dialog field so onDestroy can cancel it if it is still showing. It cannot be
        // cancelled, so only Yes or No closes it, and Yes continues to deleteMe.
        dialog = new Dialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        dialog.setCancelable(false);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.dialog_content);
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        Button btnDetail = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
        txtTitle.setText(title);
        txtMessage.setText(meg);
        btnDetail.setText("No");
        btnOk.setText("Yes");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                deleteMe();
            }
        });
        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Method is used for logout the account
     */
    private void showLogoutWarningDialog(String title, String message) {
        // Same layout and dialog field as the delete warning, so onDestroy also covers this
        // dialog.
        dialog = new Dialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        dialog.setCancelable(false);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.dialog_content);
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        Button btnDetail = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
        txtTitle.setText(title);
        txtMessage.setText(message);
        btnDetail.setText(getString(R.string.camcancel));
        btnOk.setText(getString(R.string.logout));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // Logging out clears isCheckValidation, so the next admin action checks again
                // online. The validated-account record is saved with 0, and the app's admin state
                // is cleared, only when the device has an account id; without one the label stays
                // on logout.
                secuRemoteSmartApp.isCheckValidation = false;

                String accountId = secuRemoteSmartApp.getDbhelper().getFieldWebDevice("AccountID", homeDeviceSerialNumber);
                if (accountId != null && accountId.length() > 0) {
                    String strAdminId = secuRemoteSmartApp.getDbhelper().getAdminIdValidatedAccounts(accountId);
                    secuRemoteSmartApp.getDbhelper().saveValidatedAccounts(strAdminId, accountId, 0);
                    secuRemoteSmartApp.setAdminValidated(false);
                    secuRemoteSmartApp.setAdminId("");
                    secuRemoteSmartApp.setAccountId("");
                    txtLoginLogout.setText(getString(R.string.login));
                }
            }
        });
        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Dismiss the progress
     */
    private void dismissProgress() {
        // Cancels only a dialog that exists and is showing, so every flow can call it without
        // checking first.
        if (progressColors != null && progressColors.isShowing())
            progressColors.cancel();
    }


    /**
     * Method is used to delete the SR device from the Local and web server
     */
    private void deleteMe() {

        //Display message for no network connection
        if (ApacheUtils.isNetworkAvailable(SRSmartSettingsActivity.this)) {
            // The admin must be validated, and the app's current account must equal the account
            // stored for this device. On a mismatch the admin state is reloaded or cleared and the
            // login screen reopens with 1111. Its RESULT_OK runs manageAdminValidateResponse with
            // adminValidateFor still "Delete", which shows the warning again.
            if ((secuRemoteSmartApp.isAdminValidated())) {
                if (homeDeviceSerialNumber != null) {
                    String newAccountId = secuRemoteSmartApp.getDbhelper().getFieldWebDevice("AccountID", homeDeviceSerialNumber);
                    if (secuRemoteSmartApp.getAccountId() != null && newAccountId != null && secuRemoteSmartApp.getAccountId().equals(newAccountId)) {

                        if (homeDeviceSerialNumber.startsWith("SRB-33"))
                            showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_deleting_srbridge").getValueBridge(), false);
                        else
                            showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_deleting_srdevice").getValueDevice(), false);

                        // Builds the nested envelope. It holds the protocol and the user device
                        // (UDID without dashes, platform, app version), then one Request of type
                        // DeregisterSRDevice carrying the admin id, account id and serial.
                        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
                        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

                        UserDevice userDevice = new UserDevice();
                        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
                        userDevice.setAppPlatform(getString(R.string.smart_device));
                        userDevice.setAppVersion(getString(R.string.smart_app_version));

                        secuRemoteRequest.setUserDevice(userDevice);
                        Request request = new Request();
                        request.setId(ApacheUtils.getRequestId());

                        request.setType("DeregisterSRDevice");
                        DeregisterSRDevice deregisterSRDevice = new DeregisterSRDevice();

                        // The admin id comes from app state when set. Otherwise it is read from
                        // the validated-accounts table for this account and stored back into app
                        // state before use.
                        if ((secuRemoteSmartApp.getAdminId() != null && secuRemoteSmartApp.getAdminId().length() > 0))
                            deregisterSRDevice.setAdminId(secuRemoteSmartApp.getAdminId());
                        else {
                            if (newAccountId != null) {
                                String tempAdminId = secuRemoteSmartApp.getDbhelper().getAdminIdValidatedAccounts(newAccountId);
                                secuRemoteSmartApp.setAdminId(tempAdminId);
                            }
                            deregisterSRDevice.setAdminId(secuRemoteSmartApp.getAdminId());
                        }
                        deregisterSRDevice.setAccountId(newAccountId);
                        deregisterSRDevice.setSerialNumber(homeDeviceSerialNumber);
                        request.setDeregisterSRDevice(deregisterSRDevice);
                        Requests requests = new Requests();
                        requests.setRequest(request);
                        secuRemoteRequest.setRequests(requests);

                        // The call is sent only when all five values pass checkParam. If any
                        // fails, the progress dialog closes and nothing is sent.
                        if (ApacheUtils.checkParam("secuRemoteSmartApp Device ID",
                                Utils.getUdid(), this) &&
                                ApacheUtils.checkParam("newAccount Id",
                                        newAccountId, this) &&
                                ApacheUtils.checkParam("secuRemoteSmartApp.getAdminId",
                                        secuRemoteSmartApp.getAdminId(), this) &&
                                ApacheUtils.checkParam("newSerial Number",
                                        homeDeviceSerialNumber, this) &&
                                ApacheUtils.checkParam("Apache Utils Request ID",
                                        ApacheUtils.getRequestId(), this)) {

                            // Depending on isAllowSingleLineLogForWebAPI, this writes a one-line
                            // entry or prints the full request.
                            if (ApacheUtils.isAllowSingleLineLogForWebAPI)
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SRSmartSettingsActivity", "WS [DeregisterSRDevice] : Called for - " + homeDeviceSerialNumber);
                            else ApacheUtils.webRequestLogPrint(secuRemoteRequest);

                            secuRemoteSmartApp.provideRequestApi().deregisterSRDevice(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
                                @Override
                                public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                                    if (secuRemoteResponse != null) {
                                        ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                                        com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse.getResponses().getResponse();
                                        if (secuResponse != null) {
                                            Result result = secuResponse.getResult();
                                            // Success is the exact, case-sensitive string "True".
                                            // A connected actor is first sent
                                            // ACTION_DISCONNECTTIMER, and the local removal runs
                                            // 500 ms later, after that broadcast.
                                            if (result.getSuccess().equals("True")) {
                                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SRSmartSettingsActivity", "WS [DeregisterSRDevice] : Got response = True.");
                                                if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected())
                                                    broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", homeDeviceSerialNumber);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissProgress();
                                                        deleteSRDevice();
                                                    }
                                                }, 500);

                                            } else {
                                                dismissProgress();
                                                displayAlert("Server Alert", result.getErrorMessage(), true);
                                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SRSmartSettingsActivity", "WS [DeregisterSRDevice] : Got response = False.");
                                                // On the AdministratorInsufficientSecurity error,
                                                // admin details are reloaded if this serial is still
                                                // validated locally. Otherwise admin state is
                                                // cleared, so the next attempt asks for login.
                                                if (result.getError() != null && result.getError().equals("AdministratorInsufficientSecurity")) {
                                                    boolean isValidated = secuRemoteSmartApp.amIValidated(homeDeviceSerialNumber);
                                                    if (isValidated) {
                                                        secuRemoteSmartApp.setAdminDetails(homeDeviceSerialNumber);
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
                                    // The RetrofitError message is only logged, and the user sees
                                    // the generic no-web-portal-access message.
                                    String meg = "SRO Connection Failure";
                                    if (error != null)
                                        meg = error.getMessage();
                                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SRSmartSettingsActivity", "WS [DeregisterSRDevice] : Failure response = " + meg);
                                    dismissProgress();
                                    ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
                                    displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true);
                                }
                            });

                        } else  dismissProgress();

                    } else {
                        boolean isValidated = secuRemoteSmartApp.amIValidated(homeDeviceSerialNumber);
                        if (isValidated) {
                            secuRemoteSmartApp.setAdminDetails(homeDeviceSerialNumber);
                        } else {
                            secuRemoteSmartApp.setAdminValidated(false);
                            secuRemoteSmartApp.setAdminId("");
                            secuRemoteSmartApp.setAccountId("");
                        }
                        Intent isAdmin = new Intent(SRSmartSettingsActivity.this, ValidateAdminDetails.class);
                        startActivityForResult(isAdmin, 1111);
                    }
                }
            } else {
                Intent isAdmin = new Intent(SRSmartSettingsActivity.this, ValidateAdminDetails.class);
                startActivityForResult(isAdmin, 1111);
            }
        } else {
            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable");
            displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true);
        }
    }

    /**
     * Method is used to delete the SR device from the Local server
     */
    private void deleteSRDevice() {

        // Removes every local trace of the serial once the server has confirmed. PAD devices lose
        // auto-unlock, preferences keyed by the serial go, GeofenceRemovalService clears its
        // geofences, the device row is deleted and the PAD scan list is rebuilt. When the account
        // has no devices left, its validated-account record and the app's admin state are cleared
        // as well.
        final BleDbHelper bleDbHelper = secuRemoteSmartApp.getDbhelper();
        if (homeDeviceSerialNumber != null) {
            if (homeDeviceSerialNumber.startsWith("PAD")) {
                if (SecuRemoteSmart.BDA != null)
                    SecuRemoteSmart.BDA.setAutoUnlockEnable(false);
                bleDbHelper.updateAutoUnlockSetting(homeDeviceSerialNumber, 0);
            }

            clearpreference(homeDeviceSerialNumber);

            if (bleDbHelper.isDeviceExistsForGeofence(homeDeviceSerialNumber)) {

                Intent geoFenceRemovalServiceIntent = new Intent(this, GeofenceRemovalService.class);
                geoFenceRemovalServiceIntent.putExtra("PassedDevice", homeDeviceSerialNumber);
                startService(geoFenceRemovalServiceIntent);
            }

            bleDbHelper.deleteDeviceFromBLEandWeb(secuRemoteSmartApp.getAccountId(), homeDeviceSerialNumber, true);
            if (homeDeviceSerialNumber != null && homeDeviceSerialNumber.startsWith("PAD")) {
                secuRemoteSmartApp.backgroundScanSRDeviceList = bleDbHelper.getPadDevicesList();//Set pad lock devices's names (background scanning stop list)
            }
            if ((secuRemoteSmartApp.getAccountId() != null && secuRemoteSmartApp.getAccountId().length() > 0) &&
                    bleDbHelper.getDeviceCounts(secuRemoteSmartApp.getAccountId()) < 1) {

                bleDbHelper.deletedValidatedAccounts(secuRemoteSmartApp.getAccountId());

                secuRemoteSmartApp.setAdminValidated(false);
                secuRemoteSmartApp.setAdminId("");
                secuRemoteSmartApp.setAccountId("");
            }
        }

        // Navigation clears the task. With devices left, the home screen opens on the first serial
        // in the list; with none, the splash screen reloads with issplacescreload.
        List<String> existSRDevices = bleDbHelper.existSRDevicesList(true);
        if (existSRDevices != null && !existSRDevices.isEmpty()) {
            Intent i = new Intent(SRSmartSettingsActivity.this, SecuRemoteSmart.class);
            i.putExtra("ismultidevice", false);
            i.putExtra("serialnumber", existSRDevices.get(0));
            i.putExtra("isFromBackground", false);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        } else {
            Intent i = new Intent(SRSmartSettingsActivity.this, SplashScreen.class);
            i.putExtra("issplacescreload", true);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
    }

    /**
     * This method is used to perform user click operation
     *
     * @param tag tag for click operation
     */
    private void performCommand(String tag) {
        // Every command turns on progress for communication broadcasts. Tags are 1 diagnostics, 2
        // child list, 3 device settings, 4 About and 5 user code for the audit trail; 3 and 4
        // connect first and the receiver opens their screen on auditDone. A tag that is not a
        // number throws NumberFormatException, and an unknown number does nothing.
        isAllowToShowProgress = true;
        switch (Integer.parseInt(tag)) {
            //performing device diagnostic activity operation
            case 1:
                goToDeviceDiagnostics();
                break;

            //performing child device activity operation
            case 2:
                gotoChildDevice();
                break;

            //performing SRD device settings activity operation
            case 3:
                isAllowSRDeviceSettings = true;
                isAllowAboutSRDevice = false;
                goToScreenAfterPairing();
                break;

            //performing about SR device activity operation
            case 4:
                isAllowAboutSRDevice = true;
                isAllowSRDeviceSettings = false;
                goToScreenAfterPairing();
                break;

            case 5:
                isAllowSRDeviceSettings = false;
                isAllowAboutSRDevice = false;
                userCodePro();
                break;
        }

    }

    private void userCodePro() {
        // Single-byte payload {1} for the UserCode operation. It is queued only when an actor
        // exists and started directly when no operation is running.
        byte[] data = new byte[1];
        data[0] = 1;

        OperationQueueModel requModel = new OperationQueueModel();
        requModel.setOperationName("UserCode");
        requModel.setData(data);
        if (SecuRemoteSmart.BDA != null)
            SecuRemoteSmart.BDA.operationQueue.add(requModel);
        if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
            SecuRemoteSmart.opeType = "";
            SecuRemoteSmart.BDA.deviceIsReadyForCommunication("UserCode", data);
        }
    }

    /**
     * This method is used to go to the user click activity
     */
    private void goToScreenAfterPairing() {

        // Without an actor nothing happens, and isAllowToShowProgress and the chosen flag stay
        // set. A running operation only brings up progress. An idle, disconnected actor starts a
        // scan, and an already connected one gets no call here.
        if (SecuRemoteSmart.BDA == null)
            return;
        secuRemoteSmartApp.setPadLockGeneralScanning(true);
        if (SecuRemoteSmart.BDA.isLocalOpeRunning())
            performProgressBar();
        else {
            if (!SecuRemoteSmart.BDA.isConnected()) {
                secuRemoteSmartApp.setScanAllow(false);
                SecuRemoteSmart.BDA.scanDeviceObject(true, false);
            }
        }
    }


    /**
     * Removes the alert and activation keys for this serial. DEVKIT serials also lose four output
     * keys built from string resources with spaces removed, followed by "_" and the serial.
     * apply() writes asynchronously.
     */
    private void clearpreference(String serinumber) {
        SharedPreferences.Editor edit = secuRemoteSmartApp.getPreferences().edit();
        edit.remove("givealertforactivated_" + serinumber);
        edit.remove("activated_" + serinumber);
        edit.remove("givealertfordeactivated_" + serinumber);
        if (serinumber.startsWith("DEVKIT")) {
            edit.remove(getString(R.string.relay).replace(" ", "") + "_" + serinumber);
            edit.remove(getString(R.string.solenoid).replace(" ", "") + "_" + serinumber);
            edit.remove(getString(R.string.motor).replace(" ", "") + "_" + serinumber);
            edit.remove(getString(R.string.lightcontrol).replace(" ", "") + "_" + serinumber);
        }
        edit.apply();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 27 passes a fingerprint result to ValidateLogin, 5555 refreshes the badge
        // and 6666 ends diagnostics. 1111 is the delete login, 9999 the settings or audit login,
        // 4444 the login row, and 2222 the return from About or device settings; other codes are
        // ignored.
        switch (requestCode) {
            case 27:
                if (validateLogin != null && validateLogin.validateFingerPrint != null) {
                    validateLogin.validateFingerPrint.activityResult(requestCode, resultCode, data);
                }
                break;

            case 5555:
                displayAuditCount(homeDeviceSerialNumber);
                break;
            case 6666:

                displayAuditCount(homeDeviceSerialNumber);
                // After diagnostics on SRD-01 the connection is closed. A connected actor with no
                // close in progress whose checksoftwareVer() is true gets CloseConnection.
                // Otherwise a connected actor is marked idle and a disconnect-timer broadcast goes
                // out. Both actors are then marked disconnected, and padlock scanning stops.
                if (homeDeviceSerialNumber.startsWith("SRD-01")) {
                    if (BDASRBridge != null && secuRemoteSmartApp.getBluetoothAdapter().isEnabled()) {
                        if (BDASRBridge.isConnected() && !BDASRBridge.isConnectionClosePerform && BDASRBridge.checksoftwareVer()) {
                            BDASRBridge.deviceIsReadyForCommunication("CloseConnection", null);
                        } else {
                            if (BDASRBridge != null && BDASRBridge.isConnected()) {
                                BDASRBridge.isOpeRunning = false;
                                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", homeDeviceSerialNumber);
                            }
                        }
                        SecuRemoteSmart.BDA.setConnected(false);
                        BDASRBridge.setConnected(false);
                    }
                    secuRemoteSmartApp.setPadLockGeneralScanning(false);
                }
                break;
            case 1111:
                // Only RESULT_OK continues here, while 9999 checks the app's admin state whatever
                // the resultCode.
                if (resultCode == RESULT_OK) {

                    manageAdminValidateResponse();

                }
                break;
            case 9999:
                if (secuRemoteSmartApp.isAdminValidated()) {
                    manageAdminValidateResponse();
                }
                break;
            case 4444:
                if (resultCode == RESULT_OK && secuRemoteSmartApp.isAdminValidated())
                    txtLoginLogout.setText(getString(R.string.logout));
                break;

            case 2222:
                SecuRemoteSmart.currentActivityContext = this;
                if (homeDeviceSerialNumber != null) {
                    // Re-runs the visibility rules and the badge, since the returning screen may
                    // have changed the stored device data.
                    showHideDeviceSettingsForSprint(homeDeviceSerialNumber);
                    displayAuditCount(homeDeviceSerialNumber);
                }
                break;
        }
    }


    /**
     * method is used to go the device setting screen
     */
    private void goToSRDeviceSettings() {

        // DEVKIT serials open DevKitSettingsActivity without a result. Other serials use 2222, so
        // visibility and the badge refresh on return.
        isReceiverUnRegister = true;
        if (homeDeviceSerialNumber.trim().startsWith("DEVKIT")) {
            Intent intent1 = new Intent(this, DevKitSettingsActivity.class);
            startActivity(intent1);
        } else {
            Intent intent1 = new Intent(this, SRSmartDeviceSettingsActivity.class);
            startActivityForResult(intent1, 2222);
        }
    }

    /**
     * Appends a received child device packet, skipping the 3 byte header of every packet after the first
     *
     * @param src source byte
     */
    private void loadData(byte[] src) {
        // The first packet is kept whole, header included. A 40-byte first packet and a 20-byte
        // second packet give 40 + 20 − 3 = 57 bytes.
        if (totalChildData == null) {
            totalChildData = src;
        } else {
            int len = totalChildData.length + src.length;
            byte[] newArray = new byte[len - 3];
            int index = 0;
            for (int i = 0; i < totalChildData.length; i++) {
                newArray[index] = totalChildData[i];
                index++;
            }
            for (int i = 3; i < src.length; i++) {
                newArray[index] = src[i];
                index++;
            }

            totalChildData = newArray;
        }
    }

    /**
     * Progress call back method for the device communication
     */
    private void performProgressBar() {
        // Does nothing while a dialog is showing. The master-code text appears once per
        // isShowRetriveMsg and only for the prefixes on the device audit path. The flag is cleared
        // in both branches.
        if (progressColors == null || !progressColors.isShowing()) {
            if (isShowRetriveMsg && (homeDeviceSerialNumber.startsWith("SRD-11") || homeDeviceSerialNumber.startsWith("SRD-22")
                    || homeDeviceSerialNumber.startsWith("SRD-33")
                    || homeDeviceSerialNumber.startsWith("SAF-11") || homeDeviceSerialNumber.startsWith("SAF-22"))) {
                isShowRetriveMsg = false;
                showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_retrieving_master_code").getValue(), true);
            } else {
                isShowRetriveMsg = false;
                //If bridge
                if (homeDeviceSerialNumber.startsWith("SRB-33"))
                    showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_connecting_bridge").getValueBridge(), true);
                    //If not bridge
                else
                    showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_connecting").getValueDevice(), true);
            }
        }
    }

    private void broadcastUpdate(final String action, String passData) {
        // The payload always travels as the "errorCode" extra, which the receiver reads to find
        // auditDone.
        final Intent intent = new Intent(action);
        intent.putExtra("errorCode", passData);
        sendBroadcast(intent);
    }

    /**
     * This method is used for parsing the device diagnostic information data
     */
    private void parseDiagnosticsData(byte[] data) {
        // Packet layout: byte 0 selects error (1) or user (2) records, bytes 1 and 2 are compared
        // to find the last packet, byte 3 is the record count, and records start at byte 4.
        // Packets shorter than 4 bytes, or with any other byte 0, are ignored.
        ApacheUtils.printDebugLog(Log.WARN, "device diagnostic data is: " + Arrays.toString(data));
        if (data == null || data.length < 4)
            return;
        if (data[0] == 1) {
            byte[] errordata = data;
            // Works on hex text: the first 8 hex characters are the 4 header bytes, and each
            // 32-byte error record takes 64 characters. The count is capped by the data present,
            // so a 68-byte packet (128 hex characters after the header) gives at most 2 records
            // even if byte 3 says 5.
            int packId = errordata[3];
            String userData = Utils.byteArrayToHex(errordata);
            String str = userData.substring(8, userData.length());
            packId = Math.min(packId, str.length() / (32 * 2));
            boolean isShowTitle = true;
            for (int i = 1; i <= packId; i++) {
                String count = str.substring((i - 1) * 32 * 2, i * 32 * 2);
                DeviceDiagnosticInformationModel model = new DeviceDiagnosticInformationModel();
                // The title flag marks only the first record, and only in the packet whose byte 2
                // is 1, so the list gets one heading per section.
                if (isShowTitle && errordata[2] == 1) {
                    isShowTitle = false;
                    model.setShowErrorTitle(true);
                }
                model.setUserData(false);
                model.setErrorData(true);
                // Each error record holds a 4-byte time, a 4-byte error code and a 4-byte line
                // number, each read least-significant byte first. They are followed by 20 bytes of
                // ASCII file name (hex characters 24 to 64).
                model.seteTime(Utils.convertirOctetEnEntierLsb(Utils.hexStringToByteArray(count.substring(0, 8))));
                model.setErrorCode(Utils.convertirOctetEnEntierLsb(Utils.hexStringToByteArray(count.substring(8, 16))));
                model.setLineNo(Utils.convertirOctetEnEntierLsb(Utils.hexStringToByteArray(count.substring(16, 24))));
                model.setFileName(Utils.hexStringToAscii(count.substring(24, 64)));
                modelList.add(model);
            }

            // When bytes 1 and 2 match, error records are done and user records start with command
            // 2, packet 1. Otherwise the next error packet is byte 2 + 1.
            if (errordata[1] == errordata[2]) {
                performDeviceDiagnosticCommand(2, 1);
            } else {
                int incrementing_Id = errordata[2] + 1;
                performDeviceDiagnosticCommand(1, incrementing_Id);
            }

        } else if (data[0] == 2) {
            byte[] userdata = data;
            int packetId = userdata[3];
            String userData = Utils.byteArrayToHex(userdata);
            String str = userData.substring(8, userData.length());
            // User records are 16 bytes (32 hex characters) each. The id comes from
            // makeUserDeviceID, and the name is looked up under the account tied to the home
            // serial.
            packetId = Math.min(packetId, str.length() / (16 * 2));

            boolean isShowTitle = true;
            for (int i = 1; i <= packetId; i++) {
                String count = str.substring((i - 1) * 16 * 2, i * 16 * 2);
                String userid = Utils.makeUserDeviceID(count);
                DeviceDiagnosticInformationModel model = new DeviceDiagnosticInformationModel();

                if (isShowTitle && userdata[2] == 1) {
                    isShowTitle = false;
                    model.setShowUserTitle(true);
                }

                model.setErrorData(false);
                model.setUserUUID(userid);
                if (homeDeviceSerialNumber != null && userid != null) {
                    model.setUserData(true);
                    String accountid = secuRemoteSmartApp.getDbhelper().getAccountIDFromSerialNumber(homeDeviceSerialNumber);
                    model.setUserName(secuRemoteSmartApp.getDbhelper().getUserNameUsinguuid(userid, accountid));
                }
                modelList.add(model);
            }

            // On the last user packet the list is handed over through
            // Utils.setDeviceDiagnosticInfo and the result screen opens with 6666, whose return
            // closes the connection.
            if (userdata[1] == userdata[2]) {
                Utils.setDeviceDiagnosticInfo(modelList);
                isReceiverUnRegister = true;
                Intent intent = new Intent(SRSmartSettingsActivity.this, DeviceDiagnosticInformationActivity.class);
                startActivityForResult(intent, 6666);
                dismissProgress();
            } else {
                int incrementing_Id = userdata[2] + 1;
                performDeviceDiagnosticCommand(2, incrementing_Id);

            }
        }
    }

    /**
     * perform the device diagnostic
     */
    public void performDeviceDiagnosticCommand(int commandID, int subCommandID) {

        // 16-byte payload: command in byte 0, packet number in byte 1, zeros after, queued with
        // authentication bypass. Command 1 starts only when the actor is idle. Command 2 always
        // calls deviceIsReadyForCommunicationWithSRO directly, including the first user packet
        // requested right after the last error packet.
        byte[] data = new byte[16];

        data[0] = (byte) commandID;
        data[1] = (byte) subCommandID;
        OperationQueueModel requModel = new OperationQueueModel();
        requModel.setOperationName("DeviceDiagnosticInformation");
        requModel.setAuthByPass(true);
        requModel.setData(data);
        SecuRemoteSmart.BDA.operationQueue.add(requModel);
        if (commandID == 1) {
            if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning())
                SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("DeviceDiagnosticInformation", data, SecuRemoteSmart.BDA.isConnectUsingSRO);
        } else SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("DeviceDiagnosticInformation", data, SecuRemoteSmart.BDA.isConnectUsingSRO);
    }

    /**
     * init the bda object
     *
     * @param serialNumber device serial number
     */
    private void makeandconnectBDA(String serialNumber) {
        // Starts with a blank actor, then takes the database entry for this serial. It binds that
        // entry to this activity, resets isConnectionClosePerform, sets the RAS device id and
        // publishes it as SecuRemoteSmart.BDA. With an empty table the blank actor stays and the
        // shared actor is untouched; with a table that lacks the serial, BDASRBridge becomes null.
        BDASRBridge = new PelmerenDeviceActor();

        Hashtable<String, PelmerenDeviceActor> bdaService = secuRemoteSmartApp.getDbhelper().getConnectedDeviceInfo(true, serialNumber);
        if (bdaService != null && bdaService.size() > 0) {
            BDASRBridge = bdaService.get(serialNumber);
            if (BDASRBridge != null) {
                BDASRBridge.initializVariable(SRSmartSettingsActivity.this);
                // setvariable is fed the actor's own current values, which are applied again after
                // initializVariable binds it to this activity.
                BDASRBridge.setvariable(serialNumber, BDASRBridge.getmBluetoothGatt(), BDASRBridge.isExteriorEnable(), BDASRBridge.isAutoUnlockEnable(), BDASRBridge.isPaired(), BDASRBridge.getLogicalName(), BDASRBridge.getDeviceMacAddress());
                BDASRBridge.isConnectionClosePerform = false;
                BDASRBridge.setDeviceId(secuRemoteSmartApp.getDbhelper().getDeviceId("RAS"));
                SecuRemoteSmart.BDA = BDASRBridge;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered once per visible cycle. The login label is refreshed on every
        // resume, since another screen may have changed the admin state.
        secuRemoteSmartApp.SRAppActive();

        if (!isReceiverRegister) {
            isReceiverRegister = true;
            registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
        }

        if (secuRemoteSmartApp.isAdminValidated()) {
            txtLoginLogout.setText(getString(R.string.logout));
        } else txtLoginLogout.setText(getString(R.string.login));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters only after a launch marked with isReceiverUnRegister. The exception is
        // ignored because unregisterReceiver throws when the receiver is not registered.
        if (isReceiverUnRegister) {
            isReceiverRegister = false;
            isReceiverUnRegister = false;
            try {
                if (mGattUpdateReceiver != null)
                    unregisterReceiver(mGattUpdateReceiver);
            } catch (Exception e) {
            }
        }
    }

    public int getFirmwareVersion(String serailNumber) {
        return Utils.checksoftwareVerForAnySRDevice(secuRemoteSmartApp.getDbhelper().getDeviceSoftwareProperties(serailNumber, "softwareRevision"));
    }

    @Override
    public void onBackPressed() {
        // Clears the padlock scanning and web service flags when leaving; finish() follows the
        // default back handling.
        super.onBackPressed();
        secuRemoteSmartApp.setPadLockGeneralScanning(false);
        secuRemoteSmartApp.isWebServiceIsRunning = false;
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters again in case onPause skipped it, ignoring the exception for a receiver that
        // is already gone. Dialogs still showing and the progress dialog are closed so their
        // windows do not outlive the activity.
        try {
            if (mGattUpdateReceiver != null)
                unregisterReceiver(mGattUpdateReceiver);
        } catch (Exception ex) {
        }

        if (dialog != null && dialog.isShowing())
            dialog.cancel();

        dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onValidateCompleted(boolean isValidated, String errorMsg) {
        // Called back from ValidateLogin's online check. Success runs the pending adminValidateFor
        // action; failure shows an alert only when the message is not empty.
        if (isValidated)
            manageAdminValidateResponse();
        else {
            if (errorMsg != null && errorMsg.length() > 0)
                displayAlert(getString(R.string.smart_alert), errorMsg, true);
        }
    }

    /**
     * Handles the info icons by mapping each view id to a hint key in the settings screen model.
     * The child device icon reuses the deviceDiagnostics hint, and unknown ids fall back to
     * aboutSRDevice. The login/logout icon picks its hint from the row's current label.
     */
    public void onInfoClick(View view) {
        String message;
        switch (view.getId()) {
            case R.id._delete_sr_device_info:
                message = Utils.getHintsByKey(screenModel.getHints(), "deleteSRDevice").getValue();
                break;
            case R.id._about_sr_device_info:
                message = Utils.getHintsByKey(screenModel.getHints(), "aboutSRDevice").getValue();
                break;
            case R.id._settings_info:
                message = Utils.getHintsByKey(screenModel.getHints(), "deviceSetting").getValue();
                break;
            case R.id._app_settings_info:
                message = Utils.getHintsByKey(screenModel.getHints(), "appSetting").getValue();
                break;
            case R.id._audit_trail_info:
                message = Utils.getHintsByKey(screenModel.getHints(), "auditTrail").getValue();
                break;
            case R.id._login_logout_info:
                String extractedString = txtLoginLogout.getText().toString().trim();
                if (extractedString.equals(getString(R.string.logout))) {
                    message = Utils.getHintsByKey(screenModel.getHints(), "logout").getValue();
                } else {
                    message = Utils.getHintsByKey(screenModel.getHints(), "login").getValue();
                }
                break;
            case R.id.device_diagnostics_info:
                message = Utils.getHintsByKey(screenModel.getHints(), "deviceDiagnostics").getValue();
                break;
            case R.id.child_device_info:
                message = Utils.getHintsByKey(screenModel.getHints(), "deviceDiagnostics").getValue();
                break;
            default:
                message = Utils.getHintsByKey(screenModel.getHints(), "aboutSRDevice").getValue();
                break;
        }
        displayAlert("Info", message, true);
    }
}
