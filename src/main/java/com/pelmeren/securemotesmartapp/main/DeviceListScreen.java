/*
 * Shows the stored devices and device groups in a swipeable list and lets the user pick the home
 * device, manage groups, or run a Bluetooth "Status All" poll. onCreate registers
 * mGattUpdateReceiver and then calls initGroupView and initScreen. initScreen rebuilds the group
 * spinner, and loadDeviceList sorts the serials into group rows, status-all rows and other rows.
 * setSRDevicelist joins those three lists into TotaldeviceListModelArrayList, which the adapter
 * displays. Much state is static and shared with other screens: SecuRemoteSmart.BDA,
 * home_screen_device_name/alias and bdahasStatusAll. Status-all replies come back as broadcasts,
 * and updateSmartReceive turns them into per-row status values through setStatusAll.
 */
package com.pelmeren.securemotesmartapp.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.DeviceListAdapter;
import com.pelmeren.securemotesmartapp.adapter.HintAdapter;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.PelmerenDeviceActor;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.IntGoogleApiClient;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.ScanDevicesInBackground;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.DevKitModel;
import com.pelmeren.securemotesmartapp.model.DeviceListModel;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenu;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenuCreator;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenuItem;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenuListView;
import com.pelmeren.securemotesmartapp.wrappers.GroupInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides being the screen, the activity takes three callbacks. DeleteSRDevice calls deviceRefresh
 * after a delete, the list adapter calls onBadgeClicked with a row index, and ValidateLogin calls
 * onValidateCompleted, which is passed on to the current DeleteSRDevice.
 */
public class DeviceListScreen extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, DeleteSRDevice.listRefresh, DeviceListAdapter.OnBadgeClickListener,
        ValidateLogin.OnvalidateSuccessListener {
    /**
     * Each of the four status actions carries the device serial in the "errorCode" extra.
     * updateSmartReceive maps UNLOCK to status 1, LOCK to 2, UNDEFINE to 3 and THUMB to 0 through
     * setStatusAll, but only while a status-all run is active.
     */
    public static final String ACTION_STATUS_UNLOCK_DEVICE_LIST = "com.pelmeren.hickorysmart.ACTION_STATUS_UNLOCK_DEVICE_LIST";
    public static final String ACTION_STATUS_LOCK_DEVICE_LIST = "com.pelmeren.hickorysmart.ACTION_STATUS_LOCK_DEVICE_LIST";
    public static final String ACTION_STATUS_UNDEFINE_DEVICE_LIST = "com.pelmeren.hickorysmart.ACTION_STATUS_UNDEFINE_DEVICE_LIST";
    /**
     * StatusThumb broadcasts the THUMB action 15 seconds after it is scheduled for a device that
     * did not answer, which resets that row to status 0 and stops its spinner.
     */
    public static final String ACTION_STATUS_THUMB_DEVICE_LIST = "com.pelmeren.hickorysmart.ACTION_STATUS_THUMB_DEVICE_LIST";
    /**
     * Static flag that onCreate resets. The selection helpers, disConnectAll and some receiver
     * paths set it to true. onBackPressed returns it as the "ischange" result extra, and the list
     * click uses it to force a change when BDA is not connected.
     */
    public static boolean isSelectBridge = false;
    /**
     * Holds only the last StatusThumb scheduled by ScanDevices; each new device overwrites it. The
     * per-serial timers are kept in mStatusAllTimerLst.
     */
    public static StatusThumb mStatusThumb = null;
    /**
     * Maps each serial waiting in a status-all run to its 15-second timeout Timer. initScreen
     * creates the map lazily and performStatusAll clears it before each new run.
     */
    public static HashMap<String, Timer> mStatusAllTimerLst = null;
    ImageView iv_info;
    private SecuRemoteSmartApp appStorage;
    /**
     * Saved copy of the home device to restore after browsing. initScreen and the selection
     * helpers fill it, and it stays empty when the current home device is a non-home-screen
     * device. onBackPressed and manageListOnBack write it back only if the database still knows
     * the serial.
     */
    private String homeSerialNumber;
    private String homeAlis = "";
    private TextView txtback;
    private TextView txtTitle;
    private TextView txtGroupNotExists;
    private ImageView manageView;
    /**
     * Handshake for receiver registration: a selection helper sets isReceiverUnRegister before
     * opening another screen. onPause then unregisters and sets isReceiverRegister, so that
     * onResume registers the same filters again.
     */
    private boolean isReceiverUnRegister = false;
    private boolean isReceiverRegister = false;
    /**
     * True while the screen shows one group's members. It selects the group query in
     * loadDeviceList, the Manage/Rename/Delete popup items, and whether back returns to the full
     * list or finishes the activity.
     */
    private boolean isEditGroup = false;
    private String groupName = "";
    DeleteSRDevice mDeleteSRDevice = null;
    private PelmerenDeviceActor BDASRBridge;
    private EditText edtSearch;
    private MessagesModel messagesModel;
    private MessagesModel messagesModelProgress;
    private ProgressColors progressColors;
    private MessagesModel messagesModelScreen;
    /**
     * Set by performStatusAll once at least one status-all row has a serial, and cleared by
     * stopStatusAll. While it is true, updateSmartReceive handles status broadcasts and skips the
     * progress, audit and error branches.
     */
    private boolean isActionPerformed = false;
    /**
     * Background LE scanner for the serials that had no connected actor. ScanDevices replaces it,
     * and disConnectAll and StatusThumb stop its scan and drop the reference.
     */
    ScanDevicesInBackground sd1 = null;
    Timer timerStatusAll;
    /**
     * The three lists below are filled by loadDeviceList and addGroup, then concatenated in this
     * order (groups, status-all devices, other devices) into TotaldeviceListModelArrayList by
     * setSRDevicelist. clearAllList empties all four before each rebuild.
     */
    ArrayList<DeviceListModel> groupDeviceList;
    ArrayList<DeviceListModel> newNonStatusAlldeviceList;
    ArrayList<DeviceListModel> newStatusAlldeviceList;
    ArrayList<DeviceListModel> TotaldeviceListModelArrayList;
    private DeviceListAdapter dlistadapter;
    private SwipeMenuListView lstdevices;
    Spinner spGroups;
    /**
     * Spinner entries are offset by one from this list, because position 0 is the fixed "Group :
     * All" entry; position 2 therefore means groupList.get(1).
     */
    ArrayList<GroupInfo> groupList;
    private Dialog dialog;

    @Override
    public void deviceRefresh() {
        // Called after a device deletion; rebuilds the spinner, the list and all listeners from
        // the database.
        initScreen();
    }

    /**
     * Cancels only the activity-level progress dialog shown by showProgressBar. ScanDevices keeps
     * its own dialog and closes it separately.
     */
    private void dismissProgress(){
        if (progressColors != null && progressColors.isShowing())
            progressColors.cancel();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uncaught exceptions on any thread that has no handler of its own go to ExceptionHandler,
        // bound to this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.devicelistscreen);
        // Other parts of the app read this static context to reach the screen in front;
        // onActivityResult sets it again when returning from the settings and about screens.
        SecuRemoteSmart.currentActivityContext = this;
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        isSelectBridge = false;
        // Three message sets are loaded by screen key: screen texts (group removal), common texts
        // (delete and device-not-found alerts) and progress/toast texts. Utils.getMessagesByKey
        // then reads entries from them.
        messagesModelScreen = SecuRemoteSmartApp.get(this).getScreenMessages("DeviceListScreen");
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
        messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages(
                "ProgressAndToast");
        // The receiver is registered twice, with the status/group filter and with the shared GATT
        // filter from Utils. onPause and onResume repeat this pairing, and onDestroy unregisters
        // it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_STATUS_LOCK_DEVICE_LIST);
        intentFilter.addAction(ACTION_STATUS_UNLOCK_DEVICE_LIST);
        intentFilter.addAction(ACTION_STATUS_UNDEFINE_DEVICE_LIST);
        intentFilter.addAction(ACTION_STATUS_THUMB_DEVICE_LIST);
        intentFilter.addAction("com.pelmeren.hickorysmart.ACTION_UPDATE_DEVICE_GROUPS");
        registerReceiver(mGattUpdateReceiver, intentFilter);
        registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
        // initGroupView must run first because initScreen sets the adapter and selection on
        // spGroups. setListener must follow initScreen, which is where txtback and manageView are
        // looked up.
        initGroupView();
        initScreen();
        setListener();
        // Placed last because connectDeviceifNeeded only acts when TotaldeviceListModelArrayList
        // has rows, which initScreen has just built.
        connectDeviceifNeeded(getIntent());
    }

    private void initGroupView() {
        spGroups = (Spinner) findViewById(R.id.sp_group);
        spGroups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // Each selection clears all row lists so that loadDeviceList appends to empty
                // lists. For example, choosing position 3 loads the devices of groupList.get(2),
                // and position 0 loads all devices with group rows.
                clearAllList();
                if (pos == 0) {
                    selectedGroup = null;
                    loadDeviceList(isEditGroup, groupName, selectedGroup);
                } else {
                    selectedGroup = groupList.get(pos - 1);
                    loadDeviceList(isEditGroup, groupName, selectedGroup);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Starts a scan for the home device only when the caller passed isForConnect=true, the list is
     * not empty and the home serial starts with "SRD-01". gotoconnect then either asks to enable
     * Bluetooth or scans with BDA.
     */
    private void connectDeviceifNeeded(Intent intent) {
        boolean isForConnect = intent.getBooleanExtra("isForConnect",false);
        ApacheUtils.printDebugLog(Log.WARN,"connectDeviceifNeeded " + isForConnect);
        if(isForConnect && TotaldeviceListModelArrayList != null && TotaldeviceListModelArrayList.size() > 0) {
            if(SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.startsWith("SRD-01"))
                gotoconnect();
        }
    }
    private void setListener() {
        txtback.setOnClickListener(this);
        manageView.setOnClickListener(this);
    }

    /**
     * Called from onCreate and again after every change of group view, rename, delete or refresh.
     * Each call looks up the views again, rebuilds the spinner and list, and replaces the search,
     * click and swipe listeners.
     */
    private void initScreen() {
        txtback = (TextView) findViewById(R.id.devicelistscreen_backscreen);
        txtTitle = (TextView) findViewById(R.id.txttitle);
        txtGroupNotExists = (TextView) findViewById(R.id.txtnotfoundgroup);
        lstdevices = (SwipeMenuListView) findViewById(R.id.setting_for_ras_list);
        manageView = (ImageView) findViewById(R.id.img_manage_devices);
        iv_info = (ImageView) findViewById(R.id.iv_info);
        iv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg ="App Version : "+getString(R.string.smart_app_version)+"\nBuild Version : "+getString(R.string.smart_build_version);
                displayAlert(getString(R.string.smart_app_info),msg,true);
            }
        });
        // Starts from empty lists, because loadDeviceList and addGroup only append rows.
        clearAllList();
        if (mStatusAllTimerLst == null) {
            mStatusAllTimerLst = new HashMap<String, Timer>();
        }
        /*
         * Keep serials if connect or not...
         */
        if (listSerial == null) {
            // listSerial is created once and kept across rebuilds; performStatusAll clears it
            // before each run.
            listSerial = new ArrayList<String>();
        }
        groupList = new ArrayList<>();
        groupList = appStorage.getDbhelper().getGroupList("DeviceGroup",null, false);
        List<String> userList = new ArrayList<>();
        userList.add("Group : All");
        // Keeps the previous group selected after a rebuild by matching group numbers
        // case-insensitively. If the previous group has number "G7" and it is now groupList index
        // 1, selectedPos becomes 2 and prev is replaced by the fresh GroupInfo.
        GroupInfo prev = selectedGroup;
        selectedGroup = null;
        int selectedPos = 0;
        if(groupList != null) {
            for (int i = 0; i < groupList.size(); i++) {
                userList.add(groupList.get(i).getGroupName());
                if(prev != null && prev.getGroupNumber().equalsIgnoreCase(groupList.get(i).getGroupNumber())) {
                    selectedPos = i + 1;
                    prev = groupList.get(i);
                }
            }
        }
        HintAdapter adapter = new HintAdapter(this,
                userList, android.R.layout.simple_spinner_item, true);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spGroups.setAdapter(adapter);
        ApacheUtils.printDebugLog(Log.INFO,"Selected Group Position = " + selectedPos);
        // With a group found, the list is loaded by the spinner's onItemSelected after
        // setSelection. Otherwise the full list, with group rows, is loaded directly.
        if(selectedPos > 0) {
            selectedGroup = prev;
            spGroups.setSelection(selectedPos);
        }else {
            selectedGroup = null;
            loadDeviceList(false, groupName, selectedGroup);
        }
        edtSearch = (EditText) findViewById(R.id.edt_search);
        edtSearch.clearFocus();
        // Every edit of the search text, including the programmatic clear in updateSmartReceive,
        // ends in applyFilter. That call stops any running status-all poll before filtering.
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //implement the filter and logic
                Log.e("Test", "onTextChanged: "+appStorage.isStatusAll());
                applyFilter(s);
            }
        });
        /*
        * @onitemClick
        *
        * */
        lstdevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Group rows that are not headers and not the group-section title open that group in
            // place. Header rows are ignored. Device rows either open settings (non-home-screen
            // devices) or become the new home device and close the screen with a result.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /*
                 * To check group is select
                 */
                if (dlistadapter.getDeviceListData().get(position).isGroup()) {
                    String title = dlistadapter.getDeviceListData().get(position).getGroupName();
                    if (!(dlistadapter.getDeviceListData().get(position).isHeader())) {
                        if (title != null && !title.equalsIgnoreCase(getString(R.string.srgrouptilte))) {
                            /*
                             * Check isEdit group is true & change title and fill list again
                             */
                            if (appStorage.isStatusAll()) {
                                disConnectAll();
                            }
                            isEditGroup = true;
                            groupName = dlistadapter.getDeviceListData().get(position).getGroupName();
                            txtTitle.setText(groupName);
                            initScreen();
                            setListener();
                        }
                    }
                    /*
                     * Case when alis is click
                     */
                } else {
                    if (!(dlistadapter.getDeviceListData().get(position)).isHeader()) {
                        /*
                         * Identify when select non HomeScreenDevice
                         */
                        DeviceListModel deviceListModel = dlistadapter.getItem(position);
                        // Non-home-screen devices go to selectedSRDeviceManage, which opens
                        // SRSmartSettingsActivity with request 2222 instead of finishing this
                        // screen.
                        if (Messages.isNonHomeScreenDevice(deviceListModel.getSerialNo().trim())) {
                            selectedSRDeviceManage(deviceListModel.getSerialNo(),
                                    deviceListModel.getLogicalName());
                        } else {
                            // ischange is returned to the caller as a result extra. It becomes
                            // true when a different device is chosen, or when isSelectBridge is
                            // set and BDA is not connected.
                            boolean ischange = false;
                            ApacheUtils.printDebugLog(Log.WARN,"item clicked " + position);
                            if (TotaldeviceListModelArrayList != null && TotaldeviceListModelArrayList.size() > 0) {
                                if (SecuRemoteSmart.home_screen_device_name != null) {
                                    deviceListModel = dlistadapter.getItem(position);
                                    isEditGroup = false;
                                    groupName = "";
                                    /*
                                     * deviceListModel.getSerialNo() get Click non-group serial number
                                     * SecuRemoteSmart.home_screen_device_name Get home bridge selected device
                                     */
                                    if (!deviceListModel.getSerialNo().equalsIgnoreCase(
                                            SecuRemoteSmart.home_screen_device_name)) {
                                        // Only a device other than the current home device
                                        // triggers this path. The path stops BDA scanning and
                                        // clears its queue, disconnects it, sets admin state for
                                        // the new device's account, stores it as home and shows a
                                        // toast.
                                        ischange = true;
                                        appStorage.isAskDeveloperPIN = false;
                                        appStorage.isCheckValidation = false;
                                        if (SecuRemoteSmart.BDA != null) {
                                            SecuRemoteSmart.BDA.scanDeviceObject(false, false);
                                            if (SecuRemoteSmart.BDA.isConnected()) {
                                            /*
                                             * Play sound when you disconnect with your SRBridge
                                             */
                                                if (SecuRemoteSmart.BDA.isSoundPlay()) {
                                                    SecuRemoteSmart.BDA.setSoundPlay(false);
                                                    boolean isaudio = (appStorage.getDbhelper().getIntFieldConnectedDevice(
                                                            "AppAudio", SecuRemoteSmart.home_screen_device_name) == 1);
                                                    if (isaudio) {
                                                        playSound(R.raw.disconnect);
                                                    }
                                                }
                                                if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.operationQueue != null) {
                                                    SecuRemoteSmart.BDA.operationQueue.clear();
                                                }
                                                SecuRemoteSmart.BDA.isOpeRunning = false;
                                                try {
                                                    disConnectHomeDevice();
                                                } catch (Exception e) {
                                                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                                                            "DeviceListScreen",
                                                            "@Select SR Device: Exception = " + e.toString());
                                                }
                                            }
                                        }
                                        // getRememberStatus decides the admin state for the
                                        // account. A value below 1 resets admin details, exactly 1
                                        // copies the stored admin id and marks it validated, and
                                        // larger values leave the current details. An account that
                                        // is not validated always resets.
                                        String accountId = appStorage.getDbhelper().getAccountIDFromSerialNumber(
                                                deviceListModel.getSerialNo());
                                        boolean isAccountValidated = appStorage.getDbhelper().isValidatedAccount(accountId);
                                        if (isAccountValidated) {
                                            int status = appStorage.getDbhelper().getRememberStatus(accountId);
                                            if (status < 1) {
                                                appStorage.resetAdminDetails();
                                            }
                                            if (status == 1) {
                                                String adminId = appStorage.getDbhelper()
                                                        .getAdminIdValidatedAccounts(accountId);
                                                appStorage.setAdminId(adminId);
                                                appStorage.setAccountId(accountId);
                                                appStorage.setAdminValidated(true);
                                            }
                                        } else {
                                            appStorage.resetAdminDetails();
                                        }
                                        selectedSRDeviceManage(deviceListModel.getSerialNo(),
                                                deviceListModel.getLogicalName());
                                        /*
                                         * Show toast message
                                         */
                                        String str;
                                        // The toast text is the
                                        // "smart_toast_selected_default_srdevice" device message,
                                        // merged with the alias when one exists, and always ends
                                        // with " SR Device".
                                        if (deviceListModel.getLogicalName() != null
                                                && deviceListModel.getLogicalName().length() > 0) {
                                            str = Messages.getAlisWithMessage(false,
                                                    deviceListModel.getLogicalName(),
                                                    Utils.getMessagesByKey(messagesModelProgress
                                                                    .getMessages(),
                                                            "smart_toast_selected_default_srdevice")
                                                            .getValueDevice());
                                        } else {
                                            str = Utils.getMessagesByKey(messagesModelProgress
                                                            .getMessages(),
                                                    "smart_toast_selected_default_srdevice")
                                                    .getValueDevice();
                                        }
                                        str += " SR Device";
                                        ApacheUtils.showToast(DeviceListScreen.this, str, Toast.LENGTH_SHORT);
                                    }
                                /*
                                 * Only Move to main screen when disclick SRBridge device
                                 * isSelectBridge flag check when device is not connect and if homeSerialNumber is not found...
                                 */
                                    if (isSelectBridge) {
                                        // A bridge selection made earlier (isSelectBridge) with no
                                        // live connection still counts as a change, so the caller
                                        // reloads its home device.
                                        if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isConnected()) {
                                            ischange = true;
                                        }
                                    }
                                    // The result is set before finish so the caller receives
                                    // "ischange" in onActivityResult with RESULT_OK.
                                    Intent intent = new Intent();
                                    intent.putExtra("ischange", ischange);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        }
                    }
                }
            }
        });
        /*
         * Select home Screen Device Display in Device List screen
         */
        if (SecuRemoteSmart.home_screen_device_name != null) {
            // If the stored home serial is no longer in the database, deviceNotFound replaces it
            // with the first existing device, when there is one.
            if (!appStorage.getDbhelper().checkIsDeviceFound(
                    SecuRemoteSmart.home_screen_device_name.trim())) {
                deviceNotFound();
            }
            /*
             * Fill home serial number if not found any
             */
            if (Messages.isNonHomeScreenDevice(SecuRemoteSmart.home_screen_device_name.trim())) {
                // homeSerialNumber stays empty when the current home device is a non-home-screen
                // device, so back navigation later falls back to checkSRDevice(true).
                homeSerialNumber = "";
                homeAlis = "";
            } else {
                homeSerialNumber = SecuRemoteSmart.home_screen_device_name;
                homeAlis = SecuRemoteSmart.home_screen_device_alias;
            }
        }
        // Runs after the list is built to enable or hide the back button and the info icon, based
        // on whether any home-screen device exists.
        checkSRDevice(false);
        // Every row gets the same two 60 dp items on a white background. Index 0 is edit and index
        // 1 is delete; onMenuItemClick checks whether the row is a group or a device.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(255, 255, 255)));
                openItem.setWidth(ApacheUtils.dp2px(60, DeviceListScreen.this));
                openItem.setIcon(R.drawable.edit_user_small);
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(255, 255, 255)));
                // set item width
                deleteItem.setWidth(ApacheUtils.dp2px(60, DeviceListScreen.this));
                // set a icon
                deleteItem.setIcon(R.drawable.close_small);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        lstdevices.setMenuCreator(creator);
        lstdevices.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 renames a device through SRDeviceNameSettings (DEVICE_NAME_CALLBACK) or
                // a group through CreateGroup (3333 with isdevicelist=true). Index 1 asks to
                // delete the device or the group.
                DeviceListModel mDeviceListModel = dlistadapter.getDeviceListData().get(position);
                final String serial = mDeviceListModel.getSerialNo();
                final String alias = mDeviceListModel.getLogicalName();
                final String ModelgroupName = mDeviceListModel.getGroupName();
                switch (index) {
                    case 0:
                        if(!mDeviceListModel.isGroup()) {
                            Intent nameIntent = new Intent(DeviceListScreen.this,
                                    SRDeviceNameSettings.class);
                            nameIntent.putExtra("isFromListScreen", true);
                            nameIntent.putExtra("DeviceSerialNumber", serial);
                            nameIntent.putExtra("DeviceAliasName", alias);
                            startActivityForResult(nameIntent,DEVICE_NAME_CALLBACK);
                        }else {
                            Intent nameIntent = new Intent(DeviceListScreen.this,
                                    CreateGroup.class);
                            nameIntent.putExtra("groupname", ModelgroupName);
                            nameIntent.putExtra("isrenamegroup", true);
                            nameIntent.putExtra("isdevicelist", true);
                            startActivityForResult(nameIntent, 3333);
                        }
                        break;
                    case 1:
                        if(!mDeviceListModel.isGroup()){
                            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
                                    "smart_deleting_srdevice");
                            // The "$SRDevice$" placeholder in the header becomes "SR Device". The
                            // alias is then merged into both header and message when it is not
                            // empty.
                            String title = serverMessages.getHeader().replace("$SRDevice$", "SR Device");
                            String meg = serverMessages.getValueDevice();
                            if(alias != null && alias.length()>0){
                                title = Messages.getAlisWithMessage(false, alias, title);
                                meg = Messages.getAlisWithMessage(false, alias, meg);
                            }
                            // Kept in a field because onActivityResult (codes 27 and
                            // DEVICE_DELETE_CALLBACK) and onValidateCompleted pass their callbacks
                            // on to this instance.
                            mDeleteSRDevice = new DeleteSRDevice(DeviceListScreen.this,
                                    serial, alias, true);
                            mDeleteSRDevice.showDeleteWarningDialog(title, meg);
                        }else {
                            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelScreen.getMessages(),
                                    "smart_group_remove_meg");
                            // The final true makes the dialog's Yes button refresh this screen
                            // with initScreen instead of calling onBackPressed as the popup menu's
                            // delete does.
                            showWarningDialog(serverMessages.getHeader(),
                                    serverMessages.getValue(),ModelgroupName,true);
                        }
                        break;

                }
                return false;
            }
        });

        // set SwipeListener
        lstdevices.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        // set MenuStateChangeListener
        lstdevices.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });

    }
    /**
     * applyFilter
     * disconnect with the connected device and stop all status all operation
     * @filterString
     * */

    private void applyFilter(CharSequence filterString) {

        // Filtering first stops status all. Any open status connections are dropped and row
        // spinners are cleared, so the filtered view does not keep showing a poll that no longer
        // runs.
        try {
            if (appStorage.isStatusAll()) {
                disConnectAll();
            }
            stopStatusAll();
            if (dlistadapter != null) {
                dlistadapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            Log.e("", "onTextChanged: exception");
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                    "DeviceListScreen", "@Search.textChange: Exception = "
                            + e.toString());
        }
        if (dlistadapter != null) {
            // The adapter's own Filter does the matching; an empty string passes every row.
            dlistadapter.getFilter().filter(filterString);
        }
    }

    /**
     * stopStatusAll
     * set rotating
     * */
    private void stopStatusAll() {
        // Stops the spinner on rows whose status-all actor is missing or disconnected; rows with a
        // live connection keep their spinner. isActionPerformed is cleared for each row with a
        // serial, so later status broadcasts are ignored.
        for (DeviceListModel deviceListModel : newStatusAlldeviceList) {
            //status all start button check first..
            if(deviceListModel.getSerialNo() != null && deviceListModel.getSerialNo().length() > 0) {
                isActionPerformed = false;
                if (SecuRemoteSmart.bdahasStatusAll.get(deviceListModel.getSerialNo()) != null) {
                    if (!SecuRemoteSmart.bdahasStatusAll.get(deviceListModel.getSerialNo()).isConnected()) {
                        deviceListModel.setRotating(false);
                    }
                } else {
                    deviceListModel.setRotating(false);
                }
            }
        }
        isStatusAllRunning = false;
    }

    /**
     * Backing rows for the popup menu. Each map holds a TITLE string and an ICON resource id,
     * filled by reloadWindowList and cleared after a choice or dismissal.
     */
    private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    public ListPopupWindow popupWindow;

    /**
     * Falls back to the first device from existSRDevicesList(true) as home device and alias. With
     * an empty database the static home values stay unchanged.
     */
    private void deviceNotFound() {
        List<String> existlist = appStorage.getDbhelper().existSRDevicesList(true);
        if (existlist != null && existlist.size() > 0) {
            SecuRemoteSmart.home_screen_device_name = existlist.get(0);
            SecuRemoteSmart.home_screen_device_alias = appStorage.getDbhelper().getAliasName(
                    existlist.get(0));
        }
    }

    /*
     * add group view & group click
     */
    private List<String> addGroup(List<String> existlist) {
        // Adds the group-section header row and then one row per group, labelled with its member
        // count; for example "Front" with 3 members gives "Front(3)". Members of non-home groups
        // are removed from existlist, so they appear only inside their group.
        List<String> groupList = appStorage.getDbhelper().getGroupSRDevice();
        if (groupList != null && groupList.size() > 0) {
            DeviceListModel Model = new DeviceListModel();
            Model.setHeader(true);
            Model.setGroup(true);
            Model.setGroupName(getString(R.string.srgrouptilte));
            groupDeviceList.add(Model);
            try {
                for (String groupName : groupList) {
                    int c = 0;
                    List<String> list = new ArrayList<>();
                    boolean isHomeGroup = appStorage.getDbhelper().isSRHomeDeviceGroup(groupName);
                    ArrayList<String> totalDevicesInGroup = appStorage.getDbhelper()
                            .getTotalDeviceInGroup(groupName);
                    int badgeCount = 0;
                    if (totalDevicesInGroup != null && totalDevicesInGroup.size() > 0) {
                        c = totalDevicesInGroup.size();
                        // The firmware-upgrade badge count and the removal of grouped serials both
                        // happen only when existlist has entries; with no loose devices every
                        // group's badge stays 0.
                        if (existlist != null && existlist.size() > 0) {
                            for (String number : totalDevicesInGroup) {
                                if(appStorage.getFirmwareUpgradeDevices().contains(number)){
                                    badgeCount = badgeCount + 1;
                                }
                                if (!isHomeGroup && existlist.contains(number)) {
                                    existlist.remove(number);
                                }
                            }
                        }
                    }
                    String groupNameCount = groupName + "(" + c + ")";
                    DeviceListModel deviceListModel = new DeviceListModel();
                    deviceListModel.setGroupName(groupName);
                    deviceListModel.setGroupCount(groupNameCount);
                    deviceListModel.setGroup(true);
                    deviceListModel.setFirmBadgeCount(badgeCount);
                    groupDeviceList.add(deviceListModel);
                }
            } catch (Exception e) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                        "DeviceListScreen", "@addGroup: Exception = "
                                + e.getMessage());
            }
        }else{
            // With no groups left, grouping records in the database are deleted.
            appStorage.getDbhelper().deleteGroupingDevice();
        }
        return existlist;
    }

    /*
     * There are two cases- isEditGroup, isGroup List
     */
    private void loadDeviceList(boolean isGroup, String groupName, GroupInfo selectedGroup) {
        // The serial source depends on the view: group view reads the group's members, a spinner
        // group reads existSRDevicesList(true, group), and "All" reads every device and also adds
        // group rows through addGroup.
        List<String> existlist = new ArrayList<String>();
        if (isGroup) {
            existlist = appStorage.getDbhelper().getTotalDeviceInGroup(groupName);
        } else {
            if(selectedGroup != null){
                existlist = appStorage.getDbhelper().existSRDevicesList(true,selectedGroup);
            }else {
                existlist = appStorage.getDbhelper().existSRDevicesList(true);
                existlist = addGroup(existlist);
            }
        }
        // Last display order that received a header. The serials are sorted ascending, so a header
        // is inserted each time the order rises. Orders 1,1,3 give a header before the first 1 and
        // one before the 3. Order 0 never gets a header, since 0 > 0 is false.
        int type = 0;
        /*
         * Perform all Device add in list.
         */
        if (existlist != null && existlist.size() > 0) {
            List<String> sortedList = sortingDeviceList(existlist);
            for (String number : sortedList) {
                // Null or empty serials are skipped, and devices without an alias never get a row.
                if (number == null || number.length() <= 0) {
                    continue;
                }
                int newType = getDeviceDisplayOrder(number);
                String alias = appStorage.getDbhelper().getAliasName(number);
                if (alias != null && alias.length() > 0) {
                    DeviceListModel deviceListModel = new DeviceListModel();
                    deviceListModel.setLogicalName(alias);
                    deviceListModel.setSerialNo(number);
                    deviceListModel.setHeader(false);
                    deviceListModel.setGroup(false);
                    deviceListModel.setRotating(false);
                    deviceListModel.setStatus(0);
                    deviceListModel.setDeviceType(newType);
                    // set true when type greater than previous one..
                    boolean isShowHeader = false;
                    // isShowHeader is decided before the row is assigned to a list. A header
                    // therefore lands in whichever list receives the first device of a new order.
                    if (newType > type) {
                        isShowHeader = true;
                        type = newType;
                    }
                    // Here seperate device based on device Type...
                    if (!Messages.isNonHomeScreenDevice(deviceListModel.getSerialNo().trim()) &&
                            !deviceListModel.getSerialNo().trim().startsWith("DEVKIT") &&
                            !deviceListModel.getSerialNo().trim().startsWith("SRS-01") &&
                            !deviceListModel.getSerialNo().trim().startsWith("SRL-01") &&
                            !deviceListModel.getSerialNo().trim().startsWith("PAD") &&
                            !deviceListModel.getSerialNo().trim().startsWith("PDQ-00") &&
                            !deviceListModel.getSerialNo().trim().startsWith("SRB-33") &&
                            !deviceListModel.getSerialNo().trim().startsWith("SRE-01") &&
                            !deviceListModel.getSerialNo().trim().startsWith("SRE-02")) {
                        // Devices that are not non-home-screen devices and do not start with one
                        // of the listed prefixes go to the status-all list. All others, such as
                        // "PAD" or "SRB-33" serials, go to the non-status list and are never
                        // polled.
                        if (isShowHeader) {
                            DeviceListModel titleMode = new DeviceListModel();
                            titleMode.setHeader(true);
                            titleMode.setDeviceType(newType);
                            titleMode.setGroup(false);
                            newStatusAlldeviceList.add(titleMode);
                        }
                        // get fetch data for status all
                        deviceListModel.setDeviceType(newType);
                        newStatusAlldeviceList.add(deviceListModel);

                    } else {

                        if (isShowHeader) {
                            DeviceListModel titleMode = new DeviceListModel();
                            titleMode.setHeader(true);
                            titleMode.setDeviceType(newType);
                            titleMode.setGroup(false);
                            newNonStatusAlldeviceList.add(titleMode);
                        }
                        deviceListModel.setDeviceType(newType);
                        // Non-status all should other device like SRBridge,Keypad etc
                        newNonStatusAlldeviceList.add(deviceListModel);
                    }
                }
            }
        }
        // A fresh adapter is created on every load. The list view only receives it when rows
        // exist; otherwise the "not found" text is shown and the spinner is hidden.
        dlistadapter = new DeviceListAdapter(this);
        setSRDevicelist();
        if (TotaldeviceListModelArrayList != null && TotaldeviceListModelArrayList.size() > 0) {
            lstdevices.setAdapter(dlistadapter);
            dlistadapter.notifyDataSetChanged();
            spGroups.setVisibility(View.VISIBLE);
        }else{
            txtGroupNotExists.setVisibility(View.VISIBLE);
            spGroups.setVisibility(View.GONE);
        }
    }
    /*
     * Sorting Device List according to device type
     */
    private List<String> sortingDeviceList(List<String> existlist) {
        // Wraps each serial with its display order and sorts ascending. Collections.sort is
        // stable, so equal orders keep their database order. ["SRD-01a","RAS1","PAD2"] (orders 14,
        // 1, 5) becomes ["RAS1","PAD2","SRD-01a"]. The input list is cleared, refilled and
        // returned.
        ArrayList<DevKitModel> deviceAddedList = new ArrayList<>();
        for (String number : existlist) {
            DevKitModel model = new DevKitModel();
            model.setName(number);
            model.setType(getDeviceDisplayOrder(number));
            deviceAddedList.add(model);
        }
        //compare based on and sort list
        Collections.sort(deviceAddedList, new Comparator<DevKitModel>() {

            @Override
            public int compare(DevKitModel a, DevKitModel b) {
                return (a.getType() > b.getType() ? 1 : (a.getType() < b.getType()) ? -1 : 0);
            }
        });
        //add sorted to string list
        existlist.clear();
        for(DevKitModel m : deviceAddedList){
            existlist.add(m.getName());
        }
        return existlist;
    }

    /**
     * setSRDevicelist
     * check and maintain a list when perform isEdit or isGroup operation
     */
    private void setSRDevicelist() {
        // Rebuilds the combined list in fixed order: group rows, then status-all rows, then other
        // rows. Row positions in click and badge callbacks index into this order.
        if (TotaldeviceListModelArrayList != null && TotaldeviceListModelArrayList.size() > 0) {
            TotaldeviceListModelArrayList.clear();
        }
        if (groupDeviceList != null && groupDeviceList.size() > 0) {
            for (DeviceListModel model : groupDeviceList) {
                TotaldeviceListModelArrayList.add(model);
            }
        }
        /*
         * Add Status all variable list here
         */
        isAlloeStatusAll = false;
        // Status All is allowed only when at least one status-all row exists. This drives the
        // popup menu icon and the checks before performStatusAll runs.
        if (newStatusAlldeviceList != null && newStatusAlldeviceList.size() > 0) {
            isAlloeStatusAll = true;
            for (DeviceListModel model : newStatusAlldeviceList) {
                TotaldeviceListModelArrayList.add(model);
            }
        }
        if (newNonStatusAlldeviceList != null && newNonStatusAlldeviceList.size() > 0) {
            for (DeviceListModel model : newNonStatusAlldeviceList) {
                TotaldeviceListModelArrayList.add(model);
            }
        }
        /*
         * Pass data into adapter
         */
        if (TotaldeviceListModelArrayList != null && TotaldeviceListModelArrayList.size() > 0) {
            // The adapter gets data only when rows exist; onItemClick and the swipe listener index
            // into getDeviceListData by position.
            dlistadapter.setDeviceListData(TotaldeviceListModelArrayList);
        }
    }

    /**
     * Keys shared by addItem's maps and the SimpleAdapter column mapping in showListMenu.
     */
    private static final String TITLE = "title";
    private static final String ICON = "icon";
    /**
     * Counts getView calls on the popup adapter since showListMenu reset it. measureContentWidth
     * also calls getView, so its calls advance this counter too.
     */
    public int isPopCount = 0;

    /**
     * Appends one popup row; the order of calls sets the positions that onItemClick tests.
     */
    private void addItem(String title, int iconResourceId) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(TITLE, title);
        map.put(ICON, iconResourceId);
        data.add(map);
    }

    /**
     * The overridden getView greys the text when isPopCount reaches 11 in group mode or 8
     * otherwise, and only while Status All is not allowed; it then restarts the count from 0. Item
     * clicks go to this activity's onItemClick.
     */
    private void showListMenu(View anchor) {
        isPopCount = 0;
        popupWindow = new ListPopupWindow(this);
        ListAdapter adapter = new SimpleAdapter(this, data,
                R.layout.listitem_device, new String[]{
                TITLE, ICON}, new int[]{R.id.txtdevicename,R.id.imgaulocktime_tick}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (isEditGroup) {
                    if (isPopCount == 11 && !isAlloeStatusAll) {
                        isPopCount = 0;
                        TextView text = (TextView) v.findViewById(R.id.txtdevicename);
                        text.setTextColor(Color.GRAY);
                    }
                } else {
                    if (isPopCount == 8 && !isAlloeStatusAll) {
                        isPopCount = 0;
                        TextView text = (TextView) v.findViewById(R.id.txtdevicename);
                        text.setTextColor(Color.GRAY);
                    }
                }
                isPopCount++;
                return v;
            }
        };
        popupWindow.setListSelector(getResources().getDrawable(R.drawable.transparent_img));
        popupWindow.setAnchorView(anchor);
        popupWindow.setAdapter(adapter);
        popupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        // The popup is as wide as the widest measured row, not the anchor.
        popupWindow.setContentWidth(measureContentWidth(adapter));
        popupWindow.setOnItemClickListener(this);
        popupWindow.setVerticalOffset(30);
        popupWindow.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions follow reloadWindowList. Group mode has 0 Manage (3333), 1 Rename (3333), 2
        // Delete and 3 Status All. Otherwise 0 is Setup (1111) and 1 is Status All. Clearing data
        // lets the next tap on the manage icon rebuild and reopen the menu.
        popupWindow.dismiss();
        if (data != null) {
            data.clear();
        }
        if (isEditGroup) {
            if (position == 0) {

                Intent intent = new Intent(DeviceListScreen.this,
                        AddDeviceGroup.class);
                intent.putExtra("groupname", groupName);
                intent.putExtra("ismanagegroup", true);
                startActivityForResult(intent, 3333);
            } else if (position == 1) {
                Intent nameIntent = new Intent(DeviceListScreen.this,
                        CreateGroup.class);
                nameIntent.putExtra("groupname", groupName);
                nameIntent.putExtra("isrenamegroup", true);
                startActivityForResult(nameIntent, 3333);

            } else if (position == 2) {
                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelScreen.getMessages(),
                        "smart_group_remove_meg");
                showWarningDialog(serverMessages.getHeader(),serverMessages.getValue(),groupName,false);
            } else if (position == 3 && isAlloeStatusAll) {
                performStatusAll();
            }

        } else {
            if (position == 0) {
                Intent intentSetup = new Intent(DeviceListScreen.this,
                        SetupSRDeviceScreen.class);
                intentSetup.putExtra("isalreadyaddedsrdevice", true);
                intentSetup.putExtra("BackButton", true);
                startActivityForResult(intentSetup, 1111);
            } else if (position == 1) {
                    // Need to check location permission here -
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        Intent permissionIntent = new Intent(DeviceListScreen.this,
                                CheckPermission.class);
                        permissionIntent.putExtra("permissiontype", "location");
                        permissionIntent.putExtra("marshmallowlocationcheck",
                                "marshmallowlocationcheck");
                        permissionIntent.putExtra("marshmallowlocationcheck_scanning", true);
                        startActivityForResult(permissionIntent, 6666);
                    } else {
                        if (isAlloeStatusAll) {
                            performStatusAll();
                        }
                    }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The manage icon toggles the popup. A non-empty data list means the menu is open, so a
        // tap clears and dismisses it; otherwise the items are rebuilt and the menu shown under
        // the icon.
        switch (v.getId()) {
            case R.id.img_manage_devices:
                if (popupWindow != null && data != null && data.size() > 0) {
                    data.clear();
                    popupWindow.dismiss();
                } else {
                    reloadWindowList();
                    showListMenu(v);
                }
                break;
            case R.id.devicelistscreen_backscreen:
                onBackPressed();
                break;
        }
    }

    /**
     * "Status All" is always the last item, after the three group actions or the single setup
     * action. Only its icon shows whether it is enabled, and onItemClick checks isAlloeStatusAll
     * again.
     */
    private void reloadWindowList() {
        if (data != null && data.size() > 0) {
            data.clear();
        }
        if (isEditGroup) {
            addItem("Manage Group", R.drawable.group_setting);
            addItem("Rename Group", R.drawable.group_edit);
            addItem("Delete Group", R.drawable.group_remove);
        } else {
            addItem("Setup Product", R.drawable.adddevice);
        }
        if (isAlloeStatusAll) {
            addItem("Status All", R.drawable.statusall);
        } else {
            addItem("Status All", R.drawable.status_all_disable);
        }
    }

    /*
     * Status All listener and connection perform Start..
     */
    /**
     * Perform Start ScanDevices Status Thumb
     * scan device according created list
     */
    public void performStatusAll() {
        // Needs an enabled Bluetooth adapter, or it asks the system to enable it (request 2001).
        // The home device is disconnected only when no run is active yet. Rows with a serial and
        // no connected actor get a spinner, and any such row starts ScanDevices with cleared
        // timers and serials.
        if (appStorage.getBluetoothAdapter() != null
                && appStorage.getBluetoothAdapter().isEnabled()) {
            appStorage.setIsStatusAll(true);
            isStatusAllRunning = true;
            if (!isActionPerformed) {
                disConnectHomeDevice();
            }
            if (newStatusAlldeviceList != null && newStatusAlldeviceList.size() > 0) {
                if (!isAlloeStatusAll) {
                    Utils.setHashconnectedbda(appStorage.getDbhelper().getConnectedDeviceInfo(false,
                            ""));
                }
                for (DeviceListModel deviceListModel : newStatusAlldeviceList) {
                    //status all start button check first..
                    if(deviceListModel.getSerialNo() != null && deviceListModel.getSerialNo().length() > 0) {
                        isActionPerformed = true;
                        if (SecuRemoteSmart.bdahasStatusAll.get(deviceListModel.getSerialNo()) != null) {
                            if (!SecuRemoteSmart.bdahasStatusAll.get(deviceListModel.getSerialNo()).isConnected()) {
                                deviceListModel.setRotating(true);
                            }
                        } else {
                            deviceListModel.setRotating(true);
                        }
                    }
                }
                if (isActionPerformed) {
                    dlistadapter.notifyDataSetChanged();
                    if (mStatusAllTimerLst != null) {
                        mStatusAllTimerLst.clear();
                    }
                    if (listSerial != null) {
                        listSerial.clear();
                    }
                    new ScanDevices().execute("");
                }
            }
        } else {
            Intent enableIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 2001);

        }
    }

    @Override
    public void onBadgeClicked(int pos) {
        // pos indexes TotaldeviceListModelArrayList, the same combined list the adapter shows. The
        // badge opens AboutSRDevice for that device through selectedSRDeviceManageForBadge.
        ApacheUtils.printDebugLog(Log.WARN,"badge clicked " + pos);
        if(TotaldeviceListModelArrayList != null && TotaldeviceListModelArrayList.size() > 0) {
            if (SecuRemoteSmart.home_screen_device_name != null) {
                DeviceListModel deviceListModel = TotaldeviceListModelArrayList.get(pos);
                selectedSRDeviceManageForBadge(deviceListModel.getSerialNo(), deviceListModel.getLogicalName());

            }
        }
    }

    /**
     * Sends the action with the serial number as "errorCode" extra
     */
    private void broadcastUpdate(final String action, String deviceSerialNumber) {
        final Intent intent = new Intent(action);
        intent.putExtra("errorCode", deviceSerialNumber);
        sendBroadcast(intent);
    }

    /**
     * Request codes for the rename screen and the delete login; onActivityResult also uses the
     * literals 27, 1111, 2222, 3333, 6666 and 7777.
     */
    private final int DEVICE_NAME_CALLBACK = 4444;
    private final int DEVICE_DELETE_CALLBACK = 5555;

    /**
     * Called from ScanDevices on a background thread for row i. The database check and
     * IntGoogleApiClient start are posted to the UI thread, and only for serials not already
     * registered for geofencing.
     */
    private void getStatusAll(int i) {
        if (newStatusAlldeviceList != null && newStatusAlldeviceList.size() > 0) {
            final String serial = newStatusAlldeviceList.get(i).getSerialNo();
            if (serial != null && serial.length() > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!appStorage.getDbhelper().isDeviceExistsForGeofence(serial)) {
                            new IntGoogleApiClient(DeviceListScreen.this, serial).Intialize();
                        }
                    }
                });
            }
        }
    }
    /**
     * broadcastUpdate receiver
     * the BroadcastReceiver that handles broadcast various events
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        // Runs on the main thread and passes the action and intent to updateSmartReceive. All
        // handling for both registered filters lives there.
        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            updateSmartReceive(action, intent);
        }

    };

    /**
     * True when the last setSRDevicelist found status-all rows; it gates the popup item,
     * permission results and the "Manage" menu path.
     */
    boolean isAlloeStatusAll = false;

    private void updateSmartReceive(String action, Intent intent) {
        /**
         * below action Jsut for check , Groups Update or not
         */
        if ("com.pelmeren.hickorysmart.ACTION_UPDATE_DEVICE_GROUPS".equals(action)) {
            ApacheUtils.printDebugLog(Log.INFO,"Going to update Devicelist.... !!");
            if (!isStatusAllRunning) {
                String searchstr = edtSearch.getText().toString();
                edtSearch.setText("");
                initScreen();
            }
        }
        // While a poll is active, only the status actions are handled here; the progress, audit
        // and error branches in the else-if chain are skipped. The auto-unlock check below is a
        // separate if and always runs.
        if (isActionPerformed) {
            // With Bluetooth off, every status-all row loses its spinner and returns to status 0,
            // and the rest of the broadcast is ignored.
            if (!appStorage.getBluetoothAdapter().isEnabled()) {
                for (DeviceListModel deviceListModel : newStatusAlldeviceList) {
                    deviceListModel.setRotating(false);
                    deviceListModel.setStatus(0);
                }
                dlistadapter.notifyDataSetChanged();
                return;
            }
            // The serial arrives in the "errorCode" extra, the same key broadcastUpdate(action,
            // serial) writes.
            String SerialNumber = "";
            if(intent.getExtras() != null){
                SerialNumber = intent.getExtras().getString("errorCode");
            }
            if (ACTION_STATUS_UNLOCK_DEVICE_LIST.equals(action)) {
                setStatusAll(1, SerialNumber);
            } else if (ACTION_STATUS_LOCK_DEVICE_LIST.equals(action)) {
                setStatusAll(2, SerialNumber);
            } else if (ACTION_STATUS_UNDEFINE_DEVICE_LIST.equals(action)) {
                setStatusAll(3, SerialNumber);
            } else if (ACTION_STATUS_THUMB_DEVICE_LIST.equals(action)) {
                setStatusAll(0, SerialNumber);
            }
        } else if ("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE".equals(action)) {
            //just to show ProgressBar
            performProgressBar();
        } else if("com.pelmeren.hickorysmart.ACTION_AUDIR_TRAIL".equals(action)){
            // An "auditDone" audit result closes the progress dialog and selects the current home
            // device again through selectedSRDeviceManageDirect. That call opens settings only for
            // non-home-screen devices.
            String errorCode = "";
            if(intent.getStringExtra("errorCode") != null){
                errorCode = intent.getStringExtra("errorCode");
            }
            if (errorCode != null && errorCode.equalsIgnoreCase("auditDone")) {
                /*
                 * dismissProgress Bar & move to Home Screen Parameter
                 */
                dismissProgress();
                isReceiverUnRegister = true;
                selectedSRDeviceManageDirect(SecuRemoteSmart.home_screen_device_name,
                        SecuRemoteSmart.home_screen_device_alias);
            }
        } else if ("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG".equals(action)
                || "com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action)
                || "com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
            // The disconnect-timer broadcast is ignored while BDA has isDisAllowCommandClear set,
            // so nothing is reset during that window.
            if("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action) && SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isDisAllowCommandClear){
                return;
            }
            /*
             *Dismiss Progress only when WebService Call is not in progress.
             */
            if(!appStorage.isWebServiceIsRunning){
                // The progress dialog stays up while a web service call is running, so its end can
                // close it instead.
                dismissProgress();
            }
            if("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action) && SecuRemoteSmart.BDA != null){
                // A disconnect timeout also stops BDA's scan.
                SecuRemoteSmart.BDA.scanStartStop(false,false);

            }
            // For device-not-found, an alert is shown with BDA's logical name merged into the
            // message when it has one. displayAlert only shows it while the app is running.
            if ("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action)){
                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
                        "smart_alert_device_not_found");
                String str;
                if(SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getLogicalName() != null && SecuRemoteSmart.BDA.getLogicalName().length() > 0){
                    str = Messages.getAlisWithMessage(false, SecuRemoteSmart.BDA.getLogicalName(),
                            serverMessages.getValueDevice());
                }else{
                    str = serverMessages.getValueDevice();
                }
                displayAlert(serverMessages.getHeader(),str,true);
            }
            // Every error, not-found and timeout path ends by clearing padlock scanning and BDA's
            // connection-close flag.
            appStorage.setPadLockGeneralScanning(false);
            if (SecuRemoteSmart.BDA != null) {
                SecuRemoteSmart.BDA.isConnectionClosePerform = false;
            }
        }
        if ("com.pelmeren.hickorysmart.ACTION_AUTO_UNLOCK".equals(action)) {
            String errorCode = "";
            if(intent.getStringExtra("errorCode") != null){
                errorCode = intent.getStringExtra("errorCode");
            }
            // The literal "refreshdevucelist" token, compared case-insensitively, rebuilds the
            // whole screen, refreshes the connected-device table in Utils and marks isSelectBridge
            // so the caller reloads.
            if (errorCode != null && errorCode.equalsIgnoreCase("refreshdevucelist")) {
                /*
                 * refreshdevucelist set according To SRBridge is remove from this app or not..
                 */
                isSelectBridge = true;
                clearAllList();
                initScreen();
                Utils.setHashconnectedbda(appStorage.getDbhelper().getConnectedDeviceInfo(false,
                        ""));
                setListener();
                checkSRDevice(false);
            }
        }
    }

    private void setStatusAll(int status, String SerialNumber) {
        // Updates only the first non-header row whose serial equals SerialNumber. If Bluetooth is
        // off afterwards, every row is reset to status 0 with no spinner and the method returns
        // before notifying the adapter.
        if(newStatusAlldeviceList != null) {
            for (DeviceListModel deviceListModel : newStatusAlldeviceList) {
                if (!deviceListModel.isHeader()){
                    if(deviceListModel.getSerialNo().equals(SerialNumber)){
                        deviceListModel.setRotating(false);
                        deviceListModel.setStatus(status);
                        break;
                    }
                }
            }

            if (!appStorage.getBluetoothAdapter().isEnabled()) {
                for (DeviceListModel deviceListModel : newStatusAlldeviceList) {
                    deviceListModel.setRotating(false);
                    deviceListModel.setStatus(0);
                }
                return;
            }
            dlistadapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the stored actor for the serial, re-initializes it from its own saved fields, gives
     * it the device id stored under "RAS" and installs it as SecuRemoteSmart.BDA. If the database
     * has no actor for the serial, BDA is left unchanged.
     */
    private void makeandconnectBDA(String serialNumber) {
        BDASRBridge = new PelmerenDeviceActor();
        Hashtable<String, PelmerenDeviceActor> bdaService = appStorage.getDbhelper()
                .getConnectedDeviceInfo(true, serialNumber);
        if (bdaService != null && bdaService.size() > 0) {
            BDASRBridge = bdaService.get(serialNumber);
            if (BDASRBridge != null) {
                BDASRBridge.initializVariable(appStorage);
                BDASRBridge.setvariable(serialNumber, BDASRBridge.getmBluetoothGatt(),
                        BDASRBridge.isExteriorEnable(), BDASRBridge.isAutoUnlockEnable(),
                        BDASRBridge.isPaired(), BDASRBridge.getLogicalName(),
                        BDASRBridge.getDeviceMacAddress());
                BDASRBridge.isConnectionClosePerform = false;
                BDASRBridge.setDeviceId(appStorage.getDbhelper().getDeviceId("RAS"));
                SecuRemoteSmart.BDA = BDASRBridge;
            }
        }
    }

    /**
     * With Bluetooth on, padlock scanning is marked active, and a scan starts only if BDA is not
     * already connected. BDA must be set before this is called.
     */
    private void gotoconnect() {
        if (!appStorage.getBluetoothAdapter().isEnabled()) {
            Intent enableIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 2001);
        } else {
            appStorage.setPadLockGeneralScanning(true);
            if (!SecuRemoteSmart.BDA.isConnected()) {
                appStorage.setScanAllow(false);
                SecuRemoteSmart.BDA.scanDeviceObject(true, false);
            }
        }
    }

    /**
     * selectedSRDeviceManageForBadge
     * connect when you click on badge
     */
    private void selectedSRDeviceManageForBadge(String selectedDevice, String home_screen_device_alias) {
        // Disconnects the current BDA, then stores the chosen device as home in memory and in
        // preferences. It installs the chosen device's actor and opens AboutSRDevice with request
        // 7777, whose result disconnects again and reloads the list.
        if (SecuRemoteSmart.BDA != null) {
            SecuRemoteSmart.BDA.scanDeviceObject(false, false);
            if (SecuRemoteSmart.BDA.isConnected()) {
            /*
             * Play sound when you disconnect with your SRBridge
             */
                if (SecuRemoteSmart.BDA.isSoundPlay()) {
                    SecuRemoteSmart.BDA.setSoundPlay(false);
                    boolean isaudio = (appStorage.getDbhelper().getIntFieldConnectedDevice(
                            "AppAudio", SecuRemoteSmart.home_screen_device_name) == 1);
                    if (isaudio) {
                        playSound(R.raw.disconnect);
                    }
                }
                SecuRemoteSmart.BDA.isOpeRunning = false;
                try {
                    disConnectHomeDevice();
                } catch (Exception e) {
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                            "DeviceListScreen",
                            "@selectedSRDeviceManageForBadge: Exception = " + e.toString());
                }
            }
        }
        SharedPreferences.Editor editor = appStorage.getPreferences().edit();
        // For a non-home-screen device, the home device to restore later is worked out first. It
        // is the first home-screen device when the current home is also a non-home-screen device,
        // otherwise the current home.
        if (Messages.isNonHomeScreenDevice(selectedDevice.trim())) {
            if (SecuRemoteSmart.home_screen_device_name != null
                    && Messages.isNonHomeScreenDevice(SecuRemoteSmart.home_screen_device_name.trim())) {
                appStorage.homeScreenSRDeviceList = appStorage.getDbhelper().existSRDevicesList(false);
                if (appStorage.homeScreenSRDeviceList != null
                        && appStorage.homeScreenSRDeviceList.size() > 0) {
                    homeSerialNumber = appStorage.homeScreenSRDeviceList.get(0);
                    homeAlis = appStorage.getDbhelper().getAliasName(homeSerialNumber);
                }
            } else {
                homeSerialNumber = SecuRemoteSmart.home_screen_device_name;
                homeAlis = SecuRemoteSmart.home_screen_device_alias;
            }
            isSelectBridge = true;
        }
        appStorage.isAskDeveloperPIN = false;
        appStorage.isCheckValidation = false;
        // Makes onPause unregister the receiver while AboutSRDevice is in front; onResume
        // registers it again.
        isReceiverUnRegister = true;
        SecuRemoteSmart.home_screen_device_name = selectedDevice;
        SecuRemoteSmart.home_screen_device_alias = home_screen_device_alias;
        editor.putString("home_screen_device_name", selectedDevice);
        editor.putString("home_screen_device_alias", home_screen_device_alias);
        editor.putString("home_serial_number_temp", homeSerialNumber);
        editor.putString("home_alis_temp", homeAlis);
        editor.apply();
        makeandconnectBDA(selectedDevice);
        Intent iHomeDevices = new Intent(
                DeviceListScreen.this, AboutSRDevice.class
        );
        startActivityForResult(iHomeDevices, 7777);
    }
    /**
     * Disconnects the current BDA first. Non-home-screen devices record which home device to
     * restore and open SRSmartSettingsActivity (2222). Home-screen devices are only stored as the
     * new home; the list click then finishes this screen.
     */
    private void selectedSRDeviceManage(String selectedDevice, String home_screen_device_alias) {
        if (SecuRemoteSmart.BDA != null) {
            SecuRemoteSmart.BDA.scanDeviceObject(false, false);
            if (SecuRemoteSmart.BDA.isConnected()) {
            /*
             * Play sound when you disconnect with your SRBridge
             */
                if (SecuRemoteSmart.BDA.isSoundPlay()) {
                    SecuRemoteSmart.BDA.setSoundPlay(false);
                    boolean isaudio = (appStorage.getDbhelper().getIntFieldConnectedDevice(
                            "AppAudio", SecuRemoteSmart.home_screen_device_name) == 1);
                    if (isaudio) {
                        playSound(R.raw.disconnect);
                    }
                }
                SecuRemoteSmart.BDA.isOpeRunning = false;
                try {
                    disConnectHomeDevice();
                } catch (Exception e) {
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                            "DeviceListScreen",
                            "@selectedSRDeviceManage: Exception = " + e.toString());
                }
            }
        }
        SharedPreferences.Editor editor = appStorage.getPreferences().edit();
        // The opened screen and the new home values are set in the same call; the preferences are
        // written after startActivityForResult, so the settings screen starts before this method
        // ends.
        if (Messages.isNonHomeScreenDevice(selectedDevice.trim())) {
            if (SecuRemoteSmart.home_screen_device_name != null
                    && Messages.isNonHomeScreenDevice(SecuRemoteSmart.home_screen_device_name.trim())) {
                appStorage.homeScreenSRDeviceList = appStorage.getDbhelper().existSRDevicesList(false);
                if (appStorage.homeScreenSRDeviceList != null
                        && appStorage.homeScreenSRDeviceList.size() > 0) {
                    homeSerialNumber = appStorage.homeScreenSRDeviceList.get(0);
                    homeAlis = appStorage.getDbhelper().getAliasName(homeSerialNumber);
                }
            } else {
                homeSerialNumber = SecuRemoteSmart.home_screen_device_name;
                homeAlis = SecuRemoteSmart.home_screen_device_alias;
            }
            isSelectBridge = true;
            appStorage.isAskDeveloperPIN = false;
            appStorage.isCheckValidation = false;
            isReceiverUnRegister = true;
            Intent iHomeDevices = new Intent(DeviceListScreen.this,
                    SRSmartSettingsActivity.class);
            startActivityForResult(iHomeDevices, 2222);
        }
        SecuRemoteSmart.home_screen_device_name = selectedDevice;
        SecuRemoteSmart.home_screen_device_alias = home_screen_device_alias;
        editor.putString("home_screen_device_name", selectedDevice);
        editor.putString("home_screen_device_alias", home_screen_device_alias);
        editor.putString("home_serial_number_temp", homeSerialNumber);
        editor.putString("home_alis_temp", homeAlis);
        editor.apply();
    }
    /*
     * Just to directly move on HomeScreen
     */
    private void selectedSRDeviceManageDirect(String selectedDevice, String home_screen_device_alias) {
        // Same as selectedSRDeviceManage but without disconnecting BDA; used after an audit
        // completes, when the connection is still needed.
        SharedPreferences.Editor editor = appStorage.getPreferences().edit();
        if (Messages.isNonHomeScreenDevice(selectedDevice.trim())) {
            if (SecuRemoteSmart.home_screen_device_name != null
                    && Messages.isNonHomeScreenDevice(SecuRemoteSmart.home_screen_device_name.trim())) {
                appStorage.homeScreenSRDeviceList = appStorage.getDbhelper().existSRDevicesList(false);
                if (appStorage.homeScreenSRDeviceList != null
                        && appStorage.homeScreenSRDeviceList.size() > 0) {
                    homeSerialNumber = appStorage.homeScreenSRDeviceList.get(0);
                    homeAlis = appStorage.getDbhelper().getAliasName(homeSerialNumber);
                }
            } else {
                homeSerialNumber = SecuRemoteSmart.home_screen_device_name;
                homeAlis = SecuRemoteSmart.home_screen_device_alias;
            }
            isSelectBridge = true;
            appStorage.isAskDeveloperPIN = false;
            appStorage.isCheckValidation = false;
            isReceiverUnRegister = true;
            Intent iHomeDevices = new Intent(DeviceListScreen.this,
                    SRSmartSettingsActivity.class);
            startActivityForResult(iHomeDevices, 2222);
        }
        SecuRemoteSmart.home_screen_device_name = selectedDevice;
        SecuRemoteSmart.home_screen_device_alias = home_screen_device_alias;
        editor.putString("home_screen_device_name", selectedDevice);
        editor.putString("home_screen_device_alias", home_screen_device_alias);
        editor.putString("home_serial_number_temp", homeSerialNumber);
        editor.putString("home_alis_temp", homeAlis);
        editor.apply();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 27 passes fingerprint results to the delete flow. 1111 reloads. 2222 and 7777
        // disconnect BDA, then reload and restore the home device. 3333 applies group changes,
        // DEVICE_NAME_CALLBACK rebuilds on OK, DEVICE_DELETE_CALLBACK continues the login, and
        // 6666 starts Status All.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 27:
                if (mDeleteSRDevice != null && mDeleteSRDevice.validateLogin != null
                        && mDeleteSRDevice.validateLogin.validateFingerPrint != null)
                    mDeleteSRDevice.validateLogin.validateFingerPrint.activityResult(requestCode,
                            resultCode, data);
                break;
            case 1111:
                manageListOnBack();
                break;
            case 2222:
                SecuRemoteSmart.currentActivityContext = DeviceListScreen.this;
                disConnecIfBridge();
                manageListOnBack();
                break;
            case 3333:
                if (resultCode == RESULT_OK) {
                    // "updatelist" defaults to true, so a group screen that sets no extra still
                    // triggers a rebuild.
                    boolean isupdateList = data.getExtras().getBoolean("updatelist", true);
                    if (isupdateList) {
                        txtGroupNotExists.setVisibility(View.GONE);
                        String title = getString(R.string.devices);
                        if (data.getStringExtra("groupname") != null) {

                            groupName = data.getStringExtra("groupname");
                            boolean isDevicelist = data.getBooleanExtra("isdevicelist", false);
                            ArrayList<String> totalDevicesInGroup = appStorage.getDbhelper()
                                    .getTotalDeviceInGroup(groupName);
                            // A group with members stays open in group view, unless the rename
                            // came from the device list's swipe menu (isdevicelist). An empty or
                            // missing group returns to the full list.
                            if (totalDevicesInGroup != null && totalDevicesInGroup.size() > 0) {
                                if(isDevicelist){
                                    isEditGroup = false;
                                }else{
                                    isEditGroup = true;
                                    title = groupName;
                                }
                            }else{
                                isEditGroup = false;
                                groupName = "";
                            }
                        } else {
                            isEditGroup = false;
                            groupName = "";
                        }
                        txtTitle.setText(title);
                        initScreen();
                        setListener();
                    }
                }
                break;
            case DEVICE_NAME_CALLBACK:
                if (resultCode == RESULT_OK) {
                    initScreen();
                }
                break;
                /*
                 * Call back for delete SRDevice View
                 * Perform Call back given by user when does Login
                 */
            case DEVICE_DELETE_CALLBACK:
                if (resultCode == RESULT_OK && mDeleteSRDevice != null) {
                    mDeleteSRDevice.validateLoginOnline();
                }
                break;
            case 6666:
                if (resultCode == RESULT_OK && isAlloeStatusAll) {
                    performStatusAll();
                }
                break;
            case 7777:
                SecuRemoteSmart.currentActivityContext = DeviceListScreen.this;
                disConnecIfBridge();
                manageListOnBack();
                break;
        }

    }

    /**
     * Method to check device is connect an SRBridge or an SR Device
     */
    private void disConnecIfBridge() {
        // Plays the disconnect sound if BDA has it enabled and the device's AppAudio flag is 1. It
        // then closes BDA's connection and broadcasts the disconnect-timer action. If BDA is null
        // the first access throws and the catch only logs it.
        try{
            /*
             * Play sound when you disconnect with your SRBridge
             */
            if (SecuRemoteSmart.BDA.isSoundPlay()) {
                SecuRemoteSmart.BDA.setSoundPlay(false);
                boolean isaudio = (appStorage.getDbhelper()
                        .getIntFieldConnectedDevice("AppAudio",
                                SecuRemoteSmart.home_screen_device_name) == 1);
                if (isaudio) {
                    playSound(R.raw.disconnect);
                }
            }
            SecuRemoteSmart.BDA.isOpeRunning = false;
            disConnectHomeDevice();
            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
        }catch (Exception e){
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                    "DeviceListScreen", "@disConnecIfBridge: Exception = "
                            + e.toString());
        }
    }

    /**
     * Same as the two-argument form but with no serial extra.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Reloads the current view. It restores the saved home device if the database still has it;
     * otherwise checkSRDevice(true) makes the first home-screen device the home.
     */
    private void manageListOnBack() {
        clearAllList();
        loadDeviceList(isEditGroup, groupName,selectedGroup);
        boolean isChange = false;
        if (homeSerialNumber != null
                && homeSerialNumber.length() > 0
                && appStorage.getDbhelper()
                .checkIsDeviceFound(homeSerialNumber)) {
            SecuRemoteSmart.home_screen_device_name = homeSerialNumber;
            SecuRemoteSmart.home_screen_device_alias = homeAlis;
        }else{
            isChange = true;
        }
        checkSRDevice(isChange);
    }
    /*
     * SRBridge, SR Device Connection check desable back button if there is no device found
     */
    private void checkSRDevice(boolean isNewDevice) {
        // The back button starts disabled and dimmed. It is enabled when any home-screen device
        // exists, or in group view. With neither, the info icon is shown and back is hidden, so
        // the user cannot leave with no device.
        txtback.setEnabled(false);
        txtback.setTextColor(getResources().getColor(R.color.colorNewDark));
        appStorage.homeScreenSRDeviceList = appStorage.getDbhelper().existSRDevicesList(false);
        if (appStorage.homeScreenSRDeviceList != null
                && appStorage.homeScreenSRDeviceList.size() > 0) {
            iv_info.setVisibility(View.GONE);
            txtback.setEnabled(true);
            txtback.setVisibility(View.VISIBLE);
            txtback.setTextColor(getResources().getColor(R.color.blue));
            if (isNewDevice) {
                SecuRemoteSmart.home_screen_device_name = appStorage.homeScreenSRDeviceList.get(0);
                SecuRemoteSmart.home_screen_device_alias = appStorage.getDbhelper().getAliasName(
                        appStorage.homeScreenSRDeviceList.get(0));
            }
        }else {
            if(isEditGroup) {
                iv_info.setVisibility(View.GONE);
                txtback.setEnabled(true);
                txtback.setVisibility(View.VISIBLE);
                txtback.setTextColor(getResources().getColor(R.color.blue));
            }else {
                iv_info.setEnabled(true);
                iv_info.setVisibility(View.VISIBLE);
                txtback.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause may already have unregistered the receiver; unregistering again throws
        // IllegalArgumentException, which is ignored here with any other exception.
        try {
            if (mGattUpdateReceiver != null) {
                unregisterReceiver(mGattUpdateReceiver);
            }
        } catch(IllegalArgumentException e){
        }catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        /*
         * Clear all List & fetch again data when you click on Back PRess..
         */
        try {
            // Any status-all poll is stopped first. The row lists are then emptied and set to
            // null; initScreen's clearAllList recreates them if the screen continues in the
            // all-devices view.
            if (appStorage.isStatusAll()) {
                disConnectAll();
            }
        } catch (Exception e) {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DeviceListScreen",
                    "@onBackPressed: Exception = " + e.toString());
        }
        if (groupDeviceList != null) {
            groupDeviceList.clear();
        }
        if (newNonStatusAlldeviceList != null) {
            newNonStatusAlldeviceList.clear();
        }
        if (newStatusAlldeviceList != null) {
            newStatusAlldeviceList.clear();
        }
        if (TotaldeviceListModelArrayList != null) {
            TotaldeviceListModelArrayList.clear();
        }
        groupDeviceList = null;
        newNonStatusAlldeviceList = null;
        newStatusAlldeviceList = null;
        TotaldeviceListModelArrayList = null;
        appStorage.setScanAllow(false);
        /*
         * Do because of popUp
         */
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
        /*
         * Fill group list here
         */
        if (isEditGroup) {
            txtGroupNotExists.setVisibility(View.GONE);
            //Go to group list here
            isEditGroup = false;
            // From group view, back returns to the full device list and the activity stays open.
            groupName = "";
            txtTitle.setText(getString(R.string.devices));
            initScreen();
            setListener();
        } else {
            // The saved home device is restored only if it still exists. Otherwise
            // checkSRDevice(true) chooses one and isSelectBridge tells the caller a change
            // happened. A home device that is still missing falls back to deviceNotFound.
            if (homeSerialNumber != null
                    && homeSerialNumber.length() > 0
                    && appStorage.getDbhelper()
                    .checkIsDeviceFound(homeSerialNumber)) {
                SecuRemoteSmart.home_screen_device_name = homeSerialNumber;
                if (homeAlis != null && homeAlis.length() > 0) {
                    SecuRemoteSmart.home_screen_device_alias = homeAlis;
                } else {
                    SecuRemoteSmart.home_screen_device_alias = appStorage.getDbhelper()
                            .getAliasName(homeSerialNumber);
                }
            }else {
                isSelectBridge = true;
                checkSRDevice(true);
            }
            if (SecuRemoteSmart.home_screen_device_name != null
                    && !appStorage.getDbhelper().checkIsDeviceFound(
                    SecuRemoteSmart.home_screen_device_name)) {
                isSelectBridge = true;
                deviceNotFound();
            }
            Intent intent1 = new Intent();
            boolean isbridge = false;

            // The home device is saved to preferences before the activity finishes. Since isbridge
            // is false here, the temporary home keys are written as empty strings.
            SharedPreferences.Editor editor = appStorage.getPreferences().edit();
            editor.putString("home_screen_device_name",
                    SecuRemoteSmart.home_screen_device_name);
            editor.putString("home_screen_device_alias",
                    SecuRemoteSmart.home_screen_device_alias);

            if (!isbridge) {
                editor.putString("home_serial_number_temp", "");
                editor.putString("home_alis_temp", "");
            }
            editor.apply();
            intent1.putExtra("isbridge", isbridge);
            intent1.putExtra("ischange", isSelectBridge);
            setResult(RESULT_OK, intent1);
            finish();
            super.onBackPressed();
        }
    }

    private void disConnectHomeDevice() {
        // Clears the shared serial globals and BDA's queue, then disconnects and closes its GATT.
        // It cancels the fail timer when both parts exist, stops scanning and marks BDA
        // disconnected. The shared Utils timer is cancelled even when BDA is null.
        Utils.REMOTE_DEVICE_SERIAL_NUMBER = "";
        Utils.CURRENT_SERIAL_NUMBER = "";
        if (SecuRemoteSmart.BDA != null) {
            SecuRemoteSmart.BDA.isOpeRunning = false;
            if (SecuRemoteSmart.BDA.operationQueue != null) {
                SecuRemoteSmart.BDA.operationQueue.clear();
            }
            /*
             * To disconnect
             */
            if (SecuRemoteSmart.BDA.getmBluetoothGatt() != null) {
                SecuRemoteSmart.BDA.getmBluetoothGatt().disconnect();
                if (SecuRemoteSmart.BDA.getmBluetoothGatt() != null) {
                    SecuRemoteSmart.BDA.getmBluetoothGatt().close();
                }
            }
            if (SecuRemoteSmart.BDA.failerTask != null
                    && SecuRemoteSmart.BDA.failTimer != null) {
                SecuRemoteSmart.BDA.failerTask.cancel();
                SecuRemoteSmart.BDA.failTimer.cancel();
            }
            SecuRemoteSmart.BDA.scanDeviceObject(false, false);
            SecuRemoteSmart.BDA.setmBluetoothGatt(null);
            SecuRemoteSmart.BDA.setConnected(false);
        }
        if (Utils.getTimer() != null) {
            Utils.getTimer().cancel();
        }
    }

    private void disConnectAll() {
        // Turns the status-all flags off. One disConnectAsync per serial runs on the shared thread
        // pool, so the disconnects run in parallel. The background LE scan is stopped and dropped
        // only when both its adapter and callback are set.
        try {
            isSelectBridge = true;
            appStorage.setIsStatusAll(false);
            isStatusAllRunning = false;
            for (int i = 0; i < newStatusAlldeviceList.size(); i++) {
                if (newStatusAlldeviceList.get(i).getSerialNo() != null
                        && newStatusAlldeviceList.get(i).getSerialNo().length() > 0) {
                    new disConnectAsync(newStatusAlldeviceList.get(i).getSerialNo()).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, "");
                }
            }
            if (sd1 != null) {
                if (sd1.mBluetoothAdapter != null && sd1.mLeScanCallback != null) {
                    sd1.mBluetoothAdapter.stopLeScan(sd1.mLeScanCallback);
                    sd1.mBluetoothAdapter = null;
                    sd1 = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the static disConnect for one serial off the main thread.
     */
    private class disConnectAsync extends AsyncTask<String, String, String> {
        String serial = "";

        disConnectAsync(String serial) {
            this.serial = serial;
        }

        @Override
        protected String doInBackground(String... params) {
            disConnect(serial);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Cancels the shared Utils timer, then closes the GATT of this serial's status-all actor,
     * cancels its fail timer and marks it disconnected. Nothing else changes when the actor or its
     * GATT is missing.
     */
    public static void disConnect(String Serial) {
        if (Utils.getTimer() != null) {
            Utils.getTimer().cancel();
        }
        PelmerenDeviceActor actor = SecuRemoteSmart.bdahasStatusAll.get(Serial);
        if (actor != null) {
            BluetoothGatt gatt = actor.getmBluetoothGatt();
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                if (actor.failerTask != null && actor.failTimer != null) {
                    actor.failerTask.cancel();
                    actor.failTimer.cancel();
                }
                actor.scanDeviceObject(false, false);
                actor.setmBluetoothGatt(null);
                actor.setConnected(false);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        ApacheUtils.printDebugLog(Log.INFO,"DeviceListScreen: onPause..");
        appStorage.setCurrentActivityState(false);
        if (appStorage.isStatusAll()) {
            disConnectAll();
        }
        // Only unregisters when a selection helper asked for it; the flags hand the
        // re-registration over to onResume.
        if (isReceiverUnRegister) {
            isReceiverRegister = true;
            isReceiverUnRegister = false;
            try {
                if (mGattUpdateReceiver != null) {
                    unregisterReceiver(mGattUpdateReceiver);
                }
            } catch (Exception e) {
            }
        }
    }
    /*
     * onResume
     */
    @Override
    protected void onResume() {
        // Marks the app active and, when onPause unregistered the receiver, registers it again
        // with the same two filters as onCreate.
        super.onResume();
        ApacheUtils.printDebugLog(Log.INFO,"DeviceListScreen: onResume..");
        appStorage.SRAppActive();
        appStorage.setCurrentActivityState(true);
        if (isReceiverRegister) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_STATUS_LOCK_DEVICE_LIST);
            intentFilter.addAction(ACTION_STATUS_UNLOCK_DEVICE_LIST);
            intentFilter.addAction(ACTION_STATUS_UNDEFINE_DEVICE_LIST);
            intentFilter.addAction(ACTION_STATUS_THUMB_DEVICE_LIST);
            intentFilter.addAction("com.pelmeren.hickorysmart.ACTION_UPDATE_DEVICE_GROUPS");
            registerReceiver(mGattUpdateReceiver, intentFilter);
            registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
        }
    }

    /**
     * Timeout task for one serial. It broadcasts the THUMB action, which setStatusAll turns into
     * status 0, and stops the background scan if one is running.
     */
    class StatusThumb extends TimerTask {
        private String SerialNumber = "";

        StatusThumb(String SerialNumber) {
            this.SerialNumber = SerialNumber;
        }

        @Override
        public void run() {
            try {
                broadcastUpdate(ACTION_STATUS_THUMB_DEVICE_LIST, SerialNumber);
                if (sd1 != null && sd1.mBluetoothAdapter != null && sd1.mLeScanCallback != null) {
                    sd1.mBluetoothAdapter.stopLeScan(sd1.mLeScanCallback);
                    sd1 = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a progress dialog and goes through the status-all rows off the main thread. A device
     * with a connected actor gets an immediate "Status" request. Any other device gets a 15-second
     * timeout, a listSerial entry and a geofence check. A scanner over the waiting serials then
     * starts.
     */
    class ScanDevices extends AsyncTask<String, String, String> {
        /**
         * This dialog shadows the activity's progressColors field, so dismissProgress never closes
         * it; only onPostExecute does.
         */
        private ProgressColors progressColors;

        @Override
        protected void onPreExecute() {
            try {
                progressColors = ProgressColors.show(DeviceListScreen.this, "Loading...", false,
                        false);
                progressColors.setCancelable(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                for (int i = 0; i < newStatusAlldeviceList.size(); i++) {
                    final String serial = newStatusAlldeviceList.get(i).getSerialNo();
                    if (serial != null && serial.length() > 0) {
                        if (SecuRemoteSmart.bdahasStatusAll.get(serial) != null
                                && SecuRemoteSmart.bdahasStatusAll.get(serial).isConnected()) {
                            SecuRemoteSmart.bdahasStatusAll.get(serial)
                                    .deviceIsReadyForCommunication("Status", null);
                        } else {
                            // Each waiting device gets its own Timer, kept in mStatusAllTimerLst
                            // by serial; timerStatusAll and mStatusThumb only keep the last one.
                            timerStatusAll = new Timer();
                            mStatusThumb = new StatusThumb(serial);
                            timerStatusAll.schedule(mStatusThumb, 15000);
                            mStatusAllTimerLst.put(serial, timerStatusAll);
                            listSerial.add(serial);
                            getStatusAll(i);
                        }
                    }
                }
                // Any earlier scanner is stopped before a new ScanDevicesInBackground is made for
                // all serials without a connection.
                if (listSerial.size() > 0) {
                    if (sd1 != null && sd1.mBluetoothAdapter != null) {
                        sd1.mBluetoothAdapter.stopLeScan(sd1.mLeScanCallback);
                        sd1 = null;
                    }
                    sd1 = new ScanDevicesInBackground(appStorage, listSerial, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (progressColors != null && progressColors.isShowing()) {
                    progressColors.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    private void playSound(final int sound) {
    }

    // Widest item view of the adapter, used as the popup content width
    private int measureContentWidth(ListAdapter listAdapter) {
        // One item view per view type is reused, and each row is measured with unspecified width
        // and height; the largest measured width is returned, and 0 for an empty adapter. Each
        // getView call here also advances isPopCount.
        ViewGroup mMeasureParent = null;
        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;
        final ListAdapter adapter = listAdapter;
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int positionType = adapter.getItemViewType(i);
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }
            if (mMeasureParent == null) {
                mMeasureParent = new FrameLayout(this);
            }
            itemView = adapter.getView(i, itemView, mMeasureParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            final int itemWidth = itemView.getMeasuredWidth();
            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }
        return maxWidth;
    }

    /**
     * Maps a serial prefix to a sort and header order. Prefixes are tested in sequence, so each
     * serial takes the first match; "SRD-11A" gives 16, and any unknown prefix gives 0, which
     * sorts first in sortingDeviceList.
     */
    public int getDeviceDisplayOrder(String serialNumber) {
        if (serialNumber.startsWith("RAS")) {
            return 1;
        } else if (serialNumber.startsWith("DOOR-33")) {
            return 2;
        } else if (serialNumber.startsWith("SRB-44") || serialNumber.startsWith("SRG-01")) {
            return 3;
        } else if (serialNumber.startsWith("DEVKIT")) {
            return 4;
        } else if (serialNumber.startsWith("PAD")) {
            return 5;
        } else if (serialNumber.startsWith("SRS-01")) {
            return 6;
        } else if (serialNumber.startsWith("SRP-01")) {
            return 7;
        } else if (serialNumber.startsWith("SRP-00")) {
            return 8;
        } else if (serialNumber.startsWith("SRS-00")) {
            return 9;
        } else if (serialNumber.startsWith("SRL-01")) {
            return 11;
        } else if (serialNumber.startsWith("PDQ-00")) {
            return 12;
        } else if (serialNumber.startsWith("SRB-33")) {
            return 13;
        } else if (serialNumber.startsWith("SRD-01")) {
            return 14;
        } else if (serialNumber.startsWith("SRE-01")) {
            return 15;
        }else if (serialNumber.startsWith("SRD-11")) {
            return 16;
        }else if (serialNumber.startsWith("SRD-22")) {
            return 17;
        }else if (serialNumber.startsWith("SRD-33")) {
            return 18;
        }else if (serialNumber.startsWith("SRE-02")) {
            return 19;
        }else if (serialNumber.startsWith("SAF-11")) {
            return 20;
        }else if (serialNumber.startsWith("SAF-22")) {
            return 21;
        }else {
            return 0;
        }
    }

    /**
     * Serials waiting for the background scanner in the current status-all run.
     */
    ArrayList<String> listSerial = null;

    /**
     * Guarantees all four row lists exist and are empty, reusing existing instances where there
     * are any. loadDeviceList and setSRDevicelist rely on them being non-null.
     */
    public void clearAllList() {
        if (newStatusAlldeviceList == null) {
            newStatusAlldeviceList = new ArrayList<>();
        } else {
            newStatusAlldeviceList.clear();
        }
        if (newNonStatusAlldeviceList == null) {
            newNonStatusAlldeviceList = new ArrayList<>();
        } else {
            newNonStatusAlldeviceList.clear();
        }
        if (groupDeviceList == null) {
            groupDeviceList = new ArrayList<>();
        } else {
            groupDeviceList.clear();
        }
        if (TotaldeviceListModelArrayList == null) {
            TotaldeviceListModelArrayList = new ArrayList<>();
        } else {
            TotaldeviceListModelArrayList.clear();
        }
    }

    /*
    * Asks before deleting a group
    */
    private void showWarningDialog(String title,String message, final String deleteExistGroup,
                                  final boolean isDevicelistDelete) {
        // "$GroupName$" in the message is replaced by the group name. Yes deletes the group in the
        // database and then rebuilds the list or leaves group view via onBackPressed; No only
        // closes the dialog, which cannot be dismissed otherwise.
        dialog = new Dialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        dialog.setCancelable(false);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.dialog_content);
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        Button btnDetail = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
        txtTitle.setText(title);
        txtMessage.setText(message.replace("$GroupName$",deleteExistGroup));
        btnDetail.setText(getString(R.string.smart_no));
        btnOk.setText(getString(R.string.smart_yes));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                appStorage.getDbhelper().inserUpdateDeleteGroup(true, false, deleteExistGroup, null,0);
                if(isDevicelistDelete){
                    initScreen();
                }else {
                    onBackPressed();
                }
            }
        });
        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * True from performStatusAll until stopStatusAll or disConnectAll; while set, group-update
     * broadcasts do not rebuild the list.
     */
    boolean isStatusAllRunning = false;
    /**
     * Group chosen in the spinner; null means "Group : All". initScreen uses it to restore the
     * selection after a rebuild.
     */
    GroupInfo selectedGroup = null;
    /*
     * ProgressBar Section here
    */
    private void performProgressBar() {
        // Shows at most one connecting dialog at a time. The bridge message is used when the home
        // serial starts with "SRB-33", the device message otherwise. The home serial must not be
        // null.
        if (progressColors == null || !progressColors.isShowing()) {
            if (SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
                showProgressBar(Utils.getMessagesByKey(
                        messagesModelProgress.getMessages(), "smart_progrss_connecting_bridge")
                        .getValueBridge(), true);
            } else {
                showProgressBar(Utils.getMessagesByKey(
                        messagesModelProgress.getMessages(), "smart_progrss_connecting")
                        .getValueDevice(), true);
            }
        }

    }

    private void showProgressBar(String progressMeg, boolean isShowCancel) {
        String str;
        // The alias goes into the third argument of getAlisWithSRMessage for "SRB-33" home devices
        // and the second otherwise; without an alias the message is used as is.
        if (SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
            if (SecuRemoteSmart.home_screen_device_alias != null
                    && SecuRemoteSmart.home_screen_device_alias.length() > 0) {
                str = Messages.getAlisWithSRMessage(true, "",
                        SecuRemoteSmart.home_screen_device_alias, progressMeg);
            } else {
                str = progressMeg;
            }
        } else {
            if (SecuRemoteSmart.home_screen_device_alias != null
                    && SecuRemoteSmart.home_screen_device_alias.length() > 0) {
                str = Messages.getAlisWithSRMessage(true,
                        SecuRemoteSmart.home_screen_device_alias, "", progressMeg);
            } else {
                str = progressMeg;
            }
        }
        progressColors = ProgressColors.show(this, str, false, isShowCancel);
    }
    private void displayAlert(String title,String msg,boolean isSingleButton) {
        // The alert is a separate DialogActivity started in a new task, and only while the app is
        // marked running; otherwise nothing is shown.
        if (appStorage.isAppRunning()) {
            Intent notificationActivityIntent = new Intent(this,
                    DialogActivity.class);
            notificationActivityIntent
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", title);
            notificationActivityIntent.putExtra("Content", msg);
            notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
            startActivity(notificationActivityIntent);
        }
    }
    /*
    * Call back for Fingerprint in Delete section
    */
    @Override
    public void onValidateCompleted(boolean isValidated, String errorMsg) {
        // Passes the fingerprint login result to the current delete flow; with no delete in
        // progress the result is dropped.
        if(mDeleteSRDevice != null){
            mDeleteSRDevice.onValidateCompleted(isValidated, errorMsg);
        }
    }
}
