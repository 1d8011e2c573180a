/*
 * Drives a motor on the home-screen device forward or in reverse. It goes either directly over
 * Bluetooth through the shared SecuRemoteSmart.BDA operation queue, or through
 * RemoteOperationService for authorization and bridge-based remote operations. A saved per-device
 * mode (opemode) and database flags for disabled, direct-access, local-auth and bridge devices
 * choose the path on each button press. Authorization results arrive on the Otto bus in
 * remoteOpeResponse, which then queues the local command. Device and remote-stop events arrive
 * through mGattUpdateReceiver and the static updateStatus, and each of them can rewrite the shared
 * status text. The pending command is carried between these steps in opeType, and
 * appStorage.isRemoteOperationInProgress blocks new commands while it is set.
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
import android.view.View.OnClickListener;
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

public class MotorScreenActivity extends Activity implements OnClickListener {

    private SecuRemoteSmartApp appStorage;

    /**
     * Static so the static updateStatus can reach them; they point at the views of the most
     * recently created instance and stay null until onCreate runs intialize.
     */
    static Button btnforward, btnreverse;
    static TextView txtsearch, txtback;
    static ProgressBar pgsearch;

    private Dialog dialog;
    byte[] data = null;

    /**
     * Operation mode read in onCreate: 0 sends over Bluetooth, 1 uses remote mode through a
     * bridge, 2 authorizes through the service first. It is -1 until loaded, and
     * motorForwardBackword ignores presses while it is negative.
     */
    int opemode = -1;
    /**
     * Pending command code carried across the asynchronous steps: "3"/"4" for forward/reverse sent
     * locally after authorization, "8"/"9" for remote forward/reverse, and empty for a plain
     * status check.
     */
    private String opeType = "";

    /**
     * Tracks whether this activity is subscribed on secuBus, so it is unregistered only once,
     * either by the first response or by onDestroy.
     */
    private boolean isBusRegi = false;
    /**
     * Set by onBackPressed so onDestroy does not unregister the receiver a second time, which
     * would throw IllegalArgumentException.
     */
    private boolean isReceiverUnRegister = false;

    private ProgressColors progressColors;

    private Bus secuBus;

    private MessagesModel messagesModel, messagesModelProgress;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.motorscreen);
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");

        messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
        SecuRemoteSmart.currentActivity = MotorScreenActivity.class;
        // Registered before any command is sent, so device broadcasts produced by the status check
        // below are not missed; unregistered in onBackPressed or onDestroy.
        registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
        // Must run before opemode is read, because it assigns appStorage, which the preference
        // lookup uses.
        intialize();
        setlisenter();
        // The key is the motor string with spaces removed, an underscore and the device name; a
        // missing entry gives mode 0.
        opemode = appStorage.getPreferences()
                .getInt(getString(R.string.motor).replaceAll(" ", "") + "_" + SecuRemoteSmart.home_screen_device_name, 0);


        // An existing connection needs only the status text; otherwise the spinner is shown and
        // the connection path is chosen from the device flags.
        if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
            setTextFromOpeType();
        } else {
            pgsearch.setVisibility(View.VISIBLE);
            checkBluetoothForConnection();
        }
    }

    /**
     * Chooses how to reach the device without sending a motor command; a disabled device only gets
     * a toast. Clearing opeType first makes any later authorization response act as a status check
     * rather than a motor move.
     */
    private void checkBluetoothForConnection() {
        if (appStorage.getDbhelper().isDisableSRDevice(SecuRemoteSmart.home_screen_device_name)) {
            deviceDisableToast();
        } else {
            opeType = "";
            if (appStorage.getDbhelper().isAllowDirect(SecuRemoteSmart.home_screen_device_name)) {
                if (appStorage.getDbhelper().isLocalAuthEnabled(SecuRemoteSmart.home_screen_device_name)) {
                    // Mode 0 sends a status command and asks to turn Bluetooth on if needed, mode
                    // 1 only shows the remote-mode text, and mode 2 authorizes through the
                    // service.
                    if (opemode == 0) {
                        performStatusCommand(false, true);
                    } else if (opemode == 1) {
                        setTextFromOpeType();
                    } else if (opemode == 2) {
                        performRemoteAndAutOpe(false);
                    }
                } else {
                    // Without local authorization the device is authorized through the service
                    // first.
                    performRemoteAndAutOpe(false);
                }
            } else {
                deviceNotFound(false);
            }
        }
    }

    /**
     * Queues a status command (first byte 0x03, the other nine zero) when Bluetooth is on.
     * isAllowConnection is passed on as the allow-connection flag; isCheckBle decides whether a
     * disabled adapter triggers the enable request with request code 2001.
     */
    private void performStatusCommand(boolean isAllowConnection, boolean isCheckBle) {
        if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
            onOffAccess(true);
            byte[] data = new byte[10];
            data[0] = 0x03;
            addOperationInQueue(data, isAllowConnection);
        } else {
            onOffAccess(false);
            setTextFromOpeType();
            if (isCheckBle) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, 2001);
            }
        }
    }

    private void setlisenter() {
        btnforward.setOnClickListener(this);
        btnreverse.setOnClickListener(this);
        txtsearch.setOnClickListener(this);
        txtback.setOnClickListener(this);
    }

    private void intialize() {
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        btnforward = (Button) findViewById(R.id.btnforward);
        btnreverse = (Button) findViewById(R.id.btnreverse);
        txtsearch = (TextView) findViewById(R.id.txtseraching);
        txtback = (TextView) findViewById(R.id.motorscreen_backscreen);
        pgsearch = (ProgressBar) findViewById(R.id.pgsearching);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnforward:
                motorForwardBackword(true);
                break;
            case R.id.btnreverse:
                motorForwardBackword(false);
                break;
            case R.id.motorscreen_backscreen:

                onBackPressed();
                break;
            case R.id.txtseraching:
                if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
                    // Only a disconnected status is retried; taps while the text reads Connected,
                    // Searching or the remote-mode message do nothing.
                    if (txtsearch.getText().toString() != null
                            && txtsearch.getText().toString().startsWith("Disconnected")) {

                        if (appStorage.isRemoteOperationInProgress) {
                            ApacheUtils.showToast(MotorScreenActivity.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_app_running_operation_any").getValue(),
                                    Toast.LENGTH_SHORT);
                        } else {
                            checkBluetoothForConnection();
                        }
                    }

                } else {
                    // With Bluetooth off, tapping the status text only asks to enable it.
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 2001);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: a running remote operation, then a disabled device, then direct access.
     * Example: mode 0, Bluetooth on, a forward press sets opeType "3" and queues 0x03, 0x03 and
     * eight zero bytes with allow-connection false. The same press with Bluetooth off goes to
     * remote, which needs a bridge or else reports the device not found.
     */
    private void motorForwardBackword(boolean isMoterForward) {
        if (appStorage.isRemoteOperationInProgress) {
            ApacheUtils.showToast(MotorScreenActivity.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_app_running_operation_any").getValue(),
                    Toast.LENGTH_SHORT);
        } else if (appStorage.getDbhelper().isDisableSRDevice(SecuRemoteSmart.home_screen_device_name)) {
            deviceDisableToast();
        } else if (appStorage.getDbhelper().isAllowDirect(SecuRemoteSmart.home_screen_device_name)) {
            if (appStorage.getDbhelper().isLocalAuthEnabled(SecuRemoteSmart.home_screen_device_name)) {
                if (opemode > -1) {
                    switch (opemode) {
                        case 0:
                            if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
                                onOffAccess(true);
                                byte[] data = new byte[10];
                                data[0] = 0x03;
                                if (isMoterForward) {
                                    opeType = "3";
                                    data[1] = (byte) 0x03;
                                } else {
                                    opeType = "4";
                                    data[1] = (byte) 0x04;
                                }
                                addOperationInQueue(data, false);
                            } else {
                                remote(false, isMoterForward, true);
                            }
                            break;
                        // Mode 1 never talks to the device directly; without a bridge the user is
                        // told no bridge is assigned.
                        case 1:
                            if (appStorage.getDbhelper().isBridge(SecuRemoteSmart.home_screen_device_name)) {
                                remote(true, isMoterForward, true);
                            } else {
                                deviceNotFound(true);
                            }
                            break;
                        case 2:
                            authorized(isMoterForward);
                            break;
                        default:
                            break;
                    }
                }

            } else {
                // Without local authorization each press is authorized through the service first;
                // remoteOpeResponse then sends the command.
                authorized(isMoterForward);
            }
        } else {
            // Without direct access the only route is a bridge.
            if (appStorage.getDbhelper().isBridge(SecuRemoteSmart.home_screen_device_name)) {
                remote(true, isMoterForward, true);
            } else {
                deviceNotFound(false);
            }
        }

    }

    /**
     * Sets the local command code and starts authorization; remoteOpeResponse later maps "3"/"4"
     * to the second command byte.
     */
    private void authorized(boolean isForward) {
        if (isForward) {
            opeType = "3";
        } else {
            opeType = "4";
        }
        performRemoteAndAutOpe(false);

    }

    /**
     * Passing isBridge true skips the database bridge lookup. With isAskWarning the user must
     * confirm in warningDialog, whose Yes button calls performRemoteAndAutOpe(true); otherwise the
     * remote operation starts at once.
     */
    private void remote(boolean isBridge, boolean isForward, boolean isAskWarning) {
        if (isBridge || appStorage.getDbhelper().isBridge(SecuRemoteSmart.home_screen_device_name)) {
            if (isForward) {
                opeType = "8";
            } else {
                opeType = "9";
            }
            if (isAskWarning) {
                worningforRemteOperation();
            } else {
                performRemoteAndAutOpe(true);
            }
        } else {
            deviceNotFound(false);
        }
    }

    private static void onOffAccess(boolean isOffAccess) {
        // Intentionally does nothing; the buttons stay enabled.
    }

    /**
     * Requires network; without it the status text is restored and the not-reachable alert is
     * shown. A remote call marks an operation in progress and gets its result through the
     * remote-stop broadcast. An authorization call subscribes to the bus and shows a progress
     * dialog that remoteOpeResponse dismisses. The service receives the device name, opeType and
     * mode only when it is not already running, so a request made while it runs sends no new
     * intent.
     */
    private void performRemoteAndAutOpe(boolean isRemoteOpe) {
        if (ApacheUtils.isNetworkAvailable(MotorScreenActivity.this)) {
            if (isRemoteOpe) {
                appStorage.isRemoteOperationInProgress = true;
                ApacheUtils.showToast(MotorScreenActivity.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "remote_operation_warning").getValue(),
                        Toast.LENGTH_SHORT);
            } else {
                // Subscribing before startService means the response event already has a listener
                // when the service posts it.
                secuBus = appStorage.provideBus();
                if (secuBus != null) {
                    ApacheUtils.printDebugLog(Log.DEBUG, "bus regi from securemote");
                    secuBus.register(this);
                    isBusRegi = true;
                }

                onOffAccess(true);
                appStorage.isRemoteOperationInProgress = false;
                progressColors = ProgressColors.show(MotorScreenActivity.this,
                        Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_auth").getValue(), false, false);
            }

            boolean isRemoteOpeService = appStorage.isServiceRunning(RemoteOperationService.class);
            if (!isRemoteOpeService) {
                Intent RemoteOpeIntent = new Intent(MotorScreenActivity.this, RemoteOperationService.class);
                RemoteOpeIntent.putExtra("remoteopedevicename", SecuRemoteSmart.home_screen_device_name);
                RemoteOpeIntent.putExtra("operationtype", opeType);
                RemoteOpeIntent.putExtra("isremoteope", isRemoteOpe);
                startService(RemoteOpeIntent);
            }
        } else {

            setTextFromOpeType();
            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable");
            DisplayALert(serverMessages.getHeader(), serverMessages.getValue(), true);
        }
    }

    /**
     * Handles the authorization result posted on the bus. It dismisses the progress dialog and
     * unsubscribes at once, so only the first response is handled. On success, a pending command
     * in remote mode or with Bluetooth off goes to giveMeg, which offers the bridge route or
     * reports the device not found; otherwise the command is queued locally. Remote-operation
     * responses only clear the in-progress flag.
     */
    @Subscribe
    public void remoteOpeResponse(RemoteOpeResponse remoteOpeResponse) {
        ApacheUtils.printDebugLog(Log.VERBOSE, "motor isremote ope " + remoteOpeResponse.isIsremoteope());
        dismissProgress();
        onOffAccess(false);
        try {
            if (secuBus != null && isBusRegi) {
                isBusRegi = false;
                secuBus.unregister(this);
            }
        } catch (Exception e) {
        }


        if (!remoteOpeResponse.isIsremoteope()) {
            if (remoteOpeResponse.isResponse()) {
                if (opeType != null && opeType.length() > 0
                        && (opemode == 1 || (appStorage.getBluetoothAdapter() != null && !appStorage.getBluetoothAdapter().isEnabled()))) {
                    giveMeg(true);
                } else {
                    if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
                        // The allow-connection flag is the inverse of local authorization: true
                        // when local auth is disabled for the device, false when it is enabled.
                        boolean isLocalAuth = true;
                        if (appStorage.getDbhelper().isLocalAuthEnabled(SecuRemoteSmart.home_screen_device_name)) {
                            isLocalAuth = false;
                        }
                        byte[] data = new byte[10];
                        data[0] = 0x03;
                        // Any other opeType, including empty, leaves the second byte zero, which
                        // gives the same bytes as performStatusCommand.
                        if (opeType != null) {
                            if (opeType.equalsIgnoreCase("3")) {
                                data[1] = (byte) 0x03;
                            } else if (opeType.equalsIgnoreCase("4")) {
                                data[1] = (byte) 0x04;
                            }
                        }
                        addOperationInQueue(data, isLocalAuth);

                    } else {
                        onOffAccess(false);
                        setTextFromOpeType();
                        // In remote mode the Bluetooth prompt is skipped.
                        if (opemode != 1) {
                            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableIntent, 2001);
                        }
                    }
                }

            } else {
                setTextFromOpeType();
                DisplayALert(remoteOpeResponse.getErrorTitle(), remoteOpeResponse.getErrorMeg(), true);
            }
        }
        // Cleared on every path, including remote responses and failures.
        appStorage.isRemoteOperationInProgress = false;
    }

    /**
     * Hides the spinner. Mode 1 shows the remote-mode text; other modes show Connected or the
     * tappable Disconnected text, which onClick matches by its "Disconnected" prefix.
     */
    private void setTextFromOpeType() {
        pgsearch.setVisibility(View.GONE);

        if (opemode == 1) {
            txtsearch.setText(getString(R.string.smart_devkit_remote_mode_activated));
        } else {

            if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
                txtsearch.setText("Connected");
            } else {
                txtsearch.setText("Disconnected - Tap to Search Again");
            }

        }

    }

    /**
     * Builds an operation named DevkitOperation with the bypass flag set, and isLocalAuth becomes
     * the allow-connection flag. With BDA null nothing is queued or sent.
     */
    private void addOperationInQueue(byte[] data, boolean isLocalAuth) {
        OperationQueueModel model = new OperationQueueModel();
        model.setOperationName("DevkitOperation");
        model.setData(data);
        model.setAuthByPass(true);
        model.setAllowConnection(isLocalAuth);
        // The model is queued whenever a device object exists. It is pushed to the device
        // immediately only when no local operation is running; otherwise it waits in the queue
        // behind the current one.
        if (SecuRemoteSmart.BDA != null) {
            SecuRemoteSmart.BDA.operationQueue.add(model);
        }
        if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
            SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("DevkitOperation", data, isLocalAuth);
        }
    }

    /**
     * Receives the broadcasts registered in onCreate. Online-operation types "1", "2" and "4"
     * refresh the status text, and only "1" also calls giveMeg(false), which can offer the bridge
     * warning but raises no alert; other types are ignored. A communicating event shows the
     * spinner and "Searching". A remote-stop with task name remoteoperationresponse passes the
     * stored response to devkitRemoteOperation.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.pelmeren.hickorysmart.ACTION_DEVKIT_ONLINE_OPERATION".equals(action)) {

                MotorScreenActivity.onOffAccess(false);
                String type = null;
                if (intent.getStringExtra("type") != null)
                    type = intent.getStringExtra("type");
                if (type != null && type.length() > 0) {
                    if (type.equalsIgnoreCase("1")) {
                        setTextFromOpeType();
                        giveMeg(false);
                    } else if (type.equalsIgnoreCase("2")) {
                        setTextFromOpeType();
                    } else if (type.equalsIgnoreCase("4")) {
                        setTextFromOpeType();
                    }

                }
            } else if ("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE".equalsIgnoreCase(action)) {
                pgsearch.setVisibility(View.VISIBLE);
                txtsearch.setText("Searching");
            } else if ("com.pelmeren.hickorysmart.ACTION_REMOTE_OPERATION_STOP".equals(action)) {
                String tasktype = "";
                if (intent.getStringExtra("taskname") != null)
                    tasktype = intent.getStringExtra("taskname");
                if (tasktype != null && tasktype.length() > 0) {
                    if (tasktype.equalsIgnoreCase("remoteoperationresponse")) {
                        if (Utils.getResponseRemoteOpe() != null) {
                            devkitRemoteOperation(Utils.getResponseRemoteOpe());
                        }
                    }
                }
            }
        }
    };

    /**
     * Static hook for device status updates; it writes to the static views, so an instance must
     * have run onCreate first. It hides the spinner and keeps the text when it equals the literal
     * remote-mode sentence; otherwise it sets Connected or Disconnected from status.
     */
    public static void updateStatus(boolean status, byte[] value) {
        pgsearch.setVisibility(View.GONE);
        onOffAccess(false);
        String s = txtsearch.getText().toString().trim();

        if (s != null && !s.equalsIgnoreCase("Remote mode is activated now.")) {
            if (status) {
                txtsearch.setText("Connected");
            } else {
                txtsearch.setText("Disconnected - Tap to Search Again");
            }
        }

    }

    /**
     * isNotAssignBridge true shows the bridge-not-assigned alert using the device alias, or "SR
     * Device" when there is none. Otherwise it clears opeType and refreshes the text. With
     * Bluetooth on it shows the device-not-found alert, with the alias if any; with Bluetooth off
     * it asks to enable Bluetooth instead.
     */
    private void deviceNotFound(boolean isNotAssignBridge) {
        if (isNotAssignBridge) {
            String str = "SR Device";
            if (SecuRemoteSmart.home_screen_device_alias != null) {
                str = SecuRemoteSmart.home_screen_device_alias;
            }
            str = Messages.getBridgeNotAssignMessage(str, MotorScreenActivity.this);
            DisplayALert(getString(R.string.smart_alert), str, true);
        } else {
            opeType = "";
            setTextFromOpeType();
            if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {

                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_alert_device_not_found");
                String str = "";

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
     * The message depends on opeType. The device type from the database is parsed with
     * Integer.parseInt, so a non-numeric value throws NumberFormatException here.
     */
    private void worningforRemteOperation() {

        warningDialog(getString(R.string.smart_alert_remotemode_title), Messages.getRemoteOpeMegUsingDeviceType(opeType,
                Integer.parseInt(appStorage.getDbhelper().getDeviceType(SecuRemoteSmart.home_screen_device_name)), SecuRemoteSmart.home_screen_device_alias, this));

    }

    /**
     * The dialog is not cancelable, so the user must pick Yes, which starts the remote operation,
     * or No, which only closes it. It is kept in the dialog field so onDestroy can cancel it.
     */
    public void warningDialog(String title, String msg) {

        dialog = new Dialog(MotorScreenActivity.this, R.style.DialogActivity);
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

        btnOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                performRemoteAndAutOpe(true);
            }
        });
        btnDetail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Only a failed remote operation changes anything: the status text is reset. Successful or
     * non-remote responses are ignored.
     */
    private void devkitRemoteOperation(RemoteOpeResponse remoteOpeResponse) {
        if (remoteOpeResponse.isIsremoteope()) {
            if (!remoteOpeResponse.isResponse()) {
                setTextFromOpeType();
            }
        }
    }

    /**
     * Offers remote operation only when the device has a bridge and a command is pending;
     * otherwise isGiveAlert decides whether device-not-found is shown.
     */
    private void giveMeg(boolean isGiveAlert) {
        if (appStorage.getDbhelper().isBridge(SecuRemoteSmart.home_screen_device_name) && opeType != null && opeType.length() > 0) {
            worningforRemteOperation();
        } else {
            if (isGiveAlert) {
                deviceNotFound(false);
            }
        }
    }

    /**
     * Shows nothing when the app is not running or msg is null or empty. DialogActivity starts
     * with FLAG_ACTIVITY_NEW_TASK and receives the title, content and single-button flag.
     */
    private void DisplayALert(String title, String msg, boolean isalert) {
        if (appStorage.isAppRunning() && msg != null && msg.length() > 0) {
            Intent notificationActivityIntent = new Intent(MotorScreenActivity.this, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", title);
            notificationActivityIntent.putExtra("Content", msg);
            notificationActivityIntent.putExtra("isSingleButton", isalert);
            startActivity(notificationActivityIntent);
        }
    }

    /**
     * Uses BDA's logical name in the toast when it is non-empty, else the plain message. A
     * connected device gets the disconnect-timer broadcast instead of a text refresh.
     */
    private void deviceDisableToast() {

        String str = "";

        if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getLogicalName() != null && SecuRemoteSmart.BDA.getLogicalName().length() > 0) {
            str = Messages.getAlisWithMessage(false, SecuRemoteSmart.BDA.getLogicalName(),
                    Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_disabled_srdevice").getValueDevice());
        } else {
            str = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_disabled_srdevice").getValueDevice();
        }
        ApacheUtils.showToast(MotorScreenActivity.this, str, Toast.LENGTH_SHORT);

        if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
        } else {
            setTextFromOpeType();
        }

    }

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        // The device name travels under the extra key errorCode.
        intent.putExtra("errorCode", SecuRemoteSmart.home_screen_device_name);
        sendBroadcast(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        appStorage.SRAppActive();

    }

    /**
     * Unregisters the receiver here and sets the flag first, so onDestroy skips it even if
     * unregistering throws; any exception is swallowed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            isReceiverUnRegister = true;
            if (mGattUpdateReceiver != null) {
                this.unregisterReceiver(mGattUpdateReceiver);
            }
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        // Only unregisters when onBackPressed did not; unlike there, this call is not wrapped in a
        // try.
        if (!isReceiverUnRegister) {
            this.unregisterReceiver(mGattUpdateReceiver);
        }
        try {
            // Covers an activity that closes before a bus response arrived.
            if (secuBus != null && isBusRegi) {
                isBusRegi = false;
                secuBus.unregister(this);
            }
        } catch (Exception e) {
        }
    }

    private void dismissProgress() {
        if (progressColors != null) {
            if (progressColors.isShowing()) {
                progressColors.cancel();
            }
        }
    }

}
