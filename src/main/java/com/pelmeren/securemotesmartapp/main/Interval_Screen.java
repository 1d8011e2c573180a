/*
 * Shows one entry screen whose behaviour depends on the "options" extra: "Rotation" edits a motor
 * rotation time, "AutoLock" edits an auto relock timer, and "IntervalPIN" asks for an admin PIN
 * before the time interval settings. onCreate reads the extras. initComponent then picks labels
 * from the serial-number prefix stored in preferences, and setComponent picks the expected PIN and
 * the field length. After that, two listeners on the same EditText do the work. The text watcher
 * clamps values as they are typed and checks a PIN once it is full length, while the Done key runs
 * the final checks. An accepted value goes back to the caller through setResult, or the screen
 * leads on to TimeIntervalScreen.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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

/**
 *  Use for MotorRoation and AdvInterval
  */

public class Interval_Screen extends Activity {

    private TextView txtBack, txtTitle, txtHelp, txt_interval;
    private EditText edt_interval;
    // flag for checking allow enter the pin
    private boolean isAllowEnterData = true;
    /**
     * initComponent and both listeners call equalsIgnoreCase on options, so the screen expects the
     * caller to pass it. adminPin starts empty and is filled only by setComponent, and only for
     * the prefixes it knows.
     */
    private String homeDeviceSerialNumber, options,adminPin="";
    private SecuRemoteSmartApp appStorage;
    /**
     * These hold the last accepted values and start from the caller's extras. The watcher stores
     * each in-range entry here and writes it back into the field when a new entry goes over the
     * limit, so they work as undo values.
     */
    private String RotationValue = "", WhatTime = "";
    /**
     * Texts for this screen, looked up by key with Utils.getMessagesByKey to build the error
     * dialogs.
     */
    private MessagesModel messagesModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //hanling exception thrown by app
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Interval_Screen.this));
        setContentView(R.layout.activity_interval_screen);
        // Extras are read before initComponent because it branches on options and preloads
        // RotationValue or WhatTime into the field.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            options = mBundle.getString("options");
            RotationValue = mBundle.getString("RotationValue");
            WhatTime = mBundle.getString("WhatTime");
        }
        //get Interval Screen messages
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("Interval_Screen");
        //initialize component
        initComponent();
        //set component properties
        setComponent();
        //on commercial devices maxlength set to 2 for auto reclock timer
        if ((homeDeviceSerialNumber.startsWith("SRD-11") || homeDeviceSerialNumber.startsWith("SRD-22")
                || homeDeviceSerialNumber.startsWith("SRD-33") || homeDeviceSerialNumber.startsWith("SAF-11")
                || homeDeviceSerialNumber.startsWith("SAF-22"))&& options != null && options
                .equalsIgnoreCase("AutoLock")) {
            // setFilters replaces the field's whole filter array, and this runs after
            // setComponent. The two-character limit is therefore what stays in force for the SRD
            // and SAF prefixes in AutoLock mode.
            edt_interval.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(2)});
            // The cursor is moved to the end again because the preloaded WhatTime is already in
            // the field.
            edt_interval.setSelection(edt_interval.getText().length());
        }

        //textwatcher used to check value change in edit text ,for validation
        edt_interval.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void beforeTextChanged(CharSequence s, int
                                                        start, int count, int after) {

                                                }

                                                @Override
                                                public void onTextChanged(CharSequence s, int start,
                                                                          int before, int count) {

                                                }

                                                // Runs after every change, including the setText
                                                // calls below that restore an old value and the
                                                // dialog clearing the field. Each branch must
                                                // therefore cope with being re-entered with its own
                                                // output.
                                                @Override
                                                public void afterTextChanged(Editable s) {
                                                    //variable store input value
                                                    final String adminPins = edt_interval.getText().toString();
                                                    // In PIN mode the entry is checked as soon as its
                                                    // length equals the expected PIN's length, without
                                                    // waiting for Done.
                                                    if (options.equalsIgnoreCase("IntervalPIN")) {
                                                        //get length of input value
                                                        final int length = adminPins.length();
                                                        //check PIN length and match it from admin PIN
                                                        if (isAllowEnterData == true && length == adminPin.length()) {
                                                            // Cleared first so that more edits during the delay,
                                                            // or while the error dialog is open, cannot queue a
                                                            // second check. Only the dialog's OK handler sets it
                                                            // back to true.
                                                            isAllowEnterData = false;
                                                            // The Handler is created on the main thread, so the
                                                            // check below runs there and may touch views and
                                                            // finish the activity.
                                                            Handler handler = new Handler();
                                                            Runnable run = new Runnable() {
                                                                @Override
                                                                public void run() {

                                                                    // The message is looked up before comparing but is
                                                                    // used only when the PIN does not match.
                                                                    ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages
                                                                            (), "smart_invalid_time_interval");
                                                                    // Uses the adminPins text captured when the length
                                                                    // was reached, not the field's current text. The
                                                                    // comparison ignores letter case and surrounding
                                                                    // spaces.
                                                                    if (adminPin.trim().equalsIgnoreCase(adminPins.trim())) {
                                                                        Intent moveIntent;
                                                                        // For these prefixes the screen returns RESULT_OK
                                                                        // with an empty intent and lets the caller continue.
                                                                        // Any other prefix opens TimeIntervalScreen instead,
                                                                        // and in both cases this screen closes.
                                                                        if (homeDeviceSerialNumber.startsWith("PDQ-00") || homeDeviceSerialNumber.startsWith("SRD-11") || homeDeviceSerialNumber
                                                                                .startsWith("SRD-22") || homeDeviceSerialNumber.startsWith("SRD-33") || homeDeviceSerialNumber.startsWith("SAF-11") || homeDeviceSerialNumber.startsWith("SAF-22") || homeDeviceSerialNumber.startsWith("DOOR-33")) {
                                                                            Intent mIntent = new Intent();
                                                                            setResult(RESULT_OK, mIntent);
                                                                        } else {
                                                                            moveIntent = new Intent(Interval_Screen.this, TimeIntervalScreen.class);
                                                                            startActivity(moveIntent);
                                                                        }
                                                                        Interval_Screen.this.finish();
                                                                    } else {
                                                                        // A wrong PIN of the right length shows the
                                                                        // in-window dialog, and its OK button clears the
                                                                        // field and re-enables checking.
                                                                        showKeyboardDialog(serverMessages.getHeader(), serverMessages.getValue());
                                                                    }
                                                                }
                                                            };
                                                            // The comparison happens 150 ms after the length is
                                                            // reached, on the main thread.
                                                            handler.postDelayed(run, 150);
                                                        }

                                                    } else if (options.equalsIgnoreCase("Rotation")) {
                                                        // Rotation entries above 65535 are refused at once.
                                                        // With "6553" in the field, typing a "6" gives
                                                        // "65536", so "6553" is put back and the cursor
                                                        // moved to its end. That setText runs this watcher
                                                        // again with "6553", which passes and is stored
                                                        // again.
                                                        String ss = edt_interval.getText().toString().trim();
                                                        if (ss != null && ss.length() > 0) {
                                                           /** if entered time is greater than 65535 the previous
                                                              rotation time is restored*/
                                                            if (Integer.parseInt(ss) <= 65535) {
                                                                RotationValue = ss;
                                                            } else {
                                                                edt_interval.setText(RotationValue);
                                                                edt_interval.setSelection(edt_interval.getText().toString().trim().length());
                                                            }
                                                        }
                                                    } else
                                                    /** if entered time is greater than max value of auto reclock time the previous
                                                     auto reclock time is restored*/
                                                        if (options.equalsIgnoreCase("AutoLock")) {

                                                            // AutoLock clamping depends on the prefix: PDQ-00 is
                                                            // capped at 65535, the SRD and SAF prefixes at 99,
                                                            // and any other prefix is not clamped here.
                                                            if (!(homeDeviceSerialNumber.startsWith
                                                                    ("SRD-11") || homeDeviceSerialNumber
                                                                    .startsWith("SRD-22") ||
                                                                           homeDeviceSerialNumber.startsWith("SRD-33") || homeDeviceSerialNumber.startsWith("SAF-11") || homeDeviceSerialNumber.startsWith("SAF-22"))) {
                                                                if (homeDeviceSerialNumber
                                                                        .startsWith("PDQ-00")) {

                                                                    // An empty field is skipped, so deleting all digits
                                                                    // leaves WhatTime at its last value.
                                                                    String ss = edt_interval.getText().toString().trim();
                                                                    if (ss != null && ss.length() >
                                                                            0) {
                                                                        if (Integer.parseInt(ss) <=
                                                                                65535) {
                                                                            WhatTime = ss;
                                                                        } else {
                                                                            edt_interval.setText(WhatTime);
                                                                            edt_interval
                                                                                    .setSelection
                                                                                            (edt_interval
                                                                                                    .getText()
                                                                                                    .toString()
                                                                                                    .trim()
                                                                                                    .length());
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                // For the SRD and SAF prefixes the two-character
                                                                // filter from onCreate limits typed input to two
                                                                // digits. A typed entry such as "45" is therefore
                                                                // within 99 and is stored in WhatTime.
                                                                String ss = edt_interval
                                                                        .getText().toString()
                                                                        .trim();
                                                                if (ss != null && ss.length() > 0) {
                                                                    if (Integer.parseInt(ss) <= 99) {
                                                                        WhatTime = ss;
                                                                    } else {
                                                                        edt_interval.setText
                                                                                (WhatTime);
                                                                        edt_interval.setSelection
                                                                                (edt_interval
                                                                                        .getText()
                                                                                        .toString()
                                                                                        .trim()
                                                                                        .length
                                                                                                ());
                                                                    }
                                                                }
                                                            }
                                                        }
                                                }
                                            }
        );

        /** on keyboard enter key of android triggers the functionality based on their situation
        and cases*/
        edt_interval.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Unlike the watcher, this path ignores isAllowEnterData and runs on every
                    // Done press. A PIN can be checked here even when the automatic check never
                    // fired.
                    String adminPins = edt_interval.getText().toString().trim();
                    //Checking for the option selected
                    if (options.equalsIgnoreCase("IntervalPIN")) {
                        final ServerMessages serverMessages = Utils.getMessagesByKey
                                (messagesModel.getMessages(), "smart_invalid_time_interval");
                        final int length = adminPins.length();
                        // Any entry shorter or longer than the expected PIN gets the same
                        // invalid-interval dialog as a wrong PIN of the right length.
                        if (length == adminPin.length()) {
                            // The entry is already trimmed here, so only case and the expected
                            // PIN's own spaces are relaxed.
                            if (adminPin.trim().equalsIgnoreCase(adminPins)) {
                                Intent moveIntent;
                                // Same routing as the delayed watcher check: listed prefixes
                                // return RESULT_OK, and others go on to TimeIntervalScreen.
                                if (homeDeviceSerialNumber.startsWith("PDQ-00") || homeDeviceSerialNumber.startsWith("SRD-11") || homeDeviceSerialNumber.startsWith("SRD-22")
                                        || homeDeviceSerialNumber.startsWith("SRD-33") || homeDeviceSerialNumber.startsWith("SAF-11") || homeDeviceSerialNumber.startsWith("SAF-22") || homeDeviceSerialNumber.startsWith("DOOR-33")) {
                                    Intent mIntent = new Intent();
                                    setResult(RESULT_OK, mIntent);
                                } else {
                                    moveIntent = new Intent(Interval_Screen.this, TimeIntervalScreen.class);
                                    startActivity(moveIntent);
                                }
                                finish();
                            } else {
                                showKeyboardDialog(serverMessages.getHeader(), serverMessages.getValue());
                            }
                        } else {
                            showKeyboardDialog(serverMessages.getHeader(), serverMessages.getValue());
                        }

                    } else if (options.equalsIgnoreCase("Rotation")) {
                        // Rotation and AutoLock defer to checkValidation, which applies the lower
                        // bounds that the watcher does not.
                        checkValidation(options);

                    } else if (options.equalsIgnoreCase("AutoLock")) {
                        checkValidation(options);

                    }


                }

                // Returning true for every action, not only Done, means the keyboard's default
                // handling never runs for this field.
                return true;
            }
        });


    }

    /**The method onResume of an activity, marks the app as active */
    @Override
    protected void onResume() {
        super.onResume();
        // appStorage is set in initComponent during onCreate, which always runs before onResume,
        // so it is non-null here.
        appStorage.SRAppActive();
    }

    /** This method is called when the hardware back button is pressed*/
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * This method initializing all the labels, buttons, list and edittexts*/
    private void initComponent() {
        // The application object is cast to SecuRemoteSmartApp, so the manifest must declare that
        // class as the application.
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        txtBack = (TextView) findViewById(R.id.title_bar_back);
        txtTitle = (TextView) findViewById(R.id.title_bar_header);
        txtHelp = (TextView) findViewById(R.id.title_bar_help);
        txtHelp.setVisibility(View.INVISIBLE);
        txt_interval = (TextView) findViewById(R.id.txt_adv_int);
        edt_interval = (EditText) findViewById(R.id.edt_adv_int);
        // The device family comes from the serial-number prefix saved under
        // home_screen_device_name. A missing value gives an empty string, which matches none of
        // the prefixes checked in this class.
        homeDeviceSerialNumber = appStorage.getPreferences().getString("home_screen_device_name", "");
        if (options.equalsIgnoreCase("Rotation")) {
            txtTitle.setText(getString(R.string.sr_smart_motor_rotation_title));
            // The rotation help text is hard-coded, while the title comes from resources.
            txt_interval.setText("This option allows user to set Motor Rotation Time for SR Device");
            edt_interval.setText(RotationValue);
        } else if (options.equalsIgnoreCase("IntervalPIN")) {
            txtTitle.setText(getString(R.string.sr_smart_time_interval_title));
            // The help text is chosen by prefix. A prefix in none of these groups keeps whatever
            // text the layout gives txt_interval.
            if (homeDeviceSerialNumber.startsWith("SRD-11") || homeDeviceSerialNumber.startsWith
                    ("SRD-22")) {
                txt_interval.setText("Time Interval helps to change Advertisement Interval and Operation Timeout of Device.");
            } else if (homeDeviceSerialNumber.startsWith("SRD-33") || homeDeviceSerialNumber
                    .startsWith("SAF-11") || homeDeviceSerialNumber.startsWith("SAF-22") ||
                    homeDeviceSerialNumber.startsWith("DOOR-33")) {
                txt_interval.setText("Time Interval helps to change Advertisement Interval of Device.");
            } else {
                if (homeDeviceSerialNumber.startsWith("PDQ-00")) {
                    txt_interval.setText("Time Interval helps to change" +
                            " Advertisement Interval and Motor Rotation Interval of Device.");
                }
            }
            // The PIN field switches to masked text input. The other modes keep the input type set
            // in the layout.
            edt_interval.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                    InputType.TYPE_CLASS_TEXT);
            edt_interval.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            if (options.equalsIgnoreCase("AutoLock")) {
                txt_interval.setText("This option allows user to set auto lock timer in seconds. " +
                        "For example, if timer is set to 10 seconds and user unlock Door, Door " +
                        "will be auto locked after 10 seconds.");
                txtTitle.setText(getString(R.string.autolocktimer));
                edt_interval.setText(WhatTime);
            }
        }
        // Puts the cursor after the preloaded value so typing appends to it.
        edt_interval.setSelection(edt_interval.getText().length());
        // Asks for the soft keyboard to be shown as soon as the window opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        appStorage = (SecuRemoteSmartApp) Interval_Screen.this.getApplicationContext();
    }

    private void setComponent() {
        // Chooses the expected PIN and the field's maximum length from the prefix. A prefix in
        // neither group leaves adminPin empty and the length unchanged.
        if (homeDeviceSerialNumber.startsWith("SRD-11") || homeDeviceSerialNumber.startsWith
                ("SRD-22") || homeDeviceSerialNumber.startsWith("SRD-33") ||
                homeDeviceSerialNumber.startsWith("SAF-11") || homeDeviceSerialNumber.startsWith
                ("SAF-22")|| homeDeviceSerialNumber.startsWith("DOOR-33")) {
            adminPin = "srlock";
            // The maximum length equals the expected PIN's length, so in PIN mode the watcher's
            // length check is reached exactly when the field is full.
            Utils.setEditTextMaxLength(6, edt_interval);
        } else {
            if (homeDeviceSerialNumber.startsWith("PDQ-00")) {
                adminPin = "pdqsrlock";
                Utils.setEditTextMaxLength(9, edt_interval);
            }
        }
        //Setting the text for the back button.
        txtBack.setText(getString(R.string.smart_back));
        //click listener for the back button
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without calling setResult, so the caller receives the default cancelled
                // result.
                Interval_Screen.this.finish();
            }
        });
    }

    /**
     * Called on Done for Rotation and AutoLock. It applies the lower bound for the mode and device
     * family and returns the trimmed text under the "WhatTime" extra with RESULT_OK before
     * closing. A failure keeps the screen open with a message.
     */
    private void checkValidation(String opeType) {
        if (opeType.equalsIgnoreCase("Rotation")) {
            String rtime = edt_interval.getText().toString().trim();
            // An empty rotation value opens DialogActivity through DisplayALert, while the other
            // failures here use the in-window dialog.
            if (rtime.length() == 0) {
                DisplayALert(getString(R.string.smart_alert), getString(R.string.smart_invalid_motor_rotation_time), true);
            } else if (Integer.valueOf(rtime) >= 80) {
                Intent mIntent = new Intent();
                // Rotation also returns its value under the "WhatTime" key, so callers read the
                // same key for both modes.
                mIntent.putExtra("WhatTime", edt_interval.getText().toString().trim());
                setResult(RESULT_OK, mIntent);
                finish();
            } else {
                // rotation time must be at least 80
                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_invalid_motor_rotation_time_greater_80");
                DisplayALert(serverMessages.getHeader(), serverMessages.getValue(), true);
            }
        } else if (opeType.equalsIgnoreCase("AutoLock")) {
            String value = edt_interval.getText().toString().trim();
            /**
             * Commercial(SRD) fuhsing device auto relock timer must be at least 10, PDQ device timer at least 3, else alert displayed
             */
            if (value != null && value.length() > 0) {
                // DOOR-33 and any other prefix match neither branch below. For those devices a
                // non-empty AutoLock value does nothing on Done and the screen stays open.
                if (homeDeviceSerialNumber.startsWith("SRD-11")|| homeDeviceSerialNumber.startsWith("SRD-22") || homeDeviceSerialNumber.startsWith("SRD-33") || homeDeviceSerialNumber.startsWith("SAF-11") || homeDeviceSerialNumber.startsWith("SAF-22")) {
                    // For these prefixes "9" shows the alert and "10" returns; with the
                    // two-character filter the accepted range is 10 to 99.
                    if (Integer.parseInt(value) >= 10) {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("WhatTime", edt_interval.getText().toString
                                ().trim());
                        setResult(RESULT_OK, mIntent);
                        finish();
                    } else {
                        showKeyboardDialog(getString(R.string.smart_alert), getString(R.string.smart_invalid_auto_lock_timer_fuhsing));
                    }
                } else if (homeDeviceSerialNumber.startsWith("PDQ-00")) {

                    // For PDQ-00, "2" shows the server message and "3" returns; the watcher has
                    // already capped the value at 65535.
                    if (Integer.parseInt(value) >= 3) {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("WhatTime", edt_interval.getText().toString
                                ().trim());
                        setResult(RESULT_OK, mIntent);
                        finish();
                    } else {
                        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_invalid_auto_lock_timer_pdq");
                        showKeyboardDialog(serverMessages.getHeader(), serverMessages.getValue());
                    }
                }
            } else {
                // An empty AutoLock field shows the alert for every prefix, including those that
                // the non-empty branch ignores.
                showKeyboardDialog(getString(R.string.smart_alert), getString(R.string.smart_invalid_auto_lock_timer));
            }
        }
    }
    /**Method used for opening DialogActivity with desired title or message
    @param title Dialog title here
    @param msg   Dialog message showing here
    @param isalert  Set boolean variable true for the SingleButton in DialogActivity layout */
    private void DisplayALert(String title, String msg, boolean isalert) {
        // The alert is started only while the application reports itself running; otherwise
        // nothing is shown.
        if (appStorage.isAppRunning()) {

            Intent notificationActivityIntent = new Intent(Interval_Screen.this, DialogActivity.class);
            // FLAG_ACTIVITY_NEW_TASK starts DialogActivity as a separate activity rather than a
            // dialog inside this window.
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", title);
            notificationActivityIntent.putExtra("Content", msg);
            // The isalert argument is passed on as "isSingleButton" for DialogActivity to read.
            notificationActivityIntent.putExtra("isSingleButton", isalert);
            startActivity(notificationActivityIntent);
        }
    }


    /**
     * Shows an error inside this activity rather than opening DialogActivity. It cannot be
     * dismissed with back or an outside tap, only with OK.
     */
    private void showKeyboardDialog(String title, String msg) {
        final Dialog dialog = new Dialog(this, R.style.DialogActivity);

        dialog.setContentView(R.layout.activity_dialog);
        dialog.setCancelable(false);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.dialog_content);
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.dialog_hide_layout);
        // Hides dialog_hide_layout so only the OK button remains.
        layout.setVisibility(View.GONE);
        txtTitle.setText(title);
        txtMessage.setText(msg);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK closes the dialog, focuses the field and clears it.
                dialog.cancel();
                edt_interval.requestFocus();
                // Clearing the field runs the text watcher on an empty entry. isAllowEnterData is
                // still false at that moment, so the empty text cannot start a PIN check.
                edt_interval.setText("");
                // After 200 ms the keyboard is reopened and automatic PIN checks are re-enabled.
                edt_interval.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager keyboard = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(edt_interval, 0);
                    isAllowEnterData = true; }
                }, 200);

            }
        });
        dialog.show();
    }
}
