/*
 * Drives a firmware upgrade for the current home-screen device, from receiving a firmware file to
 * reporting the result. setFile reads the launching intent and reaches updateFileInfo either
 * directly, through a MediaStore cursor loader, or by unzipping an archive. updateFileInfo checks
 * that the file name fits the device name and asks for storage permission. It then either sends a
 * prebuilt packet over the shared SecuRemoteSmart.BDA connection, or sends an over-the-air
 * command, scans for the device in DFU mode and starts DfuServiceLocal through
 * DfuServiceInitiator. Progress arrives through two broadcast receivers and an event-bus scan
 * callback, and updateProgressBar turns it into UI states. Every outcome ends in a non-cancelable
 * dialog whose OK button runs clearAll, which releases the connection, receivers and scanner and
 * then finishes the activity.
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
import android.graphics.PorterDuff;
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
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.PelmerenDeviceActor;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.GeoConstants;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.dfus.fragments.UploadCancelFragment;
import com.pelmeren.securemotesmartapp.main.CheckPermission;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.main.SplashScreen;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.wrappers.ScanResponse;
import com.squareup.otto.Subscribe;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This activity is to show firmware upgrades
 */
public class DfuActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, UploadCancelFragment.CancelFragmentListener {
    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate; the two methods must use
     * the same key for each value.
     */
    private static final String DATA_STATUS = "status";
    private static final String DATA_FILE_PATH = "file_path";
    private static final String DATA_FILE_STREAM = "file_stream";
    private static final String DATA_FILE_TYPE = "file_type";
    private static final String DATA_DEVICE = "device";

    /**
     * Message codes for uiHandler. scanResponse sends one of them after a DFU scan, so the UI work
     * runs on the main looper whatever thread delivers the scan result.
     */
    private static final int DEVICE_FOUND_UPDATE = 1;
    private static final int DEVICE_HANDLER_STOP_DFU_SCAN = 2;

    private TextView mFileStatusView, mFileNameView, mFileTypeView, mFileSizeView;
    private Button mSelectFileTypeButton;

    /**
     * Set by updateFileInfo to 0, 1, 2 or 4, and forced to 0 in uploadFirmware when a zip was
     * picked. It decides between setZip and setBinOrHex.
     */
    private int mFileType;
    private String mFilePath;
    private Uri mFileStreamUri;
    /**
     * Init-file path and stream for the bin/hex upload path. They are set only by setFile, and
     * every reset path clears them together with mFilePath and mFileStreamUri.
     */
    private String mInitFilePath;
    private Uri mInitFileStreamUri;

    private ProgressBar mProgressBar, mProgressBarSearch;
    private TextView mTextPercentage, mTextProgressBarTxt;
    private BluetoothDevice mSelectedDevice;
    /**
     * True once updateFileInfo accepts the file's extension. uploadFirmware refuses to start and
     * shows a toast while it is false.
     */
    private boolean mStatusOk;
    public SecuRemoteSmartApp appStorage;
    private SharedPreferences preferences;
    private boolean isNewSDKPassing = false;
    private boolean isPadDevice = false;
    private MessagesModel messagesModel, messagesModelProgress;

    /**
     * Created on the main thread as a field initializer, so its messages run on the main looper.
     * handleFinish sets it to null, which makes scanResponse drop any scan result that arrives
     * after the activity has started to close.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DEVICE_FOUND_UPDATE:
                    mProgressBarSearch.setVisibility(View.INVISIBLE);
                    // A device was found in DFU mode, so the upload starts right away. The found
                    // device was stored in mSelectedDevice by scanResponse before this message was
                    // sent.
                    mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_sr_searching_found").getValue());
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DfuActivity", "Device Found From DFU Scan. Now, Go for Upload.");
                    uploadFirmware();
                    break;
                case DEVICE_HANDLER_STOP_DFU_SCAN:
                    // Removes any queued duplicate of this message so the not-found dialog is
                    // built only once.
                    if (uiHandler.hasMessages(DEVICE_HANDLER_STOP_DFU_SCAN)) {
                        uiHandler.removeMessages(DEVICE_HANDLER_STOP_DFU_SCAN);
                    }
                    mSelectedDevice = null;
                    mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_dfu_aborted").getValue());
                    mProgressBarSearch.setVisibility(View.INVISIBLE);
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DfuActivity", "Device not found even after DFU scan.");
                    // Picks the message for the failed scan: a request to turn Bluetooth on when
                    // the adapter is off, otherwise a device-not-found text that includes the
                    // home-screen alias when one is set.
                    if (!appStorage.getBluetoothAdapter().isEnabled()) {
                        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_turn_bluetooth_on");
                        notInDFUModeDialog(serverMessages.getHeader(), serverMessages.getValue());
                    } else {
                        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_alert_device_not_found");
                        String msg1;
                        if (SecuRemoteSmart.home_screen_device_alias != null) {
                            msg1 = Messages.getAlisWithMessage(false, SecuRemoteSmart.home_screen_device_alias, serverMessages.getValueDevice());
                        } else {
                            msg1 = serverMessages.getValueDevice();
                        }
                        notInDFUModeDialog(serverMessages.getHeader(), msg1);
                    }
                    break;
            }
        }
    };
    /**
     * Text put in place of $TYPE$ in the uploading status line. updateFileInfo sets it together
     * with mFileType.
     */
    private String messageReplacement;
    /**
     * Name of the home-screen device, read from preferences in onCreate with an empty default. It
     * drives file validation, the device type, the DFU scan parameters and the service UUIDs.
     */
    public String DeviceSerialNumber = "";
    public boolean isLPCFirmware = false;
    private ArrayList<String> uploadTypeList;
    private ArrayList<String> newUploadVersionList;
    private boolean isZipSelected = false;
    /**
     * Packet that gotoFirmwareUpgrade sends on the LPC path. updateFileInfo replaces it with the
     * built header and CRC, and gotoFirmwareUpgrade sets it to null after handing it off.
     */
    byte[] firmwareData = new byte[10];
    /**
     * Receiver registered with the platform in setGUI. It carries LPC transfer progress and the
     * results of the over-the-air step that comes before the DFU scan.
     */
    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.pelmeren.hickorysmart.ACTION_NOTIFY_DATA_CONSTANT".equalsIgnoreCase(action)) {
                String mData = "";
                // The progress value comes as a string extra and is parsed as an integer. An empty
                // or missing extra skips the update, and a non-numeric one throws from parseInt.
                if (intent.getStringExtra("progress_data") != null) {
                    mData = intent.getStringExtra("progress_data");
                }
                if (mData != null && mData.length() > 0) {
                    updateProgressBar(Integer.parseInt(mData), 0, 0, false);
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_DFUMODE".equalsIgnoreCase(action)) {
                // The device answered the over-the-air command. The shared timer is cancelled, and
                // after six seconds the flow goes on to the location check and the DFU-mode scan.
                if (Utils.getTimer() != null) {
                    Utils.getTimer().cancel();
                }
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DfuActivity", "Device Found After OTA. Now, Go for DFU scan.");
                        checkValidationForLocation();
                    }
                }, 6000);
            } else if ("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equalsIgnoreCase(action)) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DfuActivity", "Device not found during normal(OTA) Scan. Now, go for DFU-Email.");
                // The device could not be reached in a normal scan. The stored DFU random value is
                // set to 99999, which scanDFUModeDevice passes to DFUScanner, and the DFU scan
                // follows after two seconds.
                appStorage.setDfuRandom(99999);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        checkValidationForLocation();
                    }
                }, 2000);
            } else if ("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG".equals(action) || "com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
                appStorage.isLPCFirmwareUpgrade = false;
                // An error or disconnect while a DFU scan is running is ignored; the scan result
                // through scanResponse decides the outcome instead. Otherwise the DFU service is
                // stopped and the activity closes after 200 ms.
                if (!isScanningRunning) {
                    if (isDfuServiceRunning()) {
                        stopService(new Intent(DfuActivity.this, DfuServiceLocal.class));
                    }
                    mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_dfu_aborted").getValue());
                    mProgressBarSearch.setVisibility(View.INVISIBLE);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            clearAll();
                        }
                    }, 200);
                }
            }
        }
    };


    /**
     * True from scanDFUModeDevice until scanResponse runs. mGattUpdateReceiver checks it so that
     * it does not abort during a scan.
     */
    public boolean isScanningRunning = false;

    Intent dfuService;
    public DFUScanner dfuScanner;
    /**
     * Type code from getCurrentDeviceType, kept as a field because that method writes it directly.
     */
    private int currentDeviceType = 0;


    /**
     * Dfu service listener.
     */
    private final BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            try {
                // Progress events from the DFU service. Missing part extras default to part 1 of
                // 1, so a single-part upload reports the same way.
                if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)) {
                    final int progress = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
                    final int currentPart = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT", 1);
                    final int totalParts = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL", 1);
                    updateProgressBar(progress, currentPart, totalParts, false);
                } else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)) {
                    final int error = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
                    updateProgressBar(error, 0, 0, true);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            manager.cancel(283);
                        }
                    }, 200);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private static final String EXTRA_URI = "uri";

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        final Uri uri = args.getParcelable(EXTRA_URI);
        return new CursorLoader(this, uri, null /* all columns, instead of a projection */, null, null, null);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {

        // Only the first row is used. A null or empty cursor goes to the else branch, which clears
        // the file fields and shows the file-status error.
        if (data != null && data.moveToNext()) {
            /*
             * Here we have to check the column indexes by name as we have requested for all. The order may be
			 * different.
			 */
            final String fileName = data.getString(data.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
            final int fileSize = data.getInt(data.getColumnIndex(MediaStore.MediaColumns.SIZE));
            // The "_data" column is not present for every provider. When it is missing or empty,
            // mFilePath keeps its earlier value and the upload relies on mFileStreamUri.
            final int dataIndex = data.getColumnIndex("_data");
            if (dataIndex != -1) {
                final String filePath = data.getString(dataIndex);
                if (filePath != null && !TextUtils.isEmpty(filePath)) {
                    mFilePath = filePath;
                }
            }
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DfuActivity", "@onLoadFinished: calling @updateFileInfo");

            try {
                // Three cases. A non-LPC file whose name lacks "nwc" is checked by updateFileInfo
                // without a File, so the CRC path is not used. An LPC upload for an SRB-33 device
                // is unzipped. Anything else is rejected as case 3; for example, a non-LPC file
                // named "nwc_fw.zip" ends in the invalid-file dialog.
                if ((!isLPCFirmware && (fileName == null || (fileName != null && !fileName.toLowerCase().contains("nwc"))))) {
                    updateFileInfo(fileName, fileSize, null);
                } else if (isLPCFirmware && DeviceSerialNumber != null && DeviceSerialNumber.startsWith("SRB-33")) {
                    ApacheUtils.printDebugLog(Log.WARN, " LPC firmware upgrade mail............... 2");
                    gotoLPCFirmwareUpgrade(mFileStreamUri, appStorage.getAskedFolderPath(""));
                } else {
                    ApacheUtils.printDebugLog(Log.DEBUG, "file is not selected from about SR " + "SR Device screen and flag is " + isLPCFirmware);
                    displayMegForInvalidFile("3");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Loader 2 is destroyed after each use, so a later initLoader with id 2 runs a fresh
            // query instead of returning this cursor again.
            getLoaderManager().destroyLoader(2);
        } else {
            mFileNameView.setText(null);
            mFileTypeView.setText(null);
            mFileSizeView.setText(null);
            mFileStatusView.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_dfu_file_status_error").getValue());
            mFilePath = null;
            mFileStreamUri = null;
            mInitFileStreamUri = null;
            mInitFilePath = null;
            mStatusOk = false;
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        mFileNameView.setText(null);
        mFileTypeView.setText(null);
        mFileSizeView.setText(null);
        mFilePath = null;
        mFileStreamUri = null;
        mStatusOk = false;
        mInitFileStreamUri = null;
        mInitFilePath = null;
    }

    @Override
    public void onCancelUpload() {
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DfuActivity", "Firmware upgrade cancel callback called - Mail DFU");
        if (SecuRemoteSmart.BDA != null) {
            SecuRemoteSmart.BDA.isOpeRunning = false;
        }
        clearAll();
    }

    /**
     * On API 23 and above, CheckPermission is started with request code 2222, and onActivityResult
     * starts the scan only on RESULT_OK. Older versions scan right away.
     */
    private void checkValidationForLocation() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent locationValidation = new Intent(DfuActivity.this, CheckPermission.class);
            locationValidation.putExtra("permissiontype", "location");
            locationValidation.putExtra("marshmallowlocationcheck", "marshmallowlocationcheck");
            locationValidation.putExtra("marshmallowlocationcheck_scanning", true);
            startActivityForResult(locationValidation, 2222);
        } else {
            scanDFUModeDevice();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_dfu);
        this.messagesModel = SecuRemoteSmartApp.get(DfuActivity.this).getScreenMessages("commonMessages");
        this.messagesModelProgress = SecuRemoteSmartApp.get(DfuActivity.this).getScreenMessages("ProgressAndToast");
        SecuRemoteSmart.currentActivityContext = DfuActivity.this;
        appStorage = (SecuRemoteSmartApp) getApplication();
        // Bluetooth is switched on here if it is off, because the over-the-air and DFU steps later
        // all need the adapter.
        if (!appStorage.getBluetoothAdapter().isEnabled()) {
            appStorage.getBluetoothAdapter().enable();
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        isZipSelected = false;

        setGUI();
        mSelectedDevice = null;
        DeviceSerialNumber = appStorage.getPreferences().getString("home_screen_device_name", "");

        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered with the local broadcast manager, so it receives only broadcasts sent in this
        // process, such as those from DfuServiceLocal.
        broadcastManager.registerReceiver(mDfuUpdateReceiver, Utils.makeDfuUpdateIntentFilter());

        if (savedInstanceState != null) {
            mFileType = savedInstanceState.getInt(DATA_FILE_TYPE);
            mFilePath = savedInstanceState.getString(DATA_FILE_PATH);
            mFileStreamUri = savedInstanceState.getParcelable(DATA_FILE_STREAM);
            mSelectedDevice = savedInstanceState.getParcelable(DATA_DEVICE);
            // The restored status is OR-ed with the current value, so a true from either source
            // keeps the file marked valid.
            mStatusOk = mStatusOk || savedInstanceState.getBoolean(DATA_STATUS);
        }
        setFile(getIntent());

    }

    /**
     * Binds the views, hides the plain upload button because the upload starts on its own, and
     * registers mGattUpdateReceiver. onCreate must call it before setFile, since the file path
     * writes into these views.
     */
    private void setGUI() {
        final TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
        final TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
        final TextView txtHelp = (TextView) findViewById(R.id.title_bar_help);

        /* Setting title*/
        txtBack.setText(getString(R.string.smart_cancel));
        txtBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txtTitle.setText(getString(R.string.smart_firmware_upload));
        txtHelp.setVisibility(View.INVISIBLE);
        /* progress search */
        mProgressBarSearch = (ProgressBar) findViewById(R.id.progressbar_search);
        mTextProgressBarTxt = (TextView) findViewById(R.id.progressbar_txt);
        mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_sr_searching").getValue());
        final TextView mTextApplication = (TextView) findViewById(R.id.app_txt);
        mFileNameView = (TextView) findViewById(R.id.file_name);
        mFileTypeView = (TextView) findViewById(R.id.file_type);
        mFileSizeView = (TextView) findViewById(R.id.file_size);
        mFileStatusView = (TextView) findViewById(R.id.file_status);

        mSelectFileTypeButton = (Button) findViewById(R.id.action_file_type_selection);

        final TextView mTextProgress = (TextView) findViewById(R.id.progress_txt);

        mProgressBar = (ProgressBar) findViewById(R.id.progressbar_file);
        mTextPercentage = (TextView) findViewById(R.id.textviewProgress);
        ((Button) findViewById(R.id.action_upload)).setVisibility(View.GONE);
        mTextApplication.setBackgroundColor(getResources().getColor(R.color._slate));
        mTextProgress.setBackgroundColor(getResources().getColor(R.color._slate));
        mProgressBarSearch.getIndeterminateDrawable().setColorFilter(0xFF2E393F, PorterDuff.Mode.MULTIPLY);

        // Registered with the platform receiver, not the local manager. unRegisterReceiver must
        // therefore undo it with the activity's unregisterReceiver.
        registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
    }

    private void setFile(final Intent data) {
        Uri uri = null;
        if (data != null) {
            // The LPC flag comes from the intent extra and, when that is false, from the
            // application-wide flag. The upload lists are read only on the LPC path.
            isLPCFirmware = data.getBooleanExtra("isLPCFirmware", false);
            if (!isLPCFirmware) {
                isLPCFirmware = appStorage.isLPCFirmwareUpgrade;
            }
            if (this.isLPCFirmware) {
                uploadTypeList = data.getStringArrayListExtra("UploadTypeList");
                newUploadVersionList = data.getStringArrayListExtra("NewUploadVersionList");
            }
            ApacheUtils.printDebugLog(Log.WARN, "LPC firmware upgrade flag " + this.isLPCFirmware);

            // An explicit "firmwareUriPath" extra takes precedence over the intent data URI.
            if (data.getStringExtra("firmwareUriPath") != null) {
                uri = Uri.parse(data.getStringExtra("firmwareUriPath"));
            } else {
                uri = data.getData();
            }
        }

        if (uri != null) {
            // A file URI is read directly from disk. Only the LPC path passes the File on, because
            // updateFileInfo needs its bytes for the CRC.
            if (uri.getScheme().equals("file")) {
                final String path = uri.getPath();
                final File file = new File(path);
                mFilePath = path;
                mInitFilePath = path;
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DfuActivity", "@setFile: calling @updateFileInfo.");
                try {
                    if (isLPCFirmware) {
                        updateFileInfo(file.getName(), file.length(), file);
                    } else {
                        updateFileInfo(file.getName(), file.length(), null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (uri.getScheme().equals("content")) {
                mFileStreamUri = uri;
                mInitFileStreamUri = uri;

                if (this.isLPCFirmware) {
                    gotoLPCFirmwareUpgrade(uri, appStorage.getAskedFolderPath(""));
                } else {

                    final Bundle extras = data.getExtras();
                    if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                        mFileStreamUri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                    }

                    final Bundle bundle = new Bundle();
                    bundle.putParcelable(EXTRA_URI, uri);
                    getLoaderManager().initLoader(2, bundle, this);
                }
            }
        }
    }

    /**
     * The output folder is created first because LPCFirmwareUpgrade writes the extracted entries
     * into it.
     */
    private void gotoLPCFirmwareUpgrade(Uri uri, String outPutstream) {
        appStorage.createAskedFolder("");
        LPCFirmwareUpgrade(uri, outPutstream);
    }

    /**
     * Extracts each zip entry from the content stream into mOutPutStream in 1 KB chunks. mFilePath
     * is overwritten for every entry, so the last entry written is the one that is checked. The
     * check runs in updateFileInfo 100 ms later, posted to the handler. Any failure is only
     * printed.
     */
    public void LPCFirmwareUpgrade(Uri stream, String mOutPutStream) {
        InputStream mInputStream = null;
        ZipInputStream mZipInputStream = null;
        ZipEntry mZipEntry;
        FileOutputStream mFileOutputstream = null;

        try {
            mInputStream = getContentResolver().openInputStream(stream);
            mZipInputStream = new ZipInputStream(new BufferedInputStream(mInputStream));
            int size;
            byte[] buffer = new byte[1024];
            while ((mZipEntry = mZipInputStream.getNextEntry()) != null) {
                String zName = mZipEntry.getName();
                File orgFile = new File(mOutPutStream, zName);
                // Skip entries that would be written outside the output folder
                if (mOutPutStream != null && !orgFile.getCanonicalPath().startsWith(new File(mOutPutStream).getCanonicalPath() + File.separator)) {
                    mZipInputStream.closeEntry();
                    continue;
                }
                // An entry name containing a directory needs its parent folders to exist, or
                // createNewFile and the stream open throw. That exception ends the whole
                // extraction through the catch below.
                orgFile.createNewFile();
                mFilePath = orgFile.getAbsolutePath();
                mFileOutputstream = new FileOutputStream(mFilePath);
                while ((size = mZipInputStream.read(buffer)) != -1) {
                    mFileOutputstream.write(buffer, 0, size);
                }
                mZipInputStream.closeEntry();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    File file = new File(mFilePath);
                    try {
                        updateFileInfo(file.getName(), file.length(), file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        } catch (Exception mException) {
            mException.printStackTrace();
        } finally {
            ApacheUtils.closeStream(mFileOutputstream);
            ApacheUtils.closeStream(mZipInputStream);
            ApacheUtils.closeStream(mInputStream);
        }
    }

    /**
     * Shows the file's name, type and size, then decides whether the upgrade can go on. The file
     * must match the device name, no device may be selected yet and the extension must be
     * accepted. On the LPC path it also builds firmwareData from the file. Every rejection ends in
     * displayMegForInvalidFile with a case code.
     */
    private void updateFileInfo(String fileName, long fileSize, File file) throws IOException {
        if (fileName != null && !TextUtils.isEmpty(fileName)) {
            ApacheUtils.printDebugLog(Log.WARN, " fileName " + fileName);
            mFileNameView.setText(fileName);

            // File types: 0 = auto (zip), 1 = soft device, 2 = bootloader, 4 = application
            if (fileName.contains("App") || fileName.contains("app")) {
                mFileType = 4;
                messageReplacement = "Application";
            } else if (fileName.contains("Bootloader") || fileName.contains("bootloader")) {
                mFileType = 2;
                messageReplacement = "Bootloader";
            } else if (fileName.contains("Stack") || fileName.contains("stack")) {
                mFileType = 1;
                messageReplacement = "Softdevice";
            } else {
                mFileType = 0;
                messageReplacement = getResources().getStringArray(R.array.smart_dfu_file_type)[0];
            }
            ApacheUtils.printDebugLog(Log.WARN, " mFileType " + mFileType);
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DfuActivity", "FirmwareFileName = " + mFileType);
            switch (mFileType) {
                case 0:
                    mFileTypeView.setText(getResources().getStringArray(R.array.smart_dfu_file_type)[0]);
                    break;
                case 1:
                    mFileTypeView.setText(getResources().getStringArray(R.array.smart_dfu_file_type)[1]);
                    break;
                case 2:
                    mFileTypeView.setText(getResources().getStringArray(R.array.smart_dfu_file_type)[2]);
                    break;
                case 4:
                    // Type 4 is shown with array index 3, because the type codes skip 3 while the
                    // array does not.
                    mFileTypeView.setText(getResources().getStringArray(R.array.smart_dfu_file_type)[3]);
                    break;
            }
            mFileSizeView.setText(getString(R.string.smart_dfu_file_size_text, fileSize));

            final String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
            ApacheUtils.printDebugLog(Log.WARN, " extension " + extension);
            // A known extension hides the file-type button. Only "hex" and "zip" change
            // isZipSelected, and any other extension leaves its earlier value.
            if (extension != null && !TextUtils.isEmpty(extension)) {
                mSelectFileTypeButton.setVisibility(View.GONE);
                if (extension.equalsIgnoreCase("hex")) {
                    isZipSelected = false;
                }
                if (extension.equalsIgnoreCase("zip")) {
                    isZipSelected = true;
                }
            }
            mStatusOk = MimeTypeMap.getFileExtensionFromUrl(fileName).matches(extension);

            mFileStatusView.setText(mStatusOk ? R.string.smart_dfu_file_status_ok : R.string.smart_dfu_file_status_invalid);
            if (DeviceSerialNumber != null && DeviceSerialNumber.length() > 0 && isSelectedFileValid(fileName, DeviceSerialNumber)) {
                if (mSelectedDevice == null && mStatusOk) {
                    // mFileType is always one of these four values when set above, so this check
                    // passes whenever the two conditions before it hold.
                    if (mFileType == 4 || mFileType == 2 ||
                            mFileType == 1 || mFileType == 0) {
                        if (this.isLPCFirmware) {
                            // LPC uploads accept only file names containing "nwc"; any other name
                            // is rejected as case 2.
                            if (fileName != null && fileName.toLowerCase().contains("nwc")) {
                                mProgressBarSearch.setVisibility(View.INVISIBLE);
                                mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_dfu_status_connected").getValue());
                                byte[] fileNameBytes = fileName.toString().getBytes();
                                byte[] fileSizeBytes = Utils.intTo4Bytes((int) fileSize);
                                SecuRemoteSmart.BDA.firmwareFileSize = fileSize;
                                int pointNumber = 0;
                                // Packet layout: byte 0x01, four size bytes, byte 0x01, the name
                                // length, the name bytes, then two bytes left for the CRC (9 = 7
                                // fixed bytes + 2). For example, "nwc.bin" with 7 name bytes gives
                                // 16 bytes in total, with the CRC at indexes 14 and 15.
                                byte[] data = new byte[9 + fileNameBytes.length];
                                data[pointNumber] = 0x01;
                                pointNumber++;
                                for (int i = 0; i < fileSizeBytes.length; i++) {
                                    data[pointNumber] = fileSizeBytes[i];
                                    pointNumber++;
                                }

                                data[pointNumber] = 0x01;
                                pointNumber++;
                                data[pointNumber] = (byte) fileName.length();
                                pointNumber++;
                                for (int i = 0; i < fileNameBytes.length; i++) {
                                    data[pointNumber] = fileNameBytes[i];
                                    pointNumber++;
                                }
                                // The whole file is read into the shared device object, and the
                                // CRC is computed over those bytes. file must be non-null here,
                                // which is true on the LPC paths that pass the extracted or picked
                                // File.
                                SecuRemoteSmart.BDA.firmwareFileData = getBytes(file);
                                byte[] crc = Utils.calculateFirmwareCRC(SecuRemoteSmart.BDA.firmwareFileData, 0, 0);

                                for (int i = 0; i < crc.length; i++) {
                                    data[pointNumber] = crc[i];
                                    pointNumber++;
                                }
                                firmwareData = data;
                                validateMarshmallowPermission();

                            } else {
                                displayMegForInvalidFile("2");
                            }
                        } else {
                            validateMarshmallowPermission();
                        }
                    }
                }
            } else {
                displayMegForInvalidFile("1");
            }
        }
    }

    /**
     * Case "2" and case "3" also reset the progress label and spinner. Every case logs the case
     * and shows the select-valid-file dialog, whose OK button closes the activity through
     * clearAll.
     */
    private void displayMegForInvalidFile(String operation) {
        if (operation != null && (operation.equalsIgnoreCase("2") || operation.equalsIgnoreCase("3"))) {
            if (mTextProgressBarTxt != null) {
                this.mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_dfu_aborted").getValue());
            }
            if (mProgressBarSearch != null) {
                this.mProgressBarSearch.setVisibility(View.INVISIBLE);
            }
        }
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DfuActivity", "Selected File is not valid. Case = " + operation);
        ApacheUtils.printDebugLog(Log.WARN, "Not Valid File Selected File is not valid");
        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_firmware_upgrade_select_valid_file");
        String message = Messages.getAlisWithMessage(true, DeviceSerialNumber, serverMessages.getValueDevice());
        notInDFUModeDialog(serverMessages.getHeader(), message);
    }

    /**
     * Reads the whole file into an array sized from its length. The loop repeats because read may
     * return fewer bytes than asked for. It returns null when the file does not exist or reading
     * fails.
     */
    public byte[] getBytes(final File file) {
        byte[] bytes = null;
        if (file.exists()) {
            FileInputStream fileInput = null;
            try {
                fileInput = new FileInputStream(file);

                bytes = new byte[(int) file.length()];
                int offset = 0;
                int numRead = 0;
                while (offset < bytes.length && (numRead = fileInput.read(bytes, offset, bytes.length - offset)) > 0) {
                    offset += numRead;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bytes = null;
            } finally {
                if (fileInput != null) {
                    try {
                        fileInput.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bytes;
    }

    /**
     * On API 23 and above, storage permission is requested through CheckPermission with request
     * code 1111, and onActivityResult continues only on RESULT_OK. Older versions continue right
     * away.
     */
    private void validateMarshmallowPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent marshmallowPermission = new Intent(this, CheckPermission.class);
            marshmallowPermission.putExtra("permissiontype", "storage");
            marshmallowPermission.putExtra("type", "askpermission");
            startActivityForResult(marshmallowPermission, 1111);
        } else {
            gotoFirmwareUpgrade();
        }

    }

    /**
     * Sets the global email flag, then either hands the prebuilt packet to the shared device on
     * the LPC path or starts the over-the-air command.
     */
    private void gotoFirmwareUpgrade() {
        GeoConstants.IS_EMAIL = true;
        if (this.isLPCFirmware) {
            SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("FirmwareUpgrade", firmwareData, SecuRemoteSmart.BDA.isConnectUsingSRO);
            firmwareData = null;
        } else {
            startProcess();
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1111:
                // storage permission allowed
                if (resultCode == RESULT_OK) {
                    appStorage.isMarshmallowStoragePermissionAllow = true;
                    // Stores "0" under the storage-permission message key once storage access has
                    // been granted.
                    SharedPreferences.Editor edit = appStorage.getPreferences().edit();

                    edit.putString("marshmallowstoragepermissionmeg", "0");
                    edit.apply();
                    gotoFirmwareUpgrade();
                }
                break;
            case 2222:
                if (resultCode == RESULT_OK) {
                    scanDFUModeDevice();
                }
                break;
        }

    }

    /**
     * Matches the file name against the device name, both lowercased. File names containing
     * "stack" match any device. Each matching pair below has an empty body and reaches the final
     * return true, so only an unmatched device, or an SRD-33/SAF device without "firstwatch" or
     * "safe" in the file name, returns false. For example, "SRS-01-A" with "dimmer_v2.zip" is
     * accepted, while "SRP-01" with "plug.zip" is rejected.
     */
    private boolean isSelectedFileValid(String fileName, String deviceName) {
        if (fileName.toLowerCase().contains("stack")) {
            return true;
        }
        if (((deviceName.toLowerCase().contains("ras") && fileName.toLowerCase().contains("ras")) || (deviceName.toLowerCase().contains("door") && fileName.toLowerCase().contains("keeler")))) {

        } else if (deviceName.toLowerCase().contains("SRB-33".toLowerCase()) && fileName.toLowerCase().contains("srb")) {

        } else if (deviceName.toLowerCase().contains("SRB-44".toLowerCase()) && fileName.toLowerCase().contains("ul325")) {

        } else if (deviceName.toLowerCase().contains("pad") && fileName.toLowerCase().contains("padlock")) {
            // The only branch with a side effect: isPadDevice is later passed to the database
            // lookup in makeaBDA.
            isPadDevice = true;
        } else if (deviceName.toLowerCase().contains("devkit") && fileName.toLowerCase().contains("devkit")) {

        } else if (deviceName.toLowerCase().contains("srs-00") && fileName.toLowerCase().contains("switch")) {

        } else if (deviceName.toLowerCase().contains("srs-01") && fileName.toLowerCase().contains("dimmer")) {

        } else if (deviceName.toLowerCase().contains("srp-00") && fileName.toLowerCase().contains("plug")) {

        } else if (deviceName.toLowerCase().contains("srp-01") && fileName.toLowerCase().contains("plugplus")) {

        } else if (deviceName.toLowerCase().contains("srd-01") && fileName.toLowerCase().contains("door_sensor")) {

        } else if (deviceName.toLowerCase().contains("sre-01") && fileName.toLowerCase().contains("repeater")) {

        } else if (deviceName.toLowerCase().contains("srl-01") && fileName.toLowerCase().contains("repeater")) {

        } else if (deviceName.toLowerCase().contains("SRG-01".toLowerCase()) && fileName.toLowerCase().contains("repeater")) {

        } else if (deviceName.toLowerCase().contains("pdq-00") && fileName.toLowerCase().contains("pdq")) {

        } else if (deviceName.toLowerCase().contains("srd-11") && fileName.toLowerCase().contains("ekl")) {

        } else if (deviceName.toLowerCase().contains("srd-22") && fileName.toLowerCase().contains("ekl")) {

        } else if (deviceName.toLowerCase().contains("srd-33") || deviceName.toLowerCase().contains("saf-11") || deviceName.toLowerCase().contains("saf-22")) {
            if (fileName.toLowerCase().contains("firstwatch") || fileName.toLowerCase().contains("safe")) {

            } else
                return false;
        } else if (deviceName.toLowerCase().contains("SRE-02".toLowerCase()) && fileName.toLowerCase().contains("proxy")) {

        } else {
            return false;
        }
        return true;
    }

    /**
     * Sends the over-the-air command. If the connected device is busy, it is queued as
     * "OvertheAirUpdate". If it is idle, it is sent now. If there is no connected device, a device
     * object is rebuilt from the database and sent the command. The answer comes back through
     * mGattUpdateReceiver.
     */
    private void startProcess() {
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DfuActivity", "@startProcess: First try OTA command.");
        if (SecuRemoteSmart.BDA != null) {
            if (SecuRemoteSmart.BDA.isConnected()) {
                if (SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                    OperationQueueModel operationQueueModel = new OperationQueueModel();
                    operationQueueModel.setOperationName("OvertheAirUpdate");
                    if (SecuRemoteSmart.BDA.operationQueue != null) {
                        SecuRemoteSmart.BDA.operationQueue.add(operationQueueModel);
                    }
                } else {
                    SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("OvertheAirUpdate", null, SecuRemoteSmart.BDA.isConnectUsingSRO);
                }
            } else {
                makeaBDA(DeviceSerialNumber, true);
            }
        } else {
            makeaBDA(DeviceSerialNumber, true);
        }
    }

    /**
     * Looks up stored connection info by device name and, when an entry is found, sets it as the
     * global SecuRemoteSmart.BDA and sends "OvertheAirUpdate". If nothing is stored, nothing
     * happens and no dialog is shown.
     */
    private void makeaBDA(String mDeviceName, boolean isAllowOpe) {
        PelmerenDeviceActor mBDA = new PelmerenDeviceActor();
        Hashtable<String, PelmerenDeviceActor> mBDAService = appStorage.getDbhelper().getConnectedDeviceInfo(isPadDevice, mDeviceName);
        if (mBDAService != null && mBDAService.size() > 0) {
            mBDA = mBDAService.get(mDeviceName);
            if (mBDA != null) {
                mBDA.initializVariable(this);
                mBDA.setvariable(mDeviceName, mBDA.getmBluetoothGatt(), mBDA.isExteriorEnable(), mBDA.isAutoUnlockEnable(), mBDA.isPaired(), mBDA.getLogicalName(), mBDA.getDeviceMacAddress());
                mBDA.setDeviceId(appStorage.getDbhelper().getDeviceId("RAS"));
                SecuRemoteSmart.BDA = mBDA;
                if (isAllowOpe) {
                    SecuRemoteSmart.BDA.deviceIsReadyForCommunication("OvertheAirUpdate", null);
                }
            }
        }
    }

    /**
     * Stops any earlier scanner, marks a scan as running and starts a new DFUScanner. Its
     * parameters come from the device name and the stored DFU random value, and its result comes
     * back through scanResponse.
     */
    private void scanDFUModeDevice() {
        isNewSDKPassing = Utils.isNewSDK(DeviceSerialNumber, appStorage);
        currentDeviceType = getCurrentDeviceType(DeviceSerialNumber);
        if (dfuScanner != null) {
            dfuScanner.stopScanning(-1, null, false);
        }
        isScanningRunning = true;
        dfuScanner = new DFUScanner(DfuActivity.this, Utils.getDFUScanUuidStr(DeviceSerialNumber, appStorage), appStorage.getDfuRandom(), Utils.isRandomCheck(DeviceSerialNumber, appStorage), Utils.isNrf2Device(DeviceSerialNumber));

    }

    /**
     * Maps the device name prefix to its device type code.
     *
     * @param device device name
     * @return device type code, 0 if unknown
     */
    private int getCurrentDeviceType(String device) {
        // Prefix matching is case-sensitive, unlike isSelectedFileValid. For example, "SRB-33-X"
        // gives 22, while an empty name or "srb-33" gives 0. The field is overwritten as well as
        // returned.
        currentDeviceType = 0;
        if (device.trim().length() > 0) {
            if (device.startsWith("RAS")) {
                currentDeviceType = 15;
            } else if (device.startsWith("DOOR")) {
                currentDeviceType = 18;
            } else if (device.startsWith("DEVKIT")) {
                currentDeviceType = 20;
            } else if (device.startsWith("SRB-44")) {
                currentDeviceType = 21;
            } else if (device.startsWith("SRB-33")) {
                currentDeviceType = 22;
            } else if (device.startsWith("PAD")) {
                currentDeviceType = 23;
            } else if (device.startsWith("SRS-00")) {
                currentDeviceType = 24;
            } else if (device.startsWith("SRP-00")) {
                currentDeviceType = 25;
            } else if (device.startsWith("SRP-01")) {
                currentDeviceType = 26;
            } else if (device.startsWith("SRD-01")) {
                currentDeviceType = 27;
            } else if (device.startsWith("SRS-01")) {
                currentDeviceType = 28;
            } else if (device.startsWith("SRL-01")) {
                currentDeviceType = 29;
            } else if (device.startsWith("SRG-01")) {
                currentDeviceType = 30;
            } else if (device.startsWith("SRE-01")) {
                currentDeviceType = 19;
            } else if (device.startsWith("SRI-01")) {
                currentDeviceType = 31;
            } else if (device.startsWith("PDQ-00")) {
                currentDeviceType = 33;
            } else if (device.startsWith("SRD-11")) {
                currentDeviceType = 34;
            } else if (device.startsWith("SRD-22")) {
                currentDeviceType = 35;
            } else if (device.startsWith("SRD-33")) {
                currentDeviceType = 36;
            } else if (device.startsWith("SRE-02")) {
                currentDeviceType = 37;
            } else if (device.startsWith("SAF-11")) {
                currentDeviceType = 38;
            } else if (device.startsWith("SAF-22")) {
                currentDeviceType = 39;
            }
        }
        return currentDeviceType;
    }

    @Subscribe
    public void scanResponse(ScanResponse response) {
        if (uiHandler != null) {
            isScanningRunning = false;
            if (response != null) {
                if (response.getStatus() == 1) {
                    mSelectedDevice = response.getBluetoothDevice();
                    uiHandler.sendEmptyMessage(DEVICE_FOUND_UPDATE);
                } else {
                    uiHandler.sendEmptyMessage(DEVICE_HANDLER_STOP_DFU_SCAN);
                }
            } else {
                uiHandler.sendEmptyMessage(DEVICE_HANDLER_STOP_DFU_SCAN);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(DATA_FILE_TYPE, mFileType);
        outState.putString(DATA_FILE_PATH, mFilePath);
        outState.putParcelable(DATA_FILE_STREAM, mFileStreamUri);
        outState.putParcelable(DATA_DEVICE, mSelectedDevice);
        outState.putBoolean(DATA_STATUS, mStatusOk);
    }

    /**
     * Negative progress values are states, not percentages: -1 to -4 show an indeterminate bar
     * with a status text, -5 shows the disconnecting text, and -6 and -7 finish the upload. Other
     * values are percentages, or an error code when error is true.
     */
    private void updateProgressBar(int progress, int currentPart, int totalParts, boolean error) {
        switch (progress) {
            case -2:
                mProgressBar.setIndeterminate(true);
                mTextPercentage.setText(getString(R.string.smart_progress, 0));
                mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_dfu_status_starting").getValue());
                break;
            case -1:
                mProgressBar.setIndeterminate(true);
                mTextPercentage.setText(getString(R.string.smart_progress, 0));
                mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_dfu_status_starting").getValue());
                break;
            case -3:
                mProgressBar.setIndeterminate(true);
                mTextPercentage.setText(getString(R.string.smart_progress, 0));
                mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_dfu_status_switching_to_dfu").getValue());
                break;
            case -4:
                mProgressBar.setIndeterminate(true);
                mTextPercentage.setText(getString(R.string.smart_progress, 0));
                mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_dfu_status_validating").getValue());
                break;
            case -5:
                mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_dfu_status_disconnecting").getValue());
                break;
            case -7:
                // upload aborted
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        resetDFUPreference();
                        onUploadCanceled();
                        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        manager.cancel(283);
                        clearAll();
                    }
                }, 200);
                break;
            case -6:
                // upload completed
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        resetDFUPreference();
                        onTransferCompleted();
                        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        manager.cancel(283);
                    }
                }, 500);
                break;
            default:
                mProgressBar.setIndeterminate(false);
                if (error) {
                    showErrorMessage(progress);
                } else {
                    this.mProgressBarSearch.setVisibility(View.INVISIBLE);
                    mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_dfu_status_uploading_type").getValue().replace("$TYPE$", messageReplacement));
                    // LPC progress arrives through mGattUpdateReceiver. The value 1001 marks
                    // completion: it clears the LPC flag, stores the first new version when both
                    // lists are non-empty and shows the success dialog.
                    if (isLPCFirmware) {
                        if (progress == 1001) {
                            appStorage.isLPCFirmwareUpgrade = false;
                            if (newUploadVersionList != null && newUploadVersionList.size() > 0 && uploadTypeList != null && uploadTypeList.size() > 0) {
                                updateSoftwareVer(appStorage.getDbhelper().getDeviceSoftwareProperties(DeviceSerialNumber, "softwareRevision"), newUploadVersionList.get(0), uploadTypeList.get(0));
                            }
                            onTransferCompleted();
                        }
                        mProgressBar.setProgress(progress);
                        mTextPercentage.setText(getString(R.string.smart_progress, progress));
                    } else {
                        mProgressBar.setProgress(progress);
                        mTextPercentage.setText(getString(R.string.smart_progress, progress));
                        // A value of 99 is shown as 100, so the bar reads full before the
                        // completion state arrives.
                        if (progress == 99) {
                            mProgressBar.setProgress(progress + 1);
                            mTextPercentage.setText(getString(R.string.smart_progress, progress + 1));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Success path: the UI is cleared, including the selected device, and the success dialog is
     * shown. Its OK button closes the activity.
     */
    private void onTransferCompleted() {
        clearUI(true, 0);
        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_firmware_upgrade_successfully");
        notInDFUModeDialog(serverMessages.getHeader(), serverMessages.getValue());
    }

    public void onUploadCanceled() {
        clearUI(false, 0);
    }

    private void showErrorMessage(final int code) {
        clearUI(false, code);
        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_firmware_error");
        notInDFUModeDialog(serverMessages.getHeader(), serverMessages.getValue());
    }

    /**
     * clearDevice true means success, which also drops mSelectedDevice. Otherwise a cancel text is
     * shown, replaced by the aborted text when code is positive. Either way all file state and
     * mStatusOk are reset.
     */
    private void clearUI(boolean clearDevice, int code) {
        mProgressBar.setVisibility(View.INVISIBLE);

        mTextPercentage.setVisibility(View.INVISIBLE);
        if (clearDevice) {
            mSelectedDevice = null;
            mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_sr_firmware_uploaded").getValue());
        } else {
            mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_sr_firmware_upload_cancel").getValue());
            if (code > 0) {
                mTextProgressBarTxt.setText(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_dfu_aborted").getValue());
            }
        }
        this.mProgressBarSearch.setVisibility(View.INVISIBLE);
        mFileNameView.setText(null);
        mFileTypeView.setText(null);
        mFileSizeView.setText(null);
        mFileStatusView.setText(null);
        mFilePath = null;
        mFileStreamUri = null;
        mInitFilePath = null;
        mInitFileStreamUri = null;
        mStatusOk = false;
    }

    /**
     * Stops ActivityDestroyingNotifierService when it is running. Called on both completion and
     * abort.
     */
    private void resetDFUPreference() {
        if (appStorage.isServiceRunning(ActivityDestroyingNotifierService.class)) {
            stopService(new Intent(DfuActivity.this, ActivityDestroyingNotifierService.class));
        }
    }

    /**
     * Starts DfuServiceLocal for mSelectedDevice, using preferences for bonding, forced DFU and
     * receipt notifications. It does nothing while the service is already running. mSelectedDevice
     * must be non-null, which scanResponse ensures before sending DEVICE_FOUND_UPDATE.
     */
    private void uploadFirmware() {
        // First check that the service is not running
        if (!isDfuServiceRunning()) {
            // If the selected file is not valid, return
            if (!mStatusOk) {
                Toast.makeText(DfuActivity.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_dfu_file_status_invalid_message").getValue(), Toast.LENGTH_LONG).show();
                return;
            }
            showProgressBar();
            GeoConstants.IS_EMAIL = true;
            showProgressBar();

            // We have to read the preferences to get such data as: packet receipt notification state, number of packets, etc
            final boolean keepBond = preferences.getBoolean("settings_keep_bond", false);
            final boolean forceDfu = preferences.getBoolean("assume_dfu", false /* default */);
            final boolean enablePRNs = preferences.getBoolean("packet_enable", Build.VERSION.SDK_INT < Build.VERSION_CODES.M /* default */);
            // A stored value that is not a number falls back to 12 packets; for example, "abc"
            // throws NumberFormatException and gives 12.
            String value = preferences.getString("no_of_packet", String.valueOf(12));
            int numberOfPackets;
            try {
                numberOfPackets = Integer.parseInt(value);
            } catch (final NumberFormatException e) {
                numberOfPackets = 12;
            }

            final DfuServiceInitiator starter = new DfuServiceInitiator(mSelectedDevice.getAddress()).setDeviceName(mSelectedDevice.getName()).setKeepBond(keepBond).setForceDfu(forceDfu).setPacketsReceiptNotificationsEnabled(enablePRNs).setPacketsReceiptNotificationsValue(numberOfPackets).setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true).setDisableNotification(false);
            // The service UUID comes from the device name. Devices for which isNrf2Device is true
            // get the secure DFU characteristics, and all others get the legacy set with its
            // version characteristic.
            if (Utils.isNrf2Device(DeviceSerialNumber))
                starter.setCustomUuidsForSecureDfu(Utils.getDFUScanUuid(DeviceSerialNumber, appStorage), Utils.DEFAULT_DFU_CONTROL_POINT_UUID_SECURE, Utils.DEFAULT_DFU_PACKET_UUID_SECURE);
            else
                starter.setCustomUuidsForLegacyDfu(Utils.getDFUScanUuid(DeviceSerialNumber, appStorage), Utils.DEFAULT_DFU_CONTROL_POINT_UUID_LEGACY, Utils.DEFAULT_DFU_PACKET_UUID_LEGACY, Utils.DEFAULT_DFU_VERSION_UUID_LEGACY);

            // A zip picked by extension is always uploaded with setZip, whatever type the name
            // suggested. Bin/hex files also pass the init file.
            if (isZipSelected) {
                mFileType = 0;
            }
            if (mFileType == 0) {
                starter.setZip(mFileStreamUri, mFilePath);
            } else {
                starter.setBinOrHex(mFileType, mFileStreamUri, mFilePath).setInitFile(mInitFileStreamUri, mInitFilePath);
            }

            starter.start(this, DfuServiceLocal.class);
        }
    }

    /**
     * Returns true if dfu service is running
     *
     * @return true if the dfu service is running
     */
    private boolean isDfuServiceRunning() {
        // Scans all running services for DfuServiceLocal by class name. Used both to avoid a
        // second upload and to decide whether to stop the service.
        final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DfuServiceLocal.class.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * Back and Cancel both come here. Action value 0 is broadcast to the DFU service before the
     * cancel fragment is shown, and onCancelUpload runs if the user confirms.
     */
    private void showUploadCancelDialog() {
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        final Intent pauseAction = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
        pauseAction.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", 0);
        manager.sendBroadcast(pauseAction);

        final UploadCancelFragment fragment = UploadCancelFragment.getInstance();
        fragment.show(getFragmentManager(), "DfuActivity");
    }

    private void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);

        mTextPercentage.setVisibility(View.VISIBLE);
        mTextPercentage.setText(null);
    }

    private Dialog notDFUDialog;

    /**
     * Builds a dialog that cannot be cancelled, so the only way out is OK, which always calls
     * clearAll and finishes the activity. It serves for success, failure and invalid-file results
     * alike.
     */
    private void notInDFUModeDialog(String title, String msg) {
        notDFUDialog = new Dialog(DfuActivity.this, R.style.SciterDialog);
        notDFUDialog.setContentView(R.layout.activity_dialog);
        notDFUDialog.setCancelable(false);

        TextView dialogTitle = (TextView) notDFUDialog.findViewById(R.id.dialog_title);
        TextView dialogMeg = (TextView) notDFUDialog.findViewById(R.id.dialog_content);
        Button ok = (Button) notDFUDialog.findViewById(R.id.dialog_btn_ok);
        LinearLayout dialog_hide_layout = (LinearLayout) notDFUDialog.findViewById(R.id.dialog_hide_layout);

        dialog_hide_layout.setVisibility(View.GONE);

        dialogTitle.setText(title);
        dialogMeg.setText(msg);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                notDFUDialog.cancel();
                clearAll();
            }
        });

        notDFUDialog.show();
    }

    /*
     * Updates the stored device software version
     */
    public void updateSoftwareVer(String currentSoftwareVer, String newSoftwareVer, String typeString) {
        // Writes the new version into the stored software revision for SRB-33 and SRB-44 devices
        // when the upload type mentions LPC. The firmware-service broadcast is sent whenever the
        // padded revision is non-empty.
        if (currentSoftwareVer != null && currentSoftwareVer.length() > 0) {
            String mUpdateVal = Utils.padIt(currentSoftwareVer);
            ApacheUtils.printDebugLog(Log.WARN, "AzureDfuActivity currentSoftwareVer " + mUpdateVal + " newSoftwareVer " + newSoftwareVer + " file type " + typeString);
            if (mUpdateVal != null && mUpdateVal.length() > 0) {
                if ((typeString.contains("Lpc") || typeString.contains("lpc") || typeString.contains("LPC")) && (DeviceSerialNumber.startsWith("SRB-33") || DeviceSerialNumber.startsWith("SRB-44"))) {
                    // Keeps hex characters 0–15, puts the hex form of the new version in place of
                    // characters 16–31, and keeps the rest. The padded string must be at least 32
                    // characters long, or substring throws.
                    mUpdateVal = mUpdateVal.substring(0, 16) + Utils.asciiToHex(newSoftwareVer) + mUpdateVal.substring(32, mUpdateVal.length());
                    appStorage.getDbhelper().insertDeviceProperties("softwareRevision", DeviceSerialNumber, 1, mUpdateVal.trim());
                }
                ApacheUtils.printDebugLog(Log.WARN, "after marge software in hex " + mUpdateVal.trim());
                Intent broadcast = new Intent();
                broadcast.setAction("com.pelmeren.hickorysmart.ACTION_FIRMWARE_SERVICE");
                sendBroadcast(broadcast);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        appStorage.checkSRAppState = true;
    }

    @Override
    public void onBackPressed() {
        showUploadCancelDialog();
    }

    /**
     * Order matters. The connection is released and the scan stopped before the receivers are
     * unregistered, and handleFinish runs last because it sets uiHandler to null and finishes.
     */
    private void clearAll() {
        stopBDA();
        stopHandler();
        unRegisterReceiver();
        handleFinish();
    }

    /**
     * Resets the global upgrade flags. Only a non-LPC upload with no home-screen device name
     * restarts SplashScreen in a new, cleared task. It always returns RESULT_OK.
     */
    private void handleFinish() {
        ApacheUtils.printDebugLog(Log.WARN, "DFU activity finish " + appStorage.checkSRAppState);
        boolean isAllowLoadHomeScreen = true;
        if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.length() > 0) {
            isAllowLoadHomeScreen = false;
        }
        appStorage.isLPCFirmwareUpgrade = false;
        GeoConstants.IS_EMAIL = false;
        if (!isLPCFirmware && isAllowLoadHomeScreen) {
            appStorage.isCalledBackgroundWebService = true;
            Intent i = new Intent(DfuActivity.this, SplashScreen.class);
            i.putExtra("issplacescreload", true);
            int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK;
            i.addFlags(flags);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        setResult(RESULT_OK);
        uiHandler = null;
        finish();
    }

    /**
     * Drops a pending not-found message and stops the DFU scanner, so neither can fire after the
     * activity closes.
     */
    private void stopHandler() {
        if (uiHandler != null && uiHandler.hasMessages(DEVICE_HANDLER_STOP_DFU_SCAN)) {
            uiHandler.removeMessages(DEVICE_HANDLER_STOP_DFU_SCAN);
        }
        if (dfuScanner != null) {
            dfuScanner.stopScanning(-1, null, false);
        }
    }

    /**
     * Cancels the shared timer, blocks further scans and, on the LPC path, disconnects. The
     * disconnect-timer broadcast is posted 250 ms later, after clearAll has already unregistered
     * this activity's receivers.
     */
    private void stopBDA() {
        if (Utils.getTimer() != null) {
            Utils.getTimer().cancel();
        }
        appStorage.setScanAllow(false);
        if (SecuRemoteSmart.BDA != null) {
            if (isLPCFirmware) {
                SecuRemoteSmart.BDA.performDisconnectBLE(true);
            }
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    SecuRemoteSmart.BDA.broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
                }
            }, 250);
            SecuRemoteSmart.BDA.scanDeviceObject(false, false);
            SecuRemoteSmart.BDA.isConnectUsingSRO = false;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        appStorage.isLPCFirmwareUpgrade = false;
        GeoConstants.IS_EMAIL = false;
        unRegisterReceiver();
        if (notDFUDialog != null && notDFUDialog.isShowing()) {
            notDFUDialog.cancel();
        }
    }

    /**
     * Can run twice, from clearAll and from onDestroy. The platform unregisterReceiver throws
     * IllegalArgumentException for a receiver that is no longer registered, and that exception is
     * swallowed. It also cancels notification 283.
     */
    private void unRegisterReceiver() {
        try {
            if (mDfuUpdateReceiver != null) {
                final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
                broadcastManager.unregisterReceiver(mDfuUpdateReceiver);
            }

            if (mGattUpdateReceiver != null) {
                unregisterReceiver(mGattUpdateReceiver);
            }
            final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(283);
            if (dfuService != null && isDfuServiceRunning()) {
                stopService(dfuService);
            }

        } catch (IllegalArgumentException e) {

        } catch (Exception e) {

        }
    }
}
