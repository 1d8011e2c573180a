package com.pelmeren.securemotesmartapp.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.UserDeviceListAdapter;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenu;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenuCreator;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenuItem;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenuListView;
import com.pelmeren.securemotesmartapp.wrappers.Invite;
import com.pelmeren.securemotesmartapp.wrappers.InviteUserDevice;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Receives two callbacks from other components: onItemDelete from the list adapter, which routes
 * to the same delete path as the swipe menu, and onValidateCompleted from ValidateLogin, which
 * resumes whatever action adminValidateFor names once an online admin check finishes.
 */
public class UserDeviceListScreen extends BaseActivity implements UserDeviceListAdapter.onItemDelete,
        ValidateLogin.OnvalidateSuccessListener {

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. They share one space
     * with the CALLBACK_VALIDATE_ADMIN_* constants declared further down (1001, 1002, 1008, 1009),
     * the literal 27 forwarded to the fingerprint validator and the literal 2001 used for the
     * Bluetooth enable request. Every value must stay unique, or one screen's result would run
     * another case's branch.
     */
    private static final int CALLBACK_UPDATE_USER = 1010;
    private static final int CALLBACK_PERMISSION_CONTACT = 1011;
    private static final int CALLBACK_CONTACT_SELECTION = 1012;
    private static final int CALLBACK_PERMISSION_SMS = 1013;
    private static final int CALLBACK_VALIDATE_ADMIN_USBKEY = 1014;
    private static final int CALLBACK_BLUETOOTH_ACCESS_PERMISSION = 1007;
    private static final int CALLBACK_FUH_SING_CODE = 1006;
    private static final int CALLBACK_INVITE_USER = 1004;
    private static final int CALLBACK_EDIT_USER_SCREEN = 1003;
    /**
     * Passed in as the "UserInfo" extra. Its account id and id override the values found from the
     * serial number, its first name titles the screen, and it is handed unchanged to AddUserScreen
     * when the user is edited.
     */
    UserInformation userInfo;
    TextView txt_hint_user_device;
    EditText edtUserDeviceName;
    private TextView btnGetInviteCode;
    /**
     * Holds whichever in-screen Dialog the two Dialog-based displayAlert overloads built last.
     * Each call replaces it, the button listeners cancel it through this field, and onDestroy
     * cancels it if it is still showing.
     */
    private Dialog dialog;
    private SwipeMenuListView userListView;
    private UserDeviceListAdapter userListadapter;
    EditText edtPhone;
    /**
     * progressColors is the one progress dialog shared by every web and Bluetooth step. The
     * progress helpers reuse it with setMessage while it is showing and create a new one
     * otherwise, and dismissProgress is the usual way it is closed.
     */
    CheckBox chkPhone;  private ProgressColors progressColors;
    /**
     * messagesModel supplies alert headers and texts (the "commonMessages" set), and
     * messagesModelProgress supplies progress and toast texts (the "ProgressAndToast" set). Both
     * are loaded in onCreate before anything can show an alert.
     */
    private MessagesModel messagesModel, messagesModelProgress;
    /**
     * Account Id
     */    private String accountId = "";
    /**
     * Serial of the home device, filled by checkHomeSerialNumber. Its prefix decides which add
     * rows settingComponent shows and whether fetchUserList reconciles ids, and it is handed to
     * ValidateLogin. Several other methods read the static SecuRemoteSmart.home_screen_device_name
     * directly instead, which is not necessarily the same value when the preference was used.
     */
    private String homeDeviceSerialNumber = "";
    /**
     * Names the pending action the admin gate will resume: "AddKeyFob", "AddUSBKey", "updateUser",
     * "InviteUser", "DeleteDevice", "clear_code", or one of the code modes "prog_code",
     * "user_code" and "single_entry_code". It is compared ignoring case. It also picks the
     * progress text and the target screen in gotoCodeScreen, so it has to be set before any
     * validation or Bluetooth call starts.
     */
    private String adminValidateFor = "";
    /**
     * Id of the user whose devices are shown. loadUseList keeps only rows with this user id, and
     * invites and key fobs are created for it. It stays empty when no UserInfo extra is passed.
     */
    private String userId = "";
    /**
     * Id of the device picked for removal. It is set in deleteDevice together with
     * deviceTobeDelete and read later by deleteUserFromWeb, possibly after an admin validation
     * screen has come and gone.
     */
    private String deviceId = "";
    private RelativeLayout rlPhoneNumber;  private static final int CALLBACK_VALIDATE_ADMIN_INVITE_USER = 1002;
    private static final int CALLBACK_VALIDATE_ADMIN_KEYFOB = 1001;
    private static final int CALLBACK_VALIDATE_ADMIN_DELETE_DEVICE = 1008;
    private static final int CALLBACK_VALIDATE_ADMIN_UPDATE_USER = 1009;
    /**
     * Most recent ValidateLogin, created by validateLoginOnline. It is kept so onActivityResult
     * can forward request code 27 to its validateFingerPrint helper.
     */
    ValidateLogin validateLogin = null;

    /**
     * secuRemoteSmartApp is the application object cached in onCreate. It provides the database
     * helper, the admin and account state, the validation flags and the Bluetooth adapter used
     * throughout this screen.
     */
    private static final int CALLBACK_KEYFOB_USER = 1005;  private SecuRemoteSmartApp secuRemoteSmartApp;
    /**
     * List item picked for removal. Its user id and account id go into the RemoveUserDevice
     * request, while the device id sent comes from deviceId.
     */
    private UserDeviceInformation deviceTobeDelete = null;
    /**
     * Order matters here. checkHomeSerialNumber must run before the account lookup that reads the
     * serial, and the UserInfo extra then overrides that account id. settingComponent must run
     * before loadUseList, because loadUseList writes to userListView, which settingComponent
     * finds. The cached list is shown at once in both branches; online, fetchUserList then
     * replaces it when the server answers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Thread.setDefaultUncaughtExceptionHandler is process-wide, so from here on uncaught
        // exceptions on any thread go to an ExceptionHandler bound to this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(UserDeviceListScreen.this));
        setContentView(R.layout.userdevicelistscreen);
        messagesModel = SecuRemoteSmartApp.get(UserDeviceListScreen.this).getScreenMessages("commonMessages");
        messagesModelProgress = SecuRemoteSmartApp.get(UserDeviceListScreen.this).getScreenMessages("ProgressAndToast");
        // Stores this activity in a static field on SecuRemoteSmart as the current activity
        // context.
        SecuRemoteSmart.currentActivityContext = UserDeviceListScreen.this;
        secuRemoteSmartApp = (SecuRemoteSmartApp) getApplicationContext();
        checkHomeSerialNumber();
        accountId = secuRemoteSmartApp.getDbhelper().getAccountIDFromSerialNumber(homeDeviceSerialNumber);
        userInfo = (UserInformation) getIntent().getSerializableExtra("UserInfo");
        if (userInfo != null) {
            accountId = userInfo.getAccountId();
            userId = userInfo.getId();
        }
        userListadapter = new UserDeviceListAdapter(UserDeviceListScreen.this);
        settingComponent();
        if (ApacheUtils.isNetworkAvailable(UserDeviceListScreen.this)) {
            loadUseList(true);
            fetchUserList();
        } else {
            loadUseList(true);
            // Offline there is normally no progress dialog yet, and dismissProgress acts only when
            // one is showing.
            dismissProgress();
        }
    }
    /**
     * Acts only when the shared progress dialog is showing: it then clears the application's
     * isWebServiceIsRunning flag and cancels the dialog. When nothing is showing, the flag is left
     * untouched.
     */
    private void dismissProgress() {
        if (progressColors != null && progressColors.isShowing()) {
            ((SecuRemoteSmartApp) getApplicationContext()).isWebServiceIsRunning = false;
            progressColors.cancel();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        secuRemoteSmartApp.SRAppActive();
        // The receiver is registered on every resume. It is removed on pause and through
        // cleareData, which runs before leaving for another screen and on back.
        registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. That happens here whenever cleareData already removed it before this
            // screen left, so the exception is swallowed.
            unregisterReceiver(mGattUpdateReceiver);
        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * Called from the receiver once the device reports codes ready and is still connected.
     * "prog_code" opens ProgCodeValueActivity, "user_code" or "single_entry_code" open
     * UserCodeActivity with a matching title, and both carry the raw bytes under "code_byte".
     * "clear_code" sends a second Bluetooth operation instead of opening a screen, and any other
     * value only closes the progress dialog.
     */
    private void gotoCodeScreen(byte[] mCodeByte) {
        dismissProgress();
        if (adminValidateFor.equalsIgnoreCase("prog_code")) {
            // Unregisters the receiver before the next screen starts, so this screen stops
            // reacting to Bluetooth broadcasts while it is in the background.
            cleareData();
            Intent mIntent = new Intent(UserDeviceListScreen.this, ProgCodeValueActivity.class);
            mIntent.putExtra("code_byte", mCodeByte);
            startActivity(mIntent);
        } else if (adminValidateFor.equalsIgnoreCase("user_code")
                || adminValidateFor.equalsIgnoreCase("single_entry_code")) {
            /* Unregister receiver before leaving */
            cleareData();

            /* Goto User Code Screen */
            Intent mIntent = new Intent(UserDeviceListScreen.this, UserCodeActivity.class);
            // Only the title differs between the two modes; the byte payload is passed through
            // exactly as received.
            if (adminValidateFor.equalsIgnoreCase("single_entry_code")) {
                mIntent.putExtra("set_title", getString(R.string.sr_single_entry_codes));
            } else {
                mIntent.putExtra("set_title", getString(R.string.sr_key_codes));
            }
            mIntent.putExtra("code_byte", mCodeByte);
            startActivity(mIntent);
        } else if (adminValidateFor.equalsIgnoreCase("clear_code")) {
            // Second step of clearing: callBLE("clear_code") queues the one-byte payload 0x05,
            // where the earlier step sent 0x01.
            callBLE("clear_code");
        }
    }

    /**
     * Reacts to Bluetooth helper broadcasts while this screen is resumed. It only closes progress
     * or, for the devkit action, opens the code screen, and it never changes the list. The
     * registered actions come from Utils.makeGattUpdateIntentFilter, and actions not tested here
     * are ignored.
     */
    BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The error, device-not-found and disconnect-timer actions share one branch. The
            // isWebServiceIsRunning check keeps a Bluetooth failure from closing a progress dialog
            // that a running web call still owns.
            if ("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG".equals(action)
                    || "com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action)
                    || "com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
                /* Dismiss Progress when no web service is running */
                if (!((SecuRemoteSmartApp) getApplicationContext()).isWebServiceIsRunning) {
                    dismissProgress();
                }

                /* Stop scanning on disconnect timer */
                if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
                    if (SecuRemoteSmart.BDA != null) {
                        SecuRemoteSmart.BDA.scanStartStop(false, false);
                    }
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE".equalsIgnoreCase(action)) {
                String status = "";
                if (intent.getStringExtra("errorCode") != null) {
                    status = intent.getStringExtra("errorCode");
                }
                if (status != null && status.length() > 0) {
                    if (!status.equalsIgnoreCase("startsping")) {
                        if (status.equalsIgnoreCase("stopsping")) {
                            dismissProgress();
                        }
                    }
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_AUDIR_TRAIL".equals(action)) {
                String status = "";
                if (intent.getStringExtra("errorCode") != null) {
                    status = intent.getStringExtra("errorCode");
                }
                if (status != null && status.equalsIgnoreCase("auditDone")) {
                    if (!((SecuRemoteSmartApp) getApplicationContext()).isWebServiceIsRunning) {
                        dismissProgress();
                    }
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION".equals(action)) {
                String status = "";
                if (intent.getStringExtra("programmingcodematch") != null) {
                    status = intent.getStringExtra("programmingcodematch");
                }

                if (status != null && status.length() > 0) {
                    if (status.equalsIgnoreCase("gotonextscreen")) {
                        if (intent.getExtras() != null && intent.getExtras().getByteArray("codes") != null) {
                            if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
                                gotoCodeScreen(intent.getExtras().getByteArray("codes"));
                            }
                        }
                    }
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_REMOVE_PROGRESSBAR".equals(action)) {
                dismissProgress();
            }
        }
    };

    /**
     * Queues one Bluetooth operation named "UserCode". The progress text is picked first:
     * userCodeProgress when already connected, userCodeProgressConnect otherwise. The payload
     * follows the code argument, not adminValidateFor: "clear_code" gives {0x05}, and any other
     * value, such as "prog_code", gives {0x01}. The operation starts at once only when no local
     * operation is running; otherwise it is only added to the queue. SecuRemoteSmart.BDA must be
     * non-null by the time the queue is read.
     */
    private void callBLE(String code) {
        if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
            userCodeProgress();
        } else {
            userCodeProgressConnect();
        }
        byte[] data = getFuHsingConfigurationByte(code);
        OperationQueueModel tOperationQueueModel = new OperationQueueModel();
        tOperationQueueModel.setOperationName("UserCode");
        tOperationQueueModel.setData(data);
        SecuRemoteSmart.BDA.operationQueue.add(tOperationQueueModel);
        if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
            SecuRemoteSmart.opeType = "";
            SecuRemoteSmart.BDA.deviceIsReadyForCommunication("UserCode", data);
        }
    }

    /* Display progress when user press retrieve User Code */
    private void userCodeProgress() {
        // The message depends on adminValidateFor: the master, key, single-entry or clearing text,
        // with the connecting text as the fallback for any other mode; that fallback is read
        // through getValueDevice instead of getValue. A showing dialog is reused with setMessage
        // so no second dialog stacks on top. Otherwise a new one is shown with false and true as
        // the last two arguments.
        if (progressColors != null && progressColors.isShowing()) {
            if (adminValidateFor.equalsIgnoreCase("prog_code")) {
                progressColors.setMessage(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_retrieving_master_code")
                        .getValue());
            } else if (adminValidateFor.equalsIgnoreCase("user_code")) {
                progressColors.setMessage(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_retrieving_key_code")
                        .getValue());
            } else if (adminValidateFor.equalsIgnoreCase("single_entry_code")) {
                progressColors.setMessage(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_retrieving_single_enter_code")
                        .getValue());
            } else if (adminValidateFor.equalsIgnoreCase("clear_code")) {
                progressColors.setMessage(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_clearing_all_codes")
                        .getValue());
            } else {
                progressColors.setMessage(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_connecting")
                        .getValueDevice());
            }
        } else {
            if (adminValidateFor.equalsIgnoreCase("prog_code")) {
                progressColors = ProgressColors.show(UserDeviceListScreen.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_retrieving_master_code")
                        .getValue(), false, true);
            } else if (adminValidateFor.equalsIgnoreCase("user_code")) {
                progressColors = ProgressColors.show(UserDeviceListScreen.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_retrieving_key_code")
                        .getValue(), false, true);
            } else if (adminValidateFor.equalsIgnoreCase("single_entry_code")) {
                progressColors = ProgressColors.show(UserDeviceListScreen.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_retrieving_single_enter_code")
                        .getValue(), false, true);
            } else if (adminValidateFor.equalsIgnoreCase("clear_code")) {
                progressColors = ProgressColors.show(UserDeviceListScreen.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_clearing_all_codes")
                        .getValue(), false, true);
            } else {
                progressColors = ProgressColors.show(UserDeviceListScreen.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_connecting")
                        .getValueDevice(), false, true);
            }
        }
    }

    /**
     * Used while the device is not yet connected. Only "clear_code" gets its own clearing text,
     * and every other mode shows the connecting text. Unlike userCodeProgress, a newly shown
     * dialog passes false as the last argument.
     */
    private void userCodeProgressConnect() {
        if (progressColors != null && progressColors.isShowing()) {
            if (adminValidateFor.equalsIgnoreCase("clear_code")) {
                progressColors.setMessage(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_clearing_all_codes")
                        .getValue());
            } else {
                progressColors.setMessage(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_connecting")
                        .getValueDevice());
            }
        } else {
            if (adminValidateFor.equalsIgnoreCase("clear_code")) {
                progressColors = ProgressColors.show(UserDeviceListScreen.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_clearing_all_codes")
                        .getValue(), false, false);
            } else {
                progressColors = ProgressColors.show(UserDeviceListScreen.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_connecting")
                        .getValueDevice(), false, false);
            }
        }
    }

    /**
     * Builds a fresh one-byte array on each call, so queued operations never share a payload.
     * Matching ignores case: "clear_code" or "CLEAR_CODE" gives 0x05, and anything else gives
     * 0x01. A null argument would throw.
     */
    private byte[] getFuHsingConfigurationByte(final String dongleName) {
        byte mData[] = new byte[]{0x01};

        if (dongleName.equalsIgnoreCase("clear_code")) {
            mData[0] = 0x05;
        }
        return mData;
    }

    /**
     * Resolves the home serial in a fixed order: the "home_screen_device_name" preference, then
     * the static SecuRemoteSmart.home_screen_device_name if non-empty, then the serial reported by
     * the Bluetooth helper. Each later source is tried only while the value so far is null or
     * empty. If none yields a value, the preference result (empty by default) is kept.
     */
    private void checkHomeSerialNumber() {
        homeDeviceSerialNumber = (((SecuRemoteSmartApp) getApplicationContext()).getPreferences()).getString("home_screen_device_name", "");
        if (homeDeviceSerialNumber == null || homeDeviceSerialNumber.length() <= 0) {
            if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.length() > 0) {
                homeDeviceSerialNumber = SecuRemoteSmart.home_screen_device_name;
            } else if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getDeviceSerialNumber() != null) {
                homeDeviceSerialNumber = SecuRemoteSmart.BDA.getDeviceSerialNumber();
            }
        }
    }

    /**
     * Finds and wires every view of the screen and ends by attaching the swipe menu to the list.
     * It reads userInfo and homeDeviceSerialNumber, so onCreate must fill both first.
     */
    private void settingComponent() {
        TextView txtBack = (TextView) findViewById(R.id.txtback);
        TextView txtTitle = (TextView) findViewById(R.id.txttitle);
        ImageView ivUser = (ImageView) findViewById(R.id.img_add_user);
        txt_hint_user_device = (TextView) findViewById(R.id.txt_hint_user_device);
        txtBack.setText(getString(R.string.smart_back));
        txtBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });

        txtTitle.setText(getString(R.string.addUserDevice));

        ImageView iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        iv_refresh.setVisibility(View.VISIBLE);
        // On refresh, loadUseList(false) does no work, so the list is redrawn only when
        // fetchUserList gets its server answer. Offline, an alert is shown and the list is left as
        // it is.
        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ApacheUtils.isNetworkAvailable(UserDeviceListScreen.this)) {
                    loadUseList(false);
                    fetchUserList();
                } else {
                    ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
                            "kMsgMegNetworkErrorInternetNotReachable");
                    displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true, "OK", "");
                }
            }
        });

        // Builds the header from the user's first name; for example, a first name of Alex gives
        // "Alex's " followed by the smart_user string.
        txt_hint_user_device.setText(userInfo.getFirstName() + "'s " + getString(R.string.smart_user));


        /**
         * Add Key Fob
         */
        LinearLayout addKeyfobLayout = (LinearLayout) findViewById(R.id.user_add_keyfob_layout);

        // The key fob row is hidden when the serial starts with any of these nine prefixes. It is
        // shown, with its click handler, for every other serial, including an empty one, since an
        // empty string starts with none of them. For example, "SRE-02…" hides the row and
        // "SAF-22…" shows it.
        if (homeDeviceSerialNumber.startsWith("DEVKIT") || homeDeviceSerialNumber.startsWith("SRS-00") || homeDeviceSerialNumber.startsWith("SRS-01")
                || homeDeviceSerialNumber.startsWith("SRL-01") || homeDeviceSerialNumber.startsWith("SRP-00") || homeDeviceSerialNumber.startsWith("SRP-01")
                || homeDeviceSerialNumber.startsWith("SRB-33") || homeDeviceSerialNumber.startsWith("SRE-01") || homeDeviceSerialNumber.startsWith("SRE-02")) {
            addKeyfobLayout.setVisibility(View.GONE);
        } else {
            addKeyfobLayout.setVisibility(View.VISIBLE);
            TextView txtAddKeyfob = (TextView) findViewById(R.id.txt_add_keyfob);
            txtAddKeyfob.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checks run in order: network, then an enabled Bluetooth adapter, then admin
                    // state. A validated admin either continues at once when isCheckValidation is
                    // set or goes through validateLoginOnline, whose answer comes back in
                    // onValidateCompleted. An unvalidated admin is sent to ValidateAdminDetails,
                    // whose result repeats these checks in onActivityResult.
                    if (ApacheUtils.isNetworkAvailable(UserDeviceListScreen.this)) {
                        if (secuRemoteSmartApp.getBluetoothAdapter() != null && secuRemoteSmartApp.getBluetoothAdapter().isEnabled()) {
                            if (secuRemoteSmartApp.isAdminValidated()) {
                                adminValidateFor = "AddKeyFob";
                                if (secuRemoteSmartApp.isCheckValidation) {
                                    manageAdminValidateResponse();
                                } else {
                                    validateLoginOnline();
                                }
                            } else {
                                Intent validateAdminIntent = new Intent(UserDeviceListScreen.this,
                                        ValidateAdminDetails.class);
                                startActivityForResult(validateAdminIntent,
                                        CALLBACK_VALIDATE_ADMIN_KEYFOB);
                            }

                        } else {
                            // Asks the system to turn Bluetooth on. Request code 2001 has no case
                            // in onActivityResult, so nothing resumes the key fob flow and the row
                            // has to be tapped again.
                            Intent enableIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                            startActivityForResult(enableIntent, 2001);

                        }
                    } else {
                        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
                                "kMsgMegNetworkErrorInternetNotReachable");
                        displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true, "OK", "");
                    }
                }
            });
        }

         /* Add USB Key*/
        LinearLayout addUSBKeyLayout = (LinearLayout) findViewById(R.id.usb_add_layout);
        // The USB key row is shown only for serials starting with "SAF-22". For any other serial,
        // its visibility is left as the layout declares it and it gets no click handler.
        if (homeDeviceSerialNumber != null && homeDeviceSerialNumber.startsWith("SAF-22")) {
            addUSBKeyLayout.setVisibility(View.VISIBLE);
            TextView txtUSBKey = (TextView) findViewById(R.id.txt_add_usb);
            txtUSBKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ApacheUtils.isNetworkAvailable(UserDeviceListScreen.this)) {
                        if (secuRemoteSmartApp.getBluetoothAdapter() != null && secuRemoteSmartApp.getBluetoothAdapter().isEnabled()) {
                            if (secuRemoteSmartApp.isAdminValidated()) {
                                // Same gate as the key fob row, with "AddUSBKey" as the pending
                                // action and its own request code for the validation screen.
                                adminValidateFor = "AddUSBKey";
                                if (secuRemoteSmartApp.isCheckValidation) {
                                    manageAdminValidateResponse();
                                } else {
                                    validateLoginOnline();
                                }
                            } else {
                                Intent validateAdminIntent = new Intent(UserDeviceListScreen.this,
                                        ValidateAdminDetails.class);
                                startActivityForResult(validateAdminIntent,
                                        CALLBACK_VALIDATE_ADMIN_USBKEY);
                            }
                        } else {
                            Intent enableIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                            startActivityForResult(enableIntent, 2001);
                        }
                    } else {
                        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
                                "kMsgMegNetworkErrorInternetNotReachable");
                        displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true, "OK", "");
                    }
                }
            });
        }

        /**
         * Edit user
         */
        ivUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Editing skips the network and Bluetooth checks here. manageAdminValidateResponse
                // checks the network before opening AddUserScreen, and the validation-screen route
                // checks it in onActivityResult.
                if (secuRemoteSmartApp.isAdminValidated()) {
                    adminValidateFor = "updateUser";
                    if (secuRemoteSmartApp.isCheckValidation) {
                        manageAdminValidateResponse();
                    } else {
                        validateLoginOnline();
                    }
                } else {
                    Intent validateAdminIntent = new Intent(UserDeviceListScreen.this,
                            ValidateAdminDetails.class);
                    startActivityForResult(validateAdminIntent, CALLBACK_VALIDATE_ADMIN_UPDATE_USER);
                }
            }
        });

        /**
         * Contact Selection
         */
        ImageView ivContact = findViewById(R.id.btn_contact_select);
        ivContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Versions above LOLLIPOP_MR1 (API 22) use runtime permissions, so the contact
                // permission is obtained through CheckPermission first and the picker opens from
                // onActivityResult. Older versions open the picker directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Intent permissionIntent = new Intent(UserDeviceListScreen.this, CheckPermission.class);
                    permissionIntent.putExtra("permissiontype", "contact");
                    startActivityForResult(permissionIntent, CALLBACK_PERMISSION_CONTACT);
                } else {
                    gotoOpenContactScreen();
                }
            }
        });
        edtPhone = (EditText) findViewById(R.id.edt_phone);
        edtUserDeviceName = (EditText) findViewById(R.id.edt_name);

        chkPhone = findViewById(R.id.check_box_phone);
        chkPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On newer versions, checking the box enables the phone field only after
                // CheckPermission returns RESULT_OK for the SMS permission; otherwise the default
                // branch of onActivityResult unchecks it again. Unchecking disables the field and
                // dims it to half opacity but keeps its text.
                if (chkPhone.isChecked()) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        Intent permissionIntent = new Intent(UserDeviceListScreen.this, CheckPermission.class);
                        permissionIntent.putExtra("permissiontype", "sms");
                        startActivityForResult(permissionIntent, CALLBACK_PERMISSION_SMS);
                    } else {
                        edtPhone.setEnabled(true);
                        edtPhone.setAlpha(1);
                    }
                } else {
                    edtPhone.setEnabled(false);
                    edtPhone.setAlpha(0.5f);
                }
            }
        });

        btnGetInviteCode = (TextView) findViewById(R.id.tv_get_invite_code);
        btnGetInviteCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                generateInviteCose();
            }
        });
        userListView = (SwipeMenuListView) findViewById(R.id.user_list);
        addSwipeMenu();
    }

    /**
     * Validates the invite form before the admin gate and stops at the first failure: empty name,
     * a trimmed name shorter than three characters, a name already stored for the account, or a
     * checked phone box with an empty number. For example, "  Al " trims to "Al", two characters,
     * and is rejected, while " Bob " becomes "Bob" and passes. Only then are network and admin
     * state checked, with "InviteUser" as the pending action.
     */
    private void generateInviteCose() {
        String enteredName = (edtUserDeviceName.getText().toString()).trim();
        if (enteredName.length() == 0) {
            displayAlert(getString(R.string.smart_alert), getString(R.string.smart_alert_user_name_required), true);
        } else if (enteredName.length() < 3) {
            displayAlert(getString(R.string.smart_alert), getString(R.string.smart_alert_enter_uder_device_name_valid), true);
        } else {
            // The duplicate check uses the application's current account id, not the accountId
            // field this screen lists devices for.
            boolean isEnteredNameIsExists = secuRemoteSmartApp.getDbhelper().isUsernameExists(
                    secuRemoteSmartApp.getAccountId(), enteredName);
            if (isEnteredNameIsExists) {
                displayAlert(getString(R.string.smart_alert), Messages.getUserNameAlreadyExistsMessage(enteredName), true);
            } else {
                if (chkPhone.isChecked()) {
                    String enteredPhone = (edtPhone.getText().toString()).trim();
                    if (enteredPhone.length() == 0) {
                        displayAlert(getString(R.string.smart_alert), getString(R.string.smart_error_provide_phone), true);
                        return;
                    }
                }

                if (ApacheUtils.isNetworkAvailable(UserDeviceListScreen.this)) {
                    if (secuRemoteSmartApp.isAdminValidated()) {
                        adminValidateFor = "InviteUser";
                        if (secuRemoteSmartApp.isCheckValidation) {
                            manageAdminValidateResponse();
                        } else {
                            validateLoginOnline();
                        }
                    } else {
                        Intent validateAdminIntent = new Intent(UserDeviceListScreen.this,
                                ValidateAdminDetails.class);
                        startActivityForResult(validateAdminIntent, CALLBACK_VALIDATE_ADMIN_INVITE_USER);
                    }
                } else {
                    ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
                            "kMsgMegNetworkErrorInternetNotReachable");
                    // Offline, this uses the in-screen dialog overload with both flags false, so
                    // its OK button only closes the dialog.
                    displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true, false, false);
                }
            }
        }
    }

    /**
     * Marks the application as allowed to reset admin info while the contact picker is open. The
     * flag is set back to false when a contact comes back in onActivityResult, and also before an
     * invite code is shown.
     */
    private void gotoOpenContactScreen() {
        ((SecuRemoteSmartApp) getApplicationContext()).setAllowResetAdminInfo(true);
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(contactPickerIntent, CALLBACK_CONTACT_SELECTION);
    }

    /**
     * Each list row gets one swipe item: a 60 dp wide white button with the close icon, which is
     * index 0 in the click listener. A swipe delete goes through the same deleteDevice path as the
     * adapter's onItemDelete, but only when the network is available.
     */
    private void addSwipeMenu() {

    /*
     * create the menu items
     */
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(255,
                        255, 255)));
                // set item width
                deleteItem.setWidth(Utils.dp2px(60, UserDeviceListScreen.this));
                // set a icon
                deleteItem.setIcon(R.drawable.close_small);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        userListView.setMenuCreator(creator);
        userListView
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                        switch (index) {
                            case 0:
                                //Delete
                                ApacheUtils.printDebugLog(Log.WARN, "delete pressed");
                                if (ApacheUtils.isNetworkAvailable(UserDeviceListScreen.this)) {

                                    deleteDevice(position);
                                } else {

                                    ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
                                            "kMsgMegNetworkErrorInternetNotReachable");
                                    displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true, false, false);
                                }
                                break;
                        }
                        return false;
                    }
                });
    }


    /**
     * This methods used for fetch all users for account
     */
    private void fetchUserList() {

        // Without an account id, no request is sent and only the stored list is reloaded.
        if (!accountId.equalsIgnoreCase("")) {

             /*Calling request API to get User list from server */
            SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
            // Every call in this screen uses the same envelope: the protocol version, the caller's
            // device (UDID with hyphens removed, platform, app version) and one typed request with
            // a request id. Here the type is "UserDeviceList" and the body carries only the
            // account id.
            secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

            UserDevice userDevice = new UserDevice();
            userDevice.setId(Utils.getUdid().replaceAll("-", ""));
            userDevice.setAppPlatform(getString(R.string.smart_device));
            userDevice.setAppVersion(getString(R.string.smart_app_version));
            secuRemoteRequest.setUserDevice(userDevice);

            Request request = new Request();
            request.setId(ApacheUtils.getRequestId());
            request.setType("UserDeviceList");
            UserDeviceList gd = new UserDeviceList();
            gd.setAccountId(accountId);
            request.setUserDeviceList(gd);

            Requests requests = new Requests();
            requests.setRequest(request);

            secuRemoteRequest.setRequests(requests);

            // The call is made only if the device id, account id and request id all pass
            // checkParam. If any fails, progress is closed and the list is not refreshed.
            if (ApacheUtils.checkParam("secuRemoteSmartApp Device ID", Utils.getUdid(), UserDeviceListScreen.this)
                    && ApacheUtils.checkParam("account Id", accountId, UserDeviceListScreen.this)
                    && ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), UserDeviceListScreen.this)) {
                // With single-line logging enabled, only a one-line marker is written to the log
                // file; otherwise the whole request is printed.
                if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "UserDeviceListScreen", "WS [UserDeviceList] : Called.");
                } else {
                    ApacheUtils.webRequestLogPrint(secuRemoteRequest);
                }
                ((SecuRemoteSmartApp) getApplicationContext()).provideRequestApi().userDeviceList(secuRemoteRequest, new Callback<SecuRemoteResponse>() {

                    @Override
                    public void success(final SecuRemoteResponse secuRemoteResponse, Response arg1) {
                        // Only a success value of exactly "True", compared case-sensitively,
                        // stores the returned devices. The stored list is reloaded for every
                        // non-null inner response, including error results, but not when the body
                        // or the inner response is null.
                        if (secuRemoteResponse != null) {
                            ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                            final com.pelmeren.securemotesmartapp.wrappers.Response secuResponse =
                                    secuRemoteResponse.getResponses().getResponse();
                            if (secuResponse != null) {
                                Result result = secuResponse.getResult();
                                if (result.getSuccess().equals("True")) {
                                    UserDevices userDevices = secuResponse.getUserDevices();
                                    if (userDevices != null) {

                                        List<UserDeviceInformation> userDeviceInformationList = userDevices.getUserDeviceInformationList();
                                        if (userDeviceInformationList != null && userDeviceInformationList.size() > 0) {
                                            // For serials accepted by
                                            // Messages.isAllow100UsersSupport, the server's device
                                            // ids are first normalised by dropping hyphens and
                                            // trimming, skipping null or empty ids; for example,
                                            // "a1-b2 " becomes "a1b2". They are then compared with
                                            // the locally stored ids for this account, queried
                                            // with "0". insertUserDeviceList runs afterwards for
                                            // any non-empty list, whether or not a mismatch was
                                            // found.
                                            if (Messages.isAllow100UsersSupport(homeDeviceSerialNumber)) {
                                                List<UserDeviceInformation> filterUserDevices = new ArrayList<>();
                                                List<String> newUserList = new ArrayList<>();
                                                for (UserDeviceInformation SROModel : userDeviceInformationList) {
                                                    String SRoUserID = SROModel.getId();
                                                    if (SROModel != null && SRoUserID != null && SRoUserID.length() > 0) {
                                                        SRoUserID = SRoUserID.replace("-", "").trim();
                                                        newUserList.add(SRoUserID);
                                                    }
                                                }
                                                /** if the server's user device ids differ from the local ones, update the local records **/
                                                List<String> existUserList = secuRemoteSmartApp.getDbhelper().getUserDeviceList(accountId, "0");
                                                boolean isNeedToUpdateUser = Utils.isRecordsMismatch(newUserList, existUserList);
                                                if (isNeedToUpdateUser) {
                                                    secuRemoteSmartApp.getDbhelper().UserListupdateWithDevice(homeDeviceSerialNumber, 1);
                                                }
                                            }

                                            secuRemoteSmartApp.getDbhelper().insertUserDeviceList(userDeviceInformationList, accountId);

                                        }
                                    }
                                }
                                loadUseList(true);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // A failed call writes the error message, or a fixed text when no error
                        // object is given, to the log file. It then shows the stored list, so the
                        // screen still lists cached devices.
                        String meg = "SRO Connection Failure";
                        if (retrofitError != null) {
                            meg = retrofitError.getMessage();
                        }
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "UserDeviceListScreen", "WS [UserDeviceList] : Failure response = " + meg);
                        loadUseList(true);
                    }
                });
            } else {
                dismissProgress();
            }
        } else {
            loadUseList(true);
        }

    }

    /**
     * This API used for showing the user list
     */
    private void loadUseList(boolean isAllowLoadUserList) {
        List<UserDeviceInformation> userArrayList = new ArrayList<UserDeviceInformation>();

        // With false, the method does nothing at all. Callers in this screen pass false only when
        // fetchUserList follows and will reload the list itself.
        if (isAllowLoadUserList) {
            userArrayList = secuRemoteSmartApp.getDbhelper().getUserList(accountId, null);

            // An empty or null result leaves the adapter untouched, so rows from an earlier load
            // stay on screen.
            if (userArrayList != null && userArrayList.size() > 0) {
                // Sorting happens before filtering, by trimmed name ignoring case; for example,
                // "bob", " Carl" and "alice" come out as alice, bob, Carl.
                Collections.sort(userArrayList, new CustomComparator());
                List<UserDeviceInformation> tempUserArrayList = new ArrayList<UserDeviceInformation>();
                for (int j = 0; j < userArrayList.size(); j++) {
                    UserDeviceInformation ud = userArrayList.get(j);
                    // Keeps only rows whose user id equals this screen's userId ignoring case.
                    // Admin status is looked up by the static home serial and the row's device id,
                    // and setAdmin is only ever called with true here.
                    if (ud.getUserId().equalsIgnoreCase(userId)) {
                        boolean isAdmin = secuRemoteSmartApp.getDbhelper().isAdminUsingUUID(SecuRemoteSmart.home_screen_device_name,
                                ud.getId());
                        if (isAdmin) {
                            ud.setAdmin(true);
                        }
                        tempUserArrayList.add(ud);
                    }
                }

                userArrayList = tempUserArrayList;
                // The adapter is given the filtered list and reattached to the list view on every
                // load.
                userListadapter.setUserArrayList(userArrayList);
                userListView.setAdapter(userListadapter);

            }
        }
    }

    /**
     * Compares names trimmed and ignoring case. Collections.sort is stable, so names equal under
     * this rule keep the order the database returned them in. A null name would throw.
     */
    private class CustomComparator implements Comparator<UserDeviceInformation> {
        @Override
        public int compare(UserDeviceInformation lhs, UserDeviceInformation rhs) {
            return lhs.getName().trim().compareToIgnoreCase(rhs.getName().trim());
        }
    }


    /**
     * Shows the alert in a separate DialogActivity started as a new task, not in an in-screen
     * Dialog, and only while isAppRunning reports true; otherwise the message is dropped. Any
     * progress dialog is closed first either way.
     */
    private void displayAlert(String title, String message, boolean isSingleButton) {
        dismissProgress();
        if (((SecuRemoteSmartApp) getApplicationContext()).isAppRunning()) {
            Intent notificationActivityIntent = new Intent(UserDeviceListScreen.this, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", title);
            notificationActivityIntent.putExtra("Content", message);
            notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
            startActivity(notificationActivityIntent);
        }
    }

    /**
     * In-screen alert that back or an outside touch cannot cancel. A title equal to the
     * sr_master_code string relabels the buttons Yes and No. OK always closes the dialog, and when
     * isClearCode is set it also starts clearing codes over Bluetooth.
     */
    private void displayAlert(String title, String message, boolean isSingleButton, boolean isInvalidProgCode, boolean isClearCode) {
        dismissProgress();
        dialog = new Dialog(UserDeviceListScreen.this,
                R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        dialog.setCancelable(false);
        TextView textViewTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        textViewTitle.setText(title);
        TextView textViewMessage = (TextView) dialog.findViewById(R.id.dialog_content);
        textViewMessage.setText(message);

        Button btnOK = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        Button btnCancel = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
        if (title.equalsIgnoreCase(getString(R.string.sr_master_code))) {
            btnOK.setText("Yes");
            btnCancel.setText("No");
        }
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // Clearing runs in two steps. With adminValidateFor set to "clear_code",
                // callBLE("prog_code") sends payload 0x01 and shows the clearing progress text.
                // When the device answers with codes, gotoCodeScreen's "clear_code" branch sends
                // 0x05. If the helper is not connected, is busy, or has not finished connecting, a
                // connecting progress dialog appears first; with Bluetooth off, the system enable
                // request is shown instead.
                if (isClearCode) {

                    if (secuRemoteSmartApp.getBluetoothAdapter().isEnabled()) {
                        adminValidateFor = "clear_code";
                        if (SecuRemoteSmart.BDA != null) {
                            if (!SecuRemoteSmart.BDA.isConnected() || SecuRemoteSmart.BDA.isLocalOpeRunning() || !SecuRemoteSmart.BDA.isConectionDone) {
                                progressColors = ProgressColors.show(UserDeviceListScreen.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_connecting")
                                        .getValueDevice(), false, true);
                            }
                        }
                        callBLE("prog_code");
                    } else {
                        dismissProgress();
                        Intent enableIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                        startActivityForResult(enableIntent, 2001);

                    }
                }

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        LinearLayout hideLayout = (LinearLayout) dialog.findViewById(R.id.dialog_hide_layout);
        // A single-button alert hides the layout holding the cancel button, leaving only OK.
        if (isSingleButton)
            hideLayout.setVisibility(View.GONE);

        dialog.show();
    }


    /**
     * Everything hinges on RESULT_OK: the inner switch runs only for it, and for any other result
     * the only action is undoing the SMS checkbox. Request codes without a case, such as 2001, are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    // Request code 27 is handed to the fingerprint validator of the last
                    // ValidateLogin, when both exist.
                    case 27:
                        if (validateLogin != null) {
                            if (validateLogin.validateFingerPrint != null) {
                                validateLogin.validateFingerPrint.activityResult(requestCode, resultCode, data);
                            }
                        }
                        break;
                    // After an invitation finishes, the list is fetched again online or reloaded
                    // from the database offline.
                    case CALLBACK_INVITE_USER:
                        if (ApacheUtils.isNetworkAvailable(UserDeviceListScreen.this)) {
                            fetchUserList();
                        } else {
                            loadUseList(true);
                            dismissProgress();
                        }
                        break;
                    // Returning from ValidateAdminDetails needs a non-null data intent. The gate
                    // is then run again: if the admin is now validated, the key fob flow resumes;
                    // if not, the validation screen opens again with the same request code.
                    case CALLBACK_VALIDATE_ADMIN_KEYFOB:
                        if (data != null) {
                            if (secuRemoteSmartApp.isAdminValidated()) {
                                adminValidateFor = "AddKeyFob";
                                if (secuRemoteSmartApp.isCheckValidation) {
                                    manageAdminValidateResponse();
                                } else {
                                    validateLoginOnline();
                                }
                            } else {
                                Intent validateAdminIntent = new Intent(UserDeviceListScreen.this,
                                        ValidateAdminDetails.class);
                                startActivityForResult(validateAdminIntent, CALLBACK_VALIDATE_ADMIN_KEYFOB);
                            }
                        }
                        break;
                    // Same rerun of the admin gate for the pending invitation, which resumes
                    // inviteUser through manageAdminValidateResponse once validated.
                    case CALLBACK_VALIDATE_ADMIN_INVITE_USER:
                        if (data != null) {
                            if (secuRemoteSmartApp.isAdminValidated()) {
                                adminValidateFor = "InviteUser";
                                if (secuRemoteSmartApp.isCheckValidation) {
                                    manageAdminValidateResponse();
                                } else {
                                    validateLoginOnline();
                                }
                            } else {
                                Intent validateAdminIntent = new Intent(UserDeviceListScreen.this,
                                        ValidateAdminDetails.class);
                                startActivityForResult(validateAdminIntent,
                                        CALLBACK_VALIDATE_ADMIN_INVITE_USER);
                            }
                        }

                        break;
                    // The edit screen reports through the "updateUserList" extra, and only a true
                    // value triggers a refresh.
                    case CALLBACK_EDIT_USER_SCREEN:
                        if (data != null) {

                            boolean success = data.getExtras().getBoolean("updateUserList");
                            if (success) {
                                if (ApacheUtils.isNetworkAvailable(UserDeviceListScreen.this)) {
                                    fetchUserList();
                                } else {
                                    loadUseList(true);
                                    dismissProgress();
                                }
                            }
                        }
                        break;
                    // A successful key fob setup closes this screen through onBackPressed, which
                    // unregisters the receiver and returns the updateUserList result.
                    case CALLBACK_KEYFOB_USER:
                        UserDeviceListScreen.this.onBackPressed();
                        break;
                    // For "clear_code", the confirmation dialog is shown with isClearCode set, and
                    // its OK starts the two-step clear. Any other mode goes straight to callBLE.
                    case CALLBACK_FUH_SING_CODE:
                        if (adminValidateFor.equalsIgnoreCase("clear_code")) {
                            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
                                    "device_codes_clear_meg");
                            displayAlert(serverMessages.getHeader(), serverMessages.getValue(),
                                    false, false, true);
                        } else {
                            callBLE("prog_code");
                        }

                        break;
                    // Once location permission is granted, the key fob or USB key screen named by
                    // adminValidateFor opens.
                    case CALLBACK_BLUETOOTH_ACCESS_PERMISSION:
                        if (resultCode == RESULT_OK) {
                            intConfigurationOverBLE();
                        }
                        break;
                    // Returning from validation for a delete re-enters deleteUser, which checks
                    // network and admin state again before removing deviceId.
                    case CALLBACK_VALIDATE_ADMIN_DELETE_DEVICE:
                        if (data != null) {
                            deleteUser();
                        }
                        break;
                    // With validation passed for editing, AddUserScreen opens with the same
                    // UserInfo if the network is available. Its result arrives as
                    // CALLBACK_UPDATE_USER.
                    case CALLBACK_VALIDATE_ADMIN_UPDATE_USER:
                        if (data != null) {
                            if (ApacheUtils.isNetworkAvailable(UserDeviceListScreen.this)) {
                                Intent i = new Intent(UserDeviceListScreen.this, AddUserScreen.class);
                                i.putExtra("UserInfo", userInfo);
                                startActivityForResult(i, CALLBACK_UPDATE_USER);
                            } else {
                                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
                                        "kMsgMegNetworkErrorInternetNotReachable");
                                displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true, "OK", "");
                            }
                        }
                        break;
                    // After the user is edited, the list is fetched again or reloaded from
                    // storage.
                    case CALLBACK_UPDATE_USER:
                        if (ApacheUtils.isNetworkAvailable(UserDeviceListScreen.this)) {
                            fetchUserList();
                        } else {
                            loadUseList(true);
                            dismissProgress();
                        }
                        break;
                    case CALLBACK_PERMISSION_CONTACT:
                        gotoOpenContactScreen();
                        break;
                    // Fills the invite form from a picked contact. Both fields are cleared first,
                    // so a contact without a name or number leaves that field empty. The contact's
                    // _ID drives two lookups. The structured-name data row supplies display_name
                    // for the name field, with the cursor placed at the end. The phone rows supply
                    // the first DATA1 value for the phone field.
                    case CALLBACK_CONTACT_SELECTION:
                        if (data != null) {
                            ((SecuRemoteSmartApp) getApplicationContext()).setAllowResetAdminInfo(false);
                            edtPhone.setText("");
                            edtUserDeviceName.setText("");
                            Uri resultUri = data.getData();
                            if (resultUri != null) {
                                Cursor cont = getContentResolver().query(resultUri, null, null, null, null);
                                if (cont.moveToNext()) {
                                    String id = cont.getString(cont.getColumnIndex(ContactsContract.Contacts._ID));

                                    if (id != null && id.trim().length() > 0) {
                                        Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                                                ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "= ?",
                                                new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, id},
                                                null);
                                        if (cursor != null && cursor.getCount() > 0) {

                                            cursor.moveToFirst();
                                            String DISPLAY_NAME = cursor.getString(cursor.getColumnIndex("display_name"));
                                            String GIVEN_NAME = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                                            String MIDDLE_NAME = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
                                            String FAMILY_NAME = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                                            Log.e("Test", "DISPLAY_NAME = " + DISPLAY_NAME + " | GIVEN_NAME = " + GIVEN_NAME + " | MIDDLE_NAME = " + MIDDLE_NAME + " | FAMILY_NAME = " + FAMILY_NAME);
                                            edtUserDeviceName.setText(DISPLAY_NAME == null ? "" : DISPLAY_NAME);
                                            edtUserDeviceName.setSelection(edtUserDeviceName.getText().toString().length());
                                            edtUserDeviceName.clearFocus();
                                        }

                                        Cursor cursorPhone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                null,
                                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                                new String[]{id},
                                                null);
                                        // Only the first phone row is used when a contact has
                                        // several. The number is filled in even if the phone
                                        // checkbox is unchecked, in which case the field stays
                                        // disabled.
                                        if (cursorPhone != null && cursorPhone.getCount() > 0) {
                                            cursorPhone.moveToFirst();
                                            String number = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                                            cursorPhone.close();
                                            edtPhone.setText(number);

                                        }
                                    }
                                }
                            }
                        }
                        break;
                    // With SMS permission granted, the phone field becomes editable, full opacity,
                    // and the checkbox stays checked.
                    case CALLBACK_PERMISSION_SMS:
                        edtPhone.setEnabled(true);
                        chkPhone.setChecked(true);
                        edtPhone.setAlpha(1);
                        break;
                    case CALLBACK_VALIDATE_ADMIN_USBKEY:
                        if (data != null) {
                            if (secuRemoteSmartApp.isAdminValidated()) {
                                adminValidateFor = "AddUSBKey";
                                if (secuRemoteSmartApp.isCheckValidation) {
                                    manageAdminValidateResponse();
                                } else {
                                    validateLoginOnline();
                                }
                            } else {
                                Intent validateAdminIntent = new Intent(UserDeviceListScreen.this,
                                        ValidateAdminDetails.class);
                                startActivityForResult(validateAdminIntent,
                                        CALLBACK_VALIDATE_ADMIN_USBKEY);
                            }
                        }
                        break;
                }
                break;
            default:
                // Any non-OK result from the SMS permission screen unchecks the box and disables
                // and dims the phone field.
                if (requestCode == CALLBACK_PERMISSION_SMS) {
                    edtPhone.setEnabled(false);
                    chkPhone.setChecked(false);
                    edtPhone.setAlpha(0.5f);
                }
                break;
        }
    }

    /**
     * Delete requests from the adapter take the same path as a swipe delete, but without the
     * network check that the swipe listener makes first.
     */
    @Override
    public void onItemDelete(int pos) {
        deleteDevice(pos);
    }

    /**
     * Records the chosen row in deviceId and deviceTobeDelete before any dialog opens, because the
     * confirmation and validation steps later read these fields, not a position. A device the
     * static home serial marks as admin cannot be removed and gets a single-button alert. Any
     * other device gets a Yes/No alert whose Yes runs deleteUser.
     */
    private void deleteDevice(int pos) {
        deviceId = userListadapter.getItem(pos).getId();
        deviceTobeDelete = userListadapter.getItem(pos);
        boolean isAdmin = secuRemoteSmartApp.getDbhelper().isAdminUsingUUID(SecuRemoteSmart.home_screen_device_name,
                deviceId);
        if (isAdmin) {
            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
                    "smart_error_admin_device_not_deleted");
            displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true, "OK", "");
        } else {
            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
                    "smart_removing_user_message_device");
            displayAlert(serverMessages.getHeader(), serverMessages.getValue(), false, "Yes", "No");

        }

    }

    /**
     * Delegates unchanged to the base class, so key handling is the default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Unregisters the receiver and always returns RESULT_OK with updateUserList set to true,
     * whether or not anything changed on this screen.
     */
    @Override
    public void onBackPressed() {
        cleareData();
        Intent intent = new Intent();
        intent.putExtra("updateUserList", true);
        setResult(RESULT_OK, intent);
        super.onBackPressed();

    }

    /**
     * Cancels a still-showing alert so it is not left attached to the window of a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * Clears the application's web-call flag and unregisters the receiver, swallowing every
     * exception. That includes the IllegalArgumentException thrown when the receiver was already
     * unregistered, so a second call, or onPause running afterwards, has no visible effect.
     */
    private void cleareData() {
        try {
            ((SecuRemoteSmartApp) getApplicationContext()).isWebServiceIsRunning = false;
            if (mGattUpdateReceiver != null) {
                unregisterReceiver(mGattUpdateReceiver);
            }

        } catch (IllegalArgumentException e) {

        } catch (Exception exception) {

        }
    }
    /**
     * Starts an online admin check for the home serial. ValidateLogin receives this activity, and
     * its answer comes back through onValidateCompleted. An exception while starting is printed
     * and logged, and the pending action is not resumed from here.
     */
    protected void validateLoginOnline() {
        try {
            validateLogin = new ValidateLogin(UserDeviceListScreen.this, homeDeviceSerialNumber, null);
            validateLogin.validateLoginOnline();
        } catch (Exception exception) {
            exception.printStackTrace();
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "UserDeviceListScreen", "Validate Login Online: Exception = " + exception.getMessage());
        }
    }

    /**
     * True for the three code modes; manageAdminValidateResponse sends each of them to
     * callBLE("prog_code").
     */
    private boolean checkProgressHandle() {
        return adminValidateFor.equalsIgnoreCase("prog_code")
                || adminValidateFor.equalsIgnoreCase("user_code")
                || adminValidateFor.equalsIgnoreCase("single_entry_code");
    }

    /**
     * Resumes the action named by adminValidateFor after the admin gate. Invitations call
     * inviteUser, which shows its own progress. Key fob and USB key close progress, unregister the
     * receiver and request location permission; deletion unregisters and calls the server; editing
     * opens AddUserScreen when online. The code modes need Bluetooth enabled, "clear_code" first
     * asks for confirmation, and an unknown value does nothing.
     */
    protected void manageAdminValidateResponse() {

        if (adminValidateFor.equalsIgnoreCase("InviteUser")) {
            inviteUser();
        } else if (adminValidateFor.equalsIgnoreCase("AddKeyFob")) {
            dismissProgress();
            cleareData();
            checkLocationSerValidation();
        } else if (adminValidateFor.equalsIgnoreCase("AddUSBKey")) {
            dismissProgress();
            cleareData();
            checkLocationSerValidation();
        } else if (adminValidateFor.equalsIgnoreCase("DeleteDevice")) {
            dismissProgress();
            cleareData();
            deleteUserFromWeb();
        } else if (adminValidateFor.equalsIgnoreCase("updateUser")) {
            dismissProgress();
            if (ApacheUtils.isNetworkAvailable(UserDeviceListScreen.this)) {
                cleareData();
                Intent i = new Intent(UserDeviceListScreen.this, AddUserScreen.class);
                i.putExtra("UserInfo", userInfo);
                startActivityForResult(i, CALLBACK_UPDATE_USER);
            } else {
                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
                        "kMsgMegNetworkErrorInternetNotReachable");
                displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true, "OK", "");
            }
        } else if (checkProgressHandle()) {

            // With Bluetooth off, the system enable request is shown and the code flow stops,
            // since request code 2001 is not handled on return.
            if (secuRemoteSmartApp.getBluetoothAdapter().isEnabled()) {
                callBLE("prog_code");
            } else {
                dismissProgress();
                Intent enableIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                startActivityForResult(enableIntent, 2001);
            }
        } else if (adminValidateFor.equalsIgnoreCase("clear_code")) {
            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
                    "device_codes_clear_meg");
            displayAlert(serverMessages.getHeader(), serverMessages.getValue(), false, false, true);
        }
    }

    /**
     * Bluetooth scanning needs location permission on API levels above 22. Those versions go
     * through CheckPermission with the scanning flags and continue in onActivityResult; older
     * versions continue at once.
     */
    private void checkLocationSerValidation() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

            Intent permissionIntent = new Intent(UserDeviceListScreen.this, CheckPermission.class);
            permissionIntent.putExtra("permissiontype", "location");
            permissionIntent.putExtra("marshmallowlocationcheck", "marshmallowlocationcheck");
            permissionIntent.putExtra("marshmallowlocationcheck_scanning", true);
            startActivityForResult(permissionIntent, CALLBACK_BLUETOOTH_ACCESS_PERMISSION);

        } else {
            intConfigurationOverBLE();
        }
    }

    /**
     * Key fob setup opens AddKeyfob for a result, passing the application's admin and account ids
     * and this screen's userId; a RESULT_OK there closes this screen. USB key setup opens
     * AddUSBKey without waiting for a result, so this screen is unchanged when it returns. Any
     * other pending action does nothing.
     */
    private void intConfigurationOverBLE() {
        if (adminValidateFor != null) {
            if (adminValidateFor.equalsIgnoreCase("AddKeyFob")) {
                Intent keyfobIntent = new Intent(UserDeviceListScreen.this, AddKeyfob.class);
                keyfobIntent.putExtra("AdminID", secuRemoteSmartApp.getAdminId());
                keyfobIntent.putExtra("AccountID", secuRemoteSmartApp.getAccountId());
                keyfobIntent.putExtra("UserID", userId);
                startActivityForResult(keyfobIntent, CALLBACK_KEYFOB_USER);
            } else if (adminValidateFor.equalsIgnoreCase("AddUSBKey")) {
                Intent usbKeyIntent = new Intent(UserDeviceListScreen.this, AddUSBKey.class);
                startActivity(usbKeyIntent);
            }

        }
    }


    /**
     * In the two-button form, Yes runs deleteUser; the only two-button call in this screen is the
     * delete confirmation from deleteDevice. In the single-button form, OK only closes the dialog.
     * Unlike the other overloads, this one does not close the progress dialog first.
     */
    private void displayAlert(String title, String message, boolean isSingleButton, String txtBtnYes, String txtBtnNo) {

        dialog = new Dialog(UserDeviceListScreen.this, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        dialog.setCancelable(false);
        TextView textViewTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        textViewTitle.setText(title);
        TextView textViewMessage = (TextView) dialog.findViewById(R.id.dialog_content);
        textViewMessage.setText(message);

        /**
         * Yes button
         * */
        Button btnOK = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        btnOK.setText(txtBtnYes);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                if (!isSingleButton) {
                    deleteUser();
                }

            }
        });

        LinearLayout hideLayout = (LinearLayout) dialog.findViewById(R.id.dialog_hide_layout);
        if (isSingleButton) {
            hideLayout.setVisibility(View.GONE);
        } else {
            /**
             * No
             */
            Button btnCancel = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
            btnCancel.setText(txtBtnNo);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
        }

        dialog.show();
    }

    /**
     * Delete entry point after confirmation. A validated admin with isCheckValidation set removes
     * the device at once; otherwise validateLoginOnline runs and the "DeleteDevice" branch of
     * manageAdminValidateResponse removes it. An unvalidated admin goes to ValidateAdminDetails
     * and comes back through CALLBACK_VALIDATE_ADMIN_DELETE_DEVICE into this method again.
     */
    private void deleteUser() {

        if (ApacheUtils.isNetworkAvailable(UserDeviceListScreen.this)) {
            if (secuRemoteSmartApp.isAdminValidated()) {
                adminValidateFor = "DeleteDevice";
                if (secuRemoteSmartApp.isCheckValidation) {
                    deleteUserFromWeb();
                } else {
                    validateLoginOnline();
                }
            } else {
                Intent validateAdminIntent = new Intent(UserDeviceListScreen.this,
                        ValidateAdminDetails.class);
                startActivityForResult(validateAdminIntent, CALLBACK_VALIDATE_ADMIN_DELETE_DEVICE);
            }
        } else {
            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
                    "kMsgMegNetworkErrorInternetNotReachable");
            displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true, "OK", "");
        }

    }

    /**
     * Sends RemoveUserDevice for the stored delete target and, on success, removes it from the
     * database and redraws the list. It depends on deviceId and deviceTobeDelete having been set
     * by deleteDevice.
     */
    private void deleteUserFromWeb() {

        progressColors = ProgressColors.show(UserDeviceListScreen.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_deleting_user_device")
                .getValue(), false, false);

        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

        //set User Device

        UserDevice userDevice = new UserDevice();
        userDevice.setId(Utils.getUdid().replaceAll("-", ""));
        userDevice.setAppPlatform(getString(R.string.smart_device));
        userDevice.setAppVersion(getString(R.string.smart_app_version));
        secuRemoteRequest.setUserDevice(userDevice);
        String passingAdminId;
        Request request = new Request();
        request.setId(ApacheUtils.getRequestId());
        request.setType("RemoveUserDevice");
        RemoveUserDevice deleteUser = new RemoveUserDevice();


        // The admin id falls back in three steps. First comes the application's admin id if
        // non-empty, then the AdminID stored for the static home serial. If that is null and an
        // account id is stored for the serial, the admin id of a validated account is used.
        // inviteUser differs: it falls back only when the application's id is null, not when it is
        // empty.
        String newAccountId = secuRemoteSmartApp.getDbhelper().getFieldWebDevice("AccountID",
                SecuRemoteSmart.home_screen_device_name);
        if (secuRemoteSmartApp.getAdminId() != null && secuRemoteSmartApp.getAdminId().length() > 0) {
            passingAdminId = secuRemoteSmartApp.getAdminId();
        } else {
            passingAdminId = secuRemoteSmartApp.getDbhelper().getFieldWebDevice("AdminID",
                    SecuRemoteSmart.home_screen_device_name);
            if (passingAdminId == null) {
                if (newAccountId != null) {
                    passingAdminId = secuRemoteSmartApp.getDbhelper().getAdminIdValidatedAccounts(newAccountId);
                }
            }
        }
        deleteUser.setAdminId(passingAdminId);
        // The user and account come from the list row itself, not from this screen's fields, so
        // the request matches the row being deleted.
        deleteUser.setUserId(deviceTobeDelete.getUserId());
        deleteUser.setAccountId(deviceTobeDelete.getAccountId());
        deleteUser.setUserDeviceId(deviceId);
        request.setRemoveUserDevice(deleteUser);

        Requests requests = new Requests();
        requests.setRequest(request);

        // Six values must pass checkParam before the call: device id, admin id, deviceId, the
        // row's user id, its account id and a request id. If any fails, the progress just shown is
        // closed and nothing is sent.
        secuRemoteRequest.setRequests(requests);


        // call web service
        if (ApacheUtils.checkParam("secuRemoteSmartApp Device ID", Utils.getUdid(), UserDeviceListScreen.this)
                && ApacheUtils.checkParam("passingAdminId ID", passingAdminId, UserDeviceListScreen.this)
                && ApacheUtils.checkParam("deviceId ", deviceId, UserDeviceListScreen.this)
                && ApacheUtils.checkParam("User ID", deviceTobeDelete.getUserId(), UserDeviceListScreen.this)
                && ApacheUtils.checkParam("removeUserDevice.getAccountId()", deleteUser.getAccountId(), UserDeviceListScreen.this)
                && ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), UserDeviceListScreen.this)) {
            if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "UserDeviceListScreen", "WS [RemoveUserDevice] : Called.");
            } else {
                ApacheUtils.webRequestLogPrint(secuRemoteRequest);
            }
        ((SecuRemoteSmartApp) getApplicationContext()).provideRequestApi().removeUserDevice(secuRemoteRequest, new Callback<SecuRemoteResponse>() {

            @Override
            public void success(final SecuRemoteResponse secuRemoteResponse, Response arg1) {
                if (secuRemoteResponse != null) {
                    ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                    final com.pelmeren.securemotesmartapp.wrappers.Response secuResponse =
                            secuRemoteResponse.getResponses().getResponse();
                    // Progress closes as soon as a response body arrives, before the result is
                    // inspected.
                    dismissProgress();
                    if (secuResponse != null) {
                        Result result = secuResponse.getResult();
                        // On success, a toast is shown, the row is removed from the local store by
                        // device id, and the list is redrawn from storage without another server
                        // round trip.
                        if (result.getSuccess().equals("True")) {
                            ApacheUtils.showToast(UserDeviceListScreen.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(),
                                    "smart_error_user_device_deleted_success")
                                    .getValue(), 0);
                            secuRemoteSmartApp.getDbhelper().deleteUserDeviceFromUserList(deviceId);
                            loadUseList(true);
                        } else {

                            // An insufficient-security error re-checks the home serial. If it is
                            // still validated, the admin details are refreshed; otherwise the
                            // validated flag, admin id and account id are reset, so the next
                            // action asks for validation again.
                            if (result.getError() != null && result.getError().equals("AdministratorInsufficientSecurity")) {
                                String serialNumber = SecuRemoteSmart.home_screen_device_name;
                                boolean isValidated = secuRemoteSmartApp.amIValidated(serialNumber);
                                if (isValidated) {
                                    secuRemoteSmartApp.setAdminDetails(serialNumber);
                                } else {
                                    secuRemoteSmartApp.setAdminValidated(false);
                                    secuRemoteSmartApp.setAdminId("");
                                    secuRemoteSmartApp.setAccountId("");
                                }
                            }
                            displayAlert("Server Alert", result.getErrorMessage(), true, "OK", "");
                            // For these not-found errors, the server no longer has the device or
                            // user. After the server's message, the list is fetched again online
                            // or reloaded from storage offline.
                            if (result.getError() != null && (result.getError().equalsIgnoreCase("AssociatedUserDeviceNotFound")
                                    || result.getError().equalsIgnoreCase("UserDeviceNotFound")
                                    || result.getError().equalsIgnoreCase("UserNotFound"))) {
                                if (ApacheUtils.isNetworkAvailable(UserDeviceListScreen.this)) {
                                    loadUseList(false);
                                    fetchUserList();
                                } else {
                                    loadUseList(true);
                                    dismissProgress();
                                }
                            }

                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError arg0) {
                // A connection failure logs under the UserDeviceList tag and shows the
                // no-web-portal alert; the list and the local store stay unchanged.
                String meg = "SRO Connection Failure";
                if (arg0 != null) {
                    meg = arg0.getMessage();
                }
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "UserDeviceListScreen", "WS [" +
                        "UserDeviceList] : Failure response = " + meg);
                dismissProgress();
                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
                        "kMsgMegNetworkErrorNoWebPortalAccess");
                displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true, "OK", "");

            }
        });
        } else {
            dismissProgress();
        }
    }

    /**
     * Answer from ValidateLogin. Success resumes the pending action through
     * manageAdminValidateResponse. Failure shows the error text only when it is non-empty, so an
     * empty message ends the flow silently.
     */
    @Override
    public void onValidateCompleted(boolean isValidated, String errMsg) {
        ApacheUtils.printDebugLog(Log.WARN, "onValidateCompleted Userlist activity isValidated " + isValidated);
        if (isValidated) {
            manageAdminValidateResponse();
        } else {
            if (errMsg != null && errMsg.length() > 0) {
                displayAlert(getString(R.string.smart_alert), errMsg, true, "OK", "");
            }
        }
    }


    /**
     * Sends InviteUserDevice for the typed name. It first compares the application's account id
     * with the one stored for the static home serial. If either is null or they differ, the admin
     * state is reset and ValidateAdminDetails opens without a result, so the invitation is not
     * resumed and must be started again. With a null home serial, nothing happens at all.
     */
    protected void inviteUser() {

        String newSerialNumber = SecuRemoteSmart.home_screen_device_name;
        if (newSerialNumber != null) {
            String newAccountId = secuRemoteSmartApp.getDbhelper().getFieldWebDevice("AccountID",
                    newSerialNumber);

            if (secuRemoteSmartApp.getAccountId() != null && newAccountId != null
                    && secuRemoteSmartApp.getAccountId().equals(newAccountId)) {
                if (ApacheUtils.isNetworkAvailable(UserDeviceListScreen.this)) {
                    /*progress*/
                    progressColors = ProgressColors.show(UserDeviceListScreen.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_inviting_user")
                            .getValue(), false, false);

                    SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
                    secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

                    //set User Device

                    UserDevice userDevice = new UserDevice();
                    userDevice.setId(Utils.getUdid().replaceAll("-", ""));
                    userDevice.setAppPlatform(getString(R.string.smart_device));
                    userDevice.setAppVersion(getString(R.string.smart_app_version));
                    secuRemoteRequest.setUserDevice(userDevice);
                    String passingAdminId;
                    Request request = new Request();
                    request.setId(ApacheUtils.getRequestId());
                    request.setType("InviteUserDevice");
                    InviteUserDevice inviteUser = new InviteUserDevice();

                    // Here only a null application admin id triggers the database fallbacks; an
                    // empty string is sent as it is.
                    if (secuRemoteSmartApp.getAdminId() == null) {
                        passingAdminId = secuRemoteSmartApp.getDbhelper().getFieldWebDevice("AdminID",
                                newSerialNumber);
                        if (passingAdminId == null) {
                            if (newAccountId != null) {
                                passingAdminId = secuRemoteSmartApp.getDbhelper().getAdminIdValidatedAccounts(newAccountId);
                            }
                        }
                    } else {
                        passingAdminId = secuRemoteSmartApp.getAdminId();
                    }
                    inviteUser.setAdminId(passingAdminId);
                    // The invite is for this screen's userId, and the name is trimmed; for
                    // example, "  Bob " is sent as "Bob".
                    inviteUser.setUserId(userId);
                    inviteUser.setName(edtUserDeviceName.getText().toString().trim());
                    request.setInviteUserDevice(inviteUser);

                    Requests requests = new Requests();
                    requests.setRequest(request);

                    // Five values must pass checkParam before sending, and the name check uses the
                    // untrimmed text. If any fails, progress is closed and nothing is sent.
                    secuRemoteRequest.setRequests(requests);


                    // call web service
                    if (ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(), UserDeviceListScreen.this)
                            && ApacheUtils.checkParam("ApacheUtils Request ID", ApacheUtils.getRequestId(), UserDeviceListScreen.this)
                            && ApacheUtils.checkParam("PAssing Admin ID", passingAdminId, UserDeviceListScreen.this)
                            && ApacheUtils.checkParam("AppStorage Account id", secuRemoteSmartApp.getAccountId(), UserDeviceListScreen.this)
                            && ApacheUtils.checkParam("edtName", edtUserDeviceName.getText().toString(), UserDeviceListScreen.this)) {
                        if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "InviteUserScreen", "WS [InviteUserDevice] : Called.");
                        } else {
                            ApacheUtils.webRequestLogPrint(secuRemoteRequest);
                        }
                        ((SecuRemoteSmartApp) getApplicationContext()).provideRequestApi().inviteUserDevice(secuRemoteRequest, new Callback<SecuRemoteResponse>() {

                            @Override
                            public void success(SecuRemoteResponse secuRemoteResponse, Response arg1) {
                                if (secuRemoteResponse != null) {
                                    ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                                    final com.pelmeren.securemotesmartapp.wrappers.Response secuResponse =
                                            secuRemoteResponse.getResponses().getResponse();
                                    if (secuResponse != null) {
                                        dismissProgress();
                                        Result result = secuResponse.getResult();
                                        // A "True" result with an invite object opens the code
                                        // screen; a success without one does nothing further.
                                        if (result.getSuccess().equals("True")) {
                                            Invite invite = secuResponse.getInvite();
                                            if (invite != null) {
                                                showInviteCodeToUser(invite.getCode());
                                            }
                                        } else {
                                            // Same insufficient-security handling as for deletes,
                                            // after which the server's message is shown through
                                            // DialogActivity.
                                            if (result.getError() != null && result.getError().equals("AdministratorInsufficientSecurity")) {
                                                String serialNumber = SecuRemoteSmart.home_screen_device_name;
                                                boolean isValidated = secuRemoteSmartApp.amIValidated(serialNumber);
                                                if (isValidated) {
                                                    secuRemoteSmartApp.setAdminDetails(serialNumber);
                                                } else {
                                                    secuRemoteSmartApp.setAdminValidated(false);
                                                    secuRemoteSmartApp.setAdminId("");
                                                    secuRemoteSmartApp.setAccountId("");
                                                }
                                            }
                                            displayAlert("Server Alert", result.getErrorMessage(), true);
                                        }
                                    }
                                }


                            }

                            @Override
                            public void failure(RetrofitError arg0) {
                                String meg = "SRO Connection Failure";
                                if (arg0 != null) {
                                    meg = arg0.getMessage();
                                }
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "InviteUserScreen", "WS [InviteUserDevice] : Failure response = " + meg);
                                dismissProgress();
                                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
                                        "kMsgMegNetworkErrorNoWebPortalAccess");
                                displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true);
                            }
                        });
                    } else {
                        dismissProgress();
                    }
                } else {
                    ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
                            "kMsgMegNetworkErrorInternetNotReachable");
                    displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true);
                }
            } else {
                // On an account mismatch, the cached admin state no longer matches the home
                // device, so it is cleared before validation is requested.
                secuRemoteSmartApp.setAdminValidated(false);
                secuRemoteSmartApp.setAdminId("");
                secuRemoteSmartApp.setAccountId("");

                Intent isAdmin = new Intent(UserDeviceListScreen.this, ValidateAdminDetails.class);
                startActivity(isAdmin);
            }
        }
    }


    /**
     * Hands the invite code to InviteUserScreenCode and finishes this screen. When the phone box
     * is checked and the number is non-empty, the screen also gets NotifyUser, the trimmed number,
     * and the admin's name looked up by this device's UDID; otherwise only the code is passed.
     * finish is called directly with no result set, so the screen that opened this one receives
     * RESULT_CANCELED.
     */
    private void showInviteCodeToUser(String code) {
        secuRemoteSmartApp.setAllowResetAdminInfo(false);
        if (chkPhone.isChecked() && edtPhone.getText().toString().trim().length() > 0) {

            String adminName = secuRemoteSmartApp.getDbhelper().getUserNameUsinguuid(Utils.getUdid(), secuRemoteSmartApp.getAccountId());
            String passingNumberForSMS = edtPhone.getText().toString().trim();

            Intent codeIntent = new Intent(UserDeviceListScreen.this, InviteUserScreenCode.class);
            codeIntent.putExtra("Code", code);
            codeIntent.putExtra("NotifyUser", true);
            codeIntent.putExtra("AdminName", adminName);
            codeIntent.putExtra("passingNumberForSMS", passingNumberForSMS);
            startActivity(codeIntent);

            finish();
        } else {

            Intent codeIntent = new Intent(UserDeviceListScreen.this, InviteUserScreenCode.class);
            codeIntent.putExtra("Code", code);
            startActivity(codeIntent);

            finish();
        }

    }
}
