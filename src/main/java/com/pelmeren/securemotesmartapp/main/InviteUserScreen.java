/*
 * Lets an admin invite a new user to the account by entering a name and, optionally, an email
 * address or phone number (which can be filled from a picked contact). The invite button runs
 * generateInviteCose, which checks the inputs and then reaches manageAdminValidateResponse by one
 * of three routes: directly, after an online ValidateLogin check that reports back through
 * onValidateCompleted, or after the ValidateAdminDetails screen returns under request code 9999.
 * manageAdminValidateResponse sends an InviteUserDevice request through Retrofit, and a successful
 * reply opens InviteUserScreenCode with the server's code. The screen shares state with the
 * application object: the admin-validated flag, admin and account IDs, and the
 * allow-reset-admin-info flag. It also reads the device selected on the home screen from
 * SecuRemoteSmart.home_screen_device_name.
 */
package com.pelmeren.securemotesmartapp.main;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.wrappers.Invite;
import com.pelmeren.securemotesmartapp.wrappers.InviteUserDevice;
import com.pelmeren.securemotesmartapp.wrappers.Request;
import com.pelmeren.securemotesmartapp.wrappers.Requests;
import com.pelmeren.securemotesmartapp.wrappers.Result;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteRequest;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteResponse;
import com.pelmeren.securemotesmartapp.wrappers.UserDevice;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements OnvalidateSuccessListener so that the ValidateLogin created in validateLoginOnline
 * can report its outcome back through onValidateCompleted.
 */
public class InviteUserScreen extends BaseActivity implements ValidateLogin.OnvalidateSuccessListener {

    /**
     * Object reference for EditText Edtname
     */
    private EditText edtName;

    /**
     * Object reference for EditText edtEmail.
     */
    private EditText edtEmail;

    /**
     * Object reference for EditText edtPhone.
     */
    private EditText edtPhone;

    /**
     * Object Reference for CheckBox phone number
     */
    private CheckBox checkBoxPhone;

    /**
     * Object Reference for CheckBox email
     */
    private CheckBox checkBoxEmail;

    /**
     * Object Reference for appStorage(Application class).
     */
    private SecuRemoteSmartApp appStorage;

    /**
     * Object reference for MessagesModel
     */
    private MessagesModel messagesModel;

    /**
     * Object to hold the progress and toast messages
     */
    private MessagesModel messagesModelProgress;

    /**
     * Object Reference for ProgressColors
     */
    private ProgressColors progressColors;

    /**
     * Object to hold userId
     */
    private String userId;

    /**
     * Stays null until validateLoginOnline runs, so onActivityResult checks it before forwarding
     * request code 27 results to its fingerprint validator.
     */
    ValidateLogin validateLogin = null;

    /**
     * This is called dismiss progress dialog.
     */
    private void dismissProgress() {
        // The progress dialog is created only in manageAdminValidateResponse, so it may still be
        // null here; displayAlert and onDestroy both call this.
        if (progressColors != null && progressColors.isShowing()) {
            progressColors.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler, so uncaught exceptions on any thread go to
        // ExceptionHandler from this point on.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.inviteuser);
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
        messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
        // Comes from the launching intent's "UserID" extra and is later sent as the invite's user
        // ID; it is null when the extra is absent.
        userId = getIntent().getStringExtra("UserID");
        // Must run after setContentView, because every findViewById lookup in settingComponents
        // needs the inflated layout.
        settingComponents();
    }

    /**
     * It is used to set components in the screen.
     */
    private void settingComponents() {
        TextView txtBack = findViewById(R.id.title_bar_back);
        TextView txtTitle = findViewById(R.id.title_bar_header);
        TextView txtHelp = findViewById(R.id.title_bar_help);
        txtBack.setText(getString(R.string.smart_back));
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        txtTitle.setText(getString(R.string.smart_user_invite_user));
        txtHelp.setText(getString(R.string.smart_help));
        txtHelp.setVisibility(View.INVISIBLE);
        ImageView btnContact = findViewById(R.id.btn_contact_select);

        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API levels above 22, the contact picker goes through CheckPermission first
                // under request code 1002, and onActivityResult opens the picker only when that
                // result is RESULT_OK. Older levels open the picker directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Intent i = new Intent(InviteUserScreen.this, CheckPermission.class);
                    i.putExtra("permissiontype", "contact");
                    startActivityForResult(i, 1002);
                } else {
                    gotoOpenContactScreen();
                }
            }
        });
        edtName = findViewById(R.id.edt_name);
        edtName.requestFocus();
        checkBoxEmail = findViewById(R.id.check_box_email);
        edtEmail = findViewById(R.id.edt_email);
        checkBoxPhone = findViewById(R.id.check_box_phone);
        edtPhone = findViewById(R.id.edt_phone);
        TextView btnInviteCode = findViewById(R.id.tv_get_invite_code);
        // Email and phone fields start disabled and are enabled only through their checkboxes,
        // which keeps them in step with the checks in generateInviteCose.
        edtEmail.setEnabled(false);
        edtPhone.setEnabled(false);
        checkBoxPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The field is enabled right away, even while the SMS permission request (code
                    // 1003) is pending. If that request is denied, onActivityResult unchecks the
                    // box, which runs the else branch below and greys the field again.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        Intent i = new Intent(InviteUserScreen.this, CheckPermission.class);
                        i.putExtra("permissiontype", "sms");
                        startActivityForResult(i, 1003);
                    }
                    edtPhone.setEnabled(true);
                    edtPhone.setBackgroundResource(R.drawable.edittext_border);
                } else {
                    edtPhone.setEnabled(false);
                    edtPhone.setBackgroundResource(R.drawable.edittext_border_gray);
                }
            }
        });
        checkBoxEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edtEmail.setEnabled(true);
                    edtEmail.setBackgroundResource(R.drawable.edittext_border);
                } else {
                    edtEmail.setEnabled(false);
                    edtEmail.setBackgroundResource(R.drawable.edittext_border_gray);
                }
            }
        });
        btnInviteCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                generateInviteCose();
            }
        });
    }

    /**
     * This is used to activate Contact select screen.
     */
    private void gotoOpenContactScreen() {
        // Set to true just before leaving for the contact picker. It is set back to false when
        // contact data returns, on back, on destroy and when the code screen opens.
        appStorage.setAllowResetAdminInfo(true);
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(contactPickerIntent, 1001);
    }

    /**
     * This is used to validate the entered details and request an invite code from the web server.
     */
    private void generateInviteCose() {
        // The checks run in this order, and each stops at the first failing rule: empty name, a
        // name shorter than 3 characters, a name already stored for the current account, an empty
        // or malformed email, then an empty phone. For example, "  Al  " trims to "Al", which is
        // length 2 and gets the invalid-name alert.
        String enteredName = edtName.getText().toString().trim();

        if (enteredName.length() == 0) {
            displayAlert(getString(R.string.smart_alert), getString(R.string.smart_alert_user_name_required), true);
        } else if (enteredName.length() < 3) {
            displayAlert(getString(R.string.smart_alert), getString(R.string.smart_alert_enter_uder_device_name_valid), true);
        } else {
            boolean isEnteredNameIsExists = appStorage.getDbhelper().isUsernameExists(appStorage.getAccountId(), enteredName);
            if (isEnteredNameIsExists) {
                displayAlert(getString(R.string.smart_alert), Messages.getUserNameAlreadyExistsMessage(enteredName), true);
            } else {
                // Email and phone are checked only when their boxes are ticked, so text left in an
                // unticked field is ignored here.
                if (checkBoxEmail.isChecked()) {
                    String enteredEmail = edtEmail.getText().toString().trim();
                    if (enteredEmail.length() == 0) {
                        displayAlert(getString(R.string.smart_alert), getString(R.string.smart_error_provide_email), true);
                        return;
                    } else if (!ApacheUtils.validateEmailAddress(enteredEmail)) {
                        displayAlert(getString(R.string.smart_alert), getString(R.string.smart_error_provide_valid_email), true);
                        return;
                    }

                }
                if (checkBoxPhone.isChecked()) {
                    String enteredPhone = edtPhone.getText().toString().trim();
                    if (enteredPhone.length() == 0) {
                        displayAlert(getString(R.string.smart_alert), getString(R.string.smart_error_provide_phone), true);
                        return;
                    }
                }
                // If the admin is not validated, ValidateAdminDetails is opened for result 9999.
                // If validated with isCheckValidation set, the invite proceeds at once; otherwise
                // the login is re-checked online first.
                if (appStorage.isAdminValidated()) {
                    if (appStorage.isCheckValidation) {
                        manageAdminValidateResponse();
                    } else {
                        validateLoginOnline();
                    }
                } else {
                    Intent isAdmin = new Intent(this, ValidateAdminDetails.class);
                    startActivityForResult(isAdmin, 9999);
                }
            }
        }
    }

    /**
     * Used to direct user to Invite code screen
     *
     * @param inviteCode Invite code value from server.
     */
    private void showInviteCodeToUser(String inviteCode) {
        appStorage.setAllowResetAdminInfo(false);
        Intent codeIntent;

        // When a phone number is given, the code screen also receives the admin's name (looked up
        // by this device's UDID and the account) and the number, with NotifyUser set. Otherwise
        // only the code is passed. Either way this screen finishes, so going back does not return
        // here.
        if (checkBoxPhone.isChecked() && edtPhone.getText().toString().trim().length() > 0) {
            String adminName = appStorage.getDbhelper().getUserNameUsinguuid(Utils.getUdid(), appStorage.getAccountId());
            String passingNumberForSMS = edtPhone.getText().toString().trim();
            codeIntent = new Intent(this, InviteUserScreenCode.class);
            codeIntent.putExtra("Code", inviteCode);
            codeIntent.putExtra("NotifyUser", true);
            codeIntent.putExtra("AdminName", adminName);
            codeIntent.putExtra("passingNumberForSMS", passingNumberForSMS);
            startActivity(codeIntent);
            finish();
        } else {
            codeIntent = new Intent(this, InviteUserScreenCode.class);
            codeIntent.putExtra("Code", inviteCode);
            startActivity(codeIntent);
            finish();
        }
    }

    /**
     * It is used to reset all view objects in the screen.
     *
     * @param isCheckReset this is used to reset though checkbox status.
     */
    private void resetOnSuccess(boolean isCheckReset) {
        // The contact-pick path calls this with false, which clears the text but keeps the
        // checkbox and enabled states. Passing true also unticks both boxes and disables both
        // fields.
        edtName.setText("");
        edtEmail.setText("");
        edtPhone.setText("");
        if (isCheckReset) {
            checkBoxPhone.setChecked(false);
            checkBoxEmail.setChecked(false);
            edtEmail.setEnabled(false);
            edtPhone.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked contact's ID is the last path segment of the returned URI. Three queries by
        // that ID then fill the fields from the first matching row of each. The name is read from
        // the phone-number rows, so a contact with no phone number leaves the name field empty.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            if (data != null) {
                appStorage.setAllowResetAdminInfo(false);
                resetOnSuccess(false);
                Uri result = data.getData();
                if (result != null) {
                    String id = result.getLastPathSegment();
                    if (id != null && id.trim().length() > 0) {
                        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            edtName.setText(name);
                        }
                        Cursor cursorEmail = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                        if (cursorEmail != null && cursorEmail.getCount() > 0) {
                            cursorEmail.moveToFirst();
                            String email = cursorEmail.getString(cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            cursorEmail.close();
                            edtEmail.setText(email);
                        }
                        Cursor cursorPhone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        if (cursorPhone != null && cursorPhone.getCount() > 0) {
                            cursorPhone.moveToFirst();
                            String number = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            cursorPhone.close();
                            edtPhone.setText(number);
                        }
                    }
                }
            }

        } else if (requestCode == 9999 && appStorage.isAdminValidated()) {
            manageAdminValidateResponse();
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            gotoOpenContactScreen();
        } else if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                edtPhone.setEnabled(true);
                checkBoxPhone.setChecked(true);
                edtPhone.setBackgroundResource(R.drawable.edittext_border);
            } else {
                edtPhone.setEnabled(false);
                checkBoxPhone.setChecked(false);
            }
        } else if (requestCode == 27 && validateLogin != null && validateLogin.validateFingerPrint != null) {
            // Fingerprint validation result is forwarded to the login validator.
            validateLogin.validateFingerPrint.activityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        appStorage.SRAppActive();
    }

    /**
     * It is used to display the dialog to user.
     *
     * @param title    title of the dialog.
     * @param message  The Message to be displayed.
     * @param isSingle dialog is to show single button or not.
     */
    private void displayAlert(String title, String message, boolean isSingle) {
        // Any progress dialog is closed first so it does not stay over the alert. The alert is its
        // own DialogActivity started with FLAG_ACTIVITY_NEW_TASK, and when isAppRunning is false
        // the message is not shown at all.
        dismissProgress();
        if (appStorage.isAppRunning()) {
            Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", title);
            notificationActivityIntent.putExtra("Content", message);
            notificationActivityIntent.putExtra("isSingleButton", isSingle);
            startActivity(notificationActivityIntent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API 5 the framework does not route the back key to onBackPressed, so it is called
        // by hand there. The event is still passed to the superclass in every case.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Leaving always reports RESULT_OK to the caller and clears the allow-reset flag that the
        // contact-picker path may have set.
        appStorage.setAllowResetAdminInfo(false);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        appStorage.setAllowResetAdminInfo(false);
        dismissProgress();
        super.onDestroy();
    }

    /**
     * This is used to validate the admin login online for the SRO device currently selected on the home screen.
     */
    protected void validateLoginOnline() {
        try {
            // The check runs against the device currently selected on the home screen, and its
            // outcome arrives later in onValidateCompleted. Any exception is written to the log
            // file and swallowed.
            validateLogin = new ValidateLogin(InviteUserScreen.this, SecuRemoteSmart.home_screen_device_name, null);
            validateLogin.validateLoginOnline();

        } catch (Exception e) {
            e.printStackTrace();
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "InviteUserScreen", "Validate Login Online: Exception = " + e.getMessage());
        }
    }

    /**
     * After successfully checked the admin creditials. This method is used to get server data.
     */
    protected void manageAdminValidateResponse() {
        // Nothing happens when no home-screen device is selected.
        String newSerialNumber = SecuRemoteSmart.home_screen_device_name;
        if (newSerialNumber != null) {
            String newAccountId = appStorage.getDbhelper().getFieldWebDevice("AccountID", newSerialNumber);
            // The account stored for the selected device must equal the current account. For
            // example, a current account of "A" with a device account of "B", or either one
            // missing, clears the admin state and opens ValidateAdminDetails. Because that screen
            // is started without a result code, the invite does not resume on its own afterwards.
            if (!(appStorage.getAccountId() != null && newAccountId != null && appStorage.getAccountId().equals(newAccountId))) {
                appStorage.setAdminValidated(false);
                appStorage.setAdminId("");
                appStorage.setAccountId("");
                Intent isAdmin = new Intent(this, ValidateAdminDetails.class);
                startActivity(isAdmin);
            } else {
                if (ApacheUtils.isNetworkAvailable(this)) {
                    // The progress dialog is shown before the request is built. It is closed on a
                    // parsed server response, on failure, or when a parameter check fails.
                    progressColors = ProgressColors.show(this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_inviting_user").getValue(), false, false);
                    SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
                    secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));
                    UserDevice userDevice = new UserDevice();
                    // Hyphens are stripped from the UDID to form the device ID sent to the server.
                    userDevice.setId(Utils.getUdid().replaceAll("-", ""));
                    userDevice.setAppPlatform(getString(R.string.smart_device));
                    userDevice.setAppVersion(getString(R.string.smart_app_version));
                    secuRemoteRequest.setUserDevice(userDevice);
                    Request request = new Request();
                    request.setId(ApacheUtils.getRequestId());
                    request.setType("InviteUserDevice");
                    InviteUserDevice inviteUserDevice = new InviteUserDevice();
                    String passingAdminId;
                    // Without an admin ID in app storage, fall back to the stored device and validated account data.
                    if (appStorage.getAdminId() == null) {
                        passingAdminId = appStorage.getDbhelper().getFieldWebDevice("AdminID", newSerialNumber);
                        // The second fallback is tried only when the device record has no admin ID
                        // and an account ID is known; the value can still be null, which the
                        // checkParam chain below handles.
                        if (passingAdminId == null && newAccountId != null) {
                            passingAdminId = appStorage.getDbhelper().getAdminIdValidatedAccounts(newAccountId);
                        }
                    } else {
                        passingAdminId = appStorage.getAdminId();
                    }

                    inviteUserDevice.setAdminId(passingAdminId);
                    inviteUserDevice.setUserId(userId);
                    inviteUserDevice.setName(edtName.getText().toString().trim());
                    request.setInviteUserDevice(inviteUserDevice);
                    Requests requests = new Requests();
                    requests.setRequest(request);
                    secuRemoteRequest.setRequests(requests);
                    // All five values must pass checkParam, and the chain stops at the first
                    // failure. In that case no request is sent and only the progress dialog is
                    // closed.
                    if (ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(), this)
                            && ApacheUtils.checkParam("ApacheUtils Request ID", ApacheUtils.getRequestId(), this)
                            && ApacheUtils.checkParam("PAssing Admin ID", passingAdminId, this)
                            && ApacheUtils.checkParam("AppStorage Account id", appStorage.getAccountId(), this)
                            && ApacheUtils.checkParam("edtName", edtName.getText().toString(), this)) {
                        if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "InviteUserScreen", "WS [InviteUserDevice] : Called.");
                        } else {
                            // Debug log print.
                            ApacheUtils.webRequestLogPrint(secuRemoteRequest);
                        }
                        // The call is asynchronous: this method returns at once, and the outcome
                        // is handled only in the callback below.
                        appStorage.provideRequestApi().inviteUserDevice(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
                            @Override
                            public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                                if (secuRemoteResponse != null) {
                                    //debug log print.
                                    ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                                    com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse.getResponses().getResponse();
                                    if (secuResponse != null) {
                                        dismissProgress();
                                        Result result = secuResponse.getResult();
                                        // Success is an exact, case-sensitive match on "True", so
                                        // any other value, "true" included, goes to the error
                                        // branch. A success reply without an Invite shows nothing
                                        // further.
                                        if (result.getSuccess().equals("True")) {
                                            Invite invite = secuResponse.getInvite();
                                            if (invite != null)
                                                showInviteCodeToUser(invite.getCode());
                                        } else {
                                            // On this error, the admin details are reloaded if the
                                            // selected device is still validated. Otherwise the
                                            // admin state is cleared, so the next invite attempt
                                            // goes through ValidateAdminDetails. Either way, the
                                            // server's error message is shown next.
                                            if (result.getError() != null && result.getError().equals("AdministratorInsufficientSecurity")) {
                                                String serialNumber = SecuRemoteSmart.home_screen_device_name;
                                                boolean isValidated = appStorage.amIValidated(serialNumber);
                                                if (isValidated) {
                                                    appStorage.setAdminDetails(serialNumber);
                                                } else {
                                                    appStorage.setAdminValidated(false);
                                                    appStorage.setAdminId("");
                                                    appStorage.setAccountId("");
                                                }
                                            }
                                            displayAlert("Server Alert", result.getErrorMessage(), true);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // This text is logged only when the error object is null. The user
                                // always sees the configured no-web-portal-access message instead.
                                String meg = "SRO Connection Failure";
                                if (error != null) {
                                    meg = error.getMessage();
                                }
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "InviteUserScreen", "WS [InviteUserDevice] : Failure response = " + meg);
                                dismissProgress();
                                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
                                displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true);
                            }
                        });
                    } else {
                        dismissProgress();
                    }
                } else {
                    // With no network the progress dialog is never shown, and only the
                    // not-reachable message is displayed.
                    ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable");
                    displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true);
                }
            }
        }
    }

    /**
     * Called when the admin validation has completed.
     *
     * @param isValidated is this validate success or not.
     * @param errorMsg    if the request is not successful what will be the error message display
     */
    @Override
    public void onValidateCompleted(boolean isValidated, String errorMsg) {
        ApacheUtils.printDebugLog(Log.WARN, "onValidateCompleted Userlist activity isValidated " + isValidated);
        // A successful check continues straight into the invite request. A failure shows an alert
        // only when a non-empty error message was supplied.
        if (isValidated) {
            manageAdminValidateResponse();
        } else {
            if (errorMsg != null && errorMsg.length() > 0)
                displayAlert(getString(R.string.smart_alert), errorMsg, true);
        }
    }
}
