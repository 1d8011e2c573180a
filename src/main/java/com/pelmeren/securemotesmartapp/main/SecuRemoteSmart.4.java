package com.pelmeren.securemotesmartapp.main;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.activity.SRDeviceListActivity;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.PelmerenDeviceActor;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.PadLockScanning;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import java.util.Hashtable;

public class SecuRemoteSmart extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, ValidateLogin.OnvalidateSuccessListener {

    public static PelmerenDeviceActor BDA;
    public static Activity currentActivityContext = null;
    public static Class currentActivity = SecuRemoteSmart.class;
    public static Hashtable<String, PelmerenDeviceActor> bdahas = null;
    public static String home_screen_device_name = "";
    public static String home_screen_device_alias = "";
    public static int dimmerChangeIntensity = 0;
    // Delay in milliseconds before the next continuous call to an SRB-33 device.
    private static long DELAY_ = 3000;
    private SecuRemoteSmartApp appStorage;
    private ImageView batt;
    private Boolean mb_is_spinning;
    //UI Text
    private TextView txtIntensity, txtLogicalName;
    private LinearLayout relBattery;
    private TextView txtBatteryPercentage;
    private Dialog warningDialog;
    private MessagesModel messagesModel;
    private MessagesModel messagesModelProgress;
    private boolean isconnect;
    private boolean isLowBatteryBlinking;
    private Handler lowBatteryHandler;
    private Runnable lowBatteryrunnable;
    private Hashtable<String, Boolean> htKeyValue;
    private Handler continuousCallingHandler;
    private Runnable continuousCallingRunnable;

    /**
     * Updates the spinner, intensity and battery views from the connection status of the device.
     */
    public void checkStatus() {
        if (null != BDA) {
            if (BDA.isLocalOpeRunning() && !BDA.isConnected()) {
                mb_is_spinning = false;
                startSpin();
            } else {
                // SRS-01/SRL-01 dimmers show intensity instead of battery.
                if (Messages.isConnectedDisconnectedStatus(BDA.getDeviceSerialNumber())) {
                    // DEVKIT is checked first and hides both intensity and battery.
                    if (BDA.getDeviceSerialNumber().startsWith("DEVKIT")) {
                        // Intensity
                        if (null != txtIntensity) {
                            txtIntensity.setVisibility(View.GONE);
                        }
                        // Battery level
                        relBattery.setVisibility(View.INVISIBLE);
                        txtBatteryPercentage.setVisibility(View.INVISIBLE);
                    } else if (BDA.getDeviceSerialNumber().startsWith("SRS-01") || BDA.getDeviceSerialNumber().startsWith("SRL-01")) {
                        relBattery.setVisibility(View.GONE);
                        if (null != txtIntensity) {
                            txtIntensity.setVisibility(View.VISIBLE);
                        }
                        setCurrentIntensity();
                    } else {
                        if (null != txtIntensity) {
                            txtIntensity.setVisibility(View.GONE);
                        }
                    }
                    if (BDA.isConnected()) {
                        // When connected, the spinner is stopped only if a local operation is
                        // running and the connection is done. Otherwise it is left as it is.
                        if (BDA.isLocalOpeRunning() && BDA.isConectionDone) {
                            stopSpin("connected");
                        }
                    } else {
                        stopSpin("disconnected");
                    }
                } else {
                    if (null != txtIntensity) {
                        txtIntensity.setVisibility(View.GONE);
                    }
                    // Devices without connect/disconnect status replay the last known lock status.
                    // The spinner is stopped as "normal" only when no status is stored.
                    if (null != BDA.currentStatus && BDA.currentStatus.length() > 0) {
                        BDA.checkLockStatus(BDA.currentStatus);
                    } else {
                        stopSpin("normal");
                    }
                }
            }
        } else {
            if (null != txtIntensity) {
                txtIntensity.setVisibility(View.GONE);
            }
        }

    }

    private void manageStatus(boolean isStsrtOpe) {
        if (isStsrtOpe) {
            // During a remote operation the local-operation flag is left unset, but the spinner
            // still starts.
            if (!appStorage.isRemoteOperationInProgress) {
                BDA.setLocalOpeRunning(true);
            }
            startSpin();
        } else {
            if (Messages.isConnectedDisconnectedStatus(BDA.getDeviceSerialNumber())) {
                if (BDA != null && BDA.isConnected()) {
                    stopSpin("connected");
                } else {
                    stopSpin("disconnected");
                }
            } else {
                stopSpin("normal");
            }
        }
    }

    private void setCurrentIntensity() {
        String currentIntensity = appStorage.getDbhelper().getFieldConnectedDevice("Intensity", BDA.getDeviceSerialNumber());
        if (null != currentIntensity && currentIntensity.length() > 0) {
            // The stored intensity is also kept in the static dimmerChangeIntensity. It throws
            // NumberFormatException on non-numeric text.
            SecuRemoteSmart.dimmerChangeIntensity = Integer.parseInt(currentIntensity);
            // E.g. "75" becomes the label followed by " : 75". An empty or null value is shown
            // without the label.
            currentIntensity = getString(R.string.smart_dimmer_intensity) + " : " + currentIntensity;
        }
        txtIntensity.setText(currentIntensity);
    }

    private void setVersionBar() {
        String s = getString(R.string.smart_app_v) + " " + getString(R.string.smart_app_version);
    }

    /**
     * Starts or stops blinking the low battery indicator.
     *
     * @param isStartBlinking true to start blinking when the battery is low, false to stop
     */
    public void blinkingLowBattery(boolean isStartBlinking) {
        // Posts the blink runnable only when both the caller asks for it and showBattery has
        // flagged the level as low. Any other call cancels a pending blink.
        if (isStartBlinking && isLowBatteryBlinking) {
            lowBatteryHandler.postDelayed(lowBatteryrunnable, 1000);
        } else {
            if (lowBatteryrunnable != null) {
                lowBatteryHandler.removeCallbacks(lowBatteryrunnable);
            }
        }
    }

    public void showBattery() {
        if (null != home_screen_device_name && null != BDA) {
            BDA.setPaired(appStorage.getDbhelper().isPaired(home_screen_device_name));
            // Blinking is reset before the level is evaluated again, so a device no longer low
            // stops blinking. On every path the flag is only set again below the device's low
            // level.
            isLowBatteryBlinking = false;
            blinkingLowBattery(false);
            // Check particular device allow to show battery level.
            if (Messages.isAllowToShowBattery(home_screen_device_name)) {
                boolean isAssignBridge = appStorage.getDbhelper().isBridge(home_screen_device_name);
                // SRB-44 is always treated as bridged, whatever the database says.
                if (home_screen_device_name.startsWith("SRB-44")) {
                    isAssignBridge = true;
                }
                String batterylavel = appStorage.getDbhelper().getBatteryLevel(home_screen_device_name, 1);
                // A bridged device that is neither connected nor running a local operation takes
                // the server level when the server has one. Otherwise it keeps the local level.
                if (isAssignBridge && null != BDA && !BDA.isLocalOpeRunning() && !BDA.isConnected() && Messages.isAllowToShowBattery(home_screen_device_name)) {
                    // Bridged device not connected locally: prefer the battery level reported by the server.
                    String serverBatteryLevel = appStorage.getDbhelper().getBatteryLevelFromServer(home_screen_device_name);
                    if (serverBatteryLevel != null && serverBatteryLevel.length() > 0) {
                        batterylavel = serverBatteryLevel;
                    }
                }
                // If not paired and no level known then hide battery
                if (!BDA.isPaired() && (null == batterylavel || batterylavel.length() <= 0)) {
                    relBattery.setVisibility(View.INVISIBLE);
                } else {
                    relBattery.setVisibility(View.VISIBLE);
                    // Hide the battery for mains-powered DOOR-33 and PDQ-00
                    if (home_screen_device_name.startsWith("DOOR-33") || home_screen_device_name.startsWith("PDQ-00")) {
                        String batteryType = BDA.KeelerBattery;
                        if (null != batteryType && batteryType.length() > 0) {
                            if (batteryType.equalsIgnoreCase("Mains")) {
                                batt.setVisibility(View.INVISIBLE);
                                txtBatteryPercentage.setVisibility(View.GONE);
                                // Returns early for mains-powered units, leaving blinking stopped
                                // and both the icon and the percentage hidden.
                                return;
                            }
                        }
                    }
                    // Stays 0 when no level text is known, e.g. a paired device with no stored
                    // level. That case shows the 0% icon and starts blinking.
                    int level = 0;
                    if (null != batterylavel && batterylavel.length() > 0) {
                        // Throws NumberFormatException if the stored level is not a plain integer.
                        level = Integer.parseInt(batterylavel);
                        BDA.setBatteryLevel(level);
                        batt.setVisibility(View.VISIBLE);
                        txtBatteryPercentage.setVisibility(View.VISIBLE);
                        txtBatteryPercentage.setText(batterylavel + "%");
                    }
                    if (null != batt) {
                        // Rounds to the nearest ten before picking an icon, e.g. 44 gives 40 and
                        // 45 gives 50. Only results 0 to 100 match a case, so a level of 105 or
                        // more leaves the current icon unchanged.
                        int batt_10s = (level + 5) / 10 * 10;
                        // Levels 21-30 show the 30% icon
                        if ((level > 20) && (level <= 30)) {
                            batt_10s = 30;
                        }
                        // The device blinks when its level is below this value. Most devices blink
                        // at 20 and below, and the listed SRD and SAF models at 25 and below. For
                        // those models, levels 21 to 25 show the 30% icon and still blink.
                        int blinks_level = 21;
                        if (home_screen_device_name.startsWith("SRD-11") || home_screen_device_name.startsWith("SRD-22") || home_screen_device_name.startsWith("SRD-33")
                                || home_screen_device_name.startsWith("SAF-11") || home_screen_device_name.startsWith("SAF-22")) {
                            blinks_level = 26;
                        }
                        // Blink the battery below the device's low level.
                        if (level < blinks_level) {
                            isLowBatteryBlinking = true;
                            blinkingLowBattery(true);
                        }
                        switch (batt_10s) {
                            case 0:
                                batt.setImageResource(R.drawable.battery_0);
                                break;
                            case 10:
                                batt.setImageResource(R.drawable.battery_10);
                                break;
                            case 20:
                                batt.setImageResource(R.drawable.battery_20);
                                break;
                            case 30:
                                batt.setImageResource(R.drawable.battery_30);
                                break;
                            case 40:

                                batt.setImageResource(R.drawable.battery_40);
                                break;
                            case 50:

                                batt.setImageResource(R.drawable.battery_50);
                                break;
                            case 60:

                                batt.setImageResource(R.drawable.battery_60);
                                break;
                            case 70:
                                batt.setImageResource(R.drawable.battery_70);
                                break;
                            case 80:

                                batt.setImageResource(R.drawable.battery_80);
                                break;
                            case 90:

                                batt.setImageResource(R.drawable.battery_90);
                                break;
                            case 100:

                                batt.setImageResource(R.drawable.battery_100);
                                break;
                        }
                    }
                }
            } else {
                isLowBatteryBlinking = false;
                relBattery.setVisibility(View.INVISIBLE);
                if (home_screen_device_name.startsWith("SRB-44") || home_screen_device_name.startsWith("SRG-01")
                        || home_screen_device_name.startsWith("SRP-01") || home_screen_device_name.startsWith("SRS-00")
                        || home_screen_device_name.startsWith("SRP-00")) {
                    // Only a paired SRP-01 keeps its battery text.
                    if (!BDA.isPaired() || !home_screen_device_name.startsWith("SRP-01")) {
                        txtBatteryPercentage.setVisibility(View.GONE);
                    }
                } else if (home_screen_device_name.startsWith("SRS-01") || home_screen_device_name.startsWith("SRL-01")) {
                    relBattery.setVisibility(View.GONE);
                }
            }
        } else {
            isLowBatteryBlinking = false;
        }
    }

    /**
     * Builds the device actors from the connected devices and selects the home screen device.
     */
    private void makeBDA() {
        bdahas = appStorage.getDbhelper().getConnectedDeviceInfo(false, "");
        if (null != bdahas && !bdahas.isEmpty()) {
            Utils.setHashconnectedbda(bdahas);
            appStorage.backgroundScanSRDeviceList = appStorage.getDbhelper().getPadDevicesList();
            if (null != home_screen_device_name && bdahas.containsKey(home_screen_device_name.trim())) {
                // The background scan list is refreshed only when no actor was selected before,
                // i.e. the first time this screen picks a device.
                if (BDA == null) {
                    padlockManageServiceList(false);
                }
                BDA = bdahas.get(home_screen_device_name);
                BDA.initializVariable(this);
                BDA.setvariable(home_screen_device_name, BDA.getmBluetoothGatt(), BDA.isExteriorEnable(), BDA.isAutoUnlockEnable(), BDA.isPaired(), BDA.getLogicalName(), BDA.getDeviceMacAddress());
                // Drops any operations queued before this screen took the actor, so they are not
                // run here.
                if (null != BDA.operationQueue) {
                    BDA.operationQueue.clear();
                }
                // Set deviceId which is required for audit trail.
                BDA.setDeviceId(appStorage.getDbhelper().getDeviceId("RAS"));
                // The stored name is replaced by the actor's serial number, and the alias is
                // replaced by its logical name.
                home_screen_device_name = BDA.deviceSerialNumber;
                home_screen_device_alias = BDA.getLogicalName();
            }

        }
    }

    /**
     * Starts the connection, status or diagnostic operation on the home screen device when the intent asks for it,
     * otherwise opens the device list.
     */
    private void checkIsConnect() {
        if (null != home_screen_device_name) {
            // isForAddUserOrAccept and isFromBackground default to true. "isForConnect" is
            // therefore added only when the caller sets both to false.
            final boolean isMoveDeviceScreen = getIntent().getBooleanExtra("ismultidevice", false);
            final boolean isForAddUserOrAccept = getIntent().getBooleanExtra("isForAddUserOrAccept", true);
            final boolean isFromBackground = getIntent().getBooleanExtra("isFromBackground", true);;
            if (isMoveDeviceScreen || Messages.isNonHomeScreenDevice(home_screen_device_name.trim())) {
                Intent iHomeDevices = new Intent(SecuRemoteSmart.this, SRDeviceListActivity.class);
                if (!isForAddUserOrAccept && !isFromBackground) {
                    iHomeDevices.putExtra("isForConnect", true);
                }
                // The device list opens with request code 10001.
                startActivityForResult(iHomeDevices, 10001);
            } else {
                isconnect = getIntent().getBooleanExtra("isconnect", false);
                if (isconnect && null != BDA) {
                    // A disabled device must not perform any operation.
                    if (appStorage.getDbhelper().isDisableSRDevice(home_screen_device_name)) {
                        isconnect = false;
                        String msg = "";
                        // Device Not supported/disabled.
                        if (null != home_screen_device_alias && home_screen_device_alias.length() > 0) {
                            msg = Messages.getAlisWithMessage(false, home_screen_device_alias, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_disabled_srdevice").getValueDevice());
                        } else {
                            msg = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_disabled_srdevice").getValueDevice();
                        }
                        // Notify UI
                        ApacheUtils.showToast(SecuRemoteSmart.this, msg, Toast.LENGTH_SHORT);
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart", "Performing Connection but isDisable = True.");
                    } else {
                        if (appStorage.getDbhelper().isAllowDirect(home_screen_device_name)) {
                            // Run the operation after a short delay.
                            if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
                                // The command runs 500 ms later on the main thread.
                                // home_screen_device_name and BDA are read when it runs, not when
                                // it is posted.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (appStorage.getDbhelper().isLocalAuthEnabled(home_screen_device_name)) {
                                            String command = "Status";
                                            if (home_screen_device_name.startsWith("SRS-01") || home_screen_device_name.startsWith("SRL-01")) {
                                                command = "GetDimmerIntensity";
                                            } else if (home_screen_device_name.startsWith("PAD") && !BDA.isConnected()) {
                                                // PAD devices with auto-unlock get an Unlock command to learn their lock status.
                                                if (BDA.isAutoUnlockEnable()) {
                                                    command = "Unlock";
                                                }
                                            }
                                            // SRB-33 runs diagnostic, SRE-01/SRE-02 start a device scan.
                                            else if (home_screen_device_name.startsWith("SRB-33") || home_screen_device_name.startsWith("SRE-01") || home_screen_device_name.trim().startsWith("SRE-02")) {
                                                appStorage.setScanAllow(false);
                                                if (home_screen_device_name.startsWith("SRB-33")) {
                                                    performDeviceDiagnosticCommand();
                                                    // SRB-33 and SRE devices return here, so nothing is
                                                    // added to the operation queue for them.
                                                    return;
                                                } else if (home_screen_device_name.startsWith("SRE-01") || home_screen_device_name.trim().startsWith("SRE-02")) {
                                                    if (null != BDA) {
                                                        BDA.scanDeviceObject(true, false);
                                                    }
                                                    return;
                                                }
                                            }
                                            OperationQueueModel oQueue = new OperationQueueModel();
                                            oQueue.setOperationName(command);
                                            // The queued command skips authentication. This path
                                            // runs only when local authentication is enabled for
                                            // the device.
                                            oQueue.setAuthByPass(true);
                                            BDA.operationQueue.add(oQueue);
                                            BDA.deviceIsReadyForCommunicationWithSRO(command, null, false);
                                        } else {
                                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart", "Performing Connection but isLocalAuthEnabled = False.");
                                            performCommand("Status");
                                        }
                                    }
                                }, 500);
                            } else {
                                // With Bluetooth off or absent, the connect request is dropped.
                                // The user is asked to enable Bluetooth with request code 2001.
                                isconnect = false;
                                final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enableIntent, 2001);
                            }
                        } else {
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart", "Performing Connection but isAllowDirect = False.");
                            performCommand("Status");

                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the pad serial, optionally reloads the background scan device list and starts or stops the background scan
     * depending on the Bluetooth state.
     */
    private void padlockManageServiceList(boolean isUpdateList) {
        // Sets the four-letter string "null", not a null reference.
        Utils.setpadserial("null");
        // Add latest device list to list.
        if (isUpdateList) {
            appStorage.backgroundScanSRDeviceList = appStorage.getDbhelper().getPadDevicesList();
        }
        if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
            startStopBackgroundScan(true);
        } else {
            startStopBackgroundScan(false);
        }
    }

    /**
     * Starts or stops the background scan for the background scan device list.
     *
     * @param startScan true to start the scan, false to stop it
     */
    public void startStopBackgroundScan(boolean startScan) {
        // When background devices exist then the scan starts in background.
        if (startScan) {
            // With an empty or null device list, nothing happens: a scan already running is
            // neither stopped nor restarted.
            if ((null != appStorage.backgroundScanSRDeviceList) && (appStorage.backgroundScanSRDeviceList.size() > 0)) {
                if (null == appStorage.padlockScan) {
                    appStorage.padlockScan = new PadLockScanning(appStorage);
                } else {
                    // Stop scan, then start it again after 1 sec.
                    if (null != appStorage.padlockScan) {
                        // The scan is stopped first and restarted 1 s later. padlockScan is
                        // non-null in this branch, so the delayed restart can use it.
                        appStorage.padlockScan.scanLEDevicesStop();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            appStorage.padlockScan.scanLEDevices();
                        }
                    }, 1000);
                }
            }
        } else {
            if (null != appStorage.padlockScan) {
                appStorage.padlockScan.scanLEDevicesStop();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = SecuRemoteSmart.class;
        currentActivityContext = SecuRemoteSmart.this;
        appStorage.SRAppActive();
        // save preferences
        savePreferences();
        blinkingLowBattery(true);
        txtLogicalName.setText(home_screen_device_alias);
        // Continuous contacting device with tracking for 'SRB-33' device.
        setContinuousCallingHandler(true);
        updateSegmentSettings();
        updateNavigationMenu();
    }

    // Requests a one-time refresh of the device list when the segment UI update flag is set.
    private void updateSegmentSettings() {
        // The flag defaults to true, so on first use the refresh is requested unless isAllowUpdate
        // is set.
        if (appStorage.getPreferences().getBoolean("segmentuiupdate", true) && !appStorage.isAllowUpdate) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again after the 250 ms delay and cleared before broadcasting. Two
                    // quick resumes therefore send only one refresh.
                    if (appStorage.getPreferences().getBoolean("segmentuiupdate", true)) {
                        SharedPreferences.Editor pin = appStorage.getPreferences().edit();
                        pin.putBoolean("segmentuiupdate", false);
                        pin.apply();
                        updateBroadCastErroCode("com.pelmeren.hickorysmart.ACTION_AUTO_UNLOCK", "refreshdevucelist");
                    }
                }
            }, 250);
        }
    }

    @Override
    protected void onPause() {
        // Blinking battery
        blinkingLowBattery(false);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The SRB-33 polling is cancelled when the screen is no longer visible. onResume schedules
        // it again.
        setContinuousCallingHandler(false);
    }

    /**
     * Continuous contacting device with tracking for 'SRB-33' device.
     *
     * @param blnStart true to schedule the next call, false to only cancel it
     */
    private void setContinuousCallingHandler(boolean blnStart) {
        // Any pending call is always cancelled first, so at most one callback is queued. A false
        // argument only cancels.
        if (continuousCallingRunnable != null) {
            continuousCallingHandler.removeCallbacks(continuousCallingRunnable);
        }
        // The next call is queued only for a connected SRB-33 whose connection is done while the
        // app runs. Any other state ends the cycle until the next resume.
        if (appStorage.isAppRunning() && home_screen_device_name != null && home_screen_device_name.startsWith("SRB-33")
                && blnStart && BDA != null && BDA.isConnected() && BDA.isConectionDone) {
            if (null != continuousCallingHandler) {
                continuousCallingHandler.postDelayed(continuousCallingRunnable, DELAY_);
            }
        }
    }

    /**
     * Retry dialog for a failed BLE command.
     *
     * @param tile    dialog title
     * @param meg     dialog message
     * @param command command to retry; empty to scan for the device again
     */
    private void showRetryBLECommandDialog(String tile, String meg, final String command) {
        // Clear pending navigation flags and the progress before showing the retry dialog.
        if (htKeyValue != null && ((htKeyValue.get("AuditTrail") != null && htKeyValue.get("AuditTrail")) || (htKeyValue.get("Settings") != null && htKeyValue.get("Settings")) || (htKeyValue.get("AccessCode") != null && htKeyValue.get("AccessCode")))) {
            htKeyValue.clear();
            dismissProgress();
        }
        warningDialog = new Dialog(SecuRemoteSmart.this, R.style.DialogActivity);
        warningDialog.setContentView(R.layout.activity_dialog);
        // Not cancelable, so only the two buttons close it.
        warningDialog.setCancelable(false);
        TextView txtTitle = warningDialog.findViewById(R.id.dialog_title);
        TextView txtMessage = warningDialog.findViewById(R.id.dialog_content);
        Button btnOk = warningDialog.findViewById(R.id.dialog_btn_ok);
        btnOk.setText("Retry");
        Button btnDetail = warningDialog.findViewById(R.id.dialog_btn_cancel);
        txtTitle.setText(tile);
        txtMessage.setText(meg);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                warningDialog.cancel();
                // A null or empty command means a fresh device scan instead of a retry.
                if (null != command && command.length() > 0) {
                    BDA.deviceIsReadyForCommunication(command, null);
                } else {
                    appStorage.setScanAllow(false);
                    BDA.scanDeviceObject(true, false);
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

    @Override
    public void onClick(View v) {
        // Every click clears all navigation flags before handling the new one.
        htKeyValue.clear();
        switch (v.getId()) {
            case R.id.tv_device_name:
                checkAndPerformNavigation("DeviceName");
                break;
            case R.id.btnHomeStatus:
                if (null != home_screen_device_name && null != BDA) {
                    // Only when no local operation is running, or the device is connected.
                    if (!BDA.isLocalOpeRunning() || BDA.isConnected() && BDA.isConectionDone) {
                        performCommand("Status");
                    }
                }
                break;
            case R.id.home_bottom_row_settings:
                /* Settings row clicked, going to Settings screen */
                checkAndPerformNavigation("Settings");
                break;
            case R.id.home_bottom_row_audit_trail:
                /* Audit Trail row clicked, going to Audit Trail screen */
                checkAndPerformNavigation("AuditTrail");
                break;
            case R.id.home_bottom_row_users: // Users
                checkAndPerformNavigation("Users");
                break;

            case R.id.home_bottom_row_access_code:
                // Open AccessCode Screen
                checkAndPerformNavigation("AccessCode");
                break;

            case R.id.home_bottom_row_help_center:
                /* Help Center row clicked, going to Help Center screen */
                checkAndPerformNavigation("Help");
                break;
        }
    }

    private void checkAndPerformNavigation(String action) {
        // A remote operation in progress takes precedence: any navigation first asks the user
        // through a dialog.
        if (appStorage.isRemoteOperationInProgress) {
            ServerMessages serMes = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_alert_remote_navigation_meg");
            showNavigateDialog(serMes.getHeader(), serMes.getValue(), action);
        } else if (action.equalsIgnoreCase("Devices") && BDA != null && BDA.isLocalOpeRunning()) {
            // Local op running, so only notify.
            ApacheUtils.showToast(SecuRemoteSmart.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_app_running_local_operation").getValue(), Toast.LENGTH_SHORT);
        } else {
            gotoNavigate(action);
        }
    }


}
