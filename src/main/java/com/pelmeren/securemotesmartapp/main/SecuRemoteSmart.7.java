package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.PelmerenDeviceActor;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.devkit.LightScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.RelayScreenActivity;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.RemoteOpeResponse;
import java.util.Hashtable;

public class SecuRemoteSmart extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, ValidateLogin.OnvalidateSuccessListener {


    private SecuRemoteSmartApp appStorage;

    private MessagesModel messagesModel;
    private Hashtable<String, Boolean> htKeyValue;

    public static PelmerenDeviceActor BDA;

    /**
     * Matched against firmwareUpgradeDevices and passed into remote failure messages.
     */
    public static String home_screen_device_name = "";

    private int totalBadgeCount;

    /**
     * Checked so the firmware update prompt opens only while this screen is the current one.
     */
    public static Activity currentActivityContext = null;


    // Starts a pending proxy association, otherwise schedules a disconnect after 2 seconds when the device is idle
    private void allowProxyAssociationOR2SecDisconnect() {

        if (BDA.getProxyBDA() != null && BDA.getProxyBDA().isAssocitionProcessRunning) {

            // Proxy association is skipped, and only logged, when the device skips factory reset
            // and its serial number is listed for firmware upgrade.
            if (BDA.isFactoryResetSkip && appStorage.firmwareUpgradeDevices != null
                    && appStorage.firmwareUpgradeDevices.contains(BDA.getDeviceSerialNumber())) {

                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA: ", "ignore proxy association due to auto firmware upgrade");
            } else {

                if (!BDA.getProxyBDA().isConnectingRunning) {// proxy is not connecting yet
                    // The flag is set before startThread so a repeated call cannot start a second
                    // connecting thread.
                    BDA.getProxyBDA().isConnectingRunning = true;
                    BDA.getProxyBDA().startThread();
                }
            }

        } else {

            ApacheUtils.printDebugLog(5, "call 2 sec timer for disconnect " + BDA.isAllow2SecDisconnect);

            if (BDA.isAllow2SecDisconnect) {

                if (BDA.isConnected()) {

                    if (!BDA.isLocalOpeRunning()) {
                        // A null queue counts as empty.
                        if (BDA.operationQueue == null ||
                                (BDA.operationQueue != null && BDA.operationQueue.size() == 0)) {
                            // No disconnect timer is scheduled while the firmware button flag is
                            // set.
                            if (!Utils.isFirmwareButtonPressed) {
                                // The idle checks are repeated inside run() because state can
                                // change during the 2000 ms delay. The disconnect broadcast fires
                                // only if, after the delay, disconnect is still allowed, the
                                // device is still connected, no local operation or queued work
                                // exists, and no proxy association has begun.
                                new android.os.Handler().postDelayed(
                                        new Runnable() {
                                            public void run() {

                                                ApacheUtils.printDebugLog(5, "stop 2 sec timer " + BDA.isAllow2SecDisconnect);

                                                if (BDA.isAllow2SecDisconnect) {

                                                    if (BDA.isConnected()) {

                                                        if (!BDA.isLocalOpeRunning()) {

                                                            if (BDA.operationQueue == null ||
                                                                    (BDA.operationQueue != null && BDA.operationQueue.size() == 0)) {

                                                                // A proxy association that started during the delay
                                                                // takes precedence over the disconnect.
                                                                if (BDA.getProxyBDA() == null
                                                                        || !BDA.getProxyBDA().isAssocitionProcessRunning) {

                                                                    // isOpeRunning is cleared before the
                                                                    // disconnect-timer action is broadcast for this
                                                                    // serial number.
                                                                    BDA.isOpeRunning = false;
                                                                    ApacheUtils.printDebugLog(5, "call 2 sec timer for disconnect ");

                                                                    BDA.broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", BDA.getDeviceSerialNumber());

                                                                }
                                                            }
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                        , 2000);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Opens AboutSRDevice with askForFirmwareUpdate only when this screen is current, factory
     * reset is skipped, the badge count is positive and the home screen device is listed for
     * upgrade. Request code 1111 is the one returned to onActivityResult.
     */
    private void checkForAutoFirmewareUpdate() {

        if (currentActivityContext != null && currentActivityContext instanceof SecuRemoteSmart) {

            if (BDA != null && BDA.isFactoryResetSkip) {

                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA: ", "check for auto firmware upgrade " + BDA.isFactoryResetSkip + " " + totalBadgeCount);

                if (totalBadgeCount > 0 && appStorage.firmwareUpgradeDevices != null &&
                        appStorage.firmwareUpgradeDevices.contains(home_screen_device_name)) {

                    if (BDA.getProxyBDA() != null) {
                        BDA.getProxyBDA().scanDeviceObject(false, false);
                    }
                    // Progress is dismissed and htKeyValue emptied before leaving this screen, so
                    // pending screen flags do not carry over.
                    dismissProgress();

                    if(htKeyValue!=null){
                        htKeyValue.clear();
                    }

                    ApacheUtils.printDebugLog(5, "BDA.isFactoryResetSkip=" + BDA.isFactoryResetSkip);

                    Intent i = new Intent(this, AboutSRDevice.class);
                    i.putExtra("askForFirmwareUpdate", true);
                    startActivityForResult(i, 1111);
                }
            }
        }
    }

    // Shows the connection state or the lock status of the device
    private void showCurrentStatus(String serailNo, String status) {

        // Connection-status serial numbers take priority over any status value.
        if (Messages.isConnectedDisconnectedStatus(serailNo)) {
            if (BDA.isConnected()) {
                stopSpin("connected");
            } else {
                stopSpin("disconnected");
            }
        } else if (status != null && status.length() > 0) {
            // The status must be numeric text, because parseInt throws NumberFormatException for
            // anything else. Codes 1 and 3 show unlocked, 2 and 4 locked, 5 unknown, and any other
            // number normal.
            switch (Integer.parseInt(status)) {
                case 1:
                case 3:
                    stopSpin("unlocked.");
                    break;

                case 2:
                case 4:
                    stopSpin("locked.");
                    break;

                case 5:
                    stopSpin("unknown");
                    break;

                default:
                    stopSpin("normal");
                    break;

            }
        } else {
            // With no status, a disconnected device's currentStatus is reset to empty before
            // checkStatus runs.
            if (BDA != null) {
                if (!BDA.isConnected()) {
                    BDA.currentStatus = "";
                }
            }
            checkStatus();
        }
    }

    /**
     * Shows the result of a remote dev kit operation and clears the stored response.
     *
     * @param remoteOpeResponse response of the remote operation
     */
    private void devkitRemoteOperation(RemoteOpeResponse remoteOpeResponse) {

        // Non-remote responses are left stored and untouched.
        if (remoteOpeResponse.isIsremoteope()) {

            if (remoteOpeResponse.isResponse()) {

                String errormsg = "", title = "";

                String errormeg1 = remoteOpeResponse.getError().trim();
                // An error of "0" is success. Any other error text goes to the failure branch and
                // must parse as an int.
                if (errormeg1 != null && errormeg1.length() > 0 && errormeg1.equalsIgnoreCase("0")) {

                    // Operation types map to message keys: 5 momentary, 6 maintain, 7 solenoid, 8
                    // and 9 motor forward and reverse, 10 and 11 light on and off. Other types
                    // leave title and message empty, yet the alert is still shown.
                    if (remoteOpeResponse.getOpeType().equalsIgnoreCase("5") || remoteOpeResponse.getOpeType().equalsIgnoreCase("6")) {

                        if (remoteOpeResponse.getOpeType().equalsIgnoreCase("5")) {
                            title = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_momentary_meg").getHeader();
                            errormsg = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_momentary_meg").getValue();
                        } else if (remoteOpeResponse.getOpeType().equalsIgnoreCase("6")) {
                            title = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_maintain_meg").getHeader();
                            errormsg = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_maintain_meg").getValue();
                        }

                        // Relay buttons are switched only when the relay screen views exist and no
                        // press is in progress. isPush "0" shows release, and any other value
                        // shows push.
                        if (!RelayScreenActivity.ispress && RelayScreenActivity.relpush != null && RelayScreenActivity.relrelease != null) {
                            if (RelayScreenActivity.isPush.equalsIgnoreCase("0")) {
                                RelayScreenActivity.relpush.setVisibility(View.GONE);
                                RelayScreenActivity.relrelease.setVisibility(View.VISIBLE);
                            } else {
                                RelayScreenActivity.relrelease.setVisibility(View.GONE);
                                RelayScreenActivity.relpush.setVisibility(View.VISIBLE);
                            }
                        }

                    } else if (remoteOpeResponse.getOpeType().equalsIgnoreCase("7")) {

                        title = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_solenoid_meg").getHeader();
                        errormsg = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_solenoid_meg").getValue();

                    } else if (remoteOpeResponse.getOpeType().equalsIgnoreCase("8") || remoteOpeResponse.getOpeType().equalsIgnoreCase("9")) {

                        if (remoteOpeResponse.getOpeType().equalsIgnoreCase("8")) {

                            title = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_motor_forward_meg").getHeader();
                            errormsg = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_motor_forward_meg").getValue();

                        } else if (remoteOpeResponse.getOpeType().equalsIgnoreCase("9")) {

                            title = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_motor_reverse_meg").getHeader();
                            errormsg = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_motor_reverse_meg").getValue();
                        }

                    } else if (remoteOpeResponse.getOpeType().equalsIgnoreCase("10") ||
                            remoteOpeResponse.getOpeType().equalsIgnoreCase("11")) {

                        // If the light screen views are null, no message is chosen for types 10
                        // and 11.
                        if (LightScreenActivity.btnlighton != null && LightScreenActivity.btnlightoff != null) {

                            if (remoteOpeResponse.getOpeType().equalsIgnoreCase("10")) {

                                LightScreenActivity.btnlighton.setBackgroundResource(R.drawable.circlefilled);
                                LightScreenActivity.btnlighton.setTextColor(Color.WHITE);

                                LightScreenActivity.btnlightoff.setBackgroundResource(R.drawable.circle);
                                LightScreenActivity.btnlightoff.setTextColor(Color.parseColor("#0281A4"));

                                title = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_light_on_meg").getHeader();
                                errormsg = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_light_on_meg").getValue();

                            } else if (remoteOpeResponse.getOpeType().equalsIgnoreCase("11")) {

                                LightScreenActivity.btnlightoff.setBackgroundResource(R.drawable.circlefilled);
                                LightScreenActivity.btnlightoff.setTextColor(Color.WHITE);

                                LightScreenActivity.btnlighton.setBackgroundResource(R.drawable.circle);
                                LightScreenActivity.btnlighton.setTextColor(Color.parseColor("#0281A4"));

                                title = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_light_off_meg").getHeader();
                                errormsg = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_light_off_meg").getValue();
                            }
                        }
                    }
                } else {


                    title = "Failed";
                    errormsg = Messages.getRemoteOperationMessages(Integer.parseInt(remoteOpeResponse.getError().trim()), false, home_screen_device_name, this);

                }

                displayAlertSingleButton(title, errormsg, true);
            } else {

                displayAlertSingleButton(remoteOpeResponse.getErrorTitle(), remoteOpeResponse.getErrorMeg(), true);
            }

            // The response is cleared after the alert, so each stored response is shown once.
            Utils.setRemoteOpeResponse(null);
        }
    }


    /**
     * Shows the remote-operation dialog. An empty status forces a single button and leaves status
     * at 0.
     */
    private void DisplayALertRemote(String errorTitle, String errorMeg, boolean b, String stauts) {

        int status = 0;

        if (stauts != null && stauts.length() > 0) {
            status = Integer.parseInt(stauts);
        } else {
            b = true;
        }

        int errorCode = 0;

        // Status 99 maps to 262, 95 to 261 and 3 to 263. Any other status sends error code 0.
        if (status == 99) {
            errorCode = 262;
        } else if (status == 95) {
            errorCode = 261;
        } else if (status == 3) {
            errorCode = 263;
        }

        // Nothing is shown while the app is not running.
        if (appStorage.isAppRunning()) {

            if(htKeyValue!=null){
                // Each Boolean is null-checked before unboxing. If any of AuditTrail, Settings or
                // AccessCode is true, all flags are cleared and progress is dismissed.
                if((htKeyValue.get("AuditTrail")!=null && htKeyValue.get("AuditTrail")) ||
                        (htKeyValue.get("Settings")!=null && htKeyValue.get("Settings")) ||
                        (htKeyValue.get("AccessCode")!=null && htKeyValue.get("AccessCode"))){
                    htKeyValue.clear();
                    dismissProgress();
                }
            }

            Intent notificationActivityIntent = new Intent(SecuRemoteSmart.this, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", errorTitle);
            notificationActivityIntent.putExtra("Content", errorMeg);
            notificationActivityIntent.putExtra("isSingleButton", b);
            notificationActivityIntent.putExtra("ErrorCodeRemote", "" + errorCode);
            startActivity(notificationActivityIntent);
        }
    }

}
