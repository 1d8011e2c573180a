/*
 * Runs the screen that operates one solenoid device and shows whether it is connected. onCreate
 * reads the stored operating mode for the current device and then shows the status or starts a
 * connection. A tap on the operate button either queues a local Bluetooth command on
 * SecuRemoteSmart.BDA or asks RemoteOperationService to authenticate or run a remote operation.
 * Results come back as broadcasts to mGattUpdateReceiver and as an Otto bus event to
 * remoteOpeResponse, which may then queue the local command. The fields opemode and opeType pick
 * the branches, and appStorage.isRemoteOperationInProgress blocks new requests while an operation
 * runs.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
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

/**
 * Handles its own clicks; setlistener attaches it to the operate button, the status text and the
 * back text.
 */
public class SolenoidScreenActivity extends Activity implements View.OnClickListener {
    /**
     * The views are static so the static updateStatus can reach them without an instance; each
     * onCreate rebinds them to the newest screen's layout.
     */
    static Button btnsolenoidoperate;
    static ProgressBar pgsearch;
    static TextView txtback;
    static TextView txtsearch;
    private SecuRemoteSmartApp appStorage;
    private Dialog dialog;
    private MessagesModel messagesModel;
    private MessagesModel messagesModelProgress;
    byte[] data = null;
    /**
     * Mode read from preferences in onCreate. Values 0, 1 and 2 pick the branches in
     * checkBluetoothForConnection and solenoidOperation; while it is still -1, solenoidOperation
     * does nothing for local-auth devices.
     */
    int opemode = -1;
    private ProgressColors progressColors;
    /**
     * Operation code passed to RemoteOperationService as "operationtype" and to Messages. An empty
     * value means no operation was asked for, and remoteOpeResponse and giveMeg both test for
     * that.
     */
    private String opeType = "";
    private Bus secuBus;
    /**
     * True only while this activity is registered on secuBus, so remoteOpeResponse or onDestroy
     * undoes the registration once.
     */
    private boolean isBusRegi = false;
    /**
     * Set in onBackPressed so that onDestroy does not call unregisterReceiver a second time.
     */
    private boolean isReceiverUnRegister = false;
    /**
     * Gets the actions in the filter from Utils.makeGattUpdateIntentFilter; only three actions are
     * acted on and any other action is ignored.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint({"NewApi"})
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            // A "type" extra of "1", "2" or "4" refreshes the status text. Only "1" also calls
            // giveMeg(false), which can offer remote operation through a bridge but never shows
            // the not-found alert.
            if ("com.pelmeren.hickorysmart.ACTION_DEVKIT_ONLINE_OPERATION".equals(action)) {
                onOffAccess(false);
                String disconnected = null;
                if (intent.getStringExtra("type") != null) {
                    disconnected = intent.getStringExtra("type");
                }
                if (disconnected != null && disconnected.length() > 0) {
                    if (disconnected.equalsIgnoreCase("1")) {
                        setTextFromOpeType();
                        giveMeg(false);
                    } else if (disconnected.equalsIgnoreCase("2")) {
                        setTextFromOpeType();
                    } else if (disconnected.equalsIgnoreCase("4")) {
                        setTextFromOpeType();
                    }
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE".equalsIgnoreCase(action)) {
                // Shows the spinner while the device is being reached.
                pgsearch.setVisibility(View.VISIBLE);
                txtsearch.setText("Searching");
            } else if ("com.pelmeren.hickorysmart.ACTION_REMOTE_OPERATION_STOP".equals(action)) {
                // Only the "remoteoperationresponse" task is handled, and its data is read from
                // Utils rather than from the intent.
                String tasktype = "";
                if (intent.getStringExtra("taskname") != null) {
                    tasktype = intent.getStringExtra("taskname");
                }
                if (tasktype != null && tasktype.length() > 0) {
                    if (tasktype.equalsIgnoreCase("remoteoperationresponse")) {
                        RemoteOpeResponse opeResponse = Utils.getResponseRemoteOpe();
                        if (opeResponse != null) {
                            devkitRemoteOperation(opeResponse);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.solenoidscreen);

        // set current activity
        SecuRemoteSmart.currentActivity = SolenoidScreenActivity.class;

        // Server message sets used later for alerts and toasts; a missing key would make the later
        // getValue calls fail.
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
        messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
        registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
        // initilization
        intitialization();
        // setlistener
        setlistener();
        // The key is the solenoid string with its spaces removed, an underscore, then the device
        // name; a string "Sole noid" and device "D1" give "Solenoid_D1". A missing key gives mode
        // 0.
        opemode = appStorage.getPreferences().getInt(getString(R.string.solenoid).replaceAll(" ", "") + "_" + SecuRemoteSmart.home_screen_device_name, 0);
        // If the device is already connected, only the status is shown. Otherwise the spinner is
        // shown and a connection attempt starts, which may ask the user to turn Bluetooth on.
        if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
            setTextFromOpeType();
        } else {

            pgsearch.setVisibility(View.VISIBLE);

            checkBluetoothForConnection(true);
        }
    }

    /**
     * Runs the disabled-device check first, then the access rules. opeType is cleared so that a
     * later bus response is handled as a plain status check, not as an operation.
     */
    private void checkBluetoothForConnection(boolean checkBluetooth) {
        if (appStorage.getDbhelper().isDisableSRDevice(
                SecuRemoteSmart.home_screen_device_name)) {
            deviceDisableToast();
        } else {
            opeType = "";
            if (appStorage.getDbhelper().isAllowDirect(
                    SecuRemoteSmart.home_screen_device_name)) {
                // With local auth, mode 0 sends a status command over Bluetooth, mode 1 only shows
                // the remote-mode text, and mode 2 authenticates through the service. Without
                // local auth, the service is always used.
                if (appStorage.getDbhelper().isLocalAuthEnabled(
                        SecuRemoteSmart.home_screen_device_name)) {
                    // open bluetooth to connect and get the device
                    // current status
                    if (opemode == 0) {
                        performStatusCommand(false, checkBluetooth);
                    } else if (opemode == 1) {
                        setTextFromOpeType();
                    } else if (opemode == 2) {
                        performRemoteAndAutOpe(false);
                    }
                } else {
                    performRemoteAndAutOpe(false);
                }
            } else {
                // Devices without direct access end in deviceNotFound(false), which shows the
                // alert or asks for Bluetooth.
                deviceNotFound(false);
            }
        }
    }

    /**
     * Queues a ten-byte command whose first byte is 2 and whose other bytes are zero. If Bluetooth
     * is off, it shows the status instead and, only when checkBluetooth is set, asks the user to
     * enable Bluetooth with request code 2001.
     */
    private void performStatusCommand(boolean isAllowConnection, boolean checkBluetooth) {
        if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
            onOffAccess(true);

            // get status
            byte[] data = new byte[10];
            data[0] = 2;
            addOperationInQueue(data,isAllowConnection);
        } else {
            onOffAccess(false);
            setTextFromOpeType();
            if (checkBluetooth) {
                // Ensures Bluetooth is available on the device and it is
                // enabled. If not,
                // displays a dialog requesting user permission to enable
                // Bluetooth.
                Intent enableIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent,
                        2001);
            }
        }
    }

    private void setlistener() {
        btnsolenoidoperate.setOnClickListener(this);
        txtsearch.setOnClickListener(this);
        txtback.setOnClickListener(this);
    }

    /**
     * Must run before anything uses appStorage or the views, which is why onCreate calls it before
     * reading the mode.
     */
    private void intitialization() {
        // class object Initalize
        appStorage = (SecuRemoteSmartApp) getApplicationContext();

        // solenoid operation button
        btnsolenoidoperate = (Button) findViewById(R.id.btnoperate);

        // textview for device status
        txtsearch = (TextView) findViewById(R.id.txtseraching);

        // progressbar for wait state
        pgsearch = (ProgressBar) findViewById(R.id.pgsearching);

        // back button for this screen
        txtback = (TextView) findViewById(R.id.solenoidscreen_backscreen);
    }

    @Override
    public void onClick(View v) {
        // The operate button runs solenoidOperation, and the back text goes through onBackPressed
        // so the receiver is unregistered.
        switch (v.getId()) {
            case R.id.btnoperate:
                solenoidOperation();
                break;
            case R.id.txtseraching:
                // A tap on the status text does something only when its text starts with
                // "Disconnected", as set by setTextFromOpeType or updateStatus, and no operation
                // is running. If Bluetooth is off, any tap asks the user to enable it.
                if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
                    if (txtsearch.getText().toString() != null
                            && txtsearch.getText().toString().startsWith("Disconnected")) {
                        if (appStorage.isRemoteOperationInProgress) {
                            ApacheUtils.showToast(
                                    this,
                                    Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_app_running_operation_any").getValue(),
                                    Toast.LENGTH_SHORT);


                        } else {
                            checkBluetoothForConnection(true);
                        }
                    }
                } else {
                    // Ensures Bluetooth is available on the device and it is
                    // enabled. If not,
                    // displays a dialog requesting user permission to enable
                    // Bluetooth.
                    Intent enableIntent = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent,
                            2001);
                }
                break;
            case R.id.solenoidscreen_backscreen:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in this order: an operation in progress shows a toast, a disabled device
     * shows a toast, and only after that do the direct-access and local-auth rules decide between
     * the local and remote paths.
     */
    private void solenoidOperation() {
        if (appStorage.isRemoteOperationInProgress) {
            ApacheUtils.showToast(
                    this,
                    Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_app_running_operation_any").getValue(),
                    Toast.LENGTH_SHORT);

        } else if (appStorage.getDbhelper().isDisableSRDevice(
                SecuRemoteSmart.home_screen_device_name)) {
            deviceDisableToast();
        } else {
            if (appStorage.getDbhelper().isAllowDirect(
                    SecuRemoteSmart.home_screen_device_name)) {
                if (appStorage.getDbhelper().isLocalAuthEnabled(
                        SecuRemoteSmart.home_screen_device_name)) {

                    // open bluetooth to connect and get the device
                    // current status

                    if (opemode > -1) {
                        // Mode 0 with Bluetooth on queues the ten-byte command starting with bytes
                        // 2 and 1 under opeType "2". With Bluetooth off it sets opeType "7" and
                        // calls giveMeg(true), which either offers remote operation through a
                        // bridge or shows the not-found alert.
                        switch (opemode) {
                            case 0:
                                if (appStorage.getBluetoothAdapter() != null
                                        && appStorage.getBluetoothAdapter()
                                        .isEnabled()) {
                                    // unlock operation
                                    onOffAccess(true);
                                    opeType = "2";
                                    byte[] data = new byte[10];
                                    data[0] = 2;
                                    data[1] = 1;
                                    addOperationInQueue(data, false);

                                } else {
                                    opeType = "7";
                                    giveMeg(true);
                                }
                                break;
                            // Mode 1 works only through a bridge; a device without one gets the
                            // bridge-not-assigned alert.
                            case 1:
                                if (appStorage.getDbhelper().isBridge(
                                        SecuRemoteSmart.home_screen_device_name)) {
                                    opeType = "7";
                                    worningforRemteOperation();
                                } else {
                                    deviceNotFound(true);
                                }
                                break;
                            // Mode 2 authenticates first; remoteOpeResponse then queues the
                            // command, with its second byte set because opeType is "2".
                            case 2:
                                opeType = "2";
                                performRemoteAndAutOpe(false);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    opeType = "2";
                    performRemoteAndAutOpe(false);
                }
            } else {
                // Without direct access, a bridge device is offered remote operation after
                // confirmation, and any other device gets the not-found alert.
                if (appStorage.getDbhelper().isBridge(
                        SecuRemoteSmart.home_screen_device_name)) {
                    opeType = "7";
                    worningforRemteOperation();
                } else {
                    deviceNotFound(false);
                }
            }
        }
    }

    /**
     * When isRemoteOpe is true (the Yes button of warningDialog), it marks an operation as running
     * and shows a warning toast. When it is false, it registers on the bus and shows progress, and
     * remoteOpeResponse then handles the reply. The service gets an intent only when it is not
     * already running.
     */
    private void performRemoteAndAutOpe(boolean isRemoteOpe) {
        // code for internet avaliable or not
        if (ApacheUtils.isNetworkAvailable(this)) {
            if (isRemoteOpe) {
                appStorage.isRemoteOperationInProgress = true;
                ApacheUtils.showToast(this,
                        Utils.getMessagesByKey(messagesModelProgress.getMessages(), "remote_operation_warning").getValue(),
                        Toast.LENGTH_SHORT);
            } else {
                secuBus = appStorage.provideBus();
                if (secuBus != null) {
                    ApacheUtils.printDebugLog(Log.DEBUG, "bus regi from securemote");
                    secuBus.register(this);
                    isBusRegi = true;
                }
                onOffAccess(true);
                // Cleared here because the authentication reply in remoteOpeResponse decides what
                // happens next.
                appStorage.isRemoteOperationInProgress = false;
                progressColors = ProgressColors
                        .show(this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_auth").getValue(), false,
                                false);
            }
            boolean isRemoteOpeService = appStorage
                    .isServiceRunning(RemoteOperationService.class);
            if (!isRemoteOpeService) {
                Intent RemoteOpeIntent = new Intent(this,
                        RemoteOperationService.class);
                RemoteOpeIntent.putExtra("remoteopedevicename",
                        SecuRemoteSmart.home_screen_device_name);
                RemoteOpeIntent.putExtra("operationtype", opeType);
                RemoteOpeIntent.putExtra("isremoteope", isRemoteOpe);
                startService(RemoteOpeIntent);
            }
        } else {
            // Without a network it shows the status and the server's network error alert, and the
            // service is not started.
            setTextFromOpeType();

            ServerMessages serverMessages = Utils
                    .getMessagesByKey(
                            messagesModel.getMessages(),
                            "kMsgMegNetworkErrorInternetNotReachable");

            DisplayALert(serverMessages.getHeader(), serverMessages.getValue(),
                    true);
        }
    }

    /**
     * Otto calls this when the service posts a RemoteOpeResponse. It closes the progress dialog
     * and drops the bus registration once. Only non-remote replies are acted on here, and the
     * in-progress flag is cleared at the end in every case.
     */
    @Subscribe
    public void remoteOpeResponse(RemoteOpeResponse remoteOpeResponse) {
        ApacheUtils.printDebugLog(Log.VERBOSE, "solenoid isremote ope " + remoteOpeResponse.isIsremoteope());
        dismissProgress();
        onOffAccess(false);
        try {
            if (secuBus != null && isBusRegi) {
                isBusRegi = false;
                secuBus.unregister(this);
            }
        } catch (Exception e1) {
        }
        if (!remoteOpeResponse.isIsremoteope()) {
            if (remoteOpeResponse.isResponse()) {
                // When an operation was asked for and local Bluetooth cannot be used (mode 1, or
                // the adapter is off), it falls back to giveMeg(true) instead of queueing a
                // command.
                if ((opeType != null && opeType.length() > 0)
                        && (opemode == 1 || (appStorage.getBluetoothAdapter() != null && !appStorage.getBluetoothAdapter().isEnabled()))) {
                    giveMeg(true);
                } else {
                    if (appStorage.getBluetoothAdapter() != null
                            && appStorage.getBluetoothAdapter().isEnabled()) {

                        // True only when local auth is not enabled for the device; it becomes the
                        // allow-connection flag of the queued entry. Mode 2 is reached only with
                        // local auth, so it passes false there.
                        boolean isLocalAuth = true;
                        if (appStorage.getDbhelper().isLocalAuthEnabled(
                                SecuRemoteSmart.home_screen_device_name)) {
                            isLocalAuth = false;
                        }

                        byte[] data = new byte[10];
                        data[0] = 2;
                        // Only opeType "2" sets the second byte to 1. With an empty opeType the
                        // command matches the one from performStatusCommand.
                        if (opeType != null
                                && opeType
                                .equalsIgnoreCase("2")) {
                            data[1] = 1;
                        }

                        addOperationInQueue(data, isLocalAuth);

                    } else {

                        onOffAccess(false);
                        setTextFromOpeType();
                        // Mode 1 never asks for Bluetooth, since that mode does not use it.
                        if (opemode != 1) {
                            // Ensures Bluetooth is available on the device
                            // and it is enabled. If not,
                            // displays a dialog requesting user permission
                            // to enable Bluetooth.
                            Intent enableIntent = new Intent(
                                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableIntent,
                                    2001);
                        }
                    }
                }
            } else {
                // On a failed reply, the service's error title and message go to DisplayALert.
                setTextFromOpeType();
                DisplayALert(remoteOpeResponse.getErrorTitle(),
                        remoteOpeResponse.getErrorMeg(), true);
            }
        }
        appStorage.isRemoteOperationInProgress = false;
    }

    /**
     * Hides the spinner and sets the status text. Mode 1 always shows the remote-mode string;
     * other modes show "Connected" or the "Disconnected" text that onClick looks for.
     */
    private void setTextFromOpeType() {
        pgsearch.setVisibility(View.GONE);
        if (opemode == 1) {
            txtsearch
                    .setText(getString(R.string.smart_devkit_remote_mode_activated));
        } else {
            if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
                txtsearch.setText("Connected");
            } else {
                txtsearch.setText("Disconnected - Tap to Search Again");
            }
        }

    }

    private void dismissProgress() {
        if (progressColors != null && progressColors.isShowing()) {
            progressColors.cancel();
        }
    }

    /**
     * Static so it can be called without an instance; it uses whichever views the latest onCreate
     * bound. It keeps the text when it already reads "Remote mode is activated now." (case
     * ignored) and otherwise shows the connection state given by status.
     */
    public static void updateStatus(boolean status, byte[] value) {
        pgsearch.setVisibility(View.GONE);
        onOffAccess(false);
        String s = txtsearch.getText().toString().trim();
        if (s != null
                && !s.equalsIgnoreCase("Remote mode is activated now.")) {
            if (status) {
                txtsearch.setText("Connected");
            } else {
                txtsearch.setText("Disconnected - Tap to Search Again");
            }
        }
    }

    // Button access toggling is currently a no-op.
    private static void onOffAccess(boolean isOffAccess) {
    }

    /**
     * When isNotAssignBridge is true, it alerts that no bridge is assigned, naming the alias or
     * "SR Device". When false, it clears opeType, refreshes the status and either alerts "device
     * not found" or asks for Bluetooth if the adapter is off.
     */
    private void deviceNotFound(boolean isNotAssignBridge) {
        if (isNotAssignBridge) {
            String str = "SR Device";
            if (SecuRemoteSmart.home_screen_device_alias != null) {
                str = SecuRemoteSmart.home_screen_device_alias;
            }
            str = Messages.getBridgeNotAssignMessage(str, this);
            DisplayALert(getString(R.string.smart_alert), str, true);
        } else {
            opeType = "";
            setTextFromOpeType();
            if (appStorage.getBluetoothAdapter() != null
                    && appStorage.getBluetoothAdapter().isEnabled()) {
                ServerMessages serverMessages = Utils.getMessagesByKey(
                        messagesModel.getMessages(), "smart_alert_device_not_found");
                String str = "";
                if (SecuRemoteSmart.home_screen_device_alias != null) {
                    str = Messages.getAlisWithMessage(false,
                            SecuRemoteSmart.home_screen_device_alias,
                            serverMessages.getValueDevice());
                } else {
                    str = serverMessages.getValueDevice();
                }
                DisplayALert(serverMessages.getHeader(), str, true);
            } else {
                // Ensures Bluetooth is available on the device and it is
                // enabled. If not,
                // displays a dialog requesting user permission to enable
                // Bluetooth.
                Intent enableIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent,
                        2001);
            }
        }
    }

    /**
     * Builds an entry named "DevkitOperation" with auth bypass set and appends it to the BDA
     * queue. It also starts the same data at once when BDA has no local operation running. Without
     * a BDA, nothing is queued or sent.
     */
    private void addOperationInQueue(byte[] data, boolean isLocalAuth) {
        final OperationQueueModel model = new OperationQueueModel();

        model.setOperationName("DevkitOperation");
        model.setData(data);
        model.setAuthByPass(true);
        model.setAllowConnection(isLocalAuth);

        if (SecuRemoteSmart.BDA != null) {
            SecuRemoteSmart.BDA.operationQueue.add(model);
        }

        if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
            SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("DevkitOperation", data, isLocalAuth);
        }
    }

    private void worningforRemteOperation() {
        String megRemoteUnlockBridge = "";

        // The stored device type is parsed as an int, so a value that is not numeric throws
        // NumberFormatException before any dialog is shown.
        int bridgetype = Integer.parseInt(appStorage.getDbhelper().getDeviceType(SecuRemoteSmart.home_screen_device_name));

        megRemoteUnlockBridge = Messages.getRemoteOpeMegUsingDeviceType(opeType, bridgetype, SecuRemoteSmart.home_screen_device_alias, this);

        warningDialog(getString(R.string.smart_alert_remotemode_title),
                megRemoteUnlockBridge);
    }

    /**
     * Shows a Yes/No dialog that back cannot dismiss. Yes starts the remote operation through
     * performRemoteAndAutOpe(true), and No only closes it. The dialog is kept in a field so
     * onDestroy can cancel it.
     */
    public void warningDialog(String title, String msg) {
        dialog = new Dialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        dialog.setCancelable(false);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView txtMessage = (TextView) dialog
                .findViewById(R.id.dialog_content);
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        btnOk.setText("Yes");
        Button btnDetail = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
        btnDetail.setText("No");
        txtTitle.setText(title);
        txtMessage.setText(msg);

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();

                performRemoteAndAutOpe(true);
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
     * Only failed remote replies change the screen, by refreshing the status text; successful ones
     * leave it as it is.
     */
    private void devkitRemoteOperation(RemoteOpeResponse remoteOpeResponse) {
        if (remoteOpeResponse.isIsremoteope()) {
            if (!remoteOpeResponse.isResponse()) {
                setTextFromOpeType();
            }
        }
    }

    /**
     * A bridge device with an operation pending switches opeType to "7" and asks for confirmation.
     * Otherwise the not-found alert appears only when isGiveAlert is true; from the receiver it is
     * false, so nothing is shown.
     */
    private void giveMeg(boolean isGiveAlert) {
        if (appStorage.getDbhelper().isBridge(
                SecuRemoteSmart.home_screen_device_name)
                && opeType != null && opeType.length() > 0) {
            opeType = "7";
            worningforRemteOperation();
        } else {
            if (isGiveAlert) {
                deviceNotFound(false);
            }
        }
    }

    /**
     * Shown only while the app is running and the message is not empty. It opens DialogActivity in
     * a new task, with isalert passed as its single-button flag.
     */
    private void DisplayALert(String title, String msg, boolean isalert) {
        if (appStorage.isAppRunning()) {
            if (msg != null && msg.length() > 0) {
                Intent notificationActivityIntent = new Intent(this,
                        DialogActivity.class);
                notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                notificationActivityIntent.putExtra("Title", title);

                notificationActivityIntent.putExtra("Content", msg);

                notificationActivityIntent.putExtra("isSingleButton", isalert);

                startActivity(notificationActivityIntent);
            }
        }
    }

    /**
     * The toast names the device's logical name when BDA has one. A connected device then gets the
     * disconnect-timer broadcast; otherwise only the status text is refreshed.
     */
    private void deviceDisableToast() {
        String str = "";
        if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getLogicalName() != null
                && SecuRemoteSmart.BDA.getLogicalName().length() > 0) {
            str = Messages.getAlisWithMessage(
                    false,
                    SecuRemoteSmart.BDA.getLogicalName(),
                    Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_disabled_srdevice").getValueDevice());
        } else {
            str = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_disabled_srdevice").getValueDevice();
        }

        ApacheUtils.showToast(this, str, Toast.LENGTH_SHORT);

        if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
        } else {
            setTextFromOpeType();
        }
    }

    /**
     * Sends the current device name under the "errorCode" extra.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        intent.putExtra("errorCode", SecuRemoteSmart.home_screen_device_name);
        sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        // Marks the app as active each time the screen comes to the front.
        super.onResume();
        // set App Avtive
        appStorage.SRAppActive();
    }

    /**
     * The flag is set before unregistering, so onDestroy skips a second attempt even if this one
     * throws; both exception types are swallowed.
     */
    @Override
    public void onBackPressed() {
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
        // Cancels a dialog that is still showing so it does not outlive the activity window.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        // Unregisters here only if back was not used, and releases a bus registration whose reply
        // never arrived.
        if (!isReceiverUnRegister) {
            unregisterReceiver(mGattUpdateReceiver);
        }
        try {
            if (secuBus != null && isBusRegi) {
                isBusRegi = false;
                secuBus.unregister(this);
            }
        } catch (Exception e) {
        }
    }
}
