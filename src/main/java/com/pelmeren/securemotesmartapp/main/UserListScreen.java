/*
 * Shows the users of the home device's account in an expandable list, with each group holding that
 * user's devices, and runs the admin actions on them. The list is always drawn from the local
 * database. fetchUserList and fetchUserDeviceList refresh those records from the server and
 * redraw, and every action result or failure also redraws. An action starts in checkValidationFor,
 * which keeps the action and its target in fields, gets the admin validated, and then lets
 * manageAdminValidateResponse run it. sendUserRequest builds the request with makeRequest and
 * sends it. The local records change only in manageUserRequestResult after the server reports
 * success.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.UserAdapter;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.wrappers.DisableUserParams;
import com.pelmeren.securemotesmartapp.wrappers.EnableUserParams;
import com.pelmeren.securemotesmartapp.wrappers.RemoveUser;
import com.pelmeren.securemotesmartapp.wrappers.RemoveUserDevice;
import com.pelmeren.securemotesmartapp.wrappers.Request;
import com.pelmeren.securemotesmartapp.wrappers.Requests;
import com.pelmeren.securemotesmartapp.wrappers.Result;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteRequest;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteResponse;
import com.pelmeren.securemotesmartapp.wrappers.UserDevice;
import com.pelmeren.securemotesmartapp.wrappers.UserDeviceInformation;
import com.pelmeren.securemotesmartapp.wrappers.UserDeviceList;
import com.pelmeren.securemotesmartapp.wrappers.UserDevices;
import com.pelmeren.securemotesmartapp.wrappers.UserInformation;
import com.pelmeren.securemotesmartapp.wrappers.UserList;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The account's users (home bottom bar "users"), each with its devices. A user can be enabled or
 * disabled, removed, or opened in UserDeviceListScreen; a user's device can be removed; a new user
 * is added through AddUserScreen. Every action goes through admin validation first.
 */
public class UserListScreen extends BaseActivity implements ValidateLogin.OnvalidateSuccessListener {

    /**
     * Request codes that tell onActivityResult which child screen returned. They share the switch
     * with request code 27.
     */
    private static final int CALLBACK_VALIDATE_ADMIN = 1001;
    private static final int CALLBACK_USER_DEVICES = 1002;
    private static final int CALLBACK_ADD_USER = 1003;

    private SecuRemoteSmartApp secuRemoteSmartApp;
    private ExpandableListView userListView;
    private UserAdapter userAdapter;
    private ProgressColors progressColors;
    /**
     * Server-provided message sets, one for alerts and one for progress and toast texts, both
     * looked up by key.
     */
    private MessagesModel messagesModel, messagesModelProgress;
    private Dialog dialog;
    /**
     * The home device's serial number and its account id. Both are empty strings until onCreate
     * fills them.
     */
    private String homeDeviceSerialNumber = "";
    private String accountId = "";
    /**
     * The pending action and its target, kept while admin validation runs.
     */
    private String adminValidateFor = "";
    /**
     * selectedUser, selectedDevice and isUserEnabled stay set after an action ends. The next
     * checkValidationFor or setUserEnabled call overwrites them.
     */
    private UserInformation selectedUser;
    private UserDeviceInformation selectedDevice;
    private boolean isUserEnabled = false;
    /**
     * Kept in a field so that a fingerprint result arriving in onActivityResult can be forwarded
     * to it.
     */
    ValidateLogin validateLogin = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.userlistscreen);
        SecuRemoteSmart.currentActivityContext = this;
        secuRemoteSmartApp = (SecuRemoteSmartApp) getApplicationContext();
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
        messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
        // This must run before the account lookup on the next line, which is keyed by this serial
        // number.
        checkHomeSerialNumber();
        accountId = secuRemoteSmartApp.getDbhelper().getAccountIDFromSerialNumber(homeDeviceSerialNumber);
        settingComponents();
        // The cached users show first; with a network they are then refreshed from the server.
        loadUserList();
        if (ApacheUtils.isNetworkAvailable(this)) {
            fetchUserList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SecuRemoteSmart.currentActivityContext = this;
        secuRemoteSmartApp.SRAppActive();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    private void checkHomeSerialNumber() {
        // The serial number comes from the stored preference first, then the static home-screen
        // name, then SecuRemoteSmart.BDA's serial number. It stays empty when none of these is
        // set.
        homeDeviceSerialNumber = secuRemoteSmartApp.getPreferences().getString("home_screen_device_name", "");
        if (homeDeviceSerialNumber == null || homeDeviceSerialNumber.length() <= 0) {
            if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.length() > 0) {
                homeDeviceSerialNumber = SecuRemoteSmart.home_screen_device_name;
            } else if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getDeviceSerialNumber() != null) {
                homeDeviceSerialNumber = SecuRemoteSmart.BDA.getDeviceSerialNumber();
            }
        }
    }

    private void settingComponents() {
        TextView txtBack = (TextView) findViewById(R.id.txtback);
        TextView txtTitle = (TextView) findViewById(R.id.txttitle);
        txtBack.setText(getString(R.string.smart_back));
        txtTitle.setText(getString(R.string.smart_users));
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ImageView ivAddUser = (ImageView) findViewById(R.id.img_add_user);
        ivAddUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkValidationFor("addUser", null, null);
            }
        });
        userListView = (ExpandableListView) findViewById(R.id.user_expandable_list);
        // The adapter is attached to the list only in loadUserList, the first time that method
        // runs.
        userAdapter = new UserAdapter(this);
    }

    /**
     * Reads the account's users with their devices from the database. The adapter needs a device
     * list and a Disabled value for every user.
     */
    private void loadUserList() {
        List<UserInformation> users = secuRemoteSmartApp.getDbhelper().getUsersList(accountId, true, true);
        // A null result from the database is shown as an empty list.
        if (users == null) {
            users = new ArrayList<>();
        }
        // Fills the gaps the adapter cannot take: a null device list becomes empty, and a null
        // Disabled value becomes "False", so such a user shows as enabled.
        for (UserInformation user : users) {
            if (user.getListUserDevices() == null) {
                user.setListUserDevices(new ArrayList<UserDeviceInformation>());
            }
            if (user.getIsDisabled() == null) {
                user.setIsDisabled("False");
            }
        }
        userAdapter.setListUsers(users);
        // The first call attaches the adapter. Later calls only notify the adapter of the new
        // list.
        if (userListView.getExpandableListAdapter() == null) {
            userListView.setAdapter(userAdapter);
        } else {
            userAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Group positions are indices into the user list last given to setListUsers.
     */
    public void expandGroup(int groupPosition) {
        userListView.expandGroup(groupPosition);
    }

    public void collapseGroup(int groupPosition) {
        userListView.collapseGroup(groupPosition);
    }

    /**
     * The enable switch's new state, read by the "userEnableDisable" action.
     */
    public void setUserEnabled(boolean isEnabled) {
        // The "userEnableDisable" action reads this flag only after validation, so it must be set
        // before checkValidationFor is called with that action.
        isUserEnabled = isEnabled;
    }

    /**
     * Keeps the action and its user or device, then runs it once the admin is validated.
     */
    public void checkValidationFor(String action, UserInformation user, UserDeviceInformation device) {
        // These are stored first because validation can finish later, in onValidateCompleted or
        // onActivityResult, and both read these fields.
        adminValidateFor = action;
        selectedUser = user;
        selectedDevice = device;
        // When offline, the action is dropped and the list is redrawn from the database, which
        // also puts a flipped switch back to its stored state.
        if (!ApacheUtils.isNetworkAvailable(this)) {
            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
                    "kMsgMegNetworkErrorInternetNotReachable");
            displayAlert(serverMessages.getHeader(), serverMessages.getValue());
            loadUserList();
        } else if (secuRemoteSmartApp.isAdminValidated()) {
            if (secuRemoteSmartApp.isCheckValidation) {
                manageAdminValidateResponse();
            } else {
                validateLoginOnline();
            }
        } else {
            // If the admin is not validated, the admin details screen opens, and its result
            // returns under CALLBACK_VALIDATE_ADMIN.
            Intent validateAdminIntent = new Intent(this, ValidateAdminDetails.class);
            startActivityForResult(validateAdminIntent, CALLBACK_VALIDATE_ADMIN);
        }
    }

    protected void validateLoginOnline() {
        // Exceptions from building or starting ValidateLogin are only written to the log file. The
        // screen shows no alert for them.
        try {
            validateLogin = new ValidateLogin(this, homeDeviceSerialNumber, null);
            validateLogin.validateLoginOnline();
        } catch (Exception exception) {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "UserListScreen", "Validate Login Online: Exception = " + exception.getMessage());
        }
    }

    @Override
    public void onValidateCompleted(boolean isValidated, String errMsg) {
        if (isValidated) {
            manageAdminValidateResponse();
        } else {
            // With a null or empty message no alert appears, but the list is still redrawn.
            if (errMsg != null && errMsg.length() > 0) {
                displayAlert(getString(R.string.smart_alert), errMsg);
            }
            // A switch flipped before the failed validation goes back to the stored state.
            loadUserList();
        }
    }

    private void manageAdminValidateResponse() {
        // Dispatches on the stored action name, ignoring case. An unknown or empty name does
        // nothing.
        if (adminValidateFor.equalsIgnoreCase("updateUser")) {
            Intent intent = new Intent(this, UserDeviceListScreen.class);
            intent.putExtra("UserInfo", selectedUser);
            // When that screen returns, onActivityResult fetches the list again, so changes made
            // there show up here.
            startActivityForResult(intent, CALLBACK_USER_DEVICES);
        } else if (adminValidateFor.equalsIgnoreCase("addUser")) {
            Intent intent = new Intent(this, AddUserScreen.class);
            intent.putExtra("isFromUserList", true);
            startActivityForResult(intent, CALLBACK_ADD_USER);
        } else if (adminValidateFor.equalsIgnoreCase("userEnableDisable")) {
            sendUserRequest(isUserEnabled ? "EnableUser" : "DisableUser");
        } else if (adminValidateFor.equalsIgnoreCase("deleteUser")) {
            // Removals ask for confirmation first. The message keys differ for a user and for a
            // device, and the request type is the one the confirm button will send.
            showDeleteWarningDialog("smart_removing_user_message", "RemoveUser");
        } else if (adminValidateFor.equalsIgnoreCase("deleteUserDevice")) {
            showDeleteWarningDialog("smart_removing_user_message_device", "RemoveUserDevice");
        }
    }

    private void showDeleteWarningDialog(String messageKey, final String requestType) {
        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), messageKey);
        // The dialog is kept in a field so that onDestroy can close it if it is still open.
        // setCancelable(false) means only the two buttons close it.
        dialog = new Dialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(serverMessages.getHeader());
        ((TextView) dialog.findViewById(R.id.dialog_content)).setText(serverMessages.getValue());
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        Button btnCancel = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
        btnOk.setText("Yes");
        btnCancel.setText("No");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before the request so that the request's progress dialog
                // shows on its own.
                dialog.cancel();
                sendUserRequest(requestType);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Same admin id fallback as UserDeviceListScreen: the app's admin id, else the home device's
     * AdminID, else the admin of the validated account.
     */
    private String getPassingAdminId() {
        String passingAdminId = secuRemoteSmartApp.getAdminId();
        if (passingAdminId == null || passingAdminId.length() == 0) {
            passingAdminId = secuRemoteSmartApp.getDbhelper().getFieldWebDevice("AdminID", homeDeviceSerialNumber);
            // The account lookup runs only when the device field is null, not when it is empty.
            // The result can still be null, and the checkParam gate in sendUserRequest then stops
            // the request.
            if (passingAdminId == null && accountId != null) {
                passingAdminId = secuRemoteSmartApp.getDbhelper().getAdminIdValidatedAccounts(accountId);
            }
        }
        return passingAdminId;
    }

    /**
     * Wraps one Request in the common envelope: protocol version, this phone's id with dashes
     * removed, platform, app version and a new request id. Example: an id "ab-cd" is sent as
     * "abcd".
     */
    private SecuRemoteRequest makeRequest(Request request) {
        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));
        UserDevice userDevice = new UserDevice();
        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
        userDevice.setAppPlatform(getString(R.string.smart_device));
        userDevice.setAppVersion(getString(R.string.smart_app_version));
        secuRemoteRequest.setUserDevice(userDevice);
        // Every call stamps a new request id onto the Request it is given.
        request.setId(ApacheUtils.getRequestId());
        Requests requests = new Requests();
        requests.setRequest(request);
        secuRemoteRequest.setRequests(requests);
        return secuRemoteRequest;
    }

    /**
     * Sends EnableUser, DisableUser, RemoveUser or RemoveUserDevice for the selected user or
     * device. The local records change only after the server confirms.
     */
    private void sendUserRequest(final String type) {
        String passingAdminId = getPassingAdminId();
        // For RemoveUserDevice the ids come from the device record; for the other three types they
        // come from the user record. The matching selected field must be non-null, or this line
        // throws.
        String userId = type.equals("RemoveUserDevice") ? selectedDevice.getUserId() : selectedUser.getId();
        String passingAccountId = type.equals("RemoveUserDevice") ? selectedDevice.getAccountId() : selectedUser.getAccountId();
        Request request = new Request();
        request.setType(type);
        // The default progress key covers RemoveUser. Enable and disable use a fixed resource
        // string instead, which is chosen further down.
        String progressKey = "smart_progrss_deleting_user";
        if (type.equals("RemoveUserDevice")) {
            progressKey = "smart_progrss_deleting_user_device";
            RemoveUserDevice removeUserDevice = new RemoveUserDevice();
            removeUserDevice.setAccountId(passingAccountId);
            removeUserDevice.setAdminId(passingAdminId);
            removeUserDevice.setUserId(userId);
            removeUserDevice.setUserDeviceId(selectedDevice.getId());
            request.setRemoveUserDevice(removeUserDevice);
        } else if (type.equals("RemoveUser")) {
            RemoveUser removeUser = new RemoveUser();
            removeUser.setAccountId(passingAccountId);
            removeUser.setAdminId(passingAdminId);
            removeUser.setUserId(userId);
            request.setRemoveUser(removeUser);
        } else if (type.equals("EnableUser")) {
            EnableUserParams enableUser = new EnableUserParams();
            enableUser.setAccountId(passingAccountId);
            enableUser.setAdminId(passingAdminId);
            enableUser.setUserId(userId);
            request.setEnableUserParams(enableUser);
        } else {
            DisableUserParams disableUser = new DisableUserParams();
            disableUser.setAccountId(passingAccountId);
            disableUser.setAdminId(passingAdminId);
            disableUser.setUserId(userId);
            request.setDisableUserParams(disableUser);
        }
        SecuRemoteRequest secuRemoteRequest = makeRequest(request);
        // A missing parameter stops the request before any progress shows. The list is redrawn so
        // that a flipped switch returns to its stored state.
        if (!(ApacheUtils.checkParam("secuRemoteSmartApp Device ID", Utils.getUdid(), this)
                && ApacheUtils.checkParam("passingAdminId ID", passingAdminId, this)
                && ApacheUtils.checkParam("User ID", userId, this)
                && ApacheUtils.checkParam("account Id", passingAccountId, this))) {
            loadUserList();
            return;
        }
        if (type.equals("EnableUser") || type.equals("DisableUser")) {
            progressColors = ProgressColors.show(this, getString(R.string.user_list_progress_updating_user), false, false);
        } else {
            progressColors = ProgressColors.show(this, Utils.getMessagesByKey(messagesModelProgress.getMessages(),
                    progressKey).getValue(), false, false);
        }
        // One short log line, or the full request printed, depending on the shared logging switch.
        if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "UserListScreen", "WS [" + type + "] : Called.");
        } else {
            ApacheUtils.webRequestLogPrint(secuRemoteRequest);
        }
        Callback<SecuRemoteResponse> callback = new Callback<SecuRemoteResponse>() {
            @Override
            public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                dismissProgress();
                // A response without a Response body ends here with the progress closed and
                // nothing redrawn.
                if (secuRemoteResponse != null && secuRemoteResponse.getResponses().getResponse() != null) {
                    ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                    manageUserRequestResult(type, secuRemoteResponse.getResponses().getResponse().getResult());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // This is the text logged when Retrofit passes no error object.
                String meg = "SRO Connection Failure";
                if (retrofitError != null) {
                    meg = retrofitError.getMessage();
                }
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "UserListScreen", "WS [" + type + "] : Failure response = " + meg);
                dismissProgress();
                // The redraw undoes any switch flip that the failed request did not confirm.
                loadUserList();
                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
                        "kMsgMegNetworkErrorNoWebPortalAccess");
                displayAlert(serverMessages.getHeader(), serverMessages.getValue());
            }
        };
        // Each type has its own API method, and all four share the same callback.
        if (type.equals("RemoveUserDevice")) {
            secuRemoteSmartApp.provideRequestApi().removeUserDevice(secuRemoteRequest, callback);
        } else if (type.equals("RemoveUser")) {
            secuRemoteSmartApp.provideRequestApi().removeUser(secuRemoteRequest, callback);
        } else if (type.equals("EnableUser")) {
            secuRemoteSmartApp.provideRequestApi().enableUser(secuRemoteRequest, callback);
        } else {
            secuRemoteSmartApp.provideRequestApi().disableUser(secuRemoteRequest, callback);
        }
    }

    private void manageUserRequestResult(String type, Result result) {
        // Success means the exact string "True". Any other value, including other letter cases,
        // takes the error path.
        if (result.getSuccess().equals("True")) {
            if (type.equals("RemoveUserDevice")) {
                secuRemoteSmartApp.getDbhelper().deleteUserDeviceFromUserList(selectedDevice.getId());
                ApacheUtils.showToast(this, Utils.getMessagesByKey(messagesModelProgress.getMessages(),
                        "smart_error_user_device_deleted_success").getValue(), 0);
            } else if (type.equals("RemoveUser")) {
                // The user's devices are deleted first, then the user. The device list used is the
                // one in the selected user object, as loaded when the action began.
                for (UserDeviceInformation device : selectedUser.getListUserDevices()) {
                    secuRemoteSmartApp.getDbhelper().deleteUserDeviceFromUserList(device.getId());
                }
                secuRemoteSmartApp.getDbhelper().deleteUserFromUserList(selectedUser.getId());
                ApacheUtils.showToast(this, Utils.getMessagesByKey(messagesModelProgress.getMessages(),
                        "smart_error_user_deleted_success").getValue(), 0);
            } else {
                // Enable and disable write only the new status for that user and account. The
                // redraw below then shows it.
                secuRemoteSmartApp.getDbhelper().updateUserStatus(type.equals("EnableUser"),
                        selectedUser.getId(), selectedUser.getAccountId());
            }
            loadUserList();
        } else {
            // On insufficient security, the admin details are reloaded when this device is still
            // validated. Otherwise validation is cleared, so the next action goes through
            // ValidateAdminDetails again.
            if (result.getError() != null && result.getError().equals("AdministratorInsufficientSecurity")) {
                if (secuRemoteSmartApp.amIValidated(homeDeviceSerialNumber)) {
                    secuRemoteSmartApp.setAdminDetails(homeDeviceSerialNumber);
                } else {
                    secuRemoteSmartApp.setAdminValidated(false);
                    secuRemoteSmartApp.setAdminId("");
                    secuRemoteSmartApp.setAccountId("");
                }
            }
            // The alert title is fixed text; the body is the server's error message.
            displayAlert("Server Alert", result.getErrorMessage());
            loadUserList();
            // A user or device the server no longer knows is dropped by a fresh list.
            if (result.getError() != null && (result.getError().equalsIgnoreCase("UserNotFound")
                    || result.getError().equalsIgnoreCase("UserDeviceNotFound")
                    || result.getError().equalsIgnoreCase("AssociatedUserDeviceNotFound"))) {
                fetchUserList();
            }
        }
    }

    /**
     * UserList, then UserDeviceList, for the home device's account; each answer replaces the
     * stored records and the list is shown again.
     */
    private void fetchUserList() {
        // Without an account id no request is made, and the cached list stays on screen.
        if (accountId == null || accountId.length() == 0) {
            return;
        }
        Request request = new Request();
        request.setType("UserList");
        UserList userList = new UserList();
        userList.setAccountId(accountId);
        request.setUserList(userList);
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "UserListScreen", "WS [UserList] : Called.");
        secuRemoteSmartApp.provideRequestApi().userList(makeRequest(request), new Callback<SecuRemoteResponse>() {
            @Override
            public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                // The device list is fetched next whenever a Response came back, even if the user
                // list was not stored. A failure or an empty body ends the chain with no redraw.
                if (secuRemoteResponse != null && secuRemoteResponse.getResponses().getResponse() != null) {
                    com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse.getResponses().getResponse();
                    if (secuResponse.getResult().getSuccess().equals("True") && secuResponse.getUsers() != null
                            && secuResponse.getUsers().getUsersInformationList() != null) {
                        // The server list is copied into an ArrayList for insertUserList, together
                        // with this screen's account id.
                        secuRemoteSmartApp.getDbhelper().insertUserList(
                                new ArrayList<>(secuResponse.getUsers().getUsersInformationList()), accountId);
                    }
                    fetchUserDeviceList();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "UserListScreen", "WS [UserList] : Failure response = "
                        + (retrofitError != null ? retrofitError.getMessage() : "SRO Connection Failure"));
            }
        });
    }

    private void fetchUserDeviceList() {
        Request request = new Request();
        request.setType("UserDeviceList");
        UserDeviceList userDeviceList = new UserDeviceList();
        userDeviceList.setAccountId(accountId);
        request.setUserDeviceList(userDeviceList);
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "UserListScreen", "WS [UserDeviceList] : Called.");
        secuRemoteSmartApp.provideRequestApi().userDeviceList(makeRequest(request), new Callback<SecuRemoteResponse>() {
            @Override
            public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                if (secuRemoteResponse != null && secuRemoteResponse.getResponses().getResponse() != null) {
                    com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse.getResponses().getResponse();
                    UserDevices userDevices = secuResponse.getUserDevices();
                    // An empty device list is not stored, so the devices already in the database
                    // stay. The list is redrawn in every case.
                    if (secuResponse.getResult().getSuccess().equals("True") && userDevices != null
                            && userDevices.getUserDeviceInformationList() != null
                            && userDevices.getUserDeviceInformationList().size() > 0) {
                        secuRemoteSmartApp.getDbhelper().insertUserDeviceList(userDevices.getUserDeviceInformationList(), accountId);
                    }
                }
                loadUserList();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "UserListScreen", "WS [UserDeviceList] : Failure response = "
                        + (retrofitError != null ? retrofitError.getMessage() : "SRO Connection Failure"));
                // The redraw also runs on failure, so the user list stored by the first call is
                // shown anyway.
                loadUserList();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 27:
                // Request code 27 is forwarded to validateLogin's validateFingerPrint when both
                // exist. It is not treated as an admin result.
                if (validateLogin != null && validateLogin.validateFingerPrint != null) {
                    validateLogin.validateFingerPrint.activityResult(requestCode, resultCode, data);
                }
                break;
            case CALLBACK_VALIDATE_ADMIN:
                // Takes the same branch as checkValidationFor once the admin screen returns
                // validated. A cancel or a failed validation drops the action and redraws.
                if (resultCode == RESULT_OK && secuRemoteSmartApp.isAdminValidated()) {
                    if (secuRemoteSmartApp.isCheckValidation) {
                        manageAdminValidateResponse();
                    } else {
                        validateLoginOnline();
                    }
                } else {
                    loadUserList();
                }
                break;
            case CALLBACK_USER_DEVICES:
            // Both child screens can change users or devices, so the list is fetched again, or
            // redrawn from the database when offline.
            case CALLBACK_ADD_USER:
                if (ApacheUtils.isNetworkAvailable(this)) {
                    fetchUserList();
                } else {
                    loadUserList();
                }
                break;
            default:
                break;
        }
    }

    private void dismissProgress() {
        // progressColors is null until the first request. The isShowing check lets the callbacks,
        // displayAlert and onDestroy all call this.
        if (progressColors != null && progressColors.isShowing()) {
            progressColors.cancel();
        }
    }

    private void displayAlert(String title, String message) {
        // Any progress dialog is closed first. When the app is not running the alert is dropped,
        // but the progress is still closed.
        dismissProgress();
        if (secuRemoteSmartApp.isAppRunning()) {
            Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", title);
            notificationActivityIntent.putExtra("Content", message);
            notificationActivityIntent.putExtra("isSingleButton", true);
            startActivity(notificationActivityIntent);
        }
    }
}
