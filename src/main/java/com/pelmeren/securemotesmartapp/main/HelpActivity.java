/*
 * Runs the help center screen. It fills a title bar and wires entries that open web help pages, a
 * support screen, a developer-options screen, a log-clearing dialog and an issue-submission flow.
 * onCreate loads the server message sets and preferences, then settingComponents attaches every
 * listener. Submitting an issue may first wait for a device connection: the click sets the
 * application-wide isClickSubmitIssueClick flag and starts a scan, and mGattUpdateReceiver later
 * clears the flag and calls submitIssue when a connection, error, not-found or timer broadcast
 * arrives. submitIssue asks for storage permission on newer platforms, and onActivityResult then
 * continues to SubmitIssueActivity.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;

public class HelpActivity extends BaseActivity {

    /**
     * Message sets fetched by screen key in onCreate: commonMessages supplies the offline dialog
     * text, HelpActivity the clear-log dialog text, and ProgressAndToast the progress and toast
     * texts.
     */
    private MessagesModel messagesModelScreen, messagesModel, messagesModelProgress;
    private Dialog dialog;
    private SecuRemoteSmartApp appStorage;
    private String currentPackgeName;
    private ProgressColors progressColors;

    /**
     * isFromAddDeviceScreen comes from the launching intent and hides the developer entry.
     * isPressDeveloperOpe is read by the receiver, which opens the developer screen after a
     * completed connection when it is set.
     */
    private boolean isFromAddDeviceScreen = false, isPressDeveloperOpe = false;
    /**
     * Time of the last ACTION_DOWN on the support entry. A release more than
     * CLICK_ACTION_THRESHHOLD milliseconds later (5000, so five seconds) counts as a long press.
     */
    private long lastTouchDown;
    private static int CLICK_ACTION_THRESHHOLD = 5000;
    private SharedPreferences preferences;
    /**
     * Editor taken once in onCreate and reused by the long-press toggle of the developer-options
     * preference.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler for uncaught exceptions each time this
        // activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(HelpActivity.this));
        setContentView(R.layout.activity_help);
        currentPackgeName = getApplicationContext().getPackageName();
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
        messagesModelScreen = SecuRemoteSmartApp.get(this).getScreenMessages("HelpActivity");
        messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
        // Defaults to false when the extra is absent, so the developer entry can then be shown.
        isFromAddDeviceScreen = getIntent().getBooleanExtra("isAddDeviceScreen",false);
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        preferences = appStorage.getPreferences();
        editor = preferences.edit();
        // Resets the application-wide flag so the receiver does not resume a submit-issue request
        // left over from an earlier screen.
        appStorage.isClickSubmitIssueClick = false;

        settingComponents();
    }

    /**
     * Finds the views and attaches their listeners. It runs from onCreate and again after the
     * long-press toggle; the rerun re-reads the preference to show or hide the developer entry,
     * and each setter replaces the earlier listener.
     */
    private void settingComponents() {
        // Initialize The Title Bar
        TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
        TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
        TextView txtHelp = (TextView) findViewById(R.id.title_bar_help);
        txtBack.setText(getString(R.string.smart_back));
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Setting header title
        txtTitle.setText(getString(R.string.smart_help_center_title));

        // Hiding Help Icon
        txtHelp.setVisibility(View.INVISIBLE);

		/* Set On Click Listeners for the Buttons */
        TextView textHelp_ = (TextView) findViewById(R.id.help_);
        textHelp_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPressDeveloperOpe = false;
                showHelp(getString(R.string.smart_user_guide), "https://support.example/hc/en-us/sections/115000623832");
            }
        });

        TextView txtFAQ = (TextView) findViewById(R.id.faq_);
        txtFAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelp(getString(R.string.smart_faq), "https://support.example/hc/en-us/sections/115002310948-Smartphone-Application");
            }
        });

        TextView txtHelpReleaseNote = (TextView) findViewById(R.id.help_release_note);
        txtHelpReleaseNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPressDeveloperOpe = false;
                showHelp(getString(R.string.help_release_note), "http://integration.example/appstaging/Release%20Notes/ReleaseNote_Android.html");
            }
        });

        TextView txtDevOptions = (TextView) findViewById(R.id.help_developer_options);
        RelativeLayout rl_help_developer_options = (RelativeLayout) findViewById(R.id.rl_help_developer_options);
        // Coming from the add-device screen always hides the developer entry, whatever the stored
        // preference says.
        if (isFromAddDeviceScreen) {
            txtDevOptions.setVisibility(View.GONE);
            rl_help_developer_options.setVisibility(View.GONE);
        } else {
            boolean isDeveloperOptionEnable = preferences.getBoolean("isDeveloperOptionEnable", false);
            if (isDeveloperOptionEnable) {
                txtDevOptions.setVisibility(View.VISIBLE);
                rl_help_developer_options.setVisibility(View.VISIBLE);

                txtDevOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The developer entry does nothing when no SecuRemoteSmart.BDA object
                        // exists.
                        if (SecuRemoteSmart.BDA != null) {
                            gotoDevelperScreen();
                        }
                    }
                });
            } else {
                txtDevOptions.setVisibility(View.GONE);
                rl_help_developer_options.setVisibility(View.GONE);
            }
        }


        TextView txtClearDeviceLog = (TextView) findViewById(R.id.help_device_clear_log);
        txtClearDeviceLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dialog title and body come from the server message stored under this key in the
                // HelpActivity set.
                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_help_clear_log_file");
                showClearLogWarningDialog(serverMessages.getHeader(), serverMessages.getValue());

            }
        });

        TextView txtDeviceLog = (TextView) findViewById(R.id.help_submit_issue);
        txtDeviceLog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPressDeveloperOpe = false;
                // No SecuRemoteSmart.BDA or no device in the database leads straight to
                // submitIssue. An established connection does the same. Otherwise, with Bluetooth
                // on, the flag is set and either progress is shown or a scan starts, and the
                // receiver finishes the flow. With Bluetooth off the issue is submitted without a
                // connection.
                if (SecuRemoteSmart.BDA != null && appStorage.getDbhelper().isdeviceAvailable()) {
                    if (SecuRemoteSmart.BDA.isConnected() && SecuRemoteSmart.BDA.isConectionDone) {
                        appStorage.isClickSubmitIssueClick = false;
                        submitIssue();
                    } else {
                        if (SecuRemoteSmart.BDA != null && appStorage.getBluetoothAdapter().isEnabled()) {
                            appStorage.isClickSubmitIssueClick = true;
                            // While a local operation is running no new scan is started; progress
                            // is shown and the receiver waits for that operation's broadcasts.
                            if (SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                                // Replaces the $SRDevice$ placeholder with the home screen device
                                // alias.
                                showProgress(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_app_device_info").getValue().replace("$SRDevice$", SecuRemoteSmart.home_screen_device_alias));
                            } else {
                                SecuRemoteSmart.BDA.scanDeviceObject(true, true);
                            }
                        } else {
                            appStorage.isClickSubmitIssueClick = false;
                            submitIssue();
                        }
                    }
                } else {
                    appStorage.isClickSubmitIssueClick = false;
                    submitIssue();
                }
            }
        });

        TextView txtSecuSafety = (TextView) findViewById(R.id.tv_secu_safety);
        txtSecuSafety.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPressDeveloperOpe = false;
                showHelp(getString(R.string.smart_help_title_secu_safety), "https://support.example/hc/en-us/articles/115001689351-Security-and-Safety-Precautions");
            }
        });

        TextView txtSupport = (TextView) findViewById(R.id.help_support);
        // A touch listener is used so the press duration can be measured. Returning true consumes
        // every event, so the entry never gets an ordinary click.
        txtSupport.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        lastTouchDown = System.currentTimeMillis();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Example: down at 1000 ms and up at 7000 ms gives 6000, which is over
                        // 5000, so the preference is toggled. Up at 5500 ms gives 4500, which
                        // opens HelpSupportActivity.
                        if (System.currentTimeMillis() - lastTouchDown > CLICK_ACTION_THRESHHOLD) {
                            Log.w("App", "You long clicked!");
                            boolean isDeveloperOptionEnable = preferences.getBoolean("isDeveloperOptionEnable",false);
                            if (isDeveloperOptionEnable) {
                                isDeveloperOptionEnable = false;
                            } else {
                                isDeveloperOptionEnable = true;
                            }
                            Log.w("App", "isDeveloperOptionEnable="+isDeveloperOptionEnable);
                            editor.putBoolean("isDeveloperOptionEnable", isDeveloperOptionEnable);
                            // commit writes synchronously, so the settingComponents call just
                            // below reads the new value.
                            editor.commit();
                            settingComponents();
                        } else {
                            Log.w("App", "You clicked!");
                            isPressDeveloperOpe = false;
                            Intent helpIntent = new Intent(HelpActivity.this, HelpSupportActivity.class);
                            startActivity(helpIntent);
                        }
                    }
                    // Only ACTION_DOWN and ACTION_UP are handled; moves and cancels fall through
                    // with no effect.
                    break;
                }

                return true;
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app active and records this screen as the current activity context in
        // SecuRemoteSmart.
        appStorage.SRAppActive();
        SecuRemoteSmart.currentActivityContext = HelpActivity.this;
        try {
            // Registration is redone on every resume; onPause and cleareData unregister, and
            // both swallow the exception raised when the receiver is not registered.
            registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // The exception raised when cleareData has already unregistered the receiver is ignored.
        try {
            unregisterReceiver(mGattUpdateReceiver);
        } catch (Exception e) {
        }
        super.onPause();
    }


    /**
     * With null or empty text it builds the connecting message, prefixed with the device alias
     * when one is set; otherwise it shows the given text. A new dialog is created only when none
     * is visible, so a call made while one is showing does not change its text.
     */
    private void showProgress(String value) {
        String message;
        if (value == null || value.length() == 0) {
            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_connecting");
            message = serverMessages.getValueDevice();
            if (SecuRemoteSmart.home_screen_device_alias != null && SecuRemoteSmart.home_screen_device_alias.length() > 0) {
                message = Messages.getAlisWithSRMessage(true, SecuRemoteSmart.home_screen_device_alias, "", message);
            }
        } else {
            message = value;
        }

        if (progressColors == null || !progressColors.isShowing()) {
            progressColors = ProgressColors.show(HelpActivity.this, message, false, true);
        }
    }


    /**
     * Listens for device broadcasts while the screen is resumed and completes deferred
     * developer-screen or submit-issue requests.
     */
    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Acts only once the connection is complete. cleareData unregisters this receiver, so
            // no further broadcasts arrive until the next onResume.
            if ("com.pelmeren.hickorysmart.ACTION_AUDIR_TRAIL".equals(action)) {
                if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected() && SecuRemoteSmart.BDA.isConectionDone) {
                    cleareData();
                    dismissProgress();
                    if (isPressDeveloperOpe) {
                        isPressDeveloperOpe = false;
                        gotoDevelperScreen();
                    } else if (appStorage.isClickSubmitIssueClick) {
                        appStorage.isClickSubmitIssueClick = false;
                        submitIssue();
                    }
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE".equals(action)) {

                // The progress text names the device while a submit-issue request is pending, and
                // falls back to the generic connecting text otherwise.
                if (appStorage.isClickSubmitIssueClick) {
                    ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_app_device_info");
                    showProgress(serverMessages.getValue().replace("$" + "SRDevice" + "$", SecuRemoteSmart.home_screen_device_alias));
                } else {
                    showProgress("");
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG".equals(action)) {
                // An error code ends the wait; a pending submit-issue request continues without a
                // connection.
                dismissProgress();
                isPressDeveloperOpe = false;
                if (appStorage.isClickSubmitIssueClick) {
                    appStorage.isClickSubmitIssueClick = false;
                    submitIssue();
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action)) {
                // As with an error, a device that was not found still lets a pending issue be
                // submitted.
                dismissProgress();
                isPressDeveloperOpe = false;
                if (appStorage.isClickSubmitIssueClick) {
                    appStorage.isClickSubmitIssueClick = false;
                    submitIssue();
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
                // The timer broadcast is ignored while SecuRemoteSmart.BDA.isDisAllowCommandClear
                // is set. Otherwise it stops scanning, drops the progress and continues any
                // pending submission.
                if (SecuRemoteSmart.BDA == null || !SecuRemoteSmart.BDA.isDisAllowCommandClear) {
                    if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
                        if (SecuRemoteSmart.BDA != null)
                            SecuRemoteSmart.BDA.scanStartStop(false, false);
                    }
                    dismissProgress();
                    isPressDeveloperOpe = false;
                    if (appStorage.isClickSubmitIssueClick) {
                        appStorage.isClickSubmitIssueClick = false;
                        submitIssue();
                    }
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_REMOVE_PROGRESSBAR".equals(action)) {
                // Ends the wait and cancels a pending submission without submitting.
                dismissProgress();
                appStorage.isClickSubmitIssueClick = false;

            }
        }
    };

    /**
     * On API levels above LOLLIPOP_MR1 (23 and up), storage permission is requested through
     * CheckPermission with request code 1111, and onActivityResult continues. Older levels go
     * straight to the submit screen.
     */
    private void submitIssue() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent intent = new Intent(HelpActivity.this, CheckPermission.class);
            intent.putExtra("permissiontype", "storage");
            intent.putExtra("type", "askpermission");
            startActivityForResult(intent, 1111);

        } else {
            gotoSubmitIssueScreen();
        }

    }

    /**
     * Clears both pending-request flags and unregisters the receiver before leaving. It opens
     * DeveloperOptionsActivity directly when appStorage.isAskDeveloperPIN is true, and otherwise
     * opens AskPinActivity with the PinType and target class name extras.
     */
    private void gotoDevelperScreen() {
        isPressDeveloperOpe = false;
        appStorage.isClickSubmitIssueClick = false;
        cleareData();
        Intent i;
        if (appStorage.isAskDeveloperPIN) {
            i = new Intent(HelpActivity.this,  DeveloperOptionsActivity.class);
        } else {
            i = new Intent(HelpActivity.this, AskPinActivity.class);
            i.putExtra("PinType", "Developer");
            i.putExtra("ClassName", DeveloperOptionsActivity.class.getCanonicalName());
        }
        startActivity(i);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1111:
                // Any other result code leaves the user on this screen without submitting.
                if (resultCode == Activity.RESULT_OK) {
                    SecuRemoteSmartApp.isMarshmallowStoragePermissionAllow = true;
                    // Records the granted permission in a static flag and in preferences before
                    // opening the submit screen.
                    SharedPreferences.Editor editorp = appStorage.getPreferences().edit();
                    editorp.putString("marshmallowstoragepermissionmeg", "0");
                    editorp.apply();
                    gotoSubmitIssueScreen();
                }
                break;

            default:
                break;
        }


    }

    private void gotoSubmitIssueScreen() {
        isPressDeveloperOpe = false;
        Intent helpIntent = new Intent(HelpActivity.this, SubmitIssueActivity.class);
        startActivity(helpIntent);
    }

    /**
     * Opens the page in HelpFAQActivity when a network is available. Otherwise it shows a
     * single-button DialogActivity with the server's internet-not-reachable title and text.
     */
    private void showHelp(String title, String url) {
        if (ApacheUtils.isNetworkAvailable(HelpActivity.this)) {
            Intent helpIntent = new Intent(HelpActivity.this, HelpFAQActivity.class);
            helpIntent.putExtra("Title", title);
            helpIntent.putExtra("Url", url);
            startActivity(helpIntent);
        } else {
            Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable").getHeader());
            notificationActivityIntent.putExtra("Content", Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable").getValue());
            notificationActivityIntent.putExtra("isSingleButton", true);
            startActivity(notificationActivityIntent);
        }
    }

    /**
     * Does nothing when no progress dialog has been created or it is already hidden.
     */
    private void dismissProgress() {
        if (progressColors != null && progressColors.isShowing()) {
            progressColors.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API 5 (ECLAIR) the framework does not call onBackPressed for the back key, so it
        // is routed there by hand; newer versions call it themselves.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Unregisters the receiver before finishing so no broadcast reaches the closing screen.
        cleareData();
        HelpActivity.this.finish();
    }

    /**
     * Builds a non-cancelable confirmation dialog, kept in a field so onDestroy can close it.
     * Confirming clears the logs and shows progress; one second later it recreates the log folder,
     * shows a toast, writes a marker line and dismisses the progress.
     */
    private void showClearLogWarningDialog(String title, String body) {
        dialog = new Dialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        dialog.setCancelable(false);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.dialog_content);
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        Button btnDetail = (Button) dialog.findViewById(R.id.dialog_btn_cancel);

        txtTitle.setText(title);
        txtMessage.setText(body);

        btnDetail.setText(getString(R.string.smart_cancel));
        btnOk.setText(getString(R.string.smart_clear));

        // Adding Button Click Listeners
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                SecuRemoteSmartApp.get(HelpActivity.this).clearLogs();
                // Assigned directly instead of going through showProgress, so this dialog always
                // appears even if another one is showing.
                progressColors = ProgressColors.show(HelpActivity.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_delete_device_log").getValue(), false, false);
                // The Handler is created on the main thread inside onClick, so the delayed
                // runnable also runs there and can touch views.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SecuRemoteSmartApp.get(HelpActivity.this).checkAndCreateLogFileFolder();
                        ApacheUtils.showToast(HelpActivity.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_device_log_cleared").getValue(), Toast.LENGTH_SHORT);
                        // Written after the folder is recreated, so the new log starts with a
                        // record that the user cleared it.
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "HelpActivity", "**** Log file is cleared by user. ****");
                        dismissProgress();
                    }
                }, 1000);
            }
        });

        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Resets isWebServiceIsRunning and unregisters the receiver. Exceptions, such as the
     * IllegalArgumentException for a receiver that is not registered, are ignored, so it can be
     * called repeatedly from onBackPressed, gotoDevelperScreen and the receiver.
     */
    private void cleareData() {
        try {
            appStorage.isWebServiceIsRunning = false;
            if (mGattUpdateReceiver != null)
                unregisterReceiver(mGattUpdateReceiver);
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
        }
    }


    @Override
    protected void onDestroy() {
        // A dialog still showing is cancelled so its window is not left attached to the destroyed
        // activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        super.onDestroy();
    }
}
