/*
 * Shows whether a Bluetooth water sensor currently reports water, and sounds a looping alarm while
 * it does. onCreate registers a receiver for connection broadcasts, then
 * checkBluetoothForOperation picks a path: send the read command directly, run a local or server
 * authorization first, or ask the user to turn Bluetooth on. Server authorization starts
 * RemoteOperationService and waits for a RemoteOpeResponse on the Otto bus before sending the
 * command. Readings reach the screen through the public static updateStatus, so the views, the
 * MediaPlayer and a Context are held in static fields shared by every instance.
 */
package com.pelmeren.securemotesmartapp.devkit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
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
 * The view fields are static so that the static updateStatus and convertValue can reach the most
 * recently created screen without holding an Activity reference.
 */
public class WaterSensorScreenActivity extends Activity {
    static TextView txtwaterpresence;
    static TextView txtsearch;
    static TextView txtback;
    static ProgressBar pgsearch;
    static boolean issearch = false;
    byte[] data = null;

    /**
     * Single shared alarm player: convertValue creates it lazily and stopSound resets it to null,
     * so null means "no alarm prepared".
     */
    public static MediaPlayer mp;

    /**
     * Application context kept statically because convertValue is static and needs a Context for
     * MediaPlayer.create.
     */
    public static Context statiContext;
    private SecuRemoteSmartApp appStorage;
    private MessagesModel messagesModel, messagesModelProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watersensorscreen);
        // Records this screen as the foreground one in the shared SecuRemoteSmart state before any
        // command is issued.
        SecuRemoteSmart.currentActivity = WaterSensorScreenActivity.class;
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
        messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
        // Registered before the first command is sent so connection broadcasts caused by it are
        // not missed; it is unregistered once, in onBackPressed or else in onDestroy.
        this.registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
        intialize();
        // Must follow intialize, because appStorage is still null until intialize assigns it.
        statiContext = appStorage.getApplicationContext();
        checkBluetoothForOperation();
        Intent intent = getIntent();
        // A launching intent may already carry a reading, e.g. value {x, 0x00} with status true
        // shows "Connected" and "NOT DETECTED" without waiting for a new result.
        if (intent.getByteArrayExtra("value") != null)
            updateStatus(intent.getBooleanExtra("status", false), intent.getByteArrayExtra("value"));
    }

    /**
     * Binds the views to their static fields and wires the back and retry labels.
     */
    private void intialize() {
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        txtwaterpresence = (TextView) findViewById(R.id.watersensorvalue);
        txtsearch = (TextView) findViewById(R.id.txtseraching);
        txtback = (TextView) findViewById(R.id.watersensorscreen_backscreen);

        txtback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        pgsearch = (ProgressBar) findViewById(R.id.pgsearching);

        txtsearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only retry the search after a disconnect
                if (!(txtsearch.getText().toString() == null) && txtsearch.getText().toString().startsWith("Disconnected")) {

                    checkBluetoothForOperation();
                }
            }
        });
    }

    /**
     * Three cases: an already connected device gets the read command at once, an enabled adapter
     * goes through authorization, and a disabled adapter triggers the system enable request.
     */
    private void checkBluetoothForOperation() {
        if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
            txtsearch.setText("Connected");
            pgsearch.setVisibility(View.GONE);
            performCommand("1", SecuRemoteSmart.BDA.isConnectUsingSRO);
        } else {
            if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
                performCommandValidation("1");
            } else {
                pgsearch.setVisibility(View.GONE);
                txtsearch.setText("Disconnected - Tap to Search Again");
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 2001);
            }
        }

    }

    /**
     * Does nothing unless both the device object and the selected device name are set. A disabled
     * device is checked first; for a direct-allowed device, local authorization sends the command
     * without permitting a new connection, otherwise server authorization is needed and requires
     * network.
     */
    private void performCommandValidation(String commandType) {
        if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.home_screen_device_name != null) {
            if(appStorage.getDbhelper().isDisableSRDevice(SecuRemoteSmart.home_screen_device_name)){
                deviceDisableToast();
            }else if (appStorage.getDbhelper().isAllowDirect(SecuRemoteSmart.home_screen_device_name)) {
                /**
                 * Direct Authorize.
                 * */
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),"WaterSensorScreenActivity","Performing Local Operation = " + commandType+", isAllowDirect = True.");
                if (appStorage.getDbhelper().isLocalAuthEnabled(SecuRemoteSmart.home_screen_device_name)) {
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "WaterSensorScreenActivity", "Performing Local Operation = " + commandType + ", isLocalAuthEnabled = True.");
                    performCommand(commandType, false);
                } else {
                    if (ApacheUtils.isNetworkAvailable(this)) {
                        performRemoteAndAutOpe(commandType);
                    } else {
                        ServerMessages sm = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable_OnlineAuthorize");
                        displayAlert(sm.getHeader(), sm.getValue(), true);
                    }
                }
            } else {
                // Reached for devices not allowed direct access: if Bluetooth is off the user is
                // asked to enable it, otherwise the device is reported as not found.
                if (appStorage.getBluetoothAdapter() != null && !appStorage.getBluetoothAdapter().isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 2001);
                } else {

                    // Clears the pending operation type before broadcasting, with the device name
                    // carried under "errorCode".
                    SecuRemoteSmart.opeType = "";
                    broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND");
                }
            }
        }
    }

    /**
     * Safe to call when no dialog was ever shown, since progressColors starts null.
     */
    private void dismissProgress() {

        if (progressColors != null && progressColors.isShowing()) {

            progressColors.cancel();
        }
    }

    /**
     * The bus is registered before the service starts so that the response posted by the service
     * reaches remoteOpeResponse.
     */
    private void performRemoteAndAutOpe(String opeType) {
        if (ApacheUtils.isNetworkAvailable(this)) {

            secuBus = appStorage.provideBus();
            if (secuBus != null) {

                secuBus.register(this);
                isBusRegi = true;
            }

            progressColors = ProgressColors
                    .show(this,
                            Utils.getMessagesByKey(
                                    messagesModelProgress.getMessages(),
                                    "smart_progrss_auth").getValue(), false,
                            false);

            // If the service is already running no new request is sent; this screen still waits
            // for a response on the bus with the progress dialog shown.
            boolean isRemoteOpeService = appStorage
                    .isServiceRunning(RemoteOperationService.class);
            if (!isRemoteOpeService) {

                Intent RemoteOpeIntent = new Intent(this,
                        RemoteOperationService.class);
                RemoteOpeIntent.putExtra(
                        "remoteopedevicename",
                        SecuRemoteSmart.home_screen_device_name);
                RemoteOpeIntent.putExtra("operationtype",
                        opeType);
                // Marks the request as an authorization for a local operation rather than a remote
                // operation.
                RemoteOpeIntent.putExtra("isremoteope", false);
                startService(RemoteOpeIntent);
            }
        } else {
            setTextFromOpeType();
            ServerMessages sm = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable");
            displayAlert(sm.getHeader(), sm.getValue(), true);
        }
    }

    /**
     * Otto calls this when a RemoteOpeResponse is posted. It unregisters first, so only one
     * response is handled per registration; success sends the command with connection allowed,
     * failure restores the status label and shows the server's error.
     */
    @Subscribe
    public void remoteOpeResponse(RemoteOpeResponse remoteOpeResponse) {
        dismissProgress();
        try {
            if (secuBus != null && isBusRegi) {
                isBusRegi = false;
                secuBus.unregister(this);
            }
        } catch (Exception e) {
        }
        if (remoteOpeResponse.isResponse()) {

            performCommand(remoteOpeResponse.getOpeType(), true);
        } else {

            setTextFromOpeType();
            displayAlert(remoteOpeResponse.getErrorTitle(),
                    remoteOpeResponse.getErrorMeg(), true);
        }
    }

    /**
     * Resets the status label to match the actual connection state after an aborted operation.
     */
    private void setTextFromOpeType() {
        pgsearch.setVisibility(View.GONE);
        if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
            txtsearch.setText("Connected");
        } else {
            txtsearch.setText("Disconnected - Tap to Search Again");
        }
    }

    /**
     * The operation type is parsed as an integer, so a non-numeric string throws
     * NumberFormatException; only type 1, the sensor read, has an action.
     */
    private void performCommand(String commandType, boolean isAllowConnection) {
        switch (Integer.parseInt(commandType)) {
            case 1:
                if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
                    pgsearch.setVisibility(View.VISIBLE);
                    txtsearch.setText("Searching");
                    issearch = false;
                    // Local buffer of ten bytes: the first two are set and bytes 2 to 9 stay zero.
                    byte[] data = new byte[10];
                    data[0] = 0x0D;
                    data[1] = 0x63;
                    OperationQueueModel operationQueueModel = new OperationQueueModel();
                    operationQueueModel.setOperationName("DevkitOperation");
                    operationQueueModel.setData(data);
                    // Authorization is bypassed in the queued entry because callers have already
                    // validated or authorized the operation.
                    operationQueueModel.setAuthByPass(true);
                    operationQueueModel.setAllowConnection(isAllowConnection);
                    SecuRemoteSmart.BDA.operationQueue.add(operationQueueModel);
                    // The queued entry is processed immediately only when no local operation is
                    // running; otherwise it waits in the queue.
                    if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {

                        SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("DevkitOperation", data, isAllowConnection);
                    }
                } else {
                    pgsearch.setVisibility(View.GONE);
                    txtsearch.setText("Disconnected - Tap to Search Again");
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 2001);
                }
                break;

            default:
                break;
        }
    }

    private ProgressColors progressColors;
    private Bus secuBus;
    private boolean isBusRegi = false;
    private boolean isReceiverUnRegister = false;

    /**
     * Alerts are shown only while the app is running; the dialog is a separate Activity, started
     * with FLAG_ACTIVITY_NEW_TASK.
     */
    private void displayAlert(String title, String msg, boolean isSingleButton) {
        if (appStorage.isAppRunning()) {
            Intent intent=new Intent(WaterSensorScreenActivity.this, DialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Title",title);
            intent.putExtra("Content",msg);
            intent.putExtra("isSingleButton",isSingleButton);
            startActivity(intent);
        }

    }

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        intent.putExtra("errorCode", SecuRemoteSmart.home_screen_device_name);
        sendBroadcast(intent);
    }

    /**
     * Reacts only to the devkit online-operation action: types "1" and "2" both stop the alarm and
     * show disconnected with no water, "4" shows connected, and any other or missing type is
     * ignored.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.pelmeren.hickorysmart.ACTION_DEVKIT_ONLINE_OPERATION".equals(action)) {

                String type = null;
                if ((intent.getStringExtra("type")) != null) {
                    type = intent.getStringExtra("type");

                }
                if (type != null && type.length() > 0) {

                    if (type.equalsIgnoreCase("1")) {

                        stopSound();
                        pgsearch.setVisibility(View.GONE);
                        txtsearch.setText("Disconnected - Tap to Search Again");

                        txtwaterpresence.setText("NOT DETECTED");

                    } else if (type.equalsIgnoreCase("2")) {

                        stopSound();

                        pgsearch.setVisibility(View.GONE);
                        txtsearch.setText("Disconnected - Tap to Search Again");

                        txtwaterpresence.setText("NOT DETECTED");

                    } else if (type.equalsIgnoreCase("4")) {
                        txtsearch.setText("Connected");
                        pgsearch.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Public static entry point for a result: status chooses the connection text and a non-null
     * value is decoded by convertValue.
     */
    public static void updateStatus(boolean status, byte[] value) {
        pgsearch.setVisibility(View.GONE);
        if (status) {
            txtsearch.setText("Connected");
        } else {
            txtsearch.setText("Disconnected - Tap to Search Again");
        }
        if (value != null)
            convertValue(value);
    }

    /**
     * Only data[1] is read, so the array needs at least two bytes. Formatting then parsing as hex
     * gives the unsigned value 0 to 255, e.g. byte -1 becomes "FF", then 255, which counts as
     * water detected; only 0 means none.
     */
    public static void convertValue(byte[] data) {
        int position1 = Integer.parseInt(String.format("%02X", data[1]), 16);
        if (position1 == 0x00) {
            stopSound();
            txtwaterpresence.setText("NOT DETECTED");
        } else {
            // Water present: start the looping alarm if it isn't already playing
            if (mp == null) {
                mp = MediaPlayer.create(statiContext, R.raw.alarmclock);
                if (mp != null)
                    mp.setLooping(true);
            }
            if (mp != null && !mp.isPlaying()) {
                mp.start();
            }

            txtwaterpresence.setText("DETECTED");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the app as active to the application object each time this screen returns to the
        // foreground.
        appStorage.SRAppActive();
    }

    /**
     * Stops the alarm and unregisters the receiver, setting the flag first so onDestroy does not
     * unregister again, which would throw IllegalArgumentException.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopSound();
        try {
            isReceiverUnRegister = true;
            if (mGattUpdateReceiver != null)
                this.unregisterReceiver(mGattUpdateReceiver);
        } catch (IllegalArgumentException e) {

        } catch (Exception e) {
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (!isReceiverUnRegister) {
            this.unregisterReceiver(mGattUpdateReceiver);
        }
        super.onDestroy();
    }

    /**
     * Stops and releases only a playing player, but always resets mp to null so the next detection
     * creates a fresh one.
     */
    private static void stopSound() {
        if (mp != null && mp.isPlaying()) {
            mp.stop();
            mp.release();
        }
        mp = null;
    }

    /**
     * The toast text is prefixed with the device's logical name when it has one; a connected
     * device is then sent the disconnect-timer broadcast, otherwise the label shows disconnected.
     */
    private void deviceDisableToast() {
        String toastMsg = "";
        if (SecuRemoteSmart.BDA.getLogicalName() != null && SecuRemoteSmart.BDA.getLogicalName().length() > 0) {
            toastMsg = Messages.getAlisWithMessage(false, SecuRemoteSmart.BDA.getLogicalName(),
                    Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_disabled_srdevice").getValueDevice());
        } else {
            toastMsg = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_disabled_srdevice").getValueDevice();
        }
        ApacheUtils.showToast(this, toastMsg, Toast.LENGTH_SHORT);
        if (SecuRemoteSmart.BDA.isConnected()) {
            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
        } else {
            pgsearch.setVisibility(View.GONE);
            txtsearch.setText("Disconnected - Tap to Search Again");
        }
    }
}
