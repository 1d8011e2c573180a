/*
 * Shows the stored devices in an expandable list under up to two headers, filtered by a group
 * spinner and a search box. From the list the user can pick the home device, hide, rename or
 * delete a device, or open one for firmware work. Picking a device drops the connection held in
 * the static BDA, writes the new home serial and alias to the static fields and shared
 * preferences, and finishes with an "ischange" result. The popup's Status All action starts a
 * background task that queries or scans every status-capable device. One broadcast receiver feeds
 * each reported state back into the rows. The static timer map, the serial list and the background
 * scanner are shared by that task, its timer tasks and onPause.
 */
package com.pelmeren.securemotesmartapp.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.PopMenuAdapter;
import com.pelmeren.securemotesmartapp.adapter.SRDeviceListAdapter;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.PelmerenDeviceActor;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.IntGoogleApiClient;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.ScanDevicesInBackground;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.main.AboutSRDevice;
import com.pelmeren.securemotesmartapp.main.AddSRDeviceScreen;
import com.pelmeren.securemotesmartapp.main.DeleteSRDevice;
import com.pelmeren.securemotesmartapp.main.DialogActivity;
import com.pelmeren.securemotesmartapp.main.SRDeviceNameSettings;
import com.pelmeren.securemotesmartapp.main.SRSmartSettingsActivity;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.DeviceListModel;
import com.pelmeren.securemotesmartapp.model.DeviceTypeOperable;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.PopupMenuModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.wrappers.GroupInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is used for display list of devices, filterable by group.
 */
public class SRDeviceListActivity extends AppCompatActivity implements DeleteSRDevice.listRefresh, ValidateLogin.OnvalidateSuccessListener {
    private static final String TAG = SRDeviceListActivity.class.getSimpleName();
    /**
     * Application-wide storage.
     */
    private SecuRemoteSmartApp appStorage;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; each must
     * stay distinct from the others and from the literal codes 27, 1111 and 2001 used elsewhere in
     * this class.
     */
    private static final int ABOUT_DEVICE_CALLBACK = 7777;
    private static final int SRDEVICESETTING_CALLBACK = 2222;
    private static final int DEVICE_NAME_CALLBACK = 4444;
    private static final int DEVICE_DELETE_CALLBACK = 5555;
    private static final int HIDESHOW_DEVICE_CALLBACK = 8888;
    private ExpandableListView listView;
    /**
     * Flat list of every row built by the last prepareData call, across both headers. It keeps
     * insertion order, and Status All and stopStatusAll iterate over it.
     */
    private ArrayList<DeviceListModel> deviceListData;
    /**
     * Header groups handed to the adapter: products first, then network devices, with empty
     * headers removed, so index 0 is not always the products header.
     */
    private ArrayList<DeviceTypeOperable> deviceType;
    private SRDeviceListAdapter mAdapter;
    private MessagesModel messagesModel;
    /**
     * Server-supplied message sets for shared texts, progress and toast texts, and this screen;
     * entries are looked up by key through Utils.getMessagesByKey.
     */
    private MessagesModel messagesModelProgress, messagesModelScreen;
    private Dialog dialog;
    /**
     * Devices taking part in the current Status All run. Broadcast results are matched to these
     * rows by serial, and disConnectAll walks this list; it stays null until performStatusAll has
     * filled it.
     */
    ArrayList<DeviceListModel> statusAllDevice;
    /**
     * Holds only the most recent timeout timer created by ScanDevices; every timer of a run is
     * also kept in mStatusAllTimerLst under its serial.
     */
    Timer timerStatusAll;
    private ProgressColors progressColors;

    /**
     * Home device to restore when the list closes; blank when init finds the current home device
     * to be a non-home-screen device. manageListOnBack restores it only if the database still
     * holds that serial.
     */
    private String homeSerialNumber = "";
    private String homeAlis = "";
    /**
     * Status All result actions, each carrying the device serial in the errorCode extra;
     * updateSmartReceive maps unlock to status 1, lock to 2, undefined to 3 and thumb, sent by the
     * 15-second StatusThumb timeout, to 0.
     */
    public static final String ACTION_STATUS_LOCK_DEVICE_LIST = "com.pelmeren.hickorysmart.ACTION_STATUS_LOCK_DEVICE_LIST";
    public static final String ACTION_STATUS_UNLOCK_DEVICE_LIST = "com.pelmeren.hickorysmart.ACTION_STATUS_UNLOCK_DEVICE_LIST";
    public static final String ACTION_STATUS_UNDEFINE_DEVICE_LIST = "com.pelmeren.hickorysmart.ACTION_STATUS_UNDEFINE_DEVICE_LIST";
    public static final String ACTION_STATUS_THUMB_DEVICE_LIST = "com.pelmeren.hickorysmart.ACTION_STATUS_THUMB_DEVICE_LIST";
    //for popupmenu
    private ListPopupWindow popupWindow;
    private PopMenuAdapter popMenuAdapter;
    private ArrayList<PopupMenuModel> menuData;
    /**
     * Static, so it outlives this activity instance; it maps each serial to its timeout timer and
     * is cleared at the start of every Status All run.
     */
    public static HashMap<String, Timer> mStatusAllTimerLst = null;
    /**
     * Static flag that makes manageListOnBack disconnect, pick the home device again and report
     * ischange as true. onCreate resets it; hiding a device, an auto-unlock refresh, a missing
     * home device or disConnectAll sets it.
     */
    public static boolean isSelectBridge = false;
    private ArrayList<GroupInfo> groupList;
    private Spinner spiGroup;
    private EditText edtSearch;

    /**
     * True from the start of Status All until stopStatusAll or disConnectAll; while true,
     * group-update broadcasts do not rebuild the list, so spinning rows keep their state.
     */
    boolean isStatusAllRunning = false;
    public DeleteSRDevice mDeleteSRDevice;
    private static final String APPADUIO = "AppAudio";
    private static final String HOMESCREEN_DEVICE = "home_screen_device_name";
    private static final String HOMESCREEN_DEVICE_ALIAS = "home_screen_device_alias";
    private static final String HOMESCREEN_SERIALNO_TEMP = "home_serial_number_temp";
    /**
     * Serials that were not connected when Status All ran; they are handed to
     * ScanDevicesInBackground and cleared before each run.
     */
    ArrayList<String> listSerial = null;
    public StatusThumb mStatusThumb = null;
    /**
     * Shared background LE scanner; ScanDevices replaces it, and disConnectAll or the first
     * StatusThumb that fires stops it and clears the field.
     */
    ScanDevicesInBackground scanDevicesInBackground = null;
    /**
     * Set once Status All has started; from then on, updateSmartReceive treats broadcasts as
     * status results and skips the connect, audit and error branches.
     */
    private boolean isActionPerformed = false;

    /**
     * The mgatt update receiver.
     */
    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every registered action, from the status and group-update actions and the filter
            // from Utils.makeGattUpdateIntentFilter, goes through updateSmartReceive on the main
            // thread.
            String action = intent.getAction();
            ApacheUtils.printDebugLog(Log.INFO, "DeviceList ACTION=" + action);
            updateSmartReceive(action, intent);
        }
    };

    /**
     * isReceiverUnRegister asks the next onPause to unregister the receiver; onPause then sets
     * isReceiverRegister so that onResume registers it again. Both start false, so a plain pause
     * and resume keeps the registration made in onCreate.
     */
    private boolean isReceiverUnRegister = false;
    private boolean isReceiverRegister = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Route uncaught exceptions to the app's handler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_srdevice_list);
        // Published so other code can reach the active screen; it is set back to this activity
        // after the about and settings screens return.
        SecuRemoteSmart.currentActivityContext = this;
        messagesModelScreen = SecuRemoteSmartApp
                .get(this).getScreenMessages(
                        "DeviceListScreen");
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages(
                "commonMessages");

        messagesModelProgress = SecuRemoteSmartApp.get(this)
                .getScreenMessages("ProgressAndToast");
        // Each new list screen starts with no pending home-device change.
        isSelectBridge = false;
        appStorage = (SecuRemoteSmartApp) getApplicationContext();

        // The map is static, so it is created only once per process; later instances reuse it and
        // clear it per run.
        if (mStatusAllTimerLst == null) {
            mStatusAllTimerLst = new HashMap<String, Timer>();
        }
        if (listSerial == null) {
            listSerial = new ArrayList<String>();
        }


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_STATUS_LOCK_DEVICE_LIST);
        intentFilter.addAction(ACTION_STATUS_UNLOCK_DEVICE_LIST);
        intentFilter.addAction(ACTION_STATUS_UNDEFINE_DEVICE_LIST);
        intentFilter.addAction(ACTION_STATUS_THUMB_DEVICE_LIST);
        intentFilter.addAction("com.pelmeren.hickorysmart.ACTION_UPDATE_DEVICE_GROUPS");
        // The same receiver is registered for two filters; onDestroy unregisters it, and onPause
        // may unregister it when isReceiverUnRegister is set.
        registerReceiver(mGattUpdateReceiver, intentFilter);
        registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
        // init must come after appStorage is assigned because it reads the groups from the
        // database; the list itself is built by the spinner's selection listener, not here.
        init();
    }

    /**
     * This method is used to set data in adapter to populate in list.
     */
    private void setDataAdapter() {
        // Each call builds a new adapter over deviceType and replaces the old one, so any search
        // filter set on the previous adapter no longer applies. Only the first remaining header is
        // expanded, and only when it has rows.
        mAdapter = new SRDeviceListAdapter(SRDeviceListActivity.this, deviceType);
        listView.setAdapter(mAdapter);
        if (!deviceType.get(0).getDeviceList().isEmpty()) {
            listView.expandGroup(0);
        }
    }

    /**
     * This method is used to create hierarchy of header for populating in adapter.
     */
    private void prepareData(String selectGroup) {
        // Rebuilds both headers from the database on every call. A blank or "All" value loads
        // every visible device model; any other value loads serials from existSRDevicesList for
        // the spinner's selected GroupInfo, so the string only picks the branch. Each row gets its
        // alias, status 0 and no spinner, plus a badge count of 1 when its serial is in the
        // firmware-upgrade set; Messages.isNonOperableDeviece sends it to the network header and
        // all others go to products.
        deviceListData = new ArrayList<>();
        deviceType = new ArrayList<>();
        DeviceTypeOperable type1 = new DeviceTypeOperable();
        type1.setGroupName(getString(R.string.lable_products));
        deviceType.add(type1);
        DeviceTypeOperable type2 = new DeviceTypeOperable();
        type2.setGroupName(getString(R.string.lable_network_device));
        deviceType.add(type2);
        List<DeviceListModel> existlist = null;
        // Example: "all" in any letter case, or a string of only spaces, takes the all-devices
        // branch.
        if (selectGroup.trim().length() == 0 || selectGroup.equalsIgnoreCase("All")) {
            existlist = appStorage.getDbhelper().getAllDeviceVisibleList();
            if (existlist != null && !existlist.isEmpty()) {
                for (DeviceListModel deviceListModel : existlist) {
                    deviceListModel.setLogicalName(appStorage.getDbhelper().getAliasName(deviceListModel.getSerialNo()));
                    deviceListModel.setHeader(false);
                    deviceListModel.setGroup(false);
                    deviceListModel.setRotating(false);
                    deviceListModel.setStatus(0);
                    // A null or empty upgrade set means no badge is set here; a device not in the
                    // set keeps whatever badge count its model already carries.
                    if (appStorage.getFirmwareUpgradeDevices() != null) {
                        if (!appStorage.getFirmwareUpgradeDevices().isEmpty()) {
                            if (appStorage.getFirmwareUpgradeDevices().contains(deviceListModel.getSerialNo())) {
                                deviceListModel.setFirmBadgeCount(1);
                            }
                        }

                    }
                    if (Messages.isNonOperableDeviece(deviceListModel.getSerialNo())) {
                        type2.addDevice(deviceListModel);
                    } else {
                        type1.addDevice(deviceListModel);
                    }

                    // deviceListData keeps the unsorted order; only the per-header lists are
                    // sorted by name.
                    deviceListData.add(deviceListModel);
                }
            }

        } else {
            // The spinner holds the server groups, whose members are in DevicesGroup.
            List<String> list = appStorage.getDbhelper().existSRDevicesList(true, (GroupInfo) spiGroup.getSelectedItem());
            if (list != null && !list.isEmpty()) {

                for (String s : list) {
                    ApacheUtils.printDebugLog(Log.INFO, "searil no=" + s);
                    DeviceListModel deviceListModel = new DeviceListModel();
                    deviceListModel.setLogicalName(appStorage.getDbhelper().getAliasName(s));
                    deviceListModel.setSerialNo(s);
                    deviceListModel.setHeader(false);
                    deviceListModel.setGroup(false);
                    deviceListModel.setRotating(false);
                    deviceListModel.setStatus(0);
                    if (appStorage.getFirmwareUpgradeDevices() != null) {
                        if (!appStorage.getFirmwareUpgradeDevices().isEmpty()) {
                            if (appStorage.getFirmwareUpgradeDevices().contains(deviceListModel.getSerialNo())) {
                                deviceListModel.setFirmBadgeCount(1);
                            }
                        }

                    }

                    if (Messages.isNonOperableDeviece(s)) {
                        type2.addDevice(deviceListModel);
                    } else {
                        type1.addDevice(deviceListModel);
                    }

                    deviceListData.add(deviceListModel);

                }
            }
        }
        // Empty headers are removed so the adapter shows no blank group. Products is removed first
        // from index 0, and the size check then lets index 1 mean the network header only while
        // both remain. Example: products empty and network with 3 rows, so products is removed,
        // the size becomes 1 and network stays.
        if (!type1.getDeviceList().isEmpty()) {
            Collections.sort(type1.getDeviceList(), new DeviceListModel.DeviceSortByName());
        } else if (deviceType.size() >= 1) {
            deviceType.remove(0);
        }
        if (!type2.getDeviceList().isEmpty()) {
            Collections.sort(type2.getDeviceList(), new DeviceListModel.DeviceSortByName());
        } else if (deviceType.size() == 2) {
            deviceType.remove(1);
        }

        // With nothing to show, the hide/show screen opens instead, and the previous adapter stays
        // on the list.
        if (deviceListData.size() == 0) {
            gotoHideShowDeviceList();
        } else {
            setDataAdapter();
        }
    }


    /**
     * This method is used to initialize the component .
     */
    private void init() {
        // Wires the views once: the group spinner with "All" ahead of the stored DeviceGroup
        // entries, the back and menu buttons, the child-click handler and the search box. It then
        // records the home device to restore later, blanking it when
        // Messages.isNonHomeScreenDevice accepts the current home serial.
        spiGroup = findViewById(R.id.sp_group);
        groupList = new ArrayList<>();
        addFirstGroup();
        groupList.addAll(appStorage.getDbhelper().getGroupList("DeviceGroup", null, false));
        ApacheUtils.printDebugLog(Log.INFO, "groupList=" + groupList.size());
        ArrayAdapter<GroupInfo> adapter = new ArrayAdapter<GroupInfo>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, groupList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spiGroup.setAdapter(adapter);

        // Position 0 is the "All" entry from addFirstGroup, so it passes an empty string. Other
        // positions pass the group name, which prepareData only tests for blank or "All" before it
        // reads the selected GroupInfo itself.
        spiGroup.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String item = groupList.get(position).getGroupName();
                if (position == 0) {
                    prepareData("");
                } else {
                    prepareData(item);
                }
                ((TextView) view).setTextColor(Color.BLACK);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        listView = findViewById(R.id.setting_for_ras_list);
        findViewById(R.id.title_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageListOnBack();
            }
        });

        findViewById(R.id.img_manage_devices).setOnClickListener(new View.OnClickListener() {
            /**
             * on click of List Menu this method will call
             * @param v
             */
            @Override
            public void onClick(View v) {
                showListMenu(v);
            }
        });

        settingListViewListener();
        edtSearch = findViewById(R.id.edt_search);
        searchDevice();
        // Make the check for Hiding the SR Or Operable Devices

        if (Messages.isNonHomeScreenDevice(SecuRemoteSmart.home_screen_device_name.trim())) {
            homeSerialNumber = "";
            homeAlis = "";
        } else {
            homeSerialNumber = SecuRemoteSmart.home_screen_device_name;
            homeAlis = SecuRemoteSmart.home_screen_device_alias;
        }

    }

    /**
     * Must run before the database groups are added, so that "All" sits at spinner position 0 as
     * the selection listener expects.
     */
    private void addFirstGroup() {
        GroupInfo firsItem = new GroupInfo();
        firsItem.setGroupName("All");
        groupList.add(firsItem);
    }

    /**
     * Filters the current adapter as the user types. The text is trimmed, so spaces alone clear
     * the filter. After a non-empty filter, expandAll runs 50 ms later on the UI thread and reads
     * the group count after filtering; clearing the filter does not re-expand the groups.
     */
    private void searchDevice() {
        edtSearch.clearFocus();
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("Test", "onTextChanged: " + s.toString());
                if (s.toString().trim().length() > 0) {
                    mAdapter.filterData(s.toString().trim());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    expandAll();
                                }
                            });

                        }
                    }, 50);

                } else {
                    mAdapter.filterData("");
                }
            }
        });
    }


    private void settingListViewListener() {
        // Returning false keeps the list's default expand and collapse behaviour when a header is
        // tapped.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            /**This method is used to navigate the screen after operation done.
             *
             * @param parent
             * @param v
             * @param groupPosition
             * @param childPosition
             * @param id
             * @return
             */
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                String alis = "";
                ApacheUtils.printDebugLog(Log.WARN, "groupPosition clicked " + groupPosition);
                ApacheUtils.printDebugLog(Log.WARN, "childPosition clicked " + childPosition);
                // The row is read from the adapter's data at the clicked group and child
                // positions, not from deviceType.
                DeviceListModel deviceListModel = mAdapter.getAllData().get(groupPosition).getDeviceList().get(childPosition);
                boolean ischange = false;
                // Tapping the device that is already home skips the switch entirely: no
                // disconnect, no account lookup and no toast, and ischange becomes true only if
                // BDA exists and is disconnected.
                if (!deviceListModel.getSerialNo().equalsIgnoreCase(SecuRemoteSmart.home_screen_device_name)) {
                    appStorage.isAskDeveloperPIN = false;
                    appStorage.isCheckValidation = false;
                    // Before switching, an active connection on the current home device is torn
                    // down: its queue is emptied and isOpeRunning cleared, so nothing queued runs
                    // against the new device. A failure is only written to the app's log file, and
                    // the switch still goes ahead.
                    if (SecuRemoteSmart.BDA != null) {
                        SecuRemoteSmart.BDA.scanDeviceObject(false, false);
                        if (SecuRemoteSmart.BDA.isConnected()) {
                            if (SecuRemoteSmart.BDA.isSoundPlay()) {
                                SecuRemoteSmart.BDA.setSoundPlay(false);
                                boolean isAudio = appStorage.getDbhelper().getIntFieldConnectedDevice(APPADUIO, SecuRemoteSmart.home_screen_device_name) == 1 ? true : false;
                                if (isAudio)
                                    playSound(R.raw.disconnect);
                            }
                            if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.operationQueue != null) {
                                SecuRemoteSmart.BDA.operationQueue.clear();
                            }
                            SecuRemoteSmart.BDA.isOpeRunning = false;
                            try {
                                disConnectHomeDevice();
                            } catch (final Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DeviceListScreen", "@Select SR Device: Exception = " + e.toString());
                            }
                        }
                    }
                    // Admin details follow the chosen device's account. A validated account with
                    // remember status 1 restores its admin id and account id and marks the admin
                    // validated. A status below 1, or an account that is not validated, clears
                    // them. A status above 1 leaves them unchanged.
                    String accountId = appStorage.getDbhelper().getAccountIDFromSerialNumber(deviceListModel.getSerialNo());
                    boolean isAccountValidated = appStorage.getDbhelper().isValidatedAccount(accountId);
                    if (isAccountValidated) {
                        int status = appStorage.getDbhelper().getRememberStatus(accountId);
                        if (status < 1) {
                            appStorage.resetAdminDetails();
                        }
                        if (status == 1) {
                            String adminId = appStorage.getDbhelper().getAdminIdValidatedAccounts(accountId);
                            appStorage.setAdminId(adminId);
                            appStorage.setAccountId(accountId);
                            appStorage.setAdminValidated(true);
                        }
                    } else {
                        appStorage.resetAdminDetails();
                    }
                    // May start the settings screen for SRD-01 serials before this screen
                    // finishes.
                    selectedSRDeviceManage(deviceListModel.getSerialNo(), deviceListModel.getLogicalName());
                    // The toast names the alias when there is one and otherwise shows the bare
                    // message; " SR Device" is appended in both cases.
                    if (deviceListModel.getLogicalName() != null && deviceListModel.getLogicalName().length() > 0) {
                        alis = Messages.getAlisWithMessage(false, deviceListModel.getLogicalName(), Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_selected_default_srdevice").getValueDevice());
                    } else {
                        alis = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_selected_default_srdevice").getValueDevice();
                    }
                    alis = alis + " SR Device";
                    ApacheUtils.showToast(SRDeviceListActivity.this, alis, Toast.LENGTH_SHORT);
                    ischange = true;
                }
                // ischange is also true whenever BDA exists but is not connected, even when the
                // same device was tapped.
                if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isConnected()) {
                    ischange = true;
                }
                // The result goes back to the caller at once and this screen closes.
                Intent intent = new Intent();
                intent.putExtra("ischange", ischange);
                setResult(Activity.RESULT_OK, intent);
                finish();
                return true;
            }
        });
    }

    /**
     * this method is used to show menu
     *
     * @param clickview
     */
    private void showListMenu(View clickview) {


        // Any open popup is dismissed first, so only one is ever shown. The three entries are
        // added in a fixed order that onItemClickPopup matches by position: add device, Status All
        // and hide/show. Status All is disabled when getListOfStatusDevice finds no device, and
        // the width comes from measureContentWidth.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        menuData = new ArrayList<>();
        PopupMenuModel menuSRDevice = new PopupMenuModel(getString(R.string.smart_add_sr_device), R.drawable.adddevice, false);
        menuData.add(menuSRDevice);
        PopupMenuModel menuStatusAll = new PopupMenuModel("Status All", R.drawable.statusall, false);
        if (getListOfStatusDevice(deviceListData).isEmpty())
            menuStatusAll.setDisable(true);
        menuData.add(menuStatusAll);
        PopupMenuModel menuHideShow = new PopupMenuModel(getString(R.string.lbl_hide_show_devices), R.drawable.ic_hide_devices, false);
        menuData.add(menuHideShow);
        popupWindow = new ListPopupWindow(SRDeviceListActivity.this);
        popMenuAdapter = new PopMenuAdapter(SRDeviceListActivity.this, menuData);
        popupWindow.setListSelector(getResources().getDrawable(R.drawable.transparent_img));
        popupWindow.setAnchorView(clickview);
        popupWindow.setAdapter(popMenuAdapter);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentWidth(measureContentWidth(popMenuAdapter));
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                onItemClickPopup(position);
            }
        });
        popupWindow.setVerticalOffset(30);
        popupWindow.show();
    }

    /**
     * This method is used to when user select the option of popup
     *
     * @param pos
     */
    private void onItemClickPopup(int pos) {
        // Positions must follow the order in which showListMenu adds entries; any other position
        // does nothing.
        if (pos == 0) {
            setupDevice();
        } else if (pos == 1) {
            performStatusAll();
        } else if (pos == 2) {
            gotoHideShowDeviceList();
        }
    }

    /**
     * this method is used to navigate to hide show list
     */
    private void gotoHideShowDeviceList() {
        // The result comes back under HIDESHOW_DEVICE_CALLBACK, and onActivityResult then rebuilds
        // the list.
        Intent intent = new Intent(this, HideShowDeviceListActivity.class);
        startActivityForResult(intent, HIDESHOW_DEVICE_CALLBACK);
    }

    /**
     * this method is used to add device
     */
    private void setupDevice() {
        ApacheUtils.printDebugLog(Log.INFO, "setupDevice");
        // Request code 1111 has no case in onActivityResult.
        Intent intentSetup = new Intent(this, AddSRDeviceScreen.class);
        intentSetup.putExtra("isalreadyaddedsrdevice", true);
        intentSetup.putExtra("BackButton", true);
        startActivityForResult(intentSetup, 1111);
    }

    /**
     * this method is used to start status all
     */
    private void performStatusAll() {
        // Requires Bluetooth to be on; otherwise it asks the system to enable it with request code
        // 2001 and starts nothing. When Bluetooth is on, it marks Status All active both in
        // appStorage and here, takes the status-capable devices, spins each row whose
        // bdahasStatusAll entry is missing or disconnected, disables the menu entry, clears the
        // previous run's timers and serials, and hands the list to ScanDevices.
        ApacheUtils.printDebugLog(Log.INFO, "performeStatusAll");
        if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
            appStorage.setIsStatusAll(true);
            isStatusAllRunning = true;
            statusAllDevice = getListOfStatusDevice(deviceListData);
            ApacheUtils.printDebugLog(Log.WARN, "status command device=" + statusAllDevice.size());
            if (!statusAllDevice.isEmpty()) {
                if (!isStatusAllRunning)
                    Utils.setHashconnectedbda(appStorage.getDbhelper().getConnectedDeviceInfo(false, ""));
                // Connected devices keep their rows still here; ScanDevices sends them the Status
                // command directly.
                for (DeviceListModel model : statusAllDevice) {
                    if (SecuRemoteSmart.bdahasStatusAll.get(model.getSerialNo()) != null) {
                        if (!SecuRemoteSmart.bdahasStatusAll.get(model.getSerialNo()).isConnected()) {
                            model.setRotating(true);
                        }
                    } else {
                        model.setRotating(true);
                    }
                }
                // menuData and popMenuAdapter come from showListMenu, which opened the popup that
                // led here, so they are set.
                menuData.get(1).setDisable(true);
                popMenuAdapter.notifyDataSetChanged();
                // From now on, updateSmartReceive routes broadcasts to setStatusAll.
                isActionPerformed = true;
                mAdapter.notifyDataSetChanged();
                if (mStatusAllTimerLst != null) {
                    // ScanDevices fills both collections again for each device that is not
                    // connected.
                    mStatusAllTimerLst.clear();
                }
                if (listSerial != null) {
                    listSerial.clear();
                }
                ScanDevices scanDevices = new ScanDevices(statusAllDevice);
                scanDevices.execute("");
            }
        } else {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 2001);
        }
    }


    /**
     * Measures each popup row with unspecified width and height and returns the widest, so the
     * popup fits its longest label. One FrameLayout is created lazily as the measuring parent, and
     * a row view is reused as convertView until the view type changes. An empty adapter gives 0.
     * Example: rows measuring 180, 240 and 200 px give 240.
     */
    private int measureContentWidth(ListAdapter listAdapter) {
        ViewGroup mMeasureParent = null;
        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;

        final ListAdapter adapter = listAdapter;
        final int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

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
     * This method is used to when user want to delete the device.
     *
     * @param item
     */
    public void onTapDelete(DeviceListModel item) {
        // Builds the warning from the "smart_deleting_srdevice" message, replacing "$SRDevice$" in
        // the title and working the alias into the title and text when there is one. The serial
        // then goes to a new DeleteSRDevice, kept in mDeleteSRDevice so that later activity
        // results and validation callbacks reach it.
        ApacheUtils.printDebugLog(Log.INFO, "onTapDelete");
        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_deleting_srdevice");
        String title = serverMessages.getHeader().replace("$SRDevice$", "SR Device");

        String meg = serverMessages.getValueDevice();
        String alis = item.getLogicalName();
        if (alis != null && alis.length() > 0) {
            title = Messages.getAlisWithMessage(false, alis, title);
            meg = Messages.getAlisWithMessage(false, alis, meg);
        }
        mDeleteSRDevice = new DeleteSRDevice(SRDeviceListActivity.this, item.getSerialNo(), alis, true);
        mDeleteSRDevice.showDeleteWarningDialog(title, meg);
    }

    /**
     * This method is used to when user want to change the name of device
     *
     * @param item
     */
    public void onTapEdit(DeviceListModel item) {
        ApacheUtils.printDebugLog(Log.INFO, "onTapEdit");
        // The name screen's result under DEVICE_NAME_CALLBACK rebuilds the list whatever its
        // result code.
        Intent intent = new Intent(this, SRDeviceNameSettings.class);
        intent.putExtra("isFromListScreen", true);
        intent.putExtra("DeviceSerialNumber", item.getSerialNo());
        intent.putExtra("DeviceAliasName", item.getLogicalName());
        startActivityForResult(intent, DEVICE_NAME_CALLBACK);
    }

    /**
     * this method is user to hide the selected device.
     *
     * @param item
     */
    public void onTapHide(DeviceListModel item) {
        ApacheUtils.printDebugLog(Log.INFO, "onTapHide");
        // Asks for confirmation with the "hide_sr_device" message, putting the device alias in
        // place of "$SRDevice$"; the one-device list goes to showHideDialog, which does the
        // saving.
        ServerMessages serverMessage = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "hide_sr_device");
        ArrayList<DeviceListModel> selectedDevices = new ArrayList<>();
        selectedDevices.add(item);
        showHideDialog(serverMessage.getHeader(), serverMessage.getValue().replace("$SRDevice$",
                item.getLogicalName()), selectedDevices);

    }

    /**
     * Non-cancellable Yes/No dialog kept in the dialog field. Yes saves the devices as hidden,
     * reloads the home-screen device list, sets isSelectBridge so that leaving this screen picks
     * the home device again, and rebuilds the list; No only closes the dialog.
     */
    public void showHideDialog(String title, String message, final ArrayList<DeviceListModel> selectedDevices) {
        dialog = new Dialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        dialog.setCancelable(false);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.dialog_content);
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        Button btnDetail = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
        txtTitle.setText(title);
        txtMessage.setText(message);
        btnDetail.setText("No");
        btnOk.setText("Yes");
        btnOk.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        ApacheUtils.printDebugLog(Log.INFO, "all select devices=" + selectedDevices);
                        appStorage.getDbhelper().saveHiddenStatus(selectedDevices);
                        appStorage.homeScreenSRDeviceList = appStorage.getDbhelper().existSRDevicesList(false);
                        isSelectBridge = true;
                        deviceRefresh();
                    }
                });

        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * this method is used to when user want to update firmware of indivisual device.
     *
     * @param item
     */
    public void onTapBadge(DeviceListModel item) {
        // Makes the tapped device the home device and opens the about screen for it. It first
        // drops any active connection. For SRD-01 serials it then records the device to restore:
        // the first home-screen list entry when the current home is also SRD-01, otherwise the
        // current home. Both pairs go to shared preferences, makeandconnectBDA installs the chosen
        // device's BDA, and isReceiverUnRegister makes the next onPause unregister the receiver.
        ApacheUtils.printDebugLog(Log.INFO, "onTapBadge");
        String selectedDevice = item.getSerialNo();
        String home_screen_device_alias = item.getLogicalName();
        if (SecuRemoteSmart.BDA != null) {
            SecuRemoteSmart.BDA.scanDeviceObject(false, false);
            if (SecuRemoteSmart.BDA.isConnected()) {
                if (SecuRemoteSmart.BDA.isSoundPlay()) {
                    SecuRemoteSmart.BDA.setSoundPlay(false);
                    boolean isAudio = appStorage.getDbhelper().getIntFieldConnectedDevice(APPADUIO, SecuRemoteSmart.home_screen_device_name) == 1 ? true : false;
                    if (isAudio)
                        playSound(R.raw.disconnect);
                }
                SecuRemoteSmart.BDA.isOpeRunning = false;
                try {
                    disConnectHomeDevice();
                } catch (final Exception e) {
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DeviceListScreen", "@selectedSRDeviceManageForBadge: Exception = " + e.toString());
                }
            }
        }
        SharedPreferences.Editor editor = appStorage.getPreferences().edit();
        if (selectedDevice.startsWith("SRD-01")) {
            if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.trim().startsWith("SRD-01")) {
                appStorage.homeScreenSRDeviceList = appStorage.getDbhelper().existSRDevicesList(false);
                if (appStorage.homeScreenSRDeviceList != null && appStorage.homeScreenSRDeviceList.size() > 0) {
                    homeSerialNumber = appStorage.homeScreenSRDeviceList.get(0);
                    homeAlis = appStorage.getDbhelper().getAliasName(homeSerialNumber);
                }
            } else {
                homeSerialNumber = SecuRemoteSmart.home_screen_device_name;
                homeAlis = SecuRemoteSmart.home_screen_device_alias;
            }
        }
        appStorage.isAskDeveloperPIN = false;
        appStorage.isCheckValidation = false;
        isReceiverUnRegister = true;
        SecuRemoteSmart.home_screen_device_name = selectedDevice;
        SecuRemoteSmart.home_screen_device_alias = home_screen_device_alias;
        editor.putString(HOMESCREEN_DEVICE, selectedDevice);
        editor.putString(HOMESCREEN_DEVICE_ALIAS, home_screen_device_alias);
        editor.putString(HOMESCREEN_SERIALNO_TEMP, homeSerialNumber);
        editor.putString("home_alis_temp", homeAlis);
        editor.apply();
        makeandconnectBDA(selectedDevice);
        Intent iHomeDevices = new Intent(this, AboutSRDevice.class);
        startActivityForResult(iHomeDevices, ABOUT_DEVICE_CALLBACK);

    }

    /**
     * Expands every group the adapter reports at this moment, so it must run after filterData has
     * changed the groups.
     */
    private void expandAll() {
        int count = mAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            listView.expandGroup(i);
        }
    }


    /**
     * A return from the about or settings screen makes this the current activity again and closes
     * the list through manageListOnBack. A delete confirmation with RESULT_OK continues online
     * validation. Name-change and hide/show returns only rebuild the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ABOUT_DEVICE_CALLBACK:
                SecuRemoteSmart.currentActivityContext = this;
                manageListOnBack();
                break;
            // Request code 27 carries a fingerprint result; it is forwarded only when the delete
            // flow, its login validation and the fingerprint check all exist.
            case 27:
                if (mDeleteSRDevice != null && mDeleteSRDevice.validateLogin != null && mDeleteSRDevice.validateLogin.validateFingerPrint != null) {
                    mDeleteSRDevice.validateLogin.validateFingerPrint.activityResult(requestCode, resultCode, data);
                }
                break;
            case SRDEVICESETTING_CALLBACK:
                SecuRemoteSmart.currentActivityContext = this;
                manageListOnBack();
                break;
            case DEVICE_DELETE_CALLBACK:
                if (resultCode == Activity.RESULT_OK && mDeleteSRDevice != null) {
                    mDeleteSRDevice.validateLoginOnline();
                }
                break;
            case DEVICE_NAME_CALLBACK:
                deviceRefresh();
                break;
            case HIDESHOW_DEVICE_CALLBACK:
                deviceRefresh();
                break;
        }
    }

    /**
     * Login validation results go to the pending delete flow; when no delete is in progress they
     * are dropped.
     */
    @Override
    public void onValidateCompleted(boolean isValidated, String errorMsg) {
        if (mDeleteSRDevice != null) {
            mDeleteSRDevice.onValidateCompleted(isValidated, errorMsg);
        }
    }

    /**
     * Serves as the DeleteSRDevice.listRefresh callback and is also called locally. The selected
     * item's toString goes to prepareData, so its blank or "All" value decides which branch runs.
     */
    @Override
    public void deviceRefresh() {
        String text = spiGroup.getSelectedItem().toString();
        ApacheUtils.printDebugLog(Log.INFO, "selected group=" + text);
        prepareData(text);
    }


    private void playSound(int soundId) {
    }

    /**
     * Fully releases the static home connection. It clears the remote and current serials in
     * Utils, empties the queue, disconnects and then closes the GATT, cancels the failure task and
     * timer only when both exist, stops the device scan, and nulls the GATT and connected flag so
     * later code sees no connection. The shared Utils timer is cancelled even when BDA is null.
     */
    private void disConnectHomeDevice() {
        Utils.REMOTE_DEVICE_SERIAL_NUMBER = "";
        Utils.CURRENT_SERIAL_NUMBER = "";
        if (SecuRemoteSmart.BDA != null) {
            SecuRemoteSmart.BDA.isOpeRunning = false;
            if (SecuRemoteSmart.BDA.operationQueue != null) {
                SecuRemoteSmart.BDA.operationQueue.clear();
            }
            if (SecuRemoteSmart.BDA.getmBluetoothGatt() != null) {
                SecuRemoteSmart.BDA.getmBluetoothGatt()
                        .disconnect();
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
        if (Utils.getTimer() != null)
            Utils.getTimer().cancel();
    }


    /**
     * Disconnects the home device and broadcasts the disconnect timer action.
     */
    private void disConnecIfBridge() {
        // Any exception is only written to the app's log file, and the disconnect-timer broadcast
        // is then not sent.
        try {
            if (SecuRemoteSmart.BDA.isSoundPlay()) {
                SecuRemoteSmart.BDA.setSoundPlay(false);
                boolean isAudio = appStorage.getDbhelper().getIntFieldConnectedDevice(APPADUIO, SecuRemoteSmart.home_screen_device_name) == 1 ? true : false;
                if (isAudio)
                    playSound(R.raw.disconnect);
            }
            SecuRemoteSmart.BDA.isOpeRunning = false;
            disConnectHomeDevice();
            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");

        } catch (final Exception e) {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DeviceListScreen", "@disConnecIfBridge: Exception = " + e.toString());
        }

    }

    /**
     * This method is used to Broadcast the updated messages.
     *
     * @param action
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * The serial travels in the errorCode extra, which updateSmartReceive reads back to find the
     * matching row.
     */
    private void broadcastUpdate(final String actionDeviceNotFound,
                                 String SerialNumber) {
        final Intent intent = new Intent(actionDeviceNotFound);
        intent.putExtra("errorCode", SerialNumber);
        sendBroadcast(intent);
    }


    /**
     * Closing path used by back, the title back button and returns from the about and settings
     * screens. It rebuilds the list, restores the remembered home device if the database still has
     * it, and marks a change when the current home device is gone. A change disconnects and picks
     * the home device again; without a change, a new pick happens only when appStorage hides
     * operable devices. The final home name and alias are saved, and ischange reports
     * isSelectBridge.
     */
    private void manageListOnBack() {
        deviceRefresh();
        if (homeSerialNumber != null && homeSerialNumber.length() > 0) {
            if (appStorage.getDbhelper().checkIsDeviceFound(homeSerialNumber)) {
                SecuRemoteSmart.home_screen_device_name = homeSerialNumber;
                if (homeAlis != null && homeAlis.length() > 0) {
                    SecuRemoteSmart.home_screen_device_alias = homeAlis;
                } else {
                    SecuRemoteSmart.home_screen_device_alias = appStorage.getDbhelper().getAliasName(homeSerialNumber);
                }
            }

        }
        // A current home device that checkIsDeviceFound no longer finds forces the disconnect and
        // re-pick path below.
        if (SecuRemoteSmart.home_screen_device_name != null && appStorage.getDbhelper().checkIsDeviceFound(SecuRemoteSmart.home_screen_device_name) == false) {
            isSelectBridge = true;
        }
        Intent intent = new Intent();
        if (isSelectBridge) {
            disConnecIfBridge();
            SetHomeScreen(true);
            isSelectBridge = true;
        } else {
            if (appStorage.isHideOperableSRDevice()) {
                SetHomeScreen(true);
            }
        }
        SharedPreferences.Editor editor = appStorage.getPreferences().edit();
        editor.putString(HOMESCREEN_DEVICE, SecuRemoteSmart.home_screen_device_name);
        editor.putString(HOMESCREEN_DEVICE_ALIAS, SecuRemoteSmart.home_screen_device_alias);
        editor.apply();
        intent.putExtra("ischange", isSelectBridge);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /*
     * This method is used to check that any hide or operable device available or not
     * and set the data for home srdevice
     */
    private void SetHomeScreen(boolean isUpdateAllow) {

        // Keeps the current home device when it is still in the home-screen list; otherwise takes
        // the first entry. When the list is empty, it is filled from the displayed devices; with
        // none displayed, the home device stays as it is.
        appStorage.homeScreenSRDeviceList = appStorage.getDbhelper().existSRDevicesList(false);
        if (appStorage.homeScreenSRDeviceList != null && appStorage.homeScreenSRDeviceList.size() > 0) {
            if (isUpdateAllow) {
                if (!appStorage.homeScreenSRDeviceList.contains(SecuRemoteSmart.home_screen_device_name)) {
                    SecuRemoteSmart.home_screen_device_name = appStorage.homeScreenSRDeviceList.get(0);
                    SecuRemoteSmart.home_screen_device_alias = appStorage.getDbhelper()
                            .getAliasName(appStorage.homeScreenSRDeviceList.get(0));
                }
            }
        } else {
            for (DeviceListModel model : deviceListData) {
                appStorage.homeScreenSRDeviceList.add(model.getSerialNo());
            }
            // Example: with no home-screen devices and displayed rows A and B, the list becomes
            // [A, B], and A becomes home when isUpdateAllow is true.
            if (isUpdateAllow && !appStorage.homeScreenSRDeviceList.isEmpty()) {
                SecuRemoteSmart.home_screen_device_name = appStorage.homeScreenSRDeviceList.get(0);
                SecuRemoteSmart.home_screen_device_alias = appStorage.getDbhelper()
                        .getAliasName(appStorage.homeScreenSRDeviceList.get(0));
            }
        }
    }


    /**
     * This method is to dismiss the progress Bar when operation is done.
     */
    private void dismissProgress() {
        // Closes only the connection progress dialog held in progressColors; the Status All loader
        // has its own field inside ScanDevices.
        if (progressColors != null && progressColors.isShowing()) {
            progressColors.cancel();
        }
    }


    /**
     * Handles every broadcast in four steps. Group updates rebuild the list unless Status All is
     * running. Once Status All has started, the four status actions update one row each, and a
     * disabled adapter resets every row. Before that, the connecting, audit-trail and error
     * actions drive the progress dialog and alerts. An auto-unlock refresh rebuilds the list and
     * the cached connected devices in either mode.
     */
    private void updateSmartReceive(final String action, Intent intent) {
        if ("com.pelmeren.hickorysmart.ACTION_UPDATE_DEVICE_GROUPS".equals(action)) {
            ApacheUtils.printDebugLog(Log.INFO, "Going to update Devicelist.... !!");
            if (!isStatusAllRunning) {
                // Clearing the search first makes the box match the unfiltered list that
                // deviceRefresh rebuilds.
                edtSearch.setText("");
                deviceRefresh();
            }
        }
        if (isActionPerformed) {
            // Bluetooth being off cancels the whole run: every row stops spinning and shows status
            // 0, and the broadcast itself is not applied.
            if (!appStorage.getBluetoothAdapter().isEnabled()) {
                for (DeviceListModel model : statusAllDevice) {
                    model.setRotating(false);
                    model.setStatus(0);
                }
                mAdapter.notifyDataSetChanged();
                return;
            }
            String SerialNumber = "";
            // Status broadcasts carry the serial in the errorCode extra; without extras the serial
            // stays empty and matches no row.
            if (intent.getExtras() != null)
                SerialNumber = intent.getExtras().getString("errorCode");
            if (ACTION_STATUS_UNLOCK_DEVICE_LIST.equals(action)) {
                setStatusAll(1, SerialNumber);
            } else if (ACTION_STATUS_LOCK_DEVICE_LIST.equals(action)) {
                setStatusAll(2, SerialNumber);
            } else if (ACTION_STATUS_UNDEFINE_DEVICE_LIST.equals(action)) {
                setStatusAll(3, SerialNumber);
            } else if (ACTION_STATUS_THUMB_DEVICE_LIST.equals(action)) {
                setStatusAll(0, SerialNumber);
            }
        } else {
            if ("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE"
                    .equals(action)) {
                performProgressBar();
            } else if ("com.pelmeren.hickorysmart.ACTION_AUDIR_TRAIL".equals(action)) {
                String errorCode = "";
                if (intent.getStringExtra("errorCode") != null)
                    errorCode = intent.getStringExtra("errorCode");

                // This is set for any audit-trail broadcast, so the next onPause unregisters the
                // receiver even when the code is not auditDone.
                isReceiverUnRegister = true;
                // On auditDone, progress closes and the current home pair is applied through
                // selectedSRDeviceManageDirect, which opens the settings screen for SRD-01
                // serials.
                if (errorCode != null)
                    if (errorCode.equalsIgnoreCase("auditDone")) {
                        dismissProgress();
                        selectedSRDeviceManageDirect(SecuRemoteSmart.home_screen_device_name, SecuRemoteSmart.home_screen_device_alias);
                    }

            } else if ("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG".equals(action)
                    || "com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action)
                    || "com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
                ApacheUtils.printDebugLog(Log.WARN, "SRsmartSettings screen: call dismiss progress");
                if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
                    // A disconnect-timer broadcast is ignored entirely while BDA has
                    // isDisAllowCommandClear set.
                    if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isDisAllowCommandClear) {
                        return;
                    }
                }

                if (!appStorage.isWebServiceIsRunning)
                    dismissProgress();
                if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
                    if (SecuRemoteSmart.BDA != null) {
                        SecuRemoteSmart.BDA.scanStartStop(false, false);
                    }

                }

                // Device-not-found raises an alert through DialogActivity, naming BDA's logical
                // name when it has one.
                if ("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action)) {
                    ServerMessages mMessages = Utils.getMessagesByKey(
                            messagesModel.getMessages(), "smart_alert_device_not_found");
                    String alias = "";
                    if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getLogicalName() != null && SecuRemoteSmart.BDA.getLogicalName().length() > 0) {
                        alias = Messages.getAlisWithMessage(false, SecuRemoteSmart.BDA.getLogicalName(), mMessages.getValueDevice());
                    } else {
                        alias = mMessages.getValueDevice();
                    }
                    DisplayALert(mMessages.getHeader(), alias, true);
                }
                // All three error actions end general padlock scanning and reset BDA's
                // isConnectionClosePerform.
                appStorage.setPadLockGeneralScanning(false);
                if (SecuRemoteSmart.BDA != null) {
                    SecuRemoteSmart.BDA.isConnectionClosePerform = false;
                }
            }
        }
        if ("com.pelmeren.hickorysmart.ACTION_AUTO_UNLOCK".equals(action)) {
            String errorCode = "";
            if (intent.getStringExtra("errorCode") != null)
                errorCode = intent.getStringExtra("errorCode");
            if (errorCode != null)
                if (errorCode.equalsIgnoreCase("refreshdevucelist")) {
                    // Setting isSelectBridge here means that leaving the screen disconnects and
                    // picks the home device again.
                    isSelectBridge = true;
                    deviceRefresh();
                    // Refresh srDevice
                    Utils.setHashconnectedbda(appStorage.getDbhelper().getConnectedDeviceInfo(false, ""));
                }
        }
    }

    /**
     * Updates the first non-header row whose serial equals the broadcast serial, stopping its
     * spinner and storing the status code. Example: an unlock broadcast for serial X sets X's row
     * to status 1. If Bluetooth was turned off in the meantime, every row is reset to status 0
     * instead and the adapter is not notified. Before the first run, statusAllDevice is null and
     * nothing happens.
     */
    private void setStatusAll(int status, String SerialNumber) {
        if (statusAllDevice != null) {
            for (DeviceListModel model : statusAllDevice) {
                if (!model.isHeader() && model.getSerialNo().equals(SerialNumber)) {
                    model.setRotating(false);
                    model.setStatus(status);
                    break;
                }
            }
            if (!appStorage.getBluetoothAdapter().isEnabled()) {
                for (DeviceListModel model : statusAllDevice) {
                    model.setRotating(false);
                    model.setStatus(0);
                }
                return;
            }
            mAdapter.notifyDataSetChanged();
        }
    }



    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException when onPause has already removed the
        // receiver; that exception and any other are ignored.
        super.onDestroy();
        try {
            if (mGattUpdateReceiver != null) {
                unregisterReceiver(mGattUpdateReceiver);
            }
        } catch (IllegalArgumentException e) {

        } catch (Exception e) {
        }

    }


    /**
     * Looks up the stored connection info for this serial and, when found, initialises it against
     * this activity, re-applies its own saved settings, clears its close flag, assigns the "RAS"
     * device id and installs it as the static BDA. When the lookup is empty or has no entry for
     * the serial, BDA stays as it was and the newly constructed object is discarded.
     */
    private void makeandconnectBDA(String serila) {
        PelmerenDeviceActor BDASRBridge = new PelmerenDeviceActor();
        Hashtable<String, PelmerenDeviceActor> bdaService = appStorage.getDbhelper().getConnectedDeviceInfo(true, serila);
        if (bdaService != null && bdaService.size() > 0) {
            BDASRBridge = bdaService.get(serila);
            if (BDASRBridge != null) {
                BDASRBridge.initializVariable(SRDeviceListActivity.this);
                BDASRBridge.setvariable(serila, BDASRBridge.getmBluetoothGatt(),
                        BDASRBridge.isExteriorEnable(), BDASRBridge.isAutoUnlockEnable(), BDASRBridge.isPaired(),
                        BDASRBridge.getLogicalName(), BDASRBridge.getDeviceMacAddress());
                BDASRBridge.isConnectionClosePerform = false;
                BDASRBridge.setDeviceId(appStorage.getDbhelper().getDeviceId("RAS"));
                SecuRemoteSmart.BDA = BDASRBridge;
            }
        }
    }

    /**
     * Shows the connecting progress only when none is already showing, with the bridge text for
     * home serials starting with SRB-33 and the device text otherwise.
     */
    private void performProgressBar() {
        if (progressColors == null || !progressColors.isShowing()) {
            if (SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
                // Showing Progress
                showProgressBar(Utils.getMessagesByKey(
                        messagesModelProgress.getMessages(),
                        "smart_progrss_connecting_bridge")
                        .getValueBridge(), true);
            } else {
                // Showing Progress bar
                showProgressBar(Utils.getMessagesByKey(
                        messagesModelProgress.getMessages(),
                        "smart_progrss_connecting")
                        .getValueDevice(), true);
            }
        }
    }


    /**
     * This method is used to show the Progress with the Message
     *
     * @param progressMeg
     * @param isShowCancel
     */
    private void showProgressBar(String progressMeg, boolean isShowCancel) {
        // Puts the home alias into the message, in the bridge slot for SRB-33 serials and in the
        // device slot otherwise; without an alias the message is shown unchanged. The dialog is
        // kept in progressColors so that dismissProgress can close it.
        String Alis = "";
        if (SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
            if (SecuRemoteSmart.home_screen_device_alias != null
                    && SecuRemoteSmart.home_screen_device_alias.length() > 0) {
                Alis = Messages.getAlisWithSRMessage(true, "",
                        SecuRemoteSmart.home_screen_device_alias,
                        progressMeg);
            } else {
                Alis = progressMeg;
            }
        } else {
            if (SecuRemoteSmart.home_screen_device_alias != null
                    && SecuRemoteSmart.home_screen_device_alias.length() > 0) {
                Alis = Messages.getAlisWithSRMessage(true,
                        SecuRemoteSmart.home_screen_device_alias, "", progressMeg);
            } else {
                Alis = progressMeg;
            }
        }
        progressColors = ProgressColors.show(this, Alis, false, isShowCancel);


    }

    /**
     * Timeout task scheduled 15 seconds after a disconnected device is queried. When it fires, it
     * broadcasts the thumb action for its serial, which setStatusAll turns into status 0 with the
     * spinner stopped. It also stops the shared background LE scan, so the first timeout to fire
     * ends scanning for every pending device. It runs on the Timer's own thread, and the broadcast
     * carries the result back to the receiver.
     */
    class StatusThumb extends TimerTask {
        private String SerialNumber = "";

        StatusThumb(String SerialNumber) {
            this.SerialNumber = SerialNumber;
        }

        public void run() {
            try {
                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_STATUS_THUMB_DEVICE_LIST", SerialNumber);
                if (scanDevicesInBackground != null) {
                    if (scanDevicesInBackground.mBluetoothAdapter != null) {
                        if (scanDevicesInBackground.mLeScanCallback != null) {
                            scanDevicesInBackground.mBluetoothAdapter.stopLeScan(scanDevicesInBackground.mLeScanCallback);
                            scanDevicesInBackground = null;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the Status All requests off the UI thread behind a cancellable loading dialog. Devices
     * connected in bdahasStatusAll get the Status command at once. Every other device gets its own
     * 15-second StatusThumb timer, recorded in mStatusAllTimerLst and listSerial, plus the
     * geofence client check in getStatusAll. If any device was unconnected, a previous scan is
     * stopped and one ScanDevicesInBackground is created for all of them. An exception ends the
     * loop and is only printed.
     */
    class ScanDevices extends AsyncTask<String, String, String> {
        /**
         * Own loading dialog, separate from the activity's progressColors, so dismissProgress does
         * not close it.
         */
        private ProgressColors progressColors;
        /**
         * performStatusAll passes its statusAllDevice here, so both refer to the same list.
         */
        private ArrayList<DeviceListModel> statusAllDevice;

        public ScanDevices(ArrayList<DeviceListModel> statusAllDevice) {
            this.statusAllDevice = statusAllDevice;
        }

        protected void onPreExecute() {

            try {
                progressColors = ProgressColors.show(SRDeviceListActivity.this, "Loading...", false, false);
                progressColors.setCancelable(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                for (DeviceListModel model : statusAllDevice) {
                    String serial = model.getSerialNo();
                    if (SecuRemoteSmart.bdahasStatusAll.get(serial) != null && SecuRemoteSmart.bdahasStatusAll.get(serial).isConnected()) {
                        SecuRemoteSmart.bdahasStatusAll.get(serial).deviceIsReadyForCommunication("Status", null);
                    } else {
                        // timerStatusAll is overwritten for each device; mStatusAllTimerLst keeps
                        // every timer under its serial.
                        timerStatusAll = new Timer();
                        mStatusThumb = new StatusThumb(serial);
                        // 15000 ms: a device that has not reported within 15 seconds gets the
                        // thumb broadcast and status 0.
                        timerStatusAll.schedule(mStatusThumb, 15000);
                        mStatusAllTimerLst.put(serial, timerStatusAll);
                        listSerial.add(serial);

                        getStatusAll(model);
                    }
                }

                if (listSerial.size() > 0) {
                    if (scanDevicesInBackground != null) {
                        if (scanDevicesInBackground.mBluetoothAdapter != null) {
                            scanDevicesInBackground.mBluetoothAdapter.stopLeScan(scanDevicesInBackground.mLeScanCallback);
                            scanDevicesInBackground = null;
                        }
                    }
                    scanDevicesInBackground = new ScanDevicesInBackground(appStorage, listSerial, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The loader closes as soon as the requests are issued; results arrive later through
         * broadcasts, and rows keep spinning until then.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                if (progressColors != null && progressColors.isShowing())
                    progressColors.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Runs disConnect for one serial off the UI thread; disConnectAll starts one task per device
     * on the thread-pool executor, so the disconnects can run in parallel.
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
     * Static teardown of one Status All connection from bdahasStatusAll, like disConnectHomeDevice
     * but leaving the home serials and the queue alone. It cancels the shared Utils timer first
     * and does nothing more when the serial has no entry or no GATT.
     */
    public static void disConnect(String Serial) {
        if (Utils.getTimer() != null)
            Utils.getTimer().cancel();
        PelmerenDeviceActor BDA = SecuRemoteSmart.bdahasStatusAll.get(Serial);
        if (BDA != null && BDA.getmBluetoothGatt() != null) {
            BDA.getmBluetoothGatt().disconnect();

            if (BDA.getmBluetoothGatt() != null) {
                BDA.getmBluetoothGatt().close();
            }
            if (BDA.failerTask != null
                    && BDA.failTimer != null) {
                BDA.failerTask.cancel();
                BDA.failTimer.cancel();
            }
            BDA.scanDeviceObject(false, false);
            BDA.setmBluetoothGatt(null);
            BDA.setConnected(false);
        }


    }


    /**
     * Called from the background task, but the database check and client setup are posted to the
     * UI thread. An IntGoogleApiClient is created and initialised only for serials that
     * isDeviceExistsForGeofence does not find; null or empty serials are skipped.
     */
    private void getStatusAll(final DeviceListModel model) {
        final String serial = model.getSerialNo();
        if (serial != null && serial.length() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isExists = appStorage.getDbhelper().isDeviceExistsForGeofence(serial);
                    if (!isExists) {
                        IntGoogleApiClient mClient = new IntGoogleApiClient(SRDeviceListActivity.this, serial);
                        mClient.Intialize();
                    }

                }
            });

        }
    }

    /*
     * Stores the selected device as home device; for SRD-01 devices it also
     * opens the settings screen.
     */
    private void selectedSRDeviceManageDirect(String selectedDevice, String home_screen_device_alias) {
        SharedPreferences.Editor editor = appStorage.getPreferences().edit();
        // For SRD-01 serials, the device to restore is the first home-screen list entry when the
        // current home is a non-home-screen device, and the current home otherwise; the next
        // onPause will unregister the receiver. For other serials the restore pair is still saved,
        // holding whatever values it already had.
        if (selectedDevice.trim().startsWith("SRD-01")) {
            if (SecuRemoteSmart.home_screen_device_name != null && Messages.isNonHomeScreenDevice(SecuRemoteSmart.home_screen_device_name.trim())) {
                appStorage.homeScreenSRDeviceList = appStorage.getDbhelper().existSRDevicesList(false);
                if (appStorage.homeScreenSRDeviceList != null && appStorage.homeScreenSRDeviceList.size() > 0) {
                    homeSerialNumber = appStorage.homeScreenSRDeviceList.get(0);
                    homeAlis = appStorage.getDbhelper().getAliasName(homeSerialNumber);
                }
            } else {
                homeSerialNumber = SecuRemoteSmart.home_screen_device_name;
                homeAlis = SecuRemoteSmart.home_screen_device_alias;
            }

            appStorage.isAskDeveloperPIN = false;
            appStorage.isCheckValidation = false;
            isReceiverUnRegister = true;
            Intent iHomeDevices = new Intent(this, SRSmartSettingsActivity.class);
            startActivityForResult(iHomeDevices, SRDEVICESETTING_CALLBACK);
        }
        SecuRemoteSmart.home_screen_device_name = selectedDevice;
        SecuRemoteSmart.home_screen_device_alias = home_screen_device_alias;
        editor.putString(HOMESCREEN_DEVICE, selectedDevice);
        editor.putString(HOMESCREEN_DEVICE_ALIAS, home_screen_device_alias);
        editor.putString(HOMESCREEN_SERIALNO_TEMP, homeSerialNumber);
        editor.putString("home_alis_temp", homeAlis);
        editor.apply();
    }

    /**
     * Makes the tapped device the home device after dropping any active connection. SRD-01 serials
     * record a device to restore, as selectedSRDeviceManageDirect does, and open the settings
     * screen, whose return closes the list. Any other serial that Messages.isNonHomeScreenDevice
     * accepts is appended to a freshly loaded home-screen list. The new home pair and the restore
     * pair then go to the static fields and shared preferences.
     */
    private void selectedSRDeviceManage(String selectedDevice, String home_screen_device_alias) {
        if (SecuRemoteSmart.BDA != null) {
            SecuRemoteSmart.BDA.scanDeviceObject(false, false);
            if (SecuRemoteSmart.BDA.isConnected()) {
                if (SecuRemoteSmart.BDA.isSoundPlay()) {
                    SecuRemoteSmart.BDA.setSoundPlay(false);
                    boolean isAudio = appStorage.getDbhelper().getIntFieldConnectedDevice(APPADUIO, SecuRemoteSmart.home_screen_device_name) == 1 ? true : false;
                    if (isAudio)
                        playSound(R.raw.disconnect);
                }
                SecuRemoteSmart.BDA.isOpeRunning = false;
                try {
                    disConnectHomeDevice();
                } catch (final Exception e) {
                    SecuRemoteSmartApp.writeToFile(
                            SecuRemoteSmartApp.getLogFilePath(),
                            "DeviceListScreen",
                            "@selectedSRDeviceManage: Exception = "
                                    + e.toString());
                }
            }
        }

        SharedPreferences.Editor editor = appStorage.getPreferences().edit();
        if (selectedDevice.trim().startsWith("SRD-01")) {
            if (SecuRemoteSmart.home_screen_device_name != null && Messages.isNonHomeScreenDevice(SecuRemoteSmart.home_screen_device_name.trim())) {
                appStorage.homeScreenSRDeviceList = appStorage.getDbhelper().existSRDevicesList(false);
                if (appStorage.homeScreenSRDeviceList != null && appStorage.homeScreenSRDeviceList.size() > 0) {
                    homeSerialNumber = appStorage.homeScreenSRDeviceList.get(0);
                    homeAlis = appStorage.getDbhelper().getAliasName(homeSerialNumber);
                }
            } else {
                homeSerialNumber = SecuRemoteSmart.home_screen_device_name;
                homeAlis = SecuRemoteSmart.home_screen_device_alias;
            }

            appStorage.isAskDeveloperPIN = false;
            appStorage.isCheckValidation = false;
            Intent iHomeDevices = new Intent(this, SRSmartSettingsActivity.class);
            startActivityForResult(iHomeDevices, SRDEVICESETTING_CALLBACK);
        } else {
            if (Messages.isNonHomeScreenDevice(selectedDevice.trim())) {
                appStorage.homeScreenSRDeviceList = appStorage.getDbhelper().existSRDevicesList(false);
                appStorage.homeScreenSRDeviceList.add(selectedDevice);
            }
        }
        SecuRemoteSmart.home_screen_device_name = selectedDevice;
        SecuRemoteSmart.home_screen_device_alias = home_screen_device_alias;
        editor.putString(HOMESCREEN_DEVICE, selectedDevice);
        editor.putString(HOMESCREEN_DEVICE_ALIAS, home_screen_device_alias);
        editor.putString(HOMESCREEN_SERIALNO_TEMP, homeSerialNumber);
        editor.putString("home_alis_temp", homeAlis);
        editor.apply();
    }

    /**
     * The alert opens as its own DialogActivity in a new task, and only while appStorage reports
     * the app as running; otherwise it is dropped.
     */
    private void DisplayALert(String AlertTitle, String Message,
                              boolean isSingleButton) {
        if (appStorage.isAppRunning()) {
            Intent notificationActivityIntent = new Intent(
                    this, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", AlertTitle);
            notificationActivityIntent.putExtra("Content", Message);
            notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
            startActivity(notificationActivityIntent);
        }
    }

    /**
     * Expand group.
     *
     * @param iGroupPosition the i group position
     * @return true, if successful
     */
    public boolean expandGroup(int iGroupPosition) {
        // Returns false before init has assigned listView; otherwise it returns the list's own
        // result.
        if (listView == null) {
            return false;
        }
        return listView.expandGroup(iGroupPosition);
    }

    /**
     * Collapse group.
     *
     * @param iGroupPosition the i group position
     * @return true, if successful
     */
    public boolean collapseGroup(int iGroupPosition) {
        // Same guard as expandGroup: false before listView is assigned.
        if (listView == null) {
            return false;
        }
        return listView.collapseGroup(iGroupPosition);
    }

    /**
     * get the information of status all without connected or disconnected status
     *
     * @return
     */
    private ArrayList<DeviceListModel> getListOfStatusDevice(ArrayList<DeviceListModel> data) {
        // Keeps, in order, the models whose serial Messages.isConnectedDisconnectedStatus rejects;
        // these are the devices Status All queries, and an empty result disables its menu entry.
        ArrayList<DeviceListModel> returnArray = new ArrayList<>();
        for (DeviceListModel model : data) {
            if (!Messages.isConnectedDisconnectedStatus(model.getSerialNo())) {
                returnArray.add(model);
            }
        }
        return returnArray;
    }


    /**
     * Stops the spinner on rows whose device is missing from bdahasStatusAll or disconnected,
     * leaves connected rows as they are, and clears the running flag. isActionPerformed stays set,
     * so broadcasts keep going to setStatusAll.
     */
    private void stopStatusAll() {
        for (DeviceListModel model : deviceListData) {
            if (model.getSerialNo() != null && model.getSerialNo().length() > 0) {
                isActionPerformed = true;
                if (SecuRemoteSmart.bdahasStatusAll.get(model.getSerialNo()) != null) {
                    if (!SecuRemoteSmart.bdahasStatusAll.get(model.getSerialNo()).isConnected()) {
                        model.setRotating(false);
                    }
                } else {
                    model.setRotating(false);
                }
            }
        }
        isStatusAllRunning = false;
    }


    @Override
    protected void onResume() {
        // Registers the receiver again, with the same two filters as onCreate, only when the
        // previous onPause unregistered it.
        super.onResume();
        ApacheUtils.printDebugLog(Log.INFO, "DeviceListScreen: onResume..");
        appStorage.SRAppActive();
        appStorage.setCurrentActivityState(true);
        if (isReceiverRegister) {
            isReceiverRegister = false;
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

    @Override
    protected void onPause() {
        // Leaving the screen while appStorage reports Status All disconnects every queried device.
        // The receiver is unregistered only when some flow set isReceiverUnRegister, and onResume
        // is then told to register it again.
        super.onPause();
        ApacheUtils.printDebugLog(Log.INFO, "DeviceListScreen: onPause..");
        appStorage.setCurrentActivityState(false);
        if (appStorage.isStatusAll()) {
            disConnectAll();
        }
        if (isReceiverUnRegister) {
            isReceiverRegister = true;
            isReceiverUnRegister = false;
            try {
                // Unregister receiver
                if (mGattUpdateReceiver != null) {
                    unregisterReceiver(mGattUpdateReceiver);
                }
            } catch (Exception e) {

            }

        }
    }

    @Override
    public void onBackPressed() {
        manageListOnBack();
        super.onBackPressed();
    }

    /**
     * Ends Status All. It clears both running flags, sets isSelectBridge so that closing the list
     * picks the home device again, and starts one disConnectAsync per queried serial. It then
     * stops and drops the background scan when that scan has a callback. Any exception is only
     * printed.
     */
    private void disConnectAll() {

        try {
            isSelectBridge = true;
            appStorage.setIsStatusAll(false);
            isStatusAllRunning = false;
            for (int i = 0; i < statusAllDevice.size(); i++) {
                if (statusAllDevice.get(i).getSerialNo() != null && statusAllDevice.get(i).getSerialNo().length() > 0) {
                    disConnectAsync disConnectAsync = new disConnectAsync(statusAllDevice.get(i).getSerialNo());
                    disConnectAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                }
            }
            if (scanDevicesInBackground != null) {
                if (scanDevicesInBackground.mBluetoothAdapter != null) {
                    if (scanDevicesInBackground.mLeScanCallback != null) {
                        scanDevicesInBackground.mBluetoothAdapter.stopLeScan(scanDevicesInBackground.mLeScanCallback);
                        scanDevicesInBackground.mBluetoothAdapter = null;
                        scanDevicesInBackground = null;

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
