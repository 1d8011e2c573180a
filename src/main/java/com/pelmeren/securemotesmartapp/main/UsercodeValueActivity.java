/*
 * Edits one access code, either a key code (up to 6 characters) or a single-entry code (up to 4),
 * chosen by the "set_title" extra. onCreate reads the title, value and position extras, then runs
 * the view lookup, listener wiring and screen filling in that order. A text watcher enables Save
 * while the text is 4 to 6 characters long and not already in the mode's list on
 * AccessCodeActivity. On Save, a value found in either list or equal to progCode raises an alert;
 * any other value is returned with its position and title as the activity result.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;

public class UsercodeValueActivity extends BaseActivity {


    EditText edt_adv_int;
    TextView txt_adv_int, txtTitle,
            txtHelp, txt_user_code_hint,
            txtBack;

    /**
     * Empty defaults apply when the intent carries no extras, so setValue still has strings to
     * compare and display.
     */
    String str_value = "", str_pos = "", set_title = "";
    private SecuRemoteSmartApp appStorage;
    private MessagesModel messagesModel;
    private InputMethodManager inputMethodManager;
    private android.os.Handler handler;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_interval_screen);
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            set_title = mBundle.getString("set_title");
            str_value = mBundle.getString("set_value");
            str_pos = mBundle.getString("set_position");
        }
        Memory_Allocation();
        setListner();
        setValue();
    }


    /**
     * Allocation Memory Initialization
     */
    private void Memory_Allocation() {
        txtBack = findViewById(R.id.title_bar_back);
        txtTitle = findViewById(R.id.title_bar_header);
        txtHelp = findViewById(R.id.title_bar_help);
        txt_adv_int = findViewById(R.id.txt_adv_int);
        edt_adv_int = findViewById(R.id.edt_adv_int);
        txt_user_code_hint = findViewById(R.id.txt_user_code_hint);
        txt_user_code_hint.setVisibility(View.VISIBLE);
        // Main-thread handler, used to delay refocusing the field after the duplicate alert
        // closes.
        handler = new Handler(getMainLooper());
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    private void setValue() {
        txtBack.setText(getString(R.string.smart_back));
        // The header title picks the mode. Any other title, including an empty one, falls into
        // single-entry mode.
        if (set_title.equalsIgnoreCase(getString(R.string.sr_key_codes))) {
            txtTitle.setText(getString(R.string.sr_key_codes));
            txt_adv_int.setText(getString(R.string.enter_key_code));
            txt_user_code_hint.setText("Enter Key Code.");
            setEditTextMaxLength(6);
        } else {
            txtTitle.setText(getString(R.string.sr_single_entry_codes));
            txt_adv_int.setText(getString(R.string.enter_single_entry_code));
            txt_user_code_hint.setText("Enter Single-entry Key Code.");
            setEditTextMaxLength(4);
        }
        // setText fires the watcher registered in setListner, and the cursor is then moved to the
        // end of the prefilled value.
        edt_adv_int.setText(str_value);
        edt_adv_int.setSelection(edt_adv_int.length());
        txtHelp.setText(getString(R.string.smart_save));
        // Runs after the watcher fired above, so Save starts disabled until the user edits, even
        // when the prefilled value would qualify.
        toggleSave(false);
    }

    /**
     * Set Edit text max length
     */
    public void setEditTextMaxLength(int length) {
        // Replaces all existing filters with a single length cap. Longer typed or pasted text is
        // cut to the cap.
        InputFilter FilterArray[] = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(length);
        edt_adv_int.setFilters(FilterArray);
    }

    /**
     * Enables or disables the save button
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

    /**
     * Setting Listner
     */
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
                // Here the value is checked against both code lists and progCode regardless of
                // mode, while the watcher checks only the current mode's list. For example, a
                // single-entry code equal to an existing key code enables Save but is rejected at
                // this point.
                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "sr_code_added");
                String edt_value = edt_adv_int.getText().toString().trim();
                if (AccessCodeActivity.lstCode.contains(edt_value) ||
                        AccessCodeActivity.lstCopyCode.contains(edt_value) ||
                        AccessCodeActivity.progCode.equals(edt_value)) {
                    displayAlert(serverMessages.getHeader(), serverMessages.getValueDevice(), true);
                } else {
                    Intent mIntent = new Intent();
                    // The position string comes back unchanged, so the caller can tell which entry
                    // was edited.
                    mIntent.putExtra("set_pos", str_pos);
                    mIntent.putExtra("set_value", edt_adv_int.getText().toString());
                    mIntent.putExtra("set_title", set_title);
                    setResult(RESULT_OK, mIntent);
                    finish();
                }
            }
        });
        edt_adv_int.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String edt_value = edt_adv_int.getText().toString().trim();
                // The 4 to 6 window is shared by both modes, but the length filter narrows it.
                // Single-entry codes enable Save only at exactly 4 characters, and key codes at 4,
                // 5 or 6.
                if (s.length() > 3 && s.length() < 7) {
                    if (set_title.equalsIgnoreCase(getString(R.string.sr_key_codes))) {
                        if (!AccessCodeActivity.lstCode.contains(edt_value)) {
                            toggleSave(true);
                        } else {
                            toggleSave(false);
                        }
                    } else {
                        if (!AccessCodeActivity.lstCopyCode.contains(edt_value)) {
                            toggleSave(true);
                        } else {
                            toggleSave(false);
                        }
                    }
                } else {
                    toggleSave(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void displayAlert(String title, String message, boolean isSingleButton) {
        dialog = new Dialog(UsercodeValueActivity.this, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        dialog.setCancelable(false);
        TextView textViewTitle = dialog.findViewById(R.id.dialog_title);
        textViewTitle.setText(title);
        TextView textViewMessage = dialog.findViewById(R.id.dialog_content);
        textViewMessage.setText(message);
        Button btnOK = dialog.findViewById(R.id.dialog_btn_ok);
        Button button = dialog.findViewById(R.id.dialog_btn_cancel);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the alert closes, a 100 ms delay refocuses the field and asks for the soft
                // keyboard, so the user can correct the code.
                dialog.cancel();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        edt_adv_int.requestFocus();
                        if (inputMethodManager != null) {
                            inputMethodManager.showSoftInput(edt_adv_int, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }, 100);
            }
        });
        LinearLayout hideLayoutLinear = dialog.findViewById(R.id.dialog_hide_layout);
        // With isSingleButton true the second-button area is hidden, leaving OK as the only
        // action.
        if (isSingleButton) {
            hideLayoutLinear.setVisibility(View.GONE);
        }
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        appStorage.SRAppActive();
    }


    @Override
    public void onBackPressed() {
        // Finishing without setResult leaves the result canceled. The back text also routes here,
        // so it discards edits.
        super.onBackPressed();
        finish();
    }
}
