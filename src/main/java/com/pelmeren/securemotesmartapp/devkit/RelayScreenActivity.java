/*
 * Runs the relay control screen for the device shown on the home screen, where the user can press,
 * push or press-release the relay and watch its connection and relay state. Each tap is routed by
 * the database helper's device flags (disabled, direct allowed, local auth enabled, bridge) and by
 * the stored operation mode (0 local, 1 bridge, 2 auth, per the case labels). Local commands go as
 * 10-byte frames into the operation queue of SecuRemoteSmart.BDA. Auth and remote commands start
 * RemoteOperationService: auth answers come back to the Otto subscriber remoteOpeResponse, and
 * remote results come back through a broadcast. Views and a few flags are static so that the
 * static updateStatus and convertValue can repaint the screen without an instance. The broadcast
 * receiver is registered in onCreate and unregistered exactly once, by onBackPressed or onDestroy,
 * with isReceiverUnRegister as the guard.
 */
package com.pelmeren.securemotesmartapp.devkit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.bgservice.RemoteOperationService;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.main.DialogActivity;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.RemoteOpeResponse;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class RelayScreenActivity extends Activity implements
        View.OnClickListener {
    /**
     * Set to true by the push button and to false by press and press-release before each request;
     * it is static, so it outlives this instance.
     */
    public static boolean isRelayMaintain = false;
    /**
     * Set to "0" on a remote push and to "1" on a press-release sent through the bridge; it is not
     * read in this class.
     */
    public static String isPush = "";
    /**
     * While true, updateStatus leaves the relay view unchanged, so the answer to a press does not
     * flip the push/release layouts; performCommand and press-release reset it to false.
     */
    public static boolean ispress = false;
    /**
     * These views are static so the static updateStatus and convertValue can reach them, and each
     * onCreate rebinds them to the newest screen.
     */
    static ProgressBar pgsearch;
    static TextView txtsearch, txtback, txtrelaypressopen, txtrelaypushclose, txtrelayreleaseclose;
    static ImageView imgpressbutton, imgpushbutton, imgpressrelease;
    private Dialog dialog;
    /**
     * Stays -1 until onCreate reads the stored mode, and both AppSettings methods do nothing while
     * it is -1.
     */
    int opemode = -1;
    /**
     * Operation code passed to the service and to the warning text: "8" is press and "9" is push
     * or press-release for local or auth, "5" and "6" are their remote forms, and "" means nothing
     * is pending.
     */
    private String opeType = "";
    /**
     * True when authorization was requested only to read status; remoteOpeResponse then queues the
     * 0x63 status frame instead of a press or push frame.
     */
    private boolean isStatusAuth = false;
    /**
     * Guards the bus unregister so that remoteOpeResponse and onDestroy never both unregister the
     * same registration.
     */
    private boolean isBusRegi = false;
    /**
     * Set by onBackPressed after it unregisters the receiver, so onDestroy does not unregister it
     * a second time.
     */
    private boolean isReceiverUnRegister = false;

    private ProgressColors progressColors;
    private Bus secuBus;
    private SecuRemoteSmartApp appStorage;
    public static RelativeLayout relpush, relrelease, relPress;
    private MessagesModel messagesModel;
    private MessagesModel messagesModelProgress;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.relayscreen);

        // One message set holds alert texts and the other holds progress and toast texts; later
        // lookups by key read from these.
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
        messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
        SecuRemoteSmart.currentActivity = RelayScreenActivity.class;
        // The receiver is registered before any command goes out, so broadcasts from the first
        // connection attempt are caught.
        registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
        intitialization();
        setlistener();

        // The key is the relay string with its spaces removed, an underscore, and the device name;
        // if the string were "My Relay" and the device "D1", the key would be "MyRelay_D1". A
        // missing key gives 0, which is local mode.
        opemode = appStorage.getPreferences().getInt(getString(R.string.relay).replaceAll(" ", "") + "_" + SecuRemoteSmart.home_screen_device_name, 0);
        // With no link, the spinner shows and the full routing runs; with a live link, only the
        // label is refreshed and, outside bridge mode, a status query is queued.
        if (null == SecuRemoteSmart.BDA || !SecuRemoteSmart.BDA.isConnected()) {
            pgsearch.setVisibility(View.VISIBLE);
            performCommand();
        } else {
            setTextFromOpeType(true);
        }


    }

    /**
     * local op run on device cammand
     */
    private void performCommand() {
        // Clearing ispress lets the status answer update the relay view, and clearing isStatusAuth
        // stops a stale status-auth state from steering the next response.
        ispress = false;
        isStatusAuth = false;
        if (appStorage.getDbhelper().isDisableSRDevice(SecuRemoteSmart.home_screen_device_name)) {
            deviceDisableToast();
        } else {
            opeType = "";
            // Without direct access the device is reported not found; with direct access but local
            // auth off, every status read is authorized first.
            if (appStorage.getDbhelper().isAllowDirect(SecuRemoteSmart.home_screen_device_name)) {
                if (appStorage.getDbhelper().isLocalAuthEnabled(SecuRemoteSmart.home_screen_device_name)) {
                    // Mode 0 queues the status query at once, mode 1 only sets the remote-mode
                    // label, and mode 2 authorizes first with isStatusAuth set so the response
                    // queues the status frame.
                    if (opemode == 0) {
                        performStatusCommand(false, true);
                    } else if (opemode == 1) {
                        setTextFromOpeType(false);
                    } else if (opemode == 2) {
                        isStatusAuth = true;
                        performRemoteAndAutOpe(false);
                    }
                } else {
                    isStatusAuth = true;
                    performRemoteAndAutOpe(false);
                }
            } else {
                deviceNotFound(false);
            }
        }
    }

    /**
     * @param isAllowConnection isAllowConnection
     * @param isCheckble        isCheckble
     */
    private void performStatusCommand(boolean isAllowConnection, boolean isCheckble) {
        // The frame is queued only while a Bluetooth adapter exists and is enabled; otherwise the
        // label is reset.
        if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
            onOffAccess(true);
            // The 10-byte frame has only its first two bytes set and the rest zero; 0x63 in the
            // second byte is the same value remoteOpeResponse uses for a status read.
            byte[] data = new byte[10];
            data[0] = 0x05;
            data[1] = (byte) 0x63;
            addOperationInQueue(data, isAllowConnection);
        } else {
            onOffAccess(false);
            setTextFromOpeType(false);
            // Only performCommand passes true here; setTextFromOpeType passes false, so refreshing
            // the label never opens the Bluetooth enable prompt.
            if (isCheckble) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, 2001);
            }
        }
    }

    /**
     * set listeners
     */
    private void setlistener() {
        imgpressbutton.setOnClickListener(this);
        imgpushbutton.setOnClickListener(this);
        imgpressrelease.setOnClickListener(this);
        txtsearch.setOnClickListener(this);
        txtback.setOnClickListener(this);

    }

    /**
     * initialize
     */
    private void intitialization() {
        appStorage = (SecuRemoteSmartApp) getApplicationContext();


        relpush = (RelativeLayout) findViewById(R.id.relPush);
        relrelease = (RelativeLayout) findViewById(R.id.relRelease);
        relPress = (RelativeLayout) findViewById(R.id.relPress);
        imgpressbutton = (ImageView) findViewById(R.id.imgPressButton);
        imgpushbutton = (ImageView) findViewById(R.id.imgPushButton);
        imgpressrelease = (ImageView) findViewById(R.id.imgpressreleaseButton);
        txtsearch = (TextView) findViewById(R.id.txtseraching);
        txtback = (TextView) findViewById(R.id.relaysscreen_backscreen);
        pgsearch = (ProgressBar) findViewById(R.id.pgsearching);
        txtrelaypressopen = (TextView) findViewById(R.id.txtrelay_open);
        txtrelaypushclose = (TextView) findViewById(R.id.txtrelay_close_push);
        txtrelayreleaseclose = (TextView) findViewById(R.id.txtrelay_close_release);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the label acts only when its text begins with "Disconnected", which is the
            // text setTextFromOpeType and updateStatus set on a lost link.
            case R.id.txtseraching://if disconnected then its just reconnect
                if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
                    isStatusAuth = false;
                    if (null != txtsearch.getText().toString() && txtsearch.getText().toString().startsWith("Disconnected")) {
                        // A reconnect is refused with a toast while a remote operation is marked
                        // in progress.
                        if (appStorage.isRemoteOperationInProgress) {
                            ApacheUtils.showToast(this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_app_running_operation_any").getValue(), Toast.LENGTH_SHORT);
                        } else {
                            performCommand();
                        }
                    }
                } else {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 2001);
                }
                break;
            case R.id.relaysscreen_backscreen://finish activity
                onBackPressed();
                break;
            // Press and push share one routing method; the only difference is isRelayMaintain and
            // the press flag passed on.
            case R.id.imgPressButton://press
                isRelayMaintain = false;
                pressPushOPeration(true);

                break;
            case R.id.imgPushButton://push
                isRelayMaintain = true;
                pressPushOPeration(false);
                break;
            // Press-release follows the same device checks as press and push but always uses
            // opeType "9". Its bridge route sets isPush to "1" and goes straight to the warning
            // dialog.
            case R.id.imgpressreleaseButton:
                if (appStorage.isRemoteOperationInProgress) {
                    ApacheUtils.showToast(this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_app_running_operation_any").getValue(), Toast.LENGTH_SHORT);
                } else {
                    ispress = false;
                    isStatusAuth = false;
                    isRelayMaintain = false;
                    // Checks run in order: disabled, then direct (split by local auth), then
                    // bridge, then not found.
                    if (appStorage.getDbhelper().isDisableSRDevice(SecuRemoteSmart.home_screen_device_name)) {
                        deviceDisableToast();
                    } else if (appStorage.getDbhelper().isAllowDirect(SecuRemoteSmart.home_screen_device_name)) {
                        if (appStorage.getDbhelper().isLocalAuthEnabled(SecuRemoteSmart.home_screen_device_name)) {
                            performPreshReleaseOnlyOne_AppSettingsOperation();
                        } else {
                            opeType = "9";
                            performRemoteAndAutOpe(false);
                        }
                    } else if (appStorage.getDbhelper().isBridge(SecuRemoteSmart.home_screen_device_name)) {
                        opeType = "6";
                        isPush = "1";
                        worningforRemteOperation();
                    } else {
                        deviceNotFound(false);
                    }
                }
                break;

        }
    }

    /**
     * @param isPreshOpe true for press/false for push
     */
    private void pressPushOPeration(boolean isPreshOpe) {
        // Tapping press or push during a running remote operation only shows a toast.
        if (appStorage.isRemoteOperationInProgress) {
            ApacheUtils.showToast(this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_app_running_operation_any").getValue(), Toast.LENGTH_SHORT);
        } else {
            isStatusAuth = false;
            ispress = isPreshOpe;
            if (appStorage.getDbhelper().isDisableSRDevice(SecuRemoteSmart.home_screen_device_name)) {
                deviceDisableToast();
            } else if (appStorage.getDbhelper().isAllowDirect(SecuRemoteSmart.home_screen_device_name)) {
                if (appStorage.getDbhelper().isLocalAuthEnabled(SecuRemoteSmart.home_screen_device_name)) {
                    // With local auth enabled the stored mode picks the route; without it, the
                    // request is always authorized through the service first.
                    pressPushBoth_AppSettingsOperation(isPreshOpe);
                } else {
                    authorized(isPreshOpe);
                }
            } else if (appStorage.getDbhelper().isBridge(SecuRemoteSmart.home_screen_device_name)) {
                remote(isPreshOpe, true);
            } else {
                deviceNotFound(false);
            }
        }
    }


    /**
     * authorized push and release only operation , case to case according to app setting operations
     */
    private void performPreshReleaseOnlyOne_AppSettingsOperation() {
        // Mode 0 sends frame 0x09 directly when Bluetooth is on, and otherwise falls back to the
        // bridge when one is assigned; mode 1 needs a bridge and raises the bridge-not-assigned
        // alert if none exists.
        if (opemode > -1) {
            switch (opemode) {
                case 0: //local
                    if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
                        onOffAccess(true);
                        opeType = "9";
                        byte[] data = new byte[10];
                        data[0] = 0x05;
                        data[1] = (byte) 0x09;
                        addOperationInQueue(data, false);
                    } else if (appStorage.getDbhelper().isBridge(SecuRemoteSmart.home_screen_device_name)) {
                        opeType = "6";
                        isPush = "1";
                        worningforRemteOperation();
                    } else {
                        deviceNotFound(false);
                    }
                    break;
                case 1://bridge
                    if (appStorage.getDbhelper().isBridge(SecuRemoteSmart.home_screen_device_name)) {
                        opeType = "6";
                        isPush = "1";
                        worningforRemteOperation();
                    } else {
                        deviceNotFound(true);
                    }
                    break;
                case 2://auth
                    opeType = "9";
                    performRemoteAndAutOpe(false);
                    break;
            }
        }
    }

    /**
     * @param isPreshOpe True==press false==push
     *                   case to case according to app setting operations
     */
    private void pressPushBoth_AppSettingsOperation(boolean isPreshOpe) {
        // Press sends opeType "8" with second byte 0x08, and push sends "9" with 0x09. The same
        // pairing is rebuilt in remoteOpeResponse after authorization.
        if (opemode > -1) {
            ispress = isPreshOpe;
            switch (opemode) {
                case 0://local
                    // With Bluetooth off, mode 0 falls back to the remote route when the device
                    // has a bridge, and otherwise asks to enable Bluetooth or reports the device
                    // not found.
                    if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
                        onOffAccess(true);
                        byte[] data = new byte[10];
                        data[0] = 0x05;
                        if (isPreshOpe) {
                            opeType = "8";
                            data[1] = (byte) 0x08;
                        } else {
                            opeType = "9";
                            data[1] = (byte) 0x09;
                        }
                        addOperationInQueue(data, false);
                    } else if (appStorage.getDbhelper().isBridge(SecuRemoteSmart.home_screen_device_name)) {
                        remote(isPreshOpe, true);
                    } else {
                        deviceNotFound(false);
                    }
                    break;
                case 1://bridge
                    if (appStorage.getDbhelper().isBridge(SecuRemoteSmart.home_screen_device_name)) {
                        remote(isPreshOpe, true);
                    } else {
                        deviceNotFound(true);
                    }
                    break;
                case 2://auth
                    authorized(isPreshOpe);
                    break;
            }
        }
    }

    /**
     * @param isPreshOpe True==press false ==push
     *                   authorized the sr operations*
     */
    private void authorized(boolean isPreshOpe) {
        // Only press sets ispress; push keeps its earlier value. The service then authorizes, and
        // remoteOpeResponse queues the matching frame.
        if (isPreshOpe) {
            opeType = "8";
            ispress = true;
        } else {
            opeType = "9";
        }
        performRemoteAndAutOpe(false);
    }

    /**
     * @param isPreshOpe   True==press false ==push
     * @param isAskWarning True==ask for warnning alert first for remote operation
     *                     for remote operation perform wraning alert
     */
    private void remote(boolean isPreshOpe, boolean isAskWarning) {
        // Remote codes are "5" for press and "6" for push. Every caller here passes true, so the
        // warning dialog's Yes button is what sends the request.
        if (isPreshOpe) {
            opeType = "5";
            ispress = true;
        } else {
            opeType = "6";
            isPush = "0";
        }
        if (isAskWarning) {
            worningforRemteOperation();
        } else {
            performRemoteAndAutOpe(true);
        }
    }

    /**
     * @param isNotAssignBridge true==no bridge is assigned to the device
     */
    private void deviceNotFound(boolean isNotAssignBridge) {
        // True raises the bridge-not-assigned alert, using the alias or "SR Device". False clears
        // opeType, resets the label, and either shows the not-found alert or asks to enable
        // Bluetooth.
        if (isNotAssignBridge) {
            String str = "SR Device";
            if (SecuRemoteSmart.home_screen_device_alias != null) {
                str = SecuRemoteSmart.home_screen_device_alias;
            }
            str = Messages.getBridgeNotAssignMessage(str, this);
            DisplayALert(getString(R.string.smart_alert), str, true);
        } else {
            opeType = "";
            setTextFromOpeType(false);
            if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_alert_device_not_found");
                String str;
                if (SecuRemoteSmart.home_screen_device_alias != null) {
                    str = Messages.getAlisWithMessage(false, SecuRemoteSmart.home_screen_device_alias, serverMessages.getValueDevice());
                } else {
                    str = serverMessages.getValueDevice();
                }
                DisplayALert(serverMessages.getHeader(), str, true);
            } else {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, 2001);
            }

        }

    }

    /**
     * wraning msg for remote operation
     */
    private void worningforRemteOperation() {
        // The device type stored in the database must be numeric, because parseInt throws
        // NumberFormatException on any other text.
        warningDialog(getString(R.string.smart_alert_remotemode_title),
                Messages.getRemoteOpeMegUsingDeviceType(opeType, Integer.parseInt(appStorage.getDbhelper().getDeviceType(SecuRemoteSmart.home_screen_device_name)), SecuRemoteSmart.home_screen_device_alias, this));
    }


    /**
     * @param isRemoteOpe its true when remote operation othewrwise its false
     */
    private void performRemoteAndAutOpe(boolean isRemoteOpe) {
        // Without a network, the label is reset and the unreachable-network alert is shown;
        // nothing is sent.
        if (ApacheUtils.isNetworkAvailable(RelayScreenActivity.this)) {


            // A remote request only sets the in-progress flag and shows a toast, and its result
            // comes back through the remote-operation-stop broadcast. An auth request registers
            // this activity on the bus and shows a progress dialog until remoteOpeResponse
            // arrives.
            if (isRemoteOpe) {
                appStorage.isRemoteOperationInProgress = true;
                ApacheUtils.showToast(this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "remote_operation_warning").getValue(), Toast.LENGTH_SHORT);
            } else {
                secuBus = appStorage.provideBus();
                if (secuBus != null) {
                    ApacheUtils.printDebugLog(Log.DEBUG, "bus regi from securemote");
                    secuBus.register(this);
                    isBusRegi = true;
                }
                onOffAccess(true);
                appStorage.isRemoteOperationInProgress = false;
                progressColors = ProgressColors.show(RelayScreenActivity.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_auth").getValue(), false, false);
            }

            // The intent is sent only when the service is not already running; if it is running,
            // this request's device, type and mode extras are never delivered.
            boolean isRemoteOpeService = appStorage.isServiceRunning(RemoteOperationService.class);
            if (!isRemoteOpeService) {
                Intent RemoteOpeIntent = new Intent(this, RemoteOperationService.class);
                RemoteOpeIntent.putExtra("remoteopedevicename", SecuRemoteSmart.home_screen_device_name);
                RemoteOpeIntent.putExtra("operationtype", opeType);
                RemoteOpeIntent.putExtra("isremoteope", isRemoteOpe);
                startService(RemoteOpeIntent);
            }
        } else {
            setTextFromOpeType(false);
            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable");
            DisplayALert(serverMessages.getHeader(), serverMessages.getValue(), true);
        }
    }

    /**
     * Otto calls this for an auth result. The bus registration is dropped right away, so each
     * registration handles exactly one response.
     */
    @Subscribe
    public void remoteOpeResponse(RemoteOpeResponse remoteOpeResponse) {
        ApacheUtils.printDebugLog(Log.VERBOSE, "relay isremote ope " + remoteOpeResponse.isIsremoteope());
        dismissProgress();
        onOffAccess(false);
        try {
            if (secuBus != null && isBusRegi) {
                isBusRegi = false;
                secuBus.unregister(RelayScreenActivity.this);
            }
        } catch (Exception e) {
        }
        // Remote results are ignored here apart from clearing the in-progress flag.
        if (!remoteOpeResponse.isIsremoteope()) {
            if (remoteOpeResponse.isResponse()) {
                // The local follow-up runs for a status auth, or when the mode is not bridge and
                // the adapter is missing or enabled. For example, mode 0 with Bluetooth on and
                // isStatusAuth false queues the press or push frame, while mode 1 goes to
                // giveMeg(true).
                if (isStatusAuth || ((opemode != 1) && ((null == appStorage.getBluetoothAdapter()) || appStorage.getBluetoothAdapter().isEnabled()))) {
                    boolean isLocalAuth = true;
                    // The allow-connection flag is the inverse of the local-auth setting, so a
                    // device with local auth enabled is queued with allowConnection false.
                    if (appStorage.getDbhelper().isLocalAuthEnabled(SecuRemoteSmart.home_screen_device_name)) {
                        isLocalAuth = false;
                    }
                    if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
                        byte[] data = new byte[10];
                        data[0] = 0x05;
                        if (isStatusAuth) {
                            data[1] = (byte) 0x63;
                        } else {
                            // If opeType is neither "8" nor "9", the second byte stays zero.
                            if (null != opeType) {
                                if (opeType.equalsIgnoreCase("8")) {
                                    data[1] = (byte) 0x08;
                                } else if (opeType.equalsIgnoreCase("9")) {
                                    data[1] = (byte) 0x09;
                                }
                            }
                        }
                        addOperationInQueue(data, isLocalAuth);
                    } else {
                        onOffAccess(false);
                        setTextFromOpeType(false);
                        if (opemode != 1) {
                            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableIntent, 2001);
                        }
                    }
                } else {
                    giveMeg(true);
                }
            } else {
                setTextFromOpeType(false);
                DisplayALert(remoteOpeResponse.getErrorTitle(), remoteOpeResponse.getErrorMeg(), true);
            }
        }
        // The in-progress flag is cleared for every response, whether auth or remote, and whether
        // it succeeded or failed.
        appStorage.isRemoteOperationInProgress = false;
    }

    /**
     * On a bridged device with a pending local code, "8" becomes "5" and "9" becomes "6", and the
     * remote warning is offered. Without a bridge, the not-found alert appears only when
     * isGiveAlert is true.
     */
    private void giveMeg(boolean isGiveAlert) {
        if (appStorage.getDbhelper().isBridge(SecuRemoteSmart.home_screen_device_name) && opeType != null && opeType.length() > 0) {
            if (opeType.equalsIgnoreCase("8")) {
                opeType = "5";
            } else if (opeType.equalsIgnoreCase("9")) {
                opeType = "6";
            }
            worningforRemteOperation();
        } else if (isGiveAlert) {
            deviceNotFound(false);
        }
    }

    /**
     * set the text by operation timing
     */
    private void setTextFromOpeType(boolean isAllowLocalOpe) {
        // In bridge mode the label always reads remote mode; in other modes it shows the BDA link
        // state and may first queue a status query.
        pgsearch.setVisibility(View.GONE);
        if (opemode == 1) {
            txtsearch.setText(getString(R.string.smart_devkit_remote_mode_activated));
        } else {
            if (isAllowLocalOpe) {
                performStatusCommand(false, false);
            }
            if (null != SecuRemoteSmart.BDA && SecuRemoteSmart.BDA.isConnected()) {
                txtsearch.setText("Connected");
            } else {
                txtsearch.setText("Disconnected - Tap to Search Again");
            }
        }
    }

    /**
     * dismiss the progess
     */
    private void dismissProgress() {
        if (progressColors != null && progressColors.isShowing())
            progressColors.cancel();
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Type "1" resets the label and retries through the bridge with no not-found alert,
            // types "2" and "4" only reset the label, and other types change nothing beyond
            // onOffAccess.
            if ("com.pelmeren.hickorysmart.ACTION_DEVKIT_ONLINE_OPERATION".equals(action)) {
                onOffAccess(false);
                String disconnected = null;
                if (intent.getStringExtra("type") != null) {
                    disconnected = intent.getStringExtra("type");
                }
                if (null != disconnected && disconnected.length() > 0) {
                    if (disconnected.equalsIgnoreCase("1")) {
                        setTextFromOpeType(false);
                        giveMeg(false);
                    } else if (disconnected.equalsIgnoreCase("2")) {
                        setTextFromOpeType(false);
                    } else if (disconnected.equalsIgnoreCase("4")) {
                        setTextFromOpeType(false);
                    }

                }
            } else if ("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE".equalsIgnoreCase(action)) {
                // Shows the spinner and "Searching" while the device is being contacted.
                pgsearch.setVisibility(View.VISIBLE);
                txtsearch.setText("Searching");
            } else if ("com.pelmeren.hickorysmart.ACTION_REMOTE_OPERATION_STOP".equals(action)) {
                // Only the "remoteoperationresponse" task is handled, and only when a stored
                // remote response is available.
                String tasktype = "";
                if (intent.getStringExtra("taskname") != null) {
                    tasktype = intent.getStringExtra("taskname");
                }
                if (!TextUtils.isEmpty(tasktype)) {
                    if (tasktype.equalsIgnoreCase("remoteoperationresponse") && Utils.getResponseRemoteOpe() != null) {
                        devkitRemoteOperation(Utils.getResponseRemoteOpe());
                    }
                }
            }

        }
    };

    /**
     * @param status false==Fail and true ==success
     * @param value  bytedata
     *               this method get handle the publish status from bluetooth Dev *
     */
    public static void updateStatus(boolean status, byte[] value) {
        // This method uses only the static views and flags, so it needs an onCreate to have bound
        // them first, or pgsearch is null.
        pgsearch.setVisibility(View.GONE);
        onOffAccess(false);
        String s = txtsearch.getText().toString().trim();

        // The label keeps its text when it reads exactly "Remote mode is activated now."; any
        // other text is replaced by the link state.
        if (null != s && !s.equalsIgnoreCase("Remote mode is activated now.")) {
            if (status) {
                txtsearch.setText("Connected");
            } else {
                txtsearch.setText("Disconnected - Tap to Search Again");
            }
        }
        if (value != null) {
            // The second byte is formatted as two uppercase hex digits, so a byte of 1 gives "01".
            // The array must hold at least two bytes.
            String data = String.format("%02X", value[1]);
            ApacheUtils.printDebugLog(Log.DEBUG, "relay screen " + status);
            if (!ispress) {
                convertValue(data);
            }
        }

    }


    /**
     * @param status status for displaying to thr relay view
     */
    public static void convertValue(String status) {
        // "01" or "1" hides push and shows release, and "00" or "0" does the reverse. Any other
        // value, such as "63", leaves both layouts as they are.
        if (status.equalsIgnoreCase("01") || status.equalsIgnoreCase("1")) {
            relpush.setVisibility(View.GONE);
            relrelease.setVisibility(View.VISIBLE);
        } else if (status.equalsIgnoreCase("00") || status.equalsIgnoreCase("0")) {
            relrelease.setVisibility(View.GONE);
            relpush.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param title Title of popup.
     * @param msg   Content of popup.
     *              Show custom dialog.
     */
    public void warningDialog(String title, String msg) {
        // The dialog cannot be cancelled, so the user must choose: Yes sends the pending code as a
        // remote operation, and No clears opeType so nothing stays pending.
        dialog = new Dialog(RelayScreenActivity.this, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        dialog.setCancelable(false);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.dialog_content);
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        btnOk.setText("Yes");
        Button btnDetail = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
        btnDetail.setText("No");

        txtTitle.setText(title);
        txtMessage.setText(msg);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                performRemoteAndAutOpe(true);
            }
        });
        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                opeType = "";
            }
        });
        dialog.show();
    }

    /**
     * @param remoteOpeResponse respnse for remote oper
     *                          remote operation after remote operation done get call by intent broadcast
     */
    private void devkitRemoteOperation(RemoteOpeResponse remoteOpeResponse) {
        // Only a failed remote result changes the screen, by resetting the label.
        if (remoteOpeResponse.isIsremoteope()) {
            if (!remoteOpeResponse.isResponse()) {
                setTextFromOpeType(false);
            }
        }
    }

    /**
     * @param data          to perfirm on bluetooth
     * @param isLocalAuth   to allowconnection true or false
     *                      add new operation in queque
     */
    private void addOperationInQueue(byte[] data, boolean isLocalAuth) {
        // Every frame is tagged "DevkitOperation" and bypasses auth. When BDA is null, nothing is
        // queued or sent.
        OperationQueueModel model = new OperationQueueModel();
        model.setOperationName("DevkitOperation");
        model.setData(data);
        model.setAuthByPass(true);
        model.setAllowConnection(isLocalAuth);
        if (SecuRemoteSmart.BDA != null) {
            SecuRemoteSmart.BDA.operationQueue.add(model);
            // The queued model is sent directly only when no local operation is running; otherwise
            // it waits in the queue.
            if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("DevkitOperation", data, isLocalAuth);
            }
        }
    }

    /**
     * @param isOffAccess ture==disable/false==enable  screen access; currently does nothing
     */
    private static void onOffAccess(boolean isOffAccess) {
    }

    /**
     * @param title   String title
     * @param msg     String msg
     * @param isalert true==dialog with a single button
     */
    private void DisplayALert(String title, String msg, boolean isalert) {
        // Alerts open DialogActivity in a new task, and only while the app is running and the
        // message is non-empty; otherwise they are dropped silently.
        if (appStorage.isAppRunning()) {
            if (msg != null && msg.length() > 0) {
                Intent notificationActivityIntent = new Intent(RelayScreenActivity.this, DialogActivity.class);
                notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationActivityIntent.putExtra("Title", title);
                notificationActivityIntent.putExtra("Content", msg);
                notificationActivityIntent.putExtra("isSingleButton", isalert);
                startActivity(notificationActivityIntent);
            }
        }
    }

    /**
     * The toast names the device by its logical name when BDA has one. A live link is then ended
     * through the disconnect-timer broadcast, and a dead link only resets the label.
     */
    private void deviceDisableToast() {
        String str;
        if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getLogicalName() != null && SecuRemoteSmart.BDA.getLogicalName().length() > 0) {
            str = Messages.getAlisWithMessage(false, SecuRemoteSmart.BDA.getLogicalName(), Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_disabled_srdevice").getValueDevice());
        } else {
            str = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_disabled_srdevice").getValueDevice();
        }
        ApacheUtils.showToast(RelayScreenActivity.this, str, Toast.LENGTH_SHORT);
        if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
        } else {
            setTextFromOpeType(false);
        }
    }

    /**
     * The device name is sent under the "errorCode" extra.
     */
    private void broadcastUpdate(String action) {
        final Intent intent = new Intent(action);
        intent.putExtra("errorCode", SecuRemoteSmart.home_screen_device_name);
        sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        appStorage.SRAppActive();
    }

    @Override
    public void onBackPressed() {
        // The flag is set before unregistering so that onDestroy skips a second unregister;
        // exceptions from an unregistered receiver are swallowed.
        super.onBackPressed();
        try {
            isReceiverUnRegister = true;
            if (mGattUpdateReceiver != null) {
                unregisterReceiver(mGattUpdateReceiver);
            }
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without a back press, the receiver is unregistered here instead.
        if (!isReceiverUnRegister) {
            unregisterReceiver(mGattUpdateReceiver);
        }
        // An open warning dialog is cancelled so it does not outlive the activity's window.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        try {
            // This drops a bus registration whose auth response never arrived.
            if (secuBus != null && isBusRegi) {
                isBusRegi = false;
                secuBus.unregister(RelayScreenActivity.this);
            }
        } catch (Exception e) {
        }
    }
}
