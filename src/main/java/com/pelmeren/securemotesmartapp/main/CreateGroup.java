/*
 * Lets the user either name a new group or rename an existing one, depending on the
 * "isrenamegroup" extra. The save action trims the typed name and checks the database for a
 * duplicate, which shows a warning dialog. For a rename it then updates the database and returns
 * RESULT_OK with the new name; for a new group it opens AddDeviceGroup with request code 1111. A
 * RESULT_OK from that child is passed back up with "updatelist" set, and the save button is
 * enabled only once the trimmed text reaches three characters.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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

public class CreateGroup extends BaseActivity {

    private Dialog dialog;
    private TextView txtBack, txtSave;
    private EditText edtaliasPin;
    private boolean isRename = false, isDevicelist = false;
    private String grouName = "";
    private InputMethodManager inputMethodManager;
    private MessagesModel messagesModel;
    private SecuRemoteSmartApp appStorage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.create_group);
        // Set first so that leaving by back, or by a rename that keeps the same name, reports
        // RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        // Loaded before initialization because the save handler reads these messages to build the
        // duplicate-name warning.
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
        initialization();
    }

    /*
 * Initialization method will
 * Component initializations
 **/
    private void initialization() {

        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        isRename = getIntent().getBooleanExtra("isrenamegroup", false);
        isDevicelist = getIntent().getBooleanExtra("isdevicelist", false);

        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "CreateGroup",
                "Create group OR Rename group? : " + (isRename ? "Rename" : "Create"));

        // Without a "groupname" extra, grouName stays empty, so the same-name shortcut in the save
        // handler can never match a non-empty alias.
        if (getIntent().getExtras() != null && getIntent().getStringExtra("groupname") != null) {
            grouName = getIntent().getStringExtra("groupname");
        }

        TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);

        txtSave = (TextView) findViewById(R.id.title_bar_help);
        // Only the starting look; the text watcher below switches both the color and the enabled
        // state once the text changes.
        txtSave.setTextColor(getResources().getColor(R.color.colorNewDark));
        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alias = edtaliasPin.getText().toString().trim();
                // Empty or whitespace-only input does nothing here; the three-character minimum is
                // applied only through the watcher's enabling of this button.
                if (alias != null && alias.length() > 0) {
                    // A rename to the same name, compared ignoring case, just closes with the
                    // canceled result and skips the duplicate check and the database write. For
                    // example, "Kitchen" renamed to "kitchen" ends here.
                    if (isRename && grouName.equalsIgnoreCase(alias)) {
                        finish();
                    } else {
                        boolean isNameExist = appStorage.getDbhelper().isGroupNameExist(alias);
                        if (isNameExist) {
                            // The warning text comes from the common messages by key; the dialog
                            // leaves the user on this screen to try another name.
                            final ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_group_exist_meg");
                            showWarningDialog(serverMessages.getHeader(), serverMessages.getValue());
                        } else {

                            // The keyboard is hidden in both branches because each one leaves this
                            // screen.
                            hideSoftKeyboard();

                            if (isRename) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "CreateGroup",
                                        "Rename process is done and new group name = " + alias);
                                //Update new name of the group in DB
                                appStorage.getDbhelper().inserUpdateDeleteGroup(false, false, alias, grouName, 0);

                                // The result tells the caller to refresh its list, echoes back the
                                // caller's isdevicelist flag and carries the new name.
                                Intent intent = new Intent();
                                intent.putExtra("updatelist", true);
                                intent.putExtra("isdevicelist", isDevicelist);
                                intent.putExtra("groupname", alias);
                                setResult(Activity.RESULT_OK, intent);
                                CreateGroup.this.finish();
                            } else {

                                // For a new group nothing is written to the database here; the
                                // name goes to AddDeviceGroup, and this screen stays open until
                                // onActivityResult handles request 1111.
                                Intent intent = new Intent(CreateGroup.this, AddDeviceGroup.class);
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "CreateGroup",
                                        "Go to manage group and group created = " + alias);
                                intent.putExtra("ismanagegroup", false);
                                intent.putExtra("groupname", alias);
                                startActivityForResult(intent, 1111);
                            }
                        }
                    }
                }
            }
        });

        txtBack = (TextView) findViewById(R.id.title_bar_back);
        txtBack.setText(getString(R.string.smart_back));
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                onBackPressed();
            }
        });

        //user inputs
        edtaliasPin = (EditText) findViewById(R.id.edt_creategroupname);
        // The old name is filled in before the text watcher is attached, so this setText does not
        // run the watcher.
        if (isRename) {
            edtaliasPin.setText(grouName);
            txtTitle.setText(getString(R.string.smart_group_update));
            txtSave.setText(getString(R.string.smart_done));
        } else {
            txtTitle.setText(getString(R.string.smart_group_create));
            txtSave.setText(getString(R.string.smart_next));
        }

        // Returning false leaves touch handling to the EditText itself.
        edtaliasPin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        edtaliasPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length is counted after trimming. For example, "ab " trims to 2 and disables
                // save, while " abc" trims to 3 and enables it with the blue color.
                if (edtaliasPin.getText().toString().trim().length() >= 3) {
                    txtSave.setEnabled(true);
                    txtSave.setTextColor(Color.parseColor("#519AEC"));
                } else {
                    txtSave.setEnabled(false);
                    txtSave.setTextColor(getResources().getColor(R.color.colorNewDark));
                }
            }
        });
        // The focus request works with the SOFT_INPUT_STATE_VISIBLE mode set above to show the
        // keyboard when the screen opens.
        edtaliasPin.setFocusableInTouchMode(true);
        edtaliasPin.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from AddDeviceGroup.
        appStorage.SRAppActive();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // Only RESULT_OK closes this screen; any other result from AddDeviceGroup leaves the
            // user here with the typed name still in place.
            case 1111: {
                if (resultCode == RESULT_OK) {
                    hideSoftKeyboard();
                    Intent intent = new Intent();
                    intent.putExtra("updatelist", true);
                    setResult(Activity.RESULT_OK, intent);
                    CreateGroup.this.finish();
                }
                break;
            }
            default:
                break;
        }
    }

    /*
  * hide soft keyboard method to hide the keyboard
  **/
    private void hideSoftKeyboard() {
        // Focus is cleared and the keyboard is hidden by the field's window token. The input mode
        // is then set to hidden, replacing the visible mode set in initialization.
        edtaliasPin.clearFocus();
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(edtaliasPin.getApplicationWindowToken(), 0);
        }
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    /*
               * Show the warning dialog
               * @param title
               * @param message
        * */
    private void showWarningDialog(String title, String message) {
        // Each call builds a new dialog and stores it in the field, so the OK handler cancels the
        // most recently shown one. Because the dialog is not cancelable, back cannot dismiss it.
        dialog = new Dialog(CreateGroup.this, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        dialog.setCancelable(false);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.dialog_content);
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        LinearLayout layoutCancel = (LinearLayout) dialog.findViewById(R.id.dialog_hide_layout);

        // The cancel area is hidden, so OK is the only way to close this warning.
        layoutCancel.setVisibility(View.GONE);
        txtTitle.setText(title);
        txtMessage.setText(message);
        btnOk.setText(getString(R.string.smart_ok));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
