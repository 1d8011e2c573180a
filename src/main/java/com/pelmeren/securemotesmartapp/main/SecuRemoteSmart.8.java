package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.PelmerenDeviceActor;
import com.pelmeren.securemotesmartapp.common.IntGoogleApiClient;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.dfus.DfuActivity;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.RemoteOpeResponse;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import java.util.Hashtable;

/**
 * Main screen. Turns remote operation responses into device state broadcasts and alert dialogs.
 */
public class SecuRemoteSmart extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, ValidateLogin.OnvalidateSuccessListener {
    private SecuRemoteSmartApp appStorage;
    public static PelmerenDeviceActor BDA;
    private MessagesModel messagesModel;
    private MessagesModel messagesModelScreen;
    public static Activity currentActivityContext = null;
    private Dialog warningDialog;
    /**
     * Empty or null means no alias is added to messages.
     */
    public static String home_screen_device_alias = "";
    private boolean isconnect;
    /**
     * Flags for AuditTrail, Settings and AccessCode. A true one makes the next dialog clear them
     * all and dismiss progress.
     */
    private Hashtable<String,Boolean> htKeyValue;

    /**
     * Operation code resent on retry. Cleared when the device is not found.
     */
    public static String opeType = "";

    private void remoteOperationResponseProcess(RemoteOpeResponse remoteOpeResponse) {
        int error = 0;
        int status = 0;
        // Cleared before anything is parsed. If parseInt then throws on a non-numeric status or
        // error, no pending response is left behind.
        Utils.setRemoteOpeResponse(null);
        if (remoteOpeResponse.isResponse()) {
            status = Integer.parseInt(remoteOpeResponse.getStauts().trim());
            error = Integer.parseInt(remoteOpeResponse.getError().trim());
            if (status == 99) {
                if (BDA != null && BDA.isConnected())
                    updateBroadCastErroCode("com.pelmeren.hickorysmart.ACTION_STATUS", "");
                else
                    manageStatus(false);
                DisplayALertRemote(remoteOpeResponse.getErrorTitle(), remoteOpeResponse.getErrorMeg(), false, "99");
            } else {
                boolean isNotificationSend = false;

                // Status, temperature and intensity responses carry their result in the error code
                if (!((remoteOpeResponse.getOpeType().equalsIgnoreCase("99")) || (remoteOpeResponse.getOpeType().equalsIgnoreCase("61")) ||
                        ((Integer.parseInt(remoteOpeResponse.getOpeType()) > 100 && Integer.parseInt(remoteOpeResponse.getOpeType()) < 202)
                                && remoteOpeResponse.getSerailNumber() != null &&
                                (remoteOpeResponse.getSerailNumber().startsWith("SRS-01") || remoteOpeResponse.getSerailNumber().startsWith("SRL-01"))
                                && error == 0))) {
                    // On this path only a status of 1 updates the state. Codes 10 and 11 map onto
                    // states 2 and 3.
                    if ((remoteOpeResponse.getOpeType().equalsIgnoreCase("1")) && status == 1) {
                        isNotificationSend = true;
                        BDA.currentStatus = "1";
                    } else if ((remoteOpeResponse.getOpeType().equalsIgnoreCase("2")) && status == 1) {
                        isNotificationSend = true;
                        BDA.currentStatus = "2";
                    } else if ((remoteOpeResponse.getOpeType().equalsIgnoreCase("3")) && status == 1) {
                        isNotificationSend = true;
                        BDA.currentStatus = "3";
                    } else if ((remoteOpeResponse.getOpeType().equalsIgnoreCase("4")) && status == 1) {
                        isNotificationSend = true;
                        BDA.currentStatus = "4";
                    } else if ((remoteOpeResponse.getOpeType().equalsIgnoreCase("10")) && status == 1) {
                        isNotificationSend = true;
                        BDA.currentStatus = "2";
                    } else if ((remoteOpeResponse.getOpeType().equalsIgnoreCase("11")) && status == 1) {
                        isNotificationSend = true;
                        BDA.currentStatus = "3";
                    }
                } else {
                    // On this path the error code is the reported state. 10 and 11 map onto states
                    // 2 and 3, as on the other path.
                    if ((error == 1)) {
                        isNotificationSend = true;
                        BDA.currentStatus = "1";
                    } else if ((error == 2)) {
                        isNotificationSend = true;
                        BDA.currentStatus = "2";
                    } else if ((error == 3)) {
                        isNotificationSend = true;
                        BDA.currentStatus = "3";
                    } else if ((error == 4)) {
                        isNotificationSend = true;
                        BDA.currentStatus = "4";
                    } else if ((error == 5)) {
                        isNotificationSend = true;
                        BDA.currentStatus = "5";
                    } else if ((error == 10)) {
                        isNotificationSend = true;
                        BDA.currentStatus = "2";
                    } else if ((error == 11)) {
                        isNotificationSend = true;
                        BDA.currentStatus = "3";
                    } else if ((error > 100 && error < 202) ||
                            (Integer.parseInt(remoteOpeResponse.getOpeType()) > 100 && Integer.parseInt(remoteOpeResponse.getOpeType()) < 202) && remoteOpeResponse.getSerailNumber() != null && (remoteOpeResponse.getSerailNumber().startsWith("SRS-01") || remoteOpeResponse.getSerailNumber().startsWith("SRL-01"))) {
                        // Reached when error is 101 to 201 for any serial, or when the operation
                        // type is 101 to 201 on an SRS-01 or SRL-01 serial. Since && binds tighter
                        // than ||, the serial test covers only the second case. A serial matching
                        // none of the prefixes below gets no alert but still returns.
                        String succesMessage;
                        if (remoteOpeResponse.getSerailNumber() != null && remoteOpeResponse.getSerailNumber().startsWith("SRP-01")) {
                            /* Temperature values are offset by 101 */
                            ApacheUtils.printDebugLog(Log.DEBUG, "remote temprature " + error);
                            // Temperature arrives in the error code offset by 101. Above 151 the
                            // result is 151 minus error, which gives a negative value. For
                            // example, 121 gives 20 and 160 gives -9.
                            if (error > 151)
                                error = 151 - error;
                            else
                                error = error - 101;

                            // The cast applies to error * 9 before dividing, so the division is
                            // done in float. 20 gives 68, then 66 after subtracting 2. -9 gives
                            // 15.8, then 13.8.
                            float aFloatVal = (float) (error * 9) / 5 + 32;
                            aFloatVal = aFloatVal - 2;

                            // Readings below -58 are held at -58.
                            if (aFloatVal < (-58))
                                aFloatVal = -58;

                            // The cast truncates toward zero, so 13.8 is stored as 13.
                            error = (int) aFloatVal;
                            ApacheUtils.printDebugLog(Log.DEBUG, "remote temprature1 " + error);
                            appStorage.getDbhelper().updateCommanConnectedDeviceData("Temprature", error, remoteOpeResponse.getSerailNumber());

                            succesMessage = getSuccessMessage(Integer.parseInt(remoteOpeResponse.getOpeType()), remoteOpeResponse.getSerailNumber());
                            displayAlertSingleButton("Success", succesMessage, true);
                        } else if (remoteOpeResponse.getSerailNumber() != null && (remoteOpeResponse.getSerailNumber().startsWith("SRS-01") || remoteOpeResponse.getSerailNumber().startsWith("SRL-01"))) {
                            if (remoteOpeResponse.getOpeType().equalsIgnoreCase("99")) {

                                // For a status reply the intensity comes back in the error code.
                                // For example, 151 stores 50.
                                error = error - 101;

                                succesMessage = getSuccessMessage(Integer.parseInt(remoteOpeResponse.getOpeType()), remoteOpeResponse.getSerailNumber());
                                if (home_screen_device_alias != null && home_screen_device_alias.length() > 0)
                                    succesMessage = Messages.getAlisWithMessage(false, home_screen_device_alias, succesMessage);
                            } else {
                                // For a set-intensity request the level is taken from the
                                // operation type, not the error. For example, 126 stores 25.
                                error = Integer.parseInt(remoteOpeResponse.getOpeType()) - 101;

                                ServerMessages serverMessages1 = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_alert_remote_operation_set_intensity");
                                if (home_screen_device_alias != null && home_screen_device_alias.length() > 0)
                                    succesMessage = Messages.getAlisWithMessage(false, home_screen_device_alias, serverMessages1.getValueDevice());
                                else
                                    succesMessage = serverMessages1.getValueDevice();
                            }
                            appStorage.getDbhelper().updateCommanConnectedDeviceData("Intensity", error, remoteOpeResponse.getSerailNumber());
                            displayAlertSingleButton("Success", succesMessage, true);
                        }

                        if (isNotificationSend)
                            updateBroadCastErroCode("com.pelmeren.hickorysmart.ACTION_STATUS", "");
                        else
                            manageStatus(false);
                        return;
                    }
                    // These codes carry the device state rather than a failure, so they are reset
                    // to 0 and reported as success below.
                    if ((error == 1)
                            || (error == 2)
                            || (error == 3)
                            || (error == 4)
                            || (error == 5)) {
                        error = 0;
                    } else if ((error == 10)) {
                        error = 0;
                    } else if ((error == 11)) {
                        error = 0;
                    }
                }

                // On the first path error is never reset, so a reply to operation 1 to 4 with
                // error 3 still marks state 3 here.
                if (((remoteOpeResponse.getOpeType().equalsIgnoreCase("1")) || (remoteOpeResponse.getOpeType().equalsIgnoreCase("2"))
                        || (remoteOpeResponse.getOpeType().equalsIgnoreCase("3")) || (remoteOpeResponse.getOpeType().equalsIgnoreCase("4")) || (remoteOpeResponse.getOpeType().equalsIgnoreCase("99")))
                        && (error == 3)) {
                    isNotificationSend = true;
                    BDA.currentStatus = "3";
                }

                // Failure codes 52, 53, 63, 64, 66 and 67 still report a state. Any other code
                // leaves currentStatus as it was. Either way a broadcast is then attempted.
                if (!isNotificationSend) {
                    if ((error == 52)) {
                        BDA.currentStatus = "2";
                    } else if ((error == 53)) {
                        BDA.currentStatus = "1";
                    } else if ((error == 63)) {
                        BDA.currentStatus = "1";
                    } else if ((error == 64)) {
                        BDA.currentStatus = "2";
                    } else if ((error == 66)) {
                        BDA.currentStatus = "2";
                    } else if ((error == 67)) {
                        BDA.currentStatus = "1";
                    }
                    isNotificationSend = true;
                }

                // This method never clears currentStatus, so a value left by an earlier response
                // also allows the broadcast.
                if ((isNotificationSend) && BDA.currentStatus != null && BDA.currentStatus.length() > 0)
                    updateBroadCastErroCode("com.pelmeren.hickorysmart.ACTION_STATUS", "");
                else
                    manageStatus(false);
                String title = "";
                String message = "";
                if (error == 0) {
                    title = "Success";
                    message = getSuccessMessage(Integer.parseInt(remoteOpeResponse.getOpeType()), remoteOpeResponse.getSerailNumber());
                } else {
                    title = "Remote Operation Failed";
                    // These failures are shown only as a short toast, and the method returns
                    // without an alert dialog.
                    if ((error == 52) ||
                            (error == 53) ||
                            (error == 63) ||
                            (error == 64) ||
                            (error == 66) ||
                            (error == 67)) {
                        if ((error == 52) || (error == 53)) {
                            message = Messages.getRemoteOperationMessages(error, false, remoteOpeResponse.getSerailNumber(), this);
                        } else if ((error == 63) || (error == 64)) {
                            message = Messages.getRemoteOperationMessages(error, true, remoteOpeResponse.getSerailNumber(), this);
                        } else if ((error == 66) || (error == 67)) {
                            message = Messages.getRemoteOperationMessages(error, true, remoteOpeResponse.getSerailNumber(), this);
                        }
                        ApacheUtils.showToast(this, message, Toast.LENGTH_SHORT);
                        return;
                    } else if (remoteOpeResponse.getSerailNumber() != null && remoteOpeResponse.getSerailNumber().startsWith("SRB-44")) {
                        // On SRB-44, every failure except 62 offers a retry of the same operation.
                        // 62 shows the kMsgAlertTwoConsecutiveFailed text with no retry.
                        if (error != 62) {
                            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgAlertPleaseRetryOrOperateDoorManually");
                            showRetryDialog(serverMessages.getHeader(), serverMessages.getValue(), remoteOpeResponse.getOpeType());
                            return;
                        } else {

                            title = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgAlertTwoConsecutiveFailed").getHeader();
                            message = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgAlertTwoConsecutiveFailed").getValue();
                        }
                    } else {
                        // error is unchanged on this path, so parsing the raw string again yields
                        // the same code.
                        message = Messages.getRemoteOperationMessages(Integer.parseInt(remoteOpeResponse.getError()), false, remoteOpeResponse.getSerailNumber(), this);
                    }
                }
                // A null or blank message shows no dialog.
                if (message != null && message.trim().length() > 0)
                    displayAlertSingleButton(title, message, true);
            }
        } else {
            if (BDA != null && BDA.isConnected())
                updateBroadCastErroCode("com.pelmeren.hickorysmart.ACTION_STATUS", "");
            else
                manageStatus(false);
            // Without a response, the status string itself is passed as the alert code.
            DisplayALertRemote(remoteOpeResponse.getErrorTitle(), remoteOpeResponse.getErrorMeg(), false, remoteOpeResponse.getStauts());
        }

    }

    private void showRetryDialog(String tile, String meg, final String operationCode) {


        // get returns null for an absent key, hence the null checks before unboxing. Any one true
        // flag clears all three and dismisses the progress indicator before the dialog appears.
        if( htKeyValue != null && (htKeyValue.get("AuditTrail") != null && htKeyValue.get("AuditTrail") ||
                htKeyValue.get("Settings") != null && htKeyValue.get("Settings") ||
                htKeyValue.get("AccessCode") != null && htKeyValue.get("AccessCode")) ) {

            htKeyValue.clear();
            dismissProgress();
        }

        warningDialog = new Dialog(this,
                R.style.DialogActivity);
        warningDialog.setContentView(R.layout.activity_dialog);
        // Not cancelable, so the user must pick Retry or the second button.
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
            public void onClick(View view) {
                // The listeners read the warningDialog field at click time, so if a newer dialog
                // was created meanwhile, that one is cancelled.
                warningDialog.cancel();
                appStorage.setScanAllow(false);
                if (BDA != null) {
                    // The code is stored in the static opeType before resending. Nothing is sent
                    // if BDA is null.
                    opeType = operationCode;
                    BDA.askRemoteOperation("remoteoperation", opeType, true);
                }
            }
        });

        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                warningDialog.cancel();
                onBackPressed();
            }
        });

        warningDialog.show();
    }

    private String getSuccessMessage(int strCode, String deviceSerialNumber) {
        String succesMessage = "";
        if (deviceSerialNumber != null) {
            ServerMessages serverMessagesOpen = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_alert_remote_operation_open");
            ServerMessages serverMessagesLock = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_alert_remote_operation_unlock");
            ServerMessages serverMessagesClose = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_alert_remote_operation_close");
            ServerMessages serverMessagesNonLock = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_alert_remote_operation_lock");
            // Codes 1 and 3 share text, as do 2 and 4. SRB-44 and SRG-01 get the open and close
            // texts. Other serials get the texts stored under the unlock and lock keys
            // respectively. Unknown codes give an empty string.
            if (strCode == 1) {
                if (deviceSerialNumber.startsWith("SRB-44") || deviceSerialNumber.startsWith("SRG-01"))
                    succesMessage = serverMessagesOpen.getValue();
                else
                    succesMessage = serverMessagesLock.getValue();
            } else if (strCode == 2) {
                if (deviceSerialNumber.startsWith("SRB-44") || deviceSerialNumber.startsWith("SRG-01"))
                    succesMessage = serverMessagesClose.getValue();
                else
                    succesMessage = serverMessagesNonLock.getValue();
            } else if (strCode == 3) {
                if (deviceSerialNumber.startsWith("SRB-44") || deviceSerialNumber.startsWith("SRG-01"))
                    succesMessage = serverMessagesOpen.getValue();
                else
                    succesMessage = serverMessagesLock.getValue();
            } else if (strCode == 4) {
                if (deviceSerialNumber.startsWith("SRB-44") || deviceSerialNumber.startsWith("SRG-01"))
                    succesMessage = serverMessagesClose.getValue();
                else
                    succesMessage = serverMessagesNonLock.getValue();
            } else if (strCode == 99) {
                ServerMessages serverMessages5 = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_alert_remote_operation_status");
                succesMessage = serverMessages5.getValue();
            } else if (strCode == 10) {
                ServerMessages serverMessages5 = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_alert_remote_operation_on");
                succesMessage = serverMessages5.getValue();
                // Only these two texts have the $SRDevice$ placeholder replaced.
                succesMessage = succesMessage.replace("$SRDevice$", "SR Device");
            } else if (strCode == 11) {
                ServerMessages serverMessages5 = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_alert_remote_operation_off");
                succesMessage = serverMessages5.getValue();
                succesMessage = succesMessage.replace("$SRDevice$", "SR Device");
            } else if (strCode == 61) {//Temprature
                ServerMessages serverMessages5 = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_alert_remote_operation_temprature");
                succesMessage = serverMessages5.getValue();
            }
        }
        // The alias is applied even when the serial is null or the code is unknown.
        if (home_screen_device_alias != null && home_screen_device_alias.length() > 0)
            succesMessage = Messages.getAlisWithMessage(false, home_screen_device_alias, succesMessage);
        return succesMessage;
    }


    private void deviceNotFoundMessage() {
        // Cleared on every call, including when the message is suppressed.
        opeType = "";
        // While the user is submitting an issue from HelpActivity, the message is only logged.
        // Otherwise the flag is cleared here.
        if (appStorage.isClickSubmitIssueClick && (currentActivityContext != null && currentActivityContext instanceof HelpActivity))
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuremoteSmart", "Don't show message bcz user click on submit issue");
        else {
            appStorage.isClickSubmitIssueClick = false;
            ServerMessages deviceFoundMessage = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_alert_device_not_found");
            ServerMessages proxy_error_73 = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "proxy_error_73");
            ServerMessages proxy_error_74 = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "proxy_error_74");
            ServerMessages proxy_error_75 = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "proxy_error_75");
            String message = "";
            if (BDA.getLogicalName() != null && BDA.getLogicalName().length() > 0) {
                message = Messages.getAlisWithMessage(false, BDA.getLogicalName(), deviceFoundMessage.getValueDevice());
                // A pending proxy error 73, 74 or 75 replaces the text and is consumed once. It
                // stays pending when the device has no logical name.
                if (appStorage.isErrorMsgProxy) {
                    appStorage.isErrorMsgProxy = false;
                    if (appStorage.errorCodeProxy == 73)
                        message = Messages.getAlisWithMessage(false, BDA.getLogicalName(), proxy_error_73.getValueDevice());
                    else if (appStorage.errorCodeProxy == 74)
                        message = Messages.getAlisWithMessage(false, BDA.getLogicalName(), proxy_error_74.getValueDevice());
                    else if (appStorage.errorCodeProxy == 75)
                        message = Messages.getAlisWithMessage(false, BDA.getLogicalName(), proxy_error_75.getValueDevice());
                }
            } else
                message = deviceFoundMessage.getValueDevice();

            // Checked in this order: a pending isconnect wins over the failure count, which wins
            // over the operation retry. Each of the first two is reset when used.
            if (isconnect) {
                isconnect = false;
                showRetryBLECommandDialog(proxy_error_73.getHeader(), message, "");
            } else if (appStorage.bleConnectionCounter >= 3) {
                appStorage.bleConnectionCounter = 0;
                deviceFoundMessage = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_alert_device_not_found_bluetooth_reset");
                message = Messages.getAlisWithMessage(false, BDA.getLogicalName(), deviceFoundMessage.getValue());

                displayAlertSingleButton(deviceFoundMessage.getHeader(), message, true);
            } else if (currentActivityContext != null && currentActivityContext instanceof SecuRemoteSmart && BDA.OperationType != null && BDA.OperationType.length() > 0 && (BDA.OperationType.equalsIgnoreCase("Status") || BDA.OperationType.equalsIgnoreCase("Lock") || BDA.OperationType.equalsIgnoreCase("Unlock"))) {
                showRetryBLECommandDialog(proxy_error_73.getHeader(), message, BDA.OperationType);
            } else {
                // Every branch except the Bluetooth reset uses the proxy_error_73 header.
                displayAlertSingleButton(proxy_error_73.getHeader(), message, true);
            }
        }
    }

    private void intGoogleClient(final String serailNum) {
        // Construction and Intialize always run on the main thread. runOnUiThread runs them at
        // once when already on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntGoogleApiClient intGoogleApiClient = new IntGoogleApiClient(SecuRemoteSmart.this, serailNum);
                intGoogleApiClient.Intialize();
            }
        });
    }

    private void displayAlertSingleButton(String title, String msg, boolean isalert) {
        // While DfuActivity is current, only an alert titled "Error 258" is shown. All others are
        // dropped.
        if (currentActivityContext != null && currentActivityContext instanceof DfuActivity) {
            if (appStorage.isAppRunning() && title != null && title.equalsIgnoreCase("Error 258")) {
                Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
                notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationActivityIntent.putExtra("Title", title);
                notificationActivityIntent.putExtra("Content", msg);
                notificationActivityIntent.putExtra("isSingleButton", isalert);
                startActivity(notificationActivityIntent);
            }
            return;
        }
        // Alerts are dropped when the app is not running. The flag clearing matches
        // showRetryDialog.
        if (appStorage.isAppRunning()) {
            if( htKeyValue != null && (htKeyValue.get("AuditTrail") != null && htKeyValue.get("AuditTrail") ||
                    htKeyValue.get("Settings") != null && htKeyValue.get("Settings") ||
                    htKeyValue.get("AccessCode") != null && htKeyValue.get("AccessCode")) ) {

                htKeyValue.clear();
                dismissProgress();
            }
            Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", title);
            notificationActivityIntent.putExtra("Content", msg);
            notificationActivityIntent.putExtra("isSingleButton", isalert);
            startActivity(notificationActivityIntent);
        }
    }

    private void playSound(int SelectedPos) {
    }
}
