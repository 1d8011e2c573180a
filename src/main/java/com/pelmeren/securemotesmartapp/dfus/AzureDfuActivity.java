/*
 * Drives a firmware upload of one or more files to a Bluetooth device, one file at a time: the
 * launching intent supplies a serial number and three parallel lists of upload types, file names
 * and new version strings. startProcess picks the next file (Stack before Bootloader before App),
 * and updateFileInfo classifies it. It then either starts a DFU-mode scan or, when a device is
 * already known, posts DEVICE_FOUND_UPDATE to uiHandler, which calls uploadFirmware to start the
 * DFU library service. Progress and error broadcasts from that service reach mDfuUpdateReceiver
 * and pass through updateProgressBar; each completed file is removed from all three lists before
 * the next starts or a success dialog appears. Scan results arrive through the Otto bus in
 * scanResponse, and the dialogs and the cancel fragment end in clearAll, which disconnects,
 * unregisters and finishes the screen.
 */
package com.pelmeren.securemotesmartapp.dfus;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.LoaderManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.dfus.fragments.UploadCancelFragment;
import com.pelmeren.securemotesmartapp.dfus.services.BLEScanService;
import com.pelmeren.securemotesmartapp.main.CheckPermission;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.wrappers.ScanResponse;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements the loader callbacks that resolve a file's name and size from a content Uri, and the
 * cancel-fragment listener so UploadCancelFragment can end the screen through onCancelUpload.
 */
public class AzureDfuActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, UploadCancelFragment.CancelFragmentListener {
    /**
     * Message codes handled by uiHandler: DEVICE_FOUND_UPDATE starts the upload, DEVICE_NOT_FOUND_
     * shows a dialog whose OK button closes the screen.
     */
    private static final int DEVICE_FOUND_UPDATE = 1;
    private static final int DEVICE_NOT_FOUND_ = 2;
    /**
     * Bundle key under which onCreateLoader expects the content Uri to query.
     */
    private static final String EXTRA_URI = "uri";
    /**
     * Holds the intent of the BLE scan started here, so scanDFUModeDevice can stop that same
     * service when a scan is already running; stays null until this activity starts a scan.
     */
    Intent bleScanServiceIntent = null;
    public SecuRemoteSmartApp appStorage;
    private SharedPreferences preferences;
    private TextView mFileNameView;
    private TextView mFileTypeView;
    private TextView mFileSizeView;
    private TextView mFileStatusView;
    private Button mSelectFileTypeButton;
    private ProgressBar mProgressBar;
    private TextView mTextPercentage;
    /**
     * Type code handed to the DFU starter, set by updateFileInfo from the file name;
     * uploadFirmware forces it to 0 when a zip is selected.
     */
    private int mFileType;
    private Uri mFileStreamUri;
    private String mFilePath;
    private Uri mInitFileStreamUri;
    private String mInitFilePath;
    private boolean mStatusOk;
    private ProgressBar mProgressBarSearch;
    private TextView mTextProgressBarTxt;
    private SecuRemoteSmartApp sciterNRFToolbox;
    private Bus bus;
    private String passedSerialNumber;
    /**
     * uploadTypeList, uploadList and newUploadVersionList are parallel by index: the position
     * found in the type list reads the file name and new version, and onTransferCompleted removes
     * the same index from all three.
     */
    private ArrayList<String> uploadTypeList;
    private ArrayList<String> uploadList;
    private ArrayList<String> newUploadVersionList;
    private String fetchingDirPath;
    /**
     * Target device for the upload; set by scanResponse or, for SRB-33 serials, by startProcess,
     * and cleared in onTransferCompleted so the next file either rescans or takes the bridge
     * device again.
     */
    private BluetoothDevice mSelectedDevice;
    private MessagesModel messagesModel;
    private MessagesModel messagesModelProgress;
    private String messageReplacement;
    /**
     * Set from the file extension in updateFileInfo; when true it overrides mFileType so the file
     * is sent as a zip package.
     */
    private boolean isZipSelected = false;
    /**
     * Name of the file in progress; onTransferCompleted and the 99 percent step look it up in
     * uploadList, so it has to match an entry there.
     */
    private String currentSelectedFileName = "";

    /**
     * Single dialog reference shared by both dialog builders; onDestroy cancels whichever dialog
     * is still showing.
     */
    private Dialog notDFUDialog;

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, the main
     * thread, so scan results posted from the bus reach the views on that thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ServerMessages serverMessages;
            switch (msg.what) {
                case DEVICE_FOUND_UPDATE:
                    mProgressBarSearch.setVisibility(View.GONE);
                    mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_sr_searching_found").getValue());
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AzureDfuActivity", "Device found after DFU scanning.");
                    // Reaching here means mSelectedDevice is set, which uploadFirmware needs for
                    // the device address and name.
                    AzureDfuActivity.this.uploadFirmware();
                    break;

                case DEVICE_NOT_FOUND_:
                    // Clearing the device makes a later pass through updateFileInfo scan again
                    // instead of going straight to the upload.
                    mSelectedDevice = null;
                    mProgressBarSearch.setVisibility(View.VISIBLE);
                    mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_sr_searching").getValue());
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AzureDfuActivity", "Device is not found after DFU scanning.");
                    // A switched-off adapter gets its own message, since no scan can find the
                    // device in that state; either dialog's OK button calls clearAll and closes
                    // the screen.
                    if(!sciterNRFToolbox.getBluetoothAdapter().isEnabled()){
                        serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_turn_bluetooth_on");
                        notInDFUModeDialog(serverMessages.getHeader(), serverMessages.getValue());
                    }else{
                        serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_alert_device_not_found");
                        String str="";
                        // With a stored home screen alias the not-found text is built around that
                        // alias; otherwise the plain device text is shown.
                        if (SecuRemoteSmart.home_screen_device_alias != null) {
                            str = Messages.getAlisWithMessage(false, SecuRemoteSmart.home_screen_device_alias, serverMessages.getValueDevice());
                        } else {
                            str = serverMessages.getValueDevice();
                        }
                        notInDFUModeDialog(serverMessages.getHeader(),str );
                    }

                    break;

            }


        }
    };


    /**
     * Set in onCreate when the launching intent carries the askForFirmwareUpdate key; the prompt
     * dialog is shown at that moment.
     */
    boolean askForFirmwareUpdate = false;
    /**
     * Registered in setGUI. Both handled actions clear hasMoreFiles and re-enter startProcess,
     * which is how the flow resumes after startProcess hands a later file to the over-the-air
     * request.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();


            // Actions are compared case-insensitively; both branches restart the same way, the
            // second only adds log lines.
            if ("com.pelmeren.hickorysmart.ACTION_DFUMODE".equalsIgnoreCase(action)) {
                // Clearing hasMoreFiles first makes startProcess take its upload branch rather
                // than sending the over-the-air request again.
                hasMoreFiles = false;
                startProcess();

            } else if ("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equalsIgnoreCase(action)) {
                ApacheUtils.printDebugLog(Log.WARN, "Deviec Not found go for dfu scan...Azure");
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AzureDfuActivity", "Device not found During normal(OTA) Scan. Now, Go for DFU.");
                hasMoreFiles = false;
                startProcess();
            }

        }
    };

    /**
     * Type string of the file in progress, read from uploadTypeList in startProcess; the value
     * Stack marks hasStackFile.
     */
    private String currentTypeUploading = "";


    /**
     * Queries every column of the Uri stored under EXTRA_URI; onLoadFinished then reads columns by
     * name because their order is not fixed.
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        final Uri uri = args.getParcelable(EXTRA_URI);
        return new CursorLoader(this, uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // On a fresh cursor moveToNext moves to the first row, so only that row is read, and an
        // empty or null cursor falls to the reset branch.
        if (data != null && data.moveToNext()) {
            /*
             * Here we have to check the column indexes by name as we have requested for all. The order may be different.
			 */
            final String fileName = data.getString(data.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));/* 0 DISPLAY_NAME */
            final int fileSize = data.getInt(data.getColumnIndex(MediaStore.MediaColumns.SIZE));/* 1 SIZE */
            String filePath = null;
            // The DATA column can be absent, in which case getColumnIndex returns -1; an empty
            // path leaves mFilePath and mInitFilePath at their previous values.
            final int dataIndex = data.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (dataIndex != -1)
                filePath = data.getString(dataIndex);/* 2 DATA */
            if (!TextUtils.isEmpty(filePath))
                mFilePath = filePath;

            if (!TextUtils.isEmpty(filePath)) {
                mInitFilePath = filePath;
            }
            updateFileInfo(fileName, fileSize);
        } else {

            // No row: the file fields are blanked, paths and Uri cleared and mStatusOk set false,
            // so uploadFirmware will not start.
            mFileNameView.setText(null);
            mFileTypeView.setText(null);
            mFileSizeView.setText(null);
            mFileStatusView.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_dfu_file_status_error").getValue());
            mFilePath = null;
            mInitFilePath = null;
            mFileStreamUri = null;
            mStatusOk = false;
        }
    }

    /**
     * Drops the same file state as an empty load, without writing the error status text.
     */
    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        mFileNameView.setText(null);
        mFileTypeView.setText(null);
        mFileSizeView.setText(null);
        mFilePath = null;
        mInitFilePath = null;
        mFileStreamUri = null;
        mStatusOk = false;
    }

    /**
     * Listener callback from UploadCancelFragment; clearAll disconnects, unregisters and finishes
     * the screen.
     */
    @Override
    public void onCancelUpload() {
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AzureDfuActivity", "Firmware upgrade cancelled callback is called.");
        clearAll();
    }

    /**
     * Classifies the chosen file, shows its name, type and size, then picks the next step: scan
     * for a DFU-mode device when none is selected, or post DEVICE_FOUND_UPDATE at once when one
     * already is.
     */
    private void updateFileInfo(final String fileName, final long fileSize) {

        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AzureDfuActivity", "FirmwareFileName = " + fileName);
        // Keywords are checked in the order App, Bootloader, Stack, so the first match wins:
        // Stack_App.hex gives 4, Bootloader_v2.hex gives 2, and fw.zip, with no keyword, gives 0.
        // Only the three listed spellings of each word match.
        if (fileName != null && !TextUtils.isEmpty(fileName)) {
            currentSelectedFileName = fileName;
            mFileNameView.setText(fileName);
            // File types: 4 application, 2 bootloader, 1 soft device, 0 auto (zip)
            if (fileName.contains("App") || fileName.contains("app") || fileName.contains("APP")) {
                mFileType = 4;
            } else if (fileName.contains("Bootloader") || fileName.contains("bootloader") || fileName.contains("BOOTLOADER")) {
                mFileType = 2;
            } else if (fileName.contains("Stack") || fileName.contains("stack") || fileName.contains("STACK")) {
                mFileType = 1;
            } else {
                mFileType = 0;
            }

            // Maps the type code to the string array index: 1 to 1, 2 to 2, 4 to 3 and 0 to 0, so
            // smart_dfu_file_type needs at least four entries.
            switch (mFileType) {
                case 1:
                    mFileTypeView.setText(getResources().getStringArray(R.array.smart_dfu_file_type)[1]);
                    break;
                case 2:
                    mFileTypeView.setText(getResources().getStringArray(R.array.smart_dfu_file_type)[2]);
                    break;
                case 4:
                    mFileTypeView.setText(getResources().getStringArray(R.array.smart_dfu_file_type)[3]);
                    break;
                case 0:
                    mFileTypeView.setText(getResources().getStringArray(R.array.smart_dfu_file_type)[0]);
                    break;
            }

            // The size goes into smart_dfu_file_size_text; when called from startProcess,
            // File.length() gives 0 for a file that does not exist.
            mFileSizeView.setText(getString(R.string.smart_dfu_file_size_text, fileSize));
            // For Stack_v1.zip this gives zip and sets isZipSelected; an extension other than hex
            // or zip leaves the flag as it was.
            final String extension = MimeTypeMap.getFileExtensionFromUrl(fileName); /* file extension or null */
            if (extension != null && !TextUtils.isEmpty(extension)) {
                mSelectFileTypeButton.setVisibility(View.GONE);
                if (extension.equalsIgnoreCase("hex"))
                    this.isZipSelected = false;
                if (extension.equalsIgnoreCase("zip"))
                    this.isZipSelected = true;
            }

            final boolean statusOk = MimeTypeMap.getFileExtensionFromUrl(fileName).matches(extension);
            // mStatusOk gates uploadFirmware: when false, the DEVICE_FOUND_UPDATE path ends
            // without starting the DFU service.
            mStatusOk = statusOk;
            mFileStatusView.setText(statusOk ? R.string.smart_dfu_file_status_ok : R.string.smart_dfu_file_status_invalid);

            // Without a device the scan starts only when the status is OK; with one, such as the
            // SRB-33 bridge device set in startProcess, the scan is skipped.
            if (mSelectedDevice == null) {
                if (statusOk) {
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AzureDfuActivity", "DFU: Scan started.");

                    checkValidationForLocation();
                }
            } else {
                // The SDK flag and device type are recomputed from the passed serial, as
                // scanDFUModeDevice does before a scan.
                String currentDevice = passedSerialNumber;
                isNewSDKPassing = Utils.isNewSDK(currentDevice, appStorage);
                currentDeviceType = getCurrentDeviceType(currentDevice);
                uiHandler.sendEmptyMessage(DEVICE_FOUND_UPDATE);
            }
        }
    }


    /**
     * Above API 22, location access goes through CheckPermission first, and the scan starts only
     * from onActivityResult under request code 1111; older levels scan at once.
     */
    private void checkValidationForLocation() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent intent = new Intent(this, CheckPermission.class);
            intent.putExtra("permissiontype", "location");
            intent.putExtra("marshmallowlocationcheck", "marshmallowlocationcheck");
            intent.putExtra("marshmallowlocationcheck_scanning", true);
            startActivityForResult(intent, 1111);
        } else {
            scanDFUModeDevice();
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1111:
                // Any result other than RESULT_OK leaves the screen waiting with no scan started.
                if (resultCode == RESULT_OK) {
                    scanDFUModeDevice();
                }
                break;
        }
    }

    /**
     * Views, receivers and the bus subscription are all set up before setFile, because setFile
     * starts the first file at once and updateFileInfo writes to the views and may post to
     * uiHandler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfu);
        // sciterNRFToolbox here and appStorage below are both cast to SecuRemoteSmartApp; it
        // supplies the Bluetooth adapter, bus, folder path and DFU random value used later.
        // BluetoothAdapter.enable only requests the switch and returns before the adapter is on.
        sciterNRFToolbox = (SecuRemoteSmartApp) getApplicationContext();
        if (!sciterNRFToolbox.getBluetoothAdapter().isEnabled())
            sciterNRFToolbox.getBluetoothAdapter().enable();

        appStorage = ((SecuRemoteSmartApp) getApplication());

        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
        messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");

        SecuRemoteSmart.currentActivityContext = this;
        bus = sciterNRFToolbox.provideBus();

        bus.register(this);
        isZipSelected = false;
        currentSelectedFileName = "";
        mSelectedDevice = null;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Local broadcasts from the DFU service (progress and error) go to mDfuUpdateReceiver;
        // onDestroy unregisters it.
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(mDfuUpdateReceiver, Utils.makeDfuUpdateIntentFilter());
        // The notifier service started here is stopped by resetDFUPreference once the upload
        // completes or aborts.
        startService(new Intent(this, ActivityDestroyingNotifierService.class));
        setGUI();

        setFile(this.getIntent());


        Bundle buddle = this.getIntent().getExtras();
        if (buddle != null) {
            // Only the key's presence matters; its value is never read.
            if (buddle.containsKey("askForFirmwareUpdate")) {
                askForFirmwareUpdate = true;
                ApacheUtils.printDebugLog(Log.WARN, "askForFirmwareUpdate=" + "found open dialog");
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AzureDfuActivity", "ask user to do firmware update");
                setAskForFirmwareUpdate("Alert", getString(R.string.msg_firmware_update));
            }
        }
    }

    /**
     * Shows a non-cancelable prompt whose single OK button only dismisses it; unlike
     * notInDFUModeDialog it does not finish the screen.
     */
    private void setAskForFirmwareUpdate(String title, String message) {
        ApacheUtils.printDebugLog(Log.INFO, "setAskForFirmwareUpdate");
        notDFUDialog = new Dialog(AzureDfuActivity.this, R.style.SciterDialog);
        notDFUDialog.setContentView(R.layout.activity_dialog);
        notDFUDialog.setCancelable(false);
        TextView txtTitle = (TextView) notDFUDialog.findViewById(R.id.dialog_title);
        txtTitle.setText(title);
        TextView txtMessage = (TextView) notDFUDialog.findViewById(R.id.dialog_content);
        txtMessage.setText(message);
        Button btnOk = (Button) notDFUDialog.findViewById(R.id.dialog_btn_ok);
        btnOk.setText("Ok");
        LinearLayout ll = (LinearLayout) notDFUDialog.findViewById(R.id.dialog_hide_layout);
        ll.setVisibility(View.GONE);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notDFUDialog.dismiss();

            }
        });
        notDFUDialog.show();
    }

    /**
     * Binds the title bar, where the back label routes to onBackPressed and so to the cancel
     * dialog, and caches the progress and file views that later steps write to.
     */
    private void setGUI() {

        TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
        TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
        TextView txtHelp = (TextView) findViewById(R.id.title_bar_help);


        txtBack.setText(getString(R.string.smart_cancel));
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View views) {
                AzureDfuActivity.this.onBackPressed();
            }
        });
        txtTitle.setText(getString(R.string.smart_firmware_upload));
        txtHelp.setVisibility(View.INVISIBLE);

        mProgressBarSearch = (ProgressBar) findViewById(R.id.progressbar_search);
        mTextProgressBarTxt = (TextView) findViewById(R.id.progressbar_txt);

        mFileNameView = (TextView) findViewById(R.id.file_name);
        mFileTypeView = (TextView) findViewById(R.id.file_type);
        mFileSizeView = (TextView) findViewById(R.id.file_size);
        mFileStatusView = (TextView) findViewById(R.id.file_status);
        mSelectFileTypeButton = (Button) findViewById(R.id.action_file_type_selection);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar_file);
        mTextPercentage = (TextView) findViewById(R.id.textviewProgress);
        final Button uploadButton = (Button) findViewById(R.id.action_upload);
        // The upload button stays hidden; uploads start from the scan result or from
        // updateFileInfo instead.
        uploadButton.setVisibility(View.GONE);

        // Registered on the activity context rather than LocalBroadcastManager; clearAll and
        // onDestroy both unregister it.
        registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
    }


    /**
     * Reads the serial number, folder path and the three parallel lists, then starts the first
     * file; a null intent leaves everything unset.
     */
    private void setFile(Intent data) {
        if (data != null) {
            fetchingDirPath = sciterNRFToolbox.getAskedFolderPath("");
            passedSerialNumber = data.getStringExtra("SerialNumber");
            uploadTypeList = data.getStringArrayListExtra("UploadTypeList");
            uploadList = data.getStringArrayListExtra("UploadList");
            newUploadVersionList = data.getStringArrayListExtra("NewUploadVersionList");
            ApacheUtils.printDebugLog(Log.VERBOSE, "fetchingDirPath: " + fetchingDirPath);
            ApacheUtils.printDebugLog(Log.VERBOSE, "passedSerialNumber: " + passedSerialNumber);
            ApacheUtils.printDebugLog(Log.VERBOSE, "UploadTypeList: " + uploadTypeList);
            ApacheUtils.printDebugLog(Log.VERBOSE, "uploadList: " + uploadList);
            ApacheUtils.printDebugLog(Log.VERBOSE, "newUploadVersionList: " + newUploadVersionList);
            // startProcess calls startsWith on passedSerialNumber and reads the lists, so the
            // intent needs the SerialNumber extra and the list extras.
            startProcess();


        }
    }

    /**
     * Chooses the next file and either starts it or, when more files remain and no Stack file has
     * been sent, asks the connected device for over-the-air mode instead.
     */
    private void startProcess() {
        // SRB-33 serials take the bridge device from the application object, so updateFileInfo
        // skips scanning; if that device is null the scan path runs as for other serials.
        if (passedSerialNumber.startsWith("SRB-33")) {
            mSelectedDevice = sciterNRFToolbox.getBridgeDFUDevice();
        }
        // Example: types [App, Stack] give position 1 and label Softdevice; [App, Bootloader] give
        // 1 and Bootloader; [App] gives 0 and Application.
        int positionToGetFile = getUploadFilePosition();

        // The upload branch runs unless hasMoreFiles is true and hasStackFile false. After a Stack
        // file completes, the next file uploads at once; after a Bootloader file with no earlier
        // Stack, the else branch runs and the gatt receiver later clears hasMoreFiles and calls
        // back here.
        if (!(hasMoreFiles && (!hasStackFile))) {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AzureDfuActivity", "DFU: Start Uploading.");

            currentTypeUploading = uploadTypeList.get(positionToGetFile);
            currentSelectedFileName = uploadList.get(positionToGetFile);
            // Once set, hasStackFile lets later files on this screen skip the over-the-air
            // request.
            if (currentTypeUploading.equalsIgnoreCase("Stack")) {
                hasStackFile = true;
            }
            ApacheUtils.printDebugLog(Log.INFO, "currentTypeUploading " + currentTypeUploading + " " + currentSelectedFileName);
            // The file is looked up by name in the folder from getAskedFolderPath; Uri.fromFile
            // gives a file scheme, so the path branch below runs.
            File fileToBeUpload = new File(fetchingDirPath, currentSelectedFileName);
            Uri uri = Uri.fromFile(fileToBeUpload);
            if (uri != null && uri.getScheme().equals("file")) {
                final String path = uri.getPath();
                final File file = new File(path);
                mFilePath = path;
                mInitFilePath = path;
                updateFileInfo(file.getName(), file.length());
            }

        } else {
            // With no BDA instance no request is sent and the screen waits; the request is also
            // skipped while isLocalOpeRunning reports true.
            if (SecuRemoteSmart.BDA != null) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AzureDfuActivity", "DFU: OTA at Azzure.");
                if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                    SecuRemoteSmart.BDA.deviceIsReadyForCommunication("OvertheAirUpdate", null);
                }

            }
        }
    }

    /**
     * Picks the index by priority Stack, then Bootloader, then App, and sets the label shown in
     * the Uploading text; indexOf finds the first entry of that type, and a null list returns 0.
     */
    private int getUploadFilePosition() {
        int result = 0;
        if (uploadTypeList != null) {
            if (uploadTypeList.contains("Stack")) {
                messageReplacement = "Softdevice";
                result = uploadTypeList.indexOf("Stack");
                isStackUploaded = true;
            } else if (uploadTypeList.contains("Bootloader")) {
                messageReplacement = "Bootloader";
                result = uploadTypeList.indexOf("Bootloader");
            } else {
                messageReplacement = "Application";
                result = uploadTypeList.indexOf("App");
            }
        }
        return result;
    }

    /**
     * Set by onTransferCompleted when files remain, and cleared by the gatt receiver before it
     * re-enters startProcess.
     */
    private boolean hasMoreFiles = false;
    /**
     * Set when a Stack file starts; from then on startProcess uploads the remaining files
     * directly.
     */
    private boolean hasStackFile = false;

    //For Stack Upload
    private boolean isStackUploaded = false;

    /**
     * Both are recomputed from a serial before each scan and before a direct upload in
     * updateFileInfo.
     */
    private boolean isNewSDKPassing = false;
    private int currentDeviceType = 0;

    /**
     * Maps a serial prefix to a numeric device type and also stores it in currentDeviceType.
     * Prefixes are tested top to bottom, so the first match wins; a blank or unmatched serial
     * gives 0. Example: SRD-11-A gives 34.
     */
    private int getCurrentDeviceType(String currentDevice) {
        currentDeviceType = 0;
        if (currentDevice.trim().length() > 0) {
            if (currentDevice.startsWith("RASBB")) {
                currentDeviceType = 15;
            } else if (currentDevice.startsWith("DOOR")) {
                currentDeviceType = 18;
            } else if (currentDevice.startsWith("DEVKIT")) {
                currentDeviceType = 20;
            } else if (currentDevice.startsWith("SRB-44")) {
                currentDeviceType = 21;
            } else if (currentDevice.startsWith("SRB-33")) {
                currentDeviceType = 22;
            } else if (currentDevice.startsWith("PAD")) {
                currentDeviceType = 23;
            } else if (currentDevice.startsWith("SRS-00")) {
                currentDeviceType = 24;
            } else if (currentDevice.startsWith("SRP-00")) {
                currentDeviceType = 25;
            } else if (currentDevice.startsWith("SRP-01")) {
                currentDeviceType = 26;
            } else if (currentDevice.startsWith("SRD-01")) {
                currentDeviceType = 27;
            } else if (currentDevice.startsWith("SRS-01")) {
                currentDeviceType = 28;
            } else if (currentDevice.startsWith("SRL-01")) {
                currentDeviceType = 29;
            } else if (currentDevice.startsWith("SRG-01")) {
                currentDeviceType = 30;
            } else if (currentDevice.startsWith("SRE-01")) {
                currentDeviceType = 19;
            } else if (currentDevice.startsWith("SRI-01")) {
                currentDeviceType = 31;
            } else if (currentDevice.startsWith("PDQ-00")) {
                currentDeviceType = 33;
            } else if (currentDevice.startsWith("SRD-11")) {
                currentDeviceType = 34;
            } else if (currentDevice.startsWith("SRD-22")) {
                currentDeviceType = 35;
            } else if (currentDevice.startsWith("SRD-33")) {
                currentDeviceType = 36;
            } else if (currentDevice.startsWith("SRE-02")) {
                currentDeviceType = 37;
            } else if (currentDevice.startsWith("SAF-11")) {
                currentDeviceType = 38;
            } else if (currentDevice.startsWith("SAF-22")) {
                currentDeviceType = 39;
            }
        }
        return currentDeviceType;
    }


    /**
     * Starts BLEScanService in DFU mode with scan settings derived from the serial; if a scan
     * service is already running it is stopped and, 100 ms later, started again for the stored
     * home screen device name.
     */
    private void scanDFUModeDevice() {

        boolean isBleScanService = sciterNRFToolbox.isServiceRunning(BLEScanService.class);
        if (!isBleScanService) {
            String currentDevice =passedSerialNumber;
            isNewSDKPassing = Utils.isNewSDK(currentDevice, appStorage);
            currentDeviceType = getCurrentDeviceType(currentDevice);
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AzureDfuActivity", "Passed Scan ServiceUUID = " + Utils.getDFUScanUuidStr(currentDevice, appStorage));
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AzureDfuActivity", "Random Number = " + sciterNRFToolbox.getDfuRandom());
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AzureDfuActivity", "is Random Check? = " + Utils.isRandomCheck(currentDevice, appStorage));

            bleScanServiceIntent = new Intent(this, BLEScanService.class);
            // This path passes an empty SerialNumber, while the restart path below passes the
            // stored device name.
            bleScanServiceIntent.putExtra("SerialNumber", "");
            bleScanServiceIntent.putExtra("isDFU", true);
            bleScanServiceIntent.putExtra("isNrf52", Utils.isNrf2Device(currentDevice));
            bleScanServiceIntent.putExtra("PassedScanServiceUUID", Utils.getDFUScanUuidStr(currentDevice, appStorage));
            bleScanServiceIntent.putExtra("RandomNumber", sciterNRFToolbox.getDfuRandom());
            bleScanServiceIntent.putExtra("isRandomCheck", Utils.isRandomCheck(currentDevice, appStorage));
            startService(bleScanServiceIntent);
        } else {
            ApacheUtils.printDebugLog(Log.WARN, "BleScan service already running");
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AzureDfuActivity", "BLEScan service is already running.");
            // The running scan may have been started elsewhere, so this activity may not hold its intent yet
            stopService(bleScanServiceIntent != null ? bleScanServiceIntent : new Intent(this, BLEScanService.class));
            // The restart runs 100 ms after stopService, on a Handler bound to the main thread; if
            // no home screen device name is stored, no new scan is started.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences pref = getSharedPreferences("ISSKEY-prefs", Context.MODE_PRIVATE);
                    String currentDevice=pref.getString("home_screen_device_name", "");
                    if(currentDevice!=null && currentDevice.length()>0){
                        isNewSDKPassing = Utils.isNewSDK(currentDevice, appStorage);
                        currentDeviceType = getCurrentDeviceType(currentDevice);

                        bleScanServiceIntent = new Intent(AzureDfuActivity.this, BLEScanService.class);
                        bleScanServiceIntent.putExtra("SerialNumber", currentDevice);
                        bleScanServiceIntent.putExtra("isDFU", true);
                        bleScanServiceIntent.putExtra("isNrf52", Utils.isNrf2Device(currentDevice));
                        bleScanServiceIntent.putExtra("PassedScanServiceUUID", Utils.getDFUScanUuidStr(currentDevice, appStorage));
                        bleScanServiceIntent.putExtra("RandomNumber", sciterNRFToolbox.getDfuRandom());
                        bleScanServiceIntent.putExtra("isRandomCheck", Utils.isRandomCheck(currentDevice, appStorage));
                        startService(bleScanServiceIntent);

                    }



                }
            }, 100);

        }
    }

    /**
     * Otto subscriber registered in onCreate: status 1 carries the found device, while any other
     * status or a null event leads to the not-found dialog. Both hand off to uiHandler so view
     * changes happen on the main thread.
     */
    @Subscribe
    public void scanResponse(ScanResponse scanResponse) {
        if (scanResponse != null) {
            ApacheUtils.printDebugLog(Log.WARN, "At scanResponse " + scanResponse.getStatus());
            if (scanResponse.getStatus() == 1) {
                try {
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AzureDfuActivity", "DFU: Device found.");

                    mSelectedDevice = scanResponse.getBluetoothDevice();
                    // An exception while reading the device is caught and logged, in which case no
                    // message is posted.
                    uiHandler.sendEmptyMessage(DEVICE_FOUND_UPDATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                uiHandler.sendEmptyMessage(DEVICE_NOT_FOUND_);
            }
        } else {
            uiHandler.sendEmptyMessage(DEVICE_NOT_FOUND_);
        }
    }


    /**
     * Turns DFU progress codes into UI: negative values are states handled by the cases below, and
     * other values are percentages or, with error set, an error code.
     */
    private void updateProgressBar(final int progress, final int part, final int total, final boolean error) {
        switch (progress) {
            case -1: // connecting
                mProgressBar.setIndeterminate(true);
                mTextPercentage.setText(getString(R.string.smart_progress, 0));
                mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_dfu_status_connecting").getValue());
                break;
            case -2: // starting
                mProgressBar.setIndeterminate(true);
                mTextPercentage.setText(getString(R.string.smart_progress, 0));
                mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_dfu_status_starting").getValue());
                break;
            case -3: // switching to DFU mode
                mProgressBar.setIndeterminate(true);
                mTextPercentage.setText(getString(R.string.smart_progress, 0));
                mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_dfu_status_switching_to_dfu").getValue());
                break;
            case -4: // validating
                mProgressBar.setIndeterminate(true);
                mTextPercentage.setText(getString(R.string.smart_progress, 0));
                mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_dfu_status_validating").getValue());
                break;
            case -5: // disconnecting
                mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_dfu_status_disconnecting").getValue());
                break;
            case -6: // completed
                // 500 ms after the broadcast, the notifier service is stopped, onTransferCompleted
                // starts the next file or shows success, and notification 283 is cancelled.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AzureDfuActivity", "Transfer completed: Firmware upgrade completed successfully.");

                        resetDFUPreference();

                        onTransferCompleted();
                        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(283);

                    }
                }, 500);
                break;
            case -7: // aborted
                // 200 ms after the broadcast, the notifier service is stopped, the cancel text is
                // shown, the notification is cancelled and clearAll finishes the screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AzureDfuActivity", "Firmware Upgrade aborted.");
                        resetDFUPreference();
                        onUploadCanceled();
                        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(283);
                        clearAll();
                    }
                }, 200);

                break;
            default:
                // progress is in range 0..100, or an error code
                mProgressBarSearch.setVisibility(View.INVISIBLE);
                mTextProgressBarTxt.setText(String.format("Uploading %s...", messageReplacement));
                mProgressBar.setIndeterminate(false);

                if (error) {
                    showErrorMessage(progress);
                } else {
                    mProgressBar.setProgress(progress);
                    mTextPercentage.setText(getString(R.string.smart_progress, progress));
                    // At 99 the bar and text jump to 100 and the stored software revision is
                    // updated for the file just sent; the index is read from uploadList before
                    // onTransferCompleted removes that entry.
                    if (progress == 99) {
                        mProgressBar.setProgress(progress + 1);
                        mTextPercentage.setText(getString(R.string.smart_progress, progress + 1));
                        int positionToDelete = uploadList.indexOf(currentSelectedFileName);
                        String currentVersion = appStorage.getDbhelper().getDeviceSoftwareProperties(passedSerialNumber, "softwareRevision");
                        String updatedVersion = newUploadVersionList.get(positionToDelete);
                        String fileType = uploadTypeList.get(positionToDelete);
                        updateSoftwareVer(currentVersion, updatedVersion, fileType);
                    }

                }
                break;
        }
    }

    /**
     * Deletes the uploaded file, drops its entry from the three lists, then either starts the next
     * file with hasMoreFiles set or, when no versions remain, clears the UI and shows the success
     * dialog; any exception also ends in that dialog.
     */
    private void onTransferCompleted() {

        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_firmware_upgrade_successfully");
        try {
            mSelectedDevice = null;
            File fileToBeUpload = new File(fetchingDirPath, currentSelectedFileName);
            if (fileToBeUpload != null && fileToBeUpload.exists()) {
                fileToBeUpload.delete();
            }

            // uploadList is edited last because the two removals before it look up the index
            // there; removing it first would make indexOf return -1 and remove(-1) throw.
            uploadTypeList.remove(uploadList.indexOf(currentSelectedFileName));
            newUploadVersionList.remove(uploadList.indexOf(currentSelectedFileName));
            uploadList.remove(uploadList.indexOf(currentSelectedFileName));
            // The version list decides whether files remain, so the three lists must stay the same
            // length. Example: [App, Stack] after the Stack file leaves [App] for one more pass.
            if (newUploadVersionList != null && newUploadVersionList.size() > 0) {

                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AzureDfuActivity", "Firmware upgrade: Uploading next file.");
                mProgressBar.setIndeterminate(false);
                mProgressBar.setProgress(0);

                mTextPercentage.setText(getString(R.string.smart_progress, 0));

                mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_sr_firmware_uploading").getValue());
                hasMoreFiles = true;
                startProcess();
            } else {
                // Last file done: isStackUploaded is reset and clearUI(true, 0) shows the uploaded
                // text before the dialog, whose OK button finishes the screen.
                isStackUploaded = false;
                clearUI(true, 0);
                notInDFUModeDialog(serverMessages.getHeader(), serverMessages.getValue());
            }
        } catch (Exception exc) {
            ApacheUtils.printDebugLog(Log.WARN, "exce " + exc.getMessage());
            notInDFUModeDialog(serverMessages.getHeader(), serverMessages.getValue());
        }
    }

    /**
     * Code 0 keeps the cancel text from being replaced by the aborted text in clearUI.
     */
    public void onUploadCanceled() {

        clearUI(false, 0);
    }

    /**
     * A positive error code makes clearUI show the aborted text; the dialog that follows closes
     * the screen on OK.
     */
    private void showErrorMessage(final int code) {
        clearUI(false, code);
        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_firmware_error");
        notInDFUModeDialog(serverMessages.getHeader(), serverMessages.getValue());
    }

    /**
     * Hides both progress views and clears the file state. clearDevice chooses between the
     * uploaded text and the cancel text, and in the cancel case a code above 0 replaces it with
     * the aborted text. mStatusOk ends false, so uploadFirmware will not start until a new file is
     * set.
     */
    private void clearUI(final boolean clearDevice, final int code) {
        if (clearDevice) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mTextPercentage.setVisibility(View.INVISIBLE);
            mSelectedDevice = null;
            mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_sr_firmware_uploaded").getValue());
            mProgressBarSearch.setVisibility(View.INVISIBLE);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
            mTextPercentage.setVisibility(View.INVISIBLE);
            mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_sr_firmware_upload_cancel").getValue());
            if (code > 0) {
                mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_dfu_aborted").getValue());
            }
            mProgressBarSearch.setVisibility(View.INVISIBLE);
        }
        mFileNameView.setText(null);
        mFileTypeView.setText(null);
        mFileSizeView.setText(null);
        mFileStatusView.setText(null);
        mFilePath = null;
        mInitFilePath = null;
        mFileStreamUri = null;
        mStatusOk = false;

    }


    /**
     * Stops the activity destroying notifier service if it is running.
     */
    private void resetDFUPreference() {
        if (sciterNRFToolbox.isServiceRunning(ActivityDestroyingNotifierService.class)) {
            stopService(new Intent(AzureDfuActivity.this, ActivityDestroyingNotifierService.class));
        }
    }

    /**
     * Starts the DFU service for mSelectedDevice with the current file unless DfuServiceLocal is
     * already running or mStatusOk is false; mSelectedDevice must be non-null when this runs.
     */
    private void uploadFirmware() {
        if (isDfuServiceRunning()) {
            ApacheUtils.printDebugLog(Log.WARN, "DFU service already running");
        } else {
            if (mStatusOk) {
                showProgressBar();
                final boolean keepBond = preferences.getBoolean("settings_keep_bond", false);
                final boolean forceDfu = preferences.getBoolean("assume_dfu", false);
                // Packet receipt notifications default to on only below Android M (API 23); a
                // stored no_of_packet that is not a number, such as abc, falls back to 12.
                final boolean enablePRNs = preferences.getBoolean("packet_enable", Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
                final String value = preferences.getString("no_of_packet", String.valueOf(12));
                int numberOfPackets = 12;
                try {
                    numberOfPackets = Integer.parseInt(value);
                } catch (final NumberFormatException e) { /* do nothing */ }
                // The initiator takes the selected device's address and name plus the bond,
                // force-DFU and notification settings read above; nothing is sent until start()
                // below.
                final DfuServiceInitiator starter = new DfuServiceInitiator(mSelectedDevice.getAddress())
                        .setDeviceName(mSelectedDevice.getName())
                        .setKeepBond(keepBond)
                        .setForceDfu(forceDfu)
                        .setPacketsReceiptNotificationsEnabled(enablePRNs)
                        .setPacketsReceiptNotificationsValue(numberOfPackets)
                        .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                        .setDisableNotification(false);

                // Serials for which Utils.isNrf2Device is true get secure DFU characteristic
                // UUIDs, others legacy ones; both use the service UUID from Utils.getDFUScanUuid.
                if (Utils.isNrf2Device(passedSerialNumber))
                    starter.setCustomUuidsForSecureDfu(Utils.getDFUScanUuid(passedSerialNumber, appStorage), Utils.DEFAULT_DFU_CONTROL_POINT_UUID_SECURE, Utils.DEFAULT_DFU_PACKET_UUID_SECURE);
                else
                    starter.setCustomUuidsForLegacyDfu(Utils.getDFUScanUuid(passedSerialNumber, appStorage), Utils.DEFAULT_DFU_CONTROL_POINT_UUID_LEGACY, Utils.DEFAULT_DFU_PACKET_UUID_LEGACY, Utils.DEFAULT_DFU_VERSION_UUID_LEGACY);

                // A zip selection overrides the name-based type, so App_v2.zip, typed 4 by name,
                // is still sent through setZip.
                if (isZipSelected)
                    mFileType = 0;

                if (mFileType == 0) {
                    starter.setZip(mFileStreamUri, mFilePath);
                } else {
                    starter.setBinOrHex(mFileType, mFileStreamUri, mFilePath).setInitFile(mInitFileStreamUri, mInitFilePath);
                }
                // DfuServiceLocal runs the transfer; its progress and errors come back through
                // mDfuUpdateReceiver.
                starter.start(AzureDfuActivity.this, DfuServiceLocal.class);
            }
        }
    }

    /**
     * Makes sure that the {@link DfuServiceLocal} is not already running.
     *
     * @return true if service is running, otherwise false
     */
    private boolean isDfuServiceRunning() {
        // Walks the running services and returns true at the first one whose class name equals
        // DfuServiceLocal.
        final ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        final Iterator<ActivityManager.RunningServiceInfo> iter = manager.getRunningServices(Integer.MAX_VALUE).iterator();
        while (iter.hasNext()) {
            final ActivityManager.RunningServiceInfo service = iter.next();
            if (DfuServiceLocal.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Writes the new version into the stored softwareRevision hex string at the slot for the file
     * type, then broadcasts ACTION_FIRMWARE_SERVICE; nothing happens when no current revision is
     * stored.
     */
    public void updateSoftwareVer(String currentSoftwareVer, String newSoftwareVer, String fileType) {
        if (currentSoftwareVer != null && currentSoftwareVer.length() > 0) {

            currentSoftwareVer = Utils.padIt(currentSoftwareVer);
            ApacheUtils.printDebugLog(Log.WARN, "AzureDfuActivity" + " currentSoftwareVer " + currentSoftwareVer + " newSoftwareVer " + newSoftwareVer + " file type " + fileType);


            if (currentSoftwareVer != null && currentSoftwareVer.length() > 0) {
                if (fileType.contains("App") || fileType.contains("app") || fileType.contains("APP")) {
                    // App: the first 16 characters are replaced by the hex form of the new version
                    // and everything from index 16 on is kept, so the padded string must have at
                    // least 16 characters.
                    currentSoftwareVer = Utils.asciiToHex(newSoftwareVer) + currentSoftwareVer.substring(16, currentSoftwareVer.length());
                    appStorage.getDbhelper().insertDeviceProperties("softwareRevision", passedSerialNumber, 1, currentSoftwareVer.trim());
                } else if (fileType.contains("Bootloader") || fileType.contains("bootloader") || fileType.contains("BOOTLOADER")) {
                    // Bootloader: SRB-33 and SRB-44 serials replace characters 32 to 47, other
                    // serials 16 to 31. A Stack type matches neither branch, so nothing is stored,
                    // but the broadcast below still goes out.
                    if (passedSerialNumber.startsWith("SRB-33") || passedSerialNumber.startsWith("SRB-44")) {
                        currentSoftwareVer = currentSoftwareVer.substring(0, 32) + Utils.asciiToHex(newSoftwareVer) + currentSoftwareVer.substring(48, currentSoftwareVer.length());

                    } else {
                        currentSoftwareVer = currentSoftwareVer.substring(0, 16) + Utils.asciiToHex(newSoftwareVer) + currentSoftwareVer.substring(32, currentSoftwareVer.length());

                    }
                    appStorage.getDbhelper().insertDeviceProperties("softwareRevision", passedSerialNumber, 1, currentSoftwareVer.trim());
                }
                ApacheUtils.printDebugLog(Log.WARN, "after marge software in hex " + currentSoftwareVer.trim());
                Intent intent = new Intent();
                intent.setAction("com.pelmeren.hickorysmart.ACTION_FIRMWARE_SERVICE");
                sendBroadcast(intent);

            }
        }
    }

    /**
     * Registered on LocalBroadcastManager in onCreate; matches the DFU library's progress and
     * error actions and feeds updateProgressBar on the main thread.
     */
    private final BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)) {
                // When the extras are missing, progress defaults to 0 and both part values to 1.
                final int progress = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
                final int currentPart = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT", 1);
                final int totalParts = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL", 1);

                updateProgressBar(progress, currentPart, totalParts, false);
            } else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)) {
                // The error code travels in the same data extra; error true sends it to
                // showErrorMessage through the default branch.
                final int error = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
                updateProgressBar(error, 0, 0, true);
                // We have to wait a bit before canceling notification. This is called before DfuService creates the last notification.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // cancel the DFU notification
                        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(283);
                    }
                }, 200);
            }
        }
    };


    /**
     * Back press lands here: the service is asked to pause, then UploadCancelFragment is shown,
     * and its onCancelUpload callback ends the screen.
     */
    private void showUploadCancelDialog() {
        // Ask the service to pause the upload while the user decides
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.sendBroadcast(new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION").putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", 0));

        final UploadCancelFragment fragment = UploadCancelFragment.getInstance();
        fragment.show(getFragmentManager(), "DfuActivity");
    }

    private void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
        mTextPercentage.setVisibility(View.VISIBLE);
        mTextPercentage.setText(null);
    }

    /**
     * Non-cancelable message dialog whose OK button closes the screen through clearAll; used for
     * the not-found, Bluetooth-off, error and success messages.
     */
    private void notInDFUModeDialog(String title, String message) {
        notDFUDialog = new Dialog(AzureDfuActivity.this, R.style.SciterDialog);
        notDFUDialog.setContentView(R.layout.activity_dialog);
        notDFUDialog.setCancelable(false);
        TextView txtTitle = (TextView) notDFUDialog.findViewById(R.id.dialog_title);
        TextView txtMessage = (TextView) notDFUDialog.findViewById(R.id.dialog_content);
        Button btnOk = (Button) notDFUDialog.findViewById(R.id.dialog_btn_ok);
        LinearLayout ll = (LinearLayout) notDFUDialog.findViewById(R.id.dialog_hide_layout);
        ll.setVisibility(View.GONE);
        txtTitle.setText(title);
        txtMessage.setText(message);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notDFUDialog.cancel();

                clearAll();
            }
        });
        notDFUDialog.show();
    }

    /**
     * Back never finishes the screen directly; it always goes through the cancel dialog.
     */
    @Override
    public void onBackPressed() {
        showUploadCancelDialog();
    }

    /**
     * Tears down the session: clears the static DFU flag and scan permission, disconnects any BDA
     * connection and stops its scan, unregisters the gatt receiver and cancels the notification.
     * Exceptions are swallowed so that finish is reached.
     */
    private void clearAll() {
        BLEScanService.isDFU = false;
        appStorage.setScanAllow(false);
        try {
            if (SecuRemoteSmart.BDA != null) {
                SecuRemoteSmart.BDA.performDisconnectBLE(true);
                // The disconnect-timer broadcast goes out 250 ms after the disconnect call, on a
                // Handler bound to the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SecuRemoteSmart.BDA.broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
                    }
                }, 250);
                SecuRemoteSmart.BDA.scanDeviceObject(false, false);
                SecuRemoteSmart.BDA.isConnectUsingSRO = false;
            }

            if (mGattUpdateReceiver != null) {
                unregisterReceiver(mGattUpdateReceiver);
            }
            final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(283);
        } catch (IllegalArgumentException exc) {
        } catch (Exception exc) {
        }
        // finish leads to onDestroy, which unregisters the local receiver and the bus
        // subscription.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // After clearAll the gatt receiver is already unregistered; the IllegalArgumentException
        // that unregisterReceiver throws for it is caught below.
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        if (mDfuUpdateReceiver != null)
            manager.unregisterReceiver(mDfuUpdateReceiver);

        // Dismiss the dialog if it is still showing
        if (notDFUDialog != null && notDFUDialog.isShowing()) {
            notDFUDialog.cancel();
        }
        try {
            if (bus != null)
                bus.unregister(this);
            if (mGattUpdateReceiver != null) {
                unregisterReceiver(mGattUpdateReceiver);
            }
        } catch (IllegalArgumentException exc) {
        } catch (Exception exc) {
        }
    }
}
