package com.pelmeren.securemotesmartapp.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import com.pelmeren.securemotesmartapp.activity.AddEditUserCodeActivity;
import com.pelmeren.securemotesmartapp.activity.FirstWatchUserCodeList;
import com.pelmeren.securemotesmartapp.activity.SRDeviceListActivity;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.PelmerenDeviceActor;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.devkit.LightScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.MotorScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.RelayScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.SolenoidScreenActivity;
import com.pelmeren.securemotesmartapp.dfus.DfuActivity;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import java.util.Hashtable;

/**
 * This is the home screen activity. Its static fields hold the device actor, the current screen
 * and the selected device, and the broadcast handling below reads and changes them.
 */
public class SecuRemoteSmart extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, ValidateLogin.OnvalidateSuccessListener {


    /**
     * This field is shared by all screens and is null between destroyBDA() and the creation of the
     * next actor.
     */
    public static PelmerenDeviceActor BDA;
    private LocationManager locationManager;
    public static Class currentActivity = SecuRemoteSmart.class;
    private Hashtable<String, Boolean> htKeyValue;
    public static Activity currentActivityContext = null;
    public static String home_screen_device_name = "";
    public static String opeType = "";
    public static int dimmerChangeIntensity = 0;
    public static boolean isAllowRefereshIntensity = false;
    private boolean isconnect;
    public static String home_screen_device_alias = "";
    private Boolean mb_is_spinning;
    private SecuRemoteSmartApp appStorage;
    private MessagesModel messagesModel, messagesModelProgress;
    private boolean isAllowToShowProgress, isShowRetriveMsg;
    private ImageView btnStatus;

    /**
     * Reacts to the actions broadcast by the device layer and updates the home screen,
     * the device actor and the pending operations accordingly.
     *
     * @param action the received broadcast action.
     * @param intent the received broadcast intent.
     */
    @SuppressLint("NewApi")
    private void updateSmartReceive(String action, Intent intent) {

        if ("com.pelmeren.hickorysmart.ACTION_INTERNET_CONNECTION_LOST"
                .equalsIgnoreCase(action)) {
            // Losing the internet connection shows the offline status and stops the camera loader.
            showSRNetworkAndSRDeviceStatus(false, 0);
            cameraLoadingStop();
        } else if ("com.pelmeren.hickorysmart.ACTION_FIRMWARE_SERVICE".equals(action)) {
            try {
                // errorCode defaults to an empty string, so "checkautofirmwareupgrade" is the only
                // value that hides the badge.
                String errorCode = "";
                if (intent.getStringExtra("errorCode") != null) {
                    errorCode = intent.getStringExtra("errorCode");
                } else {
                    errorCode = "";
                }
                if (errorCode != null && errorCode.equalsIgnoreCase("checkautofirmwareupgrade")) {
                    initBadge(false);
                } else {
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart", "Broadcaster of Firmware service at Home screen.");
                    initBadge(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            String errorCode = "";
            if (intent.getStringExtra("errorCode") != null) {
                errorCode = intent.getStringExtra("errorCode");
            } else {
                errorCode = "";
            }
            // devkitdata stays null when the extra is absent, and it is passed on as-is to
            // currentActivity().
            byte[] devkitdata = null;
            if (intent.getByteArrayExtra("devkitdata") != null) {
                devkitdata = intent.getByteArrayExtra("devkitdata");
            }
            if ("com.pelmeren.hickorysmart.ACTION_GATT_CONNECTED".equals(action)) {

                // On connect, the background scan is restarted and padlock general scanning is
                // turned off.
                startStopBackgroundScan(true);
                appStorage.setPadLockGeneralScanning(false);

                isconnect = false;

            } else if ("com.pelmeren.hickorysmart.ACTION_AUTO_UNLOCK".equals(action)) {

                if (errorCode != null && errorCode.equalsIgnoreCase("padlocklistupdate")) {

                    padlockManageServiceList(false);

                } else if (errorCode != null && errorCode.equalsIgnoreCase("refreshdevucelist")) {

                    ApacheUtils.printDebugLog(5, "refreshdevucelist");


                    // While an SRB-33 is connected, the refresh is deferred by setting
                    // isAllowUpdate. The disconnect-timer branch consumes that flag and
                    // re-broadcasts "refreshdevucelist", which then takes the else path below.
                    if (home_screen_device_name.startsWith("SRB-33") && (BDA != null && BDA.isConnected())) {

                        appStorage.isAllowUpdate = true;

                    } else {

                        // The segment UI flag is cleared before the screen is rebuilt by the two
                        // calls below.
                        SharedPreferences.Editor editer = appStorage.getPreferences().edit();
                        editer.putBoolean("segmentuiupdate", false);
                        editer.apply();
                        if (BDA != null && BDA.isConnected() && home_screen_device_name != null && (home_screen_device_name.startsWith("SRE-01") ||
                                home_screen_device_name.trim().startsWith("SRE-02"))) {
                            // DebugInformation is requested only when no local operation is
                            // running. Otherwise the child-device flag is set only once the
                            // connection is done, so the running operation is left to finish.
                            if (!BDA.isLocalOpeRunning()) {
                                BDA.isChildDevicePerform = true;
                                BDA.checkAndPerformCommand("DebugInformation");

                            } else {
                                if (BDA.isConectionDone)
                                    BDA.isChildDevicePerform = true;
                            }
                        }
                        viewPagerIndexUpdate(true, false, true);
                        initScreen(true, true, true);

                    }
                } else {
                    if (home_screen_device_name != null) {

                        if (home_screen_device_name.startsWith("PAD")) {

                            padlockManageServiceList(true);

                        } else if (home_screen_device_name.startsWith("SRP-01")) {
                            initScreen(true, false, true);
                            setListener();
                        }
                    }
                }

            } else if ("com.pelmeren.hickorysmart.ACTION_PAIR".equals(action)) {

                // For ACTION_PAIR, errorCode carries the device serial number, not an error.
                String tempSN = errorCode;

                boolean isGPSEnabled = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);

                // With GPS off, only bridge devices prompt, and only while the app is running and
                // the "isShowlocationalert" preference (default true) is set.
                if (!isGPSEnabled) {
                    if (appStorage.getDbhelper().isBridge(tempSN)) {
                        if (appStorage.isAppRunning() && appStorage.getPreferences().getBoolean("isShowlocationalert", true)) {
                            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_current_location_ask");
                            Intent askFirmwareIntent = new Intent(this, DialogActivityForFirmwareUpgrade.class);
                            askFirmwareIntent.putExtra("title", serverMessages.getHeader());
                            askFirmwareIntent.putExtra("meg", serverMessages.getValue());
                            askFirmwareIntent.putExtra("whichtype", 3);
                            startActivity(askFirmwareIntent);
                        }
                    }
                } else {
                    // API 23 and above needs the runtime location permission first. The result
                    // comes back through onActivityResult with request code 10005.
                    if (Build.VERSION.SDK_INT > 22) {
                        Intent permissionIntent = new Intent(this, CheckPermission.class);
                        permissionIntent.putExtra("permissiontype", "location");
                        permissionIntent.putExtra("setlocationserialnumber", tempSN);
                        startActivityForResult(permissionIntent, 10005);
                    } else {
                        intGoogleClient(tempSN);
                    }
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {

                // Pending navigation keys are dropped, so a later DEVKIT_OPERATION broadcast
                // cannot open Audit Trail, Access Code or Settings for a connection that no longer
                // exists.
                htKeyValue.clear();
                // The disconnecting device defaults to the home screen device, and the
                // "deviceserail" extra overrides it.
                String serialNumber = home_screen_device_name;
                if (intent.getStringExtra("deviceserail") != null)
                    serialNumber = intent.getStringExtra("deviceserail");
                if (BDA != null) {
                    appStorage.setScanAllow(false);

                    // Every connection flag is reset to its idle value. isProxyAlreadyAsso is the
                    // only one set to true.
                    BDA.scanDeviceObject(false, false);
                    BDA.isConectionDone = false;
                    BDA.setLocalOpeRunning(false);
                    BDA.isConnectUsingSRO = false;
                    BDA.islocalindirect = false;
                    BDA.isMacConnectionAllow = false;
                    BDA.isChildDevicePerform = false;
                    BDA.isProxyAlreadyAsso = true;
                    BDA.isViaProxy = false;
                    BDA.SRDeviceCurrentFrequency = "";
                    BDA.isExplicitRemove = false;
                    BDA.isExplicitGetProxyCommand = false;
                    BDA.isConnectDevicePerformed = false;

                    // The actor is pointed back at the home screen device and reloads that
                    // device's MAC from the database, so the next connect targets the device being
                    // shown.
                    if (!home_screen_device_name.equalsIgnoreCase(BDA.getDeviceSerialNumber())) {
                        BDA.setDeviceSerialNumber(home_screen_device_name);
                    }
                    BDA.setDeviceMacAddress(appStorage.getDbhelper().getMacFromSerailNumber(BDA.getDeviceSerialNumber()));

                    BDA.setConnected(false);

                    // The status is reset only when no retry is pending and a spinning remote
                    // operation is not in progress. mb_is_spinning is unboxed only when
                    // isRemoteOperationInProgress is true, and then it must be non-null.
                    if (BDA.retryCount == 0 && (!appStorage.isRemoteOperationInProgress || !mb_is_spinning)) {
                        manageStatus(false);
                    } else if (serialNumber.startsWith("DEVKIT")) {
                        stopSpin("disconnected");
                    }
                    BDA.currentStatus = "";

                    // All three command queues are emptied, so nothing queued for the lost link is
                    // sent after a reconnect.
                    if (BDA.bdaCommandQueue != null && BDA.bdaCommandQueue.size() > 0) {
                        BDA.bdaCommandQueue.clear();
                    }
                    if (BDA.descriptorWriteQueue != null && BDA.descriptorWriteQueue.size() > 0) {
                        BDA.descriptorWriteQueue.clear();
                    }
                    if (BDA.operationQueue != null) {
                        BDA.operationQueue.clear();
                    }
                }

                dismissProgress();
                isconnect = false;

                // Showing error message once disconnected
                if (BDA != null && BDA.isOpeRunning && !SecuRemoteSmartApp.isCancelledPressed) {
                    BDA.isOpeRunning = false;
                    BDA.refreshBluetoothStackCounter(false);
                    // No alert is shown while the help screen is in front after the user chose to
                    // submit an issue.
                    if (appStorage.isClickSubmitIssueClick && currentActivityContext != null && currentActivityContext instanceof HelpActivity) {
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart", "Don't show 258 message bcz user click on submit issue");
                    } else {
                        // The serial number is copied to a final local because the anonymous
                        // Runnable can only capture final variables.
                        final String finalSerialNumber = serialNumber;
                        // new Handler() binds to the looper of the calling thread. The alert
                        // appears 500 ms after the disconnect handling has finished.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                String title = "Error 258";
                                String msg = Messages.getRemoteOperationMessages(Integer.parseInt("258"), false, finalSerialNumber, SecuRemoteSmart.this);
                                displayAlertSingleButton(title, msg, false);
                            }
                        }, 500);
                    }
                }


                // When the home screen is not in front, the DEVKIT screen gets code "2" through
                // ACTION_DEVKIT_ONLINE_OPERATION.
                if (serialNumber.startsWith("DEVKIT")) {
                    if (currentActivity != SecuRemoteSmart.class) {
                        updateBroadCast("com.pelmeren.hickorysmart.ACTION_DEVKIT_ONLINE_OPERATION", "2");
                    }
                }
                if (home_screen_device_name.startsWith("SRB-33") || home_screen_device_name.startsWith("SRE-01") || home_screen_device_name.startsWith("SRE-02")) {

                    appStorage.isAllowToShowChildDevice = false;
                    if (home_screen_device_name.startsWith("SRB-33")) {
                        checkAndLoadEventTab(home_screen_device_name);
                    }

                }
                appStorage.isErrorMsgProxy = false;

                // The current and remote serial numbers and opeType are cleared before the actor
                // is destroyed, so no later broadcast treats the old device as active.
                Utils.REMOTE_DEVICE_SERIAL_NUMBER = "";
                Utils.CURRENT_SERIAL_NUMBER = "";
                opeType = "";
                destroyBDA();

                // Start scan
                startStopBackgroundScan(true);
                appStorage.setPadLockGeneralScanning(false);
                setContinuousCallingHandler(false);
                showSRNetworkAndSRDeviceStatus(false, 0);
                // The flag is cleared before re-broadcasting so that the refresh runs only once
                // per deferral.
                if (appStorage.isAllowUpdate) {
                    appStorage.isAllowUpdate = false;
                    updateBroadCastErroCode("com.pelmeren.hickorysmart.ACTION_AUTO_UNLOCK", "refreshdevucelist");
                }

            } else if ("com.pelmeren.hickorysmart.ACTION_STATUS".equals(action)) {

                if (errorCode != null && errorCode.equalsIgnoreCase("showremotestatus")) {

                    showSRNetworkAndSRDeviceStatus(true, 0);
                } else {

                    // BDA is dereferenced without a null check in this branch.
                    showCurrentStatus(home_screen_device_name, BDA.currentStatus);

                    try {

                        initBadge(false);
                        checkForAutoFirmewareUpdate();
                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }

            } else if ("com.pelmeren.hickorysmart.ACTION_UPDATE_BATTERY_ICON".equalsIgnoreCase(action)) {

                if (home_screen_device_name.equalsIgnoreCase(BDA.getDeviceSerialNumber()) && !home_screen_device_name.startsWith("SRP-01")) {
                    showBattery();
                }

            } else if ("com.pelmeren.hickorysmart.ACTION_OPERATION_FAIL".equals(action)) {
                // The spinner's end state depends on the device family. Bridge-type devices end
                // "connected" only while the actor is still connected.
                if (home_screen_device_name.startsWith("DEVKIT")) {
                    stopSpin("connected");
                    if (Utils.getTimer() != null) {
                        Utils.getTimer().cancel();
                    }
                    if (currentActivity != SecuRemoteSmart.class) {
                        updateBroadCast("com.pelmeren.hickorysmart.ACTION_DEVKIT_ONLINE_OPERATION", "4");
                    }
                } else if (home_screen_device_name.startsWith("PAD") || home_screen_device_name.startsWith("SRS-01") || home_screen_device_name.startsWith("SRL-01") || home_screen_device_name.startsWith("PDQ-00") || home_screen_device_name.startsWith("SAF-11") || home_screen_device_name.startsWith("SAF-22")) {
                    stopSpin("connected");
                } else if (home_screen_device_name.startsWith("SRB-33") || home_screen_device_name.startsWith("SRE-01") || home_screen_device_name.trim().startsWith("SRE-02")) {

                    if (BDA != null && BDA.isConnected()) {
                        stopSpin("connected");
                        performProgressBar();
                    } else {
                        stopSpin("disconnected");
                    }
                } else {
                    stopSpin("normal");
                }

                try {

                    initBadge(false);
                    checkForAutoFirmewareUpdate();
                } catch (Exception e) {

                    e.printStackTrace();

                }
            } else if ("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action)) {

                // Despite its name, this flag decides whether the not-found message may be shown.
                boolean isDeviceScreenList = true;

                // No device-not-found message while the device list screen is in front
                if (currentActivityContext != null && currentActivityContext instanceof SRDeviceListActivity) {
                    isDeviceScreenList = false;
                }

                // SRS-01 and SRL-01 skip this reset because they are reset after the operation
                // queue is cleared at the end of this branch.
                if (!home_screen_device_name.startsWith("SRS-01") && !home_screen_device_name.startsWith("SRL-01")) {
                    manageStatus(false);
                }

                // In status-all mode, the event is only forwarded to the thumbnail list. The retry
                // counter, scan restart and messages are skipped.
                if (appStorage.isStatusAll()) {
                    Intent intentList = new Intent("com.pelmeren.hickorysmart.ACTION_STATUS_THUMB_DEVICE_LIST");
                    sendBroadcast(intentList);
                } else {
                    // This counts every failed attempt to find the device.
                    appStorage.bleConnectionCounter += 1;

                    if (Utils.getTimer() != null) {
                        Utils.getTimer().cancel();
                    }
                    startStopBackgroundScan(true);
                    appStorage.setPadLockGeneralScanning(false);
                    Utils.CURRENT_SERIAL_NUMBER = "";
                    Utils.REMOTE_DEVICE_SERIAL_NUMBER = "";
                    if (BDA != null) {
                        BDA.islocalindirect = false;
                        BDA.isAdvDataCommandDone = false;
                        if (!home_screen_device_name.equalsIgnoreCase(BDA.getDeviceSerialNumber())) {
                            BDA.setDeviceSerialNumber(home_screen_device_name);
                        }
                        BDA.setDeviceMacAddress(appStorage.getDbhelper().getMacFromSerailNumber(BDA.getDeviceSerialNumber()));

                    }
                    if (home_screen_device_name != null && isDeviceScreenList) {
                        boolean isDeviceIsInBridge = appStorage.getDbhelper().isBridge(home_screen_device_name);
                        if (home_screen_device_name.startsWith("DEVKIT")) {
                            if (currentActivity != SecuRemoteSmart.class) {
                                updateBroadCast("com.pelmeren.hickorysmart.ACTION_DEVKIT_ONLINE_OPERATION", "1");
                                currentActivity(currentActivity, false, devkitdata);
                            }

                            // For DEVKIT bridge devices, the message is suppressed only while one
                            // of the four devkit control screens is current.
                            if (isDeviceIsInBridge) {
                                if (!(currentActivity == RelayScreenActivity.class || currentActivity == SolenoidScreenActivity.class || currentActivity == MotorScreenActivity.class || currentActivity == LightScreenActivity.class)) {
                                    isDeviceIsInBridge = false;
                                }
                            }

                            if (!isDeviceIsInBridge && !Utils.isFirmwareButtonPressed) {
                                deviceNotFoundMessage();
                            }

                        } else {
                            // A remote fallback needs both a pending opeType and a BDA operation
                            // type. Otherwise the not-found message is shown, unless the firmware
                            // button was pressed.
                            if (opeType != null && opeType.length() > 0 && !Utils.isFirmwareButtonPressed && BDA.OperationType != null) {
                                // SRB-44 devices always fall through to a remote operation. Other
                                // devices go remote only when they belong to a bridge and are not
                                // PAD devices, and in every other case the not-found message is
                                // shown.
                                if (!home_screen_device_name.startsWith("SRB-44") && (!isDeviceIsInBridge || home_screen_device_name.startsWith("PAD"))) {
                                    deviceNotFoundMessage();
                                } else {
                                    boolean isAskRemote = true;
                                    if (home_screen_device_name.startsWith("SRL-01")) {
                                        isAllowRefereshIntensity = true;
                                        // On SRL-01, opeType "99" shows the not-found message and
                                        // does not ask for a remote operation.
                                        if (opeType.equalsIgnoreCase("99")) {
                                            isAskRemote = false;
                                            deviceNotFoundMessage();
                                        }
                                    } else if (home_screen_device_name.startsWith("SRS-01")) {
                                        isAllowRefereshIntensity = true;
                                    }
                                    if (isAskRemote)
                                        BDA.askRemoteOperation("remoteoperation", BDA.OperationType, false);
                                }
                            } else {
                                if (!Utils.isFirmwareButtonPressed) {
                                    deviceNotFoundMessage();
                                }
                            }
                        }
                    } else {

                        if (isDeviceScreenList)
                            deviceNotFoundMessage();
                    }

                }

                // The operation queue is always emptied after a not-found event, whichever path
                // was taken above.
                if (BDA != null) {
                    if (BDA.operationQueue != null) {
                        BDA.operationQueue.clear();
                    }
                }

                if (home_screen_device_name.startsWith("SRS-01") || home_screen_device_name.startsWith("SRL-01")) {
                    manageStatus(false);
                } else {
                    showSRNetworkAndSRDeviceStatus(false, 0);
                }

            } else if ("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG".equals(action)) {
                if (BDA != null)
                    BDA.setLocalOpeRunning(false);

            } else if ("com.pelmeren.hickorysmart.ACTION_LOCAL_INDIRECT_OPERATION".equals(action)) {

                if (errorCode != null && BDA != null) {

                    if (errorCode.equalsIgnoreCase("performlocalindirect")) {
                        BDA.goForScanning(true);
                    } else if (errorCode.equalsIgnoreCase("scanproxydevice")) {

                        BDA.gotoProxyDeviceScan(true, "");

                    } else if (errorCode.startsWith("SRE-02")) {
                        BDA.gotoProxyDeviceScan(true, errorCode);
                    }
                }

            } else if ("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION".equals(action)) {

                if (intent != null && intent.hasExtra("keytype")) {

                    if (intent.getStringExtra("keytype") != null && intent.getStringExtra("keytype").equalsIgnoreCase("proxyrssi")) {

                        String value = intent.getStringExtra("keyvalue");
                        // The value is hex text. The first 32 characters decode to a 16-character
                        // ASCII serial number, and the next two characters are one RSSI byte. For
                        // example, "...C4" gives the byte 0xC4, which is -60 as a signed byte and
                        // becomes 60 after Math.abs.
                        if (value != null && value.length() > 0 && value.length() >= 33) {
                            String srdeviceSerialNumber = Utils.hexStringToAscii(value.substring(0, 32));
                            byte[] tempRssi = (Utils.hexStringToByteArray(value.substring(32, 34)));
                            int rssi = 0;
                            if (tempRssi.length > 0) {
                                rssi = tempRssi[0];

                            }
                            rssi = Math.abs(rssi);
                            // The old RSSI is read before the update below, so the alert test
                            // compares the new reading with the previously stored one.
                            // Integer.parseInt throws if the stored field is not numeric, and that
                            // exception is not caught here.
                            String oldRssi = appStorage.getDbhelper().getFieldConnectedDevice("Rssi", home_screen_device_name);
                            // Only readings of 40 or less, or above 70, are stored. A reading from
                            // 41 to 70 leaves the old value in place, so the alert below fires
                            // when the signal moves from a stored 40 or less to above 70, or when
                            // IsAllowToShowAlert is 1.
                            if (rssi <= 40 || rssi > 70) {
                                appStorage.getDbhelper().updateCommanConnectedDeviceDataString("Rssi", String.valueOf(rssi), home_screen_device_name);

                            }
                            ApacheUtils.printDebugLog(5, "BLE rssi " + rssi + " oldRssi " + oldRssi);

                            if (rssi > 70 && (((Integer.parseInt(oldRssi) <= 40)
                                    || appStorage.getDbhelper().getIntFieldConnectedDevice("IsAllowToShowAlert", home_screen_device_name) == 1))
                                    && appStorage.isAppRunning()) {

                                // The alert names the proxy by its alias. If there is no alias it
                                // uses the serial number, and if there is no associated proxy it
                                // uses the literal "Proxy device".
                                String proxySR = appStorage.getDbhelper().getAssociateDeviceSRno(BDA.getDeviceSerialNumber());

                                if (proxySR == null || proxySR.length() == 0) {
                                    proxySR = "Proxy device";
                                } else {
                                    String proxyAlis = appStorage.getDbhelper().getAliasName(proxySR);
                                    if (proxyAlis == null || proxyAlis.length() == 0) {
                                        proxyAlis = proxySR;
                                    }
                                    proxySR = proxyAlis;
                                }
                                String srdeviceAlis = appStorage.getDbhelper().getAliasName(srdeviceSerialNumber);
                                if (srdeviceAlis != null && srdeviceAlis.length() > 0) {
                                    srdeviceSerialNumber = srdeviceAlis;
                                }
                                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "proxy_rssi_msg");
                                String meg = serverMessages.getValue().replace("$ProxyDevice$", proxySR).replace("$SRDevice$", srdeviceSerialNumber);

                                if (appStorage.isAppRunning()) {
                                    Intent askFirmwareIntent = new Intent(SecuRemoteSmart.this, DialogActivityForFirmwareUpgrade.class);
                                    askFirmwareIntent.putExtra("meg", meg);
                                    askFirmwareIntent.putExtra("title", serverMessages.getHeader());
                                    askFirmwareIntent.putExtra("whichtype", 2);
                                    startActivityForResult(askFirmwareIntent, 3333);

                                }

                            }

                            // The log keeps the signed value with its unit, for example "-60dBm",
                            // while the stored value is the absolute number.
                            srdeviceSerialNumber = srdeviceSerialNumber + " " + (tempRssi.length > 0 ? (int) tempRssi[0] : 0) + "dBm";
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart", "Proxy and SR device rssi = " + srdeviceSerialNumber);


                        }
                    }

                } else if (htKeyValue != null && ((htKeyValue.get("AuditTrail") != null && htKeyValue.get("AuditTrail")) || (htKeyValue.get("AccessCode") != null && htKeyValue.get("AccessCode")))) {

                    String operationType = "";
                    if (intent.getStringExtra("programmingcodematch") != null) {
                        operationType = intent.getStringExtra("programmingcodematch");
                    }
                    // Only "gotonextscreen" navigates. Any other value drops the pending
                    // navigation keys.
                    if (operationType != null && operationType.length() > 0 && operationType.equalsIgnoreCase("gotonextscreen")) {


                        // On a live connection, the remaining commands run before navigating.
                        // Audit Trail wins over Access Code when both keys are set.
                        if (BDA != null && BDA.isConnected()) {
                            BDA.remainingCommandPerform();
                            if (htKeyValue != null && htKeyValue.get("AuditTrail") != null && htKeyValue.get("AuditTrail")) {
                                gotoAuditTrail();

                            } else if (htKeyValue != null && htKeyValue.get("AccessCode") != null && htKeyValue.get("AccessCode")) {

                                byte[] mCodeByte = null;
                                if (intent.getExtras() != null) {
                                    if (intent.getExtras().getByteArray("codes") != null) {
                                        mCodeByte = intent.getExtras().getByteArray("codes");
                                    }
                                }
                                gotoAccessCode(mCodeByte);
                            }
                        } else {

                            // Without a connection, navigation goes through gotoScreen().
                            gotoScreen();

                        }


                    } else {
                        htKeyValue.clear();
                    }

                } else if (home_screen_device_name.startsWith("DEVKIT")) {
                    if (Utils.getTimer() != null) {
                        Utils.getTimer().cancel();
                    }
                    currentActivity(currentActivity, true, devkitdata);
                }


            } else if ("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE".equalsIgnoreCase(action)) {

                if (errorCode != null && (errorCode.equalsIgnoreCase("startsping") || errorCode.equalsIgnoreCase("stopsping"))) {

                    if (errorCode.equalsIgnoreCase("startsping")) {
                        manageStatus(true);
                        // The progress bar is shown only when a navigation key is pending and
                        // progress display is allowed.
                        if (((htKeyValue != null && ((htKeyValue.get("AuditTrail") != null && htKeyValue.get("AuditTrail")) || (htKeyValue.get("AccessCode") != null && htKeyValue.get("AccessCode"))||
                                (htKeyValue.get("Settings") != null && htKeyValue.get("Settings"))))) && isAllowToShowProgress) {
                            performProgressBar();
                        }
                    } else if (errorCode.equalsIgnoreCase("stopsping")) {

                        if (home_screen_device_name.startsWith("SRP-01")) {

                            stopSpin("normal");
                        } else if (home_screen_device_name.startsWith("SRS-01") || home_screen_device_name.startsWith("SRL-01") || home_screen_device_name.startsWith("PDQ-00") || home_screen_device_name.startsWith("SAF-11") || home_screen_device_name.startsWith("SAF-22")) {
                            stopSpin("disconnected");
                            if (home_screen_device_name.startsWith("SRS-01") || home_screen_device_name.startsWith("SRL-01")) {
                                setCurrentIntensity();
                            }
                        } else {

                            stopSpin("normal");
                        }
                    }
                } else if (errorCode != null && errorCode.equalsIgnoreCase("DismissProgress")) {
                    dismissProgress();
                    updateBroadCastErroCode("com.pelmeren.hickorysmart.ACTION_STATUS", "");

                } else if (errorCode != null && errorCode.equalsIgnoreCase("StartProgress")) {
                    performProgressBar();

                } else {
                    if (Utils.getTimer() != null) {
                        Utils.getTimer().cancel();
                    }

                    // The connecting status and toast are skipped while any of these settings or
                    // list screens is in front.
                    if (!(currentActivityContext instanceof SRDeviceListActivity) && !(currentActivityContext instanceof DeveloperOptionsActivity)
                            && !(currentActivityContext instanceof SRSmartAppSettingsActivity) && !(currentActivityContext instanceof SRSmartDeviceSettingsActivity)
                            && !(currentActivityContext instanceof DfuActivity) && !(currentActivityContext instanceof SRSmartSettingsActivity) && !(currentActivityContext instanceof UserListScreen) && !(currentActivityContext instanceof HelpActivity)
                            && !(currentActivityContext instanceof DevKitSettingsActivity) && !(currentActivityContext instanceof AboutSRDevice) && !(currentActivityContext instanceof ChildDeviceListActivity)
                            && !(currentActivityContext instanceof NetworkConfiguration) && !(currentActivityContext instanceof AddUSBKey) && !(currentActivityContext instanceof AccessCodeActivity)
                            && !(currentActivityContext instanceof FirstWatchUserCodeList) && !(currentActivityContext instanceof AddEditUserCodeActivity)) {

                        // Only the first attempt (retryCount 0) shows a toast, so retries stay
                        // silent.
                        if (BDA != null && BDA.retryCount == 0) {
                            String alis = "";

                            if (errorCode != null) {
                                // When the link goes via a proxy, errorCode is the proxy's serial
                                // number. It is swapped for the associated device so the alias
                                // names the target.
                                boolean isProxy = appStorage.getDbhelper().isProxyDevice(errorCode);
                                if (BDA.isViaProxy && isProxy) {
                                    errorCode = appStorage.getDbhelper().getAssociateDeviceSRno(errorCode);
                                }
                                alis = appStorage.getDbhelper().getAliasName(errorCode);
                            }

                            // A toast is shown only when performProgressBar() returns false.
                            if (!performProgressBar()) {
                                if (!BDA.isViaProxy && (Utils.REMOTE_DEVICE_SERIAL_NUMBER != null && Utils.REMOTE_DEVICE_SERIAL_NUMBER.length() > 0) && home_screen_device_alias != null) {

                                    String str = Messages.getRemoteIndirectMessage(home_screen_device_alias, alis, SecuRemoteSmart.this);
                                    ApacheUtils.showToast(SecuRemoteSmart.this, str, Toast.LENGTH_SHORT);
                                } else {

                                    if (alis != null && alis.length() > 0) {
                                        ApacheUtils.showToast(SecuRemoteSmart.this, Messages.getAlisWithMessage(false, alis, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_connecting").getValueDevice()), Toast.LENGTH_SHORT);

                                    } else {

                                        ApacheUtils.showToast(SecuRemoteSmart.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_connecting").getValueDevice(), Toast.LENGTH_SHORT);

                                    }
                                }
                            }
                        }

                        manageStatus(true);
                    }
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_VERY_LOW_BATTERY".equals(action)) {

                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_alert_low_battery_alkline_10");
                ServerMessages serverMessages1 = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_alert_low_battery_lithum_10");
                String str = "";
                // Lithium batteries use the lithium message in a warning dialog. Every other
                // battery type uses the alkaline message in a single-button alert.
                if (BDA.getKeelerBatteryType() != null && BDA.getKeelerBatteryType().length() > 0 && BDA.getKeelerBatteryType().equalsIgnoreCase("Lithium")) {
                    if (BDA.getLogicalName() != null && BDA.getLogicalName().length() > 0) {
                        str = Messages.getAlisWithMessage(false, BDA.getLogicalName(), serverMessages1.getValueDevice());
                    } else {
                        str = serverMessages1.getValueDevice();
                    }
                    commanWarningDialog(serverMessages1.getHeader(), str);

                } else {

                    if (BDA.getLogicalName() != null && BDA.getLogicalName().length() > 0) {
                        str = Messages.getAlisWithMessage(false, BDA.getLogicalName(), serverMessages.getValueDevice());
                    } else {
                        str = serverMessages.getValueDevice();
                    }
                    displayAlertSingleButton(serverMessages.getHeader(), str, true);
                }

            } else if ("com.pelmeren.hickorysmart.ACTION_DEVICE_DIAGNOSTICS".equals(action)) {

                if (home_screen_device_name.startsWith("DEVKIT")) {
                    stopSpin("connected");
                    if (Utils.getTimer() != null) {
                        Utils.getTimer().cancel();
                    }
                    try {
                        initBadge(false);

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                } else {

                    // For bridge-type devices, periodic calls are started only while the home
                    // screen is in front.
                    if (home_screen_device_name != null && (home_screen_device_name.startsWith("SRB-33") || home_screen_device_name.startsWith("SRE-01") || home_screen_device_name.trim().startsWith("SRE-02"))) {

                        if (currentActivityContext != null && currentActivityContext instanceof SecuRemoteSmart) {
                            setContinuousCallingHandler(true);
                        }
                    }

                }
            } else if ("com.pelmeren.hickorysmart.ACTION_OPERATION_QUEUE".equals(action)) {

                if (BDA != null) {
                    if (BDA.operationQueue != null) {
                        // The head of the queue is the operation that just finished, so it is
                        // removed. For an SRB-33 child-device run on the home screen, the last
                        // entry is kept, which means a queue of one is dispatched again below.
                        if (BDA.operationQueue != null && BDA.operationQueue.size() > 0) {

                            if (BDA.isChildDevicePerform && home_screen_device_name.startsWith("SRB-33") && (currentActivityContext != null && currentActivityContext instanceof SecuRemoteSmart)) {
                                if ((BDA.operationQueue.size()) != 1) {
                                    BDA.operationQueue.remove(0);
                                }

                            } else {

                                BDA.operationQueue.remove(0);
                            }

                        }

                        // If work remains, the new head is dispatched and the method returns
                        // early. That skips the Settings navigation and
                        // allowProxyAssociationOR2SecDisconnect until the queue drains. For
                        // example, with a queue of [A, B], A is removed, B is sent, and the method
                        // returns.
                        if (BDA.operationQueue != null && BDA.operationQueue.size() > 0) {
                            // Auth-bypass operations go through the SRO path with their own
                            // connection flag. All other operations use the normal path.
                            if (BDA.operationQueue.get(0).isAuthByPass()) {

                                BDA.deviceIsReadyForCommunicationWithSRO(BDA.operationQueue.get(0).getOperationName(), BDA.operationQueue.get(0).getData(), BDA.operationQueue.get(0).isAllowConnection());

                            } else {
                                if (BDA.operationQueue.get(0).getOperationName().equalsIgnoreCase("SetDimmerIntensity") || (BDA.operationQueue.get(0).getOperationName().equalsIgnoreCase("GetDimmerIntensity"))) {
                                    byte[] configData = BDA.operationQueue.get(0).getData();
                                    if (configData != null && configData.length > 0) {
                                        // The intensity is the first data byte read as a signed
                                        // Java byte. For example, 0x64 gives 100, and any byte
                                        // above 0x7F comes out negative.
                                        dimmerChangeIntensity = configData[0];
                                    }
                                }
                                BDA.deviceIsReadyForCommunication(BDA.operationQueue.get(0).getOperationName(), BDA.operationQueue.get(0).getData());
                                BDA.isAllow2SecDisconnect = false;
                            }

                            ApacheUtils.printDebugLog(5, "ignore 2 sec timer ");
                            return;
                        } else {
                            // Queue drained: the connection is marked done, audit completion is
                            // reported, and the local-operation flag is released. Progress is
                            // dismissed only when no retrieve message is showing.
                            BDA.isConectionDone = true;
                            showStatus();
                            updateBroadCastErroCode("com.pelmeren.hickorysmart.ACTION_AUDIR_TRAIL", "auditDone");
                            BDA.setLocalOpeRunning(false);
                            if (isAllowToShowProgress && !isShowRetriveMsg) {
                                isAllowToShowProgress = false;
                                dismissProgress();
                            }
                        }
                    } else {
                        BDA.isConectionDone = true;
                        BDA.setLocalOpeRunning(false);
                    }

                    if (htKeyValue != null && htKeyValue.get("Settings") != null && htKeyValue.get("Settings")) {
                        if (this.appStorage.isAdminValidated() && this.appStorage.isCheckValidation) {
                            gotoScreen();
                        }
                    }

                    allowProxyAssociationOR2SecDisconnect();
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_REMOTE_OPERATION_STOP".equals(action)) {
                try {
                    // A response is processed only while a remote operation is in progress. The
                    // flag is cleared only when a response exists, but the queue is cleared in
                    // every case.
                    if (appStorage.isRemoteOperationInProgress) {
                        String tasktype = "";
                        if (intent.getStringExtra("taskname") != null)
                            tasktype = intent.getStringExtra("taskname");

                        if (tasktype != null && tasktype.length() > 0 && tasktype.equalsIgnoreCase("remoteoperationresponse")) {
                            if (home_screen_device_name != null && Utils.getResponseRemoteOpe() != null) {

                                if (home_screen_device_name.startsWith("DEVKIT")) {
                                    devkitRemoteOperation(Utils.getResponseRemoteOpe());
                                } else {
                                    remoteOperationResponseProcess(Utils.getResponseRemoteOpe());
                                }
                                appStorage.isRemoteOperationInProgress = false;

                            }
                        }

                        if (BDA.operationQueue != null) {
                            BDA.operationQueue.clear();
                        }


                    }
                } catch (Exception e) {
                    // Any failure in this branch is logged and does not propagate out of the
                    // receiver.
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart", "Receiver: Processing response of Remote Operation Stop: Exception = " + e.getMessage());
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_BRIDGE_NETWORK_CONFIGURATION".equals(action)) {

                // Periodic calls are started only while the home screen is in front.
                if (currentActivityContext != null && currentActivityContext instanceof SecuRemoteSmart) {
                    setContinuousCallingHandler(true);
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_REMOVE_PROGRESSBAR".equals(action)) {

                // Pending navigation keys are dropped together with the progress dialog, and a
                // status refresh is requested.
                htKeyValue.clear();
                dismissProgress();
                updateBroadCastErroCode("com.pelmeren.hickorysmart.ACTION_STATUS", "");
                BDA.isChildDevicePerform = false;
            } else if (!"com.pelmeren.hickorysmart.ACTION_BRIDGE_CHILD_DEVICE".equals(action)
                    && "com.pelmeren.hickorysmart.ACTION_TAP_STATUS_BUTTON".equals(action)) {

                // A tap-status broadcast acts as a click on the status button.
                btnStatus.callOnClick();

            }


        }
    }


}
