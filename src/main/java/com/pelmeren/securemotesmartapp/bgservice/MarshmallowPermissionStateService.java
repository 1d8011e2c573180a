/*
 * Re-checks five runtime permissions in turn when asked with "checkallpermissionstate": camera,
 * contacts, fine location, SMS sending and external storage writing. checkAllPermission tests one
 * permission and hands the result to checkRemainingPermission. That method stores the state, "1"
 * if granted and "2" if not, and then calls checkAllPermission for the next permission. The
 * request code numbers the steps from 1 to 5. If any permission recorded as "1" is now denied, the
 * last step calls performRefreshHomeScreen, which updates home-screen preference flags.
 */
package com.pelmeren.securemotesmartapp.bgservice;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;

public class MarshmallowPermissionStateService extends IntentService {

    /**
     * Application object cast in onCreate; it supplies the preferences and the database helper
     * used at the end of the chain.
     */
    private SecuRemoteSmartApp appStorage;

    public MarshmallowPermissionStateService() {
        super("MarshmallowPermissionStateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            Bundle mBundle = intent.getExtras();
            if (mBundle != null) {
                String checkPermission = null;
                if (mBundle.getString("permissiontype") != null)
                    checkPermission = mBundle.getString("permissiontype");
                // Only this value, matched without regard to case, starts the chain at step 1; any
                // other value does nothing.
                if (checkPermission != null && checkPermission.length() > 0 &&
                        checkPermission.equalsIgnoreCase("checkallpermissionstate"))
                    checkAllPermission(Manifest.permission.CAMERA, 1);
            }
        }
    }

    /**
     * Each call checks a single permission. The chain runs as nested calls on the worker thread,
     * five levels deep, and returns only after step 5.
     */
    private void checkAllPermission(String permission, Integer requestCode) {
        boolean isPermission = (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) ? true : false;
        checkRemainingPermission(isPermission, requestCode);
    }

    /**
     * Set by any step that finds a permission newly revoked, and read at step 5.
     * performRefreshHomeScreen resets it, so it is false again before the next intent.
     */
    private boolean isAllowRefreshHomeScreen = false;

    // Checks the permissions one after another: camera, contacts, location, SMS, storage
    private void checkRemainingPermission(boolean isPermission, Integer requestCode) {
        // Each case records its state and then starts the next step before break. Step 5 ends the
        // chain, and any other code does nothing.
        switch (requestCode) {
            case 1: {
                String cameraState = this.appStorage.getPreferences().getString("camerastate", "0");
                // getString falls back to "0" when the key has never been written, so the check
                // only fails if null was stored explicitly.
                if (cameraState != null) {
                    SharedPreferences.Editor editor = this.appStorage.getPreferences()
                            .edit();
                    // Refresh is flagged only for a change from "1" to denied. Stored "1" with
                    // permission now denied gives "2" and a refresh. Stored "0" with permission
                    // denied gives "2" and no refresh.
                    if (!isPermission && cameraState.equalsIgnoreCase("1")) {
                        isAllowRefreshHomeScreen = true;
                        editor.putString("camerastate", "2"); // deny
                    } else if (isPermission) {
                        editor.putString("camerastate", "1"); // on
                    } else {
                        editor.putString("camerastate", "2"); // off
                    }
                    editor.apply();
                }
                checkAllPermission(Manifest.permission.READ_CONTACTS, 2);
                break;
            }
            case 2: {
                String contactState = this.appStorage.getPreferences().getString("contactstate", "0");
                if (contactState != null) {
                    SharedPreferences.Editor editor = this.appStorage.getPreferences()
                            .edit();
                    if (!isPermission && contactState.equalsIgnoreCase("1")) {
                        isAllowRefreshHomeScreen = true;
                        editor.putString("contactstate", "2"); // deny
                    } else if (isPermission) {
                        editor.putString("contactstate", "1"); // on
                    } else {
                        editor.putString("contactstate", "2"); // off
                    }
                    editor.apply();
                }
                // The location state depends only on fine location; coarse location is not
                // checked.
                checkAllPermission(Manifest.permission.ACCESS_FINE_LOCATION, 3);
                break;
            }
            case 3: {
                String locationState = this.appStorage.getPreferences().getString("locationstate", "0");
                if (locationState != null) {
                    SharedPreferences.Editor editor = this.appStorage.getPreferences()
                            .edit();
                    if (!isPermission && locationState.equalsIgnoreCase("1")) {
                        isAllowRefreshHomeScreen = true;
                        editor.putString("locationstate", "2"); // deny
                    } else if (isPermission) {
                        editor.putString("locationstate", "1"); // on
                    } else {
                        editor.putString("locationstate", "2"); // off
                    }
                    editor.apply();
                }
                checkAllPermission(Manifest.permission.SEND_SMS, 4);
                break;
            }
            case 4: {
                String smsState = this.appStorage.getPreferences().getString("smsstate", "0");
                if (smsState != null) {
                    SharedPreferences.Editor editor = this.appStorage.getPreferences()
                            .edit();
                    if (!isPermission && smsState.equalsIgnoreCase("1")) {
                        isAllowRefreshHomeScreen = true;
                        editor.putString("smsstate", "2"); // deny
                    } else if (isPermission) {
                        editor.putString("smsstate", "1"); // on
                    } else {
                        editor.putString("smsstate", "2"); // off
                    }
                    editor.apply();
                }
                checkAllPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 5);
                break;
            }
            case 5: {
                String storageState = this.appStorage.getPreferences().getString("storagestate", "0");
                if (storageState != null) {
                    SharedPreferences.Editor editor = this.appStorage.getPreferences()
                            .edit();
                    if (!isPermission && storageState.equalsIgnoreCase("1")) {
                        isAllowRefreshHomeScreen = true;
                        editor.putString("storagestate", "2"); // deny
                    } else if (isPermission) {
                        editor.putString("storagestate", "1"); // on
                        // Storage is the only step that also updates the static flag on the
                        // application class, the same flag CheckValidation sets.
                        SecuRemoteSmartApp.isMarshmallowStoragePermissionAllow = true;
                    } else {
                        SecuRemoteSmartApp.isMarshmallowStoragePermissionAllow = false;
                        editor.putString("storagestate", "2"); // off
                    }
                    editor.apply();
                }
                // Runs after all five states have been written, so the refresh sees the final
                // stored values.
                if (isAllowRefreshHomeScreen)
                    performRefreshHomeScreen();
                break;
            }
        }
    }

    /**
     * Clears the flag first, then batches both preference writes into one apply.
     */
    private void performRefreshHomeScreen() {
        isAllowRefreshHomeScreen = false;
        SharedPreferences.Editor editor = this.appStorage.getPreferences().edit();
        // "marshmallowpermissiondeny" is set to "1" only if the database reports a device.
        // "srsmartappstate" is set to false in every case.
        if (appStorage.getDbhelper().isdeviceAvailable()) {
            editor.putString("marshmallowpermissiondeny", "1");
        }
        editor.putBoolean("srsmartappstate", false);
        editor.apply();
    }

}
