/*
 * Lets the user pick one of several web accounts for a newly found SR device, then registers the
 * device to that account and syncs its data. onCreate builds the account list from the
 * PassingObject extra. The footer button, whose label depends on whether this phone already has a
 * user name for the selected account, either hands off to SelectUserScreen or calls register.
 * Server replies arrive in Retrofit callbacks that write to the local database and chain further
 * calls (SRDeviceInfo, SRDeviceUpdate, UserDeviceList). These calls share fields such as
 * serialNumbers, accountId, userName and the pending queues, and manageFailureRequest ends the
 * flow by opening SecuRemoteSmart or a dialog that leads to AddSRDeviceScreen.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.TxPowerValueAdapter;
import com.pelmeren.securemotesmartapp.bgservice.RemoteOperationService;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.ScanRegisterDevicesInBackground;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.DevKitModel;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.PassingObject;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.wrappers.AuthorizedUserDevice;
import com.pelmeren.securemotesmartapp.wrappers.GroupInfo;
import com.pelmeren.securemotesmartapp.wrappers.Groups;
import com.pelmeren.securemotesmartapp.wrappers.OperableSRDeviceInformation;
import com.pelmeren.securemotesmartapp.wrappers.RegisterSRDevice;
import com.pelmeren.securemotesmartapp.wrappers.Request;
import com.pelmeren.securemotesmartapp.wrappers.Requests;
import com.pelmeren.securemotesmartapp.wrappers.Result;
import com.pelmeren.securemotesmartapp.wrappers.SRDeviceInfo;
import com.pelmeren.securemotesmartapp.wrappers.SRDeviceInformation;
import com.pelmeren.securemotesmartapp.wrappers.SRDeviceUpdateInfo;
import com.pelmeren.securemotesmartapp.wrappers.SRDeviceUpdateInformation;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteRequest;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteResponse;
import com.pelmeren.securemotesmartapp.wrappers.UserDevice;
import com.pelmeren.securemotesmartapp.wrappers.UserDeviceInformation;
import com.pelmeren.securemotesmartapp.wrappers.UserDeviceList;
import com.pelmeren.securemotesmartapp.wrappers.UserDevices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements SelectAllListner so that the adapter can report a newly selected row through
 * isAllSelected, which updates the footer button label.
 */
public class ChooseExistingAccountActivity extends Activity implements TxPowerValueAdapter.SelectAllListner {
    /**
     * Parcelable read from the launching intent; it is forwarded as-is to SelectUserScreen when
     * the user must still be chosen.
     */
    PassingObject passingObject;
    private ListView listView;
    private View footerView;
    private InputMethodManager inputMethodManager;
    private SecuRemoteSmartApp secuRemoteSmartApp;
    /**
     * Account id under which this serial is already stored locally. When it differs from the
     * chosen account, isRemoveOldData is set and the old rows are deleted after a successful
     * registration.
     */
    private String SRDeviceOldAccountID = "";
    private String location = "";
    private boolean isRemoveOldData = false;
    private boolean isForAddUser = false;
    private boolean isConnectDevice = false;
    private boolean ismutiDevice = false;
    /**
     * Fallback serial for the final step of manageFailureRequest and for displayAlert(boolean,
     * ...) when the current device is not operable. It is only used when non-empty.
     */
    String enableSerialNo = "";
    /**
     * Set whenever the screen is being left on purpose. onPause then unregisters mDataReceiver and
     * sets isReceiverRegister so that onResume registers it again. Without this flag the receiver
     * stays registered across pauses.
     */
    private boolean isReceiverUnRegister = false;
    private boolean isReceiverRegister = false;
    /**
     * These fields copy values from the PassingObject extra. register and its callbacks read them,
     * and cleareVariable sets them to null when the activity is destroyed.
     */
    private String serialNumbers= "";
    private String tokens= "";
    private String deviceNames= "";
    private String emailAddress= "";
    private String encodedPassword= "";
    private String adminId= "";
    private String plainPassword= "";
    private String accountNames= "";
    private String accountId= "";
    /**
     * Zero means no value was passed. A successful registration replaces 0 with 2 before the
     * validated account is saved.
     */
    private int rememberMe = 0;
    private TxPowerValueAdapter txPowerValueAdapter;
    private ArrayList<DevKitModel> arrayList;
    /**
     * Queue of serial number to currently-operable flag. manageFailureRequest takes one entry at a
     * time and requests its SRDeviceInfo. Because it is a HashMap, the order in which entries are
     * taken is not defined.
     */
    private HashMap<String, String> SRDeviceInfoSerialNumberList;
    private TextView txtRegister;
    /**
     * User name stored for this phone and the selected account. A non-empty value makes the footer
     * button register the device, and an empty value sends the user to SelectUserScreen.
     */
    private String userName = "";

    private List<OperableSRDeviceInformation> opdeviceList;
    /**
     * Account ids whose user lists are still to be fetched. When isAllmanage is true,
     * manageFailureRequest drains this queue before the SRDeviceInfo queue.
     */
    private ArrayList<String> AccountIDList;
    private HashMap<String, String> SRDeviceInfoSerialNumberListTemp;
    private MessagesModel messagesModel;
    private MessagesModel messagesModelProgress;
    private ProgressColors progressColors;
    /**
     * Account currently being requested by fetchUserList, taken from AccountIDList.
     */
    String accountid;
    /**
     * Serial of the current SRDeviceInfo or SRDeviceUpdate step. The final step of
     * manageFailureRequest checks whether this device is operable.
     */
    String serialNumber;
    String devicename;
    /**
     * Last device whose SRDeviceInfo was stored by forcingSRDeviceInfo. displayAlert(boolean, ...)
     * opens it in place of an error alert.
     */
    String lastFoundSRDevice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default handler for uncaught exceptions on every thread that has no handler
        // of its own, not just for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
                ChooseExistingAccountActivity.this));
        setContentView(R.layout.chooseexistingaccount);

        // Nothing in this class changes the result, so an activity waiting on this one always
        // receives RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        // From API 33 the flag argument is accepted; RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps away from mDataReceiver. This first registration is why onResume only
        // registers again after onPause has unregistered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mDataReceiver, Utils.makeUsesIntentFilter(),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mDataReceiver, Utils.makeUsesIntentFilter());
        }
        // Server-provided message bundles are keyed by screen name. commonMessages supplies alert
        // texts, and ProgressAndToast supplies progress-dialog texts.
        messagesModel = SecuRemoteSmartApp.get(ChooseExistingAccountActivity.this).getScreenMessages("commonMessages");
        messagesModelProgress = SecuRemoteSmartApp.get(ChooseExistingAccountActivity.this).getScreenMessages("ProgressAndToast");
        inputMethodManager = (InputMethodManager) ChooseExistingAccountActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        secuRemoteSmartApp = (SecuRemoteSmartApp) getApplicationContext();


        // Without extras every field keeps its empty default and arrayList stays null, so the
        // list, footer and button below are not built.
        if (getIntent().getExtras() != null){
            passingObject = getIntent().getExtras().getParcelable("PassingObjects");
            serialNumbers = passingObject.getSerialNumbers();
            tokens= passingObject.getTokens();
            deviceNames= passingObject.getDeviceNames();
            emailAddress= passingObject.getEmailAddress();
            encodedPassword= passingObject.getEncodedPassword();
            adminId= passingObject.getAdminId();
            arrayList= passingObject.getArrayList();
            // RememberMe defaults to 0, which register's success path later turns into 2.
            rememberMe= getIntent().getIntExtra("RememberMe",0);
            plainPassword= getIntent().getStringExtra("plainPassword");
            isForAddUser = getIntent().getBooleanExtra("isForAddUser", false);
            location = getIntent().getStringExtra("srDeviceLocation");
        }

        TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
        txtBack.setText(getString(R.string.smart_back));
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseExistingAccountActivity.this.onBackPressed();

            }
        });

        TextView txtHeader = (TextView) findViewById(R.id.title_bar_header);
        // The same screen serves both adding a user and choosing an existing account; only the
        // title differs.
        if (isForAddUser)
            txtHeader.setText(getString(R.string.accountslist_adduser));
        else {
            txtHeader.setText(getString(R.string.existingaccount));
        }
        TextView txtHelp = (TextView) findViewById(R.id.title_bar_help);
        txtHelp.setVisibility(View.INVISIBLE);

        listView = (ListView) findViewById(R.id.listView);
        // The whole list UI depends on the account list from the PassingObject, and the header
        // text shows the logged-in email address.
        if(arrayList!= null) {
            View headerView = getLayoutInflater().inflate(R.layout.activity_list_footer, null);
            if (headerView != null) {
                // The header and footer are each added only when the list has none yet, so views
                // are not duplicated. The footer layout is reused as a header showing the
                // formatted email text.
                int horderCount = listView.getHeaderViewsCount();
                if (horderCount == 0) {
                    TextView txtHeaderStr = (TextView) headerView.findViewById(R.id.list_footer);
                    String accountStr = String.format(getString(R.string.sr_smart_exist_account), emailAddress);
                    txtHeaderStr.setText(accountStr);
                    listView.addHeaderView(headerView);
                }
            }

            // The footer holds txtRegister, whose label, not a stored flag, later decides what
            // performButtonClick does.
            footerView = getLayoutInflater().inflate(R.layout.activity_list_footer_button, null);
            if (footerView != null) {
                int fooderCount = listView.getFooterViewsCount();
                if (fooderCount == 0) {
                    txtRegister = (TextView) footerView.findViewById(R.id.choose_register);
                    txtRegister.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            performButtonClick();

                        }
                    });
                    listView.addFooterView(footerView);
                }
            }


            // Position 0 starts selected, so the first account is used until the user taps another
            // row; performButtonClick reads getCurrentPosition.
            txPowerValueAdapter = new TxPowerValueAdapter(this);
            txPowerValueAdapter.setCurrentPosition(0);
            txPowerValueAdapter.setArrayList(arrayList);
            listView.setAdapter(txPowerValueAdapter);

            // The account's email serves as its account id here, matching how performButtonClick
            // fills accountId. This sets the button label before any tap.
            userNameDisplay(arrayList.get(0).getEmail());

            // With exactly one account there is nothing to choose, so the flow continues as if the
            // footer button had been tapped.
            if(arrayList.size() == 1){
                performButtonClick();
            }
        }
    }

    /**
     * Chooses the next step by comparing the button label, case-insensitively, with two string
     * resources set by userNameDisplay. For example, if userName for the selected account is
     * non-empty, the label is registerdevice and the device is registered. Otherwise it is
     * sr_smart_select_account and SelectUserScreen opens. Any other label does nothing.
     */
    private void performButtonClick() {
        if (ApacheUtils.isNetworkAvailable(ChooseExistingAccountActivity.this)) {
            String txtStr = txtRegister.getText().toString().trim();
            if (txtStr != null && arrayList != null) {
                // The selected row supplies both values: getEmail becomes the account id sent to
                // the server, and getName becomes the stored account name.
                accountId =  arrayList.get(txPowerValueAdapter.getCurrentPosition()).getEmail();
                accountNames = arrayList.get(txPowerValueAdapter.getCurrentPosition()).getName();

                if (txtStr.equalsIgnoreCase(getString(R.string.sr_smart_select_account))) {
                    selectUserAndProceed(accountNames, accountId);
                } else if (txtStr.equalsIgnoreCase(getString(R.string.registerdevice))) {

                    // The comparison is trimmed and case-insensitive. For example, a stored "a1"
                    // with a chosen "A1 " counts as the same account and keeps the old data. A
                    // stored "a1" with a chosen "b2" marks the old rows for deletion.
                    if(secuRemoteSmartApp.getDbhelper().checkIsDeviceFound(serialNumbers)) {
                        SRDeviceOldAccountID = secuRemoteSmartApp.getDbhelper().getAccountIDFromSerialNumber(serialNumbers);
                        if(SRDeviceOldAccountID!= null && accountId!= null){
                            if(!SRDeviceOldAccountID.trim().equalsIgnoreCase(accountId.trim())){
                                isRemoveOldData = true;
                            }
                        }
                    }
                    ApacheUtils.printDebugLog(Log.WARN, "ChooseExistingAccountActivity: add user device name " + userName + " isRemoveOldAccount Data " + isRemoveOldData);

                    // The flag stays true while registration and the follow-up calls run. Most
                    // error paths below set it back to false.
                    secuRemoteSmartApp.setIsAcceptingInvitation(true);
                    secuRemoteSmartApp.setIsAcceptingInvitation(true);
                    register(adminId, accountId);
                }
            }

        } else {
            // When offline, no request is made: the flag is reset and a network alert is shown.
            secuRemoteSmartApp.setIsAcceptingInvitation(false);
            ServerMessages message = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable");
            displayAlert(message.getHeader(), message.getValue(), true);

        }
    }

    /**
     * Passes the same login data plus the chosen account to SelectUserScreen under request code
     * 1001. onActivityResult does not act on 1001. isReceiverUnRegister makes onPause unregister
     * the receiver while the other screen is in front.
     */
    private void selectUserAndProceed(String accName, String accountId) {
        isReceiverUnRegister = true;
        Intent selectUserIntent = new Intent(ChooseExistingAccountActivity.this, SelectUserScreen.class);
        selectUserIntent.putExtra("PassingObjects", passingObject);
        selectUserIntent.putExtra("RememberMe", rememberMe);
        selectUserIntent.putExtra("plainPassword", plainPassword);
        selectUserIntent.putExtra("isForAddUser", isForAddUser);
        selectUserIntent.putExtra("accountId", accountId);
        selectUserIntent.putExtra("accountNames", accName);
        selectUserIntent.putExtra("srDeviceLocation",location);

        startActivityForResult(selectUserIntent,1001);
    }

    /***
     * Method to dismiss the progress bar
     */
    private void dismissProgress() {
        // Does nothing when no progress dialog was created or it is already hidden, so every path
        // may call it freely.
        if (progressColors != null && progressColors.isShowing()) {
            progressColors.cancel();
        }
    }

    /**
     * Reacts only to ACTION_SEND_DATA broadcasts whose findtoken equals "findtokenscan", ignoring
     * case. A non-empty scansecuritytoken becomes the shared factory-reset token and registration
     * is retried. An empty one shows a not-found alert.
     */
    private final BroadcastReceiver mDataReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @TargetApi(18)
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.pelmeren.hickorysmart.ACTION_SEND_DATA".equals(action)) {
                String scantoken = null;
                if (intent.getStringExtra("findtoken") != null)
                    scantoken = intent.getStringExtra("findtoken");
                if (scantoken != null && scantoken.length() > 0 && scantoken.equalsIgnoreCase("findtokenscan")) {
                    dismissProgress();
                    String securityToken = "";
                    if (intent.getStringExtra("scansecuritytoken") != null)
                        securityToken = intent.getStringExtra("scansecuritytoken");

                    if (securityToken != null && securityToken.length() > 0) {
                        // register reads this static field when building the request, so the token
                        // must be stored before the retry.
                        SRDeviceScreen.FactoryResetToken = securityToken;
                        register(adminId, accountId);
                    } else {
                        ServerMessages  message = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_sr_not_found_sr_device");
                        String str = message.getValueDevice();
                        // The device alias is inserted into the message only when a serial number
                        // is known.
                        if (serialNumbers != null && serialNumbers.length() > 0) {
                            str = Messages.getAlisWithMessage(true, serialNumbers, str);
                        }
                        displayAlert(message.getHeader(), str, true);
                    }
                }
            }
        }
    };


    /**
     * Shown for factory-reset token errors. Retry first asks for location permission on API 23 and
     * above (above LOLLIPOP_MR1), using CheckPermission with request code 1111, and scans directly
     * on older versions. The second button only closes the dialog.
     */
    private void showRetryDialog(String tile, String meg) {
        dismissProgress();
        // The dialog is kept in a field so that the click listeners can cancel it.
        warningDialog = new Dialog(ChooseExistingAccountActivity.this, R.style.DialogActivity);
        warningDialog.setContentView(R.layout.activity_dialog);
        warningDialog.setCancelable(false);
        TextView txtTitle = (TextView) warningDialog.findViewById(R.id.dialog_title);
        TextView txtMessage = (TextView) warningDialog.findViewById(R.id.dialog_content);
        Button btnOk = (Button) warningDialog.findViewById(R.id.dialog_btn_ok);
        btnOk.setText("Retry");
        Button btnDetail = (Button) warningDialog.findViewById(R.id.dialog_btn_cancel);

        txtTitle.setText(tile);
        txtMessage.setText(meg);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.cancel();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Intent permissionIntent = new Intent(ChooseExistingAccountActivity.this, CheckPermission.class);
                    permissionIntent.putExtra("permissiontype", "location");
                    permissionIntent.putExtra("marshmallowlocationcheck", "marshmallowlocationcheck");
                    permissionIntent.putExtra("marshmallowlocationcheck_scanning", true);
                    startActivityForResult(permissionIntent, 1111);

                } else {
                    initScanning();
                }

            }
        });
        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.cancel();
            }
        });

        warningDialog.show();
    }

    private Dialog warningDialog;
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the permission request (1111) is handled here. RESULT_OK starts the scan, and any
        // other result leaves the screen as it is.
        switch (requestCode) {
            case 1111:
                if (resultCode == RESULT_OK) {
                    initScanning();
                }
                break;

        }

    }

    /**
     * If there is no Bluetooth adapter or it is off, the user is asked to enable it under request
     * code 2001 and no scan starts. Otherwise a progress dialog opens and a background scan
     * starts.
     */
    private void initScanning() {
         if (secuRemoteSmartApp.getBluetoothAdapter() == null || !secuRemoteSmartApp.getBluetoothAdapter().isEnabled()) {
            final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 2001);
        } else {
             ShowProgress(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_sr_back_searching").getValueDevice());
             // The scan list holds a single entry, the serial of the device being registered.
             ArrayList<String> mArrayList = new ArrayList<String>();
             mArrayList.add(serialNumbers);
             new ScanRegisterDevicesInBackground(this,mArrayList);
        }
    }

    /**
     * Combines the given message with the device alias when deviceNames is non-empty. Otherwise it
     * shows the generic searching text and ignores meg. For example, register passes the
     * registering text, but with an empty deviceNames the user sees the searching text instead.
     */
    private void ShowProgress(String meg){
        String  str;
        if (deviceNames != null && deviceNames.length() > 0) {
            str = Messages.getAlisWithMessage(true, deviceNames, meg);
        } else {
            str = Utils.getMessagesByKey(messagesModelProgress.getMessages(),
                    "smart_sr_back_searching").getValueDevice();
        }
        progressColors = ProgressColors
                .show(this, str, false,
                        false);

        if (progressColors != null) {
            ProgressColors.removedHander(true);
        }
    }

    /***
     * Method for Register sr device
     *
     * @param adminId
     * @param accountId
     */
    private void register(final String adminId, final String accountId) {
        //To show the progress bar
        String val = Utils.getMessagesByKey(messagesModelProgress.getMessages(),
                "smart_progrss_registering_srdevice").getValueDevice();
        // The progress dialog stays up across register and all the chained calls. It is closed by
        // an error path or just before navigation in goForSecuremote.
        ShowProgress(val);

        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

        UserDevice userDevice = new UserDevice();
        // Dashes are stripped from the device id sent to the server, so "ab-cd" is sent as "abcd".
        // The checkParam test below is done on the raw value.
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
        registerSRDevice.setSerialNumber(serialNumbers);
        registerSRDevice.setSecurityToken(tokens);
        registerSRDevice.setName(deviceNames);
        registerSRDevice.setLocation(location);
        // Sends whatever factory-reset token the scan receiver last stored; this is how a retry
        // after showRetryDialog carries the new token.
        registerSRDevice.setFactoryResetToken(SRDeviceScreen.FactoryResetToken);
        requestInner.setRegisterSRDevice(registerSRDevice);

        Requests requestsInner = new Requests();
        requestsInner.setRequest(requestInner);
        secuRemoteRequest.setRequests(requestsInner);

        // All seven values must pass checkParam, and evaluation stops at the first failure. In
        // that case no request is sent and the progress dialog is closed.
        if (ApacheUtils.checkParam("secuRemoteSmartApp Device ID", Utils.getUdid(), ChooseExistingAccountActivity.this) &&
                ApacheUtils.checkParam("account ID", accountId, ChooseExistingAccountActivity.this) &&
                ApacheUtils.checkParam("admin ID", adminId, ChooseExistingAccountActivity.this) &&
                ApacheUtils.checkParam("serial number", serialNumbers, ChooseExistingAccountActivity.this) &&
                ApacheUtils.checkParam("Tokens", tokens, ChooseExistingAccountActivity.this) &&
                ApacheUtils.checkParam("device names", deviceNames, ChooseExistingAccountActivity.this) &&
                ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), ChooseExistingAccountActivity.this)) {
            // Either writes one line to the log file or dumps the whole request, depending on the
            // static switch.
            if (ApacheUtils.isAllowSingleLineLogForWebAPI)
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ChooseExistingAccountActivity",
                        "WS [RegisterSRDevice] : Called for - " + serialNumbers);
            else
                ApacheUtils.webRequestLogPrint(secuRemoteRequest);

            /***
             * Web Service call for register SR devices
             */
            secuRemoteSmartApp.provideRequestApi().registerSRDevice(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
                @Override
                public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                    if (secuRemoteResponse != null) {
                        if (ApacheUtils.isShowSRDeviceInfoLog)
                            ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                            else
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                                    "ChooseExistingAccountActivity", "WS [RegisterSRDevice] : Got Response for - " + serialNumbers);
                        com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse.getResponses().getResponse();
                        if (secuResponse != null) {
                            Result result = secuResponse.getResult();
                            // Success is an exact, case-sensitive match on "True". Any other
                            // value, including "true", takes the error branch below.
                            if (result.getSuccess().equals("True")) {
                                //Register SR Device Success

                                if (isRemoveOldData) {
                                    secuRemoteSmartApp.getDbhelper().deleteDeviceFromBLEandWeb(SRDeviceOldAccountID, serialNumbers, false);
                                }

                                secuRemoteSmartApp.getDbhelper().insertSRDeviceDetailsIntoWebDeviceInfo(emailAddress,
                                        encodedPassword, adminId, accountId, accountNames, userName, serialNumbers, deviceNames);

                                // Login details for every web-device row of this account are
                                // refreshed. A failure is only logged, so registration still
                                // completes.
                                try {

                                        secuRemoteSmartApp.getDbhelper().updateFieldWebDeviceByAccId("EmailAddress", emailAddress, accountId);
                                        secuRemoteSmartApp.getDbhelper().updateFieldWebDeviceByAccId("Password", encodedPassword, accountId);
                                } catch (Exception e) {
                                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ChooseExistingAccountActivity",
                                            "WS [RegisterSRDevice] : @Update fields by selected account: Exception = " + e.getMessage());
                                }

                                // Marks the chosen admin and account as current and validated for
                                // the rest of the app.
                                secuRemoteSmartApp.setIsAcceptingInvitation(false);
                                secuRemoteSmartApp.setAdminValidated(true);
                                secuRemoteSmartApp.setAccountId(accountId);
                                secuRemoteSmartApp.setAdminId(adminId);
                                // For example, a rememberMe of 0 is saved as 2, and 1 or 2 are
                                // saved unchanged.
                                if (rememberMe == 0)
                                    rememberMe = 2;
                                secuRemoteSmartApp.getDbhelper().saveValidatedAccounts(adminId, accountId, rememberMe);


                                SRDeviceInformation srDeviceInformation = secuResponse.getSrDeviceInformation();
                                // Only a reply that includes device information lets the flow
                                // continue. Without it the user gets the no-portal-access alert.
                                if (srDeviceInformation != null) {
                                    // Starts RemoteOperationService with operation type "GCM" only
                                    // if it is not already running, so a second instance is not
                                    // started.
                                    boolean isRemoteOpeService = secuRemoteSmartApp.isServiceRunning(RemoteOperationService.class);
                                    if (!isRemoteOpeService) {
                                        Intent RemoteOpeIntent = new Intent(ChooseExistingAccountActivity.this, RemoteOperationService.class);
                                        RemoteOpeIntent.putExtra("operationtype", "GCM");
                                        startService(RemoteOpeIntent);
                                    }

                                    // The device is marked as registered, stored with its security
                                    // token, and linked to this phone's user. The user id is
                                    // looked up by the phone's udid and account.
                                    secuRemoteSmartApp.getDbhelper().SRDeviceRegistrarDone(serialNumbers);

                                    //Insert SR Device Info into SQLite
                                    secuRemoteSmartApp.getDbhelper().insertSRDeviceInfo(srDeviceInformation, tokens, 1, "True");


                                    String userId = secuRemoteSmartApp.getDbhelper()
                                            .getUserIdUsinguuid(Utils.getUdid(), accountId);
                                    secuRemoteSmartApp.getDbhelper().insertUserDeviceInfo(accountId,
                                            serialNumbers, userName, userId);
                                    // Despite its name, this call does not navigate: it requests
                                    // SRDeviceUpdate, whose callback continues through
                                    // manageFailureRequest(false) to goForSecuremote.
                                    goToHOmeScreen();
                                } else {
                                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ChooseExistingAccountActivity", "WS [RegisterSRDevice] : SR Device Info is not found.");

                                    dismissProgress();
                                    ServerMessages message = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
                                    displayAlert(message.getHeader(), message.getValue(), true);

                                }

                            } else {
                                // The full response is dumped here only when the success path
                                // above would not already have dumped it.
                                if (!ApacheUtils.isShowSRDeviceInfoLog)
                                    ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                                    if (result.getError() != null) {
                                        // The device already belongs to this account on the
                                        // server. If it is missing locally, the account state is
                                        // restored and its device info is fetched again. If it is
                                        // already stored, the server's message is shown.
                                        if (result.getError().equalsIgnoreCase("SecuRemoteDeviceAlreadyRegisteredToAccount")) {
                                            //Device already registered to this account but not stored locally
                                            if (!secuRemoteSmartApp.getDbhelper().checkIsDeviceFound(serialNumbers)) {
                                                secuRemoteSmartApp.getDbhelper().saveValidatedAccounts(adminId, accountId, rememberMe);
                                                secuRemoteSmartApp.setAdminValidated(true);
                                                secuRemoteSmartApp.setAccountId(accountId);
                                                secuRemoteSmartApp.setAdminId(adminId);
                                                // Continues the flow without a new registration:
                                                // fetches and stores the device's info, then moves
                                                // on to the SRDeviceUpdate step.
                                                forcingSRDeviceInfoExistuser(serialNumbers);
                                            } else {
                                                dismissProgress();
                                                if (result.getError().equalsIgnoreCase("FactoryResetTokenMismatch")
                                                        || result.getError().equalsIgnoreCase("FactoryResetTokenMissing")) {
                                                    ServerMessages message = Utils.getMessagesByKey(messagesModel.getMessages(), "device_added_another_account");
                                                    String s = message.getValue().replace("$SRDevice$", deviceNames);
                                                    showRetryDialog(message.getHeader(), s);
                                                } else {
                                                    secuRemoteSmartApp.setIsAcceptingInvitation(false);
                                                    displayAlert("Server Alert", result.getErrorMessage(), true);
                                                }
                                            }

                                        } else {

                                            //Register SR Device Errors
                                            dismissProgress();
                                            // Factory-reset token errors offer a retry that
                                            // rescans for a new token. For example, with
                                            // deviceNames "Front Door", "Add $SRDevice$ again"
                                            // becomes "Add Front Door again". Any other error
                                            // shows the server's own message.
                                            if (result.getError().equalsIgnoreCase("FactoryResetTokenMismatch")
                                                    || result.getError().equalsIgnoreCase("FactoryResetTokenMissing")) {
                                                ServerMessages message = Utils.getMessagesByKey(messagesModel.getMessages(), "device_added_another_account");
                                                String s = message.getValue().replace("$SRDevice$", deviceNames);
                                                showRetryDialog(message.getHeader(), s);
                                            } else {
                                                secuRemoteSmartApp.setIsAcceptingInvitation(false);
                                                displayAlert("Server Alert", result.getErrorMessage(), true);
                                            }
                                        }
                                    } else {
                                        // An error result with no error code is reported as
                                        // missing portal access.
                                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ChooseExistingAccountActivity", "WS [RegisterSRDevice] : Response is not found.");
                                        dismissProgress();
                                        secuRemoteSmartApp.setIsAcceptingInvitation(false);
                                        ServerMessages message = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
                                        displayAlert(message.getHeader(), message.getValue(), true);
                                    }
                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // The fallback text is kept only when Retrofit passes no error object.
                    String meg = "SRO Connection Failure";
                    if (error != null) {
                        meg = error.getMessage();
                    }
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ChooseExistingAccountActivity", "WS [RegisterSRDevice] : Failure response = " + meg);
                    dismissProgress();
                    secuRemoteSmartApp.setIsAcceptingInvitation(false);
                    ServerMessages message = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
                    displayAlert(message.getHeader(), message.getValue(), true);
                }
            });

        } else {
            dismissProgress();
        }
    }


    /***
     * Method to go to the Home Screen
     */
    private void goToHOmeScreen() {
        fetchSRDeviceUpdate(serialNumbers);
    }

    /***
     *  Method for Disconnect Home Screen Device
     * @return delay in milliseconds before moving on
     */
    private int disConnectHomeDevice() {
        int timeDelay = 0;
        if (SecuRemoteSmart.BDA != null) {
            SecuRemoteSmart.BDA.isOpeRunning = false;
            SecuRemoteSmart.opeType = "";
            if (SecuRemoteSmart.BDA.isConnected()) {
                timeDelay = 1000;
                Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
                if (SecuRemoteSmart.home_screen_device_name != null) {
                    intent.putExtra("errorCode", SecuRemoteSmart.home_screen_device_name);
                }
                sendBroadcast(intent);
            }
        }
        return timeDelay;
    }


    /***
     * Method for display alert message
     *
     * @param title
     * @param message
     * @param isSingleButton
     */
    private void displayAlert(String title, String message, boolean isSingleButton) {
        Intent notificationActivityIntent = new Intent(ChooseExistingAccountActivity.this, DialogActivity.class);
        notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationActivityIntent.putExtra("Title", title);
        notificationActivityIntent.putExtra("Content", message);
        notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
        startActivity(notificationActivityIntent);
    }


    /***
     * Method of SRDeviceInfo web service call
     *
     * @param passingSerialNumber
     */
    private void forcingSRDeviceInfoExistuser(final String passingSerialNumber) {
        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));
        UserDevice userDevice = new UserDevice();
        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
        userDevice.setAppPlatform(getString(R.string.smart_device));
        userDevice.setAppVersion(getString(R.string.smart_app_version));
        secuRemoteRequest.setUserDevice(userDevice);

        Request request = new Request();
        request.setId(ApacheUtils.getRequestId());
        request.setType("SRDeviceInfo");

        SRDeviceInfo srDeviceInfo = new SRDeviceInfo();
        srDeviceInfo.setSerialNumber(passingSerialNumber);
        request.setSrDeviceInfo(srDeviceInfo);

        Requests requests = new Requests();
        requests.setRequest(request);
        secuRemoteRequest.setRequests(requests);

        if (ApacheUtils.checkParam("secuRemoteSmartApp Device ID", Utils.getUdid(), ChooseExistingAccountActivity.this) &&
                ApacheUtils.checkParam("passing serial Number", passingSerialNumber, ChooseExistingAccountActivity.this) &&
                ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), ChooseExistingAccountActivity.this)) {
            if (ApacheUtils.isAllowSingleLineLogForWebAPI)
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ChooseExistingAccountActivity",
                        "WS [SRDeviceInfo] : Called for - " + passingSerialNumber);
            else
                ApacheUtils.webRequestLogPrint(secuRemoteRequest);

            /***
             * Web Service call for SRDeviceInfo
             */
            secuRemoteSmartApp.provideRequestApi().srDeviceInfo(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
                @Override
                public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                    if (secuRemoteResponse != null) {
                        if (ApacheUtils.isShowSRDeviceInfoLog)
                            ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                        else
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                                    "ChooseExistingAccountActivity", "WS [SRDeviceInfo] : Got Response for - " + serialNumbers);
                        com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse.getResponses().getResponse();
                        if (secuResponse != null) {
                            Result result = secuResponse.getResult();
                            if (result.getSuccess().equals("True")) {
                                SRDeviceInformation srDeviceInformation = secuResponse.getSrDeviceInformation();
                                if (srDeviceInformation != null) {

                                    //Insert SR Decive Info into SQLite
                                    secuRemoteSmartApp.getDbhelper().insertSRDeviceInfo(srDeviceInformation, tokens, 1, "True");
                                    secuRemoteSmartApp.getDbhelper().SRDeviceRegistrarDone(serialNumbers);

                                    // Only bridge devices are added to the list of devices that
                                    // get remote-operation alerts.
                                    if(secuRemoteSmartApp.getDbhelper().isBridge(serialNumbers)) {
                                        addSRDeviceForAlertRemoteOpe(serialNumbers.trim());
                                    }
                                    secuRemoteSmartApp.setIsAcceptingInvitation(false);

                                    Groups groups = srDeviceInformation.getGroups();
                                    if(groups != null){
                                        List<GroupInfo> groupList = groups.getGroupList();
                                        if(groupList != null){
                                            // The account id for each group is read back from the
                                            // device row inserted just above. The group is created
                                            // if missing and then linked to this device.
                                            for (GroupInfo dGroup : groupList) {
                                                if(dGroup != null){
                                                    String accId = secuRemoteSmartApp.getDbhelper().getAccountIDFromSerialNumber(srDeviceInformation.getSerialNumber());
                                                    secuRemoteSmartApp.getDbhelper().insertGroupIfNotExist(dGroup, accId, "DeviceGroup");
                                                    secuRemoteSmartApp.getDbhelper().insertIntoDeviceGroup(dGroup,
                                                            srDeviceInformation.getSerialNumber(), accId);
                                                }
                                            }
                                        }
                                    }

                                goToHOmeScreen();
                                } else {
                                    secuRemoteSmartApp.setIsAcceptingInvitation(false);
                                    dismissProgress();
                                    ServerMessages message = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
                                    displayAlert(message.getHeader(), message.getValue(), true);
                                }

                            } else {
                                if (!ApacheUtils.isShowSRDeviceInfoLog)
                                    ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                                // A failed result clears the invitation state and shows the
                                // server's message directly, without the special handling of token
                                // errors.
                                secuRemoteSmartApp.setIsAcceptingInvitation(false);
                                dismissProgress();
                                displayAlert("Server Alert", result.getErrorMessage(), true);
                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    String meg = "SRO Connection Failure";
                    if(error != null && error.getMessage() != null) {
                        meg = error.getMessage();
                    }
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ChooseExistingAccountActivity", "WS [SRDeviceInfo] : Failure response = " + meg);
                    secuRemoteSmartApp.setIsAcceptingInvitation(false);
                    dismissProgress();
                    ServerMessages message = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
                    displayAlert(message.getHeader(), message.getValue(), true);

                }
            });
        } else {
            dismissProgress();
        }
    }

    /***
     * Method of SRDeviceInfo web service call
     *
     * @param passingSerialNumber
     * @param currentlyOperableByUserDevice
     */
    private void forcingSRDeviceInfo(final String passingSerialNumber,final String currentlyOperableByUserDevice){
        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));
        UserDevice userDevice = new UserDevice();
        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
        userDevice.setAppPlatform(getString(R.string.smart_device));
        userDevice.setAppVersion(getString(R.string.smart_app_version));
        secuRemoteRequest.setUserDevice(userDevice);

        Request request = new Request();
        request.setId(ApacheUtils.getRequestId());
        request.setType("SRDeviceInfo");

        SRDeviceInfo srDeviceInfo = new SRDeviceInfo();
        srDeviceInfo.setSerialNumber(passingSerialNumber);
        request.setSrDeviceInfo(srDeviceInfo);

        Requests requests = new Requests();
        requests.setRequest(request);
        secuRemoteRequest.setRequests(requests);

        if (ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(), ChooseExistingAccountActivity.this) &&
                ApacheUtils.checkParam("passingSerialNumber", passingSerialNumber, ChooseExistingAccountActivity.this) &&
                ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), ChooseExistingAccountActivity.this)) {
            if (ApacheUtils.isAllowSingleLineLogForWebAPI)
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ChooseExistingAccountActivity",
                        "WS [SRDeviceInfo] : Called for - " + passingSerialNumber);
            else
                ApacheUtils.webRequestLogPrint(secuRemoteRequest);

            /***
             * Web Service call for SRDeviceInfo
             */
            secuRemoteSmartApp.provideRequestApi().srDeviceInfo(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
                @Override
                public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                    if (secuRemoteResponse != null) {
                        if (ApacheUtils.isShowSRDeviceInfoLog)
                            ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                        else
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                                    "ChooseExistingAccountActivity", "WS [SRDeviceInfo] : Got Response for - " + serialNumber);
                        com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse.getResponses().getResponse();
                        if (secuResponse != null) {
                            Result result = secuResponse.getResult();
                            if (result.getSuccess().equals("True")) {
                                SRDeviceInformation srDeviceInformation = secuResponse.getSrDeviceInformation();
                                if (srDeviceInformation != null) {

                                    //Insert SR Decive Info into SQLite
                                    secuRemoteSmartApp.getDbhelper().insertSRDeviceInfo(srDeviceInformation, "6666666666", 0, currentlyOperableByUserDevice);
                                    secuRemoteSmartApp.getDbhelper().SRDeviceRegistrarDone(serialNumber);
                                    if(secuRemoteSmartApp.getDbhelper().isBridge(serialNumber)){
                                        addSRDeviceForAlertRemoteOpe(serialNumber.trim());
                                    }

                                    // Remembered so that a later displayAlert(true, ...) can open
                                    // this device instead of showing an error.
                                    lastFoundSRDevice = serialNumber;

                                    Groups groups = srDeviceInformation.getGroups();
                                    if (groups != null) {
                                        List<GroupInfo> groupList = groups.getGroupList();
                                        if (groupList != null) {
                                            for (GroupInfo dGroup : groupList) {
                                                if (dGroup != null) {
                                                    String accId = secuRemoteSmartApp.getDbhelper().getAccountIDFromSerialNumber(srDeviceInformation.getSerialNumber());
                                                    secuRemoteSmartApp.getDbhelper().insertGroupIfNotExist(dGroup, accId, "DeviceGroup");
                                                    secuRemoteSmartApp.getDbhelper().insertIntoDeviceGroup(dGroup,
                                                            srDeviceInformation.getSerialNumber(), accId);
                                                }
                                            }
                                        }
                                    }

                                    //To get Authorized userlIst
                                    fetchSRDeviceUpdate(serialNumber);
                                } else {
                                    // With both an error code and a message present,
                                    // displayAlert(true, ...) runs. It navigates to
                                    // lastFoundSRDevice when one is known and only shows the
                                    // message when none is. Without them, the queue just moves on.
                                    if(result != null && result.getError()!= null && result.getErrorMessage()!= null) {
                                        secuRemoteSmartApp.setIsAcceptingInvitation(false);
                                        dismissProgress();
                                        displayAlert(true,result.getError(), result.getErrorMessage());
                                    }else{
                                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ChooseExistingAccountActivity", "WS [SRDeviceInfo] : SR Device Info is not found.");
                                        //To get Authorized userlIst
                                        fetchSRDeviceUpdate(serialNumber);
                                    }
                                }

                            } else {
                                if (!ApacheUtils.isShowSRDeviceInfoLog)
                                    ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                                // The same rule applies to a failed result. For example, if an
                                // earlier device "S1" was stored, an error here opens S1 rather
                                // than the alert.
                                if(result != null && result.getError()!= null && result.getErrorMessage()!= null) {
                                    secuRemoteSmartApp.setIsAcceptingInvitation(false);
                                    dismissProgress();
                                    displayAlert(true,result.getError(), result.getErrorMessage());
                                }else{
                                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ChooseExistingAccountActivity", "WS [SRDeviceInfo] : Response is not found - SRO Connection Failure");

                                    //To get Authorized userlIst
                                    fetchSRDeviceUpdate(serialNumber);
                                }
                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    String meg = "SRO Connection Failure";
                    if(error != null && error.getMessage() != null) {
                        meg = error.getMessage();
                    }
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ChooseExistingAccountActivity", "WS [SRDeviceInfo] : Failure response = " + meg);
                    secuRemoteSmartApp.setIsAcceptingInvitation(false);
                    dismissProgress();
                    ServerMessages message = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
                    displayAlert(message.getHeader(), message.getValue(), true);

                }
            });
        } else {
            dismissProgress();
        }
    }


    /**
     * Method to store alert meg list for remote operation.
     * @param number
     */
    private void addSRDeviceForAlertRemoteOpe(String number){
        String List = secuRemoteSmartApp.getPreferences().getString("SRDeviceListForRemoteOpeEnable", "");
        List = List.trim();
        if(!List.contains(number)) {
            if(List.length() > 0){
                List = List+",";
            }
            List = List.trim()+number;
            SharedPreferences.Editor editor = secuRemoteSmartApp.getPreferences().edit();
            editor.putBoolean("givealertforactivated_"+number, true);
            editor.putBoolean("givealertfordeactivated_"+number,false);
            editor.putString("SRDeviceListForRemoteOpeEnable",List.trim());
            editor.apply();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below API 5 (ECLAIR) is the back key routed by hand; newer versions call
        // onBackPressed themselves. The super result is returned in both cases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leaving by back clears the invitation state and marks the receiver for unregistering in
     * onPause.
     */
    @Override
    public void onBackPressed() {
        secuRemoteSmartApp.setIsAcceptingInvitation(false);
        isReceiverUnRegister = true;
        finish();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the login data and empties the account list once the screen is gone.
        cleareVariable();

    }


    private void cleareVariable(){
        SRDeviceOldAccountID = null;
        serialNumbers= null;
        tokens= null;
        deviceNames= null;
        emailAddress= null;
        encodedPassword= null;
        adminId= null;
        plainPassword= null;
        accountNames= null;
        accountId= null;
        rememberMe = 0;

        if(arrayList!= null){
            arrayList.clear();
        }
        arrayList = null;
    }

    /**
     * The adapter reports the selected row's value, which is then used as the account id for the
     * user-name lookup.
     */
    @Override
    public void isAllSelected(String selectedAccountName) {
        userNameDisplay(selectedAccountName);
    }

    /**
     * Looks up the user name stored for this phone's udid and the given account, then sets the
     * footer label that performButtonClick uses to choose its action. txtRegister must already
     * exist, which onCreate ensures before its first call.
     */
    private void userNameDisplay(String selectedAccId){
        userName = "";
        userName = secuRemoteSmartApp.getDbhelper().getUserNameUsinguuid(Utils.getUdid(), selectedAccId);
        ApacheUtils.printDebugLog(Log.WARN, "selected acc ID "+selectedAccId+" username "+userName);
        if (userName != null && userName.length() > 0) {
            txtRegister.setText(getString(R.string.registerdevice));
        } else {
            txtRegister.setText(getString(R.string.sr_smart_select_account));
        }

        if(txPowerValueAdapter!= null){
            txPowerValueAdapter.notifyDataSetChanged();
        }
    }

    /*
     * FOR ONRESUME EVENT TO SET SECUREMOTE SMART ACTIVE
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Registers the receiver again only if onPause unregistered it. The first registration
        // happens in onCreate, so this avoids registering twice. Errors are only printed.
        secuRemoteSmartApp.SRAppActive();

        try {
            if (isReceiverRegister) {
                isReceiverRegister = false;
                if (mDataReceiver != null)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        registerReceiver(mDataReceiver, Utils.makeUsesIntentFilter(),
                                Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        registerReceiver(mDataReceiver, Utils.makeUsesIntentFilter());
                    }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /*
     *  FOR ONPAUSE EVENT TO UNREGISTER THE DATA RECEIVER WHEN LEAVING THE SCREEN
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The receiver is unregistered only when the screen is being left on purpose. On other
            // pauses, such as while CheckPermission or a dialog is in front, it stays registered
            // so scan results still arrive. Exceptions, including IllegalArgumentException for a
            // receiver that is not registered, are ignored.
            if (isReceiverUnRegister) {
                isReceiverRegister = true;
                isReceiverUnRegister = false;
                if (mDataReceiver != null)
                    unregisterReceiver(mDataReceiver);
            }
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
        }

    }


    /***
     * Method for display alert message
     *
     * @param isFoundNewSRDevice
     * @param title
     * @param msg
     */
    private void displayAlert(boolean isFoundNewSRDevice, String title, String msg){
        if(isFoundNewSRDevice && lastFoundSRDevice!= null && lastFoundSRDevice.length() > 0){
            boolean isOperable = secuRemoteSmartApp.getDbhelper().getIsCurrentlyOperableByUserDevice(lastFoundSRDevice);
            if(!isOperable && enableSerialNo!= null && enableSerialNo.length() > 0){
                lastFoundSRDevice = enableSerialNo;
            }
            goForSecuremote(lastFoundSRDevice);
        }else {
            dismissProgress();
            if(secuRemoteSmartApp.isAppRunning()) {
                lastFoundSRDevice = "";
                Intent notificationActivityIntent = new Intent(ChooseExistingAccountActivity.this, DialogActivity.class);
                notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationActivityIntent.putExtra("Title", title);
                notificationActivityIntent.putExtra("Content", msg);
                notificationActivityIntent.putExtra("isSingleButton", true);
                startActivity(notificationActivityIntent);
            }
        }
    }


    /***
     * Method to continue with the next pending request or finish the flow
     *
     * @param isAllmanage
     */
    private void manageFailureRequest(boolean isAllmanage){

        // When isAllmanage is true, pending accounts go first, then queued devices, then the final
        // decision. Each call starts at most one request, whose callback calls back here, so the
        // queues are drained one at a time.
        if(isAllmanage){
            if (AccountIDList != null && AccountIDList.size() > 0) {
                //Method to fetch userlist (Get the Authorized User List)
                accountid = AccountIDList.get(0);
                // The account is removed before its request is sent, so a callback that comes back
                // here moves on to the next account.
                AccountIDList.remove(0);
                fetchUserList();
            } else if (SRDeviceInfoSerialNumberList != null && SRDeviceInfoSerialNumberList.size() > 0) {
                // Takes whichever entry the HashMap iterates first and removes it before the
                // request, so the same device is not requested twice.
                Map.Entry<String, String> entry = SRDeviceInfoSerialNumberList.entrySet().iterator().next();
                serialNumber = entry.getKey();
                String CurrentlyOperableByUserDevice = entry.getValue();

                //Method to fetch SearDeviceInfo (Get the List of SR Devices
                SRDeviceInfoSerialNumberList.remove(serialNumber);
                forcingSRDeviceInfo(serialNumber, CurrentlyOperableByUserDevice);
            } else {
                // Final step with both queues empty. An operable serialNumber opens that device. A
                // non-empty enableSerialNo is used as a forced fallback. Otherwise a dialog is
                // shown. For example, if S1 is not operable and enableSerialNo is empty, the
                // progress closes and, if any devices exist, the all-devices-disabled dialog
                // appears.
                secuRemoteSmartApp.setIsAcceptingInvitation(false);
                boolean isOperable = false;
                if(serialNumber != null && serialNumber.length() > 0) {
                    isOperable = secuRemoteSmartApp.getDbhelper().getIsCurrentlyOperableByUserDevice(serialNumber);
                }

                if(!isOperable && enableSerialNo!= null && enableSerialNo.length() > 0){
                    serialNumber = enableSerialNo;
                    isOperable = true;
                }

                if(isOperable && serialNumber != null && serialNumber.length() > 0){
                    goForSecuremote(serialNumber);
                }else {
                    dismissProgress();
                    ArrayList<String> list =  secuRemoteSmartApp.getDbhelper().existAllSRDevicesList(true);
                    if(list!= null && list.size() > 0){
                        showKeyboardDialogIdAllDeviceDisable();
                    }else {
                        showKeyboardDialog();
                    }
                }
            }
        }else{
            // Same as above, but pending account user lists are skipped, which is how the
            // SRDeviceInfo and SRDeviceUpdate callbacks continue.
            if (SRDeviceInfoSerialNumberList != null && SRDeviceInfoSerialNumberList.size() > 0) {
                Map.Entry<String, String> entry = SRDeviceInfoSerialNumberList.entrySet().iterator().next();
                serialNumber = entry.getKey();
                String CurrentlyOperableByUserDevice = entry.getValue();

                //Method to fetch SearDeviceInfo (Get the List of SR Devices
                SRDeviceInfoSerialNumberList.remove(serialNumber);
                forcingSRDeviceInfo(serialNumber, CurrentlyOperableByUserDevice);
            } else {
                secuRemoteSmartApp.setIsAcceptingInvitation(false);

                boolean isOperable = false;
                if(serialNumber != null && serialNumber.length() > 0) {
                    isOperable = secuRemoteSmartApp.getDbhelper().getIsCurrentlyOperableByUserDevice(serialNumber);
                }

                if(!isOperable && enableSerialNo!= null && enableSerialNo.length() > 0){
                    serialNumber = enableSerialNo;
                    isOperable = true;
                }

                if(isOperable && serialNumber != null && serialNumber.length() > 0){
                    goForSecuremote(serialNumber);
                }else {
                    dismissProgress();
                    ArrayList<String> list =  secuRemoteSmartApp.getDbhelper().existAllSRDevicesList(true);
                    if(list!= null && list.size() > 0){
                        showKeyboardDialogIdAllDeviceDisable();
                    }else {
                        showKeyboardDialog();
                    }
                }
            }
        }

    }

    /***
     *  Method to go to the SecuRemoteSmart screen
     */
    private void goForSecuremote(final String serial){
        // Waits for the home-screen device to disconnect (0 or 1000 ms) before starting the next
        // screen.
        int timeDelay = disConnectHomeDevice();

        // In the add-user flow the passed serial is opened, with its alias read from the database
        // and the stored multi-device and connect flags. The push service is started first if it
        // is not running.
        if (isForAddUser) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean isRemoteOpeService = secuRemoteSmartApp.isServiceRunning(RemoteOperationService.class);
                    if (!isRemoteOpeService) {
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ChooseExistingAccountActivity",
                                "Go for push notification registered from AcceptInvitationCodeScreen");
                        Intent RemoteOpeIntent = new Intent(ChooseExistingAccountActivity.this, RemoteOperationService.class);
                        RemoteOpeIntent.putExtra("remoteopedevicename", serial);
                        RemoteOpeIntent.putExtra("operationtype", "GCM");
                        startService(RemoteOpeIntent);
                    }

                    dismissProgress();
                    isReceiverUnRegister = true;
                    Intent i = new Intent(ChooseExistingAccountActivity.this, SecuRemoteSmart.class);
                    i.putExtra("serialnumber", serial);
                    i.putExtra("devicename", secuRemoteSmartApp.getDbhelper().getAliasName(serial));
                    i.putExtra("ismultidevice", ismutiDevice);
                    i.putExtra("isconnect", isConnectDevice);
                    i.putExtra("isForAddUserOrAccept", isForAddUser);
                    i.putExtra("isFromBackground", false);
                    // CLEAR_TASK with NEW_TASK starts SecuRemoteSmart as the root of a fresh task,
                    // and finish() closes this screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                }
            }, timeDelay);
        } else {
            // Outside the add-user flow the registered device from the extras (serialNumbers,
            // deviceNames) is opened, not the serial argument.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    isReceiverUnRegister = true;
                    Intent i = new Intent(ChooseExistingAccountActivity.this, SecuRemoteSmart.class);
                    // A serial starting with "SRD-01" is opened as a multi-device without
                    // connecting. Any other serial is opened for direct connection.
                    if (serialNumbers.trim().startsWith("SRD-01")) {
                        i.putExtra("ismultidevice", true);
                        i.putExtra("isconnect", false);
                    } else {
                        i.putExtra("isconnect", true);
                        i.putExtra("ismultidevice", false);
                    }
                    i.putExtra("serialnumber", serialNumbers);
                    i.putExtra("devicename", deviceNames);
                    i.putExtra("isForAddUserOrAccept", isForAddUser);
                    i.putExtra("isFromBackground", false);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                }
            }, timeDelay);
        }

    }



    /**
     * Shown when no operable device remains but some devices exist. The non-cancelable dialog has
     * one button, because the hidden layout is gone. That button records isAlreadyUser and
     * restarts the app at AddSRDeviceScreen in a fresh task.
     */
    private void showKeyboardDialogIdAllDeviceDisable() {
        isConnectDevice = false;
        ServerMessages message = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_ope_device_not_found_meg");
        final Dialog dialog = new Dialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        dialog.setCancelable(false);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.dialog_content);
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);

        LinearLayout hideLayout = (LinearLayout) dialog.findViewById(R.id.dialog_hide_layout);
        hideLayout.setVisibility(View.GONE);

        txtTitle.setText(message.getHeader());
        txtMessage.setText(message.getValue());
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isReceiverUnRegister = true;
                SharedPreferences.Editor editor = secuRemoteSmartApp.getPreferences().edit();
                editor.putBoolean("isAlreadyUser", true);
                editor.apply();
                Intent i = new Intent(ChooseExistingAccountActivity.this, AddSRDeviceScreen.class);
                i.putExtra("BackButton", true);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }
        });
        dialog.show();

    }

    /**
     * Shown when no device could be opened. OK opens the first device from
     * existSRDevicesList(true) when there is one. Otherwise, like the dialog above, it records
     * isAlreadyUser and opens AddSRDeviceScreen.
     */
    private void showKeyboardDialog() {
        isConnectDevice = false;
        ServerMessages message = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_device_not_found_meg");
        final Dialog dialog = new Dialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        dialog.setCancelable(false);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.dialog_content);
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);

        LinearLayout hideLayout = (LinearLayout) dialog.findViewById(R.id.dialog_hide_layout);
        hideLayout.setVisibility(View.GONE);

        txtTitle.setText(message.getHeader());
        txtMessage.setText(message.getValue());
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                List<String> existlist = secuRemoteSmartApp.getDbhelper().existSRDevicesList(true);
                if(existlist != null && existlist.size() > 0){
                    goForSecuremote(existlist.get(0));
                }else {
                    isReceiverUnRegister = true;
                    SharedPreferences.Editor editor = secuRemoteSmartApp.getPreferences().edit();
                    editor.putBoolean("isAlreadyUser", true);
                    editor.apply();
                    Intent i = new Intent(ChooseExistingAccountActivity.this, AddSRDeviceScreen.class);
                    i.putExtra("BackButton", true);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                }

            }
        });
        dialog.show();
    }


    /***
     * Method to fetch Authorized User List
     */
    private void fetchUserList(){
        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));
        UserDevice userDevice = new UserDevice();
        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
        userDevice.setAppPlatform(getString(R.string.smart_device));
        userDevice.setAppVersion(getString(R.string.smart_app_version));
        secuRemoteRequest.setUserDevice(userDevice);

        Request request = new Request();
        request.setId(ApacheUtils.getRequestId());
        request.setType("UserDeviceList");

        UserDeviceList userDeviceList = new UserDeviceList();
        userDeviceList.setAccountId(accountid);
        request.setUserDeviceList(userDeviceList);

        Requests requests = new Requests();
        requests.setRequest(request);
        secuRemoteRequest.setRequests(requests);

        if (ApacheUtils.checkParam("secuRemoteSmartApp Device ID", Utils.getUdid(), ChooseExistingAccountActivity.this) &&
                ApacheUtils.checkParam("Account Id", accountid, ChooseExistingAccountActivity.this) &&
                ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), ChooseExistingAccountActivity.this)) {
            if (ApacheUtils.isAllowSingleLineLogForWebAPI)
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ChooseExistingAccountActivity",
                        "WS [UserDeviceList] : Called.");
            else
                ApacheUtils.webRequestLogPrint(secuRemoteRequest);

            /***
             * Web Service call for UserDeviceList
             */
            secuRemoteSmartApp.provideRequestApi().userDeviceList(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
                @Override
                public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                    if (secuRemoteResponse != null) {
                        ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                        com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse.getResponses().getResponse();
                        if (secuResponse != null) {
                            Result result = secuResponse.getResult();
                            if (result.getSuccess().equals("True")) {
                                UserDevices userDevices = secuResponse.getUserDevices();
                                if (userDevices != null) {
                                    List<UserDeviceInformation> userDeviceInformationList = userDevices.getUserDeviceInformationList();
                                    if (userDeviceInformationList != null && userDeviceInformationList.size() > 0) {
                                        secuRemoteSmartApp.getDbhelper().insertUserDeviceList(userDeviceInformationList, accountid);
                                        secuRemoteSmartApp.getDbhelper().insertUserDeviceListForSRDevice(userDeviceInformationList, Utils.getUdid());
                                        manageFailureRequest(true);
                                    }

                                } else {
                                    // Without user devices, an error message is shown through
                                    // displayAlert(false, ...), which only alerts. With no error,
                                    // the flow continues with manageFailureRequest(false), which
                                    // skips any remaining accounts.
                                    if(result != null && result.getError()!= null && result.getErrorMessage()!= null) {
                                        secuRemoteSmartApp.setIsAcceptingInvitation(false);
                                        dismissProgress();
                                        displayAlert(false,result.getError(), result.getErrorMessage());
                                    }else{
                                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ChooseExistingAccountActivity", "WS [UserDeviceList] : User records are not found.");
                                        manageFailureRequest(false);
                                    }
                                }
                            } else {
                                if(result != null && result.getError()!= null && result.getErrorMessage()!= null) {
                                    secuRemoteSmartApp.setIsAcceptingInvitation(false);
                                    dismissProgress();
                                    displayAlert(false,result.getError(), result.getErrorMessage());
                                }else{
                                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ChooseExistingAccountActivity", "WS [UserDeviceList] : Response is not found.");
                                    manageFailureRequest(false);
                                }
                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    String meg = "SRO Connection Failure";
                    if(retrofitError != null && retrofitError.getMessage() != null) {
                        meg = retrofitError.getMessage();
                    }
                    // The log line is written only when Retrofit supplies an error object, but the
                    // alert is shown in either case.
                    if(retrofitError != null) {
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ChooseExistingAccountActivity", "WS [UserDeviceList] : Failure response = " + meg);
                    }

                    dismissProgress();
                    secuRemoteSmartApp.setIsAcceptingInvitation(false);
                    ServerMessages message = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
                    displayAlert(message.getHeader(), message.getValue(), true);

                }
            });
        } else {
            dismissProgress();
        }
    }



    /***
     * Method of SRDeviceUpdate web service call
     *
     * @param updateSRDeviceSerialNumber
     */
    private void fetchSRDeviceUpdate(final String updateSRDeviceSerialNumber) {

        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));
        UserDevice userDevice = new UserDevice();
        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
        userDevice.setAppPlatform(getString(R.string.smart_device));
        userDevice.setAppVersion(getString(R.string.smart_app_version));
        secuRemoteRequest.setUserDevice(userDevice);

        Request request = new Request();
        request.setId(ApacheUtils.getRequestId());
        request.setType("SRDeviceUpdate");

        SRDeviceUpdateInfo srDeviceUpdateInfo = new SRDeviceUpdateInfo();
        srDeviceUpdateInfo.setSerialNumber(updateSRDeviceSerialNumber);
        request.setSrDeviceUpdate(srDeviceUpdateInfo);

        Requests requests = new Requests();
        requests.setRequest(request);
        secuRemoteRequest.setRequests(requests);

        if (ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(), ChooseExistingAccountActivity.this) &&
                ApacheUtils.checkParam("updateSRDevice Serial number", updateSRDeviceSerialNumber, ChooseExistingAccountActivity.this) &&
                ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), ChooseExistingAccountActivity.this)) {
            if (ApacheUtils.isAllowSingleLineLogForWebAPI)
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ChooseExistingAccountActivity:",
                        "WS [SRDeviceUpdate] : Background call for - " + updateSRDeviceSerialNumber);
            else
                ApacheUtils.webRequestLogPrint(secuRemoteRequest);

            /***
             * Web Service call for SR Device Update
             */
            secuRemoteSmartApp.provideRequestApi().SRDeviceUpdate(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
                @Override
                public void success(SecuRemoteResponse secuRemoteResponse, Response response) {

                    try {

                        if (secuRemoteResponse != null) {

                            ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                            com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse.getResponses().getResponse();
                            if (secuResponse != null) {
                                Result result = secuResponse.getResult();
                                if (result.getSuccess().equals("True")) {
                                    SRDeviceUpdateInformation srDeviceUpdateInformation = secuResponse.getSrDeviceUpdateInformation();
                                    if (srDeviceUpdateInformation != null) {
                                        secuRemoteSmartApp.getDbhelper().updateSRDeviceInfo1(updateSRDeviceSerialNumber, srDeviceUpdateInformation.getAssignedBridge(), srDeviceUpdateInformation.getLocalAuthEnabled(), srDeviceUpdateInformation.getDisabled());

                                        //AuthorizedUserDevices
                                        if(!Messages.isAllow100UsersSupport(updateSRDeviceSerialNumber)) {
                                            // getAuthorizedUserDevices() is dereferenced directly.
                                            // Any exception in this block goes to the catch below
                                            // and is only logged, and manageFailureRequest is then
                                            // not reached from this callback.
                                            List<AuthorizedUserDevice> authorizedUserDeviceList = srDeviceUpdateInformation.getAuthorizedUserDevices().getAuthorizedUserDeviceList();
                                            if (authorizedUserDeviceList != null && authorizedUserDeviceList.size() > 0) {
                                                // The account id is taken from the stored device
                                                // row, so the device must already be in the local
                                                // database by this point.
                                                String acid = secuRemoteSmartApp.getDbhelper().getAccountIDFromSerialNumber(updateSRDeviceSerialNumber);
                                                secuRemoteSmartApp.getDbhelper().insertUpdatedUserDeviceList(authorizedUserDeviceList, acid, updateSRDeviceSerialNumber);
                                            }

                                            String updateID = srDeviceUpdateInformation.getId();
                                            secuRemoteSmartApp.getDbhelper().updatedHashID(updateSRDeviceSerialNumber, updateID);
                                            secuRemoteSmartApp.getDbhelper().UserListupdateWithDevice(updateSRDeviceSerialNumber,1);
                                        }
                                    }
                                }
                                // Sets the serial for the final operable check. For example, after
                                // registering "S1" the queue is empty, S1 is checked, and if
                                // operable goForSecuremote proceeds.
                                serialNumber = updateSRDeviceSerialNumber;
                                manageFailureRequest(false);

                            }
                        }
                    } catch (Exception e) {
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ChooseExistingAccountActivity", "WS [SRDeviceUpdate] : Exception = " + e.getMessage());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    String meg = "SRO Connection Failure";
                    if(retrofitError != null) {
                        meg = retrofitError.getMessage();
                    }
                    // A failed update is only logged. The queue still continues, so the flow can
                    // still reach SecuRemoteSmart or the not-found dialogs.
                    secuRemoteSmartApp.setIsAcceptingInvitation(false);
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ChooseExistingAccountActivity", "WS [SRDeviceUpdate] : Failure response = " + meg);
                    manageFailureRequest(false);
                }
            });
        }
    }


}
