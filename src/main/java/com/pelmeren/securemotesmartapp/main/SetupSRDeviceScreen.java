/*
 * Lists four device types to set up and, for a bridge serial, runs a status-polling flow over
 * Bluetooth. Tapping a list row opens AddSRDeviceScreen, unless it is the range extender row and
 * the database reports no bridge, in which case an alert is shown instead. In the polling flow,
 * operateDevice sends a diagnostics command through the shared SecuRemoteSmart.BDA. GATT
 * broadcasts then reach updateSmartReceive, and parseDeviceDiagnostics turns three status bytes
 * into ethernet, internet and authorization stages. A Handler repeats the command every
 * DIAGNOSTICS_DELAY ms, and once authorization is reported a background scan runs whose completion
 * queues a child-device list request.
 */
package com.pelmeren.securemotesmartapp.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.SetupDeviceListAdapter;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.PelmerenDeviceActor;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.RecyclerTouchListener;
import com.pelmeren.securemotesmartapp.common.ScanRegisterDevicesInBackground;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.ScanDeviceModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.model.SetupDeviceModel;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Acts as the scan-completion listener for ScanRegisterDevicesInBackground and as the row-click
 * listener for the device list.
 */
public class SetupSRDeviceScreen extends Activity implements ScanRegisterDevicesInBackground.ScanCompletedListener, RecyclerTouchListener.ClickListener {
    private RecyclerView recycleView;
    private SetupDeviceListAdapter deviceListAdapter;
    private ArrayList<SetupDeviceModel> setupList;
    private SecuRemoteSmartApp appStorage;
    private MessagesModel messagesModel, messagesModelProgress;

    /**
     * Both values are read from the launching intent and forwarded unchanged to AddSRDeviceScreen
     * when a row is tapped.
     */
    boolean BackButton, isalreadyaddedsrdevice;
    /**
     * Holds the result of the database lookup in makeBDA; the entry matching serialNo becomes the
     * global SecuRemoteSmart.BDA.
     */
    public Hashtable<String, PelmerenDeviceActor> bdahas = null;
    /**
     * serialNo starts with an empty value, so every startsWith check in this class sees false
     * until it is assigned, and prepareMsg then takes its non-bridge branch.
     */
    String deviceCategory = "", serialNo = "", devicename = "";
    boolean ismultidevice = false, isconnect = false, isForAddUserOrAccept = false, isFromBackground = false;
    Button btnAction, btnDgOk;
    LinearLayout llDialog, llProgress, llStatus;
    TextView tvProgress, tvProgressTitle, tvMessageSuccess, tvDgTitle, tvDgMessage;
    ImageView ivImage, ivSuccess;
    ProgressBar progressBar;

    /**
     * Gap in milliseconds between one diagnostics reply and the next diagnostics command.
     */
    private  static  long DIAGNOSTICS_DELAY=3000;
    /**
     * MSG_DELAY is the only value that differs from the others: 500 against 1000. That lets
     * addDelay tell a success-message pause apart from the three waiting pauses just by comparing
     * the delay.
     */
    public final int MSG_DELAY = 500, ETHERNET_DELAY = 1000, INTERNET_DELAY = 1000, SRP_DELAY = 1000;
    /**
     * isDelayRunnnig blocks parseDeviceDiagnostics while a message or wait is on screen. Each
     * check-done flag makes its success message appear once, until a later failing status clears
     * the flag.
     */
    private boolean isDelayRunnnig = false, isEthernetCheckDone = false, isInternetCheckDone = false, isSRPConnectionDone = false;

    /**
     * Keeps the last diagnostics payload from the broadcast; index 0 is read as signal strength, 1
     * as internet connectivity, 2 as server connection.
     */
    byte[] deviceDiagnosticsData = null;
    byte[] deviceRepeaterDiagnosticsData = null;

    /**
     * Two flags that pair unregister in onPause with register in onResume. onBackPressed sets the
     * first one; onPause clears it and sets the second, so that the next onResume registers the
     * receiver again.
     */
    private boolean isReceiverUnRegister = false, isReceiverRegister = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_srdevice_setup_new);
        appStorage = SecuRemoteSmartApp.get(this);
        // Extras are read only when the intent carries a bundle; otherwise both flags keep their
        // default of false.
        if (getIntent().getExtras() != null) {

            isalreadyaddedsrdevice = getIntent().getBooleanExtra("isalreadyaddedsrdevice", false);
            BackButton = getIntent().getBooleanExtra("BackButton", false);
        }
        // Loads two server-supplied message sets. Alerts and dialog texts are later looked up by
        // key from these with Utils.getMessagesByKey.
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
        messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");

        TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
        txtBack.setText(getString(R.string.smart_back));
        txtBack.setVisibility(View.VISIBLE);
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });


        TextView txtHeader = (TextView) findViewById(R.id.title_bar_header);
        txtHeader.setText(getString(R.string.smart_setup_device));

        TextView txtHelp = (TextView) findViewById(R.id.title_bar_help);
        txtHelp.setVisibility(View.INVISIBLE);
        // The list must be filled before the adapter is created, because the adapter receives this
        // same list instance.
        setupList = new ArrayList<>();
        fillDeviceList();
        recycleView = (RecyclerView) findViewById(R.id.recycler_view);
        deviceListAdapter = new SetupDeviceListAdapter(setupList);
        RecyclerView.LayoutManager mLayoutMgr = new LinearLayoutManager(getApplicationContext());
        recycleView.setLayoutManager(mLayoutMgr);
        recycleView.setAdapter(deviceListAdapter);
        // Row taps are delivered to onClick(View, int) below, which indexes setupList by the
        // tapped position.
        recycleView.addOnItemTouchListener(new RecyclerTouchListener(this, recycleView, this));
    }

    /**
     * Adds the four selectable types in a fixed order: lock, bridge, range extender, garage door
     * opener. onClick works by position, so entry 2 is the range extender row checked there.
     */
    private void fillDeviceList() {
        SetupDeviceModel setupDevice = new SetupDeviceModel();
        setupDevice.setDeviceType(getString(R.string.smart_lock));
        setupDevice.setImageResource(R.drawable.doorlock);
        setupList.add(setupDevice);

        SetupDeviceModel setupDevice1 = new SetupDeviceModel();
        setupDevice1.setDeviceType(getString(R.string.smart_bridge));
        setupDevice1.setImageResource(R.drawable.ic_sr_bridge);
        setupList.add(setupDevice1);

        SetupDeviceModel setupDevice2 = new SetupDeviceModel();
        setupDevice2.setDeviceType(getString(R.string.smart_re));
        setupDevice2.setImageResource(R.drawable.ic_sr_re);
        setupList.add(setupDevice2);

        SetupDeviceModel setupDevice3 = new SetupDeviceModel();
        setupDevice3.setDeviceType(getString(R.string.smart_gdo));
        setupDevice3.setImageResource(R.drawable.ic_sr_gdo);
        setupList.add(setupDevice3);

    }

    @Override
    public void onClick(View view, int position) {

        // A range extender can only be set up once the database reports a bridge. Without one, the
        // server message stored under "smart_setup_re_bridge" is shown as a single-button alert,
        // and no screen is opened.
        if (setupList.get(position).getDeviceType().equalsIgnoreCase(getString(R.string.smart_re)) && !appStorage.getDbhelper().isBridgeFound()) {
            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_setup_re_bridge");
            displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true);
        } else {
            // CallForSetup is always true from this screen, and DeviceType carries the tapped
            // row's localized label, so the next screen receives the display string rather than an
            // index.
            Intent intentSetup = new Intent(SetupSRDeviceScreen.this, AddSRDeviceScreen.class);
            intentSetup.putExtra("isalreadyaddedsrdevice", isalreadyaddedsrdevice);
            intentSetup.putExtra("CallForSetup", true);
            intentSetup.putExtra("BackButton", BackButton);
            intentSetup.putExtra("DeviceType", setupList.get(position).getDeviceType());
            startActivity(intentSetup);
        }

    }

    /**
     * Shows nothing when the app is not marked as running. The dialog is a separate activity
     * started with FLAG_ACTIVITY_NEW_TASK and receives title, content and button mode as extras.
     */
    private void displayAlert(String title, String msg, boolean isSingleButton) {
        if (appStorage.isAppRunning()) {
            Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", title);
            notificationActivityIntent.putExtra("Content", msg);
            notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
            startActivity(notificationActivityIntent);
        }
    }

    /**
     * Binds the progress, status and inline dialog views used by the diagnostics flow. These
     * fields must be set before operateDevice, updateSmartReceive or parseDeviceDiagnostics touch
     * them.
     */
    private void initComponent() {
        TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
        txtBack.setText(getString(R.string.smart_back));
        txtBack.setVisibility(View.VISIBLE);
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        TextView txtHeader = (TextView) findViewById(R.id.title_bar_header);

        // The header suffix comes from the serial prefix: "SRB-33" gives the bridge title and
        // "SRE-01" the range extender title. Any other serial leaves the header text untouched.
        if (serialNo.startsWith("SRB-33")) {
            txtHeader.setText(getString(R.string.smart_setup) + " SR BRIDGE");
        } else if (serialNo.startsWith("SRE-01")) {
            txtHeader.setText(getString(R.string.smart_setup) + " RANGE EXTENDER");
        }

        TextView txtHelp = (TextView) findViewById(R.id.title_bar_help);
        txtHelp.setVisibility(View.INVISIBLE);

        tvProgressTitle = (TextView) findViewById(R.id.tv_progress_title);
        tvMessageSuccess = (TextView) findViewById(R.id.tv_message_success);
        tvProgress = (TextView) findViewById(R.id.tv_progress_status);
        tvDgTitle = (TextView) findViewById(R.id.tv_dg_title);
        tvDgMessage = (TextView) findViewById(R.id.tv_dg_message);
        ivImage = (ImageView) findViewById(R.id.iv_image);
        ivSuccess = (ImageView) findViewById(R.id.iv_success);
        btnAction = (Button) findViewById(R.id.btn_action);
        btnDgOk = (Button) findViewById(R.id.btn_dg_ok);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        llDialog = (LinearLayout) findViewById(R.id.ll_dialog);
        llProgress = (LinearLayout) findViewById(R.id.ll_progress);
        llStatus = (LinearLayout) findViewById(R.id.ll_status);

        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btnDgOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button serves two dialogs and is switched by its label. "Retry" is set
                // after a device-not-found broadcast and sends the command again. "OK" is set by
                // the ethernet prompt and only hides the dialog.
                if (btnDgOk.getText().toString().trim().equalsIgnoreCase("Retry")) {
                    llDialog.setVisibility(View.GONE);
                    operateDevice();
                } else if (btnDgOk.getText().toString().trim().equalsIgnoreCase("OK")) {
                    llDialog.setVisibility(View.GONE);
                    llProgress.setVisibility(View.VISIBLE);
                    // After the ethernet prompt, isDelayRunnnig stays true until this 1000 ms
                    // delay clears it. Only then does parseDeviceDiagnostics accept the next
                    // reply.
                    addDelay(INTERNET_DELAY);
                }
            }
        });

    }

    /**
     * Rebuilds the shared device object for serialNo from the database and publishes it through
     * SecuRemoteSmart's static fields. operateDevice and the polling runnable read those static
     * fields afterwards.
     */
    private void makeBDA() {
        bdahas = appStorage.getDbhelper().getConnectedDeviceInfo(true, serialNo);
        if (bdahas != null && !bdahas.isEmpty()) {
            Utils.setHashconnectedbda(bdahas);
            if (serialNo != null && bdahas.containsKey(serialNo.trim())) {
                // The lookup uses the untrimmed serialNo even though containsKey was checked with
                // the trimmed value. With surrounding spaces, get can return null.
                SecuRemoteSmart.BDA = bdahas.get(serialNo);
                SecuRemoteSmart.BDA.initializVariable(SetupSRDeviceScreen.this);
                // Re-applies the object's own current GATT handle, flags, name and MAC address
                // after initializVariable, so those values are kept across the reinitialisation.
                SecuRemoteSmart.BDA.setvariable(serialNo
                        , SecuRemoteSmart.BDA.getmBluetoothGatt(),
                        SecuRemoteSmart.BDA.isExteriorEnable(), SecuRemoteSmart.BDA.isAutoUnlockEnable(),
                        SecuRemoteSmart.BDA.isPaired(), SecuRemoteSmart.BDA.getLogicalName(),
                        SecuRemoteSmart.BDA.getDeviceMacAddress());
                // Drops any operations left queued from an earlier session, so they do not run
                // against the newly selected device.
                if (SecuRemoteSmart.BDA.operationQueue != null) {
                    SecuRemoteSmart.BDA.operationQueue.clear();
                }
                SecuRemoteSmart.BDA.setDeviceId(appStorage.getDbhelper().getDeviceId("RAS"));
                // operateDevice, the polling runnable and setContinuousCallingHandler all pick the
                // bridge or range extender path from home_screen_device_name, so it must be set
                // here before they run.
                SecuRemoteSmart.home_screen_device_name = SecuRemoteSmart.BDA.deviceSerialNumber;
                SecuRemoteSmart.home_screen_device_alias = SecuRemoteSmart.BDA.getLogicalName();
            }
        }

    }

    /**
     * When Bluetooth is off, this only asks the system to enable it, using request code 2001.
     * onActivityResult calls back into this method once the user agrees. A bridge gets a
     * diagnostics command; a range extender gets a scan, unless a local operation is already
     * running.
     */
    private void operateDevice() {
        if (appStorage.getBluetoothAdapter().isEnabled()) {
            tvProgressTitle.setText(prepareMsg(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_sr_back_searching").getValueDevice()));
            llProgress.setVisibility(View.VISIBLE);
            if (SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
                performDeviceDiagnosticCommand();
            } else if (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")) {
                if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                    SecuRemoteSmart.BDA.scanDeviceObject(true, false);
                }
            }
        } else {
            Intent enableIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent,
                    2001);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result other than RESULT_OK for request 2001 leaves the screen as it is, with no
        // retry.
        switch (requestCode) {
            case 2001: {
                if (resultCode == RESULT_OK) {
                    // Bluetooth was enabled, try again
                    operateDevice();
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Sends "DeviceDiagnostics" by one of two routes. With an established connection it uses the
     * SRO-aware call and marks the queued model as bypassing authentication. Otherwise it takes
     * the plain route. In both cases, if a local operation is running, the model is queued instead
     * of sent.
     */
    private void performDeviceDiagnosticCommand() {
        OperationQueueModel model = new OperationQueueModel();
        model.setOperationName("DeviceDiagnostics");
        // Clears the shared operation type before issuing the command.
        SecuRemoteSmart.opeType = "";

        if (SecuRemoteSmart.BDA.isConnected() && SecuRemoteSmart.BDA.isConectionDone) {
            model.setAuthByPass(true);
            if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("DeviceDiagnostics", null, SecuRemoteSmart.BDA.isConnectUsingSRO);
            } else {
                SecuRemoteSmart.BDA.operationQueue.add(model);
            }
        } else {
            if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                SecuRemoteSmart.BDA.deviceIsReadyForCommunication("DeviceDiagnostics",null);
            } else {
                SecuRemoteSmart.BDA.operationQueue.add(model);
            }
        }
    }

    /*******Broadcaster reciever *******/
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("NewApi")
        @TargetApi(18)
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            updateSmartReceive(action, intent);
        }
    };

    private Handler continuousCallingHandler=new Handler();
    /**
     * Sends one diagnostics command per run for a bridge. It returns early while a child-device
     * request is in progress, so the two commands do not overlap. Polling continues only because
     * each diagnostics broadcast reschedules it.
     */
    private Runnable continuousCallingRunnable=new Runnable() {
        @Override
        public void run() {

            if(appStorage.getBluetoothAdapter().isEnabled())
            {
                if(SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
                    if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isChildDevicePerform) {
                        ApacheUtils.printDebugLog(Log.WARN,"ignore handler for "+SecuRemoteSmart.BDA.isChildDevicePerform);
                        return;
                    }
                    performDeviceDiagnosticCommand();
                }else if(SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")){

                }
            }
            // Cancels any repost still pending, so a single run leaves nothing queued behind it.
            if(continuousCallingRunnable!=null)
                continuousCallingHandler.removeCallbacks(continuousCallingRunnable);
        }
    };

    /**
     * Routes GATT broadcasts by action string; actions not listed here are ignored. A
     * disconnect-timer broadcast rebuilds the device object and sends the command again. A
     * not-found broadcast turns the inline dialog into a Retry prompt.
     */
    private void updateSmartReceive(String action, Intent intent) {
        ApacheUtils.printDebugLog(Log.WARN, "Broadcaster Securemote " + action);
        if ("com.pelmeren.hickorysmart.ACTION_GATT_CONNECTED".equals(action)) {
            tvProgressTitle.setText(prepareMsg(getString(R.string.smart_setup_establish_network)));
        } else if ("com.pelmeren.hickorysmart.ACTION_PAIR".equals(action)) {

        } else if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
            makeBDA();
            operateDevice();
        } else if ("com.pelmeren.hickorysmart.ACTION_STATUS".equals(action)) {

        } else if ("com.pelmeren.hickorysmart.ACTION_VERY_LOW_BATTERY".equals(action)) {

        } else if ("com.pelmeren.hickorysmart.ACTION_DEVICE_DIAGNOSTICS".equals(action)) {
            if (serialNo != null ) {
                if(serialNo.startsWith("SRB-33")) {
                    // A missing payload is still parsed, as null, so the flow moves forward with
                    // all three status values read as zero.
                    if (intent.getByteArrayExtra("devkitdata") != null) {
                        deviceDiagnosticsData = intent.getByteArrayExtra("devkitdata");
                        parseDeviceDiagnostics(deviceDiagnosticsData);
                    } else {
                        parseDeviceDiagnostics(null);
                   }
                }else if(SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")){

                }
                // Runs after parsing for any non-null serial, scheduling the next poll
                // DIAGNOSTICS_DELAY ms later. setContinuousCallingHandler still refuses to start
                // unless the device is a connected bridge.
                setContinuousCallingHandler(true, DIAGNOSTICS_DELAY);
            }
        }
        else if ("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action)) {
            ApacheUtils.printDebugLog(Log.WARN, "device not found");

            ServerMessages serverMessages1 = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_alert_bridge_not_found");

            tvProgressTitle.setText(prepareMsg(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_sr_back_searching").getValueDevice()));
            llDialog.setVisibility(View.VISIBLE);
            llProgress.setVisibility(View.GONE);
            tvDgTitle.setText(prepareMsg(getString(R.string.smart_connection_error)));

            // Bridge serials get the server's bridge-not-found text through getValue. Other
            // serials get the generic device-not-found text through getValueDevice.
            if (serialNo != null && serialNo.startsWith("SRB-33")) {
                tvDgMessage.setText(prepareMsg(serverMessages1.getValue()));
            } else {
                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_alert_device_not_found");
                tvDgMessage.setText(prepareMsg(serverMessages.getValueDevice()));
            }
            // This label makes btnDgOk call operateDevice again when tapped.
            btnDgOk.setText("Retry");
        }
    }

    /**
     * Adds the stored device name to msg through Messages.getAlisWithSRMessage. For a bridge
     * serial the name goes in the third argument, otherwise in the second. With an empty or null
     * name, msg is returned as it is.
     */
    private String prepareMsg(String msg) {
        String str = "";

        if (serialNo.startsWith("SRB-33")) {
            if (devicename != null && devicename.length()>0){
                str = Messages.getAlisWithSRMessage(true, "", devicename, msg);
            }else{
                str=msg;
            }
        } else {
            if (devicename != null && devicename.length()>0){
                str = Messages.getAlisWithSRMessage(true, devicename, "", msg);
            }else{
                str=msg;
            }
        }

        return str;
    }

    /********* Parsing for Device Diagnostics **********/
    private void parseDeviceDiagnostics(byte[] deviceDiagnosticsData) {

        // Replies that arrive while a message or wait is showing are dropped, not buffered; the
        // next poll supplies fresh values.
        if (isDelayRunnnig) {
            return;
        }

        int signalStrength=0;
        int internetConnectivity=0;
        int srpConnection=0;

        // Bytes are read as signed Java values. With null data all three stay 0, which matches
        // none of the stage branches below, so nothing on screen changes.
        if (deviceDiagnosticsData != null) {
            signalStrength = deviceDiagnosticsData[0];
             internetConnectivity = deviceDiagnosticsData[1];
             srpConnection = deviceDiagnosticsData[2];
        }

            // The ethernet stage is checked only for bridges stored in ethernet mode. Value 8
            // shows the connect-ethernet dialog and keeps isDelayRunnnig true until its OK button
            // is tapped. Value 9 shows the connected message once, then pauses MSG_DELAY.
            if (appStorage.getDbhelper().isBridgeEthrNetMode(serialNo)) {
                if (signalStrength == 8) {
                    // Show the dialog asking to connect ethernet (with OK button)
                    llDialog.setVisibility(View.VISIBLE);
                    llProgress.setVisibility(View.GONE);
                    isDelayRunnnig = true;
                    tvProgressTitle.setText(prepareMsg(getString(R.string.smart_setup_establish_network)));
                    tvDgTitle.setText(prepareMsg(getString(R.string.smart_setup_connect_ethernet_title)));
                    tvDgMessage.setText(prepareMsg(getString(R.string.smart_setup_connect_ethernet_msg)));
                    btnDgOk.setText("OK");
                    isEthernetCheckDone = false;
                    return;
                } else if (signalStrength == 9 && !isEthernetCheckDone) {
                    isEthernetCheckDone = true;
                    llProgress.setVisibility(View.GONE);
                    tvMessageSuccess.setText(getString(R.string.smart_setup_ethermet_connected));
                    tvMessageSuccess.setVisibility(View.VISIBLE);
                    isDelayRunnnig = true;
                    addDelay(MSG_DELAY);
                    return;
                }
            }

            // The stages run in order and at most one branch acts per reply. For example, {9, 1,
            // 0} in ethernet mode first shows "ethernet connected". The next copy of it skips 9,
            // because the check is done, and shows "internet connected". After that, srp value 0
            // leaves the screen unchanged.
            if (internetConnectivity == 2) {
                tvProgressTitle.setText(prepareMsg(getString(R.string.smart_setup_establish_network)));
                llProgress.setVisibility(View.VISIBLE);
                tvProgress.setText(getString(R.string.smart_setup_waiting_internet));
                tvProgress.setVisibility(View.VISIBLE);
                isInternetCheckDone = false;
                isDelayRunnnig = true;
                // Waiting states use a 1000 ms delay, which only clears isDelayRunnnig. Polling
                // keeps going through the broadcast's reschedule rather than through addDelay.
                addDelay(INTERNET_DELAY);
            } else if (internetConnectivity == 1 && !isInternetCheckDone) {
                isInternetCheckDone = true;
                llProgress.setVisibility(View.GONE);
                tvMessageSuccess.setText(getString(R.string.smart_setup_internet_connected));
                tvMessageSuccess.setVisibility(View.VISIBLE);
                isDelayRunnnig = true;
                addDelay(MSG_DELAY);
                return;
            } else if (srpConnection == 1) {
                isSRPConnectionDone = false;
                tvProgressTitle.setText(prepareMsg(getString(R.string.smart_setup_auth_title)));
                llProgress.setVisibility(View.VISIBLE);
                tvProgress.setText(getString(R.string.smart_setup_auth_msg));
                tvProgress.setVisibility(View.VISIBLE);
                isDelayRunnnig = true;
                addDelay(SRP_DELAY);
            } else if (srpConnection == 2 && !isSRPConnectionDone) {
                isSRPConnectionDone = true;
                llProgress.setVisibility(View.GONE);
                tvMessageSuccess.setText(getString(R.string.smart_setup_bridge_authorized));
                tvMessageSuccess.setVisibility(View.VISIBLE);
                try {
                    // Polling is stopped before the background scan starts. Its completion calls
                    // onScanCompleted, which requests the child-device list.
                    setContinuousCallingHandler(false,0);
                    new ScanRegisterDevicesInBackground(SetupSRDeviceScreen.this, "", false,this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

    }


    /**
     * Every call posts a new Runnable, so overlapping calls each clear isDelayRunnnig when their
     * own delay ends. Only a 500 ms MSG_DELAY hides the success text and restarts polling after 50
     * ms.
     */
    private void addDelay(final int delayTime) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isDelayRunnnig = false;
                if (delayTime == MSG_DELAY) {
                    tvMessageSuccess.setVisibility(View.GONE);
                    setContinuousCallingHandler(true,50);
                }
            }
        }, delayTime);
    }


    /**
     * Unregisters only after onBackPressed has set isReceiverUnRegister, and stops polling first.
     * Any exception from unregisterReceiver is swallowed, so a receiver that was never registered
     * does not crash the pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if(isReceiverUnRegister){
                isReceiverRegister=true;
                isReceiverUnRegister=false;
                setContinuousCallingHandler(false,DIAGNOSTICS_DELAY);

                if (mGattUpdateReceiver != null)
                    unregisterReceiver(mGattUpdateReceiver);
            }

        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Marks the app active on every resume, but registers the receiver only when the earlier pause
     * set isReceiverRegister.
     */
    @Override
    protected void onResume() {
        super.onResume();
        appStorage.SRAppActive();
        try {
            if (isReceiverRegister) {
                isReceiverRegister=false;
                ApacheUtils.printDebugLog(Log.WARN, "onResume called SetupSRDevice");
                if (mGattUpdateReceiver != null)
                    registerReceiver(mGattUpdateReceiver, Utils.makeUsesIntentFilter());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed so that the onPause which follows unregisters the
        // receiver and cancels polling.
        isReceiverUnRegister=true;

        super.onBackPressed();
    }

    /**
     * Opens the home screen as the root of a new task and clears the existing stack, then finishes
     * this activity. isconnect is sent as true when the shared device is null or not connected.
     */
    private void navigateToHome() {
        ApacheUtils.printDebugLog(Log.WARN, "navigate to home screen");
        Intent intent = new Intent(this, SecuRemoteSmart.class);
        intent.putExtra("ismultidevice", false);
        if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected())
            intent.putExtra("isconnect", false);
        else
            intent.putExtra("isconnect", true);
        intent.putExtra("isForAddUserOrAccept", isForAddUserOrAccept);
        intent.putExtra("devicename", devicename);
        intent.putExtra("serialnumber", serialNo);
        intent.putExtra("isFromBackground", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        this.finish();
    }

    /**
     * Always cancels the pending poll first, so at most one is ever queued. A new poll is posted
     * only when blnStart is true, the app is running, the home device is a bridge, and the shared
     * device is connected with its connection done.
     */
    private void setContinuousCallingHandler(boolean blnStart, long delay) {
        if (continuousCallingRunnable != null)
            continuousCallingHandler.removeCallbacks(continuousCallingRunnable);

        if (appStorage.isAppRunning() && SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {

            if (blnStart && SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected() && SecuRemoteSmart.BDA.isConectionDone) {
                if (continuousCallingHandler != null)
                    continuousCallingHandler.postDelayed(continuousCallingRunnable, delay);
            }
        }
    }
    /**
     * Sets isChildDevicePerform before queuing, so the polling runnable stays idle during the
     * request. The model is always added to the queue, and the command is also sent directly when
     * no local operation is running.
     */
    private void performChildDeviceCommand() {
        byte[] makeData = makeChildDeviceRequest(1);
        if (SecuRemoteSmart.BDA != null && makeData != null) {
            SecuRemoteSmart.BDA.isChildDevicePerform = true;
            OperationQueueModel model = new OperationQueueModel();
            model.setOperationName("ChildDeviceList");
            model.setData(makeData);
            SecuRemoteSmart.BDA.operationQueue.add(model);
            SecuRemoteSmart.opeType = "";
            if (!SecuRemoteSmart.BDA.isLocalOpeRunning())
                SecuRemoteSmart.BDA.deviceIsReadyForCommunication("ChildDeviceList", makeData);

        }

    }

    /**
     * Packs a command byte of 1 and the packet number's low byte. For example, packetNo 1 gives
     * {1, 1}, and 300 gives {1, 44}, because 300 & 0xff is 44.
     */
    protected byte[] makeChildDeviceRequest(int packetNo) {
        byte[] bees = {(byte) 1, (byte) (packetNo & 0xff)};
        return bees;
    }

    @Override
    public void onScanCompleted(String message) {
        ApacheUtils.printDebugLog(Log.WARN, "scan completed");

        performChildDeviceCommand();

    }

    @Override
    public void scanDevice(ScanDeviceModel scanDeviceModel) {

    }
}
