/*
 * Shows the configuration of the selected device and edits it, picking which rows are visible from
 * the serial-number prefix and the stored firmware version, and writes changes back over
 * Bluetooth. Each editable value is loaded from the local database or the shared device actor into
 * a current/previous pair. Toggles and picker results change only the current half, then call one
 * of the *AllowSave checks, which enables the Save label when any pair differs. Saving packs the
 * current values into a byte layout that depends on the device family and queues a
 * WriteConfiguration operation. Device broadcasts then drive the rest: they show progress, persist
 * the values and reset the baselines once the write is confirmed, or rebuild the rows on errors.
 * The same screen also retrieves the latest settings and the user codes, starts bridge network
 * configuration, removes an association, and deletes the device through an admin-validated web
 * request.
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
import android.widget.ImageView;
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

import java.util.Hashtable;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SRSmartDeviceSettingsActivity extends BaseActivity implements ValidateLogin.OnvalidateSuccessListener {

    /**
     * Row containers that initializeDeviceSetting shows or hides per device family; buzzer_layout
     * is also shown or hidden live as the keypad toggle changes.
     */
    LinearLayout buzzer_layout,vacation_layout,keypad_layout, progcodes_layout;
    /**
     * txtHelp is the title-bar label reused as the Save button: toggleSave enables and recolours
     * it, and the discard-changes dialog triggers it through callOnClick.
     */
    private TextView txtHelp, txtLanScan;
    /**
     * Message models are fetched once in onCreate by screen key, then used to look up alert
     * headers, toast texts and progress texts by key.
     */
    private MessagesModel messagesModel,messagesModelProgress, messagesModelScreen;
    private ScreenModel screenModel;
    /**
     * The one progress dialog in use; each show replaces this reference and dismissProgress
     * cancels whatever it points to.
     */
    private ProgressColors progressColors;
    private SecuRemoteSmartApp appStorage;
    /**
     * Settings are kept as current/previous pairs: the previous half is the baseline loaded from
     * storage and the *AllowSave methods compare pairs to decide whether Save is enabled. isRAS,
     * isNewKeeler, isSprintsDevices and isLanScanVisible are set while rows are built and later
     * steer which byte layout callBLE sends.
     */
    private boolean isMotion = false, isPreviousMotion = false, isExterior = false, isPreviousExterior = false, isAudio = false, isPreviousAudio = false, isLanScanVisible = false, isSprintsDevices = false, isRAS = false, isNewKeeler = false;
    private boolean isLight = false, isPreviousLight = false, isTemprature = false, isPreviousTemprature = false;
    private ImageView imgBattery;
    /**
     * Timer values are kept as decimal strings because pickers return strings and comparisons use
     * equals; the loaders replace these defaults, and some of them substitute their own default
     * when the stored value is 0.
     */
    private String homeDeviceSerialNumber = "", homeDeviceAlisName = "", autoLockTime = "0", previousAutoLockTime = "0", autoConnectTime = "5", previousAutoConnectTime = "5", lanScanTime="0",previousLanScanTime="0";
    private LinearLayout autoLockTimeLayout, lanScanTimeLayout, netConfigLayout, lit_net_configuration_below, lit_net_config_main;
    private LinearLayout antenna_layout, lhsrhs_layout, clear_energy_data , ll_event_log, ll_keycode_lcd, ll_vibration_sensor, ll_remove_asso;
    private LinearLayout motionLayout, exteriorLayout, audioLayout, batteryLayout,motionsensorlayoutPlug, lightsensorlayout,temperaturesensorlayout,temperaturesensorthresholdlayout;
    private LinearLayout motiondetectiontimerlayout;
    private TextView txtAutoLockTime;
    private TextView txtMotionDiableTimer;
    private TextView txtThresholdValueLow, txtThresholdValueHigh;
    /**
     * Motion-disable timer in seconds, as a current/previous pair; the display text derived from
     * it is kept separately in motionTimerdata.
     */
    private int motionDiableTimer = 0, previousMotionDiableTimer = 0;
    /**
     * Threshold and network-type strings are later passed to Integer.parseInt when packed or
     * displayed, so they must stay plain decimal numbers.
     */
    private String thresholdValueLow = "0", previousThresholdValueLow = "0", thresholdValueHigh = "0", previousThresholdValueHigh = "0", motionTimerdata = "", networkConfigureType = "0", previousNetworkConfigureType = "0";
    /**
     * Side/operation-time and antenna pairs, plus nwEstablishValue, which callBLE combines with
     * the antenna value as the two lowest bits of the first configuration byte for the SRE, SRG
     * and SRL prefixes.
     */
    private int txLhsRhsaValue = 0,txPreviousLhsRhsValue = 0, txAntennaValue = 0, txPreviousAntennaValue = 0, nwEstablishValue = 1;
    public TextView tvNetConf, txtAntennaValue;
    /**
     * progressMsg is chosen before a command is issued and only shown later, when the device
     * reports that communication has started; adminValidateFor names the action awaiting admin
     * validation.
     */
    public String progressMsg="",adminValidateFor;
    /**
     * isForLatestSetting and isForSaveSetting tell broadcast handlers which request is in flight;
     * isAllowSave latches a save tap so a second tap does nothing until the progress is dismissed
     * or Save is re-enabled.
     */
    public boolean isForLatestSetting = false, isForSaveSetting = false,isAllowSave=false,isShowNetworkConfi = false;
    LinearLayout autoLockLayout = null;
    private ImageView autolock_on_off,buzzer_on_off,keypad_on_off,vacation_on_off,spyProtection_on_off,event_log_on_off,keycode_lcd_on_off,vibration_sensor_on_off;

    /**
     * Integer on/off flags for the SRD and SAF families; getFuHsingConfigurationByte appends each
     * one as a single character to a binary string, so they must stay 0 or 1.
     */
    private int IsAutoLockEnable=0,previousIsAutoLockEnable=0,IsBuzzerEnable=0,previousIsBuzzerEnable=0,IsKeypadEnable=0,previousIsKeypadEnable=0,
            IsVacationEnable=0,previousIsVacationEnable=0,IsSPYProtectionEnable=0,previousIsSPYProtectionEnable=0,
            IsEventLogOn=0,previousIsEventLogOn=0,IsKeyCodeLCDOn=0,previousIsKeyCodeLCDOn=0,IsVibrationSensorOn=0,
    previousIsVibrationSensorOn=0;

    private TextView txtBatteryType;

    /**
     * Set when the user asks for the programming codes and cleared again when a device error or
     * disconnect arrives.
     */
    boolean isUserCodeClicked = false;
    /**
     * Tracks whether Save is enabled; onBackPressed asks before leaving while it is true.
     */
    boolean isSettingChangeRemainingToSave = false;
    private TextView txt_audio_type;

    // Receives the device communication broadcasts
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Device broadcasts drive the save and retrieve flow: each action string selects one
            // branch, and most branches end by dismissing progress and rebuilding the rows from
            // stored values.
            final String action = intent.getAction();
            ApacheUtils.printDebugLog(Log.WARN, "action called from SRSmartDeviceSettingsActivity " + action.toString());

            // A queued operation has started talking to the device; displayProgress picks the save
            // text or the stored progressMsg.
            if ("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE".equals(action)) {
                displayProgress();
            } else if ("com.pelmeren.hickorysmart.ACTION_WRITE_CONFIGURATION".equals(action)) {
                saveSRDeviceSettings();
                dismissProgress();
            } else if ("com.pelmeren.hickorysmart.ACTION_UPDATE_BATTERY_ICON".equalsIgnoreCase(action)) {
                // Only a retrieve started by performingLatestDeviceInfo sets isForLatestSetting,
                // so the toast and rebuild happen for that request and not for every battery
                // update.
                if (isForLatestSetting) {
                    ApacheUtils.showToast(SRSmartDeviceSettingsActivity.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_latest_setting").getValue(), 0);
                    try {
                        dismissProgress();
                        initializeDeviceSetting();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Only these two prefixes show a battery row, so only they refresh it on this
                // broadcast.
                if (homeDeviceSerialNumber != null && (homeDeviceSerialNumber.startsWith("DOOR-33") || homeDeviceSerialNumber.startsWith("PDQ-00"))) {
                    showBattery();
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_BRIDGE_NETWORK_CONFIGURATION".equals(action)) {
                // The receiver is unregistered before the network screen opens; onActivityResult
                // registers it again when any launched screen returns.
                dismissProgress();
               unrRgistered();
                Intent intentNetConf = new Intent(SRSmartDeviceSettingsActivity.this, NetworkConfiguration.class);
                startActivityForResult(intentNetConf, 8888);
            } else if ("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG".equals(action)||
                    "com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action) ||
                    "com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)
                    ) {
                // For the disconnect timer, scanning is stopped first; when the device actor
                // reports isDisAllowCommandClear the handler returns early and leaves flags and
                // progress as they are.
                if("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
                    if (SecuRemoteSmart.BDA != null) {
                        SecuRemoteSmart.BDA.scanStartStop(false, false);
                    }
                    if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isDisAllowCommandClear){
                        return;
                    }
                }
                // An error, a missing device or a disconnect abandons any pending code retrieval
                // or save, and the rows are rebuilt from storage, so unsaved edits are dropped.
                isUserCodeClicked = false;
                isForSaveSetting = false;
                // While a web-service call is still running its progress stays up instead of being
                // dismissed here.
                if (!appStorage.isWebServiceIsRunning) {
                    dismissProgress();
                }
                initializeDeviceSetting();
            } else if ("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION".equals(action)) {
                if (intent.getExtras() != null) {
                    // Codes are passed on only while the device is connected; otherwise this
                    // broadcast changes nothing.
                    if (intent.getExtras().getByteArray("codes") != null && SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
                        dismissProgress();
                        gotoProgCodeScreen(intent.getExtras().getByteArray("codes"));
                    }
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_REMOVE_PROGRESSBAR".equals(action)) {
                isForSaveSetting = false;
                dismissProgress();
                initializeDeviceSetting();
            } else if ("com.pelmeren.hickorysmart.ACTION_GET_ASSO_DEVICE".equals(action)) {
                // errorCode carries either the serial of an associated device or the marker
                // "removedAssociation": a non-empty serial shows the remove row, the marker toasts
                // success and hides it, and an empty value hides it.
                String srNo = intent.getExtras().getString("errorCode").trim();
                if (srNo!=null&&srNo.length()>0){
                    if(srNo.equalsIgnoreCase("removedAssociation")){
                        ApacheUtils.showToast(SRSmartDeviceSettingsActivity.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_removing_successfully").getValue(), 0);
                        ll_remove_asso.setVisibility(View.GONE);
                    }else {
                        ll_remove_asso.setVisibility(View.VISIBLE);
                    }
                }else{
                    ll_remove_asso.setVisibility(View.GONE);
                }
                isForSaveSetting = false;
                dismissProgress();
                initializeDeviceSetting();
            }
        }
    };

    ValidateLogin validateLogin=null;

    /**
     * Order matters here: the receiver is registered and the serial resolved before initComponent
     * builds rows, and the latest-settings request comes last so its broadcasts reach a finished
     * screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // setDefaultUncaughtExceptionHandler is process-wide, so uncaught exceptions on any thread
        // go to ExceptionHandler from this point on.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_sr_smart_device_settings);
        // Shared static naming the screen in front; saveSRDeviceSettings reads it to suppress its
        // toast while the access-code screen is showing.
        SecuRemoteSmart.currentActivityContext = this;
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");                       // model which store all messages like alerts, errors, control labels.etc
        screenModel = SecuRemoteSmartApp.get(this).getScreenHints("SRDeviceSetting");
        messagesModelScreen = SecuRemoteSmartApp.get(this).getScreenMessages("SRSmartDeviceSettingsActivity");
        messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
        checkHomeSerialNumber();
        // initComponent depends on checkHomeSerialNumber having run, because every visibility rule
        // tests the serial prefix; the latest-settings request follows it.
        initComponent();
        //Get the latest setting when activity starts.
        retriveLatestSetting();
    }

    /**
     * Clearing isAllowSave together with the dialog means a finished or failed save lets the next
     * Save tap through again.
     */
    private void dismissProgress() {
        isAllowSave=false;
        if (progressColors != null) {
            if (progressColors.isShowing()) {
                progressColors.cancel();
            }
        }
    }

    /**
     * Get the latest setting from device.
     */
    private void retriveLatestSetting() {
        // The connecting text is chosen only when the device is not connected, with the bridge
        // variant for SRB-33; it is stored in progressMsg and shown only when
        // ACTION_COMMUNICATING_DEVICE arrives.
        if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isConnected()) {
            if (homeDeviceSerialNumber != null && homeDeviceSerialNumber.startsWith("SRB-33")) {
                progressMsg = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_connecting_bridge").getValueBridge();
            } else {
                progressMsg = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_connecting").getValueDevice();
            }
        }
        // Command "4" reaches performingLatestDeviceInfo through performCommand, which also clears
        // the save flag.
        performCommand("4");
    }

    /**
     * Resolves the serial by priority: a non-empty static value wins, then the shared device
     * actor's serial, and only when both are missing does the saved preference remain. With the
     * empty default no prefix check matches, so no family rows are configured.
     */
    private void checkHomeSerialNumber() {
        homeDeviceSerialNumber = appStorage.getPreferences().getString("home_screen_device_name", "");
        if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.length() > 0) {
            homeDeviceSerialNumber = SecuRemoteSmart.home_screen_device_name;
        } else if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getDeviceSerialNumber() != null) {
            homeDeviceSerialNumber = SecuRemoteSmart.BDA.getDeviceSerialNumber();
        }
        // Same three-step priority for the alias, which only personalises dialog, progress and
        // toast texts.
        homeDeviceAlisName = appStorage.getPreferences().getString("home_screen_device_alias", "");
        if (SecuRemoteSmart.home_screen_device_alias != null && SecuRemoteSmart.home_screen_device_alias.length() > 0) {
            homeDeviceAlisName = SecuRemoteSmart.home_screen_device_alias;
        } else if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getLogicalName() != null) {
            homeDeviceAlisName = SecuRemoteSmart.BDA.getLogicalName();
        }
    }

    /**
     * Wires the title bar, looks up the rows, attaches the handlers common to every family and
     * ends with initializeDeviceSetting for the family-specific ones; onActivityResult runs it
     * again when Bluetooth enabling is refused.
     */
    private void initComponent() {
        TextView txtBack = (TextView) findViewById(R.id.title_bar_back);

        TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
        txtBack.setText(getString(R.string.smart_back));
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txtTitle.setText(getString(R.string.sr_device_settings));
        txtHelp = (TextView) findViewById(R.id.title_bar_help);
        txtHelp.setText(getString(R.string.smart_save));
        txtHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without local authorisation a save needs the network; offline it shows an alert
                // and rebuilds the rows, which discards the pending edits.
                boolean isLocalAuthEnabled = appStorage.getDbhelper().isLocalAuthEnabled(homeDeviceSerialNumber);
                if (!isLocalAuthEnabled && !ApacheUtils.isNetworkAvailable(SRSmartDeviceSettingsActivity.this)) {
                    ServerMessages meg = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable_OnlineAuthorize");
                    DisplayALert(meg.getHeader(), meg.getValue(), true);
                    initializeDeviceSetting();
                } else {
                    // One-shot latch: the first tap issues command "1" and later taps are ignored
                    // until dismissProgress or toggleSave(true) clears isAllowSave.
                    if (!isAllowSave) {
                        isAllowSave = true;
                        performCommand("1");
                    }
                }
            }
        });

        motionLayout = (LinearLayout) findViewById(R.id.motion_layout);
        exteriorLayout = (LinearLayout) findViewById(R.id.exterior_layout);
        batteryLayout = (LinearLayout) findViewById(R.id.battery_layout);
        audioLayout = (LinearLayout) findViewById(R.id.audio_layout);
        autoLockTimeLayout = (LinearLayout) findViewById(R.id.autolock_time_layout);
        lanScanTimeLayout = (LinearLayout) findViewById(R.id.lan_scan_time_layout);
        netConfigLayout = (LinearLayout) findViewById(R.id.lan_network_config_layout);

        motionsensorlayoutPlug = (LinearLayout) findViewById(R.id.motion_sensor_layout_Plug);
        motiondetectiontimerlayout = (LinearLayout) findViewById(R.id.motion_detection_timer_layout);
        lightsensorlayout = (LinearLayout) findViewById(R.id.light_sensor_layout);
        temperaturesensorlayout = (LinearLayout) findViewById(R.id.temperature_sensor_layout);
        temperaturesensorthresholdlayout = (LinearLayout) findViewById(R.id.temperature_sensor_threshold_layout);
        clear_energy_data = (LinearLayout) findViewById(R.id.clear_energy_data);
        lit_net_config_main = (LinearLayout)findViewById(R.id.lit_net_config_main);
        lit_net_configuration_below = (LinearLayout)findViewById(R.id.lit_net_configuration_below);
        antenna_layout = (LinearLayout) findViewById(R.id.antenna_layout);
        lhsrhs_layout = (LinearLayout) findViewById(R.id.lhsrhs_layout);
        autoLockLayout = (LinearLayout)findViewById(R.id.auto_lock_layout);
        progcodes_layout = (LinearLayout)findViewById(R.id.prog_code_layout);

        keypad_layout = (LinearLayout)findViewById(R.id.keypad_layout);
        buzzer_layout = (LinearLayout)findViewById(R.id.buzzer_layout);
        vacation_layout = (LinearLayout)findViewById(R.id.vacation_layout);

        autolock_on_off = (ImageView)findViewById(R.id.autolock_on_off);
        keypad_on_off = (ImageView)findViewById(R.id.keypad_on_off);
        buzzer_on_off = (ImageView)findViewById(R.id.buzzer_on_off);
        vacation_on_off = (ImageView)findViewById(R.id.vacation_on_off);
        spyProtection_on_off = (ImageView)findViewById(R.id.spyprotection_on_off);

        ll_remove_asso =(LinearLayout) findViewById(R.id.ll_remove_asso);
        // The remove-association row starts visible only when the database records an associated
        // device for this serial; later broadcasts can hide or show it.
        String assoSRno =  appStorage.getDbhelper().getAssociateDeviceSRno(homeDeviceSerialNumber);
        if(assoSRno!=null&&assoSRno.length()>0){
            ll_remove_asso.setVisibility(View.VISIBLE);
        }
        ll_remove_asso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServerMessages message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_asso_remove");
                // Confirming this dialog calls removeAssociation through showRemoveWarningDialog's
                // "RemoveAssociation" action.
                showRemoveWarningDialog(message.getHeader(),message.getValue(),"RemoveAssociation");
            }
        });


        ll_event_log = (LinearLayout)findViewById(R.id.eventLog_layout);
        ll_keycode_lcd = (LinearLayout)findViewById(R.id.keycode_lcd_layout);
        ll_vibration_sensor = (LinearLayout)findViewById(R.id.vibration_sensor_layout);

        event_log_on_off = (ImageView)findViewById(R.id.eventLog_on_off);
        keycode_lcd_on_off = (ImageView)findViewById(R.id.keycode_lcd_on_off);
        vibration_sensor_on_off = (ImageView)findViewById(R.id.vibration_sensor_on_off);

        LinearLayout deviceDeleteLayout = (LinearLayout) findViewById(R.id.delete_sr_device);
        deviceDeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored so manageAdminValidateResponse, which may run later from
                // onValidateCompleted, knows which action was being validated; only "Delete" is
                // handled.
                adminValidateFor = "Delete";
                // Three paths: validated and already checked goes straight to the confirm dialog;
                // validated but not yet checked asks the server, whose answer arrives in
                // onValidateCompleted; not validated opens ValidateAdminDetails under request code
                // 1111.
                if (appStorage.isAdminValidated()) {
                    if (appStorage.isCheckValidation) {
                        manageAdminValidateResponse();
                    } else {
                        validateLoginOnline(homeDeviceSerialNumber);
                    }
                } else {
                    Intent intentValidate = new Intent(SRSmartDeviceSettingsActivity.this, ValidateAdminDetails.class);
                    startActivityForResult(intentValidate, 1111);
                }
            }
        });

        LinearLayout deviceAboutSRDeviceLayout = (LinearLayout) findViewById(R.id.about_sr_device);
        deviceAboutSRDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiver is off while the about screen is open; request code 2121 rebuilds
                // the rows on return and onActivityResult re-registers it.
                unrRgistered();
                Intent intentAbout = new Intent(SRSmartDeviceSettingsActivity.this, AboutSRDevice.class);
                startActivityForResult(intentAbout, 2121);
            }
        });

        initializeDeviceSetting();
    }

    /**
     * Builds the delete confirmation from the server message: the $SRDevice$ placeholder in the
     * header is replaced, and when an alias exists Messages.getAlisWithMessage merges it into both
     * title and body. "Yes" calls deleteMe.
     */
    protected void manageAdminValidateResponse() {
        if (adminValidateFor != null && adminValidateFor.equalsIgnoreCase("Delete")) {
            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_deleting_srdevice" );
            String title = serverMessages.getHeader().replace("$SRDevice$","SR Device");
            String meg = "";
            if (homeDeviceAlisName != null && homeDeviceAlisName.length() > 0) {
                title = Messages.getAlisWithMessage(false, homeDeviceAlisName, title);
                meg = Messages.getAlisWithMessage(false, homeDeviceAlisName, serverMessages.getValueDevice());
            }else{
                meg = serverMessages.getValueDevice();
            }
            showRemoveWarningDialog(title,meg,"askDelete");
        }
    }

    /**
     * Rebuilds the rows for the family named by the serial prefix and re-reads every
     * current/previous pair so both halves match and Save starts disabled; it runs after saves,
     * errors and returning screens, so unsaved edits are lost each time. One prefix chain picks
     * the family, then separate checks add LAN scan, network configuration and antenna rows that
     * can override visibility set earlier.
     */
    private void initializeDeviceSetting() {
        // Save starts disabled because every pair below is reset to its stored value.
        toggleSave(false);
        // Firmware is read once per rebuild and compared against fixed thresholds such as 10105,
        // 20101 and 50201 in the branches below.
        int firmwareVer = checkFirmwareVersion();
        if (homeDeviceSerialNumber != null) {
            // SRD and SAF families: auto-lock, buzzer, keypad and vacation flags plus the
            // SRD-33/SAF extras are read from the database rather than from the device actor.
            if (homeDeviceSerialNumber.startsWith("SRD-11") || homeDeviceSerialNumber.startsWith("SRD-22") || homeDeviceSerialNumber.startsWith("SRD-33") || homeDeviceSerialNumber.startsWith("SAF-11") ||  homeDeviceSerialNumber.startsWith("SAF-22") ) {
                isRAS = false;
                isNewKeeler = false;
                batteryLayout.setVisibility(View.GONE);
                audioLayout.setVisibility(View.GONE);
                netConfigLayout.setVisibility(View.GONE);
                motionsensorlayoutPlug.setVisibility(View.GONE);
                motiondetectiontimerlayout.setVisibility(View.GONE);
                temperaturesensorthresholdlayout.setVisibility(View.GONE);
                motionLayout.setVisibility(View.GONE);
                exteriorLayout.setVisibility(View.GONE);
                vacation_layout.setVisibility(View.VISIBLE);
                keypad_layout.setVisibility(View.VISIBLE);

                // Each line sets the current and previous halves together, so EKLAllowSave and
                // SPYProtectionAllowSave return false until the user changes something.
                IsVibrationSensorOn = previousIsVibrationSensorOn = appStorage.getDbhelper().getIntFieldConnectedDevice("IsVibrationSensorOn",homeDeviceSerialNumber);
                IsKeyCodeLCDOn = previousIsKeyCodeLCDOn = appStorage.getDbhelper().getIntFieldConnectedDevice("IsKeyCodeLCDOn",homeDeviceSerialNumber);
                IsEventLogOn = previousIsEventLogOn = appStorage.getDbhelper().getIntFieldConnectedDevice("IsEventLogOn",homeDeviceSerialNumber);
                IsAutoLockEnable = previousIsAutoLockEnable = appStorage.getDbhelper().getIntFieldConnectedDevice("IsAutoLockEnable",homeDeviceSerialNumber);
                int autoLockTimer =  appStorage.getDbhelper().getIntFieldConnectedDevice("AutoLockTimer",homeDeviceSerialNumber);
                autoLockTime = previousAutoLockTime = String.valueOf(autoLockTimer);

                // SAF prefixes get no auto-lock row; for the others the time row is visible only
                // while auto-lock is on.
                if (!(homeDeviceSerialNumber.startsWith("SAF-11")||homeDeviceSerialNumber.startsWith("SAF-22"))) {
                    autoLockLayout.setVisibility(View.VISIBLE);
                    if (IsAutoLockEnable == 0) {
                        autoLockTimeLayout.setVisibility(View.GONE);
                        autolock_on_off.setImageResource(R.drawable.off_btn);
                    } else {
                        autoLockTimeLayout.setVisibility(View.VISIBLE);
                        autolock_on_off.setImageResource(R.drawable.on_btn);
                    }
                    // Listeners are attached again on every rebuild; setOnClickListener replaces
                    // the previous one, so handlers do not accumulate.
                    autolock_on_off.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (IsAutoLockEnable==0){
                                IsAutoLockEnable = 1;
                                autoLockTimeLayout.setVisibility(View.VISIBLE);
                                autolock_on_off.setImageResource(R.drawable.on_btn);
                            } else {
                                autoLockTimeLayout.setVisibility(View.GONE);
                                autolock_on_off.setImageResource(R.drawable.off_btn);
                                IsAutoLockEnable = 0;
                            }
                            toggleSave(EKLAllowSave());
                        }
                    });

                    txtAutoLockTime = (TextView) findViewById(R.id.autolock_time);
                    // The label becomes the source of truth: getFuHsingConfigurationByte strips "
                    // Seconds" from it to get the value sent, and the picker receives the same
                    // stripped text.
                    txtAutoLockTime.setText(autoLockTimer + " Seconds");
                    autoLockTimeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker returns through request code 6666, where these families
                            // accept only values of 10 seconds or more.
                            Intent timeIntent = new Intent(SRSmartDeviceSettingsActivity.this, Interval_Screen.class);
                            timeIntent.putExtra("options", "AutoLock");
                            timeIntent.putExtra("WhichType", "AutoLock");
                            timeIntent.putExtra("WhatTime", txtAutoLockTime.getText().toString().replace(" Seconds", ""));
                            startActivityForResult(timeIntent, 6666);
                        }
                    });
                }

                IsBuzzerEnable = previousIsBuzzerEnable = appStorage.getDbhelper().getIntFieldConnectedDevice("IsBuzzerEnable",homeDeviceSerialNumber);
                if(IsBuzzerEnable == 0){
                    buzzer_on_off.setImageResource(R.drawable.off_btn);
                } else {
                    buzzer_on_off.setImageResource(R.drawable.on_btn);
                }
                buzzer_on_off.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (IsBuzzerEnable==0){
                            IsBuzzerEnable = 1;
                            buzzer_on_off.setImageResource(R.drawable.on_btn);
                        } else {
                            buzzer_on_off.setImageResource(R.drawable.off_btn);
                            IsBuzzerEnable = 0;
                        }
                        toggleSave(EKLAllowSave());
                    }
                });
                // Only relabels the buzzer row for serials accepted by
                // Utils.isSupportFirstWatchChanges.
                if(Utils.isSupportFirstWatchChanges(homeDeviceSerialNumber)) {
                    TextView txt = (TextView) findViewById(R.id.tv_buzzer);
                    txt.setText(getString(R.string.device_sound_key_press));
                }

                IsKeypadEnable = previousIsKeypadEnable = appStorage.getDbhelper().getIntFieldConnectedDevice("IsKeypadEnable",homeDeviceSerialNumber);
                // The buzzer row depends on the keypad: hidden while the keypad is off, shown
                // while it is on, both here and in the toggle handler.
                if (IsKeypadEnable == 0 ) {
                    buzzer_layout.setVisibility(View.GONE);
                    keypad_on_off.setImageResource(R.drawable.off_btn);
                } else {
                    buzzer_layout.setVisibility(View.VISIBLE);
                    keypad_on_off.setImageResource(R.drawable.on_btn);
                }
                keypad_on_off.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (IsKeypadEnable == 0 ) {
                            IsKeypadEnable = 1;
                            buzzer_layout.setVisibility(View.VISIBLE);
                            keypad_on_off.setImageResource(R.drawable.on_btn);
                        } else {
                            buzzer_layout.setVisibility(View.GONE);
                            keypad_on_off.setImageResource(R.drawable.off_btn);
                            IsKeypadEnable = 0;
                        }
                        toggleSave(EKLAllowSave());
                    }
                });

                IsVacationEnable = previousIsVacationEnable = appStorage.getDbhelper().getIntFieldConnectedDevice("IsVacationEnable",homeDeviceSerialNumber);
                if(IsVacationEnable == 0){
                    vacation_on_off.setImageResource(R.drawable.off_btn);
                } else {
                    vacation_on_off.setImageResource(R.drawable.on_btn);
                }
                vacation_on_off.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (IsVacationEnable==0){
                            IsVacationEnable = 1;
                            vacation_on_off.setImageResource(R.drawable.on_btn);
                        } else {
                            vacation_on_off.setImageResource(R.drawable.off_btn);
                            IsVacationEnable = 0;
                        }
                        toggleSave(EKLAllowSave());
                    }
                });

                // Nothing in this method turns LAN scan on; families can only force it off.
                if (!appStorage.getDbhelper().isBridge(homeDeviceSerialNumber)) {
                    isLanScanVisible = false;
                }

                // SRD-11 and SRD-22 always get the programming-code row; SRD-33 and SAF get it
                // only further down, for newer firmware.
                if(!(homeDeviceSerialNumber.startsWith("SRD-33")||homeDeviceSerialNumber.startsWith("SAF-11")||homeDeviceSerialNumber.startsWith("SAF-22"))) {
                    progcodes_layout.setVisibility(View.VISIBLE);
                } else {
                // SRD-33 shows the side-selection row, whose value comes from the OperationTime
                // column; tapping passes "69" and "Calibration" to the device actor's showMeg.
                if(homeDeviceSerialNumber.startsWith("SRD-33")){
                        lhsrhs_layout.setVisibility(View.VISIBLE);
                        txLhsRhsaValue = txPreviousLhsRhsValue = appStorage.getDbhelper().getIntFieldConnectedDevice("OperationTime",homeDeviceSerialNumber);
                        lhsrhs_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (SecuRemoteSmart.BDA != null) {
                                    SecuRemoteSmart.BDA.showMeg("69","Calibration");
                                }
                            }
                        });
                    }
                    // Spy protection appears from firmware 10105; its toggle and the ones nested
                    // below report through SPYProtectionAllowSave rather than EKLAllowSave.
                    if (firmwareVer >= 10105) {
                        LinearLayout spyProtection_Layout = (LinearLayout) findViewById(R.id.spyprotection_layout);
                        spyProtection_Layout.setVisibility(View.VISIBLE);
                        IsSPYProtectionEnable = previousIsSPYProtectionEnable = appStorage.getDbhelper().getIntFieldConnectedDevice("SPYProtection",homeDeviceSerialNumber);
                        if(IsSPYProtectionEnable == 0){
                            spyProtection_on_off.setImageResource(R.drawable.off_btn);
                        } else {
                            spyProtection_on_off.setImageResource(R.drawable.on_btn);
                        }
                        spyProtection_on_off.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (IsSPYProtectionEnable==0){
                                    IsSPYProtectionEnable = 1;
                                    spyProtection_on_off.setImageResource(R.drawable.on_btn);
                                } else {
                                    spyProtection_on_off.setImageResource(R.drawable.off_btn);
                                    IsSPYProtectionEnable = 0;
                                }
                                toggleSave(SPYProtectionAllowSave());
                            }
                        });

                        if(Utils.isSupportFirstWatchChanges(homeDeviceSerialNumber)) {
                            // From firmware 20101 on supported serials the code row returns;
                            // non-SRD-33 serials trade both auto-lock rows for a vibration-sensor
                            // toggle, and SAF-11 also gets event-log and key-code-display toggles.
                            if(firmwareVer >= 20101) {
                                progcodes_layout.setVisibility(View.VISIBLE);
                                if(!homeDeviceSerialNumber.startsWith("SRD-33")) {
                                    autoLockTimeLayout.setVisibility(View.GONE);
                                    autoLockLayout.setVisibility(View.GONE);
                                    ll_vibration_sensor.setVisibility(View.VISIBLE);

                                    if(IsVibrationSensorOn == 0){
                                        vibration_sensor_on_off.setImageResource(R.drawable.off_btn);
                                    } else {
                                        vibration_sensor_on_off.setImageResource(R.drawable.on_btn);
                                    }
                                    vibration_sensor_on_off.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (IsVibrationSensorOn==0){
                                                IsVibrationSensorOn= 1;
                                                vibration_sensor_on_off.setImageResource(R.drawable.on_btn);
                                            } else {
                                                vibration_sensor_on_off.setImageResource(R.drawable.off_btn);
                                                IsVibrationSensorOn = 0;
                                            }
                                            toggleSave(SPYProtectionAllowSave());
                                        }
                                    });

                                    if (homeDeviceSerialNumber.startsWith("SAF-11")) {
                                        ll_event_log.setVisibility(View.VISIBLE);
                                        if(IsEventLogOn == 0){
                                            event_log_on_off.setImageResource(R.drawable.off_btn);
                                        } else {
                                            event_log_on_off.setImageResource(R.drawable.on_btn);
                                        }
                                        event_log_on_off.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (IsEventLogOn==0){
                                                    IsEventLogOn= 1;
                                                    event_log_on_off.setImageResource(R.drawable.on_btn);
                                                } else {
                                                    event_log_on_off.setImageResource(R.drawable.off_btn);
                                                    IsEventLogOn = 0;
                                                }
                                                toggleSave(SPYProtectionAllowSave());
                                            }
                                        });
                                    }
                                }
                                if (homeDeviceSerialNumber.startsWith("SAF-11")) {
                                    ll_keycode_lcd.setVisibility(View.VISIBLE);
                                    if(IsKeyCodeLCDOn == 0){
                                        keycode_lcd_on_off.setImageResource(R.drawable.off_btn);
                                    } else {
                                        keycode_lcd_on_off.setImageResource(R.drawable.on_btn);
                                    }
                                    keycode_lcd_on_off.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (IsKeyCodeLCDOn==0){
                                                IsKeyCodeLCDOn= 1;
                                                keycode_lcd_on_off.setImageResource(R.drawable.on_btn);
                                            } else {
                                                keycode_lcd_on_off.setImageResource(R.drawable.off_btn);
                                                IsKeyCodeLCDOn = 0;
                                            }
                                            toggleSave(SPYProtectionAllowSave());
                                        }
                                    });
                                }
                            }
                        }
                    }
                }

                // Command "3" starts user-code retrieval; the codes come back as
                // ACTION_DEVKIT_OPERATION and open the access-code screen.
                progcodes_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isUserCodeClicked = true;
                        // The progress text differs by connection state, but it is only displayed
                        // when the device reports communication.
                        if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
                            progressMsg = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_retrieving_master_code").getValue();
                        } else {
                            progressMsg = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_connecting").getValueDevice();
                        }
                        performCommand("3");
                    }
                });
            } else if (homeDeviceSerialNumber.startsWith("RAS")) {
                // RAS hides most rows; LAN scan remains possible only from firmware 50000 on a
                // bridge-registered serial, and above 50201 the auto-lock row returns as an
                // auto-connect timer along with network configuration.
                isRAS = true;
                isNewKeeler = false;
                batteryLayout.setVisibility(View.GONE);
                audioLayout.setVisibility(View.GONE);
                autoLockTimeLayout.setVisibility(View.GONE);
                netConfigLayout.setVisibility(View.GONE);
                motionsensorlayoutPlug.setVisibility(View.GONE);
                motiondetectiontimerlayout.setVisibility(View.GONE);
                temperaturesensorthresholdlayout.setVisibility(View.GONE);
                autoLockTimeLayout.setVisibility(View.GONE);
                autoLockLayout.setVisibility(View.GONE);
                if (firmwareVer < 50000 || !appStorage.getDbhelper().isBridge(homeDeviceSerialNumber)) {
                    isLanScanVisible = false;
                }
                // Setting isShowNetworkConfi here also makes loadRASData use the auto-lock row for
                // auto-connect minutes and makes the network type load further down.
                if (firmwareVer > 50201) {
                    isShowNetworkConfi=true;
                    autoLockTimeLayout.setVisibility(View.VISIBLE);
                }
                loadRASData();
            } else if (homeDeviceSerialNumber.startsWith("PDQ-00")) {
                isRAS = false;
                isNewKeeler = false;
                audioLayout.setVisibility(View.GONE);
                netConfigLayout.setVisibility(View.GONE);
                motionsensorlayoutPlug.setVisibility(View.GONE);
                motiondetectiontimerlayout.setVisibility(View.GONE);
                temperaturesensorthresholdlayout.setVisibility(View.GONE);

                motionLayout.setVisibility(View.GONE);
                exteriorLayout.setVisibility(View.GONE);
                batteryLayout.setVisibility(View.VISIBLE);

                autoLockTimeLayout.setVisibility(View.VISIBLE);
                autoLockLayout.setVisibility(View.VISIBLE);

                if (!appStorage.getDbhelper().isBridge(homeDeviceSerialNumber)) {
                    isLanScanVisible = false;
                }

                // Unlike the SRD branch, this toggle leaves the time row visible in both states.
                autolock_on_off.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (IsAutoLockEnable==0){
                            IsAutoLockEnable = 1;
                            autolock_on_off.setImageResource(R.drawable.on_btn);
                        } else {
                            autolock_on_off.setImageResource(R.drawable.off_btn);
                            IsAutoLockEnable = 0;
                        }
                        toggleSave(PDQAllowSave());
                    }
                });

                // txtAutoLockTime must be bound before loadPDQData writes the stored timer into
                // it.
                txtAutoLockTime = (TextView) findViewById(R.id.autolock_time);
                loadPDQData();
                autoLockTimeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent timeIntent = new Intent(SRSmartDeviceSettingsActivity.this, Interval_Screen.class);
                        timeIntent.putExtra("options", "AutoLock");
                        timeIntent.putExtra("WhichType", "AutoLock");
                        timeIntent.putExtra("WhatTime", txtAutoLockTime.getText().toString().replace(" Seconds", ""));
                        startActivityForResult(timeIntent, 6666);
                    }
                });
            } else if (homeDeviceSerialNumber.startsWith("DOOR-33")) {
                isRAS = false;
                motionLayout.setVisibility(View.GONE);
                netConfigLayout.setVisibility(View.GONE);
                motionsensorlayoutPlug.setVisibility(View.GONE);
                motiondetectiontimerlayout.setVisibility(View.GONE);
                temperaturesensorthresholdlayout.setVisibility(View.GONE);
                exteriorLayout.setVisibility(View.GONE);
                // DOOR-33 keeps LAN scan only from firmware 20000 on a bridge-registered serial;
                // from 30000 it counts as new firmware and loses the audio row, and above 40103 it
                // gains network configuration.
                if (firmwareVer < 20000 || !appStorage.getDbhelper().isBridge(homeDeviceSerialNumber)) {
                    isLanScanVisible = false;
                }
                if (firmwareVer >= 30000) {
                    isNewKeeler = true;
                } else {
                    isNewKeeler = false;
                }
                if (!isNewKeeler) {
                    audioLayout.setVisibility(View.VISIBLE);
                } else {
                    //Clear the old audio enable flag
                    SecuRemoteSmart.BDA.setKeelerAudio(false);
                    // For new firmware the stored audio flag on the device actor is reset just
                    // before the row is hidden.
                    audioLayout.setVisibility(View.GONE);
                }
                if (firmwareVer > 40103) {
                    isShowNetworkConfi = true;
                }
                loadKeelerData();
            }  else if (homeDeviceSerialNumber.trim().startsWith("SRB-33")) {
                motionLayout.setVisibility(View.GONE);
                exteriorLayout.setVisibility(View.GONE);
                batteryLayout.setVisibility(View.GONE);
                motiondetectiontimerlayout.setVisibility(View.GONE);
                motionsensorlayoutPlug.setVisibility(View.GONE);
                temperaturesensorthresholdlayout.setVisibility(View.GONE);
                audioLayout.setVisibility(View.GONE);
                autoLockTimeLayout.setVisibility(View.GONE);
                lanScanTimeLayout.setVisibility(View.GONE);
                boolean isEthernetModeNet = appStorage.getDbhelper().isBridgeEthrNetMode(homeDeviceSerialNumber);
                if (isEthernetModeNet) {
                    txtHelp.setVisibility(View.INVISIBLE);
                    netConfigLayout.setVisibility(View.VISIBLE);
                    netConfigLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            performCommand("2");
                        }
                    });
                } else {
                    netConfigLayout.setVisibility(View.GONE);
                }
                if (firmwareVer > 20102) {
                    txtHelp.setVisibility(View.VISIBLE);
                    antenna_layout.setVisibility(View.VISIBLE);
                    txtAntennaValue = (TextView) findViewById(R.id.txtantenna);
                    // Current and previous antenna values start equal; request code 9999 compares
                    // them to decide Save.
                    txAntennaValue = txPreviousAntennaValue = appStorage.getDbhelper().getIntFieldConnectedDevice("AntenaValue",homeDeviceSerialNumber);
                    setAntennaValueSettings();
                    antenna_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The antenna picker gets the current value and returns the chosen one
                            // under "antenavalue" through request code 9999.
                            Intent i = new Intent(SRSmartDeviceSettingsActivity.this, TxPowerSettingsActivity.class);
                            i.putExtra("istxpower",false);
                            i.putExtra("antenavalue",txAntennaValue);
                            startActivityForResult(i,9999);
                        }
                    });
                } else {
                    antenna_layout.setVisibility(View.GONE);
                }
            } else if (homeDeviceSerialNumber.startsWith("SRS-00") || homeDeviceSerialNumber.startsWith("SRP-00") || homeDeviceSerialNumber.startsWith("SRS-01") || homeDeviceSerialNumber.startsWith("SRP-01")) {
                motionLayout.setVisibility(View.GONE);
                exteriorLayout.setVisibility(View.GONE);
                batteryLayout.setVisibility(View.GONE);
                audioLayout.setVisibility(View.GONE);
                autoLockTimeLayout.setVisibility(View.GONE);
                netConfigLayout.setVisibility(View.GONE);
                isSprintsDevices = true;
                if(homeDeviceSerialNumber.startsWith("SRP-01")){
                    motionsensorlayoutPlug.setVisibility(View.VISIBLE);
                    motiondetectiontimerlayout.setVisibility(View.VISIBLE);
                    lightsensorlayout.setVisibility(View.VISIBLE);
                    temperaturesensorlayout.setVisibility(View.VISIBLE);
                    temperaturesensorthresholdlayout.setVisibility(View.VISIBLE);
                    if (!appStorage.getDbhelper().isBridge(homeDeviceSerialNumber)) {
                        isLanScanVisible = false;
                    }
                    if (firmwareVer >= 20103) {
                        clear_energy_data.setVisibility(View.VISIBLE);
                    } else {
                        clear_energy_data.setVisibility(View.GONE);
                    }
                    loadPlugPlusData();
                }else{
                    motionsensorlayoutPlug.setVisibility(View.GONE);
                    motiondetectiontimerlayout.setVisibility(View.GONE);
                    temperaturesensorthresholdlayout.setVisibility(View.GONE);
                }

            }

            // The row shows only when no family branch turned isLanScanVisible off;
            // displayLanScanner loads the value and request code 5555 returns edits.
            if (isLanScanVisible) {
                lanScanTimeLayout.setVisibility(View.VISIBLE);
                txtLanScan = (TextView) findViewById(R.id.lan_scan_time);
                displayLanScanner();
                lanScanTimeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The receiver is off while the timer screen is open; onActivityResult
                        // registers it again.
                        unrRgistered();
                        Intent timeIntent = new Intent(SRSmartDeviceSettingsActivity.this, SRSmartTimerActivity.class);
                        timeIntent.putExtra("WhichType", "LANScan");
                        timeIntent.putExtra("WhatTime", lanScanTime);
                        startActivityForResult(timeIntent, 5555);
                    }
                });
            } else {
                lanScanTimeLayout.setVisibility(View.GONE);
            }

            // Bound for every family because setNetConfigValue writes to it here, in
            // onActivityResult and after a save.
            tvNetConf = (TextView) findViewById(R.id.tvNetConf);
            // SRL-01 and SRG-01: SRG-01 adds network configuration and, above firmware 10101, a
            // Buzzer-labelled audio toggle; both get the antenna row from 10107, then the block
            // hides rows other branches may have shown.
            if (homeDeviceSerialNumber.startsWith("SRL-01") || homeDeviceSerialNumber.startsWith("SRG-01")) {
                if(homeDeviceSerialNumber.startsWith("SRG-01")){
                    lit_net_config_main.setVisibility(View.VISIBLE);
                    lit_net_configuration_below.setVisibility(View.VISIBLE);
                    networkConfigureType = previousNetworkConfigureType = String.valueOf(appStorage.getDbhelper().getIntFieldConnectedDevice("NetworkConfigValue",homeDeviceSerialNumber));
                    setNetConfigValue(Integer.parseInt(networkConfigureType));
                    if (firmwareVer > 10101) {
                        isNewKeeler = true;
                    } else {
                        isNewKeeler = false;
                    }

                    if (isNewKeeler) {
                        audioLayout.setVisibility(View.VISIBLE);
                        txt_audio_type = (TextView)findViewById(R.id.txt_audio_type);
                        txt_audio_type.setText("Buzzer");
                        loadNewGDoData();
                    } else {
                        //Clear the old audio enable flag
                        SecuRemoteSmart.BDA.setKeelerAudio(false);
                        audioLayout.setVisibility(View.GONE);
                    }
                }else{
                    audioLayout.setVisibility(View.GONE);
                }
                if (firmwareVer >= 10107) {
                    txtHelp.setVisibility(View.VISIBLE);
                    antenna_layout.setVisibility(View.VISIBLE);
                    txtAntennaValue = (TextView) findViewById(R.id.txtantenna);
                    txAntennaValue = txPreviousAntennaValue = appStorage.getDbhelper().getIntFieldConnectedDevice("AntenaValue",homeDeviceSerialNumber);
                    // nwEstablishValue is loaded with the antenna value because callBLE packs the
                    // two into one byte.
                    nwEstablishValue = appStorage.getDbhelper().getIntFieldConnectedDevice("NetworkEstablishValue",homeDeviceSerialNumber);
                    setAntennaValueSettings();
                    antenna_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(SRSmartDeviceSettingsActivity.this, TxPowerSettingsActivity.class);
                            i.putExtra("istxpower",false);
                            i.putExtra("antenavalue",txAntennaValue);
                            startActivityForResult(i,9999);
                        }
                    });
                }
                motionLayout.setVisibility(View.GONE);
                exteriorLayout.setVisibility(View.GONE);
                batteryLayout.setVisibility(View.GONE);
                autoLockTimeLayout.setVisibility(View.GONE);
                netConfigLayout.setVisibility(View.GONE);
                motionsensorlayoutPlug.setVisibility(View.GONE);
                lightsensorlayout.setVisibility(View.GONE);
                temperaturesensorlayout.setVisibility(View.GONE);
                temperaturesensorthresholdlayout.setVisibility(View.GONE);
                motiondetectiontimerlayout.setVisibility(View.GONE);
                lanScanTimeLayout.setVisibility(View.GONE);
            } else {
                // Other families load the network type only when an earlier branch set
                // isShowNetworkConfi.
                if (isShowNetworkConfi) {
                    networkConfigureType = previousNetworkConfigureType = String.valueOf(appStorage.getDbhelper().getIntFieldConnectedDevice("NetworkConfigValue",homeDeviceSerialNumber));
                    setNetConfigValue(Integer.parseInt(networkConfigureType));
                }
            }

            if (homeDeviceSerialNumber.startsWith("SRE-01") || homeDeviceSerialNumber.startsWith("SRE-02")) {
                motionLayout.setVisibility(View.GONE);
                exteriorLayout.setVisibility(View.GONE);
                batteryLayout.setVisibility(View.GONE);
                motiondetectiontimerlayout.setVisibility(View.GONE);
                motionsensorlayoutPlug.setVisibility(View.GONE);
                temperaturesensorthresholdlayout.setVisibility(View.GONE);
                audioLayout.setVisibility(View.GONE);
                autoLockTimeLayout.setVisibility(View.GONE);
                lanScanTimeLayout.setVisibility(View.GONE);
                netConfigLayout.setVisibility(View.GONE);
                lit_net_config_main.setVisibility(View.GONE);
                // Because && binds tighter than ||, SRE-02 always shows the antenna row while
                // SRE-01 needs firmware 10107 or later.
                if (firmwareVer >= 10107 && homeDeviceSerialNumber.startsWith("SRE-01")||
                        homeDeviceSerialNumber.startsWith("SRE-02")) {
                    txtHelp.setVisibility(View.VISIBLE);
                    antenna_layout.setVisibility(View.VISIBLE);
                    txtAntennaValue = (TextView) findViewById(R.id.txtantenna);
                    txAntennaValue = txPreviousAntennaValue = appStorage.getDbhelper().getIntFieldConnectedDevice("AntenaValue",homeDeviceSerialNumber);
                    nwEstablishValue = appStorage.getDbhelper().getIntFieldConnectedDevice("NetworkEstablishValue",homeDeviceSerialNumber);
                    setAntennaValueSettings();
                    antenna_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(SRSmartDeviceSettingsActivity.this, TxPowerSettingsActivity.class);
                            i.putExtra("istxpower",false);
                            i.putExtra("antenavalue",txAntennaValue);
                            startActivityForResult(i,9999);
                        }
                    });
                }
            } else if (!homeDeviceSerialNumber.startsWith("SRL-01") && !homeDeviceSerialNumber.startsWith("SRG-01")) {
                lit_net_config_main.setVisibility(View.GONE);
                lit_net_configuration_below.setVisibility(View.GONE);
            }

            // The network-type picker receives the current type and returns a new one under "type"
            // through request code 2222.
            lit_net_configuration_below.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), NetworkConfigurationDimmerLit.class);
                    intent.putExtra("type", networkConfigureType);
                    startActivityForResult(intent, 2222);
                }
            });

            // Clearing asks for confirmation first; the dialog's OK button for type "clearenergy"
            // calls clearEnergyData.
            clear_energy_data.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServerMessages message = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_alert_clear_energy");
                    showAlertDialog(message.getHeader(), message.getValue(), true, "clearenergy");
                }
            });
        }
    }

    /**
     * Reads the stored "softwareRevision" text for this serial and lets Utils turn it into an
     * integer for the threshold comparisons.
     */
    public int checkFirmwareVersion() {
        String fWNumber = appStorage.getDbhelper().getDeviceSoftwareProperties(homeDeviceSerialNumber, "softwareRevision");
        return Utils.checksoftwareVerForAnySRDevice(fWNumber);
    }

    /**
     * Each *AllowSave check returns true when any current value differs from its baseline. This
     * one serves DOOR-33: audio, auto-lock time, LAN scan and, when shown, network type; for
     * example autoLockTime "10" against a baseline "2" returns true.
     */
    private boolean defaultAllowSave() {
        if ((isAudio != isPreviousAudio) || !previousAutoLockTime.equals(autoLockTime) || !previousLanScanTime.equals(lanScanTime) || (isShowNetworkConfi && !networkConfigureType.equals(previousNetworkConfigureType))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * RAS: motion, exterior, auto-connect minutes, LAN scan and, when shown, the network type.
     */
    private boolean RASAllowSave() {
        if ((isMotion != isPreviousMotion) || (isExterior != isPreviousExterior)
                || !previousAutoConnectTime.equals(autoConnectTime) || !previousLanScanTime.equals(lanScanTime)||
                (isShowNetworkConfi && !networkConfigureType.equals(previousNetworkConfigureType))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * SRP-01: motion, light, temperature, LAN scan, motion-disable timer and both thresholds;
     * thresholds compare as strings, so "075" and "75" count as a change.
     */
    private boolean sprintsDevicesAllowSave() {
        if ((isMotion != isPreviousMotion)||(isLight != isPreviousLight)||(isTemprature != isPreviousTemprature)|| !previousLanScanTime.equals(lanScanTime)|| motionDiableTimer != previousMotionDiableTimer || !thresholdValueLow.equals(previousThresholdValueLow)|| !thresholdValueHigh.equals(previousThresholdValueHigh)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * SRD-33/SAF extras only; toggling one of these does not recheck the base flags, and the base
     * toggles ignore these, so Save follows whichever group was touched last.
     */
    private boolean SPYProtectionAllowSave() {
        if (IsSPYProtectionEnable != previousIsSPYProtectionEnable || txPreviousLhsRhsValue != txLhsRhsaValue || IsEventLogOn != previousIsEventLogOn || IsKeyCodeLCDOn != previousIsKeyCodeLCDOn || IsVibrationSensorOn != previousIsVibrationSensorOn) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * SRD and SAF base settings: auto-lock flag and time, buzzer, keypad, vacation and LAN scan.
     */
    private boolean EKLAllowSave() {
        if (IsAutoLockEnable != previousIsAutoLockEnable || !autoLockTime.equals(previousAutoLockTime) || IsBuzzerEnable != previousIsBuzzerEnable || IsKeypadEnable != previousIsKeypadEnable || IsVacationEnable != previousIsVacationEnable
                || !previousLanScanTime.equals(lanScanTime)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * PDQ-00: auto-lock flag, auto-lock time and LAN scan.
     */
    private boolean PDQAllowSave() {
        if ( IsAutoLockEnable != previousIsAutoLockEnable || !autoLockTime.equals(previousAutoLockTime) || !previousLanScanTime.equals(lanScanTime)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * SRE and SRL compare only the network type, SRG-01 adds the audio flag, and every other
     * prefix returns false.
     */
    private boolean REFamillyAllowSave() {
        if(homeDeviceSerialNumber.startsWith("SRE-01") || homeDeviceSerialNumber.startsWith("SRE-02")) {
            return !networkConfigureType.equals(previousNetworkConfigureType);
        }else{
            if (homeDeviceSerialNumber.startsWith("SRL-01")) {
                return !networkConfigureType.equals(previousNetworkConfigureType);
            } else if (homeDeviceSerialNumber.startsWith("SRG-01")) {
                if ((isAudio != isPreviousAudio) || !networkConfigureType.equals(previousNetworkConfigureType)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * 0 shows "Chip" and 1 shows "UFL"; any other value leaves the previous text in place.
     */
    private void setAntennaValueSettings() {
        if(txAntennaValue == 0){
            txtAntennaValue.setText("Chip");
        }else if(txAntennaValue == 1){
            txtAntennaValue.setText("UFL");
        }
    }

    /**
     * Maps the stored network type to its label; 1 and 2 pick their own texts, and any other
     * value, including negatives, falls back to the text for 0.
     */
    private void setNetConfigValue(int netConfValue) {
        if (netConfValue == 0) {
            tvNetConf.setText(getString(R.string.sr_network_join_all));
        } else if (netConfValue == 1) {
            tvNetConf.setText(getString(R.string.sr_network_connect_with_coo));
        } else if (netConfValue == 2) {
            tvNetConf.setText(getString(R.string.sr_network_connect_with_router));
        } else {
            tvNetConf.setText(getString(R.string.sr_network_join_all));
        }
    }

    /**
     * Enabling also clears the isAllowSave latch so the next tap sends; disabling leaves the latch
     * as it is.
     */
    private void toggleSave(boolean isEnabled) {
        if (isEnabled) {
            isSettingChangeRemainingToSave = true;
            isAllowSave = false;
            txtHelp.setEnabled(true);
            txtHelp.setTextColor(getResources().getColor(R.color.blue));
        } else {
            isSettingChangeRemainingToSave = false;
            txtHelp.setEnabled(false);
            txtHelp.setTextColor((getResources().getColor(R.color.colorNewDark)));
        }
    }

    /**
     * Both halves take the stored minutes; a stored 0 becomes 15 in both, so showing the default
     * does not enable Save.
     */
    private void displayLanScanner() {
        lanScanTime = previousLanScanTime = String.valueOf(appStorage.getDbhelper().getSrLanScanTimer(homeDeviceSerialNumber));
        if(lanScanTime.equalsIgnoreCase("0")){
            previousLanScanTime = "15";
            lanScanTime = "15";
        }
        txtLanScan.setText(lanScanTime + " Minutes");
    }

    /**
     * Motion and exterior flags come from the device actor rather than the database; each toggle
     * flips its own flag and image and rechecks RASAllowSave.
     */
    private void loadRASData() {
        isMotion = isPreviousMotion = SecuRemoteSmart.BDA.isMotionEnable();
        ImageView imgMotionOnOff = (ImageView) findViewById(R.id.motion_on_off);
        imgMotionOnOff.setImageResource(isMotion ? R.drawable.on_btn : R.drawable.off_btn);
        imgMotionOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMotion) {
                    isMotion = false;
                    imgMotionOnOff.setImageResource(R.drawable.off_btn);
                } else {
                    isMotion = true;
                    imgMotionOnOff.setImageResource(R.drawable.on_btn);
                }
                toggleSave(RASAllowSave());
            }
        });

        isExterior = isPreviousExterior = SecuRemoteSmart.BDA.isExteriorEnable();
        ImageView imgExteriorOnOff = (ImageView) findViewById(R.id.exterior_on_off);
        imgExteriorOnOff.setImageResource(isExterior ? R.drawable.on_btn : R.drawable.off_btn);
        imgExteriorOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExterior) {
                    isExterior = false;
                    imgExteriorOnOff.setImageResource(R.drawable.off_btn);
                } else {
                    isExterior = true;
                    imgExteriorOnOff.setImageResource(R.drawable.on_btn);
                }
                toggleSave(RASAllowSave());
            }
        });

        // Auto-connect reuses the AutoLockTimer column and the auto-lock label, relabelled in
        // minutes; a stored 0 becomes 5 in both halves, and the picker returns through request
        // code 7777.
        if(isShowNetworkConfi){
            int autoConnectTimer =  appStorage.getDbhelper().getIntFieldConnectedDevice("AutoLockTimer",homeDeviceSerialNumber);
            autoConnectTime = previousAutoConnectTime= String.valueOf(autoConnectTimer);
            if(autoConnectTime.equalsIgnoreCase("0")){
                previousAutoConnectTime = "5";
                autoConnectTime = "5";
            }
            txtAutoLockTime = (TextView) findViewById(R.id.autolock_time);
            txtAutoLockTime.setTextColor(getResources().getColor(R.color.black));
            TextView txtAutoConnectTimer = (TextView) findViewById(R.id.tvauto_connect_timer);
            txtAutoConnectTimer.setText(getString(R.string.device_k_auto_connect_time));
            txtAutoLockTime.setText(autoConnectTime + " Minutes");
            autoLockTimeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unrRgistered();
                    Intent timeIntent = new Intent(SRSmartDeviceSettingsActivity.this, SRSmartTimerActivity.class);
                    timeIntent.putExtra("WhichType", "AutoConnect");
                    timeIntent.putExtra("WhatTime", autoConnectTime);
                    startActivityForResult(timeIntent,7777);
                }
            });
        }
    }

    /**
     * Old firmware gets an audio toggle read from the device actor; all firmware gets the lock
     * timer, where a stored 0 becomes 2 seconds in both halves, and the picker returns through
     * request code 6666.
     */
    private void loadKeelerData() {
        showBattery();
        if (!isNewKeeler) {
            isAudio = isPreviousAudio = SecuRemoteSmart.BDA.isKeelerAudio();
            ImageView imgAudioOnOff = (ImageView) findViewById(R.id.audio_on_off);
            imgAudioOnOff.setImageResource(isAudio ? R.drawable.on_btn : R.drawable.off_btn);
            imgAudioOnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAudio) {
                        isAudio = false;
                        imgAudioOnOff.setImageResource(R.drawable.off_btn);
                    } else {
                        isAudio = true;
                        imgAudioOnOff.setImageResource(R.drawable.on_btn);
                    }
                    toggleSave(defaultAllowSave());
                }
            });
        }
        int autoLockTimer =  appStorage.getDbhelper().getIntFieldConnectedDevice("AutoLockTimer",homeDeviceSerialNumber);
        autoLockTime = previousAutoLockTime = String.valueOf(autoLockTimer);
        if(autoLockTime.equalsIgnoreCase("0")){
            previousAutoLockTime = "2";
            autoLockTime = "2";
        }

        TextView txtAutoConnectTimer = (TextView) findViewById(R.id.tvauto_connect_timer);
        txtAutoConnectTimer.setText(getString(R.string.locktimer));
        txtAutoLockTime = (TextView) findViewById(R.id.autolock_time);
        txtAutoLockTime.setText( autoLockTime + " Seconds");
        autoLockTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unrRgistered();
                Intent timeIntent = new Intent(SRSmartDeviceSettingsActivity.this, SRSmartTimerActivity.class);
                timeIntent.putExtra("WhichType", "AutoLock");
                timeIntent.putExtra("WhatTime", autoLockTime);
                startActivityForResult(timeIntent,6666);
            }
        });
    }

    /**
     * Motion comes from the device actor, light and temperature from the database, where only 1
     * counts as on; all three toggles recheck sprintsDevicesAllowSave.
     */
    private void loadPlugPlusData()
    {
        isMotion = isPreviousMotion = SecuRemoteSmart.BDA.isMotionEnable();
        ImageView imgMotion = (ImageView) findViewById(R.id.motion_on_off_new);
        imgMotion.setImageResource(isMotion ? R.drawable.on_btn : R.drawable.off_btn);
        imgMotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMotion) {
                    isMotion = false;
                    imgMotion.setImageResource(R.drawable.off_btn);
                } else {
                    isMotion = true;
                    imgMotion.setImageResource(R.drawable.on_btn);
                }
                toggleSave(sprintsDevicesAllowSave());
            }
        });

        isPreviousLight = (appStorage.getDbhelper().getIntFieldConnectedDevice("IsLightSensorEnable",homeDeviceSerialNumber) == 1);
        isLight = isPreviousLight;
        ImageView imgLight = (ImageView) findViewById(R.id.light_on_off);
        imgLight.setImageResource(isLight ? R.drawable.on_btn : R.drawable.off_btn);
        imgLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLight) {
                    isLight = false;
                    imgLight.setImageResource(R.drawable.off_btn);
                } else {
                    isLight = true;
                    imgLight.setImageResource(R.drawable.on_btn);
                }
                toggleSave(sprintsDevicesAllowSave());
            }
        });

        isPreviousTemprature = (appStorage.getDbhelper().getIntFieldConnectedDevice("IsTempratureSensorEnable",homeDeviceSerialNumber)== 1);
        isTemprature = isPreviousTemprature;
        ImageView imgTemprature = (ImageView) findViewById(R.id.temperature_sensor_on_off);
        imgTemprature.setImageResource(isTemprature ? R.drawable.on_btn : R.drawable.off_btn);
        imgTemprature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTemprature) {
                    isTemprature = false;
                    imgTemprature.setImageResource(R.drawable.off_btn);
                } else {
                    isTemprature = true;
                    imgTemprature.setImageResource(R.drawable.on_btn);
                }
                toggleSave(sprintsDevicesAllowSave());
            }
        });

        motionDiableTimer = previousMotionDiableTimer = appStorage.getDbhelper().getIntFieldConnectedDevice("MotionDisableTimer",homeDeviceSerialNumber);
        // Builds the display text first; for example 3725 seconds shows as "HMS :1:2:5".
        convertSecondToTime(motionDiableTimer);
        txtMotionDiableTimer = (TextView) findViewById(R.id.motion_disable_timer);
        txtMotionDiableTimer.setText("HMS :"+motionTimerdata);
        // Both the timer picker and the threshold picker return through request code 1111, shared
        // with admin validation; onActivityResult tells them apart by the "type" extra.
        motiondetectiontimerlayout = (LinearLayout) findViewById(R.id.motion_detection_timer_layout);
        motiondetectiontimerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unrRgistered();
                Intent motionTimer = new Intent(SRSmartDeviceSettingsActivity.this, Number_picker.class);
                motionTimer.putExtra("type", "motiontimer");
                motionTimer.putExtra("timer", String.valueOf(motionDiableTimer));
                startActivityForResult(motionTimer, 1111);
            }
        });

        // Thresholds are kept as decimal strings of the stored integers;
        // getPlugPlusConfigurationByte converts them to Celsius when sending.
        int low =  appStorage.getDbhelper().getIntFieldConnectedDevice("ThresholdValueLow", homeDeviceSerialNumber);
        thresholdValueLow = previousThresholdValueLow = String.valueOf(low);
        txtThresholdValueLow = (TextView) findViewById(R.id.txtthresholdvaluelow);
        txtThresholdValueLow.setText("Low  :" + thresholdValueLow);

        int high =  appStorage.getDbhelper().getIntFieldConnectedDevice("ThresholdValueHigh", homeDeviceSerialNumber);
        thresholdValueHigh = previousThresholdValueHigh = String.valueOf(high);
        txtThresholdValueHigh = (TextView) findViewById(R.id.txtthresholdvaluehigh);
        txtThresholdValueHigh.setText("High  :" + thresholdValueHigh);
        temperaturesensorthresholdlayout = (LinearLayout) findViewById(R.id.temperature_sensor_threshold_layout);
        temperaturesensorthresholdlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unrRgistered();
                Intent motionTimer = new Intent(SRSmartDeviceSettingsActivity.this, Number_picker.class);
                motionTimer.putExtra("type", "temprature");
                motionTimer.putExtra("low", thresholdValueLow);
                motionTimer.putExtra("high", thresholdValueHigh);
                startActivityForResult(motionTimer, 1111);
            }
        });

    }

    /**
     * SRG-01 audio flag, read from the device actor; its toggle rechecks REFamillyAllowSave.
     */
    private void loadNewGDoData() {
        isAudio = isPreviousAudio = SecuRemoteSmart.BDA.isKeelerAudio();
        ImageView imgAudioOnOff = (ImageView) findViewById(R.id.audio_on_off);
        imgAudioOnOff.setImageResource(isAudio ? R.drawable.on_btn : R.drawable.off_btn);
        imgAudioOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAudio) {
                    isAudio = false;
                    imgAudioOnOff.setImageResource(R.drawable.off_btn);
                } else {
                    isAudio = true;
                    imgAudioOnOff.setImageResource(R.drawable.on_btn);
                }
                toggleSave(REFamillyAllowSave());
            }
        });
    }


    /**
     * PDQ-00 values come straight from the database with no default for 0, unlike the DOOR-33
     * loader; the timer text goes into the label later read by getPDQConfigurationByte.
     */
    private void loadPDQData() {
        showBattery();
        IsAutoLockEnable = previousIsAutoLockEnable = appStorage.getDbhelper().getIntFieldConnectedDevice("IsAutoLockEnable",homeDeviceSerialNumber);
        if(IsAutoLockEnable == 0 ){
            autolock_on_off.setImageResource(R.drawable.off_btn);
        } else {
            autolock_on_off.setImageResource(R.drawable.on_btn);
        }
        int autoLockTimer =  appStorage.getDbhelper().getIntFieldConnectedDevice("AutoLockTimer",homeDeviceSerialNumber);
        autoLockTime = previousAutoLockTime = String.valueOf(autoLockTimer);
        txtAutoLockTime.setText(autoLockTimer + " Seconds");
    }

    /**
     * Dispatches numbered commands: 1 saves, 2 configures bridge networking, 3 reads user codes, 4
     * retrieves the latest settings, and any other number does nothing. Before dispatching it
     * clears the flag of each command not being issued so a late broadcast is not taken for the
     * wrong request; a non-numeric type throws NumberFormatException.
     */
    private void performCommand(String type) {
        //reset the flags that belong to other commands
        if (Integer.parseInt(type) != 4) {
            isForLatestSetting = false;
        }
        if (Integer.parseInt(type) != 1) {
            isForSaveSetting = false;
        }
        switch (Integer.parseInt(type)) {
            // Saving needs Bluetooth on; otherwise the system enable request opens, and its result
            // under request code 2001 only resets state, without resending the save.
            case 1:
                // Save Settings
                if (appStorage.getBluetoothAdapter() == null || !appStorage.getBluetoothAdapter().isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 2001);
                } else {
                    callBLE();
                }
                break;

            case 2:
                // Bridge Network Configuration
                performBridgeConficCommand();
                break;

            case 3:
                // Master Code Retrieve
                performingProgrammingCode();
                break;

            case 4:
                // Retrieve the Latest Device Setting.
                performingLatestDeviceInfo(false);
                break;

            default:
                break;
        }
    }

    /**
     * Proxy-capable serials get a GetProxyInfo operation with auth bypass and the explicit-proxy
     * flag; other serials start a scan only when disconnected and idle. A connected non-proxy
     * device therefore gets no request and isForLatestSetting stays false.
     */
    private void performingLatestDeviceInfo(boolean isAlreadyConnected) {
        if (SecuRemoteSmart.BDA != null) {
            if (isProxySupport(homeDeviceSerialNumber)) {
                SecuRemoteSmart.BDA.isExplicitGetProxyCommand = true;
                isForLatestSetting = true;
                OperationQueueModel operationQueueModel = new OperationQueueModel();
                operationQueueModel.setOperationName("GetProxyInfo");
                operationQueueModel.setAuthByPass(true);
                if (SecuRemoteSmart.BDA.operationQueue != null)
                    SecuRemoteSmart.BDA.operationQueue.add(operationQueueModel);
                // The item is queued either way, but started directly only when the device actor
                // reports no local operation running; opeType is cleared before starting.
                if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                    SecuRemoteSmart.opeType = "";
                    SecuRemoteSmart.BDA.deviceIsReadyForCommunication(operationQueueModel.getOperationName(), null);
                }
            } else {
                if (!SecuRemoteSmart.BDA.isConnected() && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                    isForLatestSetting = true;
                    SecuRemoteSmart.BDA.scanDeviceObject(true, false);
                }
            }
        }
    }

    /**
     * Proxy support by prefix and firmware: SRD-11 and SRE-02 always, SRD-22 and PDQ-00 from
     * 20103, SRD-33 from 10106, DOOR-33 from 50101, SAF prefixes from 10108. For example SRD-22 at
     * 20102 gives false and at 20103 true; a null serial gives false. Firmware is read for the
     * current device, not for the argument.
     */
    public boolean isProxySupport(String serialNumber) {
        int ver;
        ver = checkFirmwareVersion();
        return serialNumber != null && (serialNumber.startsWith("SRD-11") || (serialNumber.startsWith("SRD-22") && ver >= 20103)|| (serialNumber.startsWith("SRD-33") && ver >= 10106) || (serialNumber.startsWith("PDQ-00") && ver >= 20103) || (serialNumber.startsWith("DOOR-33") && ver >= 50101)||serialNumber.startsWith("SRE-02") ||((serialNumber.startsWith("SAF-11") || serialNumber.startsWith("SAF-22")) && ver >= 10108));
    }

    /**
     * Uses ReadAllUserCode for supported serials whose firmware, per the device actor, is at least
     * 20101, otherwise UserCode; both carry the single data byte 0x01 and answer through
     * ACTION_DEVKIT_OPERATION.
     */
    private void performingProgrammingCode() {
        byte[] bData = {0x01};
        OperationQueueModel operationQueueModel = new OperationQueueModel();

        if(Utils.isSupportFirstWatchChanges(homeDeviceSerialNumber) && SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getFirmwareVersion(homeDeviceSerialNumber) >= 20101) {
            operationQueueModel.setOperationName("ReadAllUserCode");
        }else{
            operationQueueModel.setOperationName("UserCode");
        }

        operationQueueModel.setData(bData);
        if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.operationQueue != null)
            SecuRemoteSmart.BDA.operationQueue.add(operationQueueModel);
        if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
            SecuRemoteSmart.opeType = "";
            SecuRemoteSmart.BDA.deviceIsReadyForCommunication(operationQueueModel.getOperationName(), bData);
        }
    }

    /**
     * Builds the WriteConfiguration payload for the current family and queues it; isForSaveSetting
     * makes displayProgress show the save text. Families are tested in order: RAS flag, sprint
     * flag, SRB-33, SRE, then the DOOR-33, PDQ-00 and SRD/SAF helpers, with SRG-01 and SRL-01 in
     * the final branch.
     */
    private void callBLE() {
        isForSaveSetting = true;
        OperationQueueModel operationQueueModel;
        byte[] bData = null;
        if (isRAS) {
            bData = getRASConfigurationByte();
        } else if (isSprintsDevices) {
            if(homeDeviceSerialNumber.startsWith("SRP-01"))
            {
                bData = getPlugPlusConfigurationByte();
            }
            else {
                // Non-SRP-01 sprint serials send 8 bytes with only byte 6 set to the LAN scan
                // minutes; anything other than 15, 30, 45, 60 or 120 becomes 15.
                bData = new byte[8];
                int scanT = 15;
                if (lanScanTime.equalsIgnoreCase("15")) {
                    scanT = 15;
                } else if (lanScanTime.equalsIgnoreCase("30")) {
                    scanT = 30;
                } else if (lanScanTime.equalsIgnoreCase("45")) {
                    scanT = 45;
                } else if (lanScanTime.equalsIgnoreCase("60")) {
                    scanT = 60;
                }  else if (lanScanTime.equalsIgnoreCase("120")) {
                    scanT = 120;
                }
                bData[6] = (byte) scanT;
            }
        } else if (homeDeviceSerialNumber.startsWith("SRB-33")) {
            // SRB-33 sends 16 bytes with the antenna choice in byte 9 and all others zero.
            bData = new byte[16];
            bData[9] = (byte) txAntennaValue;
        } else if (homeDeviceSerialNumber.startsWith("SRE-01") || homeDeviceSerialNumber.startsWith("SRE-02")) {
            bData = new byte[1];
            // The two lowest bits are nwEstablishValue then antenna: 1 and 1 give "00000011",
            // which is 3; 1 and 0 give 2. Both values must be 0 or 1 for the radix-2 parse.
            String antVal = "000000" + nwEstablishValue + txAntennaValue;
            ApacheUtils.printDebugLog(Log.WARN, "saveAntenaSelection " + antVal);
            bData[0] = (byte) Integer.parseInt(antVal,2);
            ApacheUtils.printDebugLog(Log.WARN, "saveAntenaSelection " +antVal + " int val " + bData[0]);
        } else if (!homeDeviceSerialNumber.startsWith("SRG-01") && !homeDeviceSerialNumber.startsWith("SRL-01") && !homeDeviceSerialNumber.startsWith("SRE-01") && !homeDeviceSerialNumber.startsWith("SRE-02")) {
            if (homeDeviceSerialNumber.startsWith("DOOR-33")) {
                bData = getKeelerConfigurationByte();
            } else if (homeDeviceSerialNumber.startsWith("PDQ-00")) {
                bData = getPDQConfigurationByte();
            } else if (homeDeviceSerialNumber.startsWith("SRD-11") || homeDeviceSerialNumber.startsWith("SRD-22") || homeDeviceSerialNumber.startsWith("SRD-33") || homeDeviceSerialNumber.startsWith("SAF-11") || homeDeviceSerialNumber.startsWith("SAF-22") ) {
                bData = getFuHsingConfigurationByte();
            }
        } else {
            // SRG-01 and SRL-01: byte 0 carries the same two bits, byte 2 the network type, and
            // byte 3 the audio flag for SRG-01 only.
            bData = new byte[8];
            String antVal = "000000" + nwEstablishValue + txAntennaValue;
            ApacheUtils.printDebugLog(Log.WARN, "saveAntenaSelection " + antVal);
            bData[0] = (byte) Integer.parseInt(antVal,2);
            bData[2] = (byte) Integer.parseInt(networkConfigureType);
            if(homeDeviceSerialNumber.startsWith("SRG-01")){
                if (isAudio) {
                    bData[3] = 0x01;
                } else {
                    bData[3] = 0x00;
                }
            }
        }
        // WriteConfiguration is always queued; SRG, SRL and SRE serials also get a
        // ReadConfiguration behind it so the written values are read back.
        operationQueueModel = new OperationQueueModel();
        operationQueueModel.setOperationName("WriteConfiguration");
        operationQueueModel.setData(bData);
        SecuRemoteSmart.BDA.operationQueue.add(operationQueueModel);
        // Read the configuration back after writing for these devices
        if(homeDeviceSerialNumber.startsWith("SRG-01")||homeDeviceSerialNumber.startsWith("SRL-01") || homeDeviceSerialNumber.startsWith("SRE-01") || homeDeviceSerialNumber.startsWith("SRE-02")){
            operationQueueModel = new OperationQueueModel();
            operationQueueModel.setOperationName("ReadConfiguration");
            SecuRemoteSmart.BDA.operationQueue.add(operationQueueModel);
        }

        // Only the write is started directly, and only when the device actor is idle; the
        // read-back waits in the queue.
        if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
            SecuRemoteSmart.opeType = "";
            SecuRemoteSmart.BDA.deviceIsReadyForCommunication("WriteConfiguration", bData);
        }
    }

    /**
     * When connected and the connection is complete, ReadConfigureBridge is queued with the
     * configuring text. Otherwise the bridge actor is built once from the database, cached in
     * BDASRBridge and installed globally, then the same operation is queued with the connecting
     * text; the answer arrives as ACTION_BRIDGE_NETWORK_CONFIGURATION.
     */
    private void performBridgeConficCommand() {
        if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected() && SecuRemoteSmart.BDA.isConectionDone) {
            progressMsg = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_bridge_network_config").getValue();
            byte[] bData = {0x00};
            OperationQueueModel operationQueueModel = new OperationQueueModel();
            operationQueueModel.setOperationName("ReadConfigureBridge");
            operationQueueModel.setData(bData);
            SecuRemoteSmart.BDA.operationQueue.add(operationQueueModel);
            if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                SecuRemoteSmart.opeType = "";
                SecuRemoteSmart.BDA.deviceIsReadyForCommunication("ReadConfigureBridge", bData);
            }
        } else {
            //Not connected: build the device actor for the bridge
            if (homeDeviceSerialNumber != null && BDASRBridge == null) {
                makeandconnectBDA(homeDeviceSerialNumber);
            }
            if(BDASRBridge!=null) {
                progressMsg = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_connecting_bridge").getValueBridge();
                byte[] bData = {0x00};
                OperationQueueModel operationQueueModel = new OperationQueueModel();
                operationQueueModel.setOperationName("ReadConfigureBridge");
                operationQueueModel.setData(bData);
                SecuRemoteSmart.BDA.operationQueue.add(operationQueueModel);
                if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                    SecuRemoteSmart.opeType = "";
                    SecuRemoteSmart.BDA.deviceIsReadyForCommunication("ReadConfigureBridge", bData);
                }
            }
        }
    }

    /**
     * RAS 8-byte payload. Byte 0 is "0000", exterior, "00", motion read as binary: exterior on and
     * motion off give "00001000", which is 8; both on give 9. Byte 2 holds the network type, byte
     * 3 the auto-connect minutes when network configuration is shown or else 0, and byte 6 the LAN
     * scan minutes.
     */
    private byte[] getRASConfigurationByte() {
        byte[] bData = new byte[8];
        String nBit = "0000";
        if (isExterior) {
            nBit += "1";
        } else {
            nBit += "0";
        }
        nBit += "0";
        nBit += "0";
        if (isMotion) {
            nBit += "1";
        } else {
            nBit += "0";
        }

        // Hidden LAN scan sends 0; visible values outside 15, 30, 45, 60 and 120 fall back to 15.
        int scanT = 0;
        if (!isLanScanVisible) {
            scanT = 0;
        } else {
            scanT = 15;
            if (lanScanTime.equalsIgnoreCase("15")) {
                scanT = 15;
            } else if (lanScanTime.equalsIgnoreCase("30")) {
                scanT = 30;
            } else if (lanScanTime.equalsIgnoreCase("45")) {
                scanT = 45;
            } else if (lanScanTime.equalsIgnoreCase("60")) {
                scanT = 60;
            } else if (lanScanTime.equalsIgnoreCase("120")) {
                scanT = 120;
            }
        }
        bData[0] = (byte) Integer.parseInt(nBit, 2);
        bData[2] = (byte) Integer.parseInt(networkConfigureType);
        if(isShowNetworkConfi) {
            bData[3] = (byte) Integer.parseInt(autoConnectTime);
        }
        else{
            bData[3] = 0x00;
        }

        bData[4] = 0x00;
        bData[5] = 0x00;
        bData[6] = (byte) scanT;
        return bData;
    }

    /**
     * SRD/SAF 10-byte payload. Byte 0 packs eight flags as binary: for SRD-33 and SAF vibration,
     * key-code display, spy protection and event log, then vacation, keypad, buzzer and auto-lock;
     * other prefixes pad the upper four with zeros. Flags 1,0,0,0,1,1,0,1 give "10001101", which
     * is 141 and is stored as byte -115 with the same bits.
     */
    private byte[] getFuHsingConfigurationByte() {
        byte[] bData = new byte[10];
        // Auto-lock time is taken from the label, so what is sent matches what is displayed; an
        // empty value leaves byte 3 at zero.
        if(txtAutoLockTime!=null)
            autoLockTime = txtAutoLockTime.getText().toString().replace(" Seconds", "");

        int OperationTime = appStorage.getDbhelper().getIntFieldConnectedDevice("OperationTime",homeDeviceSerialNumber);

        String nBit = "";
        if (homeDeviceSerialNumber.startsWith("SRD-33")||homeDeviceSerialNumber.startsWith("SAF-11")||homeDeviceSerialNumber.startsWith("SAF-22")){
            nBit = ""+IsVibrationSensorOn+IsKeyCodeLCDOn+IsSPYProtectionEnable+IsEventLogOn;
        }else{
            nBit = "0000";
        }
        nBit += IsVacationEnable;
        nBit += IsKeypadEnable;
        nBit += IsBuzzerEnable;
        nBit += IsAutoLockEnable;
        bData[0] = (byte) Integer.parseInt(nBit,2);

        if (!autoLockTime.equalsIgnoreCase("")) {
            bData[3] = (byte) Integer.parseInt(autoLockTime);
        }

        // The advertising interval and LAN scan come from the database rather than from screen
        // edits, and lanScanTime is overwritten with the stored value.
        bData[5] = (byte) appStorage.getDbhelper().getIntFieldConnectedDevice("AdvInterval",homeDeviceSerialNumber);
        lanScanTime = String.valueOf(appStorage.getDbhelper().getSrLanScanTimer(homeDeviceSerialNumber));
        bData[6] = (byte) Integer.parseInt(lanScanTime);

        // txLhsRhsaValue takes the stored OperationTime so saveSRDeviceSettings persists it; byte
        // 9 is written only when that value is positive.
        txLhsRhsaValue = OperationTime;
        if (OperationTime > 0) {
            bData[9] = (byte) OperationTime;
        }

        return bData;
    }

    /**
     * PDQ-00 16-byte payload: byte 0 auto-lock flag, bytes 3-4 auto-lock seconds high byte first,
     * byte 5 advertising interval, byte 6 LAN scan, bytes 9-10 motor rotation time high byte
     * first. For example 300 seconds gives bytes 0x01 and 0x2C.
     */
    private byte[] getPDQConfigurationByte() {
        byte[] bData = new byte[16];
        byte[] result = new byte[2];
        int rotation_time_value ;
        bData[0] = (byte) IsAutoLockEnable;

        String alTime = txtAutoLockTime.getText().toString().replace(" Seconds", "");
        if (!alTime.equalsIgnoreCase("")) {
            result = intTo2ByteArray(Integer.parseInt(alTime));
        }

        bData[3] =  result[0];
        bData[4] =  result[1];
        // The two bytes are read back as one base-16 number, so autoLockTime holds the 16-bit
        // value actually sent: 300 stays 300, 70000 becomes 4464, and an empty label leaves both
        // bytes zero and gives "0".
        String AutoLockHex = Utils.byteArrayToHex(result);
        autoLockTime = String.valueOf(Integer.parseInt(AutoLockHex, 16));


        bData[5] = (byte) appStorage.getDbhelper().getIntFieldConnectedDevice("AdvInterval",homeDeviceSerialNumber);
        lanScanTime = String.valueOf(appStorage.getDbhelper().getSrLanScanTimer(homeDeviceSerialNumber));
        bData[6] = (byte) Integer.parseInt(lanScanTime);

        rotation_time_value = appStorage.getDbhelper().getIntFieldConnectedDevice("MotorRotationTime",homeDeviceSerialNumber);
        result = intTo2ByteArray(rotation_time_value);

        bData[9] = result[0];
        bData[10] = result[1];

        Utils.byteArrayToHex(result);
        return bData;
    }

    /**
     * DOOR-33 8-byte payload. Byte 0 starts "000000", adds a battery bit (0 for Alkaline, 1
     * otherwise) and, for old firmware only, an audio bit. Old firmware, non-alkaline, audio on
     * gives "00000011", which is 3; new firmware with a non-alkaline battery gives seven
     * characters "0000001", which is 1, so the battery bit lands in bit 0.
     */
    private byte[] getKeelerConfigurationByte() {
        byte[] bData = new byte[8];
        String nBit = "000000";
        if (!isNewKeeler) {
            if (SecuRemoteSmart.BDA.getKeelerBatteryType().equalsIgnoreCase("Alkaline")) {
                nBit += "0";
            } else {
                nBit += "1";
            }
            if (isAudio) {
                nBit += "1";
            } else {
                nBit += "0";
            }
        } else {
            if (SecuRemoteSmart.BDA.getKeelerBatteryType().equalsIgnoreCase("Alkaline")) {
                nBit += "0";
            } else {
                nBit += "1";
            }
        }
        bData[0] = (byte) Integer.parseInt(nBit, 2);
        // Lock time is restricted to 2, 10, 30 or 60 seconds; any other value sends 2.
        int lockT = 2;
        if (autoLockTime.equalsIgnoreCase("2")) {
            lockT = 2;
        } else if (autoLockTime.equalsIgnoreCase("10")) {
            lockT = 10;
        } else if (autoLockTime.equalsIgnoreCase("30")) {
            lockT = 30;
        } else if (autoLockTime.equalsIgnoreCase("60")) {
            lockT = 60;
        }

        int scanT = 0;
        if (!isLanScanVisible) {
            scanT = 0;
        } else {
            scanT = 15;
            if (lanScanTime.equalsIgnoreCase("15")) {
                scanT = 15;
            } else if (lanScanTime.equalsIgnoreCase("30")) {
                scanT = 30;
            } else if (lanScanTime.equalsIgnoreCase("45")) {
                scanT = 45;
            } else if (lanScanTime.equalsIgnoreCase("60")) {
                scanT = 60;
            }  else if (lanScanTime.equalsIgnoreCase("120")) {
                scanT = 120;
            }
        }
        // Byte 2 network type, byte 3 lock seconds, byte 5 advertising interval from the database,
        // byte 6 LAN scan minutes (0 when hidden).
        bData[2] = (byte) Integer.parseInt(networkConfigureType);
        bData[3] = (byte) lockT;
        bData[4] = 0x00;
        bData[5] = (byte) appStorage.getDbhelper().getIntFieldConnectedDevice("AdvInterval",homeDeviceSerialNumber);
        bData[6] = (byte) scanT;
        return bData;
    }

    /**
     * SRP-01 16-byte payload: byte 6 LAN scan, byte 9 sensor flags, bytes 10-11 motion-disable
     * timer low byte then high byte, bytes 12-13 the low and high thresholds converted to Celsius.
     */
    private byte[] getPlugPlusConfigurationByte() {

        byte[] bData = new byte[16];
        int scanT = 0;

        if (!isLanScanVisible) {
            scanT = 0;
        } else {
            scanT = 15;
            if (lanScanTime.equalsIgnoreCase("15")) {
                scanT = 15;
            } else if (lanScanTime.equalsIgnoreCase("30")) {
                scanT = 30;
            } else if (lanScanTime.equalsIgnoreCase("45")) {
                scanT = 45;
            } else if (lanScanTime.equalsIgnoreCase("60")) {
                scanT = 60;
            }  else if (lanScanTime.equalsIgnoreCase("120")) {
                scanT = 120;
            }
        }

        bData[6] = (byte) scanT;

        // Five zeros, then temperature, light and motion: temperature on, light off, motion on
        // give "00000101", which is 5.
        String nBit = "00000";
        if (isTemprature) {
            nBit += "1";
        } else {
            nBit += "0";
        }

        if (isLight) {
            nBit += "1";
        } else {
            nBit += "0";
        }

        if (isMotion) {
            nBit += "1";
        } else {
            nBit += "0";
        }
        bData[9] = (byte) Integer.parseInt(nBit, 2);

        int l = 0;
        int ll  = 0;

        // Takes the two lowest bytes of the big-endian four-byte form: 300 gives {0,0,1,44}, so
        // byte 10 is 44 and byte 11 is 1. Zero or negative timers leave both bytes 0.
        if (motionDiableTimer > 0) {
            byte[] res = intToByteArray(motionDiableTimer);
            int len = res.length;
            if (len > 0) {
                l = (int) res[len - 1];
            } if (len > 1) {
                ll = (int) res[len - 2];
            }

        }

        bData[10] = (byte)l;
        bData[11] = (byte)ll;

        // Temperature thresholds, converted from Fahrenheit to Celsius
        int low, high;

        // Stored values above 128 are treated as signed bytes, so 200 becomes -56. Fahrenheit is
        // then converted to Celsius and truncated by the byte cast: 77 gives 25.0 and 25; -56
        // gives about -48.9 and -48.
        low = Integer.parseInt(thresholdValueLow);

        if (low > 128) {
            low = (256 - low) * -1;
        }
        double first = (double) (low - 32) * 5 / 9;
        high = Integer.parseInt(thresholdValueHigh);

        if (high > 128) {
            high = (256 - high) * -1;
        }
        double sec = (double) (high - 32) * 5 / 9;

        bData[12] = (byte) first;
        bData[13] = (byte) sec;

        return bData;
    }

    /**
     * Adds the alias to the progress text; bridges pass it in the other slot of
     * Messages.getAlisWithSRMessage. The new dialog replaces progressColors without closing an
     * existing one.
     */
    private void showProgressBar(String meg, boolean isBackBtnShow) {
        String progressMeg = meg;
        if ((homeDeviceAlisName != null && homeDeviceAlisName.length() > 0)) {
            if (homeDeviceSerialNumber != null && homeDeviceSerialNumber.startsWith("SRB-33")) {
                progressMeg = Messages.getAlisWithSRMessage(true, "", homeDeviceAlisName, progressMeg);
            } else {
                progressMeg = Messages.getAlisWithSRMessage(true, homeDeviceAlisName, "", progressMeg);
            }
        }
        progressColors = ProgressColors.show(this, progressMeg, false,isBackBtnShow);
    }

    /**
     * Closes any open dialog first so only one is shown. A pending save shows the save text and
     * clears isForSaveSetting so later communication uses progressMsg; an empty progressMsg shows
     * nothing.
     */
    private void displayProgress() {
        dismissProgress();
        if (isForSaveSetting) {
            isForSaveSetting = false;
            String progressMeg;
            if ((homeDeviceAlisName != null && homeDeviceAlisName.length() > 0)) {
                progressMeg = Messages.getAlisWithMessage(true, homeDeviceAlisName, getString(R.string.smart_progrss_save_srdevice_setting));
            } else {
                progressMeg = getString(R.string.smart_progrss_save_srdevice_setting);
            }
            progressColors = ProgressColors.show(SRSmartDeviceSettingsActivity.this, progressMeg, false, true);
        } else {
            if (progressMsg != null && progressMsg.length() > 0) {
                showProgressBar(progressMsg,true);
            }
        }
    }

    /**
     * The receiver is off while the access-code screen is open; request code 2121 rebuilds the
     * rows and re-registers. The FromDeviceSettings extra is added only for supported serials.
     */
    private void gotoProgCodeScreen(byte[] codes) {
        unrRgistered();
        Intent i = new Intent(this, AccessCodeActivity.class);
        i.putExtra("code_byte", codes);
        if(Utils.isSupportFirstWatchChanges(homeDeviceSerialNumber)) {
            i.putExtra("FromDeviceSettings", true);
        }
        startActivityForResult(i,2121);
    }

    /**
     * Runs when the write is confirmed: pushes values to the device actor and database for the
     * current family, then reloads or copies values so each baseline equals what was saved. LAN
     * scan, network type and PDQ-00 values are handled after the family branch, then Save is
     * disabled and a toast shown.
     */
    private void saveSRDeviceSettings() {
        if (isRAS) {
            SecuRemoteSmart.BDA.setMotionEnable(isMotion);
            SecuRemoteSmart.BDA.setExteriorEnable(isExterior);
            // RAS stores the auto-connect minutes in the timer argument; the sensor arguments are
            // passed as false, 0 or "0".
            appStorage.getDbhelper().updateDeviceSetting(true, isMotion, isExterior, false, Integer.parseInt(autoConnectTime), isLanScanVisible, lanScanTime, homeDeviceSerialNumber,false,false,0,"0","0",Integer.parseInt(networkConfigureType));
            loadRASData();
        } else if (homeDeviceSerialNumber.startsWith("DOOR-33")) {
            SecuRemoteSmart.BDA.setKeelerAudio(isAudio);
            SecuRemoteSmart.BDA.setAutoLockTimer(Integer.parseInt(autoLockTime));
            appStorage.getDbhelper().updateDeviceSetting(false, false, false, isAudio, Integer.parseInt( autoLockTime), isLanScanVisible, lanScanTime, homeDeviceSerialNumber,false,false,0,"0","0",Integer.parseInt(networkConfigureType));
            loadKeelerData();
        }
        else if (homeDeviceSerialNumber.startsWith("SRP-01")) {
            SecuRemoteSmart.BDA.setMotionEnable(isMotion);
            appStorage.getDbhelper().updateDeviceSetting(false, isMotion, false, false, 0, isLanScanVisible, lanScanTime, homeDeviceSerialNumber,isLight,isTemprature,motionDiableTimer,thresholdValueLow,thresholdValueHigh,0);
            loadPlugPlusData();
            // After storing, SRP-01 also sends the ACTION_AUTO_UNLOCK broadcast.
            Intent i = new Intent("com.pelmeren.hickorysmart.ACTION_AUTO_UNLOCK");
            sendBroadcast(i);
        }else if(homeDeviceSerialNumber.startsWith("SRD-11") || homeDeviceSerialNumber.startsWith("SRD-22") || homeDeviceSerialNumber.startsWith("SRD-33") || homeDeviceSerialNumber.startsWith("SAF-11")|| homeDeviceSerialNumber.startsWith("SAF-22") ) {

            // This branch calls no loader, so the baselines are copied by hand; otherwise Save
            // would stay enabled after a successful write.
            previousIsAutoLockEnable = IsAutoLockEnable;
            previousAutoLockTime = autoLockTime;
            previousIsBuzzerEnable = IsBuzzerEnable;
            previousIsKeypadEnable = IsKeypadEnable;
            previousIsVacationEnable= IsVacationEnable;
            appStorage.getDbhelper().updateFushingSettings(homeDeviceSerialNumber,IsAutoLockEnable,Integer.parseInt(autoLockTime),IsBuzzerEnable,IsKeypadEnable,IsVacationEnable);
            if(homeDeviceSerialNumber.startsWith("SRD-33") || homeDeviceSerialNumber.startsWith("SAF-11")|| homeDeviceSerialNumber.startsWith("SAF-22") ) {
                txPreviousLhsRhsValue = txLhsRhsaValue;
                previousIsSPYProtectionEnable = IsSPYProtectionEnable;
                appStorage.getDbhelper().updateCommanConnectedDeviceData("SPYProtection", IsSPYProtectionEnable, homeDeviceSerialNumber);
                appStorage.getDbhelper().updateCommanConnectedDeviceData("OperationTime", txLhsRhsaValue, homeDeviceSerialNumber);
                appStorage.getDbhelper().updateCommanConnectedDeviceData("IsEventLogOn", IsEventLogOn, homeDeviceSerialNumber);
                appStorage.getDbhelper().updateCommanConnectedDeviceData("IsKeyCodeLCDOn", IsKeyCodeLCDOn, homeDeviceSerialNumber);
                appStorage.getDbhelper().updateCommanConnectedDeviceData("IsVibrationSensorOn", IsVibrationSensorOn, homeDeviceSerialNumber);
            }
        } else if (homeDeviceSerialNumber.startsWith("SRB-33") || homeDeviceSerialNumber.startsWith("SRE-01") || homeDeviceSerialNumber.startsWith("SRE-02")) {
            txPreviousAntennaValue = txAntennaValue;
            appStorage.getDbhelper().updateCommanConnectedDeviceData("AntenaValue", txAntennaValue, homeDeviceSerialNumber);
        } else if (homeDeviceSerialNumber.startsWith("SRG-01") || homeDeviceSerialNumber.startsWith("SRL-01")) {
            SecuRemoteSmart.BDA.setKeelerAudio(isAudio);
            appStorage.getDbhelper().updateDeviceSetting(false, false, false, isAudio, 0, isLanScanVisible, lanScanTime, homeDeviceSerialNumber,isLight,isTemprature,motionDiableTimer,thresholdValueLow,thresholdValueHigh,Integer.parseInt(networkConfigureType));
            if(homeDeviceSerialNumber.startsWith("SRG-01")) {
                loadNewGDoData();
            }
            // The network type is read back from the database after the update, so both halves
            // match what was stored.
            networkConfigureType = previousNetworkConfigureType = String.valueOf(appStorage.getDbhelper().getIntFieldConnectedDevice("NetworkConfigValue",homeDeviceSerialNumber));
            setNetConfigValue(Integer.parseInt(networkConfigureType));
        }

        // Stores the LAN scan minutes and reloads them, which resets their baseline; a stored 0
        // reloads as 15.
        if (isLanScanVisible) {
            appStorage.getDbhelper().updateCommanConnectedDeviceData("SrLanScanTimer",Integer.parseInt(lanScanTime),homeDeviceSerialNumber);
            displayLanScanner();
        }

        if(isShowNetworkConfi){
            previousNetworkConfigureType = networkConfigureType;
            setNetConfigValue(Integer.parseInt(networkConfigureType));
        }

        // PDQ-00 stores its flag and seconds separately and reloads through loadPDQData, resetting
        // the baselines.
        if (homeDeviceSerialNumber.startsWith("PDQ-00")) {
            appStorage.getDbhelper().updatePDQSettings(homeDeviceSerialNumber,IsAutoLockEnable,Integer.parseInt(autoLockTime));
            loadPDQData();
        }

        String progressMeg = "";
        if ((homeDeviceAlisName != null && homeDeviceAlisName.length() > 0)) {
            progressMeg = Messages.getAlisWithMessage(false, homeDeviceAlisName, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_Toast_SRDevice_setting_changed").getValueDevice());
        } else {
            progressMeg = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_Toast_SRDevice_setting_changed").getValueDevice();
        }
        // After a confirmed write Save is disabled and opeType cleared; the toast is skipped while
        // the access-code screen is in front.
        toggleSave(false);
        SecuRemoteSmart.opeType = "";
        if (SecuRemoteSmart.currentActivityContext != null && !(SecuRemoteSmart.currentActivityContext instanceof AccessCodeActivity)) {
            ApacheUtils.showToast(this, progressMeg, 0);
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds without zero padding; totals under 5 seconds
     * display as 5. For example 3725 gives "1:2:5", 65 gives "0:1:5" and 3 gives "0:0:5". Only
     * motionTimerdata changes, never the timer value.
     */
    public void convertSecondToTime(int timer) {
        int hour = timer / 3600;
        int temp = timer - hour * 3600;
        int mins = temp / 60;
        int second = temp - mins * 60;
        if (hour == 0 && mins == 0 && second < 5) {
            second = 5;
        }
        String data = String.valueOf(hour) + ":" + String.valueOf(mins) + ":" + String.valueOf(second);
        motionTimerdata = data;
    }
    /**
     * Big-endian four-byte form; 300 gives {0, 0, 1, 44}.
     */
    public final byte[] intToByteArray(int value) {
        return new byte[]{
                (byte)(value >>> 24),
                (byte)(value >>> 16),
                (byte)(value >>> 8),
                (byte)value};
    }

    /**
     * Low 16 bits, high byte first: 300 gives {1, 44} and 65536 gives {0, 0}.
     */
    public final byte[] intTo2ByteArray(int value) {
        return new byte[]{
                (byte)(value >>> 8),
                (byte)value};
    }

    /**
     * Shows the battery type and level for DOOR-33 and PDQ-00. PDQ-00 without a reported type
     * shows "Alkaline"; "Mains" hides the icon and skips the level. Otherwise the stored level is
     * appended as a percentage and picks the icon; any earlier blinking is stopped first.
     */
    private void showBattery() {
        txtBatteryType = (TextView) findViewById(R.id.keeler_battery_type);
        imgBattery = (ImageView) findViewById(R.id.keeler_battery);
        isLowBatteryBlinking = false;
        blinkingLowBattery(false);
        String value = "",batteryValue="";
        batteryValue = SecuRemoteSmart.BDA.KeelerBattery;
        if(homeDeviceSerialNumber.startsWith("PDQ-00") && ( (batteryValue==null || batteryValue.length()==0))){
            batteryValue = "Alkaline";
        }

            if  ((batteryValue!=null && batteryValue.length()>0)){
                txtBatteryType.setText(batteryValue);
                if(batteryValue.equalsIgnoreCase("Mains")){
                    value = batteryValue;
                    value = value + "  ";
                    txtBatteryType.setText(value);
                    imgBattery.setVisibility(View.GONE);
                }
            }

        String b = appStorage.getDbhelper().getBatteryLevel(homeDeviceSerialNumber, 1).trim();
        if (!b.equalsIgnoreCase("")) {
            if (batteryValue!=null && !batteryValue.equalsIgnoreCase("Mains")) {
                int lev = Integer.parseInt(b);
                batteryValue = batteryValue + " "+lev + "%";

                // Rounds to the nearest ten: 47 gives 50 and 44 gives 40. Levels 21 to 30 are
                // forced to the 30 icon, so 22 shows 30 instead of 20; levels 11 to 20 also start
                // the blinking between the 20 and 0 icons.
                int ten = lev + 5;
                ten = (ten / 10) * 10;
                if (lev > 20 && lev <= 30) {
                    ten = 30;
                } if (lev > 10 && lev < 21){
                    isLowBatteryBlinking = true;
                    blinkingLowBattery(true);
                }
                displayBatteryLevel(ten);
                txtBatteryType.setText(batteryValue);
            }
        }
    }

    /**
     * Only multiples of ten from 0 to 100 have an icon; any other value leaves the current image.
     */
    private void displayBatteryLevel(int level) {
        switch (level) {
            case 0:
                imgBattery.setImageResource(R.drawable.battery_0);
                break;
            case 10:
                imgBattery.setImageResource(R.drawable.battery_10);
                break;
            case 20:
                imgBattery.setImageResource(R.drawable.battery_20);
                break;
            case 30:
                imgBattery.setImageResource(R.drawable.battery_30);
                break;
            case 40:
                imgBattery.setImageResource(R.drawable.battery_40);
                break;
            case 50:
                imgBattery.setImageResource(R.drawable.battery_50);
                break;
            case 60:
                imgBattery.setImageResource(R.drawable.battery_60);
                break;
            case 70:
                imgBattery.setImageResource(R.drawable.battery_70);
                break;
            case 80:
                imgBattery.setImageResource(R.drawable.battery_80);
                break;
            case 90:
                imgBattery.setImageResource(R.drawable.battery_90);
                break;
            case 100:
                imgBattery.setImageResource(R.drawable.battery_100);
                break;
        }
    }

    /**
     * Cached bridge actor; once set, performBridgeConficCommand does not rebuild it.
     */
    private PelmerenDeviceActor BDASRBridge;

    /**
     * Starts from an empty actor, then replaces it with the stored one keyed by deviceID from the
     * database table; if the key is missing BDASRBridge ends up null. When found, it is
     * reinitialised, given the device id stored for "RAS", and installed as SecuRemoteSmart.BDA,
     * so later queue calls target it.
     */
    private void makeandconnectBDA(String deviceID) {
        BDASRBridge = new PelmerenDeviceActor();
        Hashtable bdaService = appStorage.getDbhelper().getConnectedDeviceInfo(true, deviceID);
        if (bdaService != null && bdaService.size() > 0) {
            BDASRBridge = (PelmerenDeviceActor) bdaService.get(deviceID);
            if(BDASRBridge!=null) {
                BDASRBridge.initializVariable(appStorage);
                BDASRBridge.setvariable(deviceID, BDASRBridge.getmBluetoothGatt(), BDASRBridge.isExteriorEnable(), BDASRBridge.isAutoUnlockEnable(), BDASRBridge.isPaired(), BDASRBridge.getLogicalName(), BDASRBridge.getDeviceMacAddress());
                BDASRBridge.setDeviceId(appStorage.getDbhelper().getDeviceId("RAS"));
                SecuRemoteSmart.BDA = BDASRBridge;
            }
        }
    }

    /**
     * Registers the receiver again on every return, since several launchers unregister it first,
     * then handles the result by request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
        switch (requestCode) {
            // Request code 1111 is shared by the timer picker, the threshold picker and admin
            // validation; only picker results carry "type", so a validation result changes nothing
            // here.
            case 1111:
                if (data!=null) {
                    String mytype = data.getStringExtra("type");
                    if (mytype != null && mytype.equalsIgnoreCase("motiontimer")) {
                        if (data.getStringExtra("timer") != null) {
                            String type = data.getStringExtra("timer");
                            if (type != null) {
                                // A non-numeric "timer" extra would throw NumberFormatException
                                // here; the label is refreshed either way.
                                motionDiableTimer = Integer.parseInt(type);
                                convertSecondToTime(motionDiableTimer);
                                toggleSave(sprintsDevicesAllowSave());
                            }
                        }
                        txtMotionDiableTimer.setText("HMS :"+motionTimerdata);
                    }
                    if (mytype != null && mytype.equalsIgnoreCase("temprature")) {
                        if (data.getStringExtra("low") != null) {
                            thresholdValueLow = data.getStringExtra("low");
                        }
                        txtThresholdValueLow.setText("Low  :" + thresholdValueLow);
                        if (data.getStringExtra("high") != null) {
                            thresholdValueHigh = data.getStringExtra("high");
                        }
                        txtThresholdValueHigh.setText("High  :" + thresholdValueHigh);
                        toggleSave(sprintsDevicesAllowSave());
                    }
                }
                break;
            // Bluetooth refused: rows are rebuilt and Save disabled. In both cases the latch is
            // released and the save is not resent.
            case 2001:
                if (resultCode != RESULT_OK) {
                    initComponent();
                    toggleSave(false);
                    isAllowSave = false;
                } else {
                    isAllowSave = false;
                }
                break;
            // Returning from the about or access-code screen rebuilds the rows from stored values.
            case 2121:
                initializeDeviceSetting();
                break;
            // Only a changed type updates the label and rechecks Save through REFamillyAllowSave.
            case 2222:
                if (data != null) {
                    if (!networkConfigureType.equalsIgnoreCase(data.getStringExtra("type"))) {
                        networkConfigureType = data.getStringExtra("type");
                        setNetConfigValue(Integer.parseInt(networkConfigureType));
                        toggleSave(REFamillyAllowSave());
                    }
                }
                break;
            // LAN scan minutes from the timer screen; the family picks which check decides Save,
            // and families without one enable Save unconditionally.
            case 5555:
                if (data != null) {
                    lanScanTime = data.getStringExtra("WhatTime");
                    txtLanScan.setText(lanScanTime + " Minutes");
                    if (homeDeviceSerialNumber.startsWith("SRD-11") || homeDeviceSerialNumber.startsWith("SRD-22") || homeDeviceSerialNumber.startsWith("SRD-33") || homeDeviceSerialNumber.startsWith("SAF-11")||homeDeviceSerialNumber.startsWith("SAF-22") ) {
                        toggleSave(EKLAllowSave());
                    }else if (homeDeviceSerialNumber.startsWith("PDQ-00")) {
                        toggleSave(PDQAllowSave());
                    } else if (homeDeviceSerialNumber.startsWith("DOOR-33")) {
                        toggleSave(defaultAllowSave());
                    } else if (isRAS) {
                        toggleSave(RASAllowSave());
                    } else if(homeDeviceSerialNumber.startsWith("SRP-01")) {
                        toggleSave(sprintsDevicesAllowSave());
                    }else {
                        toggleSave(true);
                    }}
                break;
            // Auto-lock seconds from the picker; an empty value is ignored, SRD/SAF values below
            // 10 leave the label and Save state unchanged, and other families accept any value.
            case 6666:
                if (data != null) {
                    autoLockTime = data.getStringExtra("WhatTime");
                    if(!autoLockTime.equalsIgnoreCase("")){
                        if (homeDeviceSerialNumber.startsWith("SRD-11") || homeDeviceSerialNumber.startsWith("SRD-22") || homeDeviceSerialNumber.startsWith("SRD-33") || homeDeviceSerialNumber.startsWith("SAF-11")||homeDeviceSerialNumber.startsWith("SAF-22") ) {
                            if (Integer.parseInt(autoLockTime) >= 10) {
                                txtAutoLockTime.setText(autoLockTime + " Seconds");
                                toggleSave(EKLAllowSave());
                            }
                        } else {
                            txtAutoLockTime.setText(autoLockTime + " Seconds");
                            if (homeDeviceSerialNumber.startsWith("PDQ-00")) {
                                toggleSave(PDQAllowSave());
                            } else if (homeDeviceSerialNumber.startsWith("DOOR-33")) {
                                toggleSave(defaultAllowSave());
                            }else {
                                toggleSave(true);
                            }}
                    }
                }
                break;
            // Auto-connect minutes for RAS, shown in the reused auto-lock label.
            case 7777:
                if(data != null) {
                    autoConnectTime = data.getStringExtra("WhatTime");
                    txtAutoLockTime.setText(autoConnectTime + " Minutes");
                    toggleSave(RASAllowSave());
                }
                break;
            // Antenna choice, applied only on RESULT_OK; Save is enabled exactly when it differs
            // from the stored value.
            case 9999:
                if (resultCode == RESULT_OK) {
                    if(data != null) {
                        txAntennaValue = data.getIntExtra("antenavalue", 0);
                        setAntennaValueSettings();

                        if (txPreviousAntennaValue!=txAntennaValue){
                            toggleSave(true);
                        }else{
                            toggleSave(false);
                        }

                    }
                }
                break;
        }
    }

    /**
     * Created on the main thread with the activity, so posted runnables run there and may update
     * views.
     */
    private Handler lowBatteryHandler = new Handler();
    /**
     * Set by showBattery for levels 11 to 20; the runnable keeps re-posting itself while it is
     * true.
     */
    public boolean isLowBatteryBlinking = false;
    public boolean isLowBattery_0 = false;
    /**
     * Each run flips between the 20 and 0 images and re-posts itself one second later;
     * removeCallbacks before posting keeps only one pending copy. Once the flag is false, the next
     * run removes itself and stops.
     */
    private Runnable lowBatteryrunnable = new Runnable() {
        @Override
        public void run() {
            ApacheUtils.printDebugLog(Log.INFO, "low battery handler call ");
            if (isLowBatteryBlinking) {
                if (imgBattery != null) {
                    if (isLowBattery_0) {
                        isLowBattery_0 = false;
                        imgBattery.setImageResource(R.drawable.battery_20);
                    }else {
                        isLowBattery_0 = true;
                        imgBattery.setImageResource(R.drawable.battery_0);
                    }
                }
                if(lowBatteryrunnable!=null){
                    lowBatteryHandler.removeCallbacks(lowBatteryrunnable);
                }
                lowBatteryHandler.postDelayed(lowBatteryrunnable, 1000);
            } else {
                if(lowBatteryrunnable!=null){
                    lowBatteryHandler.removeCallbacks(lowBatteryrunnable);
                }
            }
        }
    };

    /**
     * Starts only when showBattery has already set the flag; onResume calls this with true, so
     * blinking resumes only if the last level read was low, and onPause stops it.
     */
    public void blinkingLowBattery(boolean isStart) {
        if (isStart && isLowBatteryBlinking) {
            lowBatteryHandler.postDelayed(lowBatteryrunnable, 1000);
        } else {
            if(lowBatteryrunnable!=null){
                lowBatteryHandler.removeCallbacks(lowBatteryrunnable);
            }
        }
    }

    /**
     * With unsaved changes a dialog opens where "Exit" discards and "Save" taps the title-bar
     * Save; a header of "Undefined error" means the server text is missing, so a fixed English
     * fallback is shown.
     */
    @Override
    public void onBackPressed() {
        if (isSettingChangeRemainingToSave) {
            ServerMessages meg = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_alert_exit_without_save");
            if (meg.getHeader().equalsIgnoreCase("Undefined error")) {
                showAlertDialog("Warning", "You have made some changes. Would you like to save new changes before exiting?", true,"ask_user_discard_changes");
            } else {
                showAlertDialog(meg.getHeader(), meg.getValue(), true,"ask_user_discard_changes");
            }
        } else {
            unrRgistered();
            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        unrRgistered();
        super.onDestroy();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
     * swallowing it lets this be called before child screens, on exit and in onDestroy without
     * failing.
     */
    private void unrRgistered() {
        try {
            if (mGattUpdateReceiver != null) {
                unregisterReceiver(mGattUpdateReceiver);
            }
        } catch (final IllegalArgumentException e) {
            // Ignore
        } catch (final Exception e) {
            // Ignore
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume; what SRAppActive does is outside this screen.
        appStorage.SRAppActive();
        blinkingLowBattery(true);
    }


    @Override
    protected void onPause() {
        super.onPause();
        blinkingLowBattery(false);

    }

    private Dialog alertDialog;
    /**
     * Builds a non-cancellable dialog; isCancel false hides dialog_hide_layout. Type
     * "ask_user_discard_changes" relabels the buttons Exit and Save, and type "clearenergy" runs
     * clearEnergyData on OK; other types just close.
     */
    private void showAlertDialog(String title, String message, boolean isCancel,final String type) {
        alertDialog = new Dialog(this, R.style.SciterDialog);
        alertDialog.setContentView(R.layout.activity_dialog);
        alertDialog.setCancelable(false);
        TextView txtDiaTitle = (TextView) alertDialog.findViewById(R.id.dialog_title);
        txtDiaTitle.setText(title);
        TextView txtDiaMessage = (TextView) alertDialog.findViewById(R.id.dialog_content);
        txtDiaMessage.setText(message);
        Button btnDiaOk = (Button) alertDialog.findViewById(R.id.dialog_btn_ok);
        Button btnDiaCancel = (Button) alertDialog.findViewById(R.id.dialog_btn_cancel);

        if (!isCancel) {
            LinearLayout mainLaout= (LinearLayout)alertDialog.findViewById(R.id.dialog_hide_layout);
            mainLaout.setVisibility(View.GONE);
        }

        if(type!=null&&type.length()>0&&type.equalsIgnoreCase("ask_user_discard_changes")){
            btnDiaOk.setText("Exit");
            btnDiaCancel.setText("Save");
        }

        btnDiaOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if(type!=null&&type.length()>0) {
                    if (type.equalsIgnoreCase("clearenergy")) {
                        clearEnergyData();
                    }else if(type.equalsIgnoreCase("ask_user_discard_changes")){
                        unrRgistered();
                        finish();
                    }
                }
            }
        });
        btnDiaCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if(type!=null&&type.length()>0) {
                    if(type.equalsIgnoreCase("ask_user_discard_changes")){
                        txtHelp.callOnClick();
                    }
                }

            }
        });
        alertDialog.show();
    }

    /**
     * Queues MeeterReading with the single data byte 0x02 and starts it only when the device actor
     * is idle.
     */
    private void clearEnergyData() {
        OperationQueueModel operationQueueModel1 = new OperationQueueModel();
        operationQueueModel1.setOperationName("MeeterReading");
        byte[] bData1 = {0x02};
        operationQueueModel1.setData(bData1);
        SecuRemoteSmart.BDA.operationQueue.add(operationQueueModel1);
        if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
            SecuRemoteSmart.opeType = "";
            SecuRemoteSmart.BDA.deviceIsReadyForCommunication("MeeterReading", bData1);
        }
    }

    /**
     * Shows nothing unless the app reports itself running; the dialog is a separate activity
     * started with FLAG_ACTIVITY_NEW_TASK.
     */
    private void DisplayALert(String meg, String value, boolean isalert) {
        if (appStorage.isAppRunning()) {
            Intent mIntent = new Intent(this, DialogActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.putExtra("Title", meg);
            mIntent.putExtra("Content", value);
            mIntent.putExtra("isSingleButton", isalert);
            startActivity(mIntent);
        }
    }

    /**
     * Picks the hint text by the tapped info icon's id, replacing "Electronic Keypad" with
     * family-specific wording for SRD-33 and SAF serials, and falls back to the about-device hint
     * for unknown ids.
     */
    public void onInfoClick(View view) {
        String MeG = "";
        switch (view.getId()) {
            case R.id._antenna_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "antennaSelection").getValue();
                break;
            case R.id._lit_net_config:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "SRNetworkConfiguration").getValue();
                break;
            case R.id._motion_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "motionSensor").getValue();
                break;
            case R.id._exterior_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "exteriorButton").getValue();
                break;
            case R.id._keeler_battery_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "battery").getValue();
                break;
            case R.id._audio_info:
                if (isNewKeeler) {
                    MeG = Utils.getHintsByKey(screenModel.getHints(), "audio").getValue();
                } else if(homeDeviceSerialNumber.startsWith("SRD-33")){
                    MeG = MeG.replace("Electronic Keypad","FirstWatch");
                }
                else if(homeDeviceSerialNumber.startsWith("SAF-11") || homeDeviceSerialNumber.startsWith("SAF-22")){
                    MeG = MeG.replace("Electronic Keypad","Safe");
                }else {
                    MeG = Utils.getHintsByKey(screenModel.getHints(), "volumeControl").getValue();
                }
                break;
            case R.id._prog_code_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "programingCode").getValue();

                if(homeDeviceSerialNumber.startsWith("SRD-33")){
                    MeG = MeG.replace("Electronic Keypad","FirstWatch");
                }else if(homeDeviceSerialNumber.startsWith("SAF-11") || homeDeviceSerialNumber.startsWith("SAF-22")){
                    MeG = MeG.replace("Electronic Keypad","Safe");
                }
                break;
            case R.id._keypad_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "keypad").getValue();
                if(homeDeviceSerialNumber.startsWith("SRD-33")){
                    MeG = MeG.replace("Electronic Keypad","FirstWatch");
                }else if(homeDeviceSerialNumber.startsWith("SAF-11") || homeDeviceSerialNumber.startsWith("SAF-22")){
                    MeG = MeG.replace("Electronic Keypad","Safe");
                }

                break;
            case R.id._buzzer_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "volumeControl").getValue();
                if(homeDeviceSerialNumber.startsWith("SRD-33")){
                    MeG = MeG.replace("Electronic Keypad","FirstWatch");
                }else if(homeDeviceSerialNumber.startsWith("SAF-11") || homeDeviceSerialNumber.startsWith("SAF-22")){
                    MeG = MeG.replace("Electronic Keypad","Safe");
                }
                break;
            case R.id._autolock_info:
                if( homeDeviceSerialNumber.startsWith("SRD-11") || homeDeviceSerialNumber.startsWith("SRD-22") || homeDeviceSerialNumber.startsWith("SRD-33")|| homeDeviceSerialNumber.startsWith("SAF-11")||homeDeviceSerialNumber.startsWith("SAF-22")){
                    MeG = Utils.getHintsByKey(screenModel.getHints(), "autoLock534").getValue();
                    if(homeDeviceSerialNumber.startsWith("SRD-33")){
                        MeG = MeG.replace("Electronic Keypad","FirstWatch");
                    }else if(homeDeviceSerialNumber.startsWith("SAF-11") || homeDeviceSerialNumber.startsWith("SAF-22")){
                        MeG = MeG.replace("Electronic Keypad","Safe");
                    }
                }else{
                    MeG = Utils.getHintsByKey(screenModel.getHints(), "autoLock498").getValue();
                }


                break;
            case R.id._keeler_autolock_info:
                // The 449 hint needs RAS or PDQ-00 with network configuration shown; SRD/SAF,
                // DOOR-33 and all other serials each have their own hint key.
                if ((homeDeviceSerialNumber.startsWith("RAS")|| homeDeviceSerialNumber.startsWith("PDQ-00")) && isShowNetworkConfi) {
                    MeG = Utils.getHintsByKey(screenModel.getHints(), "autoLockTimer449").getValue();
                }else if(homeDeviceSerialNumber.startsWith("SRD-11") || homeDeviceSerialNumber.startsWith("SRD-22") || homeDeviceSerialNumber.startsWith("SRD-33") || homeDeviceSerialNumber.startsWith("SAF-11")|| homeDeviceSerialNumber.startsWith("SAF-22")) {
                    MeG = Utils.getHintsByKey(screenModel.getHints(), "autoLockTimer535").getValue();
                }else if(  homeDeviceSerialNumber.startsWith("DOOR-33")){
                    MeG = Utils.getHintsByKey(screenModel.getHints(), "autoLockTimer541").getValue();
                } else {
                    MeG = Utils.getHintsByKey(screenModel.getHints(), "autoLockTimer505").getValue();
                }

                break;
            case R.id._vacation_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "vacationMode").getValue();
                if(homeDeviceSerialNumber.startsWith("SRD-33")){
                    MeG = MeG.replace("Electronic Keypad","FirstWatch");
                }else if(homeDeviceSerialNumber.startsWith("SAF-11") || homeDeviceSerialNumber.startsWith("SAF-22")){
                    MeG = MeG.replace("Electronic Keypad","Safe");
                }
                break;
            case R.id._lan_scan_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "SRLANScanTimer").getValue();
                break;
            case R.id._lan_net_config:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "LANNetConfig").getValue();
                break;
            case R.id.motion_sensor_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "motionSensorInfo").getValue();
                break;
            case R.id.motion_detection_timer_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "motionDisableTimer").getValue();
                break;
            case R.id.light_sensor_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "ambientLightSensor").getValue();
                break;
            case R.id.temperature_sensor_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "temperatureSensor").getValue();
                break;
            case R.id.temperature_sensor_threshold_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "temperatureThreshold").getValue();
                break;
            case R.id.clear_energy_data_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "clearEnergyaData").getValue();
                break;
            case R.id.lhsrhs_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "lshRhsSelection").getValue();
                break;
            case R.id._spyprotection_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "Spyprotection").getValue();
                break;

            case R.id._about_proxy_device_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "removeAsso").getValue();
                break;
            case R.id._eventLog_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "EventLog").getValue();
                break;
            case R.id._keycode_lcd_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "ShowCodesOnLCD").getValue();
                break;
            case R.id._vibration_sensor_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "VibrationSensor").getValue();
                break;

            case R.id._delete_sr_device_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "deleteSRDevice").getValue();
                break;
            case R.id._about_sr_device_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "aboutSRDevice").getValue();
                break;
            case R.id._device_name_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "SRDeviceName").getValue();
                break;
            case R.id._location_info:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "setLocation").getValue();
                break;
            case R.id.iv_asso_info:
                if (!homeDeviceSerialNumber.startsWith("SRE-02")) {
                    MeG = Utils.getHintsByKey(screenModel.getHints(), "ProxyAssociated2").getValue();
                } else if(homeDeviceSerialNumber.startsWith("SRE-02")){
                    MeG = Utils.getHintsByKey(screenModel.getHints(), "ProxyAssociated3").getValue();
                } else if (!homeDeviceSerialNumber.startsWith("SRE-02")) {
                    MeG = Utils.getHintsByKey(screenModel.getHints(), "ProxyAssociated").getValue();
                } else {
                    MeG = Utils.getHintsByKey(screenModel.getHints(), "ProxyAssociated1").getValue();
                }
                break;
            default:
                MeG = Utils.getHintsByKey(screenModel.getHints(), "aboutSRDevice").getValue();
                break;
        }
        DisplayALert("Info", MeG, true);
    }

    /**
     * Yes/No dialog keyed by actionName: "askDelete" runs deleteMe, and "RemoveAssociation" sets
     * the progress text, shows it except for SRE-02, and calls removeAssociation. No only closes.
     */
    private void showRemoveWarningDialog(String warningTitle, String warningMessage, final String actionName) {
        final Dialog dialog = new Dialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        dialog.setCancelable(false);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.dialog_content);
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        Button btnDetail = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
        txtTitle.setText(warningTitle);
        txtMessage.setText(warningMessage);
        btnDetail.setText("No");
        btnOk.setText("Yes");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if(actionName.equalsIgnoreCase("askDelete")){
                    deleteMe();
                }else if(actionName.equalsIgnoreCase("RemoveAssociation")){
                    if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
                        progressMsg = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_removing_asso").getValue();
                    }else {
                        progressMsg = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_connecting").getValueDevice();
                    }
                    if(homeDeviceSerialNumber!=null&&!homeDeviceSerialNumber.startsWith("SRE-02")){
                        showProgressBar(progressMsg,true);
                    }
                    removeAssociation();
                }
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
     * Marks the removal as explicit and queues RemoveAssociationInfo with auth bypass; it starts
     * through the SRO-aware call only when idle, and the outcome arrives as
     * ACTION_GET_ASSO_DEVICE.
     */
    private void removeAssociation() {
        if (SecuRemoteSmart.BDA!=null) {
            SecuRemoteSmart.BDA.isExplicitRemove = true;
            OperationQueueModel operationQueueModel = new OperationQueueModel();
            operationQueueModel.setOperationName("RemoveAssociationInfo");
            operationQueueModel.setAuthByPass(true);
            SecuRemoteSmart.BDA.operationQueue.add(operationQueueModel);
            if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                ApacheUtils.printDebugLog(Log.WARN, "RemoveAssociationInfo device");
                SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("RemoveAssociationInfo", null,SecuRemoteSmart.BDA.isConnectUsingSRO);
            }
        }
    }


    /**
     * Exceptions are logged to the app log file instead of being shown; the outcome otherwise
     * arrives through onValidateCompleted.
     */
    protected void validateLoginOnline(String mSerialNumber) {
        try {
            validateLogin = new ValidateLogin(this, mSerialNumber, null);
            validateLogin.validateLoginOnline();
        } catch (Exception e) {
            e.printStackTrace();
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SRSmartDeviceSettingsActivity", "Validate login Online: Exception = " + e.getMessage());
        }
    }


    /**
     * Success resumes the pending admin action; failure alerts only when there is an error text.
     */
    @Override
    public void onValidateCompleted(boolean statusCode, String errorMsg) {
        if (statusCode) {
            manageAdminValidateResponse();
        } else if(errorMsg!=null&&errorMsg.length()>0){
            DisplayALert(getString(R.string.smart_alert),errorMsg,true);
        }
    }

    /**
     * Deletes the device through the DeregisterSRDevice web call, which needs the network, a
     * validated admin and an account matching the device's stored AccountID. A mismatch refreshes
     * or clears the admin details and reopens validation under request code 1111; a server yes
     * triggers local cleanup after half a second.
     */
    private void deleteMe() {
        boolean flage = ApacheUtils.isNetworkAvailable(SRSmartDeviceSettingsActivity.this);
        if (flage) {
            if (appStorage.isAdminValidated()) {
                String serinumber = homeDeviceSerialNumber;
                if (serinumber != null) {
                    String accId = appStorage.getDbhelper().getFieldWebDevice("AccountID", serinumber);
                    if (appStorage.getAccountId() != null && accId != null && appStorage.getAccountId().equals(accId)) {

                        if(homeDeviceSerialNumber.startsWith("SRB-33")){
                            showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_deleting_srbridge").getValueBridge(),false);
                        }else {
                            showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(),"smart_progrss_deleting_srdevice").getValueDevice(),false);
                        }

                        SecuRemoteRequest request = new SecuRemoteRequest();
                        request.setProtocolVer(getString(R.string.smart_protocol));
                        UserDevice device = new UserDevice();
                        device.setId(Utils.getUdid().replaceAll("-", ""));
                        device.setAppPlatform(getString(R.string.smart_device));
                        device.setAppVersion(getString(R.string.smart_app_version));
                        request.setUserDevice(device);

                        Request getDeviceTime = new Request();
                        getDeviceTime.setId(ApacheUtils.getRequestId());
                        getDeviceTime.setType("DeregisterSRDevice");
                        DeregisterSRDevice deregisterSRDevice = new DeregisterSRDevice();
                        // Uses the current admin id, or loads the one stored for the device's
                        // account when none is set.
                        if (appStorage.getAdminId() != null && appStorage.getAdminId().length() > 0) {
                            deregisterSRDevice.setAdminId(appStorage.getAdminId());
                        } else {
                            if (accId != null) {
                                String addId = appStorage.getDbhelper().getAdminIdValidatedAccounts(accId);
                                appStorage.setAdminId(addId);
                            }
                            deregisterSRDevice.setAdminId(appStorage.getAdminId());
                        }
                        deregisterSRDevice.setAccountId(accId);
                        deregisterSRDevice.setSerialNumber(serinumber);

                        getDeviceTime.setDeregisterSRDevice(deregisterSRDevice);
                        Requests requests = new Requests();
                        requests.setRequest(getDeviceTime);
                        request.setRequests(requests);
                        // Every required identifier is checked before sending; if any check fails,
                        // only the progress is dismissed.
                        if (ApacheUtils.checkParam("secuRemoteSmartApp Device ID", Utils.getUdid(), this)
                                && ApacheUtils.checkParam("newAccount Id", accId, this)
                                && ApacheUtils.checkParam("secuRemoteSmartApp.getAdminId", appStorage.getAdminId(), this)
                                && ApacheUtils.checkParam("newSerial Number", serinumber, this)
                                && ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), this)) {
                            if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SRSmartDeviceSettingsActivity", "WS [DeregisterSRDevice] : Called for - " + serinumber);
                            } else {
                                ApacheUtils.webRequestLogPrint(request);
                            }
                            appStorage.provideRequestApi().deregisterSRDevice(request, new Callback<SecuRemoteResponse>() {
                                @Override
                                public void success(SecuRemoteResponse responses, Response response) {
                                    if (responses != null) {

                                        ApacheUtils.webResponseLogPrint(responses);

                                        com.pelmeren.securemotesmartapp.wrappers.Response res = responses.getResponses().getResponse();
                                        if (res != null) {
                                            Result result = res.getResult();
                                            // The success flag is compared as the exact string
                                            // "True"; any other value counts as a server refusal.
                                            if (result.getSuccess().equals("True")) {
                                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SRSmartDeviceSettingsActivity", "WS [DeregisterSRDevice] : Got response = True.");
                                                // A connected device gets a disconnect-timer
                                                // broadcast first; the 500 ms delay gives it time
                                                // before local deletion and navigation.
                                                if (SecuRemoteSmart.BDA!=null&&SecuRemoteSmart.BDA.isConnected()){
                                                    SecuRemoteSmart.BDA.broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER",homeDeviceSerialNumber);
                                                }
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissProgress();
                                                        deleteSRDevice();
                                                    }
                                                },500);
                                            } else {
                                                dismissProgress();
                                                DisplayALert("Server Alert", result.getErrorMessage(), true);
                                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SRSmartDeviceSettingsActivity", "WS [DeregisterSRDevice] : Got response = False.");
                                                // On AdministratorInsufficientSecurity, admin
                                                // details are reloaded if this device is still
                                                // validated, otherwise admin and account state are
                                                // cleared.
                                                if (result.getError() != null && result.getError().equals("AdministratorInsufficientSecurity")) {
                                                    boolean amIV = appStorage.amIValidated(homeDeviceSerialNumber);
                                                    if (amIV) {
                                                        appStorage.setAdminDetails(homeDeviceSerialNumber);
                                                    } else {
                                                        appStorage.setAdminValidated(false);
                                                        appStorage.setAdminId("");
                                                        appStorage.setAccountId("");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {
                                    String errorMsg = "SRO Connection Failure";
                                    if (retrofitError != null) {
                                        errorMsg = retrofitError.getMessage();
                                    }
                                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SRSmartDeviceSettingsActivity", "WS [DeregisterSRDevice] : Failure response = " + errorMsg);
                                    dismissProgress();
                                    ServerMessages meg = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
                                    DisplayALert(meg.getHeader(), meg.getValue(), true);
                                }
                            });
                        }else {
                            dismissProgress();
                        }
                    } else {
                        boolean amIV = appStorage.amIValidated(homeDeviceSerialNumber);
                        if (amIV) {
                            appStorage.setAdminDetails(homeDeviceSerialNumber);
                        } else {
                            appStorage.setAdminValidated(false);
                            appStorage.setAdminId("");
                            appStorage.setAccountId("");
                        }
                        Intent intentValidate = new Intent(SRSmartDeviceSettingsActivity.this, ValidateAdminDetails.class);
                        startActivityForResult(intentValidate, 1111);
                    }
                }
            } else {
                Intent intentValidate = new Intent(SRSmartDeviceSettingsActivity.this, ValidateAdminDetails.class);
                startActivityForResult(intentValidate, 1111);
            }
        } else {
            ServerMessages meg = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable");
            DisplayALert(meg.getHeader(), meg.getValue(), true);
        }
    }

    /**
     * Removes the device locally after the server agreed: auto-unlock off for PAD serials,
     * preferences cleared, geofence removal started, database rows deleted. When the account has
     * no devices left, its validation is dropped too. The task is then cleared and restarted on
     * the first remaining device, or on the splash screen when none remain.
     */
    private void deleteSRDevice() {
        if (homeDeviceSerialNumber != null) {

            if(homeDeviceSerialNumber.startsWith("PAD")){
                if (SecuRemoteSmart.BDA != null) {
                    SecuRemoteSmart.BDA.setAutoUnlockEnable(false);
                }
                appStorage.getDbhelper().updateAutoUnlockSetting(homeDeviceSerialNumber, 0);
            }

            clearpreference(homeDeviceSerialNumber);

            if (appStorage.getDbhelper().isDeviceExistsForGeofence(homeDeviceSerialNumber)) {
                Intent removalService = new Intent(SRSmartDeviceSettingsActivity.this, GeofenceRemovalService.class);
                removalService.putExtra("PassedDevice", homeDeviceSerialNumber);
                startService(removalService);
            }

            appStorage.getDbhelper().deleteDeviceFromBLEandWeb(appStorage.getAccountId(), homeDeviceSerialNumber, true);

            if(homeDeviceSerialNumber.startsWith("PAD")){
                appStorage.backgroundScanSRDeviceList = appStorage.getDbhelper().getPadDevicesList();
            }

            if (appStorage.getAccountId() != null && appStorage.getAccountId().length() > 0 && appStorage.getDbhelper().getDeviceCounts(appStorage.getAccountId()) < 1) {
                appStorage.getDbhelper().deletedValidatedAccounts(appStorage.getAccountId());
                appStorage.setAdminValidated(false);
                appStorage.setAdminId("");
                appStorage.setAccountId("");
            }

            List<String> existDevicesList = appStorage.getDbhelper().existSRDevicesList(true);

            if (existDevicesList != null && existDevicesList.size() > 0) {
                Intent i = new Intent(SRSmartDeviceSettingsActivity.this, SecuRemoteSmart.class);
                i.putExtra("ismultidevice", false);
                i.putExtra("serialnumber", existDevicesList.get(0));
                i.putExtra("isFromBackground", false);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            } else {
                Intent i = new Intent(SRSmartDeviceSettingsActivity.this, SplashScreen.class);
                i.putExtra("issplacescreload", true);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }
        }
    }

    /**
     * Removes the per-serial activation keys; DEVKIT serials also lose keys built from string
     * resources with spaces removed plus "_" and the serial. apply writes the changes in the
     * background.
     */
    private void clearpreference(String serialNumber) {
        SharedPreferences.Editor editor = appStorage.getPreferences().edit();
        editor.remove("givealertforactivated_" + serialNumber);
        editor.remove("activated_" + serialNumber);
        editor.remove("givealertfordeactivated_" + serialNumber);
        if (serialNumber.startsWith("DEVKIT")) {
            editor.remove(getString(R.string.relay).replace(" ", "") + "_" + serialNumber);
            editor.remove(getString(R.string.solenoid).replace(" ", "") + "_" + serialNumber);
            editor.remove(getString(R.string.motor).replace(" ", "") + "_" + serialNumber);
            editor.remove(getString(R.string.lightcontrol).replace(" ", "") + "_" + serialNumber);
        }
        editor.apply();
    }
}
