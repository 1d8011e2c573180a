/*
 * Checks and requests one Android runtime permission, chosen by the "permissiontype" extra of the
 * launching intent, and reports the outcome to the caller through setResult before finishing.
 * onCreate reads the extras and hands them to getCurrentPermission, which either decides at once,
 * shows an explanatory dialog (makeMeg then showAlert), or asks the system directly
 * (checkAllPermission). Request codes carry state between steps: 11, 22, 33, 44 and 55 mark a
 * first-time prompt and are mapped back to 1 to 5 by HandleFirstTimeCheckPermission, while 6 and 7
 * mark the location check for the BDA and scanning flows. Answers from the system dialog
 * (onRequestPermissionsResult) and from the app settings screen (onActivityResult) both end in
 * permissionGrantedHandling or finish. Location and storage state is written to the application
 * object, and the location flows may start scanning on, or clear the operation queue of,
 * SecuRemoteSmart.BDA.
 */
package com.pelmeren.securemotesmartapp.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;

/**
 * No content view is set, so the only UI comes from the Dialog built in showAlert and from the
 * separate DialogActivity started by DisplayALert.
 */
public class CheckPermission extends Activity {

    /**
     * Application object cast once in onCreate; it supplies the shared preferences holding the
     * first-time flags and the location flags read and written by every location branch.
     */
    private SecuRemoteSmartApp appStorage;
    /**
     * Copied from the launching intent and used only as the argument to initScanning in
     * checkLocationEnable.
     */
    boolean isConnectDirectAllow = false;
    /**
     * Server-provided texts for the "commonMessages" screen; makeMeg and giveLocationMeg look up
     * titles and bodies in it by key.
     */
    private MessagesModel messagesModel;
    /**
     * Fetched lazily, and only in the marshmallowlocationcheck branch, so it stays null on every
     * other path.
     */
    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the default handler for uncaught exceptions on every thread of the process, not
        // only for this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        // Throws ClassCastException if the application class is not SecuRemoteSmartApp.
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        isConnectDirectAllow = getIntent().getBooleanExtra("isConnectDirectAllow", false);

        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
        // Only the intent that launched the activity is handled; onNewIntent is not overridden, so
        // a later intent does not start a new check.
        getCurrentPermission(getIntent());
    }

    /**
     * Dispatches on "permissiontype", ignoring case. A missing bundle, a missing or empty type, or
     * an unknown type matches no branch, so finish is never called and no result is set.
     */
    private void getCurrentPermission(Intent intent) {
        Bundle mBundle = intent.getExtras();
        if (mBundle != null && mBundle.getString("permissiontype") != null) {
            String checkPermission = mBundle.getString("permissiontype");
            if (checkPermission != null && checkPermission.length() > 0) {
                if (checkPermission.equalsIgnoreCase("camera")) {
                    // The flag defaults to true. The first request shows the camera info dialog
                    // whose OK button requests with code 11; the answer is mapped to 1 and the
                    // flag cleared, so the explanation appears only once.
                    boolean isFirstTimeCamera = appStorage.getPreferences().getBoolean("isfirsttimecheck_camera", true);
                    if (isFirstTimeCamera) {
                        // TO Handle First time check
                        makeMeg(true, Manifest.permission.CAMERA, 11);
                    } else {
                        // Later requests skip the explanation and go straight to the system prompt
                        // with code 1.
                        checkAllPermission(true, Manifest.permission.CAMERA, 1);
                    }
                } else if (checkPermission.equalsIgnoreCase("contact")) {
                    // Same once-only pattern as camera, using codes 22 and 2 and the contact flag.
                    boolean isFirstTimeCamera = appStorage.getPreferences().getBoolean("isfirsttimecheck_contact", true);
                    if (isFirstTimeCamera) {
                        // TO Handle First time check
                        makeMeg(true, Manifest.permission.READ_CONTACTS, 22);
                    } else {
                        checkAllPermission(true, Manifest.permission.READ_CONTACTS, 2);
                    }
                } else if (checkPermission.equalsIgnoreCase("location")) {
                    // Handling For Marshmallow All permission Check Flow
                    if (mBundle.getString("marshmallowlocationcheck") != null) {
                        String str = mBundle.getString("marshmallowlocationcheck");
                        // GPS state is refreshed only when the extra's value equals its own key;
                        // the branches below then read isLocationServiceEnable, which keeps any
                        // earlier value otherwise.
                        if (str != null && str.equalsIgnoreCase("marshmallowlocationcheck")) {
                            if (locationManager == null) {
                                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            }
                            appStorage.isLocationServiceEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        }
                    }

                    // The granted branch requires both fine and coarse location; if either is
                    // missing, control falls to the request branches below.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        appStorage.isMarshmallowLocationPermissionAllow = true;

                        // Profile-change caller: the serial number is echoed back with RESULT_OK.
                        // An empty serial finishes with the default cancelled result.
                        if (mBundle.getString("setlocationserialnumber") != null) { // Handling For Change Profile location Permission check
                            checkPermission = mBundle.getString("setlocationserialnumber");
                            if (checkPermission != null && checkPermission.length() > 0) {
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("setlocationserialnumber", checkPermission);
                                setResult(Activity.RESULT_OK, resultIntent);
                            }
                            finish();
                        } else {
                            // BDA caller: checkLocationEnable either starts scanning or clears
                            // pending operations and shows the GPS message.
                            boolean isFromBDA = getIntent().getBooleanExtra("marshmallowlocationcheck_bda", false);
                            if (isFromBDA) {
                                checkLocationEnable();
                            } else {
                                // Scanning caller: RESULT_OK only when GPS is on; otherwise the
                                // GPS message is shown and the caller gets the default cancelled
                                // result.
                                boolean isFromScan = getIntent().getBooleanExtra("marshmallowlocationcheck_scanning", false);
                                if (isFromScan) {
                                    if (appStorage.isLocationServiceEnable) {
                                        setResult(Activity.RESULT_OK);
                                    } else {
                                        giveLocationMeg();
                                    }
                                    finish();
                                } else {
                                    // Any other caller gets RESULT_OK for the permission alone,
                                    // whatever the GPS state.
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            }
                        }
                    } else if (mBundle.getString("setlocationserialnumber") != null) { // Handling For Change Profile Location Permission check
                        // Profile-change caller without permission: nothing is requested and no OK
                        // result is set; an empty serial does not finish here.
                        checkPermission = mBundle.getString("setlocationserialnumber");
                        if (checkPermission != null && checkPermission.length() > 0) {
                            finish();
                        }
                    } else if (mBundle.getString("srappsettingcheckpermission") != null) { // Handling For app Setting Location Permission check
                        String fromScreen = mBundle.getString("srappsettingcheckpermission");
                        if (fromScreen != null && fromScreen.equalsIgnoreCase("SRSmartAppSettingsActivity")) {
                            // Requests fine location unless coarse is missing. For example, with
                            // fine denied and coarse granted it asks for fine; with coarse denied
                            // it asks for coarse.
                            String permission = Manifest.permission.ACCESS_FINE_LOCATION;
                            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                permission = Manifest.permission.ACCESS_COARSE_LOCATION;
                            }

                            // The same "isfirsttimecheck_location" flag is shared with the
                            // scanning flow below, so the location explanation appears once across
                            // both flows.
                            boolean isFirstTimeCamera = appStorage.getPreferences().getBoolean("isfirsttimecheck_location", true);
                            if (isFirstTimeCamera) {
                                // TO Handle First time check
                                makeMeg(true, permission, 33);
                            } else {
                                checkAllPermission(true, permission, 3);
                            }
                        }
                    } else if (mBundle.getString("marshmallowlocationcheck") != null) { // Handling For Marshmallow All permission check flow
                        // Cleared here so that later readers see the denied state until a grant in
                        // permissionGrantedHandling sets it again.
                        appStorage.isMarshmallowLocationPermissionAllow = false;
                        boolean isFromBDA = getIntent().getBooleanExtra("marshmallowlocationcheck_bda", false);
                        if (isFromBDA) {
                            // BDA flow uses code 6 with no first-time dialog. A grant leads to
                            // checkLocationEnable; a denial that may still be asked again triggers
                            // operationClear in onRequestPermissionsResult.
                            checkAllPermission(true, Manifest.permission.ACCESS_FINE_LOCATION, 6);
                        } else {
                            boolean isFromScan = getIntent().getBooleanExtra("marshmallowlocationcheck_scanning", false);
                            if (isFromScan) {
                                // When the system still allows a rationale, the permission is
                                // requested directly with code 7, whose grant also checks GPS.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 7);
                                } else {
                                    boolean isFirstTimeCamera = appStorage.getPreferences().getBoolean("isfirsttimecheck_location", true);
                                    if (isFirstTimeCamera) {
                                        // TO Handle First time check
                                        makeMeg(true, Manifest.permission.ACCESS_FINE_LOCATION, 33);
                                    } else {
                                        // Code 3 is turned into 7 in permissionGrantedHandling
                                        // because the scanning extra is set, so the GPS check
                                        // still runs.
                                        checkAllPermission(true, Manifest.permission.ACCESS_FINE_LOCATION, 3);
                                    }
                                }
                            } else {
                                // Location request with no recognised caller flag: finishes
                                // without a result.
                                finish();
                            }
                        }
                    }
                } else if (checkPermission.equalsIgnoreCase("sms")) {
                    boolean isFirstTimeCamera = appStorage.getPreferences().getBoolean("isfirsttimecheck_sms", true);
                    if (isFirstTimeCamera) {
                        // TO Handle First time check
                        makeMeg(true, Manifest.permission.SEND_SMS, 44);
                    } else {
                        checkAllPermission(true, Manifest.permission.SEND_SMS, 4);
                    }
                } else if (checkPermission.equalsIgnoreCase("storage")) {
                    String typeAction = mBundle.getString("type");
                    // Only "askpermission" requests storage. Any other or missing type just
                    // records the current state and finishes.
                    if (typeAction != null && typeAction.length() > 0 && typeAction.equalsIgnoreCase("askpermission")) {
                        boolean isFirstTimeCamera = appStorage.getPreferences().getBoolean("isfirsttimecheck_storage", true);
                        if (isFirstTimeCamera) {
                            // TO Handle First time check
                            makeMeg(true, Manifest.permission.WRITE_EXTERNAL_STORAGE, 55);
                        } else {
                            checkAllPermission(true, Manifest.permission.WRITE_EXTERNAL_STORAGE, 5);
                        }
                    } else {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            // Both write and read access must be held. Unlike the location flags,
                            // this one is a static field, not instance state on appStorage.
                            SecuRemoteSmartApp.isMarshmallowStoragePermissionAllow = true;
                        } else {
                            SecuRemoteSmartApp.isMarshmallowStoragePermissionAllow = false;
                        }
                        finish();
                    }
                } else if (checkPermission.equalsIgnoreCase("fingerprint")) {
                    // Fingerprint always uses code 8 with no explanation dialog. makeMeg and
                    // askPermissionEnableToUser do not handle 8, so a denial simply finishes.
                    checkAllPermission(true, Manifest.permission.USE_FINGERPRINT, 8);
                }
            }
        }
    }

    /**
     * Reads the GPS state cached on appStorage rather than querying it again, and finishes in
     * every case.
     */
    private void checkLocationEnable() {
        if (appStorage.isLocationServiceEnable) {
            // With no BDA instance, scanning is not started, yet the activity still finishes as if
            // GPS were on.
            if (SecuRemoteSmart.BDA != null) {
                SecuRemoteSmart.BDA.initScanning(isConnectDirectAllow);
            }
        } else {
            operationClear();
            giveLocationMeg();
        }
        finish();
    }

    /**
     * If the permission is already held, jumps straight to the granted handling for the code. With
     * isFirstTry the system prompt is always shown; otherwise it is shown only while a rationale
     * is allowed, else the "permission disabled" dialog offering settings is shown.
     */
    private void checkAllPermission(boolean isFirstTry, String permission, int requestCode) {

        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

            if (isFirstTry) { // For First Time
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            } else {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
                } else {
                    makeMeg(false, permission, requestCode);
                }
            }
        } else {
            permissionGrantedHandling(requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] gr) {
        super.onRequestPermissionsResult(requestCode, permissions, gr);

        // Codes above 10 are first-time codes. For example, 33 becomes 3 and clears
        // "isfirsttimecheck_location"; 6, 7 and 8 pass through unchanged.
        if (requestCode > 10) { // For handling first time Permission
            requestCode = HandleFirstTimeCheckPermission(requestCode);
        }

        // Empty arrays, as when the request was interrupted, skip to the finish below.
        if (gr != null && gr.length > 0 && permissions != null && permissions.length > 0) {
            // The live permission state is checked instead of gr[0].
            if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                permissionGrantedHandling(requestCode);
                return;
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                askPermissionEnableToUser(null, requestCode);
                return;
            }
        }

        // Denied but still askable: the BDA location flow drops its pending operations before
        // closing.
        if (requestCode == 6) operationClear();
        finish();
    }

    private void permissionGrantedHandling(int requestCode) {
        // In the scanning flow a location grant also needs GPS, as with code 7.
        if (requestCode == 3 && getIntent().getBooleanExtra("marshmallowlocationcheck_scanning", false)) {
            requestCode = 7;
        }
        // Codes 1 to 5 and 8 only report RESULT_OK. A code not listed in this switch does nothing
        // and leaves the activity open.
        switch (requestCode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
                setResult(Activity.RESULT_OK);
                finish();
                break;

            case 6:
                // checkLocationEnable finishes on its own; the extra finish below has no further
                // effect.
                appStorage.isMarshmallowLocationPermissionAllow = true;
                checkLocationEnable();
                finish();
                break;

            case 7:
                appStorage.isMarshmallowLocationPermissionAllow = true;
                // Uses the GPS state computed when the activity was created, not a fresh reading.
                if (appStorage.isLocationServiceEnable) {
                    setResult(Activity.RESULT_OK);
                } else {
                    giveLocationMeg();
                }
                finish();
                break;
        }
    }

    /**
     * Called with a null permission, so showAlert takes its settings branch. Codes 7 and 8 have no
     * message and just finish.
     */
    private void askPermissionEnableToUser(String permission, int requestCode) {
        switch (requestCode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                makeMeg(false, permission, requestCode);
                break;

            default:
                finish();
                break;
        }
    }

    /**
     * With a permission, a single OK button asks again with the same code, so a first-time code
     * such as 11 reaches onRequestPermissionsResult and is mapped there. Without one, both buttons
     * show: OK finishes, and the relabelled button opens this app's settings page.
     */
    private void showAlert(String title, String msg, boolean isSingleButton, final String permission, final int requestCode) {
        final Dialog dialog = new Dialog(CheckPermission.this, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        // Not cancelable, so back or an outside tap cannot leave the activity open behind a
        // dismissed dialog.
        dialog.setCancelable(false);

        TextView textViewTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        textViewTitle.setText(title);

        TextView textViewMessage = (TextView) dialog.findViewById(R.id.dialog_content);
        textViewMessage.setText(msg);

        Button btnOK = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        Button btnCancel = (Button) dialog.findViewById(R.id.dialog_btn_cancel);

        // This is the settings variant; code 6 clears the BDA operations as soon as the dialog is
        // built, before the user chooses.
        if (permission == null || permission.length() == 0) {
            if (requestCode == 6) {
                operationClear();
            }
            // Forced to false so that dialog_hide_layout stays visible; makeMeg always passes
            // true.
            isSingleButton = false;
            btnCancel.setText("Go to Setting");
        }

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();

                if (permission != null && permission.length() > 0) {
                    ActivityCompat.requestPermissions(CheckPermission.this, new String[]{permission}, requestCode);
                } else {
                    finish();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Open setting page
                Intent permissionIntent = new Intent();
                permissionIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                permissionIntent.setData(uri);

                // The request code comes back in onActivityResult, which also re-checks the
                // permission itself rather than trusting resultCode alone.
                startActivityForResult(permissionIntent, requestCode);
            }
        });

        LinearLayout hideLayout = (LinearLayout) dialog.findViewById(R.id.dialog_hide_layout);
        if (isSingleButton) {
            // Single-button mode hides dialog_hide_layout.
            hideLayout.setVisibility(View.GONE);
        }
        dialog.show();
    }

    /**
     * Shown through DialogActivity, so it can appear after this activity has finished.
     */
    private void giveLocationMeg() {
        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_current_location_service_state_meg_scanning");
        DisplayALert(serverMessages.getHeader(), serverMessages.getValue(), true);
    }

    /**
     * Looks up all ten texts, then picks one by code: isPermanent true gives the info text, false
     * the "permission disabled" text. For example, (true, CAMERA, 11) gives the camera info. Code
     * 6 shares the location texts; codes 7 and 8 leave the title and message empty.
     */
    private void makeMeg(boolean isPermanent, String permission, int requestCode) {
        String title = "";
        String meg = "";

        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_camera_info_meg");
        ServerMessages serverMessages1 = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_contact_info_meg");
        ServerMessages serverMessages2 = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_sms_info_meg");
        ServerMessages serverMessages3 = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_storage_info_meg");
        ServerMessages serverMessages4 = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_location_info_meg");

        ServerMessages serverMessages5 = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_camera_permission_disable_meg");
        ServerMessages serverMessages6 = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_contact_permission_disable_meg");
        ServerMessages serverMessages7 = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_sms_permission_disable_meg");
        ServerMessages serverMessages8 = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_storage_permission_disable");
        ServerMessages serverMessages9 = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_location_permission_disable");

        switch (requestCode) {
            case 1:
            case 11:
                if (isPermanent) {
                    title = serverMessages.getHeader();
                    meg = serverMessages.getValue();
                } else {
                    title = serverMessages5.getHeader();
                    meg = serverMessages5.getValue();
                }
                break;

            case 2:
            case 22:
                if (isPermanent) {
                    title = serverMessages1.getHeader();
                    meg = serverMessages1.getValue();
                } else {
                    title = serverMessages6.getHeader();
                    meg = serverMessages6.getValue();
                }
                break;

            case 33:
            case 3:
            case 6:
                if (isPermanent) {
                    title = serverMessages4.getHeader();
                    meg = serverMessages4.getValue();
                } else {
                    title = serverMessages9.getHeader();
                    meg = serverMessages9.getValue();
                }
                break;

            case 4:
            case 44:
                if (isPermanent) {
                    title = serverMessages2.getHeader();
                    meg = serverMessages2.getValue();
                } else {
                    title = serverMessages7.getHeader();
                    meg = serverMessages7.getValue();
                }
                break;

            case 5:
            case 55:
                if (isPermanent) {
                    title = serverMessages3.getHeader();
                    meg = serverMessages3.getValue();
                } else {
                    title = serverMessages8.getHeader();
                    meg = serverMessages8.getValue();
                }
                break;
        }

        showAlert(title, meg, true, permission, requestCode);
    }

    /**
     * Maps a first-time code to its normal code and clears that permission's flag. For example, 22
     * returns 2 and writes false to "isfirsttimecheck_contact". Any other code returns 0 and
     * writes nothing.
     */
    private int HandleFirstTimeCheckPermission(int requestCode) {
        int type = 0;
        String strType = "";
        switch (requestCode) {
            case 11:
                type = 1;
                strType = "isfirsttimecheck_camera";
                break;

            case 22:
                type = 2;
                strType = "isfirsttimecheck_contact";
                break;

            case 33:
                type = 3;
                strType = "isfirsttimecheck_location";
                break;

            case 44:
                type = 4;
                strType = "isfirsttimecheck_sms";
                break;

            case 55:
                type = 5;
                strType = "isfirsttimecheck_storage";
                break;
        }
        if (strType != null && strType.length() > 0) {
            SharedPreferences.Editor editor = appStorage.getPreferences().edit();
            editor.putBoolean(strType, false);
            // apply writes asynchronously; the in-memory preferences already return false for the
            // next read.
            editor.apply();
        }
        return type;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same mapping as in onRequestPermissionsResult. RESULT_OK or a held permission for the
        // request code counts as granted.
        if (requestCode > 10) { // For handling first time Permission
            requestCode = HandleFirstTimeCheckPermission(requestCode);
        }

        // Example: camera denied permanently, the user enables it in settings and returns with a
        // cancelled result; isRequestPermissionGranted(1) is true, so the caller still gets
        // RESULT_OK.
        if (resultCode == RESULT_OK || isRequestPermissionGranted(requestCode)) {
            permissionGrantedHandling(requestCode);
        } else {
            finish();
        }
    }

    /**
     * Maps a code to the one permission that decides it. Location codes 3 and 6 check only fine
     * location; codes 7, 8 and others return false.
     */
    private boolean isRequestPermissionGranted(int requestCode) {
        String permission;
        switch (requestCode) {
            case 1:
                permission = Manifest.permission.CAMERA;
                break;
            case 2:
                permission = Manifest.permission.READ_CONTACTS;
                break;
            case 3:
            case 6:
                permission = Manifest.permission.ACCESS_FINE_LOCATION;
                break;
            case 4:
                permission = Manifest.permission.SEND_SMS;
                break;
            case 5:
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            default:
                return false;
        }
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Broadcasts the disconnect-timer action carrying the BDA device serial, or the home screen
     * device name when there is no BDA instance.
     */
    public void operationClear() {
        if (SecuRemoteSmart.BDA != null) {
            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", SecuRemoteSmart.BDA.getDeviceSerialNumber());
        } else {
            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", SecuRemoteSmart.home_screen_device_name);
        }
    }

    private void broadcastUpdate(final String action, String errorCode) {
        // For the disconnect-timer action, pending BDA operations are dropped before receivers are
        // notified.
        if (action.equalsIgnoreCase("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER")) {
            if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.operationQueue != null) {
                SecuRemoteSmart.BDA.operationQueue.clear();
            }
        }
        final Intent intent = new Intent(action);
        // The extra is named "errorCode" but carries the device identifier passed in.
        intent.putExtra("errorCode", errorCode);
        sendBroadcast(intent);
    }

    private void DisplayALert(String title, String msg, boolean isalert) {
        // Shown only while appStorage reports the app running; otherwise the message is dropped.
        if (appStorage.isAppRunning()) {
            Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", title);
            notificationActivityIntent.putExtra("Content", msg);
            notificationActivityIntent.putExtra("isSingleButton", isalert);
            startActivity(notificationActivityIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // Defers to the default behaviour, which finishes with whatever result was last set,
        // cancelled by default.
        super.onBackPressed();
    }
}
