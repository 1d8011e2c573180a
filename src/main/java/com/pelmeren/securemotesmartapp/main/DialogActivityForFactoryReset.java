/*
 * Runs the factory-reset confirmation for an SR device, starting from a non-cancelable dialog that
 * offers QR scan, manual entry or cancel. Either entry path first makes sure the administrator is
 * validated: ValidateAdminDetails returns under request 4444, then an AdministratorLookup web call
 * stores the admin and account IDs. Serial number and security token then come back from
 * BarcodeScannerScreen (1111, after a camera permission step under 2222) or ValiadteSrDevice
 * (9999), and onActivityResult routes them into ValidateCredential. That method either checks the
 * device locally or sends RegisterSRDevice, after which handleRegisterResopnse marks the reset
 * validated and hands the connection to SecuRemoteSmart.BDA. Static currentSelection, adminIdTemp
 * and accountIDTemp carry state between these steps, and every abort path broadcasts
 * ACTION_DISCONNECTTIMER with the serial number and finishes.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.wrappers.AdministratorLookup;
import com.pelmeren.securemotesmartapp.wrappers.RegisterSRDevice;
import com.pelmeren.securemotesmartapp.wrappers.Request;
import com.pelmeren.securemotesmartapp.wrappers.Requests;
import com.pelmeren.securemotesmartapp.wrappers.Result;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteRequest;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteResponse;
import com.pelmeren.securemotesmartapp.wrappers.UserDevice;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DialogActivityForFactoryReset extends Activity {
    /**
     * Read at call time by register, which sends it and requires it to pass checkParam; the static
     * initializer below starts it as an empty string.
     */
    public static String FactoryResetToken;
    /**
     * Initialization vector passed to decrypt; its 16 bytes match the AES block size that CBC mode
     * requires.
     */
    private static byte[] ivBytes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0xa, 0xb, 0xc, 0xd, 0xe, 0xf};
    private static byte[] Keyfob_Key = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Records which button led to admin validation: 100001 means QR scan and 9999 means manual
     * entry. selectScreen reads it after a successful admin lookup, and any value other than
     * 100001 leads to manual entry.
     */
    public static int currentSelection = 0;
    /**
     * Set together with accountIDTemp only by a successful or already-registered
     * AdministratorLookup response; ValidateCredential passes both to register. Both stay empty
     * strings until then.
     */
    public static String adminIdTemp = "";
    public static String accountIDTemp = "";
    SecuRemoteSmartApp appStorage;
    /**
     * Account ID of the device being reset, taken from the database: by home screen device name in
     * adminLookup, or by scanned serial number in ValidateCredential.
     */
    private String currentDeviceAccountId;
    private Dialog dialog;
    private MessagesModel messagesModel;
    private ProgressColors progressColors;
    /**
     * Filled from the scanner or manual entry result. Until then it is an empty string, so an
     * early disconnect broadcast carries "".
     */
    String serialNumber = "";
    String securityToken = "";
    /**
     * Looked up from the database by account ID and sent as AdministratorLookup credentials.
     */
    String emailAddress = "";
    String password = "";
    /**
     * Both flags come from the launching intent (default false). handleRegisterResopnse uses them
     * to choose between continuing over the existing BDA connection and reconnecting.
     */
    boolean isMacConnectionAllow = false;
    boolean isViaProxy = false;

    static {
        FactoryResetToken = "";
    }
    /**
     * Cancels the progress dialog only when it exists and is showing, so every callback path can
     * call it without checking first.
     */
    private void dismissProgress() {
        if (progressColors != null && progressColors.isShowing()) {
            progressColors.cancel();
            return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default handler for uncaught exceptions on all threads of the process, not
        // just this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_transparent);
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
        appStorage = SecuRemoteSmartApp.get(this);
        // Takes the top activity of the most recent running task. The dialog is built only when
        // that activity belongs to the expected package; otherwise this activity stays on its
        // transparent layout and shows nothing.
        ComponentName componentInfo = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;
        if (componentInfo.getPackageName().equalsIgnoreCase("com.pelmeren.hickorysmart")) {
            isMacConnectionAllow = getIntent().getBooleanExtra("isMacConnectionAllow", false);
            boolean isAdmin = getIntent().getBooleanExtra("isAdmin", false);
            isViaProxy = getIntent().getBooleanExtra("isViaProxy", false);
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DialogActivity For Factory Reset: ", "Factory Reset Flow isAdmin ? : " + isAdmin);
            dialog = new Dialog(this, R.style.DialogActivity);
            dialog.setContentView(R.layout.activity_dialog_factory_reset);
            // Back and outside touches cannot dismiss the dialog, so one of the three buttons
            // always decides the flow.
            dialog.setCancelable(false);
            TextView textViewTitle = (TextView) dialog.findViewById(R.id.dialog_title);
            TextView textViewMessage = (TextView) dialog.findViewById(R.id.dialog_content);
            String alis;
            // Falls back to the fixed text "SR Device" when the home screen alias is null or
            // empty.
            if (SecuRemoteSmart.home_screen_device_alias != null && SecuRemoteSmart.home_screen_device_alias.length() > 0) {
                alis = SecuRemoteSmart.home_screen_device_alias;
            } else {
                alis = "SR Device";
            }
            // The message key depends on isAdmin, which selects separate admin and user wording
            // for the same dialog.
            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages() , isAdmin ? "sr_smart_fact_reset_descri_admin" : "sr_smart_fact_reset_descri_user");
            textViewTitle.setText(serverMessages.getHeader());
            // Substitutes the alias into the server text, e.g. "Reset $SRDevice$?" with alias
            // "Garage" becomes "Reset Garage?".
            textViewMessage.setText(serverMessages.getValue().replace("$SRDevice$", alis));
            Button btnScanQR = (Button) dialog.findViewById(R.id.dialog_btn_scan);
            btnScanQR.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.cancel();
                    // An already validated admin goes straight to the scanner. Otherwise
                    // currentSelection is set to 100001 so that, once ValidateAdminDetails and the
                    // lookup succeed, selectScreen resumes the QR path.
                    if (DialogActivityForFactoryReset.this.appStorage.isAdminValidated()) {
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DialogActivityForFactoryReset", "Factory Reset Flow: Scan QR Code.");
                        DialogActivityForFactoryReset.this.gotoQRScanner();
                        return;
                    }
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DialogActivityForFactoryReset", "Factory Reset Flow: Validate Admin before scan QR Code.");
                    currentSelection = 100001;
                    Intent validateAdminIntent = new Intent(DialogActivityForFactoryReset.this, ValidateAdminDetails.class);
                    DialogActivityForFactoryReset.this.startActivityForResult(validateAdminIntent, 4444);
                }
            });
            Button btnEnterManually = (Button) dialog.findViewById(R.id.dialog_btn_enter_manualy);
            btnEnterManually.setText(getString(R.string.smart_add_new_sr_device_manually));
            btnEnterManually.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                    // Same gate as the scan button; here currentSelection = 9999 makes
                    // selectScreen open ValiadteSrDevice after validation.
                    if (appStorage.isAdminValidated()) {
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DialogActivityForFactoryReset", "Factory Reset Flow: Enter Manually.");
                        Intent startScanIntent = new Intent(DialogActivityForFactoryReset.this, ValiadteSrDevice.class);
                        DialogActivityForFactoryReset.this.startActivityForResult(startScanIntent, 9999);
                        return;
                    }
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DialogActivityForFactoryReset", "Factory Reset Flow: Validate Admin before enter manually.");
                    currentSelection = 9999;
                    Intent validateAdminIntent = new Intent(DialogActivityForFactoryReset.this, ValidateAdminDetails.class);
                    DialogActivityForFactoryReset.this.startActivityForResult(validateAdminIntent, 4444);
                }
            });
            Button btnCancel = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
            btnCancel.setText(getString(R.string.smart_cancel));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                    // Clears the BDA command-clear block before the disconnect broadcast, the same
                    // reset onActivityResult does for every returning result.
                    if (SecuRemoteSmart.BDA != null) {
                        SecuRemoteSmart.BDA.isDisAllowCommandClear = false;
                    }
                    DialogActivityForFactoryReset.this.broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", DialogActivityForFactoryReset.this.serialNumber);
                    finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * The payload always travels under the "errorCode" extra, even when it is a serial number or
     * the "startsping" marker.
     */
    private void broadcastUpdate(final String action, final String data) {
        final Intent intent = new Intent(action);
        intent.putExtra("errorCode", data);
        sendBroadcast(intent);
    }

    protected void onResume() {
        super.onResume();
        // Reports the app as active each time this activity returns to the foreground, including
        // after every child activity returns.
        appStorage.SRAppActive();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode , data);
        // Any returning child activity closes the dialog and clears the BDA command-clear flag
        // before the request code is examined.
        if (dialog != null) {
            dialog.cancel();
        }
        if(SecuRemoteSmart.BDA != null)
            SecuRemoteSmart.BDA.isDisAllowCommandClear = false;
        switch (requestCode) {
            case 1111:
                // Scanner result: on RESULT_OK the serial number and token from the scan go to
                // ValidateCredential; a cancelled scan aborts the reset.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        serialNumber = data.getStringExtra("SCAN_SERIAL_NUMBER");
                        securityToken = data.getStringExtra("SCAN_SECURITY_TOKEN");
                        ValidateCredential();
                        return;
                    }
                    return;
                }
                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", serialNumber);
                finish();
                break;
            case 2222:
                // RESULT_OK from CheckPermission means camera access is available, so the scanner
                // opens; otherwise the flow aborts.
                if (resultCode == RESULT_OK) {
                    gotoBarcodeScannerScreen();
                    return;
                } else {
                    broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", serialNumber);
                    finish();
                    break;
                }
            case 4444:
                // Admin validation result: a cancel aborts. On success with the admin marked
                // validated, adminLookup fetches the admin ID before the scan or manual screen
                // opens.
                if (resultCode != Activity.RESULT_OK) {
                    broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", serialNumber);
                    finish();
                    break;
                } else if (appStorage.isAdminValidated()) {
                    adminLookup(currentDeviceAccountId);
                    return;
                }
                break;
            case 9999:
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DialogActivityForFactoryReset", "Factory Reset Flow: Enter Manually CallBack.");
                // Manual entry returns "SrNo" and "SecuToken"; either missing returns without
                // validating, and only a non-OK result aborts.
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        return;
                    } else {
                        serialNumber = data.getStringExtra("SrNo");
                        securityToken = data.getStringExtra("SecuToken");
                        if (serialNumber == null || securityToken == null) {
                            return;
                        } else {
                            ValidateCredential();
                            return;
                        }
                    }
                } else {
                    broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", serialNumber);
                    finish();
                    break;
                }
        }
    }

    /**
     * Two routes depending on admin validation. A validated admin only needs a local check and a
     * token update. Otherwise the device is registered on the server with the IDs from the earlier
     * admin lookup.
     */
    private void ValidateCredential() {
        if (appStorage.isAdminValidated()) {
            boolean isDeviceInDatabase = appStorage.getDbhelper().checkIsDeviceFound(serialNumber);
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DialogActivityForFactoryReset", "Factory Reset Flow: is Device in DataBase? = " + isDeviceInDatabase);
            // Passes only when the serial is in the local database and equals, ignoring case, the
            // device shown on the home screen; e.g. "sr01" scanned against "SR01" passes, while
            // "SR02" shows the invalid QR alert.
            if (!isDeviceInDatabase || !serialNumber.equalsIgnoreCase(SecuRemoteSmart.home_screen_device_name)) {
                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),"smart_error_invalid_qr");
                DisplayALert(serverMessages.getHeader(), serverMessages.getValue(), true);
                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", serialNumber);
                finish();
            } else {
                // Signals that communication is starting, then stores the new token before
                // handleRegisterResopnse continues the reset with no server call.
                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE", "startsping");
                appStorage.getDbhelper().updateSRDeviceToken(securityToken, serialNumber);
                handleRegisterResopnse();
            }
        } else if (serialNumber != null) {
            if (ApacheUtils.isNetworkAvailable(this)) {
                // Resolves account ID, then email and password, from the scanned serial number;
                // without an account ID the credential fields keep their current values.
                currentDeviceAccountId = appStorage.getDbhelper().getFieldWebDevice("AccountID", serialNumber);
                if (currentDeviceAccountId != null && currentDeviceAccountId.trim().length() > 0) {
                    emailAddress = appStorage.getDbhelper().getFieldWebDeviceFromAccountID("EmailAddress", currentDeviceAccountId);
                    password = appStorage.getDbhelper().getFieldWebDeviceFromAccountID("Password", currentDeviceAccountId);
                }
                if (!(emailAddress == null || password == null)) {
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DialogActivityForFactoryReset", "Factory Reset Flow: Go For Registration::- Admin Id = " + adminIdTemp + ", Account Id = " + accountIDTemp);
                    ApacheUtils.printDebugLog(Log.WARN, "DialogActivity For Factory Reset: go for registration reg id : " + adminIdTemp);
                    // register only starts the asynchronous Retrofit call, so finish runs before
                    // its callbacks do.
                    register(adminIdTemp, accountIDTemp);
                    finish();
                    return;
                }
                return;
            }
            // No network: shows the reachability message, broadcasts the disconnect and closes.
            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),"kMsgMegNetworkErrorInternetNotReachable");
            DisplayALert(serverMessages.getHeader(), serverMessages.getValue(), true);
            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", serialNumber);
            finish();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Below ECLAIR the platform does not route Back to onBackPressed, so it is called here for
        // the first, non-repeated press; the superclass result is always returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Builds one byte from each pair of hex digits, high digit first: "1aF0" gives {0x1A, (byte)
     * 0xF0}. The input must have an even length, because charAt(i + 1) throws on an odd trailing
     * digit.
     */
    private byte[] hexStringToByteArray(String passedString) {
        int len = passedString.length();
        byte[] data = new byte[(len / 2)];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(passedString.charAt(i), 16) << 4) + Character.digit(passedString.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Decrypts with AES in CBC mode using the class IV; mode 2 is Cipher.DECRYPT_MODE. With
     * NoPadding the input length must be a multiple of 16 bytes or doFinal throws, and no padding
     * is removed from the result, which is turned into text with the platform default charset.
     */
    private String decrypt(byte[] cipherData, byte[] key) throws Exception {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(2, secretKeySpec, ivParameterSpec);
        byte[] decoded = cipher.doFinal(cipherData);
        return new String(decoded);
    }

    /**
     * Shows the message as a separate DialogActivity so it stays visible after callers finish this
     * one. Nothing is shown when the app is not marked as running.
     */
    private void DisplayALert(String title, String msg, boolean isSingleButton) {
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
     * Sends an AdministratorLookup for the account linked to the home screen device. On success it
     * stores the admin and account IDs in the static temp fields and lets selectScreen open the
     * entry screen chosen earlier.
     */
    private void adminLookup(String acid) {
        currentDeviceAccountId = appStorage.getDbhelper().getFieldWebDevice("AccountID", SecuRemoteSmart.home_screen_device_name);
        if (currentDeviceAccountId != null && currentDeviceAccountId.trim().length() > 0) {
            emailAddress = appStorage.getDbhelper().getFieldWebDeviceFromAccountID("EmailAddress", currentDeviceAccountId);
            password = appStorage.getDbhelper().getFieldWebDeviceFromAccountID("Password", currentDeviceAccountId);
        }
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DialogActivityForFactoryReset", "Go For Admin Lookup API. Current AccountID = " + currentDeviceAccountId);
        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));
        UserDevice userDevice = new UserDevice();
        // Device ID is the UDID with dashes removed, e.g. "ab-12-cd" becomes "ab1216cd" minus
        // nothing else: only "-" characters are dropped.
        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
        userDevice.setAppPlatform(getString(R.string.smart_device));
        userDevice.setAppVersion(getString(R.string.smart_app_version));
        secuRemoteRequest.setUserDevice(userDevice);
        Request requestInner = new Request();
        requestInner.setId(ApacheUtils.getRequestId());
        requestInner.setType("AdministratorLookup");
        AdministratorLookup adminLookup = new AdministratorLookup();
        adminLookup.setEmailAddress(emailAddress);
        adminLookup.setPassword(password);
        requestInner.setAdministratorLookup(adminLookup);
        Requests requestsInner = new Requests();
        requestsInner.setRequest(requestInner);
        secuRemoteRequest.setRequests(requestsInner);
        // Any empty or invalid field stops here before a request is sent; checkParam receives this
        // activity as its context.
        if (!ApacheUtils.checkParam("appStorage Device ID", Utils.getUdid(), this) || !ApacheUtils.checkParam("email address", emailAddress, this) || !ApacheUtils.checkParam("Password", password, this) || !ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), this)) {
            dismissProgress();
            return;
        }
        if (ApacheUtils.isShowSRDeviceInfoLog) {
            ApacheUtils.webRequestLogPrint(secuRemoteRequest);
        } else {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DialogActivityForFactoryReset", "WS [AdministratorLookup] : Called");
        }
        // The lookup goes through the registerSRDevice endpoint method; the inner request type
        // "AdministratorLookup" distinguishes it from a registration.
        appStorage.provideRequestApi().registerSRDevice(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
            public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                if (secuRemoteResponse != null) {
                    ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                    com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse.getResponses().getResponse();
                    if (secuResponse != null) {
                        Result result = secuResponse.getResult();
                        // The success flag is compared case-sensitively with "True". An "already
                        // registered" error is handled the same way, because the administrator
                        // information is still used from that response.
                        if (result.getSuccess().equals("True")) {
                            dismissProgress();
                            String adminId = secuResponse.getAdministratorInformation().getAdminId();
                            accountIDTemp = currentDeviceAccountId;
                            adminIdTemp = adminId;
                            selectScreen();
                            return;
                        } else if (result.getError() != null && result.getError().equalsIgnoreCase("SecuRemoteDeviceAlreadyRegisteredToAccount")) {
                            dismissProgress();
                            String adminId = secuResponse.getAdministratorInformation().getAdminId();
                            accountIDTemp = currentDeviceAccountId;
                            adminIdTemp = adminId;
                            selectScreen();
                            return;
                        } else if (result.getError() == null || !result.getError().equalsIgnoreCase("SecuRemoteDeviceNotFound")) {
                            dismissProgress();
                            DisplayALert("Server Alert", result.getErrorMessage(), true);
                            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", serialNumber);
                            finish();
                            return;
                        } else {
                            dismissProgress();
                            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", serialNumber);
                            finish();
                            return;
                        }
                    }
                    return;
                }
            }

            public void failure(RetrofitError error) {
                // Default text used for the log when Retrofit supplies no error message; the user
                // always sees the no-web-portal message instead.
                String meg = "SRO Connection Failure";
                if (error != null && error.getMessage() != null) {
                    meg = error.getMessage().toString();
                }
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DialogActivityForFactoryReset", "WS [AdministratorLookup] : Failure response = " + meg);
                dismissProgress();
                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),"kMsgMegNetworkErrorNoWebPortalAccess");
                DisplayALert(serverMessages.getHeader(), serverMessages.getValue(), true);
                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", serialNumber);
                finish();
            }
        });
    }

    /**
     * Resumes the choice made before admin validation: 100001 opens the QR path, any other value
     * opens manual entry under 9999.
     */
    private void selectScreen() {
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DialogActivityForFactoryReset", "Screen Selection = " + currentSelection);
        if (currentSelection == 100001) {
            gotoQRScanner();
            return;
        }
        Intent startScanIntent = new Intent(this, ValiadteSrDevice.class);
        startActivityForResult(startScanIntent, 9999);
    }

    private void gotoQRScanner() {
        // From API 23 onward camera access is a runtime permission, so CheckPermission runs first
        // and its result comes back under 2222; older versions open the scanner directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent permissionIntent = new Intent(this, CheckPermission.class);
            permissionIntent.putExtra("permissiontype", "camera");
            startActivityForResult(permissionIntent, 2222);
            return;
        }
        gotoBarcodeScannerScreen();
    }

    private void gotoBarcodeScannerScreen() {
        Intent startScanIntent = new Intent(this, BarcodeScannerScreen.class);
        startScanIntent.putExtra("isAddSRDeviceScreen", false);
        // The scanner returns SCAN_SERIAL_NUMBER and SCAN_SECURITY_TOKEN under request code 1111.
        startActivityForResult(startScanIntent, 1111);
    }

    /**
     * Registers the scanned device under the looked-up admin and account, with the factory reset
     * token, an empty location and the home screen alias as its name.
     */
    private void register(String adminId, String accountId) {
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
        registerSRDevice.setAdminId(adminId);
        registerSRDevice.setAccountId(accountId);
        registerSRDevice.setSerialNumber(serialNumber);
        // Only the copy sent to the server is trimmed, e.g. " ab12 " becomes "ab12"; the field
        // keeps its original value for the database update.
        registerSRDevice.setSecurityToken(securityToken.trim());
        registerSRDevice.setLocation("");
        registerSRDevice.setName(SecuRemoteSmart.home_screen_device_alias);
        registerSRDevice.setFactoryResetToken(FactoryResetToken);
        requestInner.setRegisterSRDevice(registerSRDevice);
        Requests requestsInner = new Requests();
        requestsInner.setRequest(requestInner);
        secuRemoteRequest.setRequests(requestsInner);
        if (!ApacheUtils.checkParam("appStorage Device ID", Utils.getUdid(), this) || !ApacheUtils.checkParam("admin id", adminId, this) || !ApacheUtils.checkParam("account id", accountId, this) || !ApacheUtils.checkParam("FactoryResetToken", FactoryResetToken, this) || !ApacheUtils.checkParam("serial Number", serialNumber, this) || !ApacheUtils.checkParam("SecuRemoteSmart.home_screen_device_alias", SecuRemoteSmart.home_screen_device_alias, this) || !ApacheUtils.checkParam("security Token", securityToken, this) || !ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), this)) {
            dismissProgress();
            return;
        }
        // When single-line logging is on, only the serial number is logged instead of the full
        // request.
        if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DialogActivityForFactoryReset", "WS [RegisterSRDevice - ChooseExisting] : Called for - " + serialNumber);
        } else {
            ApacheUtils.webRequestLogPrint(secuRemoteRequest);
        }
        appStorage.provideRequestApi().registerSRDevice(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
            public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                if (secuRemoteResponse != null) {
                    if (ApacheUtils.isShowSRDeviceInfoLog) {
                        ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                    } else {
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DialogActivityForFactoryReset", "WS [RegisterSRDevice] : Got response for - " + serialNumber);
                    }
                    com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse.getResponses().getResponse();
                    if (secuResponse != null) {
                        Result result = secuResponse.getResult();
                        // Only an explicit success stores the new token locally before continuing.
                        // An "already registered" error also continues to handleRegisterResopnse,
                        // but without that token update.
                        if (result.getSuccess().equals("True")) {
                            appStorage.getDbhelper().updateSRDeviceToken(securityToken, serialNumber);
                            dismissProgress();
                            handleRegisterResopnse();
                            return;
                        }
                        // When full response logging is off, failed responses are still logged in
                        // full.
                        if (!ApacheUtils.isShowSRDeviceInfoLog) {
                            ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                        }
                        if (result.getError() != null && result.getError().equalsIgnoreCase("SecuRemoteDeviceAlreadyRegisteredToAccount")) {
                            dismissProgress();
                            handleRegisterResopnse();
                        } else if (result.getError() == null || !result.getError().equalsIgnoreCase("SecuRemoteDeviceNotFound")) {
                            dismissProgress();
                            DisplayALert("Server Alert", result.getErrorMessage(), true);
                            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", serialNumber);
                            finish();
                        } else {
                            dismissProgress();
                            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", serialNumber);
                            finish();
                        }
                    }
                }
            }

            public void failure(RetrofitError error) {
                dismissProgress();
                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),"kMsgMegNetworkErrorNoWebPortalAccess");
                DisplayALert(serverMessages.getHeader(), serverMessages.getValue(), true);
                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", serialNumber);
                finish();
            }
        });
    }

    protected void handleRegisterResopnse() {
        // A missing or disabled Bluetooth adapter ends the flow: it broadcasts the disconnect,
        // asks the system to enable Bluetooth and finishes.
        if (appStorage.getBluetoothAdapter() == null || !appStorage.getBluetoothAdapter().isEnabled()) {
            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", serialNumber);
            Intent enableIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            startActivityForResult(enableIntent, 2001);
            finish();
            return;
        }
        // From here the reset counts as validated regardless of which connection path follows.
        appStorage.setFactoryResetValidated(true);
        if (isMacConnectionAllow) {
            // Advertising-data handling is marked done only when BDA is not connected, e.g.
            // connected gives false and disconnected gives true.
            if (!SecuRemoteSmart.BDA.isConnected()) {
                SecuRemoteSmart.BDA.isAdvDataCommandDone = true;
            } else {
                SecuRemoteSmart.BDA.isAdvDataCommandDone = false;
            }
            // Without a proxy, or with a live connection, BDA continues its next operation; only
            // the proxy case with no connection reconnects through commonConnect.
            if (!isViaProxy || SecuRemoteSmart.BDA.isConnected()) {
                SecuRemoteSmart.BDA.performNextOperaton();
            } else {
                SecuRemoteSmart.BDA.isAdvDataCommandDone = false;
                commonConnect();
            }
        } else {
            commonConnect();
        }
        // The device is marked as admin in the database on every path past the Bluetooth check,
        // after the connection step has been started.
        appStorage.getDbhelper().updateIsAdminForSRDevice(serialNumber);
        finish();
    }

    /**
     * With no pending command (null or empty) a new device scan starts. Otherwise the pending
     * command and its data are sent to BDA as ready for communication.
     */
    private void commonConnect() {
        if (appStorage.getCurrCommand() == null || appStorage.getCurrCommand().length() <= 0) {
            SecuRemoteSmart.BDA.scanDeviceObject(true, appStorage.isAllowLocalDummyConnection());
            return;
        }
        ApacheUtils.printDebugLog(Log.WARN, "appStorage.getCurrCommand() " + appStorage.getCurrCommand());
        SecuRemoteSmart.BDA.deviceIsReadyForCommunication(appStorage.getCurrCommand(), appStorage.getCurrData());
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DialogActivity For Factory Reset: ", "Factory Reset Flow Completed Go for regular command And Command Name is : " + appStorage.getCurrCommand());
    }
}
