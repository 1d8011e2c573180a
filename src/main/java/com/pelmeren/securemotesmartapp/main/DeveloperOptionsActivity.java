/*
 * Builds a help and developer options screen whose entries depend on the home device's
 * serial-number prefix and, for some prefixes, on the software revision stored in the database.
 * Each device action (battery information, diagnostics, child device list, time interval) sets one
 * mode flag, makes sure Bluetooth is on and the link is connected, then waits for broadcasts
 * caught by mGattUpdateReceiver. An "auditDone" broadcast routes on whichever mode flag is set and
 * queues an OperationQueueModel on SecuRemoteSmart.BDA; later broadcasts carry the reply bytes,
 * which are paged, parsed and handed to a result screen. The mode flags, the single progress
 * dialog and the receiver registration must stay in step, and while appStorage.isBleCacheClear is
 * set the receiver ignores result broadcasts.
 */
package com.pelmeren.securemotesmartapp.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.CamInfo;
import com.pelmeren.securemotesmartapp.model.DeviceDiagnosticInformationModel;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Holds per-screen state for one home device. The receiver below is registered in onCreate and
 * onResume, and unregistered before most navigations away and in onDestroy, so it is re-registered
 * whenever the user comes back to this screen.
 */
public class DeveloperOptionsActivity extends BaseActivity {

    /**
     * Kept as a field so the OK and Cancel listeners created in showClearBleDialog can dismiss the
     * same dialog instance.
     */
    private Dialog clearBleDialog;
    /**
     * Allows the numbered diagnostic commands for the home device. onCreate sets it for prefixes
     * that list diagnostics outright, takes it from isAllowOperation for DOOR-33, RAS and DEVKIT,
     * and the receiver forces it true once a diagnostic run starts.
     */
    private boolean isPerformDeviceDiagnostic = false;
    /**
     * Mode flags. The entry points set one of these four, and the "auditDone" branch of
     * mGattUpdateReceiver tests them in the order time interval, child device, battery,
     * diagnostics to pick which request to queue. Error, not-found and disconnect broadcasts clear
     * all four.
     */
    private boolean isBatteryInfo = false;
    private boolean isChildDevice = false;
    private boolean isTime_Interval = false;
    private boolean isDeviceDiagnostic = false;
    /**
     * The one progress dialog shared by every operation on this screen. Each show call replaces
     * it, and dismissProgress closes it while tolerating null or an already closed dialog.
     */
    private ProgressColors progressColors;
    /**
     * Server-provided text groups: messagesModel supplies alert titles and bodies, and
     * messagesModelProgress supplies progress and toast strings. Both are read by key through
     * Utils.getMessagesByKey.
     */
    private MessagesModel messagesModel, messagesModelProgress;
    /**
     * Resolved by checkHomeSerialNumber. The serial number's prefix decides which options onCreate
     * shows and which receiver branch handles a diagnostic run, and getUpdatedMessage weaves the
     * alias into progress messages.
     */
    private String homeDeviceSerialNumber = "", homeDeviceAlisName = "";
    private SecuRemoteSmartApp appStorage;
    /**
     * Accumulates ChildDeviceList reply pages through loadData until the last page arrives. It is
     * then passed to ChildDeviceListActivity and reset to null; error broadcasts also reset it.
     */
    private byte[] totalChildData;
    /**
     * Collects error and user records from parseDiagnosticsData across all diagnostic packets of
     * one run. The receiver creates or clears it at the start of each run, and error broadcasts
     * clear it.
     */
    private ArrayList<DeviceDiagnosticInformationModel> modelList;

    /**
     * Cancels only a dialog that exists and is showing, so cleanup paths such as onDestroy and the
     * delayed Handler callback can call it without checking first.
     */
    private void dismissProgress() {
        if (progressColors != null && progressColors.isShowing()) {
            progressColors.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Thread.setDefaultUncaughtExceptionHandler is process-wide, so the app's ExceptionHandler
        // becomes the handler for uncaught exceptions on every thread, not only this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        setContentView(R.layout.activity_help_developer_options);

        // appStorage must be assigned before checkHomeSerialNumber, which reads preferences
        // through it. That call must come before every visibility check below that reads
        // homeDeviceSerialNumber.
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        checkHomeSerialNumber();
        // Publishes this screen in the static SecuRemoteSmart.currentActivityContext, which is
        // shared with other code.
        SecuRemoteSmart.currentActivityContext = this;
        // Registered early so broadcasts from an operation already under way reach this screen;
        // onResume registers it again.
        handleBrodeCasterReceiver(true);
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
        messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
        // Clears the shared isChildDevicePerform flag on SecuRemoteSmart.BDA.
        // goToDeviceDiagnostics and gotoChildDevice clear it again before they start their
        // requests.
        if (SecuRemoteSmart.BDA != null) {
            SecuRemoteSmart.BDA.isChildDevicePerform = false;
        }
        // User actions on this screen reset this flag because, while it is true, the receiver
        // drops audit, battery and diagnostic broadcasts. Only clearBleCache sets it.
        appStorage.isBleCacheClear = false;
        TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
        TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
        TextView txtHelp = (TextView) findViewById(R.id.title_bar_help);
        txtBack.setText(getString(R.string.smart_back));
        txtTitle.setText(getString(R.string.smart_help_developer_options));
        txtHelp.setVisibility(View.INVISIBLE);

        // Routes the title bar's back label through onBackPressed, so it runs the same disconnect
        // and unregister cleanup as the system back key.
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        // The "MenuCall" extra switches the screen to the third-party products list. The
        // non-camera options block is hidden, the title changes, and the listeners below are
        // attached only in this mode.
        if (getIntent() != null) {

            if (getIntent().getBooleanExtra("MenuCall", false)) {

                findViewById(R.id.ll_non_camera_options).setVisibility(View.GONE);
                findViewById(R.id.ll_third_party_products).setVisibility(View.VISIBLE);
                txtTitle.setText(getString(R.string.navThirdPartyProduct));
                TextView settingsAmazonAlexa = (TextView) findViewById(R.id.help_amazon_alexa);
                TextView cameraSettingsFoscam = (TextView) findViewById(R.id.help_camera_settings_foscam);
                TextView cameraSettingsDlink = (TextView) findViewById(R.id.help_camera_settings_dlink);
                TextView cameraNestSettings = (TextView) findViewById(R.id.help_nest_camera_settings);
                TextView settingsGoogleHome = (TextView) findViewById(R.id.help_google_home);

                // These prefixes get only the Alexa and Google Home entries.
                if (homeDeviceSerialNumber != null && (homeDeviceSerialNumber.startsWith("DEVKIT") ||
                        homeDeviceSerialNumber.startsWith("SRB-33") || homeDeviceSerialNumber.startsWith("SRE-01") || homeDeviceSerialNumber.startsWith("SRE-02"))) {

                    cameraSettingsFoscam.setVisibility(View.GONE);
                    cameraSettingsDlink.setVisibility(View.GONE);
                    cameraNestSettings.setVisibility(View.GONE);
                }

                    // Unregisters the receiver before leaving for the help page, so no device
                    // broadcast acts on this screen while it is away. onResume registers it again.
                    settingsAmazonAlexa.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            appStorage.isBleCacheClear = false;
                            handleBrodeCasterReceiver(false);
                            showHelp(getString(R.string.smart_help_amazon_alexa),
                                    "https://support-portal.example/hc/en-us/sections/115000623832");
                        }
                    });

                    // This camera entry opens its settings screen directly, with no stored-camera
                    // lookup, unlike the two entries below.
                    cameraNestSettings.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            appStorage.isBleCacheClear = false;
                            handleBrodeCasterReceiver(false);
                            Intent cameraSettingsIntent = new Intent(DeveloperOptionsActivity.this, NestCameraSettings.class);
                            startActivity(cameraSettingsIntent);
                        }
                    });

                    // A non-null getcamParam result for the home device under slot "1" here, or
                    // slot "0" in the next listener, sends the user through
                    // showConfirmationForCamera first. With no stored entry, navigateToCamera runs
                    // at once.
                    cameraSettingsFoscam.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(appStorage.getDbhelper().getcamParam(SecuRemoteSmart.home_screen_device_name,"1",true)!=null) {
                                showConfirmationForCamera("Foscam");
                            }else {
                                navigateToCamera("Foscam");
                            }
                        }
                    });

                    cameraSettingsDlink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(appStorage.getDbhelper().getcamParam(SecuRemoteSmart.home_screen_device_name,"0",true)!=null) {
                                showConfirmationForCamera("Dlink");
                            }else {
                                navigateToCamera("Dlink");
                            }
                        }
                    });

                    // Shows the server-provided header and body as an alert and stays on this
                    // screen, without touching the receiver.
                    settingsGoogleHome.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            appStorage.isBleCacheClear = false;
                            ServerMessages serverMessages = Utils
                                    .getMessagesByKey(messagesModel.getMessages(),
                                            "smart_google_home");
                            Utils.DisplayALert(DeveloperOptionsActivity.this, serverMessages.getHeader(),
                                    serverMessages.getValue(), true);
                        }
                    });
            }
        }

        // The listed prefixes always show battery info. Other prefixes show it only when they are
        // not DEVKIT and isAllowOperation passes, and a null serial number hides it. Example: a
        // DOOR-33 serial shows it at any version, while a RAS serial at revision 50201 hides it,
        // because isAllowOperation needs more than 50201.
        TextView batteryInfo = (TextView) findViewById(R.id.help_battery_info);

        if (homeDeviceSerialNumber != null) {

            if (homeDeviceSerialNumber.startsWith("DOOR-33") || homeDeviceSerialNumber.startsWith("PDQ-00")
                    || homeDeviceSerialNumber.startsWith("SRD-11") || homeDeviceSerialNumber.startsWith("SRD-22")
                    || homeDeviceSerialNumber.startsWith("SRD-33")
                    || homeDeviceSerialNumber.startsWith("SAF-11")
                    || homeDeviceSerialNumber.startsWith("SAF-22")) {

                batteryInfo.setVisibility(View.VISIBLE);
            } else {
                if (homeDeviceSerialNumber.startsWith("DEVKIT") || !isAllowOperation()) {

                    batteryInfo.setVisibility(View.GONE);
                } else {

                    batteryInfo.setVisibility(View.VISIBLE);
                }
            }
        } else {

            batteryInfo.setVisibility(View.GONE);
        }

        // Request code 2001 ties the Bluetooth enable prompt back to goToBatteryInfoScreen in
        // onActivityResult. Codes 2002 and 2003 below do the same for diagnostics and child
        // devices.
        batteryInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appStorage.isBleCacheClear = false;
                if (SecuRemoteSmart.BDA != null && appStorage.getBluetoothAdapter().isEnabled()) {

                    goToBatteryInfoScreen();
                } else {

                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 2001);
                }
            }
        });

        TextView txtDeviceDiagnostics = (TextView) findViewById(R.id.help_device_diagnostic);
        txtDeviceDiagnostics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                appStorage.isBleCacheClear = false;
                if (SecuRemoteSmart.BDA != null && appStorage.getBluetoothAdapter().isEnabled()) {

                    goToDeviceDiagnostics();
                } else {

                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 2002);
                }
            }
        });

        // Unlike the battery and diagnostics clicks, this listener leaves isBleCacheClear alone;
        // gotoChildDevice resets it once Bluetooth is ready.
        TextView txtChildDevice = (TextView) findViewById(R.id.help_child_device);

        txtChildDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SecuRemoteSmart.BDA != null && appStorage.getBluetoothAdapter().isEnabled()) {

                    gotoChildDevice();
                } else {

                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 2003);
                }
            }
        });

        // The database backup entry is made visible only when ApacheUtils.DEBUG is set; otherwise
        // it keeps the layout's own visibility.
        TextView txtDeviceDb = (TextView) findViewById(R.id.help_db_backup);
        txtDeviceDb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appStorage.isBleCacheClear = false;
                DbBackup();
            }
        });
        if(ApacheUtils.DEBUG){
            txtDeviceDb.setVisibility(View.VISIBLE);
        }


        // The time interval entry appears for the listed prefixes, and for DOOR-33 only when
        // isShowTimeInterval passes the "directConnectAllow" version check.
        if (homeDeviceSerialNumber.startsWith("PDQ-00") || homeDeviceSerialNumber.startsWith("SRD-11")
                || homeDeviceSerialNumber.startsWith("SRD-22")|| homeDeviceSerialNumber.startsWith("SRD-33") || homeDeviceSerialNumber.startsWith("SAF-11")
                || homeDeviceSerialNumber.startsWith("SAF-22") || (homeDeviceSerialNumber.startsWith("DOOR-33") && isShowTimeInterval(homeDeviceSerialNumber))) {
            final TextView help_time_interval = (TextView) findViewById(R.id.help_time_interval);
            help_time_interval.setVisibility(View.VISIBLE);
            // Clears all four mode flags before leaving, so a pending "auditDone" cannot start
            // another operation while Interval_Screen is open.
            help_time_interval.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appStorage.isBleCacheClear = false;
                    isBatteryInfo = false;
                    isDeviceDiagnostic = false;
                    isChildDevice = false;
                    isTime_Interval = false;
                    Intent mIntent = new Intent(DeveloperOptionsActivity.this, Interval_Screen.class);
                    mIntent.putExtra("options", "IntervalPIN");
                    if (!homeDeviceSerialNumber.startsWith("PDQ-00") && !homeDeviceSerialNumber.startsWith("SRD-11")
                            && !homeDeviceSerialNumber.startsWith("SRD-22") && !homeDeviceSerialNumber.startsWith("SRD-33")
                            && !homeDeviceSerialNumber.startsWith("SAF-11")
                            && !homeDeviceSerialNumber.startsWith("SAF-22") && !homeDeviceSerialNumber.startsWith("DOOR-33")) {

                        startActivity(mIntent);
                    } else {

                        // Code 2005 brings Interval_Screen's result back to onActivityResult,
                        // where RESULT_OK continues with gotoTimerInterval.
                        startActivityForResult(mIntent, 2005);
                    }
                }
            });
        }

        TextView help_clear_ble_cache = (TextView) findViewById(R.id.help_clear_ble_cache);
        help_clear_ble_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows a confirmation first; the cache is cleared only when OK is pressed in
                // showClearBleDialog.
                ServerMessages serverMessages = Utils
                        .getMessagesByKey(messagesModel.getMessages(),
                                "smart_alert_clear_cache");
                
                showClearBleDialog(serverMessages.getHeader(), serverMessages.getValue());
            }
        });

        // The first list shows diagnostics and allows the numbered commands outright. DOOR-33, RAS
        // and DEVKIT show the entry but allow the commands only when isAllowOperation passes, and
        // other prefixes hide it. The child device entry follows isShowChildDeviceOpetion.
        if (homeDeviceSerialNumber != null) {

            if (homeDeviceSerialNumber.startsWith("SRS-00")
                    || homeDeviceSerialNumber.startsWith("SRP-00")
                    || homeDeviceSerialNumber.startsWith("SRS-01")
                    || homeDeviceSerialNumber.startsWith("SRL-01")
                    || homeDeviceSerialNumber.startsWith("SRP-01")
                    || homeDeviceSerialNumber.startsWith("SRG-01")
                    || homeDeviceSerialNumber.startsWith("SRB-33")
                    || homeDeviceSerialNumber.startsWith("SRE-01")
                    || homeDeviceSerialNumber.startsWith("SRB-44")
                    || homeDeviceSerialNumber.startsWith("SRD-11")
                    || homeDeviceSerialNumber.startsWith("SRE-02")
                    || homeDeviceSerialNumber.startsWith("SRD-22")
                    || homeDeviceSerialNumber.startsWith("SRD-33")
                    || homeDeviceSerialNumber.startsWith("SAF-11")
                    || homeDeviceSerialNumber.startsWith("SAF-22")
                    || homeDeviceSerialNumber.startsWith("PDQ-00")) {

                txtDeviceDiagnostics.setVisibility(View.VISIBLE);
                isPerformDeviceDiagnostic = true;
            } else {

                if (homeDeviceSerialNumber.startsWith("DOOR-33") || homeDeviceSerialNumber.startsWith("RAS")
                        || homeDeviceSerialNumber.startsWith("DEVKIT")) {

                    txtDeviceDiagnostics.setVisibility(View.VISIBLE);
                    isPerformDeviceDiagnostic = isAllowOperation();
                } else {

                    txtDeviceDiagnostics.setVisibility(View.GONE);
                }
            }

            if (isShowChildDeviceOpetion()) {

                txtChildDevice.setVisibility(View.VISIBLE);
            } else {

                txtChildDevice.setVisibility(View.GONE);
            }
        } else {

            txtChildDevice.setVisibility(View.GONE);
            txtDeviceDiagnostics.setVisibility(View.GONE);
        }
    }

    /**
     * Asks before continuing to the camera screen. OK writes a CamInfo with status "off" into the
     * same slot that the click handler found non-null ("1" when camType is "Foscam", "0"
     * otherwise) and then calls navigateToCamera. Cancel only closes the dialog.
     * setCancelable(false) means back or an outside touch cannot dismiss it.
     */
    private void showConfirmationForCamera(String camType) {
        final Dialog dgConfirmation = new Dialog(DeveloperOptionsActivity.this,
                R.style.SciterDialog);
        dgConfirmation.setContentView(R.layout.activity_dialog);
        dgConfirmation.setCancelable(false);

        TextView txtTitle = (TextView) dgConfirmation.findViewById(R.id.dialog_title);
        TextView txtMessage = (TextView) dgConfirmation.findViewById(R.id.dialog_content);
        Button btnOk = (Button) dgConfirmation.findViewById(R.id.dialog_btn_ok);
        Button btnCancel = (Button) dgConfirmation.findViewById(R.id.dialog_btn_cancel);
        String message=camType.equalsIgnoreCase("Foscam")?"smart_dlink_camera":"smart_foscam_camera";
        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),message);

        txtTitle.setText(serverMessages.getHeader());
        txtMessage.setText(serverMessages.getValue());

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dgConfirmation.dismiss();
                CamInfo camInfo = new CamInfo();
                camInfo.setCamstatus("off");
                appStorage.getDbhelper().updatecamState(SecuRemoteSmart.home_screen_device_name,camInfo,
                        camType.equalsIgnoreCase("Foscam")?"1":"0");
                navigateToCamera(camType);

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dgConfirmation.dismiss();
            }
        });

        dgConfirmation.show();
    }

    /**
     * Shared by both camera paths. It unregisters the receiver before leaving, so device
     * broadcasts are not handled while RemotesActivity is in front; RemotesActivity gets the brand
     * in the "CameraType" extra.
     */
    private void navigateToCamera(String camType) {
        appStorage.isBleCacheClear = false;
        handleBrodeCasterReceiver(false);
        Intent cameraSettingsIntent = new Intent(DeveloperOptionsActivity.this,RemotesActivity.class);
        cameraSettingsIntent.putExtra("CameraType",camType);
        startActivity(cameraSettingsIntent);
    }

    /**
     * Opens the in-app help viewer with the given title and URL when ApacheUtils reports a
     * network. Otherwise it shows DialogActivity with the server's "internet not reachable" header
     * and body and a single button; only that offline path adds FLAG_ACTIVITY_NEW_TASK.
     */
    private void showHelp(String title, String url) {

        if (ApacheUtils.isNetworkAvailable(DeveloperOptionsActivity.this)) {
            Intent helpIntent = new Intent(DeveloperOptionsActivity.this, HelpFAQActivity.class);
            helpIntent.putExtra("Title", title);
            helpIntent.putExtra("Url", url);
            startActivity(helpIntent);
        } else {
            Intent notificationActivityIntent = new Intent(
                    DeveloperOptionsActivity.this, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", Utils
                    .getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable")
                    .getHeader());
            notificationActivityIntent.putExtra("Content", Utils
                    .getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable")
                    .getValue());
            notificationActivityIntent.putExtra("isSingleButton", true);
            startActivity(notificationActivityIntent);
        }

    }

    @Override
    protected void onResume() {
        // Notifies SRAppActive, then re-registers the receiver that camera, help and result
        // navigations unregister, so broadcasts reach this screen again after the user returns.
        super.onResume();
        appStorage.SRAppActive();
        handleBrodeCasterReceiver(true);
    }

    /**
     * Sets appStorage.isBleCacheClear, which makes the receiver ignore audit, battery and
     * diagnostic broadcasts, clears the four mode flags, and calls
     * refreshBluetoothStackCounter(true). When SecuRemoteSmart.BDA is disconnected and idle, it
     * starts a scan. Otherwise it broadcasts ACTION_DISCONNECTTIMER with the serial number as
     * "errorCode" and shows the cache-clear toast. The result is always false, and with no BDA
     * nothing happens.
     */
    protected boolean clearBleCache() {

        if (SecuRemoteSmart.BDA != null) {
            appStorage.isBleCacheClear = true;
            isBatteryInfo = false;
            isDeviceDiagnostic = false;
            isChildDevice = false;
            isTime_Interval = false;
            SecuRemoteSmart.BDA.refreshBluetoothStackCounter(true);
            if (!SecuRemoteSmart.BDA.isConnected() && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                appStorage.setScanAllow(false);
                SecuRemoteSmart.BDA.scanDeviceObject(true, false);
            } else {
                Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
                String errorCode = homeDeviceSerialNumber;
                intent.putExtra("errorCode", errorCode);
                sendBroadcast(intent);
                ApacheUtils.showToast(DeveloperOptionsActivity.this, Utils
                        .getMessagesByKey(messagesModelProgress.getMessages(),
                                "smart_toast_ble_cache_clear").getValue(), Toast.LENGTH_SHORT);
            }
        }

        return false;
    }

    /**
     * Replaces the shared progressColors with a newly shown dialog. Callers that must not stack
     * dialogs check isShowing first, as progressBar does.
     */
    private void showProgressBar(String progressMeg, boolean isShowCancel) {
        String str = getUpdatedMessage(progressMeg);
        progressColors = ProgressColors.show(this, str, false, isShowCancel);
    }

    /**
     * Returns the message unchanged when the alias is null or empty; otherwise
     * Messages.getAlisWithMessage combines the alias and the message.
     */
    private String getUpdatedMessage(String progressMeg) {
        String str = progressMeg;
        if (homeDeviceAlisName != null && homeDeviceAlisName.length() > 0) {
            str = Messages.getAlisWithMessage(true, homeDeviceAlisName, progressMeg);
        }
        return str;
    }

    /**
     * Fills the serial number and the alias from the first non-empty source: the saved preference,
     * then the static SecuRemoteSmart home-screen value, then the value read from
     * SecuRemoteSmart.BDA. If all of them are empty or null, the preference result stays.
     */
    private void checkHomeSerialNumber() {

        homeDeviceSerialNumber = appStorage.getPreferences().getString(
                "home_screen_device_name", "");

        if (homeDeviceSerialNumber == null || homeDeviceSerialNumber.length() <= 0) {

            if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.length() > 0) {
                homeDeviceSerialNumber = SecuRemoteSmart.home_screen_device_name;
            } else {
                if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getDeviceSerialNumber() != null) {
                    homeDeviceSerialNumber = SecuRemoteSmart.BDA.getDeviceSerialNumber();
                }
            }
        }
        homeDeviceAlisName = appStorage.getPreferences().getString(
                "home_screen_device_alias", "");

        if (homeDeviceAlisName == null || homeDeviceAlisName.length() <= 0) {

            if (SecuRemoteSmart.home_screen_device_alias != null && SecuRemoteSmart.home_screen_device_alias.length() > 0) {
                homeDeviceAlisName = SecuRemoteSmart.home_screen_device_alias;
            } else {
                if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getLogicalName() != null) {
                    homeDeviceAlisName = SecuRemoteSmart.BDA.getLogicalName();
                }
            }
        }

    }

    /**
     * Runs for ACTION_COMMUNICATING_DEVICE while the link is not connected, and does nothing if a
     * dialog is already showing. A cache-clear run gets the clear message with no cancel button;
     * other runs get the connecting message with a cancel button.
     */
    private void progressBar() {
        if (progressColors == null || !progressColors.isShowing()) {
            if (appStorage.isBleCacheClear) {
                showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(),
                        "smart_progrss_clear_ble").getValue(), false);
            } else {
                showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(),
                        "smart_progrss_connecting").getValueDevice(), true);
            }
        }
    }

    private void loadData(byte[] childData) {

        if (totalChildData == null) {
            totalChildData = childData;
        } else {
            // Worked example: a first 40-byte packet is stored whole. A second 20-byte packet
            // gives len 60 and a 57-byte array holding the first 40 bytes, then bytes 3 to 19 of
            // the new packet. The receiver passes only packets of at least 3 bytes.
            int len = totalChildData.length + childData.length;
            // each later packet repeats a 3-byte header that is dropped
            byte[] tempData = new byte[len - ((3))];
            int index = 0;
            for (int i = 0; i < totalChildData.length; i++) {

                tempData[index] = totalChildData[i];
                index++;
            }

            for (int i = 3; i < childData.length; i++) {

                tempData[index] = childData[i];
                index++;
            }
            totalChildData = tempData;
        }
    }

    /**
     * goToBatteryInfoScreen and goToDeviceDiagnostics use this to post "auditDone" to their own
     * receiver when the link is already ready. That enters the same receiver branch that handles
     * an "auditDone" sent from elsewhere.
     */
    private void broadcastUpdate(final String action, String errorCode) {
        final Intent intent = new Intent(action);
        intent.putExtra("errorCode", errorCode);
        sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 2001 to 2003 come from Bluetooth enable prompts, and 2005 also comes from
        // Interval_Screen. A result other than RESULT_OK drops the request without any message.
        switch (requestCode) {
            case 2001:
                if (resultCode == Activity.RESULT_OK) {
                    goToBatteryInfoScreen();
                }
                break;

            case 2002:
                if (resultCode == Activity.RESULT_OK) {
                    goToDeviceDiagnostics();
                }
                break;

            case 2003:
                if (resultCode == Activity.RESULT_OK) {
                    gotoChildDevice();
                }
                break;

            // For 2005, RESULT_OK from either Interval_Screen or the enable prompt lands here.
            // With Bluetooth on, it starts the configuration read; otherwise it asks again under
            // the same code, so a successful enable loops back here.
            case 2005:
                if (resultCode == Activity.RESULT_OK) {
                    if (SecuRemoteSmart.BDA != null && appStorage.getBluetoothAdapter().isEnabled()) {
                        gotoTimerInterval(false);
                    } else {
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableIntent, 2005);
                    }
                }
                break;

        }
    }

    /**
     * With true, this is the last step after "auditDone": it clears the flag, closes progress and
     * opens TimeIntervalScreen. With false, it sets isTime_Interval so the next "auditDone"
     * returns here with true. It then either scans when the link is disconnected and idle, or
     * shows progress and queues "ReadConfiguration".
     */
    private void gotoTimerInterval(boolean isOpenTimeIntervalScreen) {

        if (isOpenTimeIntervalScreen) {
            isTime_Interval = false;
            dismissProgress();
            Intent moveIntent = new Intent(DeveloperOptionsActivity.this, TimeIntervalScreen.class);
            startActivity(moveIntent);
        } else {

            isTime_Interval = true;
            handleBrodeCasterReceiver(true);
            if (SecuRemoteSmart.BDA != null) {
                appStorage.setPadLockGeneralScanning(true);
                if (!SecuRemoteSmart.BDA.isConnected() && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                    appStorage.setScanAllow(false);
                    SecuRemoteSmart.BDA.scanDeviceObject(true, false);
                } else {
                    showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(),
                            "smart_progrss_connecting").getValueDevice(), true);
                    // The read is queued only once the connection is marked done. The kick below
                    // runs whenever no local operation is running, even if nothing was queued.
                    if (SecuRemoteSmart.BDA.isConectionDone) {
                        OperationQueueModel model = new OperationQueueModel();
                        model.setOperationName("ReadConfiguration");
                        SecuRemoteSmart.BDA.operationQueue.add(model);
                    }
                    if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                        SecuRemoteSmart.BDA.deviceIsReadyForCommunication("ReadConfiguration", null);
                    }
                }
            }
        }


    }

    /**
     * When the link is connected and ready, it shows the battery progress dialog and posts
     * "auditDone", so the receiver's battery branch queues "BatteryInformation". The reply arrives
     * as ACTION_REPLACE_INFO, which opens BatteryInfo. Otherwise gotoBLEConnection runs, with
     * isBatteryInfo left set for the later "auditDone".
     */
    private void goToBatteryInfoScreen() {

        isBatteryInfo = true;
        isDeviceDiagnostic = false;
        isChildDevice = false;
        isTime_Interval = false;
        appStorage.isBleCacheClear = false;
        if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected() && SecuRemoteSmart.BDA.isConectionDone) {
            progressColors = ProgressColors.show(DeveloperOptionsActivity.this, Utils
                    .getMessagesByKey(messagesModelProgress.getMessages(),
                            "smart_progrss_updating_battery_information").getValue(), false, true);
            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_AUDIR_TRAIL", "auditDone");

        } else {

            gotoBLEConnection(false);
        }
    }

    /**
     * Follows the same pattern as the battery path, but also clears isChildDevicePerform and does
     * nothing when the serial number is null. It posts "auditDone" only when BDA's operation queue
     * exists and is empty; with work queued, progress shows and the run waits for an "auditDone"
     * from elsewhere.
     */
    private void goToDeviceDiagnostics() {

        isBatteryInfo = false;
        isDeviceDiagnostic = true;
        isChildDevice = false;
        isTime_Interval = false;
        appStorage.isBleCacheClear = false;
        if (SecuRemoteSmart.BDA != null) {
            SecuRemoteSmart.BDA.isChildDevicePerform = false;
            if (homeDeviceSerialNumber != null) {

                if (SecuRemoteSmart.BDA.isConnected() && SecuRemoteSmart.BDA.isConectionDone) {
                    // Avoids stacking a second dialog on one already shown by a connection
                    // attempt.
                    if (progressColors == null || !progressColors.isShowing()) {
                        progressColors = ProgressColors.show(DeveloperOptionsActivity.this,
                                Utils.getMessagesByKey(messagesModelProgress.getMessages(),
                                        "smart_progrss_updating_device_diagnostics_information").getValue(), false, true);
                    }
                    if (SecuRemoteSmart.BDA.operationQueue != null && SecuRemoteSmart.BDA.operationQueue.size() == 0) {

                        broadcastUpdate("com.pelmeren.hickorysmart.ACTION_AUDIR_TRAIL", "auditDone");
                    }

                } else {

                    gotoBLEConnection(false);
                }
            }
        }
    }

    /**
     * On a ready link, it clears opeType, shows progress and queues a "ChildDeviceList" request
     * for page 1 with authentication bypassed, starting it directly when no local operation runs.
     * The ACTION_BRIDGE_CHILD_DEVICE handler requests later pages. On a link that is not ready,
     * gotoBLEConnection runs and the "auditDone" branch sends page 1 instead.
     */
    private void gotoChildDevice() {

        appStorage.isBleCacheClear = false;
        isBatteryInfo = false;
        isDeviceDiagnostic = false;
        isTime_Interval = false;
        isChildDevice = true;
        if (SecuRemoteSmart.BDA != null) {
            SecuRemoteSmart.BDA.isChildDevicePerform = false;
            if (SecuRemoteSmart.BDA.isConnected() && SecuRemoteSmart.BDA.isConectionDone) {

                showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(),
                        "smart_progrss_bridge_retrive_child_device_sr_device")
                        .getValueDevice(), true);
                byte[] makeData = makeChildDeviceRequest(1);
                if (makeData != null) {

                    OperationQueueModel model = new OperationQueueModel();
                    model.setOperationName("ChildDeviceList");
                    model.setData(makeData);
                    model.setAuthByPass(true);
                    SecuRemoteSmart.BDA.operationQueue.add(model);
                    if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                        SecuRemoteSmart.opeType = "";
                        SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("ChildDeviceList", makeData, SecuRemoteSmart.BDA.isConnectUsingSRO);
                    }
                }
            } else {

                gotoBLEConnection(false);
            }
        }
    }

    /**
     * Expects SecuRemoteSmart.BDA to be non-null. While a local operation runs, it only shows the
     * connecting dialog and leaves that operation alone. Otherwise it calls setScanAllow(false)
     * and then scanDeviceObject, the same pair used in clearBleCache and gotoTimerInterval.
     */
    private void gotoBLEConnection(boolean isFromDeviceDiagnostics) {

        if (SecuRemoteSmart.BDA.isLocalOpeRunning()) {

            showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(),
                    "smart_progrss_connecting").getValueDevice(), true);
        } else {

            appStorage.setScanAllow(false);
            SecuRemoteSmart.BDA.scanDeviceObject(true, isFromDeviceDiagnostics);
        }
    }

    /**
     * Builds a two-byte request: 0x01, then the low byte of the page number. Page 1 gives {0x01,
     * 0x01}, and page 256 wraps to {0x01, 0x00}. It never returns null.
     */
    protected byte[] makeChildDeviceRequest(int packetNo) {

        byte[] request = {0x01, (byte) (packetNo & 0xFF)};
        return request;
    }

    /**
     * Parses one DeviceDiagnosticInformation reply. Byte 0 picks the record kind (0x01 error
     * records, 0x02 user records). Byte 1 is compared with byte 2 to detect the last packet, byte
     * 2 is the packet index that seeds the next request, and byte 3 is the record count. Records
     * start after those 4 bytes, that is, after 8 hex characters; shorter replies and other kinds
     * are ignored.
     */
    private void parseDiagnosticsData(byte[] diagnosticData) {

        if (diagnosticData == null || diagnosticData.length < 4) {
            return;
        }

        if (diagnosticData[0] == 0x01) {

            byte[] errordata = diagnosticData;
            // Byte 3 is read as a signed Java byte, so a value above 127 becomes negative and the
            // loop below runs zero times.
            int recordsCount = errordata[3];
            String hexData = Utils.byteArrayToHex(errordata);
            if (hexData == null || hexData.length() < 8) {
                return;
            }
            hexData = hexData.substring(8, hexData.length());
            // Caps the count by what the payload holds, since each error record is 32 bytes, or 64
            // hex characters. Example: a 68-byte reply claiming 5 records leaves 128 hex
            // characters, and 128 / 64 = 2, so only 2 records are read.
            recordsCount = Math.min(recordsCount, hexData.length() / (32 * 2));
            int lastindex;
            boolean isShowTitle = true;
            for (int i = 1; i <= recordsCount; i++) {

                // Record i covers hex characters (i-1)*64 up to i*64; for i = 2 that is 64 to 128.
                int end = i * 32 * 2;
                lastindex = (i - 1) * 32 * 2;
                String record = hexData.substring(lastindex, end);
                DeviceDiagnosticInformationModel model = new DeviceDiagnosticInformationModel();
                // Only the first record of packet 1 carries the error title flag, so the list
                // shows a single heading for the error section.
                if (isShowTitle && errordata[2] == 1) {
                    isShowTitle = false;
                    model.setShowErrorTitle(true);
                }
                model.setUserData(false);
                model.setErrorData(true);
                // Within a record, bytes 0-3 hold eTime, 4-7 the error code and 8-11 the line
                // number, each decoded least significant byte first by convertirOctetEnEntierLsb.
                // Bytes 12-31 become the ASCII file name.
                model.seteTime(Utils.convertirOctetEnEntierLsb(Utils.hexStringToByteArray(record.substring(0, 8))));
                model.setErrorCode(Utils.convertirOctetEnEntierLsb(Utils.hexStringToByteArray(record.substring(8, 16))));
                model.setLineNo(Utils.convertirOctetEnEntierLsb(Utils.hexStringToByteArray(record.substring(16, 24))));
                model.setFileName(Utils.hexStringToAscii(record.substring(24, 64)));
                modelList.add(model);
            }

            // When bytes 1 and 2 match, the error packets are done and the user list starts with
            // command 2, packet 1; otherwise the next error packet is requested. Example: byte 1 =
            // 3 and byte 2 = 1 requests (1, 2).
            if (errordata[1] == errordata[2]) {

                performDeviceDiagnosticCommand(2, 1);
            } else {
                int packId = errordata[2];
                packId = packId + 1;
                performDeviceDiagnosticCommand(1, packId);
            }

        } else if (diagnosticData[0] == 0x02) {

            byte[] userdata = diagnosticData;
            int recordsCount = userdata[3];
            String hexData = Utils.byteArrayToHex(userdata);
            if (hexData == null || hexData.length() < 8) {
                return;
            }
            hexData = hexData.substring(8, hexData.length());
            // User records are 16 bytes, or 32 hex characters, each turned into an ID string by
            // Utils.makeUserDeviceID.
            recordsCount = Math.min(recordsCount, hexData.length() / (16 * 2));

            int lastindex;
            boolean isShowTitle = true;
            for (int i = 1; i <= recordsCount; i++) {

                int end = i * 16 * 2;
                lastindex = (i - 1) * 16 * 2;
                String useruuid = hexData.substring(lastindex, end);
                useruuid = Utils.makeUserDeviceID(useruuid);
                DeviceDiagnosticInformationModel model = new DeviceDiagnosticInformationModel();
                if (isShowTitle && userdata[2] == 1) {
                    isShowTitle = false;
                    model.setShowUserTitle(true);
                }
                model.setErrorData(false);
                model.setUserUUID(useruuid);

                // A user name is looked up only when both the serial number and the ID are
                // non-null. The account ID for the home device is fetched first, then the name for
                // that ID within it.
                if (homeDeviceSerialNumber != null && useruuid != null) {

                    model.setUserData(true);
                    String accountID = appStorage.getDbhelper()
                            .getAccountIDFromSerialNumber(homeDeviceSerialNumber);
                    model.setUserName(appStorage.getDbhelper().getUserNameUsinguuid(useruuid, accountID));
                }
                modelList.add(model);
            }

            // On the last user packet, the receiver is unregistered, the list is published through
            // Utils.setDeviceDiagnosticInfo, and the info screen opens at once. A Handler on the
            // current thread's looper closes the progress dialog 1.5 seconds later.
            if (userdata[1] == userdata[2]) {

                handleBrodeCasterReceiver(false);
                Utils.setDeviceDiagnosticInfo(modelList);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // This method will be executed once the timer is over

                        dismissProgress();
                    }
                }, 1500);

                Intent deviceDiagnosticsIntent = new Intent(
                        DeveloperOptionsActivity.this,
                        DeviceDiagnosticInformationActivity.class);
                startActivity(deviceDiagnosticsIntent);
            } else {

                // Byte 2 plus one requests the next user packet.
                int packId = userdata[2];
                packId = packId + 1;
                performDeviceDiagnosticCommand(2, packId);
            }
        }
    }

    /**
     * Queues one "DeviceDiagnosticInformation" request whose 16-byte payload holds commandID and
     * subCommandID in bytes 0 and 1. The first call, (1, 1), also queues "ReadWriteAccountIDInfo"
     * when versionValidation allows "CheckAccountIDInfoCommand", resets UserListPacketID to 1, and
     * if idle marks a local operation running and starts it. Command 1 requests start only when no
     * local operation runs; command 2 requests start directly.
     */
    public void performDeviceDiagnosticCommand(int commandID, int subCommandID) {

        if (commandID == 1 && subCommandID == 1) {
            if (SecuRemoteSmart.BDA != null &&
                    SecuRemoteSmart.BDA.versionValidation(this.homeDeviceSerialNumber, "CheckAccountIDInfoCommand")) {
                SecuRemoteSmart.BDA.UserListPacketID = 1;
                OperationQueueModel requModel = new OperationQueueModel();
                requModel.setOperationName("ReadWriteAccountIDInfo");
                requModel.setAuthByPass(true);
                SecuRemoteSmart.BDA.operationQueue.add(requModel);
                if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                    SecuRemoteSmart.BDA.setLocalOpeRunning(true);
                    SecuRemoteSmart.BDA.checkAndPerformCommand("ReadWriteAccountIDInfo");
                }
            }
        }


        if (SecuRemoteSmart.BDA != null) {

            // Only bytes 0 and 1 are set; Java zero-fills the other 14.
            byte[] data = new byte[16];
            data[0] = (byte) commandID;
            data[1] = (byte) subCommandID;
            OperationQueueModel requModel = new OperationQueueModel();
            requModel.setOperationName("DeviceDiagnosticInformation");
            requModel.setAuthByPass(true);
            requModel.setData(data);
            SecuRemoteSmart.BDA.operationQueue.add(requModel);

            if (commandID == 1) {

                if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {

                    SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("DeviceDiagnosticInformation", data, SecuRemoteSmart.BDA.isConnectUsingSRO);
                }
            } else {

                SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("DeviceDiagnosticInformation", data, SecuRemoteSmart.BDA.isConnectUsingSRO);
            }
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. This method
     * catches it, along with any other exception, so the many register and unregister calls in
     * this class can repeat in any order.
     */
    public void handleBrodeCasterReceiver(boolean isRegister) {
        try {
            if (isRegister) {
                registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
            } else {
                if (mGattUpdateReceiver != null)
                    unregisterReceiver(mGattUpdateReceiver);
            }
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {

        }
    }

    /**
     * Handles the device broadcasts for every operation on this screen. A cache clear blocks the
     * audit, battery and diagnostic actions. Error, not-found and disconnect actions reset all run
     * state, and ACTION_REMOVE_PROGRESSBAR only closes the dialog.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @SuppressLint({"NewApi", "NewApi"})
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE".equals(action)) {

                if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isConnected()) {
                    progressBar();
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_AUDIR_TRAIL".equals(action)) {
                // Dropped during a cache clear, so the scan or disconnect that clearBleCache
                // started does not trigger any of the requests below.
                if (appStorage.isBleCacheClear) {
                    return;
                }
                String errorCode = "";
                if (intent.getStringExtra("errorCode") != null) {
                    errorCode = intent.getStringExtra("errorCode");
                }
                // Only an "auditDone" error code starts work. The branches are tried in a fixed
                // order, so if several flags are set, time interval wins, then child device, then
                // battery, then diagnostics.
                if (errorCode != null && errorCode.equalsIgnoreCase("auditDone")) {

                    if (isTime_Interval) {

                        gotoTimerInterval(true);
                    } else if (isChildDevice) {

                        // Clearing the flag first stops a repeated "auditDone" from queuing page 1
                        // twice.
                        isChildDevice = false;
                        byte[] makeData = makeChildDeviceRequest(1);
                        if (makeData != null) {
                            if (progressColors != null) {
                                progressColors.setMessage(getUpdatedMessage(Utils.getMessagesByKey(
                                        messagesModelProgress.getMessages(),
                                        "smart_progrss_bridge_retrive_child_device_sr_device")
                                        .getValueDevice()));
                            }
                            OperationQueueModel model = new OperationQueueModel();
                            model.setOperationName("ChildDeviceList");
                            model.setData(makeData);
                            model.setAuthByPass(true);

                            SecuRemoteSmart.BDA.operationQueue.add(model);
                            if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                                SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("ChildDeviceList", makeData, SecuRemoteSmart.BDA.isConnectUsingSRO);
                            }
                        }
                    } else if (isBatteryInfo) {

                        isBatteryInfo = false;
                        OperationQueueModel model = new OperationQueueModel();
                        model.setOperationName("BatteryInformation");
                        model.setAuthByPass(true);
                        SecuRemoteSmart.BDA.operationQueue.add(model);
                        if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {

                            SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("BatteryInformation", null, SecuRemoteSmart.BDA.isConnectUsingSRO);
                        }
                    } else if (homeDeviceSerialNumber != null && isDeviceDiagnostic
                            && (homeDeviceSerialNumber.startsWith("SRB-44")
                            || homeDeviceSerialNumber.startsWith("SRB-33"))) {

                        // SRB-44 and SRB-33 skip the numbered commands and open
                        // DeviceDiagnosticActivity directly.
                        dismissProgress();
                        isDeviceDiagnostic = false;
                        handleBrodeCasterReceiver(false);
                        Intent deviceDiagnosticsIntent = new Intent(
                                DeveloperOptionsActivity.this,
                                DeviceDiagnosticActivity.class);
                        startActivity(deviceDiagnosticsIntent);

                    } else if (homeDeviceSerialNumber != null && isDeviceDiagnostic &&
                            (homeDeviceSerialNumber.startsWith("DOOR-33")
                                    || homeDeviceSerialNumber.startsWith("RAS")
                                    || homeDeviceSerialNumber.startsWith("PDQ-00")
                                    || homeDeviceSerialNumber.startsWith("SRD-11")
                                    || homeDeviceSerialNumber.startsWith("SRD-22")
                                    || homeDeviceSerialNumber.startsWith("SRD-33")
                                    || homeDeviceSerialNumber.startsWith("SAF-11")
                                    || homeDeviceSerialNumber.startsWith("SAF-22")
                                    || homeDeviceSerialNumber.startsWith("DEVKIT")
                                    || homeDeviceSerialNumber.startsWith("SRS-00")
                                    || homeDeviceSerialNumber.startsWith("SRS-01")
                                    || homeDeviceSerialNumber.startsWith("SRL-01")
                                    || homeDeviceSerialNumber.startsWith("SRP-00")
                                    || homeDeviceSerialNumber.startsWith("SRP-01")
                                    || homeDeviceSerialNumber.startsWith("SRG-01")
                                    || homeDeviceSerialNumber.startsWith("SRE-01")
                                    || homeDeviceSerialNumber.startsWith("SRE-02"))) {

                        // Starts a fresh diagnostic run. The flag is cleared so a repeated
                        // "auditDone" does nothing here, and modelList is created or emptied
                        // before packets arrive.
                        isDeviceDiagnostic = false;
                        if (modelList == null) {

                            modelList = new ArrayList<>();
                        } else {

                            if (modelList != null && modelList.size() > 0) {

                                modelList.clear();
                            }
                        }

                        // With neither permission, the info screen opens with no data through
                        // setDeviceDiagnosticInfo(null). Otherwise the run begins with error
                        // packet 1 through performDeviceDiagnosticCommand(1, 1).
                        if (!isPerformDeviceDiagnostic && !isAllowOperation()) {

                            dismissProgress();
                            Utils.setDeviceDiagnosticInfo(null);
                            handleBrodeCasterReceiver(false);
                            Intent deviceDiagnosticsIntent = new Intent(
                                    DeveloperOptionsActivity.this,
                                    DeviceDiagnosticInformationActivity.class);
                            startActivity(deviceDiagnosticsIntent);
                        } else {

                            if (progressColors != null) {

                                progressColors.setMessage(Utils.getMessagesByKey(
                                        messagesModelProgress.getMessages(),
                                        "smart_progrss_updating_device_diagnostics_information").getValue());
                            }
                            isPerformDeviceDiagnostic = true;
                            performDeviceDiagnosticCommand(1, 1);
                        }
                    } else {

                        // An "auditDone" that matches no mode resets all flags and closes
                        // progress. This includes diagnostics for a prefix in neither list.
                        isDeviceDiagnostic = false;
                        isBatteryInfo = false;
                        isChildDevice = false;
                        isTime_Interval = false;
                        dismissProgress();
                    }
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_REPLACE_INFO".equals(action)) {
                if (appStorage.isBleCacheClear) {
                    return;
                }
                // The battery reply closes progress, unregisters the receiver and opens
                // BatteryInfo; no battery data is read from this intent here.
                dismissProgress();
                handleBrodeCasterReceiver(false);
                Intent batteryInfoIntent = new Intent(DeveloperOptionsActivity.this,
                        BatteryInfo.class);
                startActivity(batteryInfoIntent);
            } else if ("com.pelmeren.hickorysmart.ACTION_DEVICE_DIAGNOSTICS_INFORMATION".equals(action)) {

                if (appStorage.isBleCacheClear) {
                    return;
                }
                // Diagnostic bytes arrive in the "devkitdata" extra. From each packet,
                // parseDiagnosticsData issues the next request until the last user packet.
                if (intent.getByteArrayExtra("devkitdata") != null) {
                    parseDiagnosticsData(intent.getByteArrayExtra("devkitdata"));
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_BRIDGE_CHILD_DEVICE".equals(action)) {

                byte[] childData = intent.getByteArrayExtra("devkitdata");
                // Pages shorter than 3 bytes are ignored, which also keeps loadData from dropping
                // more bytes than a page holds.
                if (childData != null && childData.length >= 3) {

                    // Byte 1 is the page number and byte 2 the device count, both read unsigned
                    // through & 0xFF.
                    int deviceCount = childData[2] & 0xFF;
                    int packetNo = childData[1] & 0xFF;
                    loadData(childData);
                    // Example: a count of 80 gives 80 / 37 = 2, which is nonzero, so 3 pages;
                    // pages 1 and 2 request the next page and page 3 ends the run. A count below
                    // 37 gives 0, so page 1 ends the run at once.
                    int totalPacket = (deviceCount / 37);
                    if ((deviceCount / 37) != 0) {

                        totalPacket = totalPacket + 1;
                    }

                    if (packetNo < totalPacket) {

                        packetNo = packetNo + 1;
                        byte[] makeData = makeChildDeviceRequest(packetNo);
                        OperationQueueModel model = new OperationQueueModel();
                        model.setOperationName("ChildDeviceList");
                        model.setData(makeData);
                        model.setAuthByPass(true);
                        SecuRemoteSmart.BDA.operationQueue.add(model);
                        if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                            SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("ChildDeviceList", makeData, SecuRemoteSmart.BDA.isConnectUsingSRO);
                        }
                    } else {

                        // Unregisters the receiver before opening the list with the merged bytes.
                        // The buffer is cleared after startActivityForResult so the next run
                        // starts empty.
                        isChildDevice = false;
                        handleBrodeCasterReceiver(false);
                        dismissProgress();
                        Intent intent2 = new Intent(DeveloperOptionsActivity.this,
                                ChildDeviceListActivity.class);
                        intent2.putExtra("devkitdata", totalChildData);
                        startActivityForResult(intent2, 5555);
                        totalChildData = null;
                    }
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG".equals(action)
                    || "com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action)
                    || "com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {

                // Errors and disconnects end any run, and modelList is emptied first in each of
                // these cases.
                if (modelList != null && modelList.size() > 0) {

                    modelList.clear();
                }
                // A disconnect timer while BDA.isDisAllowCommandClear is set returns before
                // anything else is reset, so the mode flags, child data and progress dialog stay
                // as they are.
                if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action) && (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isDisAllowCommandClear)) {
                    return;
                }

                // Only the disconnect timer stops scanning, through scanStartStop(false, false).
                if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action) && SecuRemoteSmart.BDA != null) {
                    SecuRemoteSmart.BDA.scanStartStop(false, false);
                }
                dismissProgress();
                isBatteryInfo = false;
                isDeviceDiagnostic = false;
                isChildDevice = false;
                isTime_Interval = false;
                totalChildData = null;
            } else if ("com.pelmeren.hickorysmart.ACTION_REMOVE_PROGRESSBAR".equals(action)) {
                dismissProgress();
            }
        }
    };

    /**
     * Copies the app database file from the data directory to Secureremote.sqlite in the folder
     * from getAskedFolderPath, deleting and recreating the backup file first. A missing source
     * leaves the new empty file and a log line, and IOExceptions are logged. Both channels are
     * closed in finally, and the "backup done" toast shows in every case.
     */
    private void DbBackup() {

        String folderPath = getAskedFolderPath("DBBackup");
        File data = Environment.getDataDirectory();
        String currentDBPath = "/data/com.pelmeren.hickorysmart/databases/"
                + getString(R.string.DB_NAME);
        String backupDBPath = "Secureremote.sqlite";
        FileChannel src = null;
        FileChannel dst = null;
        try {
            File currentDB = new File(data, currentDBPath);
            File file = new File(folderPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            File backupDB = new File(file.getAbsolutePath(), backupDBPath);
            if (backupDB.exists()) {
                backupDB.delete();
            }
            backupDB.createNewFile();
            if (currentDB.exists()) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "", "db writting ");
                src = new FileInputStream(currentDB).getChannel();
                dst = new FileOutputStream(backupDB).getChannel();
                dst.transferFrom(src, 0, src.size());
            } else {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "", "currentDB not exist ");
            }
        } catch (IOException e) {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "", "db exep " + e.getMessage());
            e.printStackTrace();
        } finally {
            ApacheUtils.closeStream(src);
            ApacheUtils.closeStream(dst);
        }
        Toast.makeText(getApplicationContext(), "backup done", Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the "Sciter" folder under the external storage root.
     */
    public String getAskedFolderPath(String folderName) {

        if (folderName != null && folderName.trim().length() == 0) {
        }
        return Environment.getExternalStorageDirectory() + File.separator + "Sciter";
    }

    /**
     * Leaving the screen clears BDA's isOpeRunning and SecuRemoteSmart.opeType, and broadcasts
     * ACTION_DISCONNECTTIMER with the serial number when connected. It then unregisters the
     * receiver and turns off Nest camera settings updates before finish.
     */
    @Override
    public void onBackPressed() {

        appStorage.isBleCacheClear = false;
        if (SecuRemoteSmart.BDA != null) {
            SecuRemoteSmart.BDA.isOpeRunning = false;
            SecuRemoteSmart.opeType = "";
            if (SecuRemoteSmart.BDA.isConnected()) {

                Intent DiconnectIntent = new Intent("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
                DiconnectIntent.putExtra("errorCode", homeDeviceSerialNumber);
                sendBroadcast(DiconnectIntent);
            }
        }
        handleBrodeCasterReceiver(false);

        if (appStorage.getNestUpdate() != null) {
            appStorage.getNestUpdate().isAllowNestCameraSettingsUpdate = false;
        }
        finish();
    }

    /**
     * Closes the progress dialog before the window goes away, then unregisters the receiver; both
     * calls tolerate having run already.
     */
    @Override
    protected void onDestroy() {
        dismissProgress();
        handleBrodeCasterReceiver(false);
        super.onDestroy();
    }

    /**
     * Shows a non-cancelable confirmation: OK closes it and runs clearBleCache, and Cancel only
     * closes it.
     */
    private void showClearBleDialog(String title, String message) {
        clearBleDialog = new Dialog(DeveloperOptionsActivity.this,
                R.style.SciterDialog);
        clearBleDialog.setContentView(R.layout.activity_dialog);
        clearBleDialog.setCancelable(false);

        TextView txtTitle = (TextView) clearBleDialog.findViewById(R.id.dialog_title);
        TextView txtMessage = (TextView) clearBleDialog.findViewById(R.id.dialog_content);
        Button btnOk = (Button) clearBleDialog.findViewById(R.id.dialog_btn_ok);
        Button btnCancel = (Button) clearBleDialog.findViewById(R.id.dialog_btn_cancel);

        txtTitle.setText(title);
        txtMessage.setText(message);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearBleDialog.dismiss();

                clearBleCache();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearBleDialog.dismiss();
            }
        });

        clearBleDialog.show();
    }

    /**
     * Gates operations by the number that checksoftwareVerForAnySRDevice returns for the stored
     * softwareRevision. RAS needs more than 50201, DOOR-33 at least 30000 and DEVKIT at least
     * 50000; any other prefix gets false. Example: DOOR-33 at 30000 passes, while RAS at 50201
     * fails.
     */
    private boolean isAllowOperation() {

        boolean isAllow = false;
        int ver = Utils.checksoftwareVerForAnySRDevice(appStorage.getDbhelper()
                .getDeviceSoftwareProperties(homeDeviceSerialNumber, "softwareRevision"));

        if (homeDeviceSerialNumber.startsWith("RAS") && ver > 50201
                || (homeDeviceSerialNumber.startsWith("DOOR-33") && ver >= 30000)
                || (homeDeviceSerialNumber.startsWith("DEVKIT") && ver >= 50000)) {

            isAllow = true;
        }
        return isAllow;
    }

    /**
     * Always shows the child device entry for SRB-44, SRG-01, SRL-01, SRB-33, SRE-01 and SRE-02,
     * shows it for DEVKIT only at version 60002 or higher, and hides it otherwise. Prefixes are
     * compared after trimming the serial number.
     */
    public boolean isShowChildDeviceOpetion() {

        boolean showOption = true;

        if (homeDeviceSerialNumber.trim().startsWith("SRB-44") ||
                homeDeviceSerialNumber.trim().startsWith("SRG-01")
                || homeDeviceSerialNumber.trim().startsWith("SRL-01")
                || homeDeviceSerialNumber.trim().startsWith("SRB-33")
                || homeDeviceSerialNumber.trim().startsWith("SRE-01")
                || homeDeviceSerialNumber.trim().startsWith("SRE-02")) {

            showOption = true;
        } else if (homeDeviceSerialNumber.trim().startsWith("DEVKIT")) {

            if (Utils.checksoftwareVerForAnySRDevice(appStorage.getDbhelper()
                    .getDeviceSoftwareProperties(homeDeviceSerialNumber, "softwareRevision")) >= 60002) {

                showOption = true;
            } else {

                showOption = false;
            }
        } else {
            showOption = false;
        }

        return showOption;
    }

    /**
     * Returns BDA's versionValidation result for "directConnectAllow", or false when BDA or the
     * serial number is null.
     */
    public boolean isShowTimeInterval(String serailNumber) {
        boolean isAllow = false;
        if (SecuRemoteSmart.BDA != null && serailNumber != null) {
            isAllow = SecuRemoteSmart.BDA.versionValidation(serailNumber, "directConnectAllow");
        }
        return isAllow;
    }
}
