/*
 * Collects a new administrator's personal details, credentials, account name and phone name,
 * validates them, then runs a chain of asynchronous web requests. The chain looks up or creates an
 * administrator, creates an account, adds a user, registers this phone, and finally registers the
 * SR device whose serial number, security token, name and location came in the launching intent.
 * Each callback starts the next step only when the result's success field is "True", and passes
 * ids forward through the AdministratorID and AccountInformationID fields. On full success the
 * results are written to the app database and the main screen opens in a fresh task. When the
 * server rejects the factory reset token, a retry dialog starts a Bluetooth scan, and
 * mDataReceiver sends the device registration again when a scanned token arrives.
 */
package com.pelmeren.securemotesmartapp.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.bgservice.RemoteOperationService;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.ScanRegisterDevicesInBackground;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ScreenModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.wrappers.AccountInformation;
import com.pelmeren.securemotesmartapp.wrappers.AddUser;
import com.pelmeren.securemotesmartapp.wrappers.AddUserDevice;
import com.pelmeren.securemotesmartapp.wrappers.AdministratorInformation;
import com.pelmeren.securemotesmartapp.wrappers.AdministratorLookup;
import com.pelmeren.securemotesmartapp.wrappers.CreateAccount;
import com.pelmeren.securemotesmartapp.wrappers.CreateAdministrator;
import com.pelmeren.securemotesmartapp.wrappers.RegisterSRDevice;
import com.pelmeren.securemotesmartapp.wrappers.Request;
import com.pelmeren.securemotesmartapp.wrappers.Requests;
import com.pelmeren.securemotesmartapp.wrappers.Result;
import com.pelmeren.securemotesmartapp.wrappers.SRDeviceInformation;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteRequest;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteResponse;
import com.pelmeren.securemotesmartapp.wrappers.UserDevice;
import com.pelmeren.securemotesmartapp.wrappers.UserInformation;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Only the three text links in setListener use this activity's onClick. The show/hide buttons, the
 * remember-me image and the seek bar get their own anonymous listeners in initScreen.
 */
public class CreateAccountScreen extends BaseActivity implements
        android.view.View.OnClickListener {
    /**
     * Application object, cast from getApplicationContext. Every step uses it to reach the request
     * API, the database helper and the app-wide flags.
     */
    private SecuRemoteSmartApp appStorage;
    EditText edtemailid, edtuserpassword, edtConfirmPassword;
    /**
     * onClick copies emailID, password and userAcountName from the form only after validation
     * passes. onCreate fills serialNumber and securityToken from launch extras. The request
     * builders read these copies rather than the views.
     */
    String emailID, password, userAcountName, serialNumber, securityToken;
    EditText edtTitle, edtDept, edtFname, edtMname, edtLname, edtusername,
            edtUserAccountName;
    /**
     * srDeviceName and srDeviecLocation come from launch extras. userDeviceName is copied from
     * edtusername on submit and becomes the phone's name in AddUserDevice and in the local user
     * device tables.
     */
    String srDeviceName, srDeviecLocation, userDeviceName, type;
    /**
     * strsatu holds the chosen salutation text. initScreen sets it to the mr string, and
     * onRadioButtonClicked replaces it.
     */
    String strsatu, error;
    /**
     * Both start empty. The administrator steps fill AdministratorID and the CreateAccount
     * response fills AccountInformationID; every later request and the final screen switch read
     * them.
     */
    String AccountInformationID = "", AdministratorID = "";
    TextView txtreqfield, txtbackscreen, txtregistersrdevice, txtHelp;
    SeekBar seekbarTextChangeSize;
    /**
     * Created by initScanning on a retry. mDataReceiver stops it when a disconnect-timer or
     * remove-progressbar broadcast arrives.
     */
    ScanRegisterDevicesInBackground scanRegisterDevicesInBackground;
    private Dialog warningDialog;
    private SharedPreferences preferences;
    /**
     * Holds the UserInformation from AddUser when device registration fails with a factory reset
     * token error. mDataReceiver later passes it to registerSRDevice for the second attempt.
     */
    private UserInformation userInfoRetry;
    private Button btnShowHidePassword, btnShowHideConfirmPassword;
    private ProgressColors progressColors;
    private MessagesModel messagesModelProgress, messagesModel;
    private ScreenModel screenModel;
    /**
     * Two-step handshake for mDataReceiver. isReceiverUnRegister asks the next onPause to
     * unregister it; onPause then sets isReceiverRegister so onResume registers it again if the
     * user comes back.
     */
    private boolean isReceiverUnRegister = false, isReceiverRegister = false;
    private ImageView imgRememberMe;
    /**
     * Holds 0 or 1 while the user taps the switch. After successful registration a 0 becomes 2
     * before it is saved, so the stored value is 1 or 2.
     */
    private int rememberMe = 0;

    /**
     * Cancels the progress dialog only when one exists and is showing. Error paths and broadcasts
     * can therefore call it without checking dialog state first.
     */
    private void dismissProgress() {
        if (progressColors != null && progressColors.isShowing()) {
            progressColors.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set unhandled exception handler
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        // set main layout view
        setContentView(R.layout.createaccountscreen);

        // Registered before the rest of setup so that scan and progress broadcasts reach
        // mDataReceiver. onDestroy holds the matching unregister.
        registerDataReceiver();

        Log.d("TAG", "we got screen object");

        // get screen messages
        messagesModel = SecuRemoteSmartApp.get(this)
                .getScreenMessages("commonMessages");
        // Two message sets are looked up by key later: commonMessages for alerts and
        // ProgressAndToast for progress texts. Both must be loaded before a click can reach
        // ShowProgress or DisplayALert.
        messagesModelProgress = SecuRemoteSmartApp.get(this)
                .getScreenMessages("ProgressAndToast");

        // initializing components
        initScreen();

        // set listeners to object
        setListener();
        // initScreen has already set appStorage from the same application context, so this yields
        // the same object.
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        // Each extra is read only if present; a missing one leaves its field null. For
        // serialNumber, securityToken and srDeviceName, a null then makes registerSRDevice's
        // parameter check stop the chain before the last request is sent.
        Intent i = getIntent();
        if (i.hasExtra("serialNumber")) {

            serialNumber = i.getStringExtra("serialNumber");

        }
        if (i.hasExtra("securityToken")) {

            securityToken = i.getStringExtra("securityToken");

        }
        if (i.hasExtra("srDeviceName")) {

            srDeviceName = i.getStringExtra("srDeviceName");

        }
        if (i.hasExtra("srDeviceLocation")) {

            // The intent key srDeviceLocation is stored in the field spelled srDeviecLocation,
            // which goToAddUserScreen and registerSRDevice read.
            srDeviecLocation = i.getStringExtra("srDeviceLocation");

        }
    }

    /**
     * From TIRAMISU on, runtime registration takes an export flag. RECEIVER_NOT_EXPORTED stops
     * other apps from delivering to mDataReceiver. Older levels use the two-argument form, which
     * has no such flag. Called from onCreate, and from onResume after onPause has unregistered the
     * receiver.
     */
    private void registerDataReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mDataReceiver, Utils.makeUsesIntentFilter(),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mDataReceiver, Utils.makeUsesIntentFilter());
        }
    }

    /**
     * The three text views are looked up in initScreen, so this must run after it; otherwise these
     * calls would hit null fields.
     */
    private void setListener() {

        txtregistersrdevice.setOnClickListener(this);
        txtbackscreen.setOnClickListener(this);
        txtHelp.setOnClickListener(this);
    }

    private void initScreen() {
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        // Private preferences file; it stores the chosen text size under CreateAccountTextPref.
        preferences = getSharedPreferences("ISSKEY-prefs", MODE_PRIVATE);

        // perform inti view object and text-view of layout screen
        edtemailid = (EditText) findViewById(R.id.createaccountscreen_edtemailid);
        edtuserpassword = (EditText) findViewById(R.id.createaccountscreen_edtpassword);
        edtConfirmPassword = (EditText) findViewById(R.id.cnf_edtpassword);
        edtTitle = (EditText) findViewById(R.id.etdepatment);
        edtDept = (EditText) findViewById(R.id.edtitle);
        edtFname = (EditText) findViewById(R.id.edtfname);
        edtMname = (EditText) findViewById(R.id.edtmname);
        edtLname = (EditText) findViewById(R.id.edtlname);
        edtusername = (EditText) findViewById(R.id.createaccountscreen_edtusername);
        edtUserAccountName = (EditText) findViewById(R.id.createaccountscreen_edtaccountname);
        // initialize and click
        btnShowHidePassword = (Button) findViewById(R.id.btn_show_hide_p);
        // The button's own label is the only state. "Show" switches the field to plain text and
        // relabels the button "Hide"; any other label masks the text again and relabels it "Show".
        // The layout's initial label therefore decides what the first tap does.
        btnShowHidePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // set slection on clck of show/hide password
                if (btnShowHidePassword.getText().toString().trim()
                        .equals("Show")) {
                    btnShowHidePassword.setText("Hide");
                    edtuserpassword
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                } else {
                    btnShowHidePassword.setText("Show");
                    edtuserpassword
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                }
                // Puts the cursor back at the end of the text after the display mode changes, so
                // typing continues where the password ends.
                edtuserpassword.setSelection(edtuserpassword.getText()
                        .toString().trim().length());
            }
        });

        // initialize and set listener on confirm password button
        btnShowHideConfirmPassword = (Button) findViewById(R.id.btn_show_hide_c);
        // Same label-driven toggle as the password button, applied to the confirm field.
        btnShowHideConfirmPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // set slection on confirm password
                if (btnShowHideConfirmPassword.getText().toString().trim()
                        .equals("Show")) {
                    btnShowHideConfirmPassword.setText("Hide");
                    edtConfirmPassword
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                } else {
                    btnShowHideConfirmPassword.setText("Show");
                    edtConfirmPassword
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                }
                edtConfirmPassword.setSelection(edtConfirmPassword.getText()
                        .toString().trim().length());
            }
        });

        txtregistersrdevice = (TextView) findViewById(R.id.createaccountscreen_registersrdevice);
        txtbackscreen = (TextView) findViewById(R.id.createaccountscreen_backscreen);
        txtHelp = (TextView) findViewById(R.id.helps);
        txtreqfield = (TextView) findViewById(R.id.txtrequirefield);

        // change text size on scroll of seek bar
        seekbarTextChangeSize = (SeekBar) findViewById(R.id.seektextsize_createaccount);
        // While the user drags, five fields get size 11 + progress: email, password, confirm,
        // account name and device name. For example, progress 8 gives 19. The other name fields
        // keep their layout size.
        seekbarTextChangeSize
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        SharedPreferences.Editor editor1 = preferences.edit();
                        editor1.putInt("CreateAccountTextPref",
                                seekBar.getProgress());
                        // The value is saved only when the drag ends, not on every step. apply
                        // writes it without blocking the UI thread.
                        editor1.apply();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                        // Changes made in code, such as setProgress in setPrefTextSize, arrive
                        // with fromUser false and are skipped here; setPrefTextSize sizes the
                        // fields itself.
                        if (fromUser) {
                            float pro = 11 + progress;
                            edtemailid.setTextSize(pro);
                            edtuserpassword.setTextSize(pro);
                            edtConfirmPassword.setTextSize(pro);
                            edtUserAccountName.setTextSize(pro);
                            edtusername.setTextSize(pro);
                        }
                    }
                });
        // Must come after the five fields and the seek bar are looked up, because it resizes them
        // and moves the thumb.
        setPrefTextSize();

        // set remember me options
        rememberMeOptions();
        // Default salutation. checkNullField's salutation check therefore passes even if no radio
        // button was pressed.
        strsatu = getString(R.string.salutation_mr);

    }

    /**
     * A value of 1 shows the on image; any other value, 0 or 2, shows the off image.
     */
    private void toggleRememberMe(int passed) {
        imgRememberMe.setImageResource(passed == 1 ? R.drawable.on_btn
                : R.drawable.off_btn);
    }

    /**
     * Method for toggle remember me
     */
    private void rememberMeOptions() {
        // Each screen start begins with remember-me off; no saved value is read back here.
        rememberMe = 0;
        imgRememberMe = (ImageView) findViewById(R.id.img_remember_me);

        toggleRememberMe(rememberMe);

        // image view click
        imgRememberMe.setOnClickListener(new View.OnClickListener() {
            // Flips only between 0 and 1; any other value is left as it is. The image is redrawn
            // after each tap.
            @Override
            public void onClick(View view) {

                // set appropriate option
                if (rememberMe == 0) {
                    rememberMe = 1;
                } else if (rememberMe == 1) {
                    rememberMe = 0;
                }

                // change background of image view
                toggleRememberMe(rememberMe);
            }
        });
    }

    /**
     * Reads the saved progress with 8 as the default, so a first visit shows size 19 (11 + 8).
     * Setting the seek bar's progress keeps the thumb in step with the fields.
     */
    private void setPrefTextSize() {
        // get and set saved preference
        int progress = preferences.getInt("CreateAccountTextPref", 8);
        float pro = 11 + progress;
        seekbarTextChangeSize.setProgress(progress);
        edtemailid.setTextSize(pro);
        edtuserpassword.setTextSize(pro);
        edtConfirmPassword.setTextSize(pro);
        edtUserAccountName.setTextSize(pro);
        edtusername.setTextSize(pro);
    }

    /**
     * Maps the clicked view's id to a salutation string. Any id other than mrs, ms or miss,
     * including mr itself, falls to the default and sets mr.
     */
    public void onRadioButtonClicked(View view) {
        ApacheUtils.printDebugLog(Log.WARN, "onRadioButtonClicked");
        switch (view.getId()) {
            case R.id.salutation_mrs:
                strsatu = getString(R.string.salutation_mrs);
                break;
            case R.id.salutation_ms:
                strsatu = getString(R.string.salutation_ms);
                break;
            case R.id.salutation_miss:
                strsatu = getString(R.string.salutation_miss);
                break;
            default:
                strsatu = getString(R.string.salutation_mr);
                break;
        }
        ApacheUtils.printDebugLog(Log.WARN, "strsatu==" + strsatu);
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three links registered in setListener; any other id does nothing.
        switch (v.getId()) {
            case R.id.createaccountscreen_backscreen:
                finish();
                break;

            case R.id.helps:

                Intent sndMsgIntent = new Intent(this, HelpTopicActivity.class);
                startActivity(sndMsgIntent);

                break;

            case R.id.createaccountscreen_registersrdevice:
                // An empty string from checkNullField means every field passed; otherwise it holds
                // the first failure's message.
                String message = checkNullField();
                if (message.equalsIgnoreCase("")) {
                    // Resets the hint text before the network work starts.
                    txtreqfield.setText("(*) are required fields");

                    // Values are copied into fields only after validation and the network check,
                    // and before the first request is built, because every step of the chain reads
                    // these copies.
                    if (ApacheUtils.isNetworkAvailable(this)) {
                        emailID = edtemailid.getText().toString();
                        password = edtuserpassword.getText().toString();
                        userDeviceName = edtusername.getText().toString();
                        userAcountName = edtUserAccountName.getText()
                                .toString();
                        // The progress text's $UserAccountName$ placeholder is replaced with the
                        // entered name; an account named Home gives a message that names Home.
                        // ShowProgress then uses this text only when srDeviceName is set.
                        String msgStr = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_creating_acc").getValue();
                        msgStr = msgStr.replace("$UserAccountName$", userAcountName);
                        ShowProgress(msgStr, false);
                        // Only applied when a progress dialog object already exists.
                        if (progressColors != null) {
                            ProgressColors.removedHander(true);
                        }
                        ApacheUtils.printDebugLog(Log.DEBUG,
                                "go for perform adminlookup ");
                        // First step of the chain. Each later step starts from the previous step's
                        // success callback, so no request runs in parallel with another.
                        administratorLookup_Via_Email();
                    } else {
                        // No network: shows the unreachable-network alert from commonMessages, and
                        // nothing is sent.
                        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable");
                        DisplayALert(serverMessages.getHeader(), serverMessages.getValue(), true);
                    }

                } else {
                    DisplayALert(getString(R.string.smart_alert), message, true);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and only the first failing check's message is returned, so the
     * user sees one problem at a time. Salutation, first name and last name come first, with focus
     * moved to a missing name. Then come email presence and format, and a password of at least 8
     * trimmed characters. The same length rule applies to the confirmation, and both must match
     * after trimming. Last come account and device names of at least 3 trimmed characters.
     * Example: a 7-character password "abc1234" returns the length message, even if the
     * confirmation differs.
     */
    private String checkNullField() {
        String msg = "";
        String strFname = edtFname.getText().toString().trim();
        String strLname = edtLname.getText().toString().trim();
        if (strsatu != null && strsatu.length() != 0) {
            if (strFname != null && strFname.length() >= 1) {
                if (strLname != null && strLname.length() >= 1) {
                    if (edtemailid.getText().toString().trim()
                            .equalsIgnoreCase("")) {
                        msg = getString(R.string.smart_error_provide_email);
                    } else if (!ApacheUtils.validateEmailAddress(edtemailid
                            .getText().toString().trim())) {
                        msg = getString(R.string.smart_error_provide_valid_email);
                    } else if (edtuserpassword.getText().toString().trim()
                            .equalsIgnoreCase("")) {
                        msg = getString(R.string.smart_error_enter_password);
                    } else if (edtuserpassword.getText().toString().trim()
                            .length() < 8) {
                        msg = getString(R.string.smart_error_enter_password_length_must_be);
                    } else if (edtConfirmPassword.getText().toString().trim()
                            .equalsIgnoreCase("")) {
                        msg = getString(R.string.smart_error_enter_confirm_password);
                    } else if (edtConfirmPassword.getText().toString().trim()
                            .length() < 8) {
                        msg = getString(R.string.smart_error_enter_password_length_must_be);
                    } else if (!edtuserpassword.getText().toString().trim()
                            .equals(edtConfirmPassword.getText().toString().trim())) {
                        msg = getString(R.string.smart_error_enter_confirm_and_password_not_match);
                    } else if (edtUserAccountName.getText().toString()
                            .equalsIgnoreCase("")) {
                        // Only a truly empty name gets this message. The test uses untrimmed text,
                        // so a name of two spaces passes here and fails the next check instead: it
                        // trims to length 0, which is under 3.
                        msg = getString(R.string.smart_alert_enter_uder_account_name);
                    } else if (edtUserAccountName.getText().toString().trim()
                            .length() < 3) {
                        msg = getString(R.string.smart_alert_enter_uder_account_name_valid);
                    } else if (edtusername.getText().toString()
                            .equalsIgnoreCase("")) {
                        msg = getString(R.string.smart_alert_enter_uder_device_name);
                    } else if (edtusername.getText().toString().trim()
                            .length() < 3) {
                        msg = getString(R.string.smart_alert_enter_uder_device_name_valid);
                    }
                } else {
                    msg = getString(R.string.sr_smart_add_user_toast_lname);
                    edtLname.requestFocus();
                }
            } else {
                msg = getString(R.string.sr_smart_add_user_toast_fname);
                edtFname.requestFocus();
            }
        } else {
            msg = getString(R.string.sr_smart_add_user_toast_satu);
        }

        return msg;

    }

    /**
     * Asks the server whether an administrator exists for this email and password. A success with
     * an admin id stores AdministratorID and goes straight to createAccount. An
     * AdministratorNotFound error sends the flow to createAdministrator instead. Any other error
     * dismisses progress and shows the server's message if one is given. Transport failures show
     * the generic no-web-portal alert.
     */
    public void administratorLookup_Via_Email() {
        // Every request in this class uses the same envelope: the protocol version, plus a
        // UserDevice holding the platform, the app version and the UDID with hyphens removed
        // ("ab-12" becomes "ab12").
        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));
        UserDevice userDevice = new UserDevice();
        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
        userDevice.setAppPlatform(getString(R.string.smart_device));
        userDevice.setAppVersion(getString(R.string.smart_app_version));
        secuRemoteRequest.setUserDevice(userDevice);

        Request request = new Request();
        request.setId(ApacheUtils.getRequestId());
        request.setType("AdministratorLookup");

        AdministratorLookup administratorLookup = new AdministratorLookup();
        administratorLookup.setEmailAddress(emailID);
        //encode password for SRO
        String encodePassword = Utils.encodeBase64pass(password);
        administratorLookup.setPassword(encodePassword);

        request.setAdministratorLookup(administratorLookup);

        Requests requests = new Requests();
        requests.setRequest(request);
        secuRemoteRequest.setRequests(requests);

        // Validation runs after the request is built but before it is sent. If checkParam rejects
        // any value, the progress dialog closes and the chain stops here without a network call.
        if (!ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(), this) ||
                !ApacheUtils.checkParam("email ID", emailID, this) ||
                !ApacheUtils.checkParam("password", password, this) ||
                !ApacheUtils.checkParam("encoded password", encodePassword, this) ||
                !ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), this)) {
            dismissProgress();
            return;
        }

        // isShowSRDeviceInfoLog chooses between logging the whole request and writing a single
        // line to the log file.
        if (ApacheUtils.isShowSRDeviceInfoLog)
            ApacheUtils.webRequestLogPrint(secuRemoteRequest);
        else
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "CreateAccountScreen", "WS [AdministratorLookup] : Called.");

        appStorage.provideRequestApi().administratorLookup(secuRemoteRequest,
                new Callback<SecuRemoteResponse>() {
                    @Override
                    public void success(SecuRemoteResponse secuRemoteResponse,
                                        Response response) {
                        // Both the body and its inner response must be non-null before the result
                        // is read.
                        if (secuRemoteResponse != null) {
                            ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                            com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
                                    .getResponses().getResponse();
                            if (secuResponse != null) {
                                Result result = secuResponse.getResult();
                                // Success is an exact string match with "True"; "true" or any
                                // other text takes the error branches.
                                if (result.getSuccess().equals("True")) {

                                    AdministratorInformation administratorInformation = secuResponse
                                            .getAdministratorInformation();
                                    // A success without an admin id ends the chain: progress is
                                    // dismissed and no alert is shown.
                                    if (administratorInformation != null
                                            && administratorInformation
                                            .getAdminId() != null) {
                                        AdministratorID = administratorInformation
                                                .getAdminId();
                                        ApacheUtils.printDebugLog(Log.DEBUG,
                                                "go for perform create account ");
                                        createAccount();
                                    } else {
                                        dismissProgress();
                                    }
                                } else if (result.getError() != null && result.getError().equalsIgnoreCase("AdministratorNotFound")) {

                                    // AdministratorNotFound is the one error that continues the
                                    // flow. No administrator exists for this email yet, so one is
                                    // created with the same credentials.
                                    ApacheUtils.printDebugLog(Log.DEBUG, "go for perform create admin ");
                                    createAdministrator();

                                } else {
                                    dismissProgress();
                                    if (result.getErrorMessage() != null) {
                                        DisplayALert("Server Alert",
                                                result.getErrorMessage(), true);
                                    }

                                }
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // This default text is logged unless Retrofit supplies its own message.
                        // Either way, the user sees the same no-web-portal alert.
                        String meg = "SRO Connection Failure";
                        if (error != null && error.getMessage() != null)
                            meg = error.getMessage();
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "CreateAccountScreen", "WS [AdministratorLookup] : Failure response = " + meg);
                        dismissProgress();
                        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
                        DisplayALert(serverMessages.getHeader(), serverMessages.getValue(), true);
                    }
                });
    }

    /**
     * Creates an administrator with the entered email and the encoded password. A success with an
     * admin id stores it in AdministratorID and continues to createAccount. A success without an
     * id, or any error result, dismisses progress and shows the server's error message under
     * "Server Alert".
     */
    private void createAdministrator() {

        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));
        UserDevice userDevice = new UserDevice();
        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
        userDevice.setAppPlatform(getString(R.string.smart_device));
        userDevice.setAppVersion(getString(R.string.smart_app_version));
        secuRemoteRequest.setUserDevice(userDevice);

        Request request = new Request();
        request.setId(ApacheUtils.getRequestId());
        request.setType("CreateAdministrator");

        CreateAdministrator create_Administrator = new CreateAdministrator();
        create_Administrator.setEmailAddress(emailID);
        //encode password for SRO
        String encodePassword = Utils.encodeBase64pass(password);
        create_Administrator.setPassword(encodePassword);

        request.setCreateAdministrator(create_Administrator);

        Requests requests = new Requests();
        requests.setRequest(request);
        secuRemoteRequest.setRequests(requests);

        if (!ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(), this) ||
                !ApacheUtils.checkParam("email ID", emailID, this) ||
                !ApacheUtils.checkParam("password", password, this) ||
                !ApacheUtils.checkParam("encoded password", encodePassword, this) ||
                !ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), this)) {
            dismissProgress();
            return;
        }

        if (ApacheUtils.isShowSRDeviceInfoLog)
            ApacheUtils.webRequestLogPrint(secuRemoteRequest);
        else
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "CreateAccountScreen", "WS [CreateAdministrator] : Called.");

        appStorage.provideRequestApi().CreateAdministrator(secuRemoteRequest,
                new Callback<SecuRemoteResponse>() {
                    @Override
                    public void success(SecuRemoteResponse secuRemoteResponse,
                                        Response response) {
                        if (secuRemoteResponse != null) {
                            ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                            com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
                                    .getResponses().getResponse();
                            if (secuResponse != null) {
                                Result result = secuResponse.getResult();
                                if (result.getSuccess().equals("True")) {
                                    AdministratorInformation administratorInformation = secuResponse
                                            .getAdministratorInformation();
                                    if (administratorInformation != null
                                            && administratorInformation
                                            .getAdminId() != null) {
                                        AdministratorID = administratorInformation
                                                .getAdminId();
                                        createAccount();
                                    } else {
                                        dismissProgress();
                                        DisplayALert("Server Alert",
                                                result.getErrorMessage(), true);
                                    }

                                } else {
                                    dismissProgress();
                                    DisplayALert("Server Alert",
                                            result.getErrorMessage(), true);
                                }

                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        String meg = "SRO Connection Failure";
                        if (error != null && error.getMessage() != null)
                            meg = error.getMessage();
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "CreateAccountScreen", "WS [CreateAdministrator] : Failure response = " + meg);
                        dismissProgress();
                        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
                        DisplayALert(serverMessages.getHeader(), serverMessages.getValue(), true);
                    }
                });

    }

    /**
     * Creates the account under AdministratorID with the entered account name; only the device id,
     * admin id, name and request id are checked. On success the new id goes into
     * AccountInformationID and is recorded locally, with the account name and trimmed email,
     * before addUser runs.
     */
    private void createAccount() {

        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));
        UserDevice userDevice = new UserDevice();
        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
        userDevice.setAppPlatform(getString(R.string.smart_device));
        userDevice.setAppVersion(getString(R.string.smart_app_version));
        secuRemoteRequest.setUserDevice(userDevice);

        Request request = new Request();
        request.setId(ApacheUtils.getRequestId());
        request.setType("CreateAccount");

        CreateAccount create_Account = new CreateAccount();
        create_Account.setAdminId(AdministratorID);
        create_Account.setName(userAcountName);

        request.setCreateAccount(create_Account);

        Requests requests = new Requests();
        requests.setRequest(request);
        secuRemoteRequest.setRequests(requests);

        if (!ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(), this) ||
                !ApacheUtils.checkParam("Administrator ID", AdministratorID, this) ||
                !ApacheUtils.checkParam("userAcount Name", userAcountName, this) ||
                !ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), this)) {
            dismissProgress();
            return;
        }

        // Here the flag works the other way from the lookup steps: isAllowSingleLineLogForWebAPI
        // true writes one line, and false logs the full request.
        if (ApacheUtils.isAllowSingleLineLogForWebAPI)
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "CreateAccountScreen", "WS [CreateAccount] : Called.");
        else
            ApacheUtils.webRequestLogPrint(secuRemoteRequest);
        appStorage.provideRequestApi().CreateAccount(secuRemoteRequest,
                new Callback<SecuRemoteResponse>() {
                    @Override
                    public void success(SecuRemoteResponse secuRemoteResponse,
                                        Response response) {
                        if (secuRemoteResponse != null) {
                            ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                            com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
                                    .getResponses().getResponse();
                            if (secuResponse != null) {

                                Result result = secuResponse.getResult();
                                if (result.getSuccess().equals("True")) {
                                    AccountInformation accountInformation = secuResponse
                                            .getAccountInformation();
                                    if (accountInformation != null
                                            && accountInformation.getAccountId() != null) {
                                        AccountInformationID = accountInformation
                                                .getAccountId();
                                        // The local account row is written before the remote user
                                        // is added, so it stays even if a later step fails.
                                        appStorage
                                                .getDbhelper()
                                                .insertAccountIDusingAdminID(
                                                        AccountInformationID,
                                                        userAcountName,
                                                        edtemailid.getText()
                                                                .toString()
                                                                .trim());
                                        ApacheUtils.printDebugLog(Log.DEBUG,
                                                "go for perform AddUser ");
                                        addUser();
                                    } else {
                                        dismissProgress();
                                        DisplayALert("Server Alert",
                                                result.getErrorMessage(), true);
                                    }
                                } else {
                                    dismissProgress();
                                    DisplayALert("Server Alert",
                                            result.getErrorMessage(), true);
                                }

                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        String meg = "SRO Connection Failure";
                        if (error != null && error.getMessage() != null)
                            meg = error.getMessage();
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "CreateAccountScreen", "WS [CreateAccount] : Failure response = " + meg);
                        dismissProgress();
                        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
                        DisplayALert(serverMessages.getHeader(), serverMessages.getValue(), true);
                    }
                });

    }

    /**
     * Opens the add-user screen with the device extras, both ids, both names, the password and the
     * remember-me choice. isReceiverUnRegister is set first, so that the onPause run as this
     * screen is covered unregisters mDataReceiver and marks it for re-registration.
     */
    private void goToAddUserScreen() {
        isReceiverUnRegister = true;
        Intent createAccountIntent = new Intent(this, AddUserScreen.class);
        createAccountIntent.putExtra("serialNumber", serialNumber);
        createAccountIntent.putExtra("securityToken", securityToken);
        createAccountIntent.putExtra("srDeviceName", srDeviceName);
        createAccountIntent.putExtra("srDeviceLocation", srDeviecLocation);
        createAccountIntent.putExtra("adminId", AdministratorID);
        createAccountIntent.putExtra("accountId", AccountInformationID);
        createAccountIntent.putExtra("userAcountName", userAcountName);
        createAccountIntent.putExtra("userDeviceName", userDeviceName);
        createAccountIntent.putExtra("isFromCreateAcc", true);
        createAccountIntent.putExtra("password", password);
        createAccountIntent.putExtra("rememberme", rememberMe);

        startActivity(createAccountIntent);
    }

    /**
     * Adds the administrator as a user of the new account. Title, department and names are read
     * straight from the views and trimmed, not from saved fields. The middle initial is set only
     * when non-empty. On success the returned UserInformation, which may be null, goes to
     * registerUserDevice. On any error the accepting-invitation flag is cleared, progress is
     * dismissed and an alert is shown.
     */
    private void addUser() {

        String strTitle = edtTitle.getText().toString().trim();
        String strDept = edtDept.getText().toString().trim();
        String strFname = edtFname.getText().toString().trim();
        String strLname = edtLname.getText().toString().trim();
        String strMname = edtMname.getText().toString().trim();

        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));
        UserDevice userDevice = new UserDevice();
        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
        userDevice.setAppPlatform(getString(R.string.smart_device));
        userDevice.setAppVersion(getString(R.string.smart_app_version));
        secuRemoteRequest.setUserDevice(userDevice);

        Request request = new Request();
        request.setId(ApacheUtils.getRequestId());
        request.setType("AddUser");

        AddUser addUser = new AddUser();
        addUser.setAccountId(AccountInformationID);
        addUser.setAdminId(AdministratorID);
        addUser.setDepartment(strDept);
        addUser.setTitle(strTitle);
        addUser.setEmailAddress(emailID);
        addUser.setFirstName(strFname);
        if (strMname != null && strMname.length() > 0) {
            addUser.setMiddleInitial(strMname);
        }
        addUser.setLastName(strLname);
        addUser.setSalutation(strsatu);

        request.setAddUser(addUser);

        Requests requests = new Requests();
        requests.setRequest(request);
        secuRemoteRequest.setRequests(requests);

        // Title and department are not checked, so empty values are sent. First and last name,
        // already checked by checkNullField, are checked again as sent.
        if (!ApacheUtils.checkParam("secuRemoteSmartApp Device ID", Utils.getUdid(), this) ||
                !ApacheUtils.checkParam("acc id ", AccountInformationID, this) ||
                !ApacheUtils.checkParam("admin id ", AdministratorID, this) ||
                !ApacheUtils.checkParam("First name", strFname, this) ||
                !ApacheUtils.checkParam("Last name", strLname, this) ||
                !ApacheUtils.checkParam("Salutation", strsatu, this) ||
                !ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), this)) {
            // This path, like each failure path of addUser, clears the accepting-invitation flag
            // along with the progress dialog.
            appStorage.setIsAcceptingInvitation(false);
            dismissProgress();
            return;
        }

        if (ApacheUtils.isAllowSingleLineLogForWebAPI)
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "CreateAccountScreen", "@addMe(): WS [AddUser] : Called.");
        else
            ApacheUtils.webRequestLogPrint(secuRemoteRequest);

        appStorage.provideRequestApi().addUser(secuRemoteRequest,
                new Callback<SecuRemoteResponse>() {
                    @Override
                    public void success(SecuRemoteResponse secuRemoteResponse,
                                        Response response) {
                        if (secuRemoteResponse != null) {
                            ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                            com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
                                    .getResponses().getResponse();
                            if (secuResponse != null) {

                                Result result = secuResponse.getResult();
                                if (result.getSuccess().equals("True")) {
                                    UserInformation userInfo = secuResponse
                                            .getUserInformation();
                                    ApacheUtils.printDebugLog(Log.DEBUG,
                                            "go for perform AddUserDevice ");
                                    registerUserDevice(userInfo);
                                } else {
                                    appStorage.setIsAcceptingInvitation(false);
                                    dismissProgress();
                                    DisplayALert("Server Alert",
                                            result.getErrorMessage(), true);
                                }

                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        String meg = "SRO Connection Failure";
                        if (error != null && error.getMessage() != null)
                            meg = error.getMessage();
                        appStorage.setIsAcceptingInvitation(false);
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "CreateAccountScreen", "@addMe(): WS [AddUser] : Failure response = " + meg);
                        dismissProgress();
                        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
                        DisplayALert(serverMessages.getHeader(), serverMessages.getValue(), true);
                    }
                });
    }

    /**
     * Registers this phone as a user device of the administrator. The user id comes from the
     * AddUser response, or is null when none was returned. On success the device name is linked to
     * the account in the local database, and registerSRDevice runs with the same UserInformation.
     */
    private void registerUserDevice(final UserInformation userInfo) {

        // Runs before the request is built and checked, so it happens whether or not this step
        // later succeeds.
        appStorage.storeUserID(true, Utils.getUdid());
        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));
        UserDevice userDevice = new UserDevice();
        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
        userDevice.setAppPlatform(getString(R.string.smart_device));
        userDevice.setAppVersion(getString(R.string.smart_app_version));
        secuRemoteRequest.setUserDevice(userDevice);

        Request request = new Request();
        request.setId(ApacheUtils.getRequestId());
        request.setType("AddUserDevice");

        AddUserDevice addUserDevice = new AddUserDevice();
        addUserDevice.setAdminId(AdministratorID);
        addUserDevice.setName(userDeviceName);
        addUserDevice.setUserId(userInfo != null ? userInfo.getId() : null);
        // Unlike the envelope id, this field carries the UDID with its hyphens kept.
        addUserDevice.setUserDeviceId(Utils.getUdid());
        addUserDevice.setType(getString(R.string.smart_device_type));
        // The description is the platform string, an underscore and the SDK level: level 33 gives
        // the platform text followed by "_33". The model has its spaces stripped, so "Model X 2"
        // becomes "ModelX2".
        addUserDevice.setDescription(getString(R.string.smart_device) + "_"
                + Build.VERSION.SDK_INT);
        addUserDevice.setModelNumber(Build.MODEL.replaceAll(" ", ""));
        addUserDevice.setManufacturer(ApacheUtils.capFirstCharOfWord(
                Build.MANUFACTURER, null));
        request.setAddUserDevice(addUserDevice);

        Requests requests = new Requests();
        requests.setRequest(request);
        secuRemoteRequest.setRequests(requests);

        if (!ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(), this) ||
                !ApacheUtils.checkParam("Administrator ID", AdministratorID, this) ||
                !ApacheUtils.checkParam("userDeviceName Name", userDeviceName, this) ||
                !ApacheUtils.checkParam("AccountInformationID", AccountInformationID, this) ||
                !ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), this)) {
            dismissProgress();
            return;
        }

        if (ApacheUtils.isAllowSingleLineLogForWebAPI)
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "CreateAccountScreen", "WS [AddUserDevice] : Called.");
        else
            ApacheUtils.webRequestLogPrint(secuRemoteRequest);

        appStorage.provideRequestApi().addUserDevice(secuRemoteRequest,
                new Callback<SecuRemoteResponse>() {
                    @Override
                    public void success(SecuRemoteResponse secuRemoteResponse,
                                        Response response) {
                        if (secuRemoteResponse != null) {
                            ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                            com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
                                    .getResponses().getResponse();
                            if (secuResponse != null) {

                                Result result = secuResponse.getResult();
                                if (result.getSuccess().equals("True")) {

                                    appStorage
                                            .getDbhelper()
                                            .insertUserNameusingAccountID(
                                                    AccountInformationID,
                                                    userDeviceName);
                                    ApacheUtils.printDebugLog(Log.DEBUG,
                                            "go for perform Register SR Device");
                                    registerSRDevice(userInfo);
                                } else {
                                    dismissProgress();
                                    appStorage.setIsAcceptingInvitation(false);
                                    DisplayALert("Server Alert",
                                            result.getErrorMessage(), true);
                                }

                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        String meg = "SRO Connection Failure";
                        if (retrofitError != null && retrofitError.getMessage() != null)
                            meg = retrofitError.getMessage();
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "CreateAccountScreen", "WS [AddUserDevice] : Failure response = " + meg);
                        dismissProgress();
                        appStorage.setIsAcceptingInvitation(false);
                        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
                        DisplayALert(serverMessages.getHeader(), serverMessages.getValue(), true);
                    }
                });

    }

    /**
     * Final step: registers the SR device from the launch extras under the account, including the
     * factory reset token held in SRDeviceScreen.FactoryResetToken. mDataReceiver calls it again,
     * with userInfoRetry, after a retry scan updates that token. A success with device information
     * saves everything locally and opens the main screen. A token mismatch or missing token offers
     * the retry dialog, and other errors show alerts.
     */
    private void registerSRDevice(final UserInformation userInformation) {

        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));
        UserDevice userDevice = new UserDevice();
        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
        userDevice.setAppPlatform(getString(R.string.smart_device));
        userDevice.setAppVersion(getString(R.string.smart_app_version));
        secuRemoteRequest.setUserDevice(userDevice);

        Request requestInner = new Request();
        requestInner.setId(ApacheUtils.getRequestId());
        requestInner.setType("RegisterSRDevice");

        RegisterSRDevice registerSRDevice = new RegisterSRDevice();
        registerSRDevice.setAdminId(AdministratorID);
        registerSRDevice.setAccountId(AccountInformationID);
        registerSRDevice.setSerialNumber(serialNumber);
        registerSRDevice.setSecurityToken(securityToken);
        registerSRDevice.setName(srDeviceName);
        registerSRDevice.setLocation(srDeviecLocation);
        registerSRDevice
                .setFactoryResetToken(SRDeviceScreen.FactoryResetToken);

        requestInner.setRegisterSRDevice(registerSRDevice);

        Requests requestsInner = new Requests();
        requestsInner.setRequest(requestInner);
        secuRemoteRequest.setRequests(requestsInner);

        // Location is not checked, so a missing location extra does not block registration. A
        // missing serial, token or device name does.
        if (!ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(), this) ||
                !ApacheUtils.checkParam("Administrator ID", AdministratorID, this) ||
                !ApacheUtils.checkParam("serial Number", serialNumber, this) ||
                !ApacheUtils.checkParam("security Token", securityToken, this) ||
                !ApacheUtils.checkParam("srDevice Name", srDeviceName, this) ||
                !ApacheUtils.checkParam("AccountInformationID", AccountInformationID, this) ||
                !ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), this)) {
            appStorage.setIsAcceptingInvitation(false);
            dismissProgress();
            return;
        }

        if (ApacheUtils.isAllowSingleLineLogForWebAPI)
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "CreateAccountScreen", "WS [RegisterSRDevice] : Called - " + serialNumber);
        else
            ApacheUtils.webRequestLogPrint(secuRemoteRequest);
        appStorage.provideRequestApi().registerSRDevice(secuRemoteRequest,
                new Callback<SecuRemoteResponse>() {
                    @Override
                    public void success(SecuRemoteResponse secuRemoteResponse,
                                        Response response) {
                        if (secuRemoteResponse != null) {

                            // With detailed logging off, only a one-line note is written here; the
                            // full response is logged later only if the result fails.
                            if (ApacheUtils.isShowSRDeviceInfoLog)
                                ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                            else
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "CreateAccountScreen", "WS [RegisterSRDevice] : Response received for - " + serialNumber);
                            com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
                                    .getResponses().getResponse();
                            if (secuResponse != null) {
                                Result result = secuResponse.getResult();
                                if (result.getSuccess().equals("True")) {
                                    // The accepting-invitation flag is cleared on success as well,
                                    // before the device information is read.
                                    appStorage.setIsAcceptingInvitation(false);
                                    final SRDeviceInformation srDeviceInformation = secuResponse
                                            .getSrDeviceInformation();
                                    if (srDeviceInformation != null) {
                                        // disConnectHomeDevice returns the delay to wait: 1000 ms
                                        // when a connected device was sent a disconnect broadcast,
                                        // otherwise 0. The database work and screen switch are
                                        // posted with that delay to a Handler on the thread
                                        // running this callback.
                                        dismissProgress();
                                        // disconnect a connected device first
                                        int timeDelay = disConnectHomeDevice();
                                        // delay to save record and start activity
                                        new Handler()
                                                .postDelayed(
                                                        new Runnable() {
                                                            public void run() {

                                                                // RemoteOperationService is started, with an
                                                                // operationtype extra, only if it is not already
                                                                // running.
                                                                boolean isRemoteOpeService = appStorage.isServiceRunning(RemoteOperationService.class);
                                                                if (!isRemoteOpeService) {
                                                                    Intent RemoteOpeIntent = new Intent(
                                                                            CreateAccountScreen.this,
                                                                            RemoteOperationService.class);
                                                                    RemoteOpeIntent
                                                                            .putExtra(
                                                                                    "operationtype",
                                                                                    "GCM");
                                                                    startService(RemoteOpeIntent);
                                                                }

                                                                // Any existing record for this serial is deleted
                                                                // first, using the account id looked up from that
                                                                // serial, before insertSRDeviceInfo adds the device
                                                                // again.
                                                                if (appStorage.getDbhelper().checkIsDeviceFound(serialNumber)) {


                                                                    appStorage.getDbhelper().deleteDeviceFromBLEandWeb(appStorage.getDbhelper().getAccountIDFromSerialNumber(serialNumber),
                                                                            serialNumber,
                                                                            true);
                                                                }


                                                                // Saves the returned device information together
                                                                // with the security token from the launch extras.
                                                                appStorage.getDbhelper().insertSRDeviceInfo(
                                                                        srDeviceInformation,
                                                                        securityToken, 1, "True");

                                                                // insert into user list table

                                                                if (userInformation != null) {

                                                                    // User rows are written only when AddUser returned
                                                                    // UserInformation. With null, the device is saved
                                                                    // without user or user-device rows.
                                                                    ArrayList<UserInformation> ulist = new ArrayList<UserInformation>();
                                                                    ulist.add(userInformation);

                                                                    appStorage
                                                                            .getDbhelper()
                                                                            .inserUserListRecord(
                                                                                    ulist);

                                                                    appStorage
                                                                            .getDbhelper()
                                                                            .insertUserDevice(
                                                                                    AccountInformationID,
                                                                                    serialNumber,
                                                                                    userDeviceName,
                                                                                    userInformation
                                                                                            .getId());

                                                                    appStorage
                                                                            .getDbhelper()
                                                                            .insertUserDeviceInfo(
                                                                                    AccountInformationID,
                                                                                    serialNumber,
                                                                                    userDeviceName,
                                                                                    userInformation
                                                                                            .getId());
                                                                }
                                                                //encode password for SRO
                                                                String encodedPwd = Utils.encodeBase64pass(password);
                                                                // Marks registration as done for this account and
                                                                // serial, passing the password in the form returned
                                                                // by encodeBase64pass.
                                                                appStorage
                                                                        .getDbhelper()
                                                                        .SRDeviceRegistrarDone(
                                                                                AccountInformationID,
                                                                                serialNumber, encodedPwd);
                                                                // Lets onPause unregister mDataReceiver when the
                                                                // main screen covers this one.
                                                                isReceiverUnRegister = true;

                                                                // A remember-me value of 0 is saved as 2; a value of
                                                                // 1 is saved as 1.
                                                                if (rememberMe == 0) {
                                                                    rememberMe = 2;
                                                                }

                                                                // Saves the validated admin and account pair with
                                                                // the remember-me value, then sets the same ids
                                                                // app-wide.
                                                                appStorage.getDbhelper().saveValidatedAccounts(AdministratorID, AccountInformationID, rememberMe);

                                                                appStorage.setAdminValidated(true);
                                                                appStorage.setAdminId(AdministratorID);
                                                                appStorage.setAccountId(AccountInformationID);

                                                                Intent i = new Intent(
                                                                        CreateAccountScreen.this,
                                                                        SecuRemoteSmart.class);

                                                                i.putExtra("serialnumber",
                                                                        serialNumber);
                                                                i.putExtra("devicename",
                                                                        srDeviceName);
                                                                i.putExtra(
                                                                        "isFromBackground",
                                                                        false);
                                                                // Serials starting with SRD-01 open the main screen
                                                                // with ismultidevice true and isconnect false; all
                                                                // other serials get the reverse.
                                                                if (serialNumber
                                                                        .startsWith("SRD-01")) {
                                                                    i.putExtra(
                                                                            "ismultidevice",
                                                                            true);
                                                                    i.putExtra(
                                                                            "isconnect",
                                                                            false);
                                                                } else {
                                                                    i.putExtra(
                                                                            "ismultidevice",
                                                                            false);
                                                                    i.putExtra(
                                                                            "isconnect",
                                                                            true);
                                                                }
                                                                // CLEAR_TASK combined with NEW_TASK clears the
                                                                // existing task before the main screen starts, so
                                                                // Back cannot return to this or earlier screens.
                                                                // finish then closes this activity.
                                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                                );
                                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                startActivity(i);

                                                                // close screen
                                                                finish();

                                                            }
                                                        }, timeDelay);

                                    } else {
                                        // A success without device information is handled like a
                                        // connection failure: logged, flag cleared, and the
                                        // no-web-portal alert shown.
                                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "CreateAccountScreen", "WS [RegisterSRDevice] : SR Device Info is not found.");
                                        dismissProgress();
                                        appStorage
                                                .setIsAcceptingInvitation(false);
                                        ServerMessages serverMessages = Utils
                                                .getMessagesByKey(
                                                        messagesModel
                                                                .getMessages(),
                                                        "kMsgMegNetworkErrorNoWebPortalAccess");
                                        DisplayALert(
                                                serverMessages.getHeader(),
                                                serverMessages.getValue(), true);
                                    }
                                } else {
                                    // With detailed logging off, only a one-line note was written
                                    // above, so the full failed response is logged here.
                                    if (!ApacheUtils.isShowSRDeviceInfoLog)
                                        ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                                    appStorage.setIsAcceptingInvitation(false);
                                    dismissProgress();
                                    // FactoryResetTokenMismatch and FactoryResetTokenMissing
                                    // replace the plain alert with a retry dialog. The user info
                                    // is kept in userInfoRetry for the second attempt.
                                    if (result.getError() != null
                                            && (result.getError()
                                            .equalsIgnoreCase("FactoryResetTokenMismatch") || result
                                            .getError()
                                            .equalsIgnoreCase(
                                                    "FactoryResetTokenMissing"))) {
                                        userInfoRetry = userInformation;

                                        ServerMessages serverMessages = Utils
                                                .getMessagesByKey(
                                                        messagesModel
                                                                .getMessages(),
                                                        "device_added_another_account");
                                        String s = serverMessages.getValue();
                                        // The message's $SRDevice$ placeholder becomes the device
                                        // name from the launch extras.
                                        s = s.replace("$SRDevice$", srDeviceName);
                                        showRetryDialog(
                                                serverMessages.getHeader(), s);
                                    } else {
                                        DisplayALert("Server Alert",
                                                result.getErrorMessage(), true);
                                    }

                                }

                            }
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        String meg = "SRO Connection Failure";
                        if (error != null && error.getMessage() != null)
                            meg = error.getMessage();
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "CreateAccountScreen", "WS [RegisterSRDevice] : Failure response = " + meg);
                        dismissProgress();
                        appStorage.setIsAcceptingInvitation(false);
                        ServerMessages serverMessages = Utils
                                .getMessagesByKey(
                                        messagesModel.getMessages(),
                                        "kMsgMegNetworkErrorNoWebPortalAccess");
                        DisplayALert(serverMessages.getHeader(),
                                serverMessages.getValue(), true);
                    }
                });

    }

    /**
     * Stops the home screen's device work before the new registration. When SecuRemoteSmart.BDA
     * exists, its running flag and the static operation type are cleared. Only if it is also
     * connected does this broadcast ACTION_DISCONNECTTIMER, with the home screen device name when
     * set, and return a 1000 ms delay. In every other case it returns 0 and the follow-up runs at
     * once.
     */
    private int disConnectHomeDevice() {
        int timeDelay = 0;
        if (SecuRemoteSmart.BDA != null) {
            SecuRemoteSmart.BDA.isOpeRunning = false;
            SecuRemoteSmart.opeType = "";
            if (SecuRemoteSmart.BDA.isConnected()) {
                timeDelay = 1000;
                Intent intent = new Intent(
                        "com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
                if (SecuRemoteSmart.home_screen_device_name != null)
                    intent.putExtra("errorCode",
                            SecuRemoteSmart.home_screen_device_name);
                // mDataReceiver handles this same action string, if the broadcast reaches it, by
                // dismissing progress and stopping any background scan.
                sendBroadcast(intent);
            }
        }
        return timeDelay;
    }

    /**
     * Builds a dialog from activity_dialog that can't be cancelled, so the user must choose Retry
     * or the second button. Retry closes it and, from API 23 on, first opens CheckPermission for a
     * location check with request code 1111; onActivityResult starts the scan when that returns
     * RESULT_OK. On older levels, scanning starts directly. The second button only closes the
     * dialog, which ends the flow.
     */
    private void showRetryDialog(String tile, String meg) {
        // initialize custom dialog activity
        warningDialog = new Dialog(this, R.style.DialogActivity);

        // set layout for dialog
        warningDialog.setContentView(R.layout.activity_dialog);

        // set cancelable false
        warningDialog.setCancelable(false);

        // initialize view objects
        TextView txtTitle = (TextView) warningDialog
                .findViewById(R.id.dialog_title);
        TextView txtMessage = (TextView) warningDialog
                .findViewById(R.id.dialog_content);
        Button btnOk = (Button) warningDialog.findViewById(R.id.dialog_btn_ok);
        btnOk.setText("Retry");
        Button btnDetail = (Button) warningDialog
                .findViewById(R.id.dialog_btn_cancel);

        // set values
        txtTitle.setText(tile);
        txtMessage.setText(meg);

        // okay button click action
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss dialog
                warningDialog.cancel();
                // LOLLIPOP_MR1 is API 22, so the permission route applies from API 23 upward.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Intent permissionIntent = new Intent(
                            CreateAccountScreen.this,
                            CheckPermission.class);
                    permissionIntent.putExtra("permissiontype", "location");
                    permissionIntent.putExtra(
                            "marshmallowlocationcheck",
                            "marshmallowlocationcheck");
                    permissionIntent
                            .putExtra(
                                    "marshmallowlocationcheck_scanning",
                                    true);
                    startActivityForResult(
                            permissionIntent,
                            1111);
                } else {
                    initScanning();
                }

            }
        });

        // cancel button click action
        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss dialog
                warningDialog.cancel();
            }
        });

        // show dialog
        warningDialog.show();
    }

    /**
     * Scans only when the app's Bluetooth adapter exists and is enabled. It then shows a searching
     * progress with a cancel option and starts ScanRegisterDevicesInBackground for a one-item list
     * holding this serial. mDataReceiver handles the ACTION_SEND_DATA broadcasts that carry a
     * scanned token. If Bluetooth is off, the system enable prompt is started with request code
     * 2001 instead.
     */
    private void initScanning() {
        if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
            ShowProgress(
                    Utils.getMessagesByKey(
                            messagesModelProgress.getMessages(),
                            "smart_sr_back_searching").getValueDevice(),
                    true);
            // start scanning in background
            final ArrayList<String> mArrayList = new ArrayList<String>();
            mArrayList.add(serialNumber);
            // initialize scanning in background
            scanRegisterDevicesInBackground = new ScanRegisterDevicesInBackground(
                    this, mArrayList);
        } else {
            Intent enableIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent,
                    2001);
        }
    }

    /**
     * Only request code 1111, the location permission check, is acted on, and only with RESULT_OK;
     * other codes reach the default case and do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1111:
                if (resultCode == Activity.RESULT_OK) {
                    initScanning();
                }
                break;
            default:
                break;
        }

    }

    /**
     * The meg text is used only when srDeviceName is non-empty, combined with the device name
     * through Messages.getAlisWithMessage; otherwise the fixed searching text replaces it. The new
     * dialog is kept in progressColors so dismissProgress can cancel it later.
     */
    private void ShowProgress(String meg, boolean isShowCancel) {
        String str;
        if (srDeviceName != null && srDeviceName.length() > 0) {
            str = Messages.getAlisWithMessage(true, srDeviceName, meg);
        } else {
            str = Utils.getMessagesByKey(messagesModelProgress.getMessages(),
                    "smart_sr_back_searching").getValueDevice();
        }
        progressColors = ProgressColors.show(CreateAccountScreen.this, str,
                false, isShowCancel);
    }

    /**
     * Alerts are shown as a separate DialogActivity started in a new task, and only while
     * appStorage reports the app running; otherwise the message is dropped.
     */
    private void DisplayALert(String title, String msg, boolean isSingleButton) {

        if (appStorage.isAppRunning()) {
            Intent notificationActivityIntent = new Intent(
                    CreateAccountScreen.this, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", title);
            notificationActivityIntent.putExtra("Content", msg);
            notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
            startActivity(notificationActivityIntent);
        }


    }

    /**
     * Marks the app active, then re-registers mDataReceiver only if onPause unregistered it. The
     * flag is reset first, so a later resume does not register it twice.
     */
    @Override
    protected void onResume() {

        super.onResume();
        appStorage.SRAppActive();
        try {
            if (isReceiverRegister) {
                isReceiverRegister = false;
                if (mDataReceiver != null) {
                    registerDataReceiver();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unregisters only when a step asked for it through isReceiverUnRegister. Ordinary pauses,
     * such as alert dialogs or the permission screen, keep the receiver, so scan results can still
     * arrive.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            if (isReceiverUnRegister) {
                isReceiverRegister = true;
                isReceiverUnRegister = false;
                if (mDataReceiver != null) {
                    unregisterReceiver(mDataReceiver);
                }
            }
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Always tries to unregister. If onPause already did so, unregisterReceiver throws
     * IllegalArgumentException, which is caught and ignored.
     */
    @Override
    protected void onDestroy() {
        try {
            if (mDataReceiver != null) {
                unregisterReceiver(mDataReceiver);
            }
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Handles this screen's broadcasts under the filter from Utils.makeUsesIntentFilter, and
     * dismisses progress first for each one. ACTION_SEND_DATA with findtoken equal to
     * findtokenscan (in any case) carries a scanned token. The disconnect-timer and
     * remove-progressbar actions stop a running background scan.
     */
    private final BroadcastReceiver mDataReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            dismissProgress();
            if ("com.pelmeren.hickorysmart.ACTION_SEND_DATA".equals(action)) {
                String scantoken = null;
                if (intent.getStringExtra("findtoken") != null) {
                    scantoken = intent
                            .getStringExtra("findtoken");

                }
                // An ACTION_SEND_DATA broadcast without this marker does nothing beyond dismissing
                // progress.
                if (scantoken != null && scantoken.length() > 0
                        && scantoken.equalsIgnoreCase("findtokenscan")) {
                    dismissProgress();
                    // This local variable shadows the securityToken field. The scanned value goes
                    // only into SRDeviceScreen.FactoryResetToken, while the retried request still
                    // sends the field's token from the launch extras.
                    String securityToken = "";
                    if (intent
                            .getStringExtra("scansecuritytoken") != null) {
                        securityToken = intent
                                .getStringExtra("scansecuritytoken");

                    }
                    // A non-empty scanned token restarts only the device registration, with
                    // userInfoRetry. The admin, account, user and phone steps are not repeated,
                    // because their results are still held in fields.
                    if (securityToken != null && securityToken.length() > 0) {
                        SRDeviceScreen.FactoryResetToken = securityToken;
                        ShowProgress(
                                Utils.getMessagesByKey(
                                        messagesModelProgress.getMessages(),
                                        "smart_progrss_registering_srdevice")
                                        .getValueDevice(), false);
                        registerSRDevice(userInfoRetry);
                    } else {
                        ServerMessages serverMessages = Utils
                                .getMessagesByKey(
                                        messagesModel.getMessages(),
                                        "smart_sr_not_found_sr_device");
                        // A missing or empty token means the device was not found. When a serial
                        // number is known, it is combined into the message.
                        String str = serverMessages.getValueDevice();
                        if (serialNumber != null && serialNumber.length() > 0) {
                            str = Messages
                                    .getAlisWithMessage(true, serialNumber, str);
                        }
                        DisplayALert(serverMessages.getHeader(), str, true);
                    }

                }

            } else if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)
                    || "com.pelmeren.hickorysmart.ACTION_REMOVE_PROGRESSBAR".equals(action)) {
                dismissProgress();
                // Stops the background scan only if initScanning created one.
                if (scanRegisterDevicesInBackground != null) {
                    scanRegisterDevicesInBackground.stopScasn();
                }

            }
        }

    };

}
