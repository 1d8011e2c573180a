/*
 * Shows the diagnostic status of the home device on an Android screen. On create it resolves the
 * device serial and alias, registers a broadcast receiver and queues a "DeviceDiagnostics"
 * operation on the static BDA object. The receiver passes each diagnostic byte payload to
 * parseDeviceDiagnostics, which calls one setter per status row to choose images and failure
 * texts. For serials starting SRB-33 or SRG-01 it also queues "ReadConfigureBridge", and parseData
 * fills the network fields from the reply. Once a payload has arrived, reInitialize schedules
 * continuousCallingRunnable to repeat the request every three seconds while the screen is resumed,
 * and onPause and onDestroy cancel it.
 */
package com.pelmeren.securemotesmartapp.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.dbhelper.BleDbHelper;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;

public class DeviceDiagnosticActivity extends BaseActivity {

    private ImageView imgDeviceFunction, imgBTConnectivity, imgCellularModuleState, imgCellularModuleStrength,
            imgInternetConnectivity, imgSRPConnection, imgSRPRegistration, imgGarageDoorStatus;
    /**
     * Each of these layouts holds a failure text row; its showHide helper hides the row whenever
     * the status string is empty or only whitespace.
     */
    private LinearLayout deviceFunctionLayout, internetConnectivityLayout, srpConnectionLayout;
    private TextView txtDeviceFunction, txtInternetConnectivity, txtSRPConnection,
            txtCellularModuleStrength, txtAuditCount, txt_connected_to_sr_ported;

    /**
     * These are filled by parseData from the bridge network configuration reply, except
     * txtCellularModuleState, whose label switches between cellular and Ethernet wording in
     * setCellularModuleStrength.
     */
    private TextView txtEthernetNode, txtIpAddress, txtSubnetMask, txtDefaultGateway, txtCellularModuleState;

    private ProgressColors progressColors;
    /**
     * Both start empty and are filled by checkHomeSerialNumber. If no source has a value they stay
     * "", so every startsWith prefix check in the class is false.
     */
    private String homeDeviceSerialNumber = "";
    private String homeDeviceAlisName = "";

    /* Cycles the SRP connection image level every second */
    private Runnable srpConnectionRunnable = new Runnable() {

        @Override
        public void run() {

            // Keeps count in 0..3: when it reaches 3 it is reset to -1 and then incremented to 0.
            // The messages therefore run 0, 1, 2, 3, 0, ... one per second.
            if (count == 3) {
                count = -1;
            }
            count++;
            srpConnectionHandler.sendEmptyMessage(count);
            // The runnable reposts itself, so once posted it keeps running until onDestroy removes
            // it from srpConnectionCallback.
            srpConnectionCallback.postDelayed(srpConnectionRunnable, 1 * 1000);
        }
    };
    /**
     * Starts at -1 so that the first run sends level 0.
     */
    private int count = -1;
    private Handler srpConnectionCallback = new Handler();
    /**
     * Maps message what 1, 2 or 3 to the same image level and any other value, including 0, to
     * level 0.
     */
    private Handler srpConnectionHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    imgSRPConnection.setImageLevel(1);
                    break;
                case 2:
                    imgSRPConnection.setImageLevel(2);
                    break;
                case 3:
                    imgSRPConnection.setImageLevel(3);
                    break;
                default:
                    imgSRPConnection.setImageLevel(0);
                    break;
            }
        }
    };

    /**
     * The action checks below are separate ifs, not else-ifs, so each received intent is tested
     * against every action string in turn.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        @SuppressLint("NewApi")
        @TargetApi(18)
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.pelmeren.hickorysmart.ACTION_DEVICE_DIAGNOSTICS".equals(action)) {
                // A missing "devkitdata" extra takes the else branch. Passing null there resets
                // every row to its default and clears isContinuousCalling, which stops future
                // polling.
                if (intent.getByteArrayExtra("devkitdata") != null) {
                    byte[] deviceDiagnosticsData = intent.getByteArrayExtra("devkitdata");
                    // Both the raw bytes and their hex text are passed, because the IP address is
                    // read from the hex form while the status codes come from the bytes.
                    parseDeviceDiagnostics(deviceDiagnosticsData, Utils.byteArrayToHex(deviceDiagnosticsData));

                    // For bridge-type serials, each diagnostics payload also queues a
                    // "ReadConfigureBridge" request carrying one zero byte. Its result is handled
                    // below under ACTION_BRIDGE_NETWORK_CONFIGURATION.
                    if ((homeDeviceSerialNumber != null) && (SecuRemoteSmart.BDA != null) && (homeDeviceSerialNumber.startsWith("SRB-33")
                            || homeDeviceSerialNumber.startsWith("SRG-01"))) {

                        byte[] bData = new byte[]{0x00};

                        OperationQueueModel model = new OperationQueueModel();
                        model.setOperationName("ReadConfigureBridge");
                        model.setData(bData);
                        model.setAuthByPass(true);
                        // The connection flag is copied from BDA.isConnectUsingSRO, the same flag
                        // used for the direct call below.
                        model.setAllowConnection(SecuRemoteSmart.BDA.isConnectUsingSRO);
                        SecuRemoteSmart.BDA.operationQueue.add(model);

                        // The operation is started directly only when no local operation is
                        // running. Otherwise this call is skipped and the model is left in
                        // operationQueue.
                        if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                            SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("ReadConfigureBridge", bData, SecuRemoteSmart.BDA.isConnectUsingSRO);
                        }
                    }
                } else {
                    parseDeviceDiagnostics(null, null);
                }
            }

            // On an error code or a device-not-found broadcast the progress dialog is closed and
            // the screen is finished through onBackPressed.
            if ("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG".equals(action) || "com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action)) {
                dismissProgress();
                onBackPressed();
            }
            // On the disconnect timer all rows are reset to their defaults, polling is cancelled
            // and scanning is stopped through scanStartStop(false, false).
            if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
                parseDeviceDiagnostics(null, null);
                if (continuousCallingRunnable != null) {
                    continuousCallingHandler.removeCallbacks(continuousCallingRunnable);
                }

                if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action) && SecuRemoteSmart.BDA != null) {
                    SecuRemoteSmart.BDA.scanStartStop(false, false);
                }
            }

            if ("com.pelmeren.hickorysmart.ACTION_BRIDGE_NETWORK_CONFIGURATION".equals(action)) {

                dismissProgress();
                // The configuration bytes come from Utils.getDeviceData, not from the intent.
                byte[] decryptedData = Utils.getDeviceData();
                if ((homeDeviceSerialNumber != null) && (homeDeviceSerialNumber.startsWith("SRB-33")
                        || homeDeviceSerialNumber.startsWith("SRG-01"))) {
                    // For bridges, polling is re-armed here, after the configuration reply, rather
                    // than in parseDeviceDiagnostics. It only takes effect if a non-null payload
                    // has already set isContinuousCalling.
                    reInitialize();
                }
                // parseData reads indexes 1 through 13, so the array must hold at least 14 bytes.
                parseData(decryptedData);
            }
            if ("com.pelmeren.hickorysmart.ACTION_REMOVE_PROGRESSBAR".equals(action)) {
                dismissProgress();
            }
        }
    };

    /**
     * Does nothing when no dialog has been shown or it is already closed, so the many callers can
     * invoke it freely.
     */
    private void dismissProgress() {
        if (progressColors != null && progressColors.isShowing()) {
            progressColors.cancel();
        }
    }

    SecuRemoteSmartApp appStorage;
    LinearLayout ll_ant_network_id, ll_bridge_info;
    /**
     * Byte 1 of the bridge configuration: 0 shows "DHCP" and 1 shows "Static IP".
     */
    int type = 0;
    /**
     * Each octet is held as 0..255 after masking in parseData.
     */
    int staticIp1, staticIp2, staticIp3, staticIp4;
    int subnetIp1, subnetIp2, subnetIp3, subnetIp4;
    int defGateIp1, defGateIp2, defGateIp3, defGateIp4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Installs a new ExceptionHandler for this activity as the process-wide default handler
        // each time the activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_device_diagnostics);

        // Makes this activity the current static context for other code that reads
        // SecuRemoteSmart.currentActivityContext.
        SecuRemoteSmart.currentActivityContext = this;
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
        TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
        TextView txtHelp = (TextView) findViewById(R.id.title_bar_help);
        txtBack.setText(getString(R.string.smart_back));
        txtTitle.setText(getString(R.string.smart_help_device_diagnostic));
        txtHelp.setVisibility(View.INVISIBLE);
        txtBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Must run before initComponent and every prefix check below, since they all read
        // homeDeviceSerialNumber and homeDeviceAlisName.
        checkHomeSerialNumber();
        // Registered here and unregistered in onDestroy, so broadcasts are received for the whole
        // life of the activity, including while it is paused.
        registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());

        MessagesModel messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
        initComponent();

        // Issues the first diagnostics request. Later requests come only from
        // continuousCallingRunnable.
        performDeviceDiagnosticCommand();
        if ((homeDeviceSerialNumber != null) && (homeDeviceSerialNumber.startsWith("SRB-33")
                || homeDeviceSerialNumber.startsWith("SRG-01"))) {
            // The progress dialog is shown for bridge serials only. It is closed when a payload is
            // parsed, when configuration arrives, or on an error or remove-progress broadcast.
            showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_validating_invite_code").getValue(), true);
        }
        // Polling stays off until the first non-null payload sets this flag in
        // parseDeviceDiagnostics.
        isContinuousCalling = false;
    }

    /**
     * Queues a "DeviceDiagnostics" model with auth bypass and no data, and clears
     * SecuRemoteSmart.opeType. When BDA is null nothing is queued or sent.
     */
    private void performDeviceDiagnosticCommand() {

        OperationQueueModel model = new OperationQueueModel();
        model.setOperationName("DeviceDiagnostics");
        model.setAuthByPass(true);

        if (SecuRemoteSmart.BDA != null) {
            SecuRemoteSmart.BDA.operationQueue.add(model);
            SecuRemoteSmart.opeType = "";
            if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("DeviceDiagnostics", null, SecuRemoteSmart.BDA.isConnectUsingSRO);
            }
        }
    }

    /**
     * Fallback order for the serial: the "home_screen_device_name" preference, then the static
     * home_screen_device_name, then BDA.getDeviceSerialNumber(). For example, an empty preference
     * and a null static field lead to the BDA serial. The alias follows the same order using the
     * alias preference, the static alias and BDA.getLogicalName().
     */
    private void checkHomeSerialNumber() {
        this.homeDeviceSerialNumber = appStorage.getPreferences().getString("home_screen_device_name", "");
        if (this.homeDeviceSerialNumber == null || this.homeDeviceSerialNumber.length() <= 0) {
            if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.length() > 0) {
                this.homeDeviceSerialNumber = SecuRemoteSmart.home_screen_device_name;
            } else {
                if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getDeviceSerialNumber() != null) {
                    this.homeDeviceSerialNumber = SecuRemoteSmart.BDA.getDeviceSerialNumber();
                }
            }
        }

        this.homeDeviceAlisName = appStorage.getPreferences().getString("home_screen_device_alias", "");
        if (this.homeDeviceAlisName == null || this.homeDeviceAlisName.length() <= 0) {
            if (SecuRemoteSmart.home_screen_device_alias != null && SecuRemoteSmart.home_screen_device_alias.length() > 0) {
                this.homeDeviceAlisName = SecuRemoteSmart.home_screen_device_alias;
            } else {
                if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getLogicalName() != null) {
                    this.homeDeviceAlisName = SecuRemoteSmart.BDA.getLogicalName();
                }
            }
        }

    }

    /**
     * When an alias is known the message is combined with it through Messages.getAlisWithMessage;
     * otherwise the message is shown as given. The dialog is stored in progressColors so that
     * dismissProgress can close it.
     */
    private void showProgressBar(String progressMeg, boolean isShowCancel) {
        String str = "";
        if (this.homeDeviceAlisName != null && this.homeDeviceAlisName.length() > 0) {
            str = Messages.getAlisWithMessage(true, this.homeDeviceAlisName, progressMeg);
        } else {
            str = progressMeg;
        }

        progressColors = ProgressColors.show(DeviceDiagnosticActivity.this, str, false, isShowCancel);
    }

    /**
     * Binds the views and must run after setContentView. The row visibility chosen here depends on
     * the serial prefix: the garage door row is hidden for SRB-33 and SRG-01, and the bridge info
     * block is hidden for SRB-44.
     */
    private void initComponent() {

        imgDeviceFunction = (ImageView) findViewById(R.id.img_device_function);
        deviceFunctionLayout = (LinearLayout) findViewById(R.id.device_function_layout);

        ll_ant_network_id = (LinearLayout) findViewById(R.id.ant_network_layout);
        txtDeviceFunction = (TextView) findViewById(R.id.txt_device_function);

        imgBTConnectivity = (ImageView) findViewById(R.id.img_bt_connectivity);

        imgCellularModuleState = (ImageView) findViewById(R.id.img_cellular_state);
        imgCellularModuleStrength = (ImageView) findViewById(R.id.img_cellular_strength);
        txtCellularModuleStrength = (TextView) findViewById(R.id.txt_cellular_strength);

        imgInternetConnectivity = (ImageView) findViewById(R.id.img_internet_connectivity);
        internetConnectivityLayout = (LinearLayout) findViewById(R.id.internet_connectivity_layout);
        TextView txtLblNwConnectivity = (TextView) findViewById(R.id.txt_lbl_nw_connectivity);
        txtInternetConnectivity = (TextView) findViewById(R.id.txt_internet_connectivity);

        imgSRPConnection = (ImageView) findViewById(R.id.img_srp_connection);
        srpConnectionLayout = (LinearLayout) findViewById(R.id.srp_connection_layout);
        txtSRPConnection = (TextView) findViewById(R.id.txt_srp_connection);

        imgSRPRegistration = (ImageView) findViewById(R.id.img_srp_registration);

        imgGarageDoorStatus = (ImageView) findViewById(R.id.img_garage_door_status);

        txtAuditCount = (TextView) findViewById(R.id.txt_audit_count);

        TextView view = (TextView) findViewById(R.id.txt_ant_network_id);
        txt_connected_to_sr_ported = (TextView) findViewById(R.id.txt_connected_to_sr_ported);

        txtEthernetNode = (TextView) findViewById(R.id.txtEthernetNode);
        txtIpAddress = (TextView) findViewById(R.id.txtIpAddress);
        txtSubnetMask = (TextView) findViewById(R.id.txtSubnetMask);
        txtDefaultGateway = (TextView) findViewById(R.id.txtDefaultGateway);
        txtCellularModuleState = (TextView) findViewById(R.id.txtCellularModuleState);

        LinearLayout auditTrailLayout = (LinearLayout) findViewById(R.id.audit_trail_layout);
        auditTrailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent auditTrailIntent = new Intent(DeviceDiagnosticActivity.this, AuditTrailActivity.class);
                auditTrailIntent.putExtra("deviceserialnumber", homeDeviceSerialNumber);
                startActivity(auditTrailIntent);
            }
        });

        LinearLayout ll_garage_door_status = (LinearLayout) findViewById(R.id.ll_garage_door_status);
        if ((homeDeviceSerialNumber != null) && (homeDeviceSerialNumber.startsWith("SRB-33")
                || homeDeviceSerialNumber.startsWith("SRG-01"))) {
            ll_garage_door_status.setVisibility(View.GONE);

        }

        LinearLayout ll_celular_strenght = (LinearLayout) findViewById(R.id.ll_celular_strenght);
        if ((homeDeviceSerialNumber != null) && (homeDeviceSerialNumber.startsWith("SRB-33")
                || homeDeviceSerialNumber.startsWith("SRG-01"))) {
            // The Ethernet-mode flag is read from the database per serial. In cellular mode the
            // label uses the alias and the strength row is shown; in Ethernet mode the strength
            // row is hidden.
            boolean isBridgeEthernetMode = appStorage.getDbhelper().isBridgeEthrNetMode(homeDeviceSerialNumber);
            if (!isBridgeEthernetMode) {
                txtLblNwConnectivity.setText(String.format("%s Connected with Network", homeDeviceAlisName));
                ll_celular_strenght.setVisibility(View.VISIBLE);
            } else {

                txtLblNwConnectivity.setText(getString(R.string.smart_help_device_diagnostic_internet_connectivity));
                ll_celular_strenght.setVisibility(View.GONE);
            }
        }

        ll_bridge_info = (LinearLayout) findViewById(R.id.ll_bridge_info);
        if ((homeDeviceSerialNumber != null) && (homeDeviceSerialNumber.startsWith("SRB-44"))) {
            ll_bridge_info.setVisibility(View.GONE);
        }

    }

    /**
     * Code 1 shows the active image, code 2 shows the close image with a failure text, and any
     * other value shows not applicable. A null BDA is not treated as disconnected, so the switch
     * still runs in that case.
     */
    private void setDeviceFunction(int deviceFunction) {
        String status = "";
        if ((SecuRemoteSmart.BDA != null) && !SecuRemoteSmart.BDA.isConnected()) {
            imgDeviceFunction.setImageResource(R.drawable.not_applicable);
            status = "";
        } else {
            switch (deviceFunction) {
                case 1://OK
                    imgDeviceFunction.setImageResource(R.drawable.active);
                    status = "";
                    break;
                case 2://FALSE
                    imgDeviceFunction.setImageResource(R.drawable.close);
                    status = "Communication Failure between NWC & BLE";
                    break;
                default:
                    imgDeviceFunction.setImageResource(R.drawable.not_applicable);
                    status = "";
                    break;
            }
        }
        showHideDeviceFunctionLayout(status);
    }

    /**
     * Blank status hides the whole row; any other text shows it.
     */
    private void showHideDeviceFunctionLayout(String status) {
        if (status.trim().length() == 0) {
            txtDeviceFunction.setText(status);
            deviceFunctionLayout.setVisibility(View.GONE);
        } else {
            deviceFunctionLayout.setVisibility(View.VISIBLE);
            txtDeviceFunction.setText(status);
        }
    }

    /**
     * Unlike the other setters, a null BDA here counts as not connected and shows the close image.
     */
    private void setBTConnectivity() {
        if ((SecuRemoteSmart.BDA != null) && SecuRemoteSmart.BDA.isConnected()) {
            imgBTConnectivity.setImageResource(R.drawable.active);
        } else {
            imgBTConnectivity.setImageResource(R.drawable.close);
        }
    }

    private void setCellularModuleState(int moduleState) {
        if ((SecuRemoteSmart.BDA != null) && !SecuRemoteSmart.BDA.isConnected()) {
            imgCellularModuleState.setImageResource(R.drawable.not_applicable);

        } else {
            switch (moduleState) {
                case 1:
                    imgCellularModuleState.setImageResource(R.drawable.active);
                    break;
                case 2:
                    imgCellularModuleState.setImageResource(R.drawable.close);
                    break;
                default:
                    imgCellularModuleState.setImageResource(R.drawable.not_applicable);
                    break;
            }
        }
    }

    /**
     * Codes 1 to 5 set image levels 1 to 5 with a matching text, and codes 6 and 7 show failure
     * texts at level 0. Codes 8 and 9 change the module state image instead and leave the strength
     * image and text as they were. Code 0 and unknown codes hide the text.
     */
    private void setCellularModuleStrength(int moduleStrength) {
        if ((SecuRemoteSmart.BDA != null) && !SecuRemoteSmart.BDA.isConnected()) {
            imgCellularModuleStrength.setImageLevel(0);
            hideShowModuleStrength(true, "");
        } else {
            switch (moduleStrength) {
                case 0:
                    imgCellularModuleStrength.setImageLevel(0);
                    hideShowModuleStrength(true, "-");
                    break;
                case 1:// NONE
                    imgCellularModuleStrength.setImageLevel(1);
                    hideShowModuleStrength(false, "None");
                    break;
                case 2://Weak
                    imgCellularModuleStrength.setImageLevel(2);
                    hideShowModuleStrength(false, "Weak");
                    break;
                case 3:// Medium
                    imgCellularModuleStrength.setImageLevel(3);
                    hideShowModuleStrength(false, "Medium");
                    break;
                case 4:// Good
                    imgCellularModuleStrength.setImageLevel(4);
                    hideShowModuleStrength(false, "Good");
                    break;
                case 5: // Strong
                    imgCellularModuleStrength.setImageLevel(5);
                    hideShowModuleStrength(false, "Strong");
                    break;
                case 6:// Failure: cannot turn on cellular module
                    imgCellularModuleStrength.setImageLevel(0);
                    hideShowModuleStrength(false, "Cannot turn on Cellular Module");
                    break;
                case 7:// Failure: cannot remove module from airplane mode
                    imgCellularModuleStrength.setImageLevel(0);
                    hideShowModuleStrength(false, "Cannot Remove Module from Airplane Mode");
                    break;
                case 8:
                    imgCellularModuleState.setImageResource(R.drawable.active);
                    break;
                case 9:
                    imgCellularModuleState.setImageResource(R.drawable.close);
                    break;
                default:
                    imgCellularModuleStrength.setImageLevel(0);
                    hideShowModuleStrength(true, "");
                    break;
            }
        }

        // For bridge serials this block runs even when disconnected, and it reverses the earlier
        // mapping for codes 8 and 9. For example, code 8 on an SRG-01 first sets active in the
        // switch above, then close here, so the final image is close.
        if ((homeDeviceSerialNumber != null) && (homeDeviceSerialNumber.startsWith("SRB-33")
                || homeDeviceSerialNumber.startsWith("SRG-01"))) {

            switch (moduleStrength) {
                case 8:
                    imgCellularModuleState.setImageResource(R.drawable.close);
                    break;
                case 9:
                    imgCellularModuleState.setImageResource(R.drawable.active);
                    break;
            }

            // The Ethernet-mode flag from the database picks the row label: the cellular string
            // resource or "ETH Cable Connectivity".
            boolean isBridgeEthernetMode = appStorage.getDbhelper().isBridgeEthrNetMode(homeDeviceSerialNumber);
            if (!isBridgeEthernetMode) {
                txtCellularModuleState.setText(getString(R.string.smart_help_device_diagnostic_cellular_module_state));
            } else {

                txtCellularModuleState.setText("ETH Cable Connectivity");
            }

        }
    }

    /**
     * The empty_view spacer is hidden or shown together with the strength text so that the row
     * layout stays aligned.
     */
    private void hideShowModuleStrength(boolean isHide, String whichStrength) {
        if (isHide) {
            findViewById(R.id.empty_view).setVisibility(View.GONE);
            txtCellularModuleStrength.setText(whichStrength);
            txtCellularModuleStrength.setVisibility(View.GONE);
        } else {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            txtCellularModuleStrength.setVisibility(View.VISIBLE);
            txtCellularModuleStrength.setText(whichStrength);
        }
    }

    /**
     * Code 1 shows the active image with no text, codes 2 to 4 show the close image with a reason,
     * and anything else shows not applicable.
     */
    private void setInternetConnectivity(int internetConnectivity) {
        String status = "";
        if ((SecuRemoteSmart.BDA != null) && !SecuRemoteSmart.BDA.isConnected()) {
            imgInternetConnectivity.setImageResource(R.drawable.not_applicable);
            status = "";
        } else {
            switch (internetConnectivity) {
                case 1:// OK
                    imgInternetConnectivity.setImageResource(R.drawable.active);
                    status = "";
                    break;
                case 2:// Failed Internet
                    imgInternetConnectivity.setImageResource(R.drawable.close);
                    status = "Failed to Connect Internet";
                    break;
                case 3:// Cellular Not Configured
                    imgInternetConnectivity.setImageResource(R.drawable.close);
                    status = "Module is not Configured in the Preferred Network";
                    break;
                case 4:// Not On cellular
                    imgInternetConnectivity.setImageResource(R.drawable.close);
                    status = "Module is not provisioned to Cellular Network";
                    break;
                default:
                    imgInternetConnectivity.setImageResource(R.drawable.not_applicable);
                    status = "";
                    break;
            }
        }
        showHideInternetConnectivity(status);
    }

    private void showHideInternetConnectivity(String status) {
        if (status.trim().length() == 0) {
            txtInternetConnectivity.setText(status);
            internetConnectivityLayout.setVisibility(View.GONE);
        } else {
            internetConnectivityLayout.setVisibility(View.VISIBLE);
            txtInternetConnectivity.setText(status);
        }
    }

    /**
     * Codes 1 and 3 append the DNS IP parsed from the payload to the failure text. Code 8 counts
     * as connected and adds " (MQTT)" to the row label. The label is only rewritten on the
     * connected path, so when disconnected it keeps its previous text.
     */
    private void setSRPConnection(int srpConnection, String ipAddress) {
        String status = "";
        if ((SecuRemoteSmart.BDA != null) && !SecuRemoteSmart.BDA.isConnected()) {
            imgSRPConnection.setImageResource(R.drawable.not_applicable);
            status = "";
        } else {
            String str = getString(R.string.smart_help_device_diagnostic_srp_connection);
            switch (srpConnection) {
                case 1:// Cannot connect to SRP
                    imgSRPConnection.setImageResource(R.drawable.close);
                    status = "Cannot Connect to SRP, DNS IP = " + ipAddress;
                    break;
                case 2:// Connected to SRP
                    imgSRPConnection.setImageResource(R.drawable.active);
                    status = "";
                    break;
                case 3: // Disconnected
                    imgSRPConnection.setImageResource(R.drawable.close);
                    status = "Communication Link Break with SRP, DNS IP = " + ipAddress;
                    break;
                case 4: // Cannot Get IP Address
                    imgSRPConnection.setImageResource(R.drawable.close);
                    status = "Cannot get IP address from Cellular Network";
                    break;
                case 5: // Failure Cannot Get DNS IP
                    imgSRPConnection.setImageResource(R.drawable.close);
                    status = "Cannot resolve URL(hub-portal.example) through DNS";
                    break;

                case 6:
                    imgSRPConnection.setImageResource(R.drawable.close);
                    status = "MQTT DNS IP Resolving Running";
                    break;
                case 7:
                    imgSRPConnection.setImageResource(R.drawable.close);
                    status = "Connecting with MQTT Broker";
                    break;
                case 8:
                    str = str + " (MQTT)";
                    imgSRPConnection.setImageResource(R.drawable.active);
                    status = "";
                    break;
                case 9:
                    imgSRPConnection.setImageResource(R.drawable.close);
                    status = "MQTT Broker Connected OK but not getting response from SecuRemote Portal.";
                    break;
                default:
                    imgSRPConnection.setImageResource(R.drawable.not_applicable);
                    status = "";

                    break;
            }

            // The label view is null-checked before use, unlike the other views here.
            if (txt_connected_to_sr_ported != null) {
                txt_connected_to_sr_ported.setText(str);
            }
        }
        showHideSRPConnection(status);
    }

    /**
     * The text is always set, even when blank, so an earlier failure message is cleared when the
     * status turns empty.
     */
    private void showHideSRPConnection(String status) {
        if (status.trim().length() == 0) {
            srpConnectionLayout.setVisibility(View.GONE);
        } else {
            srpConnectionLayout.setVisibility(View.VISIBLE);
        }
        txtSRPConnection.setText(status);
    }

    /**
     * Code 1 shows registered (active), code 2 shows not registered (close), and any other value
     * shows not applicable.
     */
    private void setSRPRegistration(int deviceRegistered) {
        if ((SecuRemoteSmart.BDA != null) && !SecuRemoteSmart.BDA.isConnected()) {
            imgSRPRegistration.setImageResource(R.drawable.not_applicable);
        } else {
            switch (deviceRegistered) {
                case 1:// Registered
                    imgSRPRegistration.setImageResource(R.drawable.active);
                    break;
                case 2: // Not Registered
                    imgSRPRegistration.setImageResource(R.drawable.close);
                    break;
                default:
                    imgSRPRegistration.setImageResource(R.drawable.not_applicable);
                    break;
            }
        }
    }

    /**
     * Reads the current status from BDA: "3" shows the open image and "4" shows the closed image.
     * Otherwise SRB-44 clears the image (resource 0), SRG-01 shows not applicable, and other
     * prefixes leave the image unchanged. homeDeviceSerialNumber must be non-null to reach the
     * prefix checks.
     */
    private void setGarageDoorStatus() {
        if ((SecuRemoteSmart.BDA != null) && (!SecuRemoteSmart.BDA.isConnected())) {
            imgGarageDoorStatus.setImageResource(R.drawable.not_applicable);
        } else if ((SecuRemoteSmart.BDA != null) && (SecuRemoteSmart.BDA.getCurrentStatus() != null) && SecuRemoteSmart.BDA.getCurrentStatus().equals("3")) {// Open
            imgGarageDoorStatus.setImageResource(R.drawable.gdo_status_open);
        } else if ((SecuRemoteSmart.BDA != null) && (SecuRemoteSmart.BDA.getCurrentStatus() != null) && SecuRemoteSmart.BDA.getCurrentStatus().equals("4")) {// Close
            imgGarageDoorStatus.setImageResource(R.drawable.gdo_status_close);
        } else {
            if (homeDeviceSerialNumber.startsWith("SRB-44")){
                imgGarageDoorStatus.setImageResource(0);
            }
            else if (homeDeviceSerialNumber.startsWith("SRG-01")) {
                imgGarageDoorStatus.setImageResource(R.drawable.status_na);
            }
        }
    }

    /**
     * The count is looked up by the static home_screen_device_name, not by homeDeviceSerialNumber.
     */
    private void setAuditTrailCount() {
        BleDbHelper bleDbHelper = ((SecuRemoteSmartApp) getApplicationContext()).getDbhelper();
        txtAuditCount.setText(bleDbHelper.getAuditTrailCount(SecuRemoteSmart.home_screen_device_name));
    }

    /**
     * Layout: byte 1 is the address type, bytes 2 to 5 the IP, 6 to 9 the subnet mask and 10 to 13
     * the gateway; byte 0 is not read. Masking with 0xFF turns Java's signed bytes into 0..255, so
     * (byte)0xC0, which is -64, becomes 192.
     */
    private void parseData(byte[] decryptedData)
    {
        type = decryptedData[1];

        staticIp1 = decryptedData[2] & 0xFF;
        staticIp2 = decryptedData[3] & 0xFF;
        staticIp3 = decryptedData[4] & 0xFF;
        staticIp4 = decryptedData[5] & 0xFF;

        subnetIp1 = decryptedData[6] & 0xFF;
        subnetIp2 = decryptedData[7] & 0xFF;
        subnetIp3 = decryptedData[8] & 0xFF;
        subnetIp4 = decryptedData[9] & 0xFF;

        defGateIp1 = decryptedData[10] & 0xFF;
        defGateIp2 = decryptedData[11] & 0xFF;
        defGateIp3 = decryptedData[12] & 0xFF;
        defGateIp4 = decryptedData[13] & 0xFF;

        final String strStaticIP = staticIp1 + "." + staticIp2 + "." + staticIp3 + "." + staticIp4;
        final String strSubMask = subnetIp1 + "." + subnetIp2 + "." + subnetIp3 + "." + subnetIp4;
        final String strDefGate = defGateIp1 + "." + defGateIp2 + "." + defGateIp3 + "." + defGateIp4;
        // type is not masked. A value other than 0 or 1 leaves the previous Ethernet mode text in
        // place.
        if (type == 0x00) {
            txtEthernetNode.setText("DHCP");
        } else if (type == 0x01) {
            txtEthernetNode.setText("Static IP");
        }

        txtDefaultGateway.setText(strDefGate);
        txtSubnetMask.setText(strSubMask);
        txtIpAddress.setText(strStaticIP);
    }

    private boolean isShowAntNWID = false;
    private boolean isContinuousCalling = false;
    /**
     * Bytes 0 to 5 hold the signal strength, internet, portal connection, registration, module
     * state and device function codes. The IP address comes from the hex text at offsets 12 to 20,
     * two hex characters per byte, so substring(12,14) is byte 6; for example "C0" parses to 192.
     * The array must hold at least 10 bytes. Status bytes are signed, so any value above 127
     * becomes negative and falls into each setter's default case.
     */
    private void parseDeviceDiagnostics(byte[] deviceDiagnosticsData, String deviceDiagnosticsDataInHex) {
        int signalStrength = 0, internetConnectivity = 0, srpConnection = 0, deviceRegistered = 0, moduleState = 0, deviceFunction = 0;
        String ipAddress = "";
        if (deviceDiagnosticsData != null) {
            signalStrength = deviceDiagnosticsData[0];
            internetConnectivity = deviceDiagnosticsData[1];
            srpConnection = deviceDiagnosticsData[2];
            deviceRegistered = deviceDiagnosticsData[3];
            moduleState = deviceDiagnosticsData[4];
            deviceFunction = deviceDiagnosticsData[5];
            int ipAddressPart1 = Integer.parseInt(String.valueOf(Long.parseLong(deviceDiagnosticsDataInHex.substring(12, 14), 16)));
            int ipAddressPart2 = Integer.parseInt(String.valueOf(Long.parseLong(deviceDiagnosticsDataInHex.substring(14, 16), 16)));
            int ipAddressPart3 = Integer.parseInt(String.valueOf(Long.parseLong(deviceDiagnosticsDataInHex.substring(16, 18), 16)));
            int ipAddressPart4 = Integer.parseInt(String.valueOf(Long.parseLong(deviceDiagnosticsDataInHex.substring(18, 20), 16)));
            ipAddress = String.format("%d.%d.%d.%d", ipAddressPart1, ipAddressPart2, ipAddressPart3, ipAddressPart4);

            // A non-null payload enables polling, while a null one (below) disables it.
            // reInitialize and onResume rely on this flag.
            isContinuousCalling = true;

            ll_ant_network_id.setVisibility(View.GONE);
            isShowAntNWID = false;
        } else {
            ll_ant_network_id.setVisibility(View.GONE);
            isContinuousCalling = false;
        }

        if (isShowAntNWID) {
            ll_ant_network_id.setVisibility(View.VISIBLE);
        }
        // Order matters: setCellularModuleStrength runs after setCellularModuleState because its
        // codes 8 and 9 overwrite the module state image.
        setDeviceFunction(deviceFunction);
        setBTConnectivity();
        setCellularModuleState(moduleState);
        setCellularModuleStrength(signalStrength);
        setInternetConnectivity(internetConnectivity);
        setSRPConnection(srpConnection, ipAddress);
        setSRPRegistration(deviceRegistered);
        setGarageDoorStatus();
        setAuditTrailCount();
        dismissProgress();

        // SRB-44 devices re-arm polling here. SRB-33 and SRG-01 re-arm it when the bridge
        // configuration broadcast arrives.
        if ((homeDeviceSerialNumber != null) && (homeDeviceSerialNumber.startsWith("SRB-44"))) {
            reInitialize();
        }

        // The bridge network block is shown only for bridge serials when
        // Utils.getIsBridgeEtherNetMode() is true; in every other case it is hidden.
        if ((homeDeviceSerialNumber != null) && (homeDeviceSerialNumber.startsWith("SRB-33") || homeDeviceSerialNumber.startsWith("SRG-01"))
                && Utils.getIsBridgeEtherNetMode()) {
            ll_bridge_info.setVisibility(View.VISIBLE);
        } else {
            ll_bridge_info.setVisibility(View.GONE);
        }

        // Writes every decoded code and the IP to the app log file, with the serial as a prefix.
        // When the payload was null all codes are 0 and the IP is empty.
        String strLog = homeDeviceSerialNumber + ": ";
        strLog += "Signal Strength = " + signalStrength + ", Internet Connectivity = " + internetConnectivity + ", SR Portal Connectivity = " + srpConnection
                + ", Device Registered? = " + deviceRegistered + ", Cellular Module State = " + moduleState + ", Device Function = " + deviceFunction
                + ", Device IPAddress = " + ipAddress;

        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DeviceDiagnosticActivity", strLog);
    }

    /**
     * Polling is resumed only when BDA is connected; reInitialize then also requires
     * isContinuousCalling to be set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        appStorage.SRAppActive();
        if ((SecuRemoteSmart.BDA != null) && SecuRemoteSmart.BDA.isConnected()) {
            reInitialize();
        }
    }

    /**
     * Removes any pending callback before posting, so at most one poll is scheduled, with its
     * first run DELAY_ milliseconds later.
     */
    private void reInitialize() {
        if (isContinuousCalling) {
            if (continuousCallingRunnable != null) {
                continuousCallingHandler.removeCallbacks(continuousCallingRunnable);
            }
            continuousCallingHandler.postDelayed(continuousCallingRunnable, DELAY_);
        }
    }

    /**
     * Cancels the pending poll so that no requests are sent while the screen is not in the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (continuousCallingRunnable != null) {
            continuousCallingHandler.removeCallbacks(continuousCallingRunnable);
        }
    }

    /**
     * Poll interval in milliseconds: 3 * 1000 = 3000.
     */
    private static long DELAY_ = 3 * 1000;
    private Runnable continuousCallingRunnable = new Runnable() {

        @Override
        public void run() {

            // The request is sent only while the Bluetooth adapter is enabled, but the runnable is
            // rescheduled either way, so polling picks up again once Bluetooth is back on.
            if (appStorage.getBluetoothAdapter().isEnabled()) {
                performDeviceDiagnosticCommand();
            }

            // Clearing before reposting keeps a single pending callback, even if reInitialize has
            // posted one in the meantime.
            if (continuousCallingRunnable != null) {
                continuousCallingHandler.removeCallbacks(continuousCallingRunnable);
            }

            continuousCallingHandler.postDelayed(continuousCallingRunnable, DELAY_);
        }
    };

    private Handler continuousCallingHandler = new Handler();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only on platform versions below ECLAIR is the back key routed to onBackPressed by hand.
        // On newer versions the framework calls onBackPressed itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Unregisters the receiver, closes the dialog and cancels both runnables before dropping their
     * handlers. isContinuousCalling is cleared first so that reInitialize can no longer schedule a
     * poll.
     */
    @Override
    protected void onDestroy() {

        if (mGattUpdateReceiver != null) {
            unregisterReceiver(mGattUpdateReceiver);
        }
        dismissProgress();
        if (srpConnectionRunnable != null) {
            srpConnectionCallback.removeCallbacks(srpConnectionRunnable);
        }
        srpConnectionCallback = null;
        srpConnectionHandler = null;

        isContinuousCalling = false;
        if (continuousCallingRunnable != null) {
            continuousCallingHandler.removeCallbacks(continuousCallingRunnable);
        }
        continuousCallingHandler = null;

        super.onDestroy();
    }
}
