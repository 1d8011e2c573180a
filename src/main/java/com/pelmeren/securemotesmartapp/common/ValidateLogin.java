/*
 * Asks the user to prove they are an admin of the account that holds a device, then stores that
 * admin for the session. validateLoginOnline must run first: it sets accountId, which storedField,
 * isAccountFound and saveValidatedLogin all read. It then chooses between the fingerprint flow and
 * the e-mail/password dialog. Both flows send the credentials through administratorLookup. Every
 * outcome goes through complete, which first closes the progress indicator.
 */
package com.pelmeren.securemotesmartapp.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.main.CheckPermission;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.wrappers.AccountInformation;
import com.pelmeren.securemotesmartapp.wrappers.AdministratorInformation;
import com.pelmeren.securemotesmartapp.wrappers.AdministratorLookup;
import com.pelmeren.securemotesmartapp.wrappers.Request;
import com.pelmeren.securemotesmartapp.wrappers.Requests;
import com.pelmeren.securemotesmartapp.wrappers.Result;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteRequest;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteResponse;
import com.pelmeren.securemotesmartapp.wrappers.UserDevice;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Admin check that a screen runs before an admin action once per session (until
 * SecuRemoteSmartApp.isCheckValidation is set). It asks for the e-mail and password of the
 * account that holds the device, or for a fingerprint when the device's ValidationValue is
 * "FingerPrint", confirms them with AdministratorLookup, and stores the result as
 * ValidateAdminDetails does. The outcome goes to the listener, or to the context when no listener
 * is given and the context is one.
 */
public class ValidateLogin {

    public interface OnvalidateSuccessListener {
        /**
         * errorMsg is empty when the user cancelled; otherwise it tells why the check failed.
         */
        void onValidateCompleted(boolean isValidated, String errorMsg);
    }

    /**
     * Set while a fingerprint check runs; the screen hands it the result of request
     * Utils.REQUEST_FINGERPRINT.
     */
    public ValidateFingerPrint validateFingerPrint;

    /**
     * Used both for strings and dialogs and, when it is an Activity, to start the permission
     * screen for the fingerprint flow.
     */
    private Context mContext;
    private String serialNumber;
    private OnvalidateSuccessListener listener;
    private SecuRemoteSmartApp appStorage;
    private MessagesModel messagesModel, messagesModelProgress;
    private ProgressColors progressColors;
    private Dialog dialog;
    private TextView txtMessage;
    /**
     * Set only by validateLoginOnline. It is never null past that method's first check, which the
     * later lookups and the account match rely on.
     */
    private String accountId;

    /**
     * The application object must be a SecuRemoteSmartApp, because the cast below fails otherwise.
     */
    public ValidateLogin(Context context, String serialNumber, OnvalidateSuccessListener listener) {
        this.mContext = context;
        this.serialNumber = serialNumber;
        // An explicit listener takes precedence. A null one falls back to the context when the
        // context implements the interface, so an Activity can pass null for itself.
        if (listener == null && context instanceof OnvalidateSuccessListener) {
            listener = (OnvalidateSuccessListener) context;
        }
        this.listener = listener;
        appStorage = (SecuRemoteSmartApp) context.getApplicationContext();
        messagesModel = SecuRemoteSmartApp.get(context).getScreenMessages("commonMessages");
        messagesModelProgress = SecuRemoteSmartApp.get(context).getScreenMessages("ProgressAndToast");
    }

    public void validateLoginOnline() {
        accountId = serialNumber != null ? appStorage.getDbhelper().getFieldWebDevice("AccountID", serialNumber) : null;
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ValidateLogin",
                "Validate login for " + serialNumber + ", AccountId = " + accountId);
        // A device with no stored account cannot be checked at all. The user gets the
        // invalid-admin text and no dialog is shown.
        if (accountId == null || accountId.trim().length() == 0) {
            complete(false, invalidAdminMessage());
            return;
        }
        if (!ApacheUtils.isNetworkAvailable(mContext)) {
            complete(false, Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable").getValue());
            return;
        }
        String validationValue = appStorage.getDbhelper().getFieldConnectedDevice("ValidationValue", serialNumber);
        // All three conditions must hold. For example, a ValidationValue of "fingerprint" matches
        // in any case, but with no stored e-mail or password the password dialog is used instead,
        // because a matched fingerprint only resends the stored login.
        if ("FingerPrint".equalsIgnoreCase(validationValue) && isFingerPrintAvailable() && hasStoredLogin()) {
            validateFingerPrint = new ValidateFingerPrint();
            validateFingerPrint.start();
        } else {
            showLoginDialog(false);
        }
    }

    /**
     * Reads a stored field of the account set in accountId. It gives stored data only after
     * validateLoginOnline has set that account.
     */
    private String storedField(String field) {
        return appStorage.getDbhelper().getFieldWebDeviceFromAccountID(field, accountId);
    }

    /**
     * Both values must be non-empty, because a fingerprint success sends exactly these two fields
     * to the server.
     */
    private boolean hasStoredLogin() {
        String email = storedField("EmailAddress");
        String password = storedField("Password");
        return email != null && email.length() > 0 && password != null && password.length() > 0;
    }

    /**
     * Returns false below API 23, where FingerprintManager does not exist, and also when the
     * service is missing or throws. Enrolled fingerprints are checked later, in authenticate.
     */
    private boolean isFingerPrintAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            FingerprintManager fingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
            return fingerprintManager != null && fingerprintManager.isHardwareDetected();
        } catch (Exception e) {
            ApacheUtils.printDebugLog(Log.WARN, "fingerprintManager = " + e.getMessage());
            return false;
        }
    }

    /**
     * The dialog asks for e-mail and password, or, for a fingerprint, only shows the prompt and
     * Cancel.
     */
    private void showLoginDialog(boolean isFingerPrint) {
        // The dialog is not cancelable, so the back key cannot close it without a result. The only
        // ways out are OK with valid input, Cancel, or a fingerprint success or error.
        dialog = new Dialog(mContext, R.style.DialogActivity);
        dialog.setContentView(R.layout.validate_login_dialog);
        dialog.setCancelable(false);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.validate_login_title);
        txtTitle.setText(mContext.getString(R.string.smart_validate_admin));
        txtMessage = (TextView) dialog.findViewById(R.id.validate_login_message);
        final EditText edtEmail = (EditText) dialog.findViewById(R.id.validate_login_email);
        final EditText edtPassword = (EditText) dialog.findViewById(R.id.validate_login_password);
        Button btnOk = (Button) dialog.findViewById(R.id.validate_login_ok);
        Button btnCancel = (Button) dialog.findViewById(R.id.validate_login_cancel);

        if (isFingerPrint) {
            txtMessage.setText(mContext.getString(R.string.validatelogin_touch_sensor));
            edtEmail.setVisibility(View.GONE);
            edtPassword.setVisibility(View.GONE);
            btnOk.setVisibility(View.GONE);
        } else {
            txtMessage.setText(mContext.getString(R.string.validatelogin_enter_login));
            // The e-mail field is filled from the stored account. The password field is always
            // left empty.
            edtEmail.setText(Utils.isNull(storedField("EmailAddress")));
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String email = edtEmail.getText().toString().trim();
                    String password = edtPassword.getText().toString();
                    String message = checkNullField(email, password);
                    // A message means the input failed a check. It is shown in the dialog, which
                    // stays open for another try.
                    if (message.length() > 0) {
                        txtMessage.setText(message);
                    } else {
                        dismissDialog();
                        // The dialog closes before the request is sent. The trimmed password is
                        // sent encoded, and that same encoded form is what saveValidatedLogin
                        // stores.
                        administratorLookup(email, Utils.encodeBase64pass(password.trim()));
                    }
                }
            });
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sensor is cancelled before completing. Its signal then counts as cancelled,
                // so the error callback that follows is ignored and the result is not reported
                // twice.
                if (validateFingerPrint != null) {
                    validateFingerPrint.cancel();
                }
                dismissDialog();
                // An empty message tells the listener that the user cancelled, and with no
                // listener nothing is shown.
                complete(false, "");
            }
        });
        dialog.show();
    }

    /**
     * The checks run in order and the first failure wins. For example, an empty e-mail reports
     * only the e-mail error, even when the password is empty too. An empty result means the input
     * is valid.
     */
    private String checkNullField(String email, String password) {
        if (email.length() == 0) {
            return mContext.getString(R.string.smart_error_provide_email);
        } else if (!ApacheUtils.validateEmailAddress(email)) {
            return mContext.getString(R.string.smart_error_provide_valid_email);
        } else if (password.trim().length() == 0) {
            return mContext.getString(R.string.smart_error_enter_password);
        } else if (password.length() < 8) {
            return mContext.getString(R.string.smart_error_enter_password_length_must_be);
        }
        return "";
    }

    private void administratorLookup(final String emailAddress, final String encodedPassword) {
        progressColors = ProgressColors.show(mContext, Utils.getMessagesByKey(messagesModelProgress.getMessages(),
                "smart_progrss_validating_administrator").getValue(), false, false);
        ProgressColors.removedHander(true);
        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(mContext.getString(R.string.smart_protocol));
        UserDevice userDevice = new UserDevice();
        // The dashes are removed from the device id in the request. The parameter check below
        // still looks at the raw id.
        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
        userDevice.setAppPlatform(mContext.getString(R.string.smart_device));
        userDevice.setAppVersion(mContext.getString(R.string.smart_app_version));
        secuRemoteRequest.setUserDevice(userDevice);
        Request request = new Request();
        request.setId(ApacheUtils.getRequestId());
        request.setType("AdministratorLookup");
        AdministratorLookup administratorLookup = new AdministratorLookup();
        administratorLookup.setEmailAddress(emailAddress);
        administratorLookup.setPassword(encodedPassword);
        request.setAdministratorLookup(administratorLookup);
        Requests requests = new Requests();
        requests.setRequest(request);
        secuRemoteRequest.setRequests(requests);
        // This check runs after the progress indicator is shown, so the complete call is what
        // closes it. The failure is reported with an empty message, the same way a cancel is.
        if (!ApacheUtils.checkParam("secuRemoteSmartApp Device ID", Utils.getUdid(), mContext)
                || !ApacheUtils.checkParam("email", emailAddress, mContext)
                || !ApacheUtils.checkParam("encodedPassword", encodedPassword, mContext)
                || !ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), mContext)) {
            complete(false, "");
            return;
        }
        if (ApacheUtils.isShowSRDeviceInfoLog) {
            ApacheUtils.webRequestLogPrint(secuRemoteRequest);
        } else {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ValidateLogin", "WS [AdministratorLookup] : Called.");
        }
        appStorage.provideRequestApi().administratorLookup(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
            @Override
            public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                // The fully qualified name is needed because Retrofit's Response is already
                // imported for the callback parameter.
                com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = null;
                if (secuRemoteResponse != null && secuRemoteResponse.getResponses() != null) {
                    ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                    secuResponse = secuRemoteResponse.getResponses().getResponse();
                }
                // A missing response or result is treated as the server being unreachable, not as
                // bad credentials.
                if (secuResponse == null || secuResponse.getResult() == null) {
                    complete(false, Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess").getValue());
                    return;
                }
                Result result = secuResponse.getResult();
                // The comparison is exact and case-sensitive. Any other value, including "true",
                // takes the error branch.
                if ("True".equals(result.getSuccess())) {
                    AdministratorInformation administratorInformation = secuResponse.getAdministratorInformation();
                    // The login counts only if the admin's accounts include the one that holds
                    // this device. Valid credentials for another account give the invalid-admin
                    // message.
                    if (administratorInformation != null && isAccountFound(administratorInformation)) {
                        saveValidatedLogin(administratorInformation.getAdminId(), emailAddress, encodedPassword);
                        complete(true, "");
                    } else {
                        complete(false, invalidAdminMessage());
                    }
                } else {
                    // On this error, the stored admin details are kept for the device if it was
                    // already validated, and cleared otherwise. The failure is reported either
                    // way.
                    if ("AdministratorInsufficientSecurity".equals(result.getError())) {
                        if (appStorage.amIValidated(serialNumber)) {
                            appStorage.setAdminDetails(serialNumber);
                        } else {
                            appStorage.resetAdminDetails();
                        }
                    }
                    String message = result.getErrorMessage();
                    // The server's own error text is preferred, and the invalid-admin text is used
                    // when it is missing or empty.
                    complete(false, message != null && message.length() > 0 ? message : invalidAdminMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The RetrofitError text goes only to the log file. The user always sees the
                // generic no-portal-access message.
                String meg = "SRO Connection Failure";
                if (error != null)
                    meg = error.getMessage();
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ValidateLogin",
                        "WS [AdministratorLookup] : Failure response = " + meg);
                complete(false, Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess").getValue());
            }
        });
    }

    private boolean isAccountFound(AdministratorInformation administratorInformation) {
        if (administratorInformation.getAccounts() == null) {
            return false;
        }
        List<AccountInformation> accountList = administratorInformation.getAccounts().getAccountInformationList();
        if (accountList != null) {
            for (AccountInformation accountInformation : accountList) {
                // The match is exact and case-sensitive. accountId cannot be null here, because
                // validateLoginOnline returns before any lookup when it is missing.
                if (accountId.equals(accountInformation.getAccountId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * As ValidateAdminDetails: the login is stored for the device's account and counts for this
     * session; a remember status of 0 becomes 2 (until the app goes to the background).
     */
    private void saveValidatedLogin(String adminId, String emailAddress, String encodedPassword) {
        appStorage.getDbhelper().updateFieldWebDeviceByAccId("EmailAddress", emailAddress, accountId);
        appStorage.getDbhelper().updateFieldWebDeviceByAccId("Password", encodedPassword, accountId);
        int rememberMe = appStorage.getDbhelper().getRememberStatus(accountId);
        // Any status of 0 or below is stored as 2. For example, 0 or -1 become 2, while 1 stays 1.
        if (rememberMe <= 0)
            rememberMe = 2;
        appStorage.getDbhelper().saveValidatedAccounts(adminId, accountId, rememberMe);
        appStorage.setAccountId(accountId);
        appStorage.setAdminValidated(true);
        appStorage.setAdminId(adminId);
        appStorage.isCheckValidation = true;
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ValidateLogin",
                "WS [AdministratorLookup] : Validated AccountId = " + accountId + ", Remember me? = " + rememberMe);
    }

    /**
     * The device-specific text is preferred over the general one. When the device has an alias, it
     * is added to the text through Messages.getAlisWithMessage.
     */
    private String invalidAdminMessage() {
        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_invalide_admin_info");
        String message = serverMessages.getValueDevice() != null ? serverMessages.getValueDevice() : serverMessages.getValue();
        String alias = serialNumber != null ? appStorage.getDbhelper().getAliasName(serialNumber) : null;
        if (alias != null && alias.length() > 0) {
            message = Messages.getAlisWithMessage(false, alias, message);
        }
        return message;
    }

    /**
     * With no listener, only failures that have a message are shown, as a long toast. Successes
     * and cancels pass silently.
     */
    private void complete(boolean isValidated, String message) {
        dismissProgress();
        if (listener != null) {
            listener.onValidateCompleted(isValidated, message);
        } else if (!isValidated && message != null && message.length() > 0) {
            ApacheUtils.showToast(mContext, message, Toast.LENGTH_LONG);
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void dismissProgress() {
        if (progressColors != null && progressColors.isShowing()) {
            progressColors.cancel();
        }
    }

    /**
     * Fingerprint check (API 23 and above). The fingerprint permission is confirmed through
     * CheckPermission under request Utils.REQUEST_FINGERPRINT; a touch that matches then confirms
     * the stored login online.
     */
    public class ValidateFingerPrint {
        /**
         * Non-null only while the sensor is listening. It is cleared on success or on an accepted
         * error, so a later cancel does nothing.
         */
        private CancellationSignal cancellationSignal;

        /**
         * With the permission already granted, the sensor starts at once. Otherwise the
         * CheckPermission screen is started from the listener when it is a Fragment, so that
         * Fragment's onActivityResult gets the result. Failing that, it is started from an
         * Activity context. With neither, the flow falls back to the password dialog.
         */
        void start() {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                authenticate();
                return;
            }
            Intent permissionIntent = new Intent(mContext, CheckPermission.class);
            permissionIntent.putExtra("permissiontype", "fingerprint");
            if (listener instanceof Fragment) {
                ((Fragment) listener).startActivityForResult(permissionIntent, Utils.REQUEST_FINGERPRINT);
            } else if (mContext instanceof Activity) {
                ((Activity) mContext).startActivityForResult(permissionIntent, Utils.REQUEST_FINGERPRINT);
            } else {
                showLoginDialog(false);
            }
        }

        /**
         * Results for other request codes are ignored, so the screen can pass every result here.
         * Any result other than RESULT_OK falls back to the password dialog.
         */
        public void activityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != Utils.REQUEST_FINGERPRINT) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                authenticate();
            } else {
                showLoginDialog(false);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        private void authenticate() {
            FingerprintManager fingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
            try {
                // Hardware with no enrolled fingerprint cannot be used, so the password dialog is
                // shown instead.
                if (fingerprintManager == null || !fingerprintManager.hasEnrolledFingerprints()) {
                    showLoginDialog(false);
                    return;
                }
                // The dialog is shown before listening starts, so txtMessage exists by the time
                // the failure and help callbacks write to it.
                showLoginDialog(true);
                cancellationSignal = new CancellationSignal();
                // No crypto object and no Handler are passed, so the callbacks run on the main
                // thread's looper and can update the dialog directly.
                fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        cancellationSignal = null;
                        dismissDialog();
                        // The stored password is already in encoded form, so it is sent as it is,
                        // without encoding it again.
                        administratorLookup(storedField("EmailAddress"), storedField("Password"));
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A touch that does not match keeps the sensor listening. Only the prompt
                        // text changes, and nothing is completed.
                        txtMessage.setText(mContext.getString(R.string.validatelogin_fingerprint_not_recognized));
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        txtMessage.setText(helpString);
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // An error after the user pressed Cancel finds the signal cancelled and is
                        // ignored. Any other error, such as a lockout after too many attempts,
                        // ends the check with the system's text.
                        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
                            cancellationSignal = null;
                            dismissDialog();
                            complete(false, String.valueOf(errString));
                        }
                    }
                }, null);
            } catch (SecurityException e) {
                // The fingerprint dialog may already be showing, so it is closed before the
                // password dialog replaces it.
                dismissDialog();
                showLoginDialog(false);
            }
        }

        void cancel() {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        }
    }
}
