/*
 * Collects a device's serial number, security token, name and optional location, then checks that
 * the device can be found over Bluetooth before sending the user on to account setup. A click on
 * the create or choose button checks the fields and makes sure Bluetooth is on. On API 23 and
 * above it first waits for a location check from CheckPermission. It then shows a progress dialog,
 * registers mDataReceiver and starts ScanRegisterDevicesInBackground with the serial. The receiver
 * reads the scan result and, using str_click, opens CreateAccountScreen, SelectAccount or
 * ValidateAdminDetails. str_click, message and mArrayList carry state from the click to the
 * receiver.
 */
package com.pelmeren.securemotesmartapp.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.ScanRegisterDevicesInBackground;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.DevKitModel;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;

import java.util.ArrayList;

public class SRDeviceScreen extends BaseActivity implements
        View.OnClickListener {
    /**
     * Request code whose result onActivityResult handles by forwarding the picked email, together
     * with the field values, to CreateAccountScreen.
     */
    public static final int chooseEmail = 1001;
    private EditText edtSerialNumber, edtSecurityToken, edtSrDeviceName, edtLocation;
    private TextView txtCreateAccount, txtBackScreen, txtHelp, txtChooseExistingAccount;
    private SeekBar seekbarTextSizeChange;
    private SharedPreferences sharedPreferences;
    private SecuRemoteSmartApp secuRemoteSmartApp;
    /**
     * Static, so it outlives this activity and is shared with any code that reads it; the receiver
     * overwrites it each time a scan reports a non-empty token.
     */
    public static String FactoryResetToken = "";
    private ProgressColors progressColors;
    /**
     * Null until startScanning first runs; the receiver checks for null before stopping the scan.
     */
    ScanRegisterDevicesInBackground scanRegisterDevicesInBackground;
    /**
     * Set from the intent extra "isalreadyaddedsrdevice" and false when the intent has no extras.
     */
    boolean isAleradyAddedSRDevices = false;

    /**
     * messagesModel supplies the device-not-found text and messagesModelProgress supplies the
     * searching text used by ShowProgress.
     */
    private MessagesModel messagesModel, messagesModelProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup handler for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.srdevicescreen);

        // Both models are loaded before initScreen so the later progress and alert code can look
        // up message keys in them.
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages(
                "commonMessages");
        messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages(
                "ProgressAndToast");
        // Stored in a static field, so other code that reads it sees this screen as the current
        // one.
        SecuRemoteSmart.currentActivityContext = this;
        secuRemoteSmartApp = SecuRemoteSmartApp.get(this);
        sharedPreferences = secuRemoteSmartApp.getPreferences();
        if (getIntent().getExtras() != null) {
            isAleradyAddedSRDevices = getIntent().getBooleanExtra(
                    "isalreadyaddedsrdevice", false);
        }
        // initScreen must run before setListener because setListener attaches listeners to the
        // views that initScreen finds.
        initScreen();
        setListener();
        Intent scanData = this.getIntent();
        // Scan values are filled in only when both extras are present; if only one is present,
        // both fields stay as the layout left them.
        if (scanData.hasExtra("serialNumber") && scanData.hasExtra("securityToken")) {
            UpdateUI(
                    scanData.getStringExtra("serialNumber"),
                    scanData.getStringExtra("securityToken"));
        }
    }

    /**
     * Init all the screen objects
     */
    private void initScreen() {
        edtSerialNumber = (EditText) findViewById(R.id.srdevicescreen_edtserialno);
        edtSecurityToken = (EditText) findViewById(R.id.srdevicescreen_edtsecuritytoken);
        edtSrDeviceName = (EditText) findViewById(R.id.srdevicescreen_edtsrdevicename);
        edtLocation = findViewById(R.id.srdevicescreen_edtlocation);
        txtCreateAccount = (TextView) findViewById(R.id.srdevicescreen_txtcreateaccount);
        txtBackScreen = (TextView) findViewById(R.id.srdevicescreen_backscreen);
        txtHelp = (TextView) findViewById(R.id.helps);
        seekbarTextSizeChange = (SeekBar) findViewById(R.id.seektextsize);
        txtChooseExistingAccount = findViewById(R.id.srdevicescreen_txtchooseaccount);
        // Runs before the seek bar listener is attached, so restoring the saved progress here does
        // not fire onProgressChanged.
        setPrefTextSize();
        seekbarTextSizeChange
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The size is saved only when the user lifts the finger, not on every
                        // step, under the same key that setPrefTextSize reads.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("SRDeviceScreenTextPref",
                                seekBar.getProgress());
                        editor.apply();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Only user drags resize the text; progress set from code, as in
                        // setPrefTextSize, reports fromUser false and is ignored here.
                        if (fromUser) {
                            // Size is 11 plus the progress, in sp as setTextSize(float) uses; for
                            // example progress 8 gives 19 and progress 0 gives 11. The location
                            // field is not resized.
                            float textSize = (float) (11.0 + progress);
                            edtSerialNumber.setTextSize(textSize);
                            edtSecurityToken.setTextSize(textSize);
                            edtSrDeviceName.setTextSize(textSize);
                        }
                    }
                });
    }

    private void setPrefTextSize() {
        // With no saved value the default progress of 8 gives a text size of 19.
        int progress = sharedPreferences.getInt("SRDeviceScreenTextPref", 8);
        float textSize = (float) (11.0 + progress);
        seekbarTextSizeChange.setProgress(progress);
        edtSerialNumber.setTextSize(textSize);
        edtSecurityToken.setTextSize(textSize);
        edtSrDeviceName.setTextSize(textSize);
    }

    private void setListener() {
        txtCreateAccount.setOnClickListener(this);
        txtBackScreen.setOnClickListener(this);
        txtHelp.setOnClickListener(this);
        txtChooseExistingAccount.setOnClickListener(this);
        // Both fields share one watcher, which checks both fields after a change to either one.
        edtSerialNumber.addTextChangedListener(checkPattern);
        edtSecurityToken.addTextChangedListener(checkPattern);
    }

    /**
     * Fill in the serial number and security token
     *
     * @param machineSerialNo pass serial number
     * @param securityToken   pass security token
     */
    private void UpdateUI(String machineSerialNo, String securityToken) {
        edtSerialNumber.setText(machineSerialNo);
        edtSecurityToken.setText(securityToken);
        // Both fields are made editable so the user can still correct the scanned values.
        edtSerialNumber.setEnabled(true);
        edtSecurityToken.setEnabled(true);
        // Focus moves to the name field, the first field the scan does not fill.
        edtSrDeviceName.requestFocus();
    }

    private void dismissProgress() {
        // progressColors is null until ShowProgress first runs, and the dialog is cancelled only
        // while it is showing.
        if (progressColors != null) {
            if (progressColors.isShowing())
                progressColors.cancel();
        }
    }

    /**
     * Show the searching progress message
     *
     * @param srdevicename pass SR device name
     * @param isShowCancel whether the progress can be cancelled
     */
    private void ShowProgress(String srdevicename, boolean isShowCancel) {
        String valueMessage = "";
        // With a non-empty name the searching text is combined with the name by
        // Messages.getAlisWithMessage; with a null or empty name the plain text is used.
        if (srdevicename != null && srdevicename.length() > 0) {
            valueMessage = Messages.getAlisWithMessage(
                    true,
                    srdevicename,
                    Utils.getMessagesByKey(
                            messagesModelProgress.getMessages(),
                            "smart_sr_back_searching").getValueDevice());
        } else {
            valueMessage = Utils.getMessagesByKey(
                    messagesModelProgress.getMessages(),
                    "smart_sr_back_searching").getValueDevice();
        }
        // The dialog is kept in a field so dismissProgress, called from the receiver and
        // onDestroy, can close it later.
        progressColors = ProgressColors.show(SRDeviceScreen.this, valueMessage,
                false, isShowCancel);
    }

    /**
     * Handle all the screen events
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.helps:
                intent = new Intent(this, HelpTopicActivity.class);
                startActivity(intent);
                break;
            case R.id.srdevicescreen_backscreen:
                onBackPressed();
                break;
            case R.id.srdevicescreen_txtcreateaccount:
                // str_click records which button started the scan; the receiver reads it when the
                // result arrives to choose the next screen.
                str_click = "create";
                // The scan list holds only the trimmed serial number and is passed to
                // ScanRegisterDevicesInBackground in startScanning.
                mArrayList = new ArrayList<String>();
                mArrayList.add(edtSerialNumber.getText().toString().trim());
                // The result is kept in a field because checkValidationForScanning reads it rather
                // than taking it as an argument.
                message = checkNullField();
                checkValidationForScanning();
                break;

            case R.id.srdevicescreen_txtchooseaccount:
                // Same steps as the create case; only the str_click value differs, which sends the
                // receiver down the account-selection path.
                str_click = "choose";
                mArrayList = new ArrayList<String>();
                mArrayList.add(edtSerialNumber.getText().toString().trim());
                message = checkNullField();
                checkValidationForScanning();
                break;

            default:
                break;
        }
    }

    private void checkValidationForScanning() {
        // An empty message means every field passed checkNullField.
        if (message.equalsIgnoreCase("")) {
            if (secuRemoteSmartApp.getBluetoothAdapter() != null) {
                // Bluetooth that is off triggers the system enable request with code 2001;
                // onActivityResult has no case for 2001, so after enabling no scan starts until
                // the user taps the button again.
                if (!secuRemoteSmartApp.getBluetoothAdapter().isEnabled()) {
                    Intent enableBtIntent = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent,
                            2001);
                } else {
                    // Greater than LOLLIPOP_MR1 means API 23 and up; scanning then waits for a
                    // RESULT_OK for request 1002 from CheckPermission.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        Intent location_permission = new Intent(
                                SRDeviceScreen.this,
                                CheckPermission.class);
                        location_permission.putExtra("permissiontype",
                                "location");
                        location_permission.putExtra(
                                "marshmallowlocationcheck",
                                "marshmallowlocationcheck");
                        location_permission.putExtra(
                                "marshmallowlocationcheck_scanning",
                                true);
                        startActivityForResult(location_permission,
                                1002);
                    } else {
                        startScanning();
                    }
                }
            } else {
                // Device does not support Bluetooth
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // When the app reports no adapter, the same enable request is sent as when
                // Bluetooth is off.
                startActivityForResult(enableBtIntent,
                        2001);
            }
        } else {
            // Shows the first failing field's message; no scan is started.
            DisplayALert(getString(R.string.smart_alert), message, true);
        }
    }

    /// start scanning for the entered device
    private void startScanning() {
        // The dialog can be cancelled, and its text includes the trimmed device name when one was
        // entered.
        ShowProgress(edtSrDeviceName.getText().toString().trim(),
                true);
        // From API 33, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app;
        // older versions use the overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mDataReceiver, Utils.makeUsesIntentFilter(),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mDataReceiver, Utils.makeUsesIntentFilter());
        }
        // The receiver is registered before the scan object is created so that no result broadcast
        // from the scan is missed.
        scanRegisterDevicesInBackground = new ScanRegisterDevicesInBackground(SRDeviceScreen.this, mArrayList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only RESULT_OK from the permission screen starts the scan; any other result leaves
            // the screen idle with no progress shown.
            case 1002:
                if (resultCode == RESULT_OK) {
                    startScanning();
                }
                break;

            case chooseEmail:
                if (resultCode == RESULT_OK) {
                    String ct_email = "";
                    // The email stays empty when the result has no data or lacks the
                    // "selecte_email" extra.
                    if (data != null && data.hasExtra("selecte_email")) {
                        ct_email = data.getStringExtra("selecte_email");
                    }
                    Intent createAccount = new Intent(SRDeviceScreen.this,
                            CreateAccountScreen.class);
                    createAccount.putExtra("serialNumber", edtSerialNumber.getText()
                            .toString().trim());
                    createAccount.putExtra("securityToken", edtSecurityToken
                            .getText().toString().trim());
                    createAccount.putExtra("srDeviceName", edtSrDeviceName
                            .getText().toString().trim());
                    createAccount.putExtra("srDeviceLocation", edtLocation
                            .getText().toString().trim());
                    createAccount.putExtra("EmailAddress", ct_email);
                    startActivity(createAccount);
                }
                break;

            // Result of SelectAccount or ValidateAdminDetails started by the receiver;
            // CreateAccountScreen opens only when "PressedYes" is true, and it then also receives
            // the returned email and password.
            case 100009:
                if (resultCode == RESULT_OK && data != null) {
                    boolean isPressedYes = data.getBooleanExtra(
                            "PressedYes", false);
                    if (isPressedYes) {
                        String passingEmail = data.getStringExtra("PassingEmail");
                        String passingPassword = data.getStringExtra("PassingPassword");

                        Intent createAccount = new Intent(SRDeviceScreen.this,
                                CreateAccountScreen.class);
                        createAccount.putExtra("serialNumber", edtSerialNumber.getText()
                                .toString().trim());
                        createAccount.putExtra("securityToken", edtSecurityToken
                                .getText().toString().trim());
                        createAccount.putExtra("srDeviceName", edtSrDeviceName
                                .getText().toString().trim());
                        createAccount.putExtra("srDeviceLocation", edtLocation
                                .getText().toString().trim());

                        createAccount.putExtra("PassingEmail", passingEmail);
                        createAccount.putExtra("PassingPassword", passingPassword);

                        startActivity(createAccount);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * These three fields are written by onClick and read later by checkValidationForScanning and
     * by the receiver when the scan result arrives.
     */
    private String str_click = "";
    private String message = "";
    ArrayList<String> mArrayList = null;


    /**
     * Returns the message for the first failing check in a fixed order: serial, token, name, then
     * location. It returns an empty string when all pass.
     */
    private String checkNullField() {
        String msg = "";
        // The empty checks use untrimmed text, so a serial of only spaces passes this check but
        // fails the length check of 16 and gets the valid-serial message instead.
        if (edtSerialNumber.getText().toString().equalsIgnoreCase("")) {
            msg = getString(R.string.smart_enter_serial_number);
        } else if (edtSerialNumber.getText().toString().trim().length() < 16) {
            msg = getString(R.string.smart_enter_valid_serial_number);
        } else if (!Messages.isSupportDevice(edtSerialNumber.getText()
                .toString()
                .trim(), true)) {
            msg = getString(R.string.smart_enter_valid_serial_number);
        } else if (edtSecurityToken.getText().toString().equalsIgnoreCase("")) {
            msg = getString(R.string.smart_enter_security_token);
        } else if (edtSecurityToken.getText().toString().trim().length() < 10) {
            msg = getString(R.string.smart_enter_valid_security_token);
        } else if (edtSrDeviceName.getText().toString().equalsIgnoreCase("")) {
            msg = getString(R.string.smart_enter_srdevice_name);
        } else if (edtSrDeviceName.getText().toString().trim().length() < 3) {
            msg = getString(R.string.smart_enter_srdevice_name_valid);
        } else if (edtLocation.getText().toString().trim().length() > 0) {
            if (edtLocation.getText().toString().trim().length() < 3) {
                msg = getString(R.string.smart_enter_srdevice_location_valid);
            }
        }
        return msg;
    }


    /**
     * Handles broadcasts from the background scan. A found token leads to the next screen; a
     * timeout or remove-progress event closes the dialog and stops the scan.
     */
    private final BroadcastReceiver mDataReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The send-data action is acted on only when "findtoken" equals "findtokenscan",
            // ignoring case; otherwise the progress dialog stays open.
            if ("com.pelmeren.hickorysmart.ACTION_SEND_DATA".equals(action)) {
                String findtoken = null;
                if (intent.getStringExtra("findtoken") != null) {
                    findtoken = intent
                            .getStringExtra("findtoken");
                }

                if (findtoken != null && findtoken.length() > 0
                        && findtoken.equalsIgnoreCase("findtokenscan")) {
                    dismissProgress();
                    String scansecuritytoken = "";
                    if (intent.getStringExtra("scansecuritytoken") != null) {
                        scansecuritytoken = intent
                                .getStringExtra("scansecuritytoken");
                    }
                    // A non-empty token means the device was found; an empty or missing token
                    // falls through to the not-found alert.
                    if (scansecuritytoken != null
                            && scansecuritytoken.length() > 0) {
                        // The token is stored before the fields are checked again, so it is kept
                        // even if the check below fails.
                        FactoryResetToken = scansecuritytoken;
                        if (str_click.equalsIgnoreCase("create")) {
                            // The fields are checked again because the user could have edited them
                            // while the scan ran.
                            String message = checkNullField();
                            if (message.equalsIgnoreCase("")) {
                                // The receiver is removed before leaving, so later scan broadcasts
                                // cannot start a second screen.
                                unremovedBrodcaster();
                                Intent createAccount = new Intent(
                                        SRDeviceScreen.this,
                                        CreateAccountScreen.class);
                                createAccount.putExtra("serialNumber",
                                        edtSerialNumber.getText().toString()
                                                .trim());
                                createAccount.putExtra("securityToken",
                                        edtSecurityToken.getText().toString()
                                                .trim());
                                createAccount.putExtra("srDeviceName",
                                        edtSrDeviceName.getText().toString()
                                                .trim());
                                createAccount.putExtra("srDeviceLocation",
                                        edtLocation.getText().toString()
                                                .trim());
                                startActivity(createAccount);
                            } else {
                                DisplayALert(getString(R.string.smart_warning), message, true);
                            }
                        } else if (str_click.equalsIgnoreCase("choose")) {
                            String message = checkNullField();
                            if (message.equalsIgnoreCase("")) {

                                // A non-empty home screen device name leads to a database lookup;
                                // without one the flow goes straight to ValidateAdminDetails.
                                String HomeScreenDevice_name = SecuRemoteSmart.home_screen_device_name;

                                if (HomeScreenDevice_name != null && HomeScreenDevice_name.trim().length() > 0) {
                                    // The account ID is looked up for the home screen device;
                                    // rememberMe stays 0 when no ID is found.
                                    String accountId = secuRemoteSmartApp.getDbhelper().getFieldWebDevice("AccountID", HomeScreenDevice_name);
                                    int rememberMe = 0;
                                    if (accountId != null && accountId.length() > 0) {
                                        rememberMe = secuRemoteSmartApp.getDbhelper().getRememberStatus(accountId);
                                    }
                                    ApacheUtils.printDebugLog(Log.DEBUG, "rememberMe " + rememberMe);
                                    ArrayList<DevKitModel> alist = new ArrayList<>();

                                    ArrayList<DevKitModel> alistResult = secuRemoteSmartApp.getDbhelper().getAccountList();
                                    // When the database holds at least one account, SelectAccount
                                    // starts with the field values, "isStart" true and request
                                    // code 100009, whose result onActivityResult handles.
                                    if (alistResult != null && alistResult.size() > 0) {
                                        alist = alistResult;
                                        if (rememberMe == 1) {
                                            Intent intent_selectAccount = new Intent(SRDeviceScreen.this, SelectAccount.class);
                                            intent_selectAccount.putExtra("SerialNumbers",
                                                    edtSerialNumber.getText().toString().trim());
                                            intent_selectAccount.putExtra("Tokens",
                                                    edtSecurityToken.getText().toString().trim());
                                            intent_selectAccount.putExtra("DeviceNames",
                                                    edtSrDeviceName.getText().toString().trim());
                                            intent_selectAccount.putExtra("srDeviceLocation",
                                                    edtLocation.getText().toString().trim());
                                            intent_selectAccount.putExtra("isStart", true);
                                            startActivityForResult(intent_selectAccount, 100009);
                                        } else {
                                            Intent intent_selectAccount = new Intent(SRDeviceScreen.this, SelectAccount.class);
                                            intent_selectAccount.putExtra("SerialNumbers", edtSerialNumber.getText().toString().trim());
                                            intent_selectAccount.putExtra("Tokens", edtSecurityToken.getText().toString().trim());
                                            intent_selectAccount.putExtra("DeviceNames", edtSrDeviceName.getText().toString().trim());
                                            intent_selectAccount.putExtra("isStart", true);
                                            intent_selectAccount.putExtra("srDeviceLocation", edtLocation.getText().toString().trim());
                                            startActivityForResult(intent_selectAccount, 100009);
                                        }


                                    } else {
                                        // With no stored accounts, ValidateAdminDetails starts
                                        // with blank "Email" and "Passsword" extras and
                                        // "isFromSelectAccount" true. It uses startActivity, so no
                                        // 100009 result comes back here from this path.
                                        Intent validateAdmin = new Intent(
                                                SRDeviceScreen.this,
                                                ValidateAdminDetails.class);
                                        validateAdmin.putExtra("SerialNumbers",
                                                edtSerialNumber.getText().toString()
                                                        .trim());
                                        validateAdmin.putExtra("Tokens",
                                                edtSecurityToken.getText().toString()
                                                        .trim());
                                        validateAdmin.putExtra("DeviceNames",
                                                edtSrDeviceName.getText().toString()
                                                        .trim());
                                        validateAdmin.putExtra("isStart", true);
                                        validateAdmin.putExtra("srDeviceLocation",
                                                edtLocation.getText().toString()
                                                        .trim());
                                        validateAdmin.putExtra("Email", "");
                                        validateAdmin.putExtra("Passsword", "");
                                        validateAdmin.putExtra("isFromSelectAccount", true);
                                        startActivity(validateAdmin);
                                    }

                                } else {
                                    // Without a home screen device name, ValidateAdminDetails is
                                    // started for result 100009, with no email or
                                    // account-selection extras.
                                    Intent validateAdmin = new Intent(
                                            SRDeviceScreen.this,
                                            ValidateAdminDetails.class);
                                    validateAdmin.putExtra("SerialNumbers",
                                            edtSerialNumber.getText().toString()
                                                    .trim());
                                    validateAdmin.putExtra("Tokens",
                                            edtSecurityToken.getText().toString()
                                                    .trim());
                                    validateAdmin.putExtra("DeviceNames",
                                            edtSrDeviceName.getText().toString()
                                                    .trim());
                                    validateAdmin.putExtra("srDeviceLocation",
                                            edtLocation.getText().toString()
                                                    .trim());
                                    validateAdmin.putExtra("isStart", true);
                                    startActivityForResult(validateAdmin,
                                            100009);
                                }
                                // On the choose path the receiver is removed after the next screen
                                // starts; on the create path it is removed before.
                                unremovedBrodcaster();

                            } else {
                                DisplayALert(getString(R.string.smart_alert), message, true);
                            }
                        }
                    } else {
                        // In this not-found case the receiver stays registered, so a later
                        // broadcast from the scan is still handled.
                        String devicename = edtSrDeviceName.getText().toString().trim();
                        ServerMessages messagesData = Utils
                                .getMessagesByKey(messagesModel.getMessages(),
                                        "smart_sr_not_found_sr_device");
                        String message = messagesData.getValueDevice();
                        // When a name was entered, it is added to the not-found text; the alert
                        // title comes from the same server message.
                        if (devicename != null && devicename.length() > 0) {
                            message = Messages.getAlisWithMessage(true,
                                    devicename, message);
                        }
                        DisplayALert(messagesData.getHeader(), message, true);
                    }
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER"
                    .equals(action) || "com.pelmeren.hickorysmart.ACTION_REMOVE_PROGRESSBAR".equals(action)) {
                // A disconnect timer or remove-progress broadcast closes the dialog and, if a scan
                // was started, stops it through stopScasn.
                dismissProgress();
                if (scanRegisterDevicesInBackground != null) {
                    scanRegisterDevicesInBackground.stopScasn();
                }
            }
        }
    };

    /**
     * Display the Custom Alert
     */
    private void DisplayALert(String title, String msg, boolean isSingleButton) {
        // The alert is shown only while the app reports itself as running; otherwise the message
        // is dropped.
        if (secuRemoteSmartApp.isAppRunning()) {
            Intent intent = new Intent(SRDeviceScreen.this,
                    DialogActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets the dialog activity start even when the receiver calls
            // this method.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Title", title);
            intent.putExtra("Content", msg);
            intent.putExtra("isSingleButton", isSingleButton);
            startActivity(intent);
        }
    }

    /**
     * Mark the app as active when the screen resumes
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The app is marked active on every resume, which DisplayALert depends on through
        // isAppRunning.
        secuRemoteSmartApp.SRAppActive();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling super, so the back button and the back text both close
        // only this screen.
        finish();
    }


    @Override
    protected void onDestroy() {
        // The dialog is closed and the receiver removed before super.onDestroy, so neither
        // outlives the activity.
        dismissProgress();
        unremovedBrodcaster();
        super.onDestroy();
    }

    private TextWatcher checkPattern = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        // Uppercases both fields; for example "ab12" becomes "AB12". The setText call runs this
        // watcher again, but that pass finds the text already uppercase and stops.
        public void afterTextChanged(Editable s) {
            if (edtSerialNumber.getText() != null) {
                if(edtSerialNumber.getText().length()>0) {
                    // set CAPS string
                    String new_str = edtSerialNumber.getText().toString();
                    if (new_str.equals(new_str.toUpperCase())) {
                    } else {
                        edtSerialNumber.setText(edtSerialNumber.getText().toString().toUpperCase());
                        // setText moves the cursor to the start, so it is put back at the end to
                        // let typing continue normally.
                        edtSerialNumber.setSelection(edtSerialNumber.getText().toString().length());
                    }
                }
            }
            if (edtSecurityToken.getText() != null) {
                if(edtSecurityToken.getText().length()>0) {
                    // set CAPS string
                    String strNew = edtSecurityToken.getText().toString();
                    if (strNew.equals(strNew.toUpperCase())) {
                    } else {
                        edtSecurityToken.setText(edtSecurityToken.getText().toString().toUpperCase());
                        edtSecurityToken.setSelection(edtSecurityToken.getText().toString().length());
                    }
                }
            }
        }
    };

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
     * catching it keeps a second call from crashing, for example in onDestroy after a successful
     * scan.
     */
    private void unremovedBrodcaster() {
        try {
            if (mDataReceiver != null) {
                unregisterReceiver(mDataReceiver);
            }
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {

        }
    }
}
