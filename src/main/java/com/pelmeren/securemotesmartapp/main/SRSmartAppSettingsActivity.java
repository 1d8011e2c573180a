/*
 * Shows and edits the app settings for the device chosen as home. The serial number is resolved
 * once in onCreate and then decides which setting rows appear; each row's switch state is read
 * from the connected-device database and written back to it on every click. Some toggles also push
 * the change to the shared device object SecuRemoteSmart.BDA or send a broadcast. Portal rows
 * store a destination in navigateTo, which is opened only after admin validation: a validation
 * screen, an online check, or neither. A broadcast receiver registered in onCreate shows a
 * connecting progress dialog while the device link is not ready and dismisses it on the
 * disconnect-timer action.
 */
package com.pelmeren.securemotesmartapp.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.activity.DeviceHistoryActivity;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ScreenModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.SsdkVendorCheck;
import com.samsung.android.sdk.pass.Spass;

/**
 * This class is used for App Settings
 */
public class SRSmartAppSettingsActivity extends
        BaseActivity implements
        View.OnClickListener,
        ValidateLogin.OnvalidateSuccessListener {
    /**
     * Hint texts for this screen, looked up by key in onInfoClick.
     */
    private ScreenModel screenModel;
    private TextView tv_watt_unit;
    private SecuRemoteSmartApp appStorage;
    LinearLayout ll_push_notification, ll_access_control,
            ll_device_enable_disable,
            ll_acc_profile_update;
    /**
     * Switch states for the proximity, auto-connect, auto-unlock and user-PIN rows. Each click
     * handler flips its flag, then uses the new value to pick the on or off image and the 0 or 1
     * stored in the database.
     */
    private boolean isProximity = false;
    private boolean isAutoConnect = false;
    private boolean isAutoUnlock = false;
    private boolean isUserPinEnabled = false;
    /**
     * Serial of the device whose settings are shown, set by checkHomeSerialNumber. When no source
     * supplies one it stays empty, and then no prefix branch in componentManagement matches.
     */
    private String homeDeviceSerialNumber = "";
    /**
     * Alias of the home device; when it is non-empty it is put in front of the toast and progress
     * messages.
     */
    private String homeDeviceAlisName = "";
    /**
     * Current authentication-preference text: loaded from the database, replaced by the picker
     * result and saved back by setValidateValue.
     */
    private String validateValue = "";
    /**
     * Remembers which portal row was clicked, so the choice survives the asynchronous validation
     * steps. It is empty until a row is clicked, and manageAdminValidateResponse ignores values it
     * does not recognise.
     */
    public String navigateTo = "";
    /**
     * Kept so that dismissProgress can cancel the connecting dialog shown by the receiver.
     */
    private ProgressColors progressColors;
    private MessagesModel messagesModel, messagesModelProgress;
    private TextView txtValidate;
    /**
     * Request code for the validation-method picker. onActivityResult matches it alongside the
     * literal codes 2222 (admin validation) and 5555 (watt unit).
     */
    public final int CALLBACK_VALIDATION_METHOD = 9999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed first so that failures in the setup below also reach ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_sr_smart_app_settings);
        // Publishes this activity through a static field that other code in the app reads.
        SecuRemoteSmart.currentActivityContext = this;
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        // The message and hint models are loaded before any handler that looks up keys in them can
        // run.
        messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
        screenModel = SecuRemoteSmartApp.get(this).getScreenHints("AppSetting");
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
        // Must run before initComponent and componentManagement, because both branch on
        // homeDeviceSerialNumber.
        checkHomeSerialNumber();
        // The receiver registered here is unregistered in onBackPressed.
        registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
        initComponent(homeDeviceSerialNumber);
        componentManagement();
    }

    /**
     * Resolves the home serial in priority order: the saved preference, then the static
     * home_screen_device_name, then the serial of the current device object. For example, an empty
     * preference with home_screen_device_name set uses that name. The alias is then looked up for
     * whatever serial resulted, even an empty one.
     */
    private void checkHomeSerialNumber() {
        homeDeviceSerialNumber = appStorage.getPreferences().getString("home_screen_device_name", "");
        if (homeDeviceSerialNumber == null || homeDeviceSerialNumber.length() <= 0) {
            if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.length() > 0) {
                homeDeviceSerialNumber = SecuRemoteSmart.home_screen_device_name;
            } else if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getDeviceSerialNumber() != null) {
                homeDeviceSerialNumber = SecuRemoteSmart.BDA.getDeviceSerialNumber();
            }
        }
        homeDeviceAlisName = appStorage.getDbhelper().getAliasName(homeDeviceSerialNumber);
    }

    /**
     * Wires up the title bar, the user-PIN rows, the validation row and the four portal rows; the
     * portal rows share this activity's onClick.
     */
    private void initComponent(String passingSerialNumber) {
        TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
        TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
        TextView txtHelp = (TextView) findViewById(R.id.title_bar_help);
        txtBack.setText(getString(R.string.smart_back));
        txtTitle.setText(getString(R.string.navAppSettings));
        txtHelp.setVisibility(View.INVISIBLE);
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The set-PIN row opens AskPinActivity for a user PIN and names UserPINSetting as the
        // class to continue with. Some device families hide this row below.
        final LinearLayout relDeviceSetUserPin = (LinearLayout) findViewById(R.id.sr_device_set_user_pin);
        relDeviceSetUserPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent askPinIntent = new Intent(SRSmartAppSettingsActivity.this, AskPinActivity.class);
                askPinIntent.putExtra("PinType", "User");
                askPinIntent.putExtra("ClassName", UserPINSetting.class.getCanonicalName());
                startActivity(askPinIntent);
            }
        });
        // Serials starting with DEVKIT, SRB-33, SRD-01, SRE-01 or SRE-02 get no user-PIN rows, and
        // only DEVKIT also shows the remote operation mode row. A serial starting with SRP-01
        // falls to the else branch and gets the PIN switch.
        if (passingSerialNumber != null && (passingSerialNumber.startsWith("DEVKIT") || passingSerialNumber.startsWith("SRB-33") || passingSerialNumber.startsWith("SRD-01") || passingSerialNumber.startsWith("SRE-01") || passingSerialNumber.startsWith("SRE-02"))) {
            LinearLayout userPinLayout = (LinearLayout) findViewById(R.id.sr_device_user_pin);
            userPinLayout.setVisibility(View.GONE);
            relDeviceSetUserPin.setVisibility(View.GONE);
            if (passingSerialNumber.startsWith("DEVKIT")) {
                LinearLayout remoteOperationModeLayout = (LinearLayout) findViewById(R.id.devkit_remote_operation_layout);
                remoteOperationModeLayout.setVisibility(View.VISIBLE);
                remoteOperationModeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent remoteOperationModeIntent = new Intent(SRSmartAppSettingsActivity.this, DevKitOperationModeActivity.class);
                        startActivity(remoteOperationModeIntent);
                    }
                });
            }
        } else {
            final ImageView imgUserPinSwitch = (ImageView) findViewById(R.id.user_pin_switch);
            // The setting is stored as an integer, and only 1 means enabled; 0 or any other value
            // shows the switch off.
            int userPinValue = appStorage.getDbhelper().getIntFieldConnectedDevice("UserPinEnable", passingSerialNumber);
            isUserPinEnabled = (userPinValue == 1) ? true : false;
            imgUserPinSwitch.setImageResource(isUserPinEnabled ? R.drawable.on_btn : R.drawable.off_btn);
            imgUserPinSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isUserPinEnabled) {
                        isUserPinEnabled = false;
                        imgUserPinSwitch.setImageResource(R.drawable.off_btn);
                    } else {
                        isUserPinEnabled = true;
                        imgUserPinSwitch.setImageResource(R.drawable.on_btn);
                    }
                    // The new flag is saved on each click; there is no separate save step.
                    appStorage.getDbhelper().updateCommanConnectedDeviceData("UserPinEnable", isUserPinEnabled ? 1 : 0, passingSerialNumber);
                }
            });
        }

        LinearLayout validation_layout = (LinearLayout) findViewById(R.id.validation_layout);
        txtValidate = (TextView) findViewById(R.id.txtValidate);
        // The validation row is shown only when isFingerPrintSupported reports fingerprint
        // support; otherwise it is hidden.
        if (isFingerPrintSupported()) {
            validateValue = appStorage.getDbhelper().getFieldConnectedDevice("ValidationValue", homeDeviceSerialNumber);
            txtValidate.setText(validateValue);
            validation_layout.setVisibility(View.VISIBLE);
            validation_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reuses TxPowerSettingsActivity as a picker: istxpower false with
                    // isValidateSelection true selects the validation mode, and the current value
                    // is passed along. The choice comes back under CALLBACK_VALIDATION_METHOD.
                    Intent antennaValueIntent = new Intent(SRSmartAppSettingsActivity.this, TxPowerSettingsActivity.class);
                    antennaValueIntent.putExtra("istxpower", false);
                    antennaValueIntent.putExtra("isValidateSelection", true);
                    antennaValueIntent.putExtra("validateValue", validateValue);
                    startActivityForResult(antennaValueIntent, CALLBACK_VALIDATION_METHOD);
                }
            });
        } else {
            validation_layout.setVisibility(View.GONE);
        }
        // Portal rows; their clicks go to onClick(View) below, which leads to validation and then
        // the portal.
        ll_push_notification = (LinearLayout) findViewById(R.id.ll_push_notification);
        ll_access_control = (LinearLayout) findViewById(R.id.ll_access_control);
        ll_device_enable_disable = (LinearLayout) findViewById(R.id.ll_device_enable_disable);
        ll_acc_profile_update = (LinearLayout) findViewById(R.id.ll_acc_profile_update);
        ll_push_notification.setOnClickListener(this);
        ll_access_control.setOnClickListener(this);
        ll_device_enable_disable.setOnClickListener(this);
        ll_acc_profile_update.setOnClickListener(this);
    }

    /**
     * Shows the rows that belong to the home serial's device family. RAS gets proximity and
     * auto-connect, PAD gets auto-unlock, and SRP-01 gets the watt display on new enough firmware.
     * Every serial then goes through the notification check.
     */
    private void componentManagement() {
        if (homeDeviceSerialNumber.startsWith("RAS")) {
            LinearLayout proximityLayout = (LinearLayout) findViewById(R.id.proximity_layout);
            proximityLayout.setVisibility(View.VISIBLE);
            LinearLayout autoConnectLayout = (LinearLayout) findViewById(R.id.auto_connect_layout);
            autoConnectLayout.setVisibility(View.VISIBLE);
            final ImageView imgProximityOnOff = (ImageView) findViewById(R.id.proximity_on_off);
            final ImageView imgAutoConnectOnOff = (ImageView) findViewById(R.id.autoconnect_on_off);
            String proximityNumber = appStorage.getDbhelper().getFieldConnectedDevice("IsProximityEnable", homeDeviceSerialNumber);
            // Only the stored string "1" enables proximity; "0", an empty string or any other text
            // leaves it off.
            isProximity = (proximityNumber.trim().length() > 0 && proximityNumber.equalsIgnoreCase("1")) ? true : false;
            imgProximityOnOff.setImageResource(isProximity ? R.drawable.on_btn : R.drawable.off_btn);
            imgProximityOnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isProximity) {
                        isProximity = false;
                        imgProximityOnOff.setImageResource(R.drawable.off_btn);
                    } else {
                        isProximity = true;
                        imgProximityOnOff.setImageResource(R.drawable.on_btn);
                    }
                    // The change goes to the live device object first and then to the database.
                    SecuRemoteSmart.BDA.setProximityEnable(isProximity);
                    appStorage.getDbhelper().updateProximitySetting(homeDeviceSerialNumber, isProximity ? 1 : 0);
                    // Only when the link is connected, no local operation is running and
                    // isConectionDone is set, isWriteRange is raised before the remote RSSI read
                    // is requested. The flag is therefore already in place when the read result
                    // arrives.
                    if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
                        if (!SecuRemoteSmart.BDA.isLocalOpeRunning() && SecuRemoteSmart.BDA.isConectionDone) {
                            SecuRemoteSmart.BDA.isWriteRange = true;
                            SecuRemoteSmart.BDA.getmBluetoothGatt().readRemoteRssi();
                        }
                    }
                }
            });
            // Auto-connect is stored only in the database; unlike proximity, it is not pushed to
            // the device object.
            isAutoConnect = (appStorage.getDbhelper().getIntFieldConnectedDevice("AutoConnectEnable", homeDeviceSerialNumber) == 1);
            imgAutoConnectOnOff.setImageResource(isAutoConnect ? R.drawable.on_btn : R.drawable.off_btn);
            imgAutoConnectOnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAutoConnect) {
                        isAutoConnect = false;
                        imgAutoConnectOnOff.setImageResource(R.drawable.off_btn);
                    } else {
                        isAutoConnect = true;
                        imgAutoConnectOnOff.setImageResource(R.drawable.on_btn);
                    }
                    appStorage.getDbhelper().updateCommanConnectedDeviceData("AutoConnectEnable", isAutoConnect ? 1 : 0, homeDeviceSerialNumber);
                }
            });
        } else if (homeDeviceSerialNumber.startsWith("PAD")) {
            LinearLayout autoUnlocklayout = (LinearLayout) findViewById(R.id.sr_device_auto_unlock);
            autoUnlocklayout.setVisibility(View.VISIBLE);
            final ImageView imgAutoUnlock = (ImageView) findViewById(R.id.auto_unlock_on_off);
            // The initial auto-unlock state is read from the device object, not from the database
            // that the click handler writes to.
            isAutoUnlock = SecuRemoteSmart.BDA.isAutoUnlockEnable();
            imgAutoUnlock.setImageResource(isAutoUnlock ? R.drawable.on_btn : R.drawable.off_btn);
            imgAutoUnlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String str;
                    // Builds the confirmation toast, with the alias in front when one exists; the
                    // toast is shown before the state flips.
                    if (homeDeviceAlisName != null && homeDeviceAlisName.length() > 0) {
                        str = Messages.getAlisWithMessage(false, homeDeviceAlisName, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_Toast_SRDevice_setting_changed").getValueDevice());
                    } else {
                        str = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_Toast_SRDevice_setting_changed").getValueDevice();
                    }
                    // 0 is the short toast duration
                    ApacheUtils.showToast(SRSmartAppSettingsActivity.this, str, 0);
                    // Each branch updates, in order, the image, the device object when one exists,
                    // and the database with 0 or 1.
                    if (isAutoUnlock) {
                        isAutoUnlock = false;
                        imgAutoUnlock.setImageResource(R.drawable.off_btn);
                        if (SecuRemoteSmart.BDA != null) {
                            SecuRemoteSmart.BDA.setAutoUnlockEnable(false);
                        }
                        appStorage.getDbhelper().updateAutoUnlockSetting(homeDeviceSerialNumber, 0);
                    } else {
                        isAutoUnlock = true;
                        imgAutoUnlock.setImageResource(R.drawable.on_btn);
                        if (SecuRemoteSmart.BDA != null) {
                            SecuRemoteSmart.BDA.setAutoUnlockEnable(true);
                        }
                        appStorage.getDbhelper().updateAutoUnlockSetting(homeDeviceSerialNumber, 1);
                    }
                    // The same action is also broadcast after a watt unit change in
                    // onActivityResult.
                    Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_AUTO_UNLOCK");
                    sendBroadcast(intent);
                }
            });
        } else if (homeDeviceSerialNumber.startsWith("SRP-01")) {
            LinearLayout sr_device_watt_display = (LinearLayout) findViewById(R.id.sr_device_watt_display);
            // The watt unit row appears only when checkFirmwareVersion returns 20103 or more; for
            // example, 20102 keeps the row hidden.
            if (checkFirmwareVersion() >= 20103) { // check for higher version
                tv_watt_unit = (TextView) findViewById(R.id.tv_watt_unit);
                tv_watt_unit.setText(appStorage.getDbhelper().getDisplayUnit(homeDeviceSerialNumber));
                sr_device_watt_display.setVisibility(View.VISIBLE);
                sr_device_watt_display.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent timerIntent = new Intent(SRSmartAppSettingsActivity.this, SRSmartTimerActivity.class);
                        timerIntent.putExtra("WhichType", "Watt");
                        // The current unit text goes out as WhatTime and comes back under the same
                        // key with request code 5555.
                        timerIntent.putExtra("WhatTime", tv_watt_unit.getText().toString());
                        startActivityForResult(timerIntent, 5555);
                    }
                });
            }
        }
        // Runs for every serial, after the family-specific rows.
        isEnableSetLocationAndNotification();
    }

    /**
     * Returns false below API 23, because the check requires SDK_INT above LOLLIPOP_MR1. On newer
     * systems, FingerprintManager hardware detection decides. If it finds none and SsdkVendorCheck
     * accepts the device, the Spass SDK is initialized and its feature 0 decides instead. Any
     * other exception gives false.
     */
    private boolean isFingerPrintSupported() {
        boolean isFingerprintSupported = false;
        FingerprintManager fingerprintManager;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                isFingerprintSupported = (fingerprintManager != null && fingerprintManager.isHardwareDetected()) ? true : false;
                if (!isFingerprintSupported) {
                    if (SsdkVendorCheck.isSamsungDevice()) {
                        Spass spass = new Spass();
                        try {
                            spass.initialize(this);
                            isFingerprintSupported = spass.isFeatureEnabled(0);
                        } catch (SsdkUnsupportedException e) {
                            // Samsung Pass not available, keep the previous result
                        } catch (UnsupportedOperationException e) {
                            // Samsung Pass not available, keep the previous result
                        }
                    }
                }
            } catch (Exception e) {
                ApacheUtils.printDebugLog(Log.WARN, "fingerprintManager =" + e.getMessage());
                e.printStackTrace();
                isFingerprintSupported = false;
            }
        }
        return isFingerprintSupported;
    }

    @Override
    protected void onResume() {
        super.onResume();
        appStorage.SRAppActive();
    }

    /**
     * Reads the stored softwareRevision string for the home serial and has Utils turn it into an
     * integer, which componentManagement compares with 20103.
     */
    public int checkFirmwareVersion() {
        int firmwareNumber = 0;
        String softwareVersion = appStorage.getDbhelper().getDeviceSoftwareProperties(homeDeviceSerialNumber, "softwareRevision");
        firmwareNumber = Utils.checksoftwareVerForAnySRDevice(softwareVersion);
        return firmwareNumber;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2222:
                // The admin screen's result code is not checked; the app-level validated flag
                // alone decides whether the pending navigateTo is opened.
                if (appStorage.isAdminValidated()) {
                    manageAdminValidateResponse();
                }
                break;

            case 5555:
                // The picked unit is shown and stored trimmed, then the auto-unlock action is
                // broadcast, just as after an auto-unlock toggle.
                tv_watt_unit.setText(data.getStringExtra("WhatTime"));
                appStorage.getDbhelper().updateWattDisplayUnit(homeDeviceSerialNumber, tv_watt_unit.getText().toString().trim());
                Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_AUTO_UNLOCK");
                sendBroadcast(intent);
                break;
            case CALLBACK_VALIDATION_METHOD:
                // Only an OK result that carries data replaces the value; cancelling keeps the
                // previous selection.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        validateValue = data.getStringExtra("validateValue");
                        setValidateValue();
                    }
                }
                break;
        }
    }

    private void setValidateValue() {
        // A null or empty value changes neither the displayed text nor the database.
        if (validateValue != null && validateValue.length() > 0) {
            ApacheUtils.printDebugLog(Log.WARN, "validate Value is " + validateValue);
            txtValidate.setText(validateValue);
            appStorage.getDbhelper().updateCommanConnectedDeviceDataString("ValidationValue", validateValue, homeDeviceSerialNumber);
        }
    }

    /**
     * Registered in onCreate with the GATT filter from Utils; only the two actions tested below
     * cause any work.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE".equals(action)) {
                // The connecting dialog is shown only when the device object exists and is either
                // not connected or not finished connecting. Without a device object nothing is
                // shown.
                if (SecuRemoteSmart.BDA != null && (!SecuRemoteSmart.BDA.isConnected() || !SecuRemoteSmart.BDA.isConectionDone)) {
                    String str;
                    if (homeDeviceAlisName != null && homeDeviceAlisName.length() > 0) {
                        str = Messages.getAlisWithMessage(true, homeDeviceAlisName, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_connecting").getValueDevice());
                    } else {
                        str = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_connecting").getValueDevice();
                    }
                    // Stored so that the disconnect-timer branch can dismiss it.
                    progressColors = ProgressColors.show(SRSmartAppSettingsActivity.this, str, false, true);
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
                // While isDisAllowCommandClear is set, the disconnect timer is ignored: scanning
                // keeps running and the dialog stays.
                if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isDisAllowCommandClear) {
                    return;
                }
                if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action) && SecuRemoteSmart.BDA != null) {
                    // Otherwise scanning is stopped, and then the dialog is dismissed.
                    SecuRemoteSmart.BDA.scanStartStop(false, false);
                }
                dismissProgress();
            }

        }
    };

    private void dismissProgress() {
        // Does nothing when no dialog was created or it is no longer showing.
        if (progressColors != null && progressColors.isShowing()) {
            progressColors.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Releases the receiver registered in onCreate before finishing.
        super.onBackPressed();
        if (mGattUpdateReceiver != null) {
            unregisterReceiver(mGattUpdateReceiver);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // Each portal row only records its destination; checkValidation then decides whether the
        // portal opens now or after validation.
        switch (v.getId()) {
            case R.id.ll_push_notification:
                navigateTo = "PushNotification";
                break;
            case R.id.ll_access_control:
                navigateTo = "AccessControl";
                break;
            case R.id.ll_device_enable_disable:
                navigateTo = "UserEnableDisable";
                break;
            case R.id.ll_acc_profile_update:
                navigateTo = "AccProfileUpdate";
                break;
        }
        // An unknown view id leaves the previous navigateTo in place before validation runs.
        checkValidation();
    }

    /**
     * There are three outcomes. Validated with isCheckValidation set opens the portal at once.
     * Validated but not yet checked runs the online check. Not validated opens
     * ValidateAdminDetails, whose return under 2222 continues in onActivityResult.
     */
    private void checkValidation() {
        if (appStorage.isAdminValidated()) {
            if (appStorage.isCheckValidation) {
                manageAdminValidateResponse();
            } else {
                validateLoginOnline(homeDeviceSerialNumber);
            }
        } else {
            Intent validateAdminIntent = new Intent(this, ValidateAdminDetails.class);
            startActivityForResult(validateAdminIntent, 2222);
        }
    }

    protected void validateLoginOnline(String passingSerialNumber) {
        try {
            // Passes this activity, which implements OnvalidateSuccessListener, so
            // onValidateCompleted handles the outcome. An exception while starting the check is
            // only printed and written to the log file.
            ValidateLogin validateLogin = new ValidateLogin(SRSmartAppSettingsActivity.this, passingSerialNumber, null);
            validateLogin.validateLoginOnline();
        } catch (Exception e) {
            e.printStackTrace();
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SRSmartSettingsActivity", "Validate login Online: Exception = " + e.getMessage());
        }
    }

    protected void manageAdminValidateResponse() {

        // Maps navigateTo to a title and a path appended after the redirect parameter of the
        // portal address. An unrecognised or empty navigateTo leaves title null, so nothing opens.
        if (navigateTo != null) {
            String title = null;
            String url = "https://portal.vendor.example?redirectAfterLogin=";
            if (navigateTo.equalsIgnoreCase("PushNotification")) {
                title = "Push Notification";
                // For example, home_screen_device_name SRB-33X gives Bridges/Details/SRB-33X, and
                // any other name N gives Devices/Details/N. This uses the static name, not the
                // homeDeviceSerialNumber resolved in onCreate.
                if (SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
                    url = url + "Bridges/Details/" + SecuRemoteSmart.home_screen_device_name;
                } else {
                    url = url + "Devices/Details/" + SecuRemoteSmart.home_screen_device_name;
                }
            } else if (navigateTo.equalsIgnoreCase("AccessControl")) {
                title = "Access Control";
                url = url + "AccessControl";
            } else if (navigateTo.equalsIgnoreCase("UserEnableDisable")) {
                title = "Device Enable/Disable";
                url = url + "Devices";
            } else if (navigateTo.equalsIgnoreCase("AccProfileUpdate")) {
                title = "Account Profile Update";
                url = url + "Account";
            }
            if (title != null) {
                gotoPortal(title, url);
            }
        }
    }

    @Override
    public void onValidateCompleted(boolean isValidated, String errorMsg) {
        // A failed validation with a null or empty message shows nothing.
        if (isValidated) {
            manageAdminValidateResponse();
        } else if (errorMsg != null && errorMsg.length() > 0) {
            displayAlert(getString(R.string.smart_alert), errorMsg, true);
        }
    }

    private void gotoPortal(String title, String url) {
        // With a network, the portal opens in DeviceHistoryActivity with title, address and serial
        // extras. Without one, the common-messages entry for an unreachable internet is shown
        // instead.
        if (ApacheUtils.isNetworkAvailable(this)) {
            Intent infoIntent = new Intent(this, DeviceHistoryActivity.class);
            infoIntent.putExtra("Title", title);
            infoIntent.putExtra("Url", url);
            infoIntent.putExtra("deviceserialnumber", SecuRemoteSmart.home_screen_device_name);
            startActivity(infoIntent);
        } else {
            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable");
            displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true);
        }
    }

    private void displayAlert(String title, String msg, boolean isSingleButton) {
        // Alerts are dropped when the app is not running; otherwise DialogActivity is started with
        // FLAG_ACTIVITY_NEW_TASK and given the title, text and button mode.
        if(appStorage.isAppRunning()) {
            Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", title);
            notificationActivityIntent.putExtra("Content", msg);
            notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
            startActivity(notificationActivityIntent);
        }
    }

    /**
     * Notification switch state, flipped and saved like the other toggles.
     */
    private boolean isNotificationOn = false;

    /**
     * Runs only when Messages.isAllowToSetLocation accepts the serial. Bridges then show the
     * notification switch, and other devices hide the row. When the serial is not accepted, the
     * row keeps the visibility set in the layout.
     */
    private void isEnableSetLocationAndNotification() {
        if (Messages.isAllowToSetLocation(homeDeviceSerialNumber)) {
            LinearLayout reslDeviceNotification = (LinearLayout) findViewById(R.id.sr_device_notification);
            if (appStorage.getDbhelper().isBridge(homeDeviceSerialNumber)) {
                reslDeviceNotification.setVisibility(View.VISIBLE);
                final ImageView imgNotificationOnOff = (ImageView) findViewById(R.id.notification_on_off);
                // Only 1 means on, and anything else means off; every click writes the flipped
                // value back as 1 or 0.
                int notificationValue = appStorage.getDbhelper().getIntFieldConnectedDevice("NotificationEnable", homeDeviceSerialNumber);
                isNotificationOn = (notificationValue == 1) ? true : false;
                imgNotificationOnOff.setImageResource(isNotificationOn ? R.drawable.on_btn : R.drawable.off_btn);
                imgNotificationOnOff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isNotificationOn) {
                            isNotificationOn = false;
                            imgNotificationOnOff.setImageResource(R.drawable.off_btn);
                        } else {
                            isNotificationOn = true;
                            imgNotificationOnOff.setImageResource(R.drawable.on_btn);
                        }
                        appStorage.getDbhelper().updateCommanConnectedDeviceData("NotificationEnable", isNotificationOn ? 1 : 0, homeDeviceSerialNumber);
                    }
                });
            } else {
                reslDeviceNotification.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Method for displaying information for particular field.
     *
     * @param view reference of the clicked field
     */
    public void onInfoClick(View view) {
        String message;
        // Maps each info button to a hint key, and any other id falls back to validationMethod.
        // The text is shown in a single-button alert titled Info.
        switch (view.getId()) {
            case R.id._autoconnect_info:
                message = Utils.getHintsByKey(screenModel.getHints(), "autoConnect").getValue();
                break;
            case R.id._proximity_info:
                message = Utils.getHintsByKey(screenModel.getHints(), "proximitySecurity").getValue();
                break;
            case R.id._notification_info:
                message = Utils.getHintsByKey(screenModel.getHints(), "notification").getValue();
                break;
            case R.id._auto_unlock_info:
                message = Utils.getHintsByKey(screenModel.getHints(), "autoUnlock").getValue();
                break;
            case R.id._remote_operation_info:
                message = Utils.getHintsByKey(screenModel.getHints(), "operationMode").getValue();
                break;
            case R.id._user_pin_info:
                message = Utils.getHintsByKey(screenModel.getHints(), "userPIN").getValue();
                break;
            case R.id._set_user_pin_info:
                message = Utils.getHintsByKey(screenModel.getHints(), "setUserPIN").getValue();
                break;
            case R.id._watt_display_info:
                message = Utils.getHintsByKey(screenModel.getHints(), "wattDisplayUnit").getValue();
                break;
            case R.id._validate_info:
                message = Utils.getHintsByKey(screenModel.getHints(), "authenticationPreference").getValue();
                break;
            default:
                message = Utils.getHintsByKey(screenModel.getHints(), "validationMethod").getValue();
                break;
        }
        displayAlert("Info", message, true);
    }
}
