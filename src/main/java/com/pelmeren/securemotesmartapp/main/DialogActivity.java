/*
 * Shows short-lived dialogs over a transparent layout for the results of device operations, and
 * the launching intent decides which one: an error-code check, a master-code prompt, or a plain
 * titled dialog. Error handling reads and changes static state on SecuRemoteSmart (BDA's
 * OperationType, commandname, operationQueue and flags, plus opeType) to queue a calibration, hand
 * a failed command over to a remote retry, or drop pending commands. The master-code prompt
 * registers mGattUpdateReceiver and compares typed text with a code cut out of the intent's byte
 * array, then queues a Calibration or broadcasts ACTION_DEVKIT_OPERATION. Most exits run through
 * cleareData or onBackPressed, and onBackPressed calls checkForProgrammingCode before finish.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.activity.SRDeviceListActivity;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;

/**
 * Activity used only as a host for dialogs; its own layout is activity_transparent, so the screen
 * behind stays visible.
 */
public class DialogActivity extends Activity {

    private SecuRemoteSmartApp appStorage;
    /**
     * The dialog field holds the dialog last built by displayDialog, and its button listeners
     * cancel whatever the field then refers to; programmingCodeDialog is also read by
     * mGattUpdateReceiver so a disconnect broadcast can close the prompt.
     */
    private Dialog dialog, programmingCodeDialog;
    private MessagesModel messagesModelScreen;
    /**
     * Assigned only in askProgrammingCode; the "programmingCode" branch of showKeyboardDialog uses
     * it, so that branch only works after the prompt has been built.
     */
    private EditText edtAskPin;
    /**
     * Becomes true only after a matching code in the non-calibration case; checkForProgrammingCode
     * then skips its extra-less ACTION_DEVKIT_OPERATION broadcast.
     */
    boolean isPgCodeSuccessed = false;
    /**
     * Chooses an 8-byte code (instead of 6) in askProgrammingCode and the ReadAllUserCode command
     * (instead of UserCode) for calibration.
     */
    boolean is8DigitCode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs ExceptionHandler as the default handler for uncaught exceptions on every
        // thread, replacing the previous default, with this activity as its context.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
                DialogActivity.this));
        setContentView(R.layout.activity_transparent);
        appStorage = SecuRemoteSmartApp.get(this);
        // Server text for the "DialogActivity" screen, looked up by key in checkTitleAndMeg.
        messagesModelScreen = SecuRemoteSmartApp.get(this)
                .getScreenMessages("DialogActivity");
        // Without extras, or while the app is not running, no dialog is built and the activity
        // stays on its transparent layout until the user backs out.
        if (getIntent().getExtras() != null && appStorage.isAppRunning()) {

            boolean isCheckMeg = getIntent().getBooleanExtra("isCheckMeg",
                    false);

            // Both checks and a non-null BDA are needed; the firmware comparison is strict, so a
            // reported 8258 sets the flag and 8257 does not.
            if (Utils.isSupportFirstWatchChanges(getIntent().getStringExtra(
                    "serialnumber")) && SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getFirmwareVersion(getIntent().getStringExtra(
                    "serialnumber")) > 8257) {
                is8DigitCode = true;
            }

            // isCheckMeg selects interpretation of an error code; otherwise the intent either asks
            // for the master code or carries ready-made dialog text.
            if (isCheckMeg) {
                checkTitleAndMeg(
                        getIntent().getStringExtra("serialnumber"),
                        getIntent().getStringExtra("alis"),
                        getIntent().getStringExtra("errorcode"),
                        getIntent().getStringExtra("Openamestring"),
                        getIntent().getBooleanExtra("isnewkeeler", false));
            } else {
                boolean isAskProgrammingCode = getIntent().getBooleanExtra(
                        "isaskprogrammingcode", false);
                if (isAskProgrammingCode) {
                    byte[] programmingCode = null;
                    if (getIntent().getByteArrayExtra("userdata") != null)
                        programmingCode = getIntent()
                                .getByteArrayExtra("userdata");

                    // Starting from "" keeps a missing serial from reaching the startsWith calls
                    // as null; an empty serial fails the length check and closes the activity.
                    String serailnum = "";

                    if (getIntent().getStringExtra("serialnumber") != null)
                        serailnum = getIntent().getStringExtra("serialnumber");

                    // Only these five serial prefixes may show the master-code prompt; any other
                    // device closes straight away.
                    if (serailnum != null
                            && serailnum.length() > 0
                            && (serailnum.startsWith("SRD-11")
                                    || serailnum.startsWith("SRD-22")
                                    || serailnum.startsWith("SRD-33")
                                    || serailnum.startsWith("SAF-11") || serailnum
                                        .startsWith("SAF-22"))) {

                        // Missing or zero-length userdata leaves nothing to compare against, so
                        // the activity closes instead of prompting.
                        if (programmingCode != null
                                && programmingCode.length > 0) {
                            askProgrammingCode(
                                    getIntent().getBooleanExtra(
                                            "iscalibration", false),
                                    programmingCode);
                        } else {
                            onBackPressed();
                        }
                    } else {
                        onBackPressed();
                    }

                } else {
                    // A plain dialog from intent text; isSingleButton defaults to true, so only OK
                    // is shown unless the sender asks for the Details button.
                    displayDialog(getIntent().getStringExtra("Title"),
                            getIntent().getStringExtra("Content"),
                            getIntent().getStringExtra("ErrorCodeRemote"),
                            getIntent().getBooleanExtra("isSingleButton", true));
                }
            }
        }
    }

    /**
     * Splits on opeName: "bluetoothgatterror" (any case) handles lost connections, and every other
     * value treats errorCode as a device result code that may trigger calibration, a toast or an
     * error dialog plus a disconnect broadcast.
     */
    private void checkTitleAndMeg(String serailNumber, String alis,
            String errorCode, String opeName, boolean isNewKeeler) {

        if (opeName != null
                && opeName.equalsIgnoreCase("bluetoothgatterror")) {

            // A null code on the GATT-error path shows nothing and leaves the activity open.
            if (errorCode != null) {
                // When the device list is the current screen the error is dropped and this
                // activity closes.
                if (SecuRemoteSmart.currentActivityContext != null
                        && SecuRemoteSmart.currentActivityContext instanceof SRDeviceListActivity) {
                    onBackPressed();
                } else {
                    // isAskRemote also writes SecuRemoteSmart.opeType through isPerformRemoteOpe,
                    // so the retry below reads the value it has just set.
                    if (isAskRemote(serailNumber)) {

                        // Fall back to a remote operation unless auto-connect is active
                        if (!SecuRemoteSmart.BDA
                                .isIsautoConnect())
                            SecuRemoteSmart.BDA
                                    .askRemoteOperation(
                                            "remoteoperation",
                                            SecuRemoteSmart.BDA.OperationType,
                                            false);
                        onBackPressed();
                    } else {
                        // The disconnect-timer broadcast goes out only when the failing serial is
                        // the home-screen device.
                        if (SecuRemoteSmart.home_screen_device_name
                                .equalsIgnoreCase(serailNumber)) {
                            updateBroadCastErroCode(
                                    "com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER",
                                    serailNumber);
                        }

                        // Only 133 and 257 to 260 produce a dialog here; any other code leaves the
                        // activity open with nothing shown.
                        if (errorCode.equalsIgnoreCase("133")) {

                            ServerMessages serverMessages_device = Utils
                                    .getMessagesByKey(
                                            messagesModelScreen.getMessages(),
                                            "smart_toast_communication_lost");

                            String strValue = serverMessages_device
                                    .getValueDevice();

                            // A non-empty alias is merged into the device text by
                            // Messages.getAlisWithMessage; otherwise the raw device value is
                            // shown.
                            if (alis != null && alis.length() > 0)
                                strValue = Messages.getAlisWithMessage(false,
                                        alis, serverMessages_device.getValueDevice());

                            displayDialog(serverMessages_device.getHeader(),
                                    strValue, "", true);

                        } else if (errorCode.equalsIgnoreCase("258")) {
                            // Codes 257 to 260 get a two-button dialog titled with smart_error and
                            // the code, such as "<smart_error> 258", and Details opens
                            // HelpTopicActivity for that code.
                            displayDialog(
                                    getString(R.string.smart_error) + " "
                                            + errorCode,
                                    Messages.getRemoteOperationMessages(258, false, serailNumber, this),
                                    errorCode, false);

                        } else if (errorCode.equalsIgnoreCase("259")) {
                            displayDialog(
                                    getString(R.string.smart_error) + " "
                                            + errorCode,
                                    Messages.getRemoteOperationMessages(259, false, serailNumber, this),
                                    errorCode, false);

                        } else if (errorCode.equalsIgnoreCase("260")) {
                            displayDialog(
                                    getString(R.string.smart_error) + " "
                                            + errorCode,
                                    Messages.getRemoteOperationMessages(260, false, serailNumber, this),
                                    errorCode, false);

                        } else if (errorCode.equalsIgnoreCase("257")) {
                            displayDialog(
                                    getString(R.string.smart_error) + " "
                                            + errorCode,
                                    Messages.getRemoteOperationMessages(257, false, serailNumber, this),
                                    errorCode, false);
                        }
                    }
                }
            }

        } else {
            // Both calibration texts are looked up before the blank-code check, so they are
            // fetched even when the method returns early.
            ServerMessages serverMessages = Utils.getMessagesByKey(
                    messagesModelScreen.getMessages(),
                    "sr_smart_calibration_required_new");

            ServerMessages serverMessages_fw = Utils.getMessagesByKey(
                    messagesModelScreen.getMessages(),
                    "sr_smart_calibration_required_fw_new");

            // A null or whitespace-only code ends handling with no dialog and without finishing.
            if (errorCode == null || errorCode.trim().length() <= 0) {
                return;
            }

            // Calibration is offered only for code "69", when islocalindirect is false and
            // Messages.isAllowCalibration accepts the serial.
            if (!SecuRemoteSmart.BDA.islocalindirect
                    && errorCode.equalsIgnoreCase("69")
                    && Messages.isAllowCalibration(serailNumber)) {

                // Pending operations are dropped so the calibration queued from the dialog is not
                // left behind them.
                if (SecuRemoteSmart.BDA.operationQueue != null
                        && SecuRemoteSmart.BDA.operationQueue.size() > 0)
                    SecuRemoteSmart.BDA.operationQueue.clear();

                String calbMsg = serverMessages.getValue();
                // SRD-33 devices get the firmware variant of the text, with $SRDevice$ replaced by
                // the alias.
                if (serailNumber.startsWith("SRD-33"))
                    calbMsg = serverMessages_fw.getValue().replace(
                            "$SRDevice$", alis);
                showKeyboardDialog(serverMessages.getHeader(), calbMsg,
                        "askCalibration", opeName);

            } else if (displayToast(errorCode)) {
                // Toast codes 60 and 61 also send the disconnect-timer broadcast; the other six
                // toast codes set isAllow2SecDisconnect on BDA instead.
                if (errorCode.equalsIgnoreCase("60")
                        || errorCode.equalsIgnoreCase("61"))
                    updateBroadCastErroCode("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER",
                            serailNumber);
                else {
                    SecuRemoteSmart.BDA.isAllow2SecDisconnect = true;
                }
                // Shows the toast and finishes; no dialog is built on this path.
                alreadyLockUnlOck(serailNumber, errorCode);
            } else {
                // Every remaining code must parse as an int, because Integer.parseInt throws
                // NumberFormatException on any other text.
                String title = getString(R.string.smart_error) + " ";
                String msg = "";
                // SRB-44 and SRG-01 serials ask Messages for text with the boolean set to true,
                // all others with false.
                if (serailNumber.startsWith("SRB-44")
                        || serailNumber.startsWith("SRG-01"))
                    msg = Messages.getRemoteOperationMessages(Integer.parseInt(errorCode), true, serailNumber, this);
                else
                    msg = Messages.getRemoteOperationMessages(Integer
                            .parseInt(errorCode), false, serailNumber, this);
                title = title + errorCode;
                displayDialog(title, msg, errorCode, false);
                // DOOR-33 devices with isNewKeeler get their own sound for codes 9 and 55; code 65
                // plays nothing, and every other code plays the error sound.
                if (errorCode.equalsIgnoreCase("9")
                        && serailNumber.startsWith("DOOR-33") && isNewKeeler) {
                    playSound(R.raw.low_battery, serailNumber);
                } else if (errorCode.equalsIgnoreCase("55")
                        && serailNumber.startsWith("DOOR-33") && isNewKeeler)
                    playSound(R.raw.deadbolt_jamb, serailNumber);
                else if (!errorCode.equalsIgnoreCase("65")) {
                    playSound(R.raw.error, serailNumber);
                }

                // A BluetoothDisconnect operation always sends the disconnect-timer broadcast;
                // otherwise the code decides below.
                if (opeName != null
                        && opeName.equalsIgnoreCase("BluetoothDisconnect")) {
                    updateBroadCastErroCode("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER",
                            serailNumber);
                } else {

                    int code = Integer.parseInt(errorCode);

                    // Code 6 broadcasts only for DOOR-33; 9 never does; any other code from 1 to
                    // 51 does. For example 12 broadcasts, while 0 or 70 does not.
                    if (code == 6 && serailNumber.startsWith("DOOR-33"))
                        updateBroadCastErroCode("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER",
                                serailNumber);
                    else if (code != 6 && code != 9 && code > 0 && code <= 51)
                        updateBroadCastErroCode("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER",
                                serailNumber);
                }
            }

        }

    }

    /**
     * All conditions must hold for the failed operation to be retried remotely. Short-circuit
     * order means isPerformRemoteOpe, and its opeType update, runs only for the home-screen device
     * when it is a bridge or SRB-44 and an operation is pending.
     */
    public boolean isAskRemote(String serailNumber) {

        return SecuRemoteSmart.home_screen_device_name
                .equalsIgnoreCase(serailNumber)
                && (appStorage.getDbhelper().isBridge(serailNumber) || serailNumber
                        .startsWith("SRB-44"))
                && SecuRemoteSmart.BDA.OperationType != null
                && isPerformRemoteOpe(serailNumber)
                && SecuRemoteSmart.opeType != null;

    }

    /**
     * Codes shown as a toast instead of a dialog. The match is on exact text, ignoring case, so
     * "052" or " 52" does not count.
     */
    private boolean displayToast(String errorCode) {
        return errorCode.equalsIgnoreCase("52")
                || errorCode.equalsIgnoreCase("64")
                || errorCode.equalsIgnoreCase("67")
                || errorCode.equalsIgnoreCase("53")
                || errorCode.equalsIgnoreCase("63")
                || errorCode.equalsIgnoreCase("66")
                || errorCode.equalsIgnoreCase("60")
                || errorCode.equalsIgnoreCase("61");
    }

    /**
     * Builds the dialog only while the app is running. It cannot be cancelled by the back key, and
     * each button closes the activity after it acts.
     */
    private void displayDialog(final String title, String content,
            final String errorCode, boolean isSingleButton) {
        if (appStorage.isAppRunning()) {
            // Replaces the dialog field, so the OK and Details listeners cancel this new instance.
            dialog = new Dialog(DialogActivity.this, R.style.DialogActivity);
            dialog.setContentView(R.layout.activity_dialog);
            dialog.setCancelable(false);
            TextView textViewTitle = (TextView) dialog
                    .findViewById(R.id.dialog_title);
            textViewTitle.setText(title);
            TextView textViewMessage = (TextView) dialog
                    .findViewById(R.id.dialog_content);
            textViewMessage.setMovementMethod(new ScrollingMovementMethod());

            // Content is rendered as HTML; null or empty content leaves the layout's own text in
            // place.
            if (content != null && content.length() > 0)
                textViewMessage.setText(Html.fromHtml(content));

            Button btnOK = (Button) dialog.findViewById(R.id.dialog_btn_ok);
            btnOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.cancel();
                    onBackPressed();
                }
            });

            LinearLayout hideLayout = (LinearLayout) dialog
                    .findViewById(R.id.dialog_hide_layout);

            // Hiding dialog_hide_layout leaves only OK; in two-button mode the cancel button is
            // relabelled smart_details.
            if (isSingleButton) {
                hideLayout.setVisibility(View.GONE);
            } else {

                Button btnCancel = (Button) dialog
                        .findViewById(R.id.dialog_btn_cancel);
                btnCancel.setText(getString(R.string.smart_details));
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.cancel();
                        Intent sndMsgIntent = new Intent(DialogActivity.this,
                                HelpTopicActivity.class);
                        // With no code, the title is stripped of "Error" and trimmed, so a title
                        // of "Error 12" sends "12" as the errorCode extra.
                        if (errorCode != null) {
                            sndMsgIntent.putExtra("errorCode", errorCode);
                        } else {
                            String errorText = title.replace("Error", "");
                            sndMsgIntent.putExtra("errorCode", errorText.trim());
                        }
                        startActivity(sndMsgIntent);
                        // The help screen is started first, then this activity finishes.
                        onBackPressed();
                    }
                });
            }
            dialog.show();
        }
    }

    /**
     * Uses its own local Dialog, leaving the dialog field alone. Cancel always ends through
     * cleareData, and type decides what OK does: queue a calibration, or clear the code field for
     * another try.
     */
    private void showKeyboardDialog(String title, String msg,
            final String type, String opeName) {

        final Dialog dialog = new Dialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        dialog.setCancelable(false);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView txtMessage = (TextView) dialog
                .findViewById(R.id.dialog_content);
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);

        LinearLayout hideLayout = (LinearLayout) dialog
                .findViewById(R.id.dialog_hide_layout);

        Button btnCancel = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
        btnCancel.setText("Cancel");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                cleareData();
            }
        });

        // Only "askCalibration" shows the second button; a null or any other type shows OK alone.
        if (type != null) {
            if (type.equalsIgnoreCase("askCalibration")) {
                hideLayout.setVisibility(View.VISIBLE);
                btnOk.setText("Calibrate");

                // A pending Lock, Unlock or Status is wiped from OperationType and commandname
                // once the calibration prompt appears.
                if (SecuRemoteSmart.BDA.OperationType != null
                        && (SecuRemoteSmart.BDA.OperationType
                                .equalsIgnoreCase("Lock")
                                || SecuRemoteSmart.BDA.OperationType
                                        .equalsIgnoreCase("Unlock") || SecuRemoteSmart.BDA.OperationType
                                .equalsIgnoreCase("Status"))) {
                    SecuRemoteSmart.BDA.OperationType = "";
                    SecuRemoteSmart.BDA.commandname = "";
                }

            } else {
                hideLayout.setVisibility(View.GONE);
            }
        } else {
            hideLayout.setVisibility(View.GONE);
        }

        txtTitle.setText(title);
        txtMessage.setText(msg);

        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                if (type != null) {

                    if (type.equalsIgnoreCase("askCalibration")) {
                        // Calibration is sent with a single data byte of value 1.
                        byte[] bees = { 1 };
                        SecuRemoteSmart.opeType = "";

                        OperationQueueModel operationQueueModel = new OperationQueueModel();
                        String command = "UserCode";
                        if (is8DigitCode)
                            command = "ReadAllUserCode";

                        operationQueueModel
                                .setOperationName(command);
                        operationQueueModel.setCalibration(true);
                        operationQueueModel.setData(bees);

                        // With no BDA nothing is queued, but cleareData still closes the activity.
                        if (SecuRemoteSmart.BDA != null) {
                            SecuRemoteSmart.BDA.operationQueue
                                    .add(operationQueueModel);
                            // When no local operation is running the command starts now; otherwise
                            // only configData, OperationType and commandname are set on BDA.
                            if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                                SecuRemoteSmart.BDA
                                        .deviceIsReadyForCommunication(
                                                command,
                                                bees);
                            } else {
                                SecuRemoteSmart.BDA.configData = bees;
                                SecuRemoteSmart.BDA.OperationType = command;
                                SecuRemoteSmart.BDA.commandname = command;
                            }
                        }
                        cleareData();
                    } else if (type.equalsIgnoreCase("programmingCode")) {

                        // After a wrong code the field is cleared and refocused, and the soft
                        // keyboard is requested 200 ms later through postDelayed, so the prompt
                        // stays open for another try.
                        edtAskPin.setText("");
                        edtAskPin.requestFocus();
                        edtAskPin.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                keyboard.showSoftInput(edtAskPin, 0);
                            }
                        }, 200);
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Always finishes, even when the serial is null and no toast is shown; SRB-44 asks Messages
     * for text with the boolean set to true.
     */
    private void alreadyLockUnlOck(String serailNumber, String errorCode) {

        if (serailNumber != null) {
            if (serailNumber.startsWith("SRS-00")
                    || serailNumber.startsWith("SRP-00")
                    || serailNumber.startsWith("SRP-01")) {
                ApacheUtils.showToast(this,
                        Messages.getRemoteOperationMessages(Integer.parseInt(errorCode), false, serailNumber, this),
                        Toast.LENGTH_SHORT);
            } else if (serailNumber.startsWith("SRB-44")) {
                ApacheUtils.showToast(this, Messages
                        .getRemoteOperationMessages(Integer.parseInt(errorCode), true, serailNumber, this),
                        Toast.LENGTH_SHORT);
            } else {
                ApacheUtils.showToast(this,
                        Messages.getRemoteOperationMessages(Integer.parseInt(errorCode), false, serailNumber, this),
                        Toast.LENGTH_SHORT);
            }
        }
        onBackPressed();

    }

    private void playSound(int resourceID, String serial) {
    }

    /**
     * The extra is named "errorCode" but carries the value passed in, which every caller in this
     * class sets to the serial number.
     */
    private void updateBroadCastErroCode(String action, String value) {

        Intent intent = new Intent(action);
        intent.putExtra("errorCode", value);
        sendBroadcast(intent);

    }

    /**
     * Maps BDA.OperationType to opeType and decides whether a remote retry applies. Lock and
     * Unlock go through setOpeType; Status and GetDimmerIntensity give "99", or "" with false when
     * Messages forbids remote status; SetDimmerIntensity gives "" but still returns true; any
     * other type gives "" and false. OperationType must be non-null, which isAskRemote checks
     * first.
     */
    private boolean isPerformRemoteOpe(String serailNumber) {

        boolean isPerforme = true;

        if (SecuRemoteSmart.BDA.OperationType.equalsIgnoreCase("Lock")) {
            setOpeType((SecuRemoteSmart.BDA.OperationType), serailNumber);

        } else if (SecuRemoteSmart.BDA.OperationType
                .equalsIgnoreCase("Unlock")) {
            setOpeType((SecuRemoteSmart.BDA.OperationType), serailNumber);
        } else if (SecuRemoteSmart.BDA.OperationType
                .equalsIgnoreCase("Status")
                || SecuRemoteSmart.BDA.OperationType
                        .equalsIgnoreCase("GetDimmerIntensity")) {

            if (Messages.isNotAllowStatusRemoteOperation(serailNumber)) {
                // Status is not supported remotely for this device
                SecuRemoteSmart.opeType = "";
                isPerforme = false;
            } else {
                SecuRemoteSmart.opeType = "99";
            }

        }

        else if (SecuRemoteSmart.BDA.OperationType
                .equalsIgnoreCase("SetDimmerIntensity")) {
            SecuRemoteSmart.opeType = "";
        }

        else {
            SecuRemoteSmart.opeType = "";
            isPerforme = false;
        }

        return isPerforme;
    }

    /**
     * Unlock gives "1", or "3" for SRB-44 and SRG-01; Lock gives "2", or "4" for those two; Status
     * gives "99". Any other name leaves opeType unchanged, and the result is written to the log
     * file either way.
     */
    private void setOpeType(String commandName, String serailNumber) {

        if (commandName.equalsIgnoreCase("Unlock")) {
            if (!serailNumber.startsWith("SRB-44")
                    && !serailNumber.startsWith("SRG-01")) {
                SecuRemoteSmart.opeType = "1";
            } else {
                SecuRemoteSmart.opeType = "3";
            }

        } else if (commandName.equalsIgnoreCase("Lock")) {
            if (!serailNumber.startsWith("SRB-44")
                    && !serailNumber.startsWith("SRG-01")) {
                SecuRemoteSmart.opeType = "2";
            } else {
                SecuRemoteSmart.opeType = "4";
            }

        } else if (commandName.equalsIgnoreCase("Status")) {
            SecuRemoteSmart.opeType = "99";
        }

        SecuRemoteSmartApp.writeToFile(
                SecuRemoteSmartApp.getLogFilePath(),
                "DialogActivity",
                ("Command Name = " + commandName + ", "
                        + "Operation Type = " + SecuRemoteSmart.opeType));
    }

    /**
     * Registers mGattUpdateReceiver first so a disconnect can close the prompt, which cleareData
     * later unregisters. The expected code is taken from devkitdata starting at index 3, so the
     * array needs at least 9 bytes (11 for an 8-digit code) or System.arraycopy throws.
     */
    private void askProgrammingCode(boolean isCalibration, byte[] devkitdata) {

        registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());

        ApacheUtils.printDebugLog(Log.WARN,
                 "Dialog: is calibration " + isCalibration);

        final boolean iscalibrationfinal = isCalibration;

        // For example, with a 6-digit code bytes 3 to 8 are copied, turned to hex and then decoded
        // back to ASCII text.
        final byte[] mProgByte1 = new byte[is8DigitCode ? 8 : 6];

        System.arraycopy(devkitdata, 3, mProgByte1, 0, mProgByte1.length);

        String data = Utils.byteArrayToHex(mProgByte1);

        // The trim means padding around the code is dropped, so the length the user must type can
        // be shorter than the byte count.
        data = Utils.hexStringToAscii(data).trim();

        final byte[] finalbyteArray = devkitdata;
        final String tempStr = data;

        programmingCodeDialog = new Dialog(DialogActivity.this,
                android.R.style.Theme_Light_NoTitleBar);
        programmingCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        programmingCodeDialog.setContentView(R.layout.activity_ask_pin);

        TextView txtAskBack = (TextView) programmingCodeDialog
                .findViewById(R.id.txt_ask_back);

        TextView txtAskHeader = (TextView) programmingCodeDialog
                .findViewById(R.id.txt_ask_title);

        TextView txtAskPin = (TextView) programmingCodeDialog
                .findViewById(R.id.txt_ask_pin);

        edtAskPin = (EditText) programmingCodeDialog
                .findViewById(R.id.edt_ask_pin);

        // The back text cancels the prompt, sends the no-match broadcast unless a code already
        // matched, lets a connected BDA run its remaining commands, then unregisters and finishes.
        txtAskBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                checkForProgrammingCode();

                programmingCodeDialog.cancel();

                if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected())
                    SecuRemoteSmart.BDA.remainingCommandPerform();

                cleareData();

            }
        });

        txtAskHeader.setText(getString(R.string.sr_master_code));

        String s = "Enter " + getString(R.string.sr_master_code);
        txtAskPin.setText(s);

        edtAskPin.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing happens until the trimmed input is exactly as long as the code; for the
                // code "4821", typing "482" waits, "4821" matches, and "4820" shows the
                // invalid-code dialog.
                String adminPins = edtAskPin.getText().toString().trim();

                int length = adminPins.length();

                if ((length == tempStr.length())) {

                    if (tempStr.trim().equals(adminPins)) {

                        programmingCodeDialog.cancel();

                        // A calibration request queues a Calibration command carrying the code
                        // bytes; any other request hands the whole byte array back by broadcast.
                        if (iscalibrationfinal) {

                            if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {

                                // The queue is cleared first only while isMacConnectionAllow is
                                // set; otherwise Calibration is added behind pending items and
                                // started at once.
                                if (SecuRemoteSmart.BDA.isMacConnectionAllow && SecuRemoteSmart.BDA.operationQueue != null
                                        && SecuRemoteSmart.BDA.operationQueue.size() > 0)
                                    SecuRemoteSmart.BDA.operationQueue.clear();

                                OperationQueueModel operationQueueModel = new OperationQueueModel();
                                operationQueueModel
                                        .setOperationName("Calibration");
                                operationQueueModel.setData(mProgByte1);

                                SecuRemoteSmart.BDA.operationQueue
                                        .add(operationQueueModel);

                                if (SecuRemoteSmart.BDA != null)
                                    SecuRemoteSmart.BDA
                                            .deviceIsReadyForCommunication(
                                                    "Calibration",
                                                    mProgByte1);

                            }
                        } else {

                            // The success broadcast carries the full byte array under "codes"; the
                            // flag is set before sending so the later checkForProgrammingCode
                            // sends no second broadcast.
                            Intent intent = new Intent(
                                    "com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION");
                            intent.putExtra("codes", finalbyteArray);
                            intent.putExtra("programmingcodematch",
                                    "gotonextscreen");
                            isPgCodeSuccessed = true;
                            sendBroadcast(intent);
                        }

                        // Both match branches unregister the receiver and finish.
                        cleareData();

                    } else {

                        String ss = "Invalid "
                                + getString(R.string.sr_master_code);
                        // Opens the retry dialog on top of the prompt; its OK clears the field and
                        // brings back the keyboard.
                        showKeyboardDialog(getString(R.string.smart_alert), ss,
                                "programmingCode", "");
                    }
                }
            }
        });

        // The back key does what the back text does and returns true to consume it; any other key
        // returns false and goes on to normal handling.
        programmingCodeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                    KeyEvent arg2) {

                boolean isBack = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    checkForProgrammingCode();

                    programmingCodeDialog.dismiss();

                    if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected())
                        SecuRemoteSmart.BDA.remainingCommandPerform();

                    cleareData();
                    isBack = true;
                }
                return isBack;
            }
        });

        programmingCodeDialog.show();

    }

    /**
     * Registered only by askProgrammingCode with Utils.makeGattUpdateIntentFilter; an
     * ACTION_DISCONNECTTIMER broadcast closes the prompt if it is showing and ends the activity.
     */
    BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
                if (programmingCodeDialog != null
                        && programmingCodeDialog.isShowing()) {
                    programmingCodeDialog.cancel();
                }
                cleareData();
            }

        }
    };

    /**
     * Unregistering throws IllegalArgumentException when the receiver was never registered, as on
     * the displayDialog and calibration paths; both exception types are swallowed so the activity
     * still finishes.
     */
    private void cleareData() {
        try {
            if (mGattUpdateReceiver != null)
                unregisterReceiver(mGattUpdateReceiver);
        } catch (IllegalArgumentException e) {

        } catch (Exception e) {
        }
        onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only before Eclair is the first press of back turned into onBackPressed here; on later
        // versions the framework's own key handling calls onBackPressed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Every call to onBackPressed runs this check before the activity finishes.
        checkForProgrammingCode();
        finish();
    }
    
    /**
     * Sends ACTION_DEVKIT_OPERATION with no extras only when this activity was opened for a
     * programming code, the current screen is a SecuRemoteSmart, and no code has matched; the
     * matching path instead sends its broadcast with "codes".
     */
    public void checkForProgrammingCode(){
        boolean isAskProgrammingCode = getIntent().getBooleanExtra(
                "isaskprogrammingcode", false);

        if (isAskProgrammingCode
                && SecuRemoteSmart.currentActivityContext instanceof SecuRemoteSmart) {
            if (!isPgCodeSuccessed) {
                Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION");
                sendBroadcast(intent);
            }
        }
    }
}
