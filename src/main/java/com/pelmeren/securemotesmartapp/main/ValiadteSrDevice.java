/*
 * Collects a serial number and a security token from two text fields and forces both to upper case
 * as the user types. When the user taps validate, the entries are checked in a fixed order. If
 * every check passes, the trimmed values go back to the calling activity in a RESULT_OK intent
 * with extras "SrNo" and "SecuToken". If a check fails, its message is shown through
 * DialogActivity, but only while appStorage reports the app running. The layout must be set in
 * onCreate before initScreen looks up the views, and cancel finishes without setting a result.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;

public class ValiadteSrDevice extends Activity implements View.OnClickListener {

    private EditText edtSerialNumber;
    private EditText edtSecurityToken;

    private TextView txtValidateAccount;
    private TextView txtCancel;

    SecuRemoteSmartApp appStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the process-wide default handler, so it catches uncaught exceptions from every
        // thread, not just from this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.valiadte_sr_device);
        // appStorage must be assigned here because onResume and displayAlert dereference it.
        appStorage = SecuRemoteSmartApp.get(this);
        initScreen();
    }

    /**
     * This method is used to initialize the layout associated values.
     */
    private void initScreen() {
        edtSerialNumber = (EditText) findViewById(R.id.srdevicescreen_edtserialno);
        edtSecurityToken = (EditText) findViewById(R.id.srdevicescreen_edtsecuritytoken);
        txtValidateAccount = (TextView) findViewById(R.id.validatesrdevice_validate);
        txtCancel = (TextView) findViewById(R.id.srdevicescreen_backscreen);

        // One watcher instance serves both fields and re-examines both on every change, whichever
        // field was edited.
        edtSerialNumber.addTextChangedListener(checkPattern);
        edtSecurityToken.addTextChangedListener(checkPattern);

        txtValidateAccount.setOnClickListener(this);
        txtCancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Views are compared by identity, since only these two views registered this listener.
        if (v == txtCancel) {
            finish();
        } else if (v == txtValidateAccount) {
            String message = checkNullField();
            // An empty message means every check in checkNullField passed.
            if (message.equalsIgnoreCase("")) {

                Intent i = new Intent();
                // The values are trimmed here, matching the trimmed length checks, so surrounding
                // spaces never reach the caller.
                i.putExtra("SrNo", edtSerialNumber.getText().toString().trim());
                i.putExtra("SecuToken", edtSecurityToken.getText().toString().trim());
                setResult(RESULT_OK, i);
                finish();
            } else {
                displayAlert(getString(R.string.smart_warning), message, true);
            }
        }
    }

    /**
     * Returns the message of the first failing check, serial before token, or an empty string when
     * all pass. The emptiness tests use untrimmed text, so a serial of three spaces passes the
     * first test, trims to length 0, fails the length test, and yields the "valid serial" message
     * rather than the "enter serial" one.
     */
    private String checkNullField() {
        String msg = "";
        if (edtSerialNumber.getText().toString().equalsIgnoreCase("")) {
            msg = getString(R.string.smart_enter_serial_number);
        } else if (edtSerialNumber.getText().toString().trim().length() < 16) {
            msg = getString(R.string.smart_enter_valid_serial_number);
        } else if (!Messages.isSupportDevice(edtSerialNumber.getText().toString().trim(), true)) {
            msg = getString(R.string.smart_enter_valid_serial_number);
            
        } else if (edtSecurityToken.getText().toString().equalsIgnoreCase("")) {
            msg = getString(R.string.smart_enter_security_token);
        } else if (edtSecurityToken.getText().toString().trim().length() < 10) {
            msg = getString(R.string.smart_enter_valid_security_token);
        }

        return msg;
    }

    private TextWatcher checkPattern = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // setText inside afterTextChanged fires this watcher again, but on that pass the text
            // is already upper case, so the recursion stops after one extra call. setSelection
            // puts the cursor after the last character so typing continues at the end.
            if (edtSerialNumber.getText() != null && edtSerialNumber.getText().length() > 0) {
                String str = edtSerialNumber.getText().toString();
                if (!str.equals(str.toUpperCase())) {
                    edtSerialNumber.setText(str.toUpperCase());
                    edtSerialNumber.setSelection(edtSerialNumber.getText().toString().length());
                }
            }

            if (edtSecurityToken.getText() != null && edtSecurityToken.getText().length() > 0) {
                String str = edtSecurityToken.getText().toString();
                if (!str.equals(str.toUpperCase())) {
                    edtSecurityToken.setText(str.toUpperCase());
                    edtSecurityToken.setSelection(edtSecurityToken.getText().toString().length());
                }
            }
        }
    };

    /**
     * This method is used to display the alert dialog, confirmation message
     */
    private void displayAlert(String title, String message, boolean isSingleButton) {
        //Check application is running or not
        if (appStorage.isAppRunning()) {

            // NEW_TASK is added to the launch flags, and the dialog receives title, content and
            // the single-button flag as extras. When isAppRunning is false, the user gets no
            // feedback at all.
            Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", title);
            notificationActivityIntent.putExtra("Content", message);
            notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
            startActivity(notificationActivityIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SRAppActive runs on every resume, including the return from DialogActivity.
        appStorage.SRAppActive();
    }

}
