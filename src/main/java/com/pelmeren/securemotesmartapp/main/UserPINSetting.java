/*
 * Lets the user set a new PIN by typing it twice. Text watchers on both fields enable Save only
 * while each holds at least 4 trimmed characters. A Save click validates the input in order and,
 * on success, stores the PIN length in "ISSKEY-prefs" and the PIN in SecuRemoteSmart. A
 * non-cancelable dialog reports each outcome, and on success its OK button also closes the screen.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;

public class UserPINSetting extends BaseActivity {
    private TextView txtCancel;
    private EditText edtConfirmUserPin;
    private EditText edtUserPin;
    private TextView txtSave;
    private SecuRemoteSmartApp appStorage;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.userpinsettingscreen);
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        // Private preferences file where only the PIN length is written, under "UserPinLength".
        sharedPreferences = getSharedPreferences("ISSKEY-prefs", Context.MODE_PRIVATE);
        initialization();
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userPin = edtUserPin.getText().toString().trim();
                String confirmPin = edtConfirmUserPin.getText().toString().trim();
                // Checks run in order and stop at the first failure, all on trimmed text. "12"
                // fails the length rule, and so does an 11-character PIN. "1234" with confirmation
                // "1235" passes the length rule but fails the match.
                if (userPin.trim().length() == 0) {
                    showMDialog(getString(R.string.smart_alert), getString(R.string.smart_alert_userpin_not_blank), false);
                } else if (userPin.trim().length() < 4 || userPin.trim().length() > 10) {
                    showMDialog(getString(R.string.smart_alert), getString(R.string.smart_alert_userlin_length_error), false);
                } else if (confirmPin.trim().length() == 0) {
                    showMDialog(getString(R.string.smart_alert), getString(R.string.smart_alert_user_confirmpin_not_blank), false);
                } else if (!userPin.equals(confirmPin)) {
                    showMDialog(getString(R.string.smart_alert), getString(R.string.smart_alert_user_confirmpin_not_match_message), false);
                } else {
                    // The preference edit is applied asynchronously. Only the length goes to
                    // SharedPreferences, not the PIN itself.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("UserPinLength", userPin.length());
                    editor.apply();
                    // The static PIN field is assigned first, then savePreferences is called with
                    // no arguments.
                    SecuRemoteSmart.user_passwd = userPin;
                    SecuRemoteSmart.savePreferences();
                    // isFinish is true only here, so only a successful save closes the screen once
                    // OK is tapped.
                    showMDialog(getString(R.string.smart_confirmation_title), getString(R.string.smart_Toast_user_pin_settingchanged), true);
                }
            }
        });

        edtUserPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields share this rule, so editing either one re-evaluates Save. It
                // enforces only the 4-character minimum; the 10-character maximum and the match
                // are left to the click handler. The color is reset only when the button is
                // disabled, which avoids repeated work on each keystroke.
                int pinLength1 = edtUserPin.getText().toString().trim().length();
                int pinLength2 = edtConfirmUserPin.getText().toString().trim().length();
                if (pinLength1 >= 4 && pinLength2 >= 4) {
                    if (!txtSave.isEnabled()) {
                        txtSave.setEnabled(true);
                        txtSave.setTextColor(Color.parseColor("#519AEC"));
                    }
                } else {
                    txtSave.setEnabled(false);
                    txtSave.setTextColor(getResources().getColor(R.color.colorNewDark));
                }
            }
        });
        edtConfirmUserPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int pinLength1 = edtUserPin.getText().toString().trim().length();
                int pinLength2 = edtConfirmUserPin.getText().toString().trim().length();
                if (pinLength1 >= 4 && pinLength2 >= 4) {
                    if (!txtSave.isEnabled()) {
                        txtSave.setEnabled(true);
                        txtSave.setTextColor(Color.parseColor("#519AEC"));
                    }
                } else {
                    txtSave.setEnabled(false);
                    txtSave.setTextColor(getResources().getColor(R.color.colorNewDark));
                }
            }
        });

    }

    private void initialization() {
        txtSave = (TextView) findViewById(R.id.txtsavesettings);
        edtUserPin = (EditText) findViewById(R.id.userpinsettingscreen_edt_newuser);
        edtConfirmUserPin = (EditText) findViewById(R.id.userpinsettingscreen_edt_confirmuser);
        txtCancel = (TextView) findViewById(R.id.userpinsettingscreen_backscreen);
        // Save starts disabled, because both fields are empty until the watchers see input.
        txtSave.setEnabled(false);
        txtSave.setTextColor(getResources().getColor(R.color.colorNewDark));
    }

    @Override
    protected void onResume() {
        super.onResume();
        appStorage.SRAppActive();
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so OK is the only way out. The
     * second-button area is always hidden. When isFinish is true, OK closes the dialog and then
     * finishes the activity.
     */
    private void showMDialog(final String title, final String msg, final boolean isFinish) {
        final Dialog dialog = new Dialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        dialog.setCancelable(false);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.dialog_content);
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        LinearLayout hideLayoutLinear = (LinearLayout) dialog.findViewById(R.id.dialog_hide_layout);
        hideLayoutLinear.setVisibility(View.GONE);
        txtTitle.setText(title);
        txtMessage.setText(msg);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (isFinish) {
                    finish();
                }
            }
        });
        dialog.show();
    }
}
