/*
 * Sets up the application-wide state that other classes reach through get(Context): preferences,
 * the device database, parsed hint and message JSON, a persistent device ID, a Retrofit client
 * that posts XML, an Otto bus and BLE scan filters. onCreate builds these in a fixed order,
 * because setRequestApi needs the rest adapter and isServiceRunning needs the ActivityManager. A
 * broadcast receiver and onTrimMemory switch checkSRAppState between foreground and background,
 * restarting padlock scans, refreshing the home screen or downgrading stored admin validation.
 * Most flags are public or static fields shared with other classes, and all file logging on
 * external storage is gated by the static storage-permission flag.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelUuid;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.apis.RequestApi;
import com.pelmeren.securemotesmartapp.bgservice.CheckValidation;
import com.pelmeren.securemotesmartapp.bgservice.MarshmallowPermissionStateService;
import com.pelmeren.securemotesmartapp.bgservice.UploadKeyFobService;
import com.pelmeren.securemotesmartapp.bgservice.WebService;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.NestAPIUpdate;
import com.pelmeren.securemotesmartapp.common.PadLockScanning;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.dbhelper.BleDbHelper;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ScreenModel;
import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.danlew.android.joda.JodaTimeAndroid;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.SimpleXMLConverter;

/**
 * get() casts the application context to this class, so every screen and service that calls it
 * reads and writes the same fields of one instance per process.
 */
public class SecuRemoteSmartApp extends MultiDexApplication {


    /**
     * Created once in onCreate with ThreadEnforcer.ANY, so events may be posted and subscribers
     * registered from any thread, not only the main thread.
     */
    private Bus bus;
    private ActivityManager activityManager;

    /**
     * Static so the static log writers can read it; while it is false, writeToFile,
     * writeDateToFile and writeNewLineToFile write nothing at all.
     */
    public static boolean isMarshmallowStoragePermissionAllow = true;

    public static boolean cameraFailedMeg = false;

    public static boolean isAlreadyConnected = false;

    public static boolean isCancelledPressed = false;

    /**
     * Shared scratch buffers, 4 ints here and 16 bytes below, allocated in onCreate; getData and
     * getNewByte hand out these same arrays, so every caller sees the others' writes.
     */
    private int[] data;

    private byte[] newByte;

    private BluetoothAdapter bluetoothAdapter;

    /**
     * Stays null on systems below API 21, where onCreate builds no filters or settings; callers of
     * the getters must handle null there.
     */
    private List<ScanFilter> scanFilters;

    private ScanSettings scanSettings;

    private List<ScanFilter> dfuScanFilters;

    private SharedPreferences preferences;

    public BluetoothDevice bridgeDFUDevice;

    private BleDbHelper bleDbHelper;

    private List<ScanFilter> dfuScanfilterBridge;

    public boolean isAllowToShowChildDevice = false;

    public boolean isRestoreAccountRunning = false;

    public boolean isAllowUpdate = false;

    public boolean isMarshmallowLocationPermissionAllow = false;

    public boolean isLocationServiceEnable = false;

    public boolean isRemoteOperationInProgress = false;

    public boolean isBleCacheClear = false;

    public boolean isAllowBLEConnection = false;

    public long globalEpochTime = 0;

    public boolean isHomeNonOperableDevice = false;

    public boolean isLPCFirmwareUpgrade = false;

    public boolean isFactoryResetValidate = false;

    public String currCommand = "";

    public byte[] currData = null;

    public NestAPIUpdate nestUpdate;

    public boolean isAllowLocalDummyConnection = false;

    public String nestCameraURL = "";

    public HashMap<String, String> firmwareInfoMap = null;

    public ArrayList<String> firmwareUpgradeDevices = null;

    public boolean isErrorMsgProxy = false;

    public int errorCodeProxy = 0;

    /**
     * Set back to 0 by the receiver whenever Bluetooth reaches STATE_OFF while the app is in the
     * foreground.
     */
    public int bleConnectionCounter = 0;

    public boolean isCalibrationAfterAutoFirmwareUpgrade = false;

    public boolean isClickSubmitIssueClick = false;

    public long globalCurrentUtcTime = 0;

    public boolean isWebServiceIsRunning = false;

    private boolean isPadLockGeneralScanning = false;
    private boolean isAcceptingInvitation = false;

    public boolean isScanNotAllow = false;

    public boolean isStatusAll = false;

    private boolean isAllowResetAdminInfo = false;

    private ArrayList<ScreenModel> allScreens;

    private ArrayList<MessagesModel> allMessagesScreens;

    public boolean checkActivity = false;

    /**
     * Empty until checkAndCreateLogFileFolder runs; the static writers skip a blank path, so log
     * calls made before then are dropped.
     */
    private static String logFilePath = "";
    /**
     * Set by checkDeviceIDFromStorage; storeUserID calls that method first when this is still
     * empty, so the ID file write that follows has a target.
     */
    private static String userDeviceIDPath = "";

    public boolean isAskDeveloperPIN = false;

    public boolean isCheckValidation = false;

    private boolean isAdminValidated = false;

    private String adminId;

    private String accountId;

    private boolean isCurrentCalled = false;

    /**
     * True while the app is in the foreground: SRAppActive sets it and appGoesInBackground clears
     * it, and the delayed tasks in SRAppActive recheck it before acting.
     */
    public boolean checkSRAppState = false;

    private int dfuRandom;

    private RestAdapter restAdapter;
    private RequestApi requestApi;

    /**
     * Set when callWebService finds WebService already running, so the next SRAppActive tries the
     * start again.
     */
    public boolean isCalledBackgroundWebService = false;
    public boolean isCalledUploadKeyfobService = false;


    public ArrayList<String> getFirmwareUpgradeDevices() {
        return firmwareUpgradeDevices;
    }

    public HashMap<String, String> getFirmwareInfoMap() {
        return firmwareInfoMap;
    }

    public void setFirmwareInfoMap(HashMap<String, String> firmwareInfoMap) {
        this.firmwareInfoMap = firmwareInfoMap;
    }

    public boolean isAllowLocalDummyConnection() {
        return isAllowLocalDummyConnection;
    }

    public void setAllowLocalDummyConnection(boolean isAllowLocalDummyConnection) {
        this.isAllowLocalDummyConnection = isAllowLocalDummyConnection;
    }

    /**
     * @return the currData
     */
    public byte[] getCurrData() {
        return currData;
    }

    /**
     * @param currData the currData to set
     */
    public void setCurrData(byte[] currData) {
        this.currData = currData;
    }


    /**
     * @return the currCommand
     */
    public String getCurrCommand() {
        return currCommand;
    }

    /**
     * @param currCommand the currCommand to set
     */
    public void setCurrCommand(String currCommand) {
        this.currCommand = currCommand;
    }

    /**
     * @return the isFactoryResetValidate
     */
    public boolean isFactoryResetValidated() {
        return isFactoryResetValidate;
    }

    /**
     * @param isFactoryResetValidate the isFactoryResetValidate to set
     */
    public void setFactoryResetValidated(boolean isFactoryResetValidate) {
        this.isFactoryResetValidate = isFactoryResetValidate;
    }

    /**
     * @return the globalEpochTime
     */
    public long getGlobalEpochTime() {
        return globalEpochTime;
    }

    /**
     * @param globalEpochtime the globalEpochTime to set
     */
    public void setGlobalEpochTime(long globalEpochtime) {
        this.globalEpochTime = globalEpochtime;
    }

    /**
     * @return the globalCurrentUtcTime
     */
    public long getGlobalCurrentUtcTime() {
        return globalCurrentUtcTime;
    }

    /**
     * @param globalCurrentUtctime the globalCurrentUtctime to set
     */
    public void setGlobalCurrentUtcTime(long globalCurrentUtctime) {
        this.globalCurrentUtcTime = globalCurrentUtctime;
    }

    public BluetoothDevice getBridgeDFUDevice() {
        return bridgeDFUDevice;
    }

    public void setBridgeDFUDevice(BluetoothDevice bridgeDFUDevice) {
        this.bridgeDFUDevice = bridgeDFUDevice;
    }

    public BleDbHelper getDbhelper() {
        return bleDbHelper;
    }

    public void setDbhelper(BleDbHelper bleDbHelper) {
        this.bleDbHelper = bleDbHelper;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Closes the database helper that onCreate created and opened.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        if (bleDbHelper != null) {
            bleDbHelper.close();
        }
    }


    public NestAPIUpdate getNestUpdate() {
        return nestUpdate;
    }

    public void setNestUpdate(NestAPIUpdate nestUpdate) {
        this.nestUpdate = nestUpdate;
    }

    /**
     * Only checks that a "token" preference exists; an empty string stored under that key still
     * counts as logged in.
     */
    public boolean isNestLogin() {
        String token = getPreferences().getString("token", null);
        return (token != null) ? true : false;
    }

    public boolean isPadLockGeneralScanning() {
        return isPadLockGeneralScanning;
    }

    public void setPadLockGeneralScanning(boolean isPadLockGeneralScanning) {
        this.isPadLockGeneralScanning = isPadLockGeneralScanning;
    }

    public boolean isAcceptingInvitation() {
        return isAcceptingInvitation;
    }

    public void setIsAcceptingInvitation(boolean passedValue) {
        this.isAcceptingInvitation = passedValue;
    }

    public boolean isScanAllow() {
        return isScanNotAllow;
    }

    public void setScanAllow(boolean isScanAllow) {
        this.isScanNotAllow = isScanAllow;
    }

    public boolean isStatusAll() {
        return isStatusAll;
    }

    public void setIsStatusAll(boolean statusAll) {
        this.isStatusAll = statusAll;
    }

    public boolean isAllowResetAdminInfo() {
        return isAllowResetAdminInfo;
    }

    public void setAllowResetAdminInfo(boolean isAllowResetAdminData) {
        this.isAllowResetAdminInfo = isAllowResetAdminData;
    }

    public boolean isActivityOpen() {
        return checkActivity;
    }

    public void setCurrentActivityState(boolean activityState) {
        checkActivity = activityState;
    }

    public List<String> homeScreenSRDeviceList;
    public List<String> backgroundScanSRDeviceList;
    public PadLockScanning padlockScan;

    /**
     * Order matters here: preferences are needed by generateUserID, the JSON lists are created
     * before being filled, the database is opened before generateUserID queries it, and
     * setRestAdapter must run before setRequestApi.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is registered only when ApacheUtils.DEBUG is false.
        if (!ApacheUtils.DEBUG) {
            Fabric.with(this, new Crashlytics());
        }
        JodaTimeAndroid.init(this);
        ApacheUtils.printDebugLog(Log.WARN, "SecuRemoteSmartApp onCreate called: ");

        // Every preference the app uses lives in this private file and getPreferences returns it,
        // so nothing that reads preferences may run before this line.
        preferences = getSharedPreferences("ISSKEY-prefs", Context.MODE_PRIVATE);

        // Empty lists first, so getScreenHints and getScreenMessages can loop over them even if
        // the copy or parse below fails.
        allScreens = new ArrayList();
        allMessagesScreens = new ArrayList();
        // Each call copies its JSON from assets on first run, or parses the copy already stored,
        // and fills one of the lists above.
        copyHintFile();
        copyMessagesFile();
        bleDbHelper = new BleDbHelper(this);
        // One receiver handles Bluetooth state changes and screen off and on; the three actions
        // are dispatched inside mReceiver.
        registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));

        // Any exception from creating or opening the database is ignored here, and the following
        // calls go on to use the helper.
        try {
            bleDbHelper.createDataBase();
            bleDbHelper.openDataBase();
        } catch (Exception ex) {

        }
        // This and the next call run before intBluetoothAdapter sets activityManager, so any
        // isServiceRunning check they trigger reports false and the service start is attempted.
        generateUserID(true);

        checkMarshmallowValidationFirstLaunch();

        final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        intBluetoothAdapter();

        setRestAdapter();

        // provide bus instance
        if (bus == null) {
            bus = new Bus(ThreadEnforcer.ANY);
        }
        // Must follow setRestAdapter: setRequestApi calls create on provideRestAdapter(), which
        // returns null until the adapter is built.
        setRequestApi();

        data = new int[4];
        newByte = new byte[16];
        // ScanFilter and ScanSettings exist from API 21, the first level above 20; on older
        // systems the filter and settings fields stay null.
        if (currentapiVersion > 20) {
            scanFilters = new ArrayList<>();
            // The general scan matches only devices advertising this service UUID; the DFU filter
            // below matches a second UUID in the same way.
            ScanFilter scanFilter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("60316469-45A2-4D08-9863-70C41A134CF5")).build();
            scanFilters.add(scanFilter);

            dfuScanFilters = new ArrayList<>();
            ScanFilter dfuScanFilter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("9F492A41-F526-4E2E-82D2-A925BCBE0BEE")).build();
            dfuScanFilters.add(dfuScanFilter);

            ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
            // Low-latency mode scans most aggressively, trading battery use for faster device
            // discovery.
            scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            scanSettings = scanSettingsBuilder.build();
        }

    }


    private void sendAppNotification() {
        Handler handlerTemp = new Handler();
        handlerTemp.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SecuRemoteSmart.currentActivityContext == null && getPreferences().getBoolean("srsmartappstate", false)) {
                    MessagesModel messagesModelProgress = getScreenMessages("ProgressAndToast");
                    SharedPreferences.Editor editor = getPreferences().edit();
                    editor.putBoolean("srsmartappstate", false);
                    editor.apply();
                    sendNotification(SecuRemoteSmartApp.this, true, "", Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_app_terminate").getValue(), Color.GREEN);
                }
            }
        }, 700);
    }

    /**
     * Logs an upgrade once per new versionCode. The stored code defaults to 1, so with a stored 3
     * and a current 5 the preferences are updated to 5 and one line is logged; a later run with 5
     * logs nothing, and an equal or lower code changes nothing.
     */
    private void CheckAppUpdate() {
        try {
            int currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            int appPrevVersion = getPreferences().getInt("AppPreviousVersionNumber", 1);
            String versionStrPreBuild = getPreferences().getString("AppPreviousVersionBuildName", null);
            String versionStrPreApp = getPreferences().getString("AppPreviousVersionAppName", null);
            String versionStrCurrBuild = getString(R.string.smart_build_version);
            String versionStrCurrApp = getString(R.string.smart_app_version);

            if (currentVersion > appPrevVersion) {
                SharedPreferences.Editor editor = getPreferences().edit();
                editor.putInt("AppPreviousVersionNumber", currentVersion); // value to store
                editor.putString("AppPreviousVersionBuildName", versionStrCurrBuild); // value to store
                editor.putString("AppPreviousVersionAppName", versionStrCurrApp); // value to store
                editor.apply();
                // A null build name means no earlier run stored one, so the log line leaves out
                // the previous version names.
                if (versionStrPreBuild != null) {
                    writeToFile(getLogFilePath(), "SecuRemoteSmartApp", "App Updated: Version Code = " + currentVersion + " | Previous AppVersion = " + versionStrPreApp + " | Current AppVersion = " + versionStrCurrApp + " | Previous Build Version = " + versionStrPreBuild + " | Current Build Version = " + versionStrCurrBuild);
                } else {
                    writeToFile(getLogFilePath(), "SecuRemoteSmartApp", "App Updated: Version Code = " + currentVersion + " | Current AppVersion = " + versionStrCurrApp + " | Current Build Version = " + versionStrCurrBuild);
                }
            }

        } catch (Exception e) {
            // Any failure, such as a missing package entry, is only printed and the stored version
            // is left as it was.
            e.printStackTrace();
        }
    }


    // Marshmallow related change: check permission when the app is loading for the first time.
    public void checkMarshmallowValidationFirstLaunch() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            String checkPerType = getPreferences().getString("checkmarshmallowpermission", "0");
            if (checkPerType != null && checkPerType.equalsIgnoreCase("0")) {
                // A running MarshmallowPermissionStateService is not started a second time.
                boolean isRunning = isServiceRunning(MarshmallowPermissionStateService.class);
                if (!isRunning) {
                    Intent geoFenceRemovalServiceIntent = new Intent(this, MarshmallowPermissionStateService.class);
                    geoFenceRemovalServiceIntent.putExtra("permissiontype", "checkallpermissionstate");
                    startService(geoFenceRemovalServiceIntent);
                }
                Handler handlerTemp = new Handler();
                handlerTemp.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The static flag is read when the delayed task runs, so a value changed
                        // in the meantime decides whether the folder and ID are created.
                        if (isMarshmallowStoragePermissionAllow) {
                            checkAndCreateLogFileFolder();
                            // A device ID is made only when none is stored in the "AppUDID"
                            // preference.
                            String deviceId = preferences.getString("AppUDID", "");
                            if (deviceId.trim().length() == 0) {
                                makeUserUUID();
                            }
                        }
                    }
                }, 300);
            } else {
                isMarshmallowStoragePermissionAllow = false;
            }
        } else {
            isMarshmallowStoragePermissionAllow = true;
            Handler handlerTemp = new Handler();
            handlerTemp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAndCreateLogFileFolder();
                }
            }, 3000);
        }
    }

    /**
     * Returns the ID kept in a text file inside a folder named after app_name with spaces removed
     * plus "_DeviceID" on external storage, creating the folder and an empty file when absent. All
     * lines are joined without separators, so lines "ab" and "cd" yield "abcd". An empty file or a
     * read error gives "", and only a non-empty result is passed to Utils.setUdid.
     */
    public String checkDeviceIDFromStorage() {
        String deviceIDFolder = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name).replace(" ", "") + "_DeviceID";
        final File deviceIDdir = new File(deviceIDFolder);
        if (!deviceIDdir.exists()) {
            deviceIDdir.mkdirs();
        }

        userDeviceIDPath = deviceIDdir + File.separator + "UserDeviceID.txt";
        final File file = new File(userDeviceIDPath);
        if (!file.exists()) {
            //make empty file if it does not exist
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        BufferedReader br = null;
        String line;

        StringBuilder deviceID = new StringBuilder();

        try {
            br = new BufferedReader(new FileReader(file));
            while ((line = br.readLine()) != null) {
                deviceID.append(line);
            }

            br.close();

            if (deviceID.toString() != null && deviceID.toString().length() > 0) {
                Utils.setUdid(deviceID.toString());
            }
        } catch (IOException ex) {
        } finally {
            // closeStream in finally also covers the case where readLine throws before the
            // explicit close is reached.
            ApacheUtils.closeStream(br);
        }
        return deviceID.toString();
    }

    // to check if the permission of writing to the external disk is provided or not.
    private void checkStoragePermision() {
        // Asks CheckValidation for a "storage" check unless that service is already listed as
        // running; SRAppActive calls this 800 ms after the app returns to the foreground.
        boolean isRunning = isServiceRunning(CheckValidation.class);
        if (!isRunning) {
            Intent geoFenceRemovalServiceIntent = new Intent(this, CheckValidation.class);
            geoFenceRemovalServiceIntent.putExtra("permissiontype", "storage");
            startService(geoFenceRemovalServiceIntent);
        }
    }

    /**
     * With isFromCreate, first loads the home-screen device list and starts the key fob upload
     * when it has entries and no activity is shown. Then, with no UDID in preferences, both log
     * folders are removed and on API 23 and higher the permission key is set to "1" if missing; a
     * new ID is made only outside onCreate with storage allowed, or always below API 23. With a
     * stored UDID, storeUserID saves it again and CheckAppUpdate runs 6 seconds later.
     */
    public void generateUserID(boolean isFromCreate) {

        if (isFromCreate) {
            homeScreenSRDeviceList = getDbhelper().existSRDevicesList(false);
            if (homeScreenSRDeviceList != null && homeScreenSRDeviceList.size() > 0) {
                if (SecuRemoteSmart.currentActivityContext == null) {
                    callKeyfobUploadService();
                }
            }
        }
        String deviceId = preferences.getString("AppUDID", "");
        if (deviceId.trim().length() == 0) {
            // No UDID stored yet: take it from the file when storage may be written
            clearLogs();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                try {
                    String checkPerType = getPreferences().getString("checkmarshmallowpermission", "");
                    // Written only when the key is absent or empty, so an existing value such as
                    // "0" is kept; checkMarshmallowValidationFirstLaunch reads this key next in
                    // onCreate.
                    if (checkPerType == null || checkPerType.length() == 0) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("checkmarshmallowpermission", "1");
                        editor.apply();
                    }
                } catch (Exception e) {

                }

                // From onCreate no ID is made here, and none is made while storage writing is not
                // allowed.
                if (isMarshmallowStoragePermissionAllow && !isFromCreate) {
                    makeUserUUID();

                }
            } else {
                makeUserUUID();

            }
        } else if (deviceId.trim().length() != 0) {
            // The ID matches the stored preference, so storeUserID keeps it and only rewrites the
            // ID file and Utils.setUdid.
            storeUserID(true, deviceId);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs after the 300 ms and 3 second tasks that create the log file;
                    // writeToFile drops the line if the log path is still empty at that point.
                    CheckAppUpdate();
                }
            }, 6000);
        }

    }


    /**
     * A blank deviceId stores nothing but still marks "UploadAuditTrailService_Running" as "1".
     * Otherwise the ID goes to the ID file and Utils.setUdid; with isStoreIDInPreference, a
     * missing preference or one that differs from deviceId (case ignored) makes Utils.AppUDID()
     * replace the ID before it is saved, so preference, file and Utils hold one value.
     */
    public void storeUserID(boolean isStoreIDInPreference, String deviceId) {

        String udid = "";
        SharedPreferences.Editor editor = preferences.edit();
        if (deviceId != null && deviceId.trim().length() > 0) {
            udid = deviceId;
            // Sets userDeviceIDPath as a side effect; it may also pass the file's old content to
            // Utils.setUdid, which the setUdid call below then overrides.
            if (userDeviceIDPath == null || userDeviceIDPath.length() == 0) {
                checkDeviceIDFromStorage();
            }
            if (isStoreIDInPreference) {
                String deviceIdFromPreference = preferences.getString("AppUDID", "");
                if (deviceIdFromPreference == null || deviceIdFromPreference.length() == 0 || !deviceId.equalsIgnoreCase(deviceIdFromPreference)) {
                    udid = Utils.AppUDID();
                }
                editor.putString("AppUDID", udid);
            }
            if (udid != null) {
                writeUserDeviceIDtoFile(udid);
            }
            Utils.setUdid(udid);
        }
        // Written on every call, including calls with a blank ID.
        editor.putString("UploadAuditTrailService_Running", "1");
        editor.apply();

    }

    /**
     * Reuses the ID found in the device ID file, or makes a new one with Utils.AppUDID() when the
     * file is empty; storeUserID(false, ...) then writes it to the file and Utils but leaves the
     * "AppUDID" preference untouched.
     */
    public void makeUserUUID() {
        String userDeviceID = checkDeviceIDFromStorage();
        if (userDeviceID == null || userDeviceID.trim().length() == 0) {
            userDeviceID = Utils.AppUDID();
            ApacheUtils.printDebugLog(Log.WARN, "new deviceID writing to file " + userDeviceID);
        } else {
            ApacheUtils.printDebugLog(Log.WARN, "deviceID from file " + userDeviceID);
        }
        storeUserID(false, userDeviceID);

    }


    // Method to write the udi to file
    private void writeUserDeviceIDtoFile(String deviceID) {
        // FileWriter without append truncates, so the file holds only the latest ID; errors are
        // printed and the writer is closed in finally.
        FileWriter writer = null;
        try {
            writer = new FileWriter(userDeviceIDPath);
            writer.write(deviceID);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ApacheUtils.closeStream(writer);
        }
    }

    //region "Intialize the bluetooth adapter"
    private void intBluetoothAdapter() {
        // Also fetches the ActivityManager that isServiceRunning depends on; getAdapter can return
        // null on hardware without Bluetooth, and getBluetoothAdapter then calls this method again
        // on each access.
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Initializes Bluetooth adapter.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }
    //endregion


    // get the instance of the application for context
    public static SecuRemoteSmartApp get(Context context) {
        // Throws ClassCastException if the given context's application context is not this class.
        return (SecuRemoteSmartApp) context.getApplicationContext();
    }

    public RestAdapter provideRestAdapter() {
        return restAdapter;
    }

    /**
     * Builds the shared Retrofit adapter once: every request gets a text/xml Content-Type header,
     * 30 second connect and read timeouts, the retrying interceptor and a Simple XML converter
     * whose output begins with a UTF-8 XML declaration. Logging is FULL only when
     * ApacheUtils.WEB_SERVICE_DEBUG is set.
     */
    private void setRestAdapter() {
        if (restAdapter == null) {
            RestAdapter.LogLevel logLevel = null;
            if (ApacheUtils.WEB_SERVICE_DEBUG) {
                logLevel = RestAdapter.LogLevel.FULL;
            } else {
                logLevel = RestAdapter.LogLevel.NONE;
            }

            RequestInterceptor requestInterceptor = new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    request.addHeader("Content-Type", "text/xml");
                }
            };

            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.setConnectTimeout(30000L, TimeUnit.MILLISECONDS);
            okHttpClient.setReadTimeout(30000L, TimeUnit.MILLISECONDS);
            okHttpClient.interceptors().add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    //retry logic
                    Request request = chain.request();
                    Response response = null;
                    boolean responseOK = false;
                    int tryCount = 0;
                    // Up to 4 attempts: an exception or a non-2xx response tries again. Example: a
                    // failure then a success gives tryCount 2 and one retry log line; four
                    // exceptions return null, four error responses return the last one.
                    while (!responseOK && tryCount < 4) {
                        try {
                            response = chain.proceed(request);
                            responseOK = response.isSuccessful();

                        } catch (Exception e) {
                        } finally {
                            tryCount++;
                            // Logged after every attempt from the second one on, including an
                            // attempt that succeeds.
                            if (tryCount > 1) {
                                ApacheUtils.printDebugLog(Log.WARN, "intercept Request is not successful - " + tryCount);
                                writeToFile(getLogFilePath(), "SecuRemoteSmartApp", "Retrying WebService.");
                            }
                        }
                    }
                    return response;
                }
            });

            // The setting hickory.service.url points the app at another server; the company URL is the default.
            String url = System.getProperty("hickory.service.url", "https://service.example/Interface/ProcessMessages/");

            // Because of the null check this adapter is built only once per process, so the
            // endpoint read from the system property is fixed for the process's life.
            restAdapter = new RestAdapter.Builder().setEndpoint(url).setClient(new OkClient(okHttpClient)).setConverter(new SimpleXMLConverter(new Persister(new Format("<?xml version=\"1.0\" encoding=\"utf-8\" ?>")))).setRequestInterceptor(requestInterceptor).setLogLevel(logLevel).build();
        }
    }

    public RequestApi provideRequestApi() {
        return requestApi;
    }

    private void setRequestApi() {
        requestApi = provideRestAdapter().create(RequestApi.class);
    }

    public boolean isAppRunning() {
        return checkSRAppState;
    }

    /**
     * Compares the class name with each entry from getRunningServices; while activityManager is
     * still null, as before intBluetoothAdapter runs, it returns false without checking.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        boolean isRunning = false;
        List<ActivityManager.RunningServiceInfo> servicesList;
        if (activityManager != null) {
            servicesList = activityManager.getRunningServices(Integer.MAX_VALUE);
            if (servicesList == null || servicesList.size() == 0) {
                return false;
            } else {
                for (ActivityManager.RunningServiceInfo services : servicesList) {
                    if (serviceClass.getName().equals(services.service.getClassName())) {
                        isRunning = true;
                        break;
                    }
                }
            }
        }
        return isRunning;
    }

    public List<ScanFilter> getScanFilters() {
        return scanFilters;
    }

    public List<ScanFilter> getDfuScanfilterBridge() {
        return dfuScanfilterBridge;
    }

    public void setDfuScanfilterBridge(List<ScanFilter> dfuScanfilterBridge) {
        this.dfuScanfilterBridge = dfuScanfilterBridge;
    }

    public List<ScanFilter> getDfuScanFilters() {
        return dfuScanFilters;
    }

    public ScanSettings getScanSettings() {
        return scanSettings;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        if (bluetoothAdapter == null) {
            intBluetoothAdapter();
        }
        return bluetoothAdapter;
    }

    public Bus provideBus() {
        return bus;
    }

    public int[] getData() {
        return data;
    }

    public byte[] getNewByte() {
        return newByte;
    }

    /**
     * True only when the home-screen device has a non-blank account ID, that account's remember
     * status is 1 or 2, and both the stored password and email address are non-empty. The result
     * overwrites the isAdminValidated field, so this check also replaces whatever
     * setAdminValidated stored.
     */
    public boolean isAdminValidated() {
        isAdminValidated = false;
        String currentDeviceAccountId = getDbhelper().getFieldWebDevice("AccountID", SecuRemoteSmart.home_screen_device_name);
        if (currentDeviceAccountId != null && currentDeviceAccountId.trim().length() > 0) {
            int rememberMe = getDbhelper().getRememberStatus(currentDeviceAccountId);
            if (rememberMe == 1 || rememberMe == 2) {
                String password = getDbhelper().getFieldWebDeviceFromAccountID("Password", currentDeviceAccountId);
                String emailId = getDbhelper().getFieldWebDeviceFromAccountID("EmailAddress", currentDeviceAccountId);
                if (password != null && password.length() > 0 && emailId != null && emailId.length() > 0) {
                    isAdminValidated = true;
                }
            }
        }
        return isAdminValidated;
    }

    /**
     * Same test for the given serial number; a null serial returns false after clearing the field.
     */
    public boolean isAdminValidated(String srNo) {
        isAdminValidated = false;
        if (srNo == null) return isAdminValidated;
        String currentDeviceAccountId = getDbhelper().getFieldWebDevice("AccountID", srNo);
        if (currentDeviceAccountId != null && currentDeviceAccountId.trim().length() > 0) {
            int rememberMe = getDbhelper().getRememberStatus(currentDeviceAccountId);
            if (rememberMe == 1 || rememberMe == 2) {
                String password = getDbhelper().getFieldWebDeviceFromAccountID("Password", currentDeviceAccountId);
                String emailId = getDbhelper().getFieldWebDeviceFromAccountID("EmailAddress", currentDeviceAccountId);
                if (password != null && password.length() > 0 && emailId != null && emailId.length() > 0) {
                    isAdminValidated = true;
                }
            }
        }
        return isAdminValidated;
    }

    public void setAdminValidated(boolean isAdminValidated) {
        this.isAdminValidated = isAdminValidated;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Clears only the in-memory admin state; validation stored in the database is not changed
     * here.
     */
    public void resetAdminDetails() {
        setAccountId("");
        setAdminValidated(false);
        setAdminId("");
    }

    /**
     * currentSerialNumber must be non-null, as trim() is called on it. With remember status 1 or 2
     * the account ID, the admin ID from getAdminIdValidatedAccounts and the validated flag are
     * set; other statuses leave the previous values in place.
     */
    public void setAdminDetails(String currentSerialNumber) {
        if (currentSerialNumber.trim().length() > 0) {
            String currentDeviceAccountId = getDbhelper().getFieldWebDevice("AccountID", currentSerialNumber);
            if (currentDeviceAccountId != null && currentDeviceAccountId.length() > 0) {
                int rememberMe = getDbhelper().getRememberStatus(currentDeviceAccountId);
                if (ApacheUtils.isAllowShowExtraLog) {
                    writeToFile(getLogFilePath(), "SecuRemoteSmartApp", "@setAdminDetails: Current Device AccountId = " + currentDeviceAccountId);
                }
                if (rememberMe == 1 || rememberMe == 2) {
                    adminId = getDbhelper().getAdminIdValidatedAccounts(currentDeviceAccountId);
                    setAccountId(currentDeviceAccountId);
                    setAdminValidated(true);
                    setAdminId(adminId);
                    if (ApacheUtils.isAllowShowExtraLog) {
                        writeToFile(getLogFilePath(), "SecuRemoteSmartApp", "@setAdminDetails: AdminId = " + adminId);
                    }
                }
            }
        }
    }

    /**
     * Needs a non-null serial; a blank serial or a device without an account ID gives false,
     * otherwise isValidatedAccount in the database decides.
     */
    public boolean amIValidated(String currentSerialNumber) {
        boolean result = false;
        if (currentSerialNumber.trim().length() > 0) {

            String currentDeviceAccountId = getDbhelper().getFieldWebDevice("AccountID", currentSerialNumber);
            if (currentDeviceAccountId != null && currentDeviceAccountId.length() > 0) {
                result = getDbhelper().isValidatedAccount(currentDeviceAccountId);
            }
        }
        if (ApacheUtils.isAllowShowExtraLog) {
            writeToFile(getLogFilePath(), "SecuRemoteSmartApp", "Is account validated? [" + currentSerialNumber + "] = " + result);
        }
        return result;
    }

    /**
     * Creates the backup and log folders and the log file, writing a header with model, maker, SDK
     * level and app versions into a new file. It then rotates: at 1 MB or more the log is copied
     * over the single backup file and restarted. Example: 1,572,864 bytes / 1,048,576 = 1 in
     * integer division, so it rotates; 900,000 bytes gives 0 and nothing happens.
     */
    public void checkAndCreateLogFileFolder() {
        String backupDirPath = Environment.getExternalStorageDirectory() + File.separator + "BackUpHickory";
        File backupDir = new File(backupDirPath);
        if (!backupDir.exists()) {
            backupDir.mkdirs();
        }


        String folderPath = Environment.getExternalStorageDirectory() + File.separator + "HickorySmartLog" + File.separator + "Logs";
        File folderDir = new File(folderPath);
        if (!folderDir.exists()) {
            folderDir.mkdirs();
        }


        // Static path that every log call in the app reads through getLogFilePath.
        logFilePath = folderDir + File.separator + "SRDeviceLog.txt";
        final File logFile = new File(logFilePath);
        if (!logFile.exists()) {
            //make empty file if it does not exist
            try {
                logFile.createNewFile();

                String appInfo = "App Version : " + this.getString(R.string.smart_app_version) + " Build Version : " + this.getString(R.string.smart_build_version);
                writeToFile(logFilePath, "Log Created:", Build.MODEL.replace(" ", "") + "_" + Build.MANUFACTURER + "_" + android.os.Build.VERSION.SDK_INT + " " + appInfo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // check log file size;
        long logFileSize = logFile.length();
        if (logFileSize > 0) {
            final long megabyte = 1024 * 1024;
            final int mbSize = (int) (logFileSize / megabyte);
            if (mbSize >= 1) // 1 mb if it is greater than 1 mb create a backup
            {
                // create a backup file
                String backupFilePath = backupDirPath + File.separator + "SRDeviceLogBackup.txt";
                final File newFile = new File(backupFilePath);
                try {
                    // createNewFile does nothing on an existing file; the FileOutputStream below
                    // truncates it, so each rotation replaces the earlier backup.
                    newFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    FileChannel outputChannel = new FileOutputStream(newFile).getChannel();
                    FileChannel inputChannel = new FileInputStream(logFile).getChannel();
                    inputChannel.transferTo(0, inputChannel.size(), outputChannel);

                    inputChannel.close();
                    outputChannel.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The log is deleted after the copy attempt, whether or not the copy threw.
                if (logFile.exists()) {
                    logFile.delete();
                }

                // create a empty file and create a new log file
                if (!logFile.exists()) {
                    //make empty file if it does not exist
                    try {
                        logFile.createNewFile();
                        // The header of a restarted log leaves out the app and build version text
                        // written for a brand-new log.
                        writeToFile(logFilePath, "Log Created", Build.MODEL.replace(" ", "") + "_" + Build.MANUFACTURER + "_" + android.os.Build.VERSION.SDK_INT);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }
    //region "Get/Set Log file path"

    public static String getLogFilePath() {
        return logFilePath;
    }
    //endregion

    //region "Write to the Log file"
    public static void writeToFile(String logFilePath, String prefix, String whatToWrite) {
        // Appends one line "date prefix:  text" followed by "\n\r" and the platform line
        // separator, opening and closing the file on each call. Nothing is written while the
        // static storage flag is false or the path is blank, and exceptions are caught here.
        FileWriter writer = null;
        try {
            if (isMarshmallowStoragePermissionAllow && logFilePath != null && logFilePath.trim().length() > 0) {
                // A formatter per call avoids sharing a SimpleDateFormat, which is not
                // thread-safe.
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MM/dd/yyyy HH:mm:ss.SS", Locale.US);
                String newLine = System.getProperty("line.separator");
                String passing = dateFormat.format(new Date()) + " " + prefix + ":  " + whatToWrite + "\n\r" + newLine;
                writer = new FileWriter(logFilePath, true);
                writer.append(passing);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        } finally {
            ApacheUtils.closeStream(writer);
        }
    }
    //endregion

    public static void writeDateToFile(String logFilePath) {
        // Appends only a timestamp and a space with no line break, so further text can follow on
        // the same line; writeNewLineToFile ends such a line. Every error is silently ignored.
        FileWriter writer = null;
        try {
            if (isMarshmallowStoragePermissionAllow && logFilePath != null && logFilePath.trim().length() > 0) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MM/dd/yyyy HH:mm:ss.SS", Locale.US);
                String passing = dateFormat.format(new Date()) + " ";
                writer = new FileWriter(logFilePath, true);
                writer.append(passing);
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            ApacheUtils.closeStream(writer);
        }
    }

    public static void writeNewLineToFile(String logFilePath) {
        // Appends a single "\n" under the same permission and path checks as the other writers.
        FileWriter writer = null;
        try {
            if (isMarshmallowStoragePermissionAllow && logFilePath != null && logFilePath.trim().length() > 0) {
                writer = new FileWriter(logFilePath, true);
                writer.append("\n");
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            ApacheUtils.closeStream(writer);
        }
    }

    public void clearLogs() {
        // generateUserID calls this before a new ID is made; logFilePath keeps its old value, and
        // checkAndCreateLogFileFolder recreates the folders when it next runs.
        String backupDirPath = Environment.getExternalStorageDirectory() + File.separator + "BackUpHickory";
        deleteAllFromFolder(backupDirPath);
        String folderPath = Environment.getExternalStorageDirectory() + File.separator + "HickorySmartLog" + File.separator + "Logs";
        deleteAllFromFolder(folderPath);
    }

    public void deleteAllFromFolder(String dirPath) {

        // Runs "rm -r" on the path in a separate process that is not waited on, so deletion may
        // finish after this returns; a missing folder is skipped and a failed start is ignored.
        File fileDir = new File(dirPath);
        if (fileDir.exists()) {
            String deleteCmd = "rm -r " + dirPath;
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);
            } catch (IOException e) {
            }
        }
    }

    public boolean isCurrentCalled() {
        return isCurrentCalled;
    }

    public void setIsCurrentCalled(boolean isCurrentCalled) {
        this.isCurrentCalled = isCurrentCalled;
    }

    public int generateDFURandom() {
        // nextInt(255) gives 0 to 254; the value is not stored here and is kept only if passed to
        // setDfuRandom.
        Random rdm = new Random();
        return rdm.nextInt(255);
    }

    public int getDfuRandom() {
        return dfuRandom;
    }

    public void setDfuRandom(int dfuRandom) {
        this.dfuRandom = dfuRandom;
        ApacheUtils.printDebugLog(Log.VERBOSE, "dfuRandom:Set " + this.dfuRandom);
    }

    public void createAskedFolder(String folderName) {

        // Null or blank names fall back to "Firmware"; getAskedFolderPath applies the same rule,
        // so both point at the same folder.
        if (folderName == null || folderName.trim().length() == 0) {
            folderName = "Firmware";
        }
        String folderPath = Environment.getExternalStorageDirectory() + File.separator + "Sciter" + File.separator + folderName;
        File folderDir = new File(folderPath);
        if (!folderDir.exists()) {
            folderDir.mkdirs();
        }
    }

    public String getAskedFolderPath(String folderName) {
        if (folderName == null || folderName.trim().length() == 0) {
            folderName = "Firmware";
        }
        return Environment.getExternalStorageDirectory() + File.separator + "Sciter" + File.separator + folderName;
    }

    public void saveRegistrationID(String regId) {
        // Kept in its own preferences file; commit writes synchronously, and getRegistrationId
        // returns null until this has run.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("RegIdPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", regId);

        editor.commit();
    }

    public String getRegistrationId() {
        return getApplicationContext().getSharedPreferences("RegIdPref", Context.MODE_PRIVATE).getString("regId", null);
    }

    /**
     * Handles the three actions registered in onCreate. While the app is in the background and an
     * activity context exists, a Bluetooth turning-off state produces a warning notification.
     * Bluetooth state changes in the foreground control the padlock scan and return early; screen
     * off sends the app to the background, and screen on runs SRAppActive.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Checked for every action except screen off, so a screen-on broadcast while the
            // adapter is turning off also sends the warning.
            if (!isAppRunning() && !action.equals(Intent.ACTION_SCREEN_OFF) && getBluetoothAdapter().getState() == BluetoothAdapter.STATE_TURNING_OFF && SecuRemoteSmart.currentActivityContext != null) {
                SecuRemoteSmartApp.this.sendNotification(SecuRemoteSmartApp.this, false, SecuRemoteSmartApp.this.getString(R.string.smart_warning), SecuRemoteSmartApp.this.getString(R.string.smart_alert_notification_turn_off_bluetooth), Color.GREEN);
            }
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                if (isAppRunning()) {
                    if (getBluetoothAdapter().getState() == BluetoothAdapter.STATE_OFF) {
                        // STATE_OFF resets the connection counter and stops any scan the padlock
                        // scanner has running.
                        bleConnectionCounter = 0;
                        if (padlockScan != null)
                            padlockScan.scanLEDevicesStop();
                        return;
                    } else if (getBluetoothAdapter().getState() == BluetoothAdapter.STATE_ON) {
                        backgroundScanSRDeviceList = getDbhelper().getPadDevicesList();
                        if (backgroundScanSRDeviceList != null && backgroundScanSRDeviceList.size() > 0) {
                            // The first time, the scanner is only constructed, with no explicit
                            // scan call here; later STATE_ON events stop and restart its scan.
                            // Nothing happens when no padlock devices are stored.
                            if (padlockScan == null) {
                                padlockScan = new PadLockScanning(SecuRemoteSmartApp.this);
                            } else {
                                if (padlockScan != null)
                                    padlockScan.scanLEDevicesStop();
                                padlockScan.scanLEDevices();
                            }
                        }
                        return;
                    }
                }
            }
            // Bluetooth changes in the background reach this point too, but match neither screen
            // action.
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                appGoesInBackground();
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // check for validation check and permission.
                SRAppActive();
            }
        }

    };


    // When the app comes back from the screen lock, check for the validation and permission.
    public void SRAppActive() {
        // Acts only on a change from background to foreground, then sets checkSRAppState so
        // repeated screen-on events do nothing. On API 23 and higher a pending
        // "marshmallowpermissiondeny" of "1" resets the refresh flags and reloads the home screen,
        // returning before checkSRAppState is set. Otherwise the storage check runs after 800 ms
        // and the home-screen check after 1300 ms, each only if the app is still in the
        // foreground.
        if (!checkSRAppState) {
            boolean isAllowContinuous = true;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                String allowRefreshHomeScreenForMarshmallow = getPreferences().getString("marshmallowpermissiondeny", "0");
                if (allowRefreshHomeScreenForMarshmallow != null && allowRefreshHomeScreenForMarshmallow.equalsIgnoreCase("1")) {
                    SharedPreferences.Editor editor = getPreferences().edit();
                    editor.putString("backgroundsrdeviceremove", "0");
                    editor.putString("marshmallowpermissiondeny", "0");
                    editor.putBoolean("segmentuiupdate", false);
                    editor.apply();
                    loadHomeScreen();
                    return;
                }
                if (isAllowContinuous) {
                    int time = 800;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (checkSRAppState) {
                                checkStoragePermision();
                            }
                        }
                    }, time);
                }
            } else {
                // Below API 23 storage permission comes with installation, so file logging is
                // switched on.
                isMarshmallowStoragePermissionAllow = true;
            }
            if (isAllowContinuous) {
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (checkSRAppState) {
                            String serialnumber = getPreferences().getString("home_screen_device_name", "");
                            String allowRefreshHomeScreen = getPreferences().getString("backgroundsrdeviceremove", "0");
                            // Grouped as (serial set and missing from the database) or refresh
                            // flag "1". Example: a stored serial "A1" that the database no longer
                            // has reloads the home screen; an empty serial with flag "0" does not.
                            if ((serialnumber != null && serialnumber.length() > 0) && (!getDbhelper().checkIsDeviceFound(serialnumber)) || (allowRefreshHomeScreen != null && allowRefreshHomeScreen.equalsIgnoreCase("1"))) {
                                SharedPreferences.Editor editor = getPreferences().edit();
                                editor.putString("backgroundsrdeviceremove", "0");
                                editor.putBoolean("segmentuiupdate", false);
                                editor.apply();
                                loadHomeScreen();
                            }
                        }
                    }
                }, 1300);
            }
            // A WebService start postponed by callWebService is tried again at once.
            if (isCalledBackgroundWebService) {
                callWebService();
            }
        }
        checkSRAppState = true;
    }

    public void callWebService() {
        // Clears the retry flag, then starts WebService; if the service is already running the
        // flag is set again so the next SRAppActive retries.
        isCalledBackgroundWebService = false;
        boolean isBackgroundServiceIsRunning = isServiceRunning(WebService.class);
        if (!isBackgroundServiceIsRunning) {
            Intent webServiceIntent = new Intent(getApplicationContext(), WebService.class);
            startService(webServiceIntent);
        } else {
            isCalledBackgroundWebService = true;
        }
    }


    public void callKeyfobUploadService() {
        // Starts UploadKeyFobService when the database reports a key fob left and the service is
        // not running; whenever no start happens, for either reason, isCalledUploadKeyfobService
        // ends up true.
        isCalledUploadKeyfobService = false;
        boolean isKeyFobLeft = getDbhelper().isKeyfobLeft();
        if (isKeyFobLeft) {
            boolean isRunning = isServiceRunning(UploadKeyFobService.class);
            if (!isRunning) {
                Intent uploadKeyFobIntent = new Intent(getApplicationContext(), UploadKeyFobService.class);
                startService(uploadKeyFobIntent);
            } else {
                isCalledUploadKeyfobService = true;
            }
        } else {
            isCalledUploadKeyfobService = true;
        }
    }

    private void loadHomeScreen() {
        // Skipped while an account restore or invitation is in progress; otherwise restarts at
        // SplashScreen with the "issplacescreload" extra and a cleared task.
        if (!isRestoreAccountRunning && !isAcceptingInvitation()) {
            Intent adddevicescree = new Intent(this, SplashScreen.class);
            adddevicescree.putExtra("issplacescreload", true);
            adddevicescree.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // NEW_TASK is required because the activity is started from the application context,
            // not from an activity.
            adddevicescree.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(adddevicescree);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI is hidden; it sends the app to
        // the background unless it already is or resetting admin info is allowed.
        if (level == TRIM_MEMORY_UI_HIDDEN) //level = 20
        {
            //called from background
            if (!isAllowResetAdminInfo() && checkSRAppState) {
                appGoesInBackground();
            }
        }
    }

    /**
     * Clears the foreground flags, then, when a home device is set, goes over every existing
     * device account: the home device's in-memory admin details are reset if its remember status
     * is below 1, and each account is saved back with status 2 turned into 0. Example: an account
     * saved with 2 becomes 0, so its next isAdminValidated check fails, while 1 is saved
     * unchanged.
     */
    public void appGoesInBackground() {
        ApacheUtils.printDebugLog(Log.WARN, "app is in background...");
        checkSRAppState = false;
        isCheckValidation = false;
        isAskDeveloperPIN = false;
        if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.length() > 0) {
            List<String> existlist = getDbhelper().existSRDevicesList(true);
            if (existlist != null && existlist.size() > 0) {
                for (String serial : existlist) {
                    String currentDeviceAccountId = getDbhelper().getFieldWebDevice("AccountID", serial);
                    if (currentDeviceAccountId != null && currentDeviceAccountId.length() > 0) {
                        int rememberMe = getDbhelper().getRememberStatus(currentDeviceAccountId);
                        if (serial.equalsIgnoreCase(SecuRemoteSmart.home_screen_device_name)) {
                            if (rememberMe < 1) {
                                resetAdminDetails();
                            }
                        }
                        if (rememberMe == 2) {
                            rememberMe = 0;
                        }
                        adminId = getDbhelper().getAdminIdValidatedAccounts(currentDeviceAccountId);
                        getDbhelper().saveValidatedAccounts(adminId, currentDeviceAccountId, rememberMe);
                    }
                }
            }
        }
    }

    /**
     * Shows nothing in debug builds or when no devices exist. With isAllowOpenApp a tap opens
     * SplashScreen in a fresh task; otherwise the intent is empty, one-shot and immutable.
     */
    private void sendNotification(Context context, boolean isAllowOpenApp, String title, String notificationMessage, int color) {
        if (ApacheUtils.DEBUG || getDbhelper().existSRDevicesList(true).size() <= 0) return;

        NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
        if (title != null && title.length() > 0) {
            notiStyle.setBigContentTitle(title);
        }
        CharSequence bigText = notificationMessage;
        notiStyle.bigText(bigText);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        PendingIntent notificationPendingIntent = null;
        if (isAllowOpenApp) {
            // creates an intent for the Notification Activity
            Intent resultIntent = new Intent(this, SplashScreen.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            stackBuilder.addParentStack(SplashScreen.class);
            stackBuilder.addNextIntent(resultIntent);
            notificationPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // empty intent, the notification opens nothing
            stackBuilder.addNextIntent(new Intent());
            notificationPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }
        // Creates the notification and set values to it.
        Notification foregroundNote = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher_transperent).setStyle(notiStyle).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentTitle(context.getResources().getString(R.string.app_name)).setTicker(notificationMessage).setContentText(notificationMessage).setContentIntent(notificationPendingIntent).setColor(color).setVibrate(new long[]{1000, 1000, 1000, 1000}).setAutoCancel(true).build();
        // Gets an instance of the NotificationManager service.
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The ID is the current time cast to int, so calls normally add a new notification rather
        // than replacing an earlier one.
        mNotifyManager.notify((int) System.currentTimeMillis(), foregroundNote);
    }

    /**
     * Copies the hints JSON from assets into internal storage only when no copy exists, then
     * parses it; an existing copy is parsed as it is and is not refreshed from assets by this
     * method.
     */
    private void copyHintFile() {
        Context appContext = this.getApplicationContext();
        String destinationFile = appContext.getFilesDir().getPath() + File.separator + "dynamic_hints_hickory.json";
        File file = new File(destinationFile);
        if (!file.exists()) {
            try {
                CopyFromAssetsToStorage(appContext, "dynamic_hints_hickory.json", destinationFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            prepareHintObject();
        }

    }


    /**
     * Same flow as copyHintFile, applied to the messages JSON that fills allMessagesScreens.
     */
    private void copyMessagesFile() {
        Context appContext = this.getApplicationContext();
        String destinationFile = appContext.getFilesDir().getPath() + File.separator + "messages_hickory.json";
        ApacheUtils.printDebugLog(Log.WARN, "DestinationFile messages=" + destinationFile);
        File file = new File(destinationFile);
        if (!file.exists()) {
            Log.d("TAG", "file not found so copy it");
            try {
                CopyFromAssetsToStorage(appContext, "messages_hickory.json", destinationFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            prepareMessageObject();
        }

    }

    /**
     * Parses the stored messages JSON into allMessagesScreens with Jackson; on an IOException the
     * previous list, empty after onCreate, is kept.
     */
    public void prepareMessageObject() {
        ApacheUtils.printDebugLog(Log.WARN, "prepareMessageObject");
        Context appContext = this.getApplicationContext();
        String destinationFile = appContext.getFilesDir().getPath() + File.separator + "messages_hickory.json";

        ObjectMapper mapper = new ObjectMapper();
        try {
            allMessagesScreens = (ArrayList<MessagesModel>) mapper.readValue(new File(destinationFile), new TypeReference<List<MessagesModel>>() {
            });
            ApacheUtils.printDebugLog(Log.WARN, "all message Screens size=" + allMessagesScreens.size());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the stored hints JSON into allScreens; on an IOException the previous list is kept,
     * as for the messages.
     */
    public void prepareHintObject() {
        ApacheUtils.printDebugLog(Log.WARN, "prepareHintObject");
        Context appContext = this.getApplicationContext();
        String destinationFile = appContext.getFilesDir().getPath() + File.separator + "dynamic_hints_hickory.json";

        ObjectMapper mapper = new ObjectMapper();
        try {
            allScreens = (ArrayList<ScreenModel>) mapper.readValue(new File(destinationFile), new TypeReference<List<ScreenModel>>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies an asset to a file and then parses it; the parser is chosen by whether the target
     * path contains "dynamic_hints", and any other path is parsed as messages.
     */
    private void CopyFromAssetsToStorage(Context appContext, String sourceFile, String destinationFile) throws IOException {
        InputStream stream = appContext.getAssets().open(sourceFile);
        OutputStream output = new FileOutputStream(destinationFile);
        CopyStream(stream, output);
        output.flush();
        output.close();
        stream.close();
        if (destinationFile.contains("dynamic_hints")) {
            prepareHintObject();
        } else {
            prepareMessageObject();
        }
    }

    /**
     * Copies in 5 KB chunks until read returns -1 at end of stream; with a non-empty buffer read
     * blocks for at least one byte rather than returning 0.
     */
    private void CopyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[5 * 1024];
        int read;

        while ((read = input.read(buffer)) > 0) {
            output.write(buffer, 0, read);
        }
    }

    /**
     * Case-insensitive lookup by screen name; a miss, or an empty list after a failed parse,
     * returns a new ScreenModel rather than null.
     */
    public ScreenModel getScreenHints(String screenName) {
        ScreenModel returnValue = new ScreenModel();
        for (ScreenModel screen : allScreens) {
            if (screen.getScreen().equalsIgnoreCase(screenName)) {
                returnValue = screen;
                break;
            }
        }
        return returnValue;
    }

    /**
     * Same lookup over the messages; callers such as the notification text chain getMessages on
     * the result without a null check.
     */
    public MessagesModel getScreenMessages(String screenName) {
        MessagesModel returnValue = new MessagesModel();
        for (MessagesModel screen : allMessagesScreens) {
            if (screen.getScreen().equalsIgnoreCase(screenName)) {
                returnValue = screen;
                break;
            }
        }
        return returnValue;
    }

    /**
     * Persisted flag that isHideOperableSRDevice reads back, defaulting to false when never
     * written.
     */
    public void updateIsNonOperableOnly(boolean state) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("isOnlyNonOperableDevice", state);
        editor.apply();
    }

    public boolean isHideOperableSRDevice() {
        return getPreferences().getBoolean("isOnlyNonOperableDevice", false);
    }

}
