/*
 * Lets the user replace a six-character code on a connected device over Bluetooth LE. onCreate
 * reads an optional byte array from the intent, setValue decodes the current code and the existing
 * codes from it, and a text watcher enables the save control only for a six-character entry that
 * differs from the current code. Tapping save refuses entries already in lstCode; otherwise it
 * builds an 11-byte packet and queues it on the shared BDA. The receiver registered in onResume
 * then closes the progress dialog and, on a write-configuration action, logs an audit record and
 * leaves the screen.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.AuditModel;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ProgCodeValueActivity extends BaseActivity {

    private SecuRemoteSmartApp appStorage;
    private Dialog dialog;
    /**
     * messagesModel supplies alert texts and messagesModelProgress supplies progress and toast
     * texts, both looked up by key through Utils.getMessagesByKey.
     */
    private MessagesModel messagesModel, messagesModelProgress;
    EditText edt_adv_int;
    TextView txtBack, txtHelp, txtTitle;
    TextView txt_adv_int, txt_user_code_hint;
    /**
     * Holds the current code decoded in setValue. It stays empty when no bytes were passed, so in
     * that case any six-character entry enables save.
     */
    String str_value = "";
    private ProgressColors progressColors;
    /**
     * Set to true just before callBLE and cleared again by dismissProgress.
     */
    public boolean isAllowSave = false;
    /**
     * Codes already present on the device, filled by setValue. Save is refused for any entry this
     * list contains.
     */
    public ArrayList<String> lstCode = null;
    /**
     * Reused as the entry count, first for the six-byte section and then for the four-byte
     * section.
     */
    int UserInPacket = 0;
    /**
     * Raw bytes from the "code_byte" extra; null when the extra is absent.
     */
    byte[] mCodeByte;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default uncaught-exception handler for every thread of the process, not
        // only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_interval_screen);
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        Bundle mBundle = getIntent().getExtras();
        if (null != mBundle) {
            if (null != mBundle.getByteArray("code_byte"))
                mCodeByte = mBundle.getByteArray("code_byte");
        }
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
        messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");

        // Order matters: the views must be found before listeners are attached and values set, and
        // setValue adds to lstCode, which Memory_Allocation creates.
        Memory_Allocation();
        setListner();
        setValue();
    }

    /**
     * Leaves the dialog alone when none was created or it is already hidden, but always resets
     * isAllowSave.
     */
    private void dismissProgress() {
        isAllowSave = false;
        if (null != progressColors) {
            if (progressColors.isShowing() == true) {
                progressColors.cancel();
            }
        }
    }

    private void Memory_Allocation() {
        txtBack = (TextView) findViewById(R.id.title_bar_back);
        txtTitle = (TextView) findViewById(R.id.title_bar_header);
        txtHelp = (TextView) findViewById(R.id.title_bar_help);
        txt_adv_int = (TextView) findViewById(R.id.txt_adv_int);
        edt_adv_int = (EditText) findViewById(R.id.edt_adv_int);
        // Six matches the length that both the save listener and the text watcher require.
        setEditTextMaxLength(6);
        txt_user_code_hint = (TextView) findViewById(R.id.txt_user_code_hint);
        txt_user_code_hint.setVisibility(View.VISIBLE);
        lstCode = new ArrayList<>();
    }

    private void setValue() {
        txt_user_code_hint.setText(getString(R.string.sr_update_master_code));
        txt_adv_int.setText(getString(R.string.sr_enter_master_code));
        txtBack.setText(getString(R.string.smart_back));
        txtTitle.setText(getString(R.string.sr_master_code));
        // Byte layout read here: bytes 3..8 hold the current code, byte 1 counts six-byte entries
        // starting at offset 9, and byte 2 counts four-byte entries starting at offset 71. For
        // example, mCodeByte[1] = 2 turns bytes 9-14 and 15-20 into two list entries.
        if (mCodeByte != null && mCodeByte.length > 0) {
            byte[] mByte1 = new byte[6];
            System.arraycopy(mCodeByte, 3, mByte1, 0, mByte1.length);
            String tempString = Utils.byteArrayToHex(mByte1);
            // trim removes surrounding whitespace so that the text watcher compares against the
            // bare code.
            str_value = Utils.hexStringToAscii(tempString).trim();
            txtHelp.setText(getString(R.string.smart_save));
            // Save starts disabled and is enabled only once the user types a different
            // six-character code.
            toggleSave(false);


            UserInPacket = mCodeByte[1];
            byte[] usersByte = new byte[UserInPacket * 6];
            System.arraycopy(mCodeByte, 9, usersByte, 0, UserInPacket * 6);
            int i = 1, j = 0;
            while (i <= UserInPacket) {
                byte[] tempByte = new byte[6];
                System.arraycopy(usersByte, j, tempByte, 0, 6);
                lstCode.add(Utils.hexStringToAscii(Utils.byteArrayToHex(tempByte)));
                i += 1;
                j += 6;
            }


            // The second section is appended to the same lstCode, so the duplicate check covers
            // both sections.
            UserInPacket = mCodeByte[2];
            usersByte = new byte[UserInPacket * 4];
            System.arraycopy(mCodeByte, 71, usersByte, 0, UserInPacket * 4);
            i = 1;
            j = 0;
            while (i <= UserInPacket) {
                byte[] tempByte = new byte[4];
                System.arraycopy(usersByte, j, tempByte, 0, 4);
                lstCode.add(Utils.hexStringToAscii(Utils.byteArrayToHex(tempByte)));
                i += 1;
                j += 4;
            }

        }
    }

    public void setEditTextMaxLength(int length) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(length);
        edt_adv_int.setFilters(FilterArray);
    }

    /**
     * Enables or disables the save label and switches its colour to match, giving a visual cue for
     * the state.
     */
    private void toggleSave(boolean isEnabled) {
        if (isEnabled) {
            txtHelp.setEnabled(true);
            txtHelp.setTextColor(getResources().getColor(R.color.blue));
        } else {
            txtHelp.setEnabled(false);
            txtHelp.setTextColor(getResources().getColor(R.color.colorNewDark));
        }

    }

    void setListner() {
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        txtHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks in three steps: wrong length shows an alert, a code already in lstCode
                // shows the "sr_code_added" message, and any other entry is sent.
                if (edt_adv_int.getText().toString().length() != 6)
                    displayAlert(getString(R.string.smart_alert), getString(R.string.sr_enter_master_code), true);
                else {
                    String str = edt_adv_int.getText().toString();
                    // contains uses exact, case-sensitive equality, unlike the equalsIgnoreCase
                    // check in the text watcher.
                    if ((lstCode != null) && (lstCode.contains(str))) {
                        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "sr_code_added");
                        displayAlert(serverMessages.getHeader(),
                                serverMessages.getValueDevice(), true);
                    } else {
                        isAllowSave = true;
                        callBLE(str);
                    }
                }
            }
        });

        edt_adv_int.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Example with str_value "123456": typing "12345" disables save, "123456" disables it
            // because it matches the current code, and "123457" enables it.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edt_adv_int.getText().toString().length() != 6)
                    toggleSave(false);
                else {
                    if (edt_adv_int.getText().toString().equalsIgnoreCase(str_value)) {
                        toggleSave(false);
                    } else
                        toggleSave(true);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        appStorage.SRAppActive();
        try {
            // The receiver is registered on every resume and unregistered only on the success path
            // and in onDestroy. A registration failure is printed and ignored.
            registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Display alert
    private void displayAlert(String title, String message, boolean isSingleButton) {

        // Each call creates a new Dialog and overwrites the field. OK closes it and returns focus,
        // with the keyboard, to the code entry.
        dialog = new Dialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        dialog.setCancelable(false);
        TextView textViewTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        textViewTitle.setText(title);
        TextView textViewMessage = (TextView) dialog.findViewById(R.id.dialog_content);
        textViewMessage.setText(message);
        Button btnOK = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        Button button = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                showKeyboard(edt_adv_int);
            }
        });

        // In single-button mode the layout holding the cancel button is hidden; that button gets
        // no listener here.
        LinearLayout hideLayout = (LinearLayout) dialog.findViewById(R.id.dialog_hide_layout);
        if (isSingleButton) {
            hideLayout.setVisibility(View.GONE);
        }
        dialog.show();
    }

    public void showKeyboard(final EditText ettext) {
        ettext.requestFocus();
        // The keyboard is shown 200 ms after the focus request rather than at once.
        ettext.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(ettext, 0);
            }
        }, 200);

    }


    /**
     * Reacts to four action strings and ignores every other action.
     */
    BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // On success it logs an audit record, shows a toast, closes the progress dialog,
            // unregisters itself and leaves. An audit failure is caught, so the toast and exit
            // still happen.
            if ("com.pelmeren.hickorysmart.ACTION_WRITE_CONFIGURATION".equals(action)) {
                try {
                    AddAuditLog(SecuRemoteSmart.home_screen_device_name, getString(R.string.smart_master_code_changed));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ApacheUtils.showToast(ProgCodeValueActivity.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_master_code_updated").getValue(), Toast.LENGTH_LONG);
                dismissProgress();
                unregistered();
                onBackPressed();
            } else if ("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG".equals(action) ||
                    "com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action) ||
                    "com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
                dismissProgress();
                // Only the disconnect-timer action also stops scanning, and only when BDA exists.
                if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
                    if (SecuRemoteSmart.BDA != null)
                        SecuRemoteSmart.BDA.scanStartStop(false, false);
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_REMOVE_PROGRESSBAR".equals(action)) {
                dismissProgress();
            }
        }
    };

    private void callBLE(String strValue) {
        String str = "";
        // When a device alias is set, the progress text is combined with that alias.
        if (SecuRemoteSmart.home_screen_device_alias != null && SecuRemoteSmart.home_screen_device_alias.length() > 0)
            str = Messages.getAlisWithMessage(true, SecuRemoteSmart.home_screen_device_alias, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_updating_master_code").getValue());
        else
            str = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_updating_master_code").getValue();

        progressColors = ProgressColors.show(ProgCodeValueActivity.this, str, false, true);

        byte[] makeData = getFuHusingConfigurationByte(strValue);
        // opeType is cleared before the command is queued.
        SecuRemoteSmart.opeType = "";
        OperationQueueModel model = new OperationQueueModel();
        String commandName = "UserCode";
        model.setOperationName(commandName.trim());
        model.setData(makeData);
        // The command is always queued, but it is sent at once only when BDA reports no local
        // operation running; otherwise it waits behind that operation. Without a BDA nothing is
        // sent and the progress dialog is closed.
        if (SecuRemoteSmart.BDA != null) {
            SecuRemoteSmart.BDA.operationQueue.add(model);
            if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                SecuRemoteSmart.BDA.deviceIsReadyForCommunication(commandName.trim(), makeData);
            }
        } else {
            dismissProgress();
        }
    }

    /**
     * Packet layout: bytes 0-4 take fixed values and the converted code starts at index 5. A code
     * that converts to six bytes fills indices 5..10, exactly the 11-byte array; a shorter result
     * leaves the trailing bytes at zero.
     */
    private byte[] getFuHusingConfigurationByte(String str_value) {

        byte[] bees1 = Utils.hexStringToByteArray(Utils.asciiToHex(str_value));
        byte[] bees = new byte[11];
        bees[0] = (byte) 0x02;
        bees[1] = (byte) 0x01;
        bees[2] = (byte) 0x01;
        bees[3] = (byte) 0x01;
        bees[4] = (byte) 0x01;

        for (int i = 0; i < bees1.length; i++) {
            bees[i + 5] = bees1[i];
        }

        return bees;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the success path already unregistered the receiver, the second attempt throws, and
        // unregistered swallows that exception.
        unregistered();
    }

    private void unregistered() {
        try {
            if (null != mGattUpdateReceiver) {
                unregisterReceiver(mGattUpdateReceiver);
            }
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
        }
    }

    /**
     * The account ID is found by serial number, and the user name by UUID and account, falling
     * back to the serial number when empty. Status is always "Success" and error "0", while the
     * status argument goes into both the command alias and the name. When the sync check passes,
     * the command name is cleared and isSync is 0; otherwise isSync is 1.
     */
    private void AddAuditLog(String serialNumber, String status) {
        AuditModel model = new AuditModel();
        model.setSerailNumber(serialNumber);
        model.setType("");
        model.setUserUUID(Utils.getUdid());
        model.setStatus("Success");
        model.setError("0");
        model.setTime(getTimeOpe());
        model.setActualGlobalEpoch(getRealEpochTimeForWeb());
        model.setCommandAlis(status);
        model.setCommandName(status);
        model.setAccountID(appStorage.getDbhelper().getAccountIDFromSerialNumber(model.getSerailNumber()));
        String username = appStorage.getDbhelper().getUserNameUsinguuid(model.getUserUUID(), model.getAccountID());
        if (username == null || username.length() == 0) {
            username = appStorage.getDbhelper().getUserNameFromSrNo(model.getSerailNumber());
        }
        model.setUserName(username);
        if (Utils.isCheckSyncAuditTrail("")) {
            model.setCommandName("");
            model.setIsSync(0);
        } else {
            model.setIsSync(1);
        }
        appStorage.getDbhelper().insertauditrecord(model);
    }

    private String getTimeOpe() {
        long currentSystemTimeInMilli = System.currentTimeMillis();
        Calendar calLocal = Calendar.getInstance();
        calLocal.setTimeInMillis(currentSystemTimeInMilli);
        // The pattern gives weekday, month, day and year, then the time: 24-hour in that format,
        // otherwise 12-hour with an AM/PM marker.
        boolean is24HourFormat = DateFormat.is24HourFormat(this.appStorage);
        SimpleDateFormat formatter;
        if (is24HourFormat) {
            formatter = new SimpleDateFormat("EEE MMM dd yyyy, HH:mm", Locale.US);
        } else {
            formatter = new SimpleDateFormat("EEE MMM dd yyyy, hh:mm a");
        }
        return formatter.format(calLocal.getTime());
    }

    private long getRealEpochTimeForWeb() {
        // Adds the whole seconds elapsed since the stored UTC time to the stored epoch. For
        // example, a lapse of 90500 ms adds 90, because integer division drops the remaining 500
        // ms.
        long lapseMilliSecond = System.currentTimeMillis() - appStorage.getGlobalCurrentUtcTime();
        return appStorage.getGlobalEpochTime() + (lapseMilliSecond / 1000);
    }

}
