/*
 * Runs as a background IntentService that checks runtime permissions on request and records the
 * result. The caller names the check in the "permissiontype" extra. onHandleIntent reads that
 * value and passes it to permissionFunction, which handles only "storage" and
 * "location_GeofenceTransitionsIntentService". The storage check sets a static flag on the
 * application class and may save a state code in preferences. The location check updates
 * GPS-enabled and location-permission fields on the same application object, which onCreate casts
 * and keeps in appStorage.
 */
package com.pelmeren.securemotesmartapp.bgservice;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;

public class CheckValidation extends IntentService {
    /**
     * Application object cast in onCreate; it supplies the preferences and holds the permission
     * and location fields this service writes.
     */
    private SecuRemoteSmartApp appStorage;
    private LocationManager locationManager;

    public CheckValidation() {
        super("CheckValidation");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Nothing happens unless the intent carries extras and a non-empty "permissiontype". A
        // missing key and an empty string are both ignored.
        Bundle mBundle = intent.getExtras();
        if (mBundle != null) {
            String checkPermission = null;
            if (mBundle.getString("permissiontype") != null)
                checkPermission = mBundle.getString("permissiontype");
            if (checkPermission != null && checkPermission.length() > 0)
                permissionFunction(checkPermission);
        }
    }

    private void permissionFunction(String checkPermission) {
        // The match ignores case, so "Storage" takes this branch. Any value matching neither
        // branch is silently ignored.
        if (checkPermission.equalsIgnoreCase("storage")) {
            String currentStatePer;
            // Write and read must both be granted. If only one is granted, the result counts as
            // denied and the code is "1".
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                SecuRemoteSmartApp.isMarshmallowStoragePermissionAllow = true;
                currentStatePer = "0"; // granted
            } else {
                SecuRemoteSmartApp.isMarshmallowStoragePermissionAllow = false;
                currentStatePer = "1"; // deny
            }
            // The default "0" applies when the key was never written. In that case the current
            // code is stored; any other stored value leaves "marshmallowstoragepermissionmeg"
            // unchanged.
            String checkPerType = this.appStorage.getPreferences().getString("checkmarshmallowpermission", "0");
            if (checkPerType != null && checkPerType.equalsIgnoreCase("0")) {
                SharedPreferences.Editor editor = this.appStorage.getPreferences().edit();
                String storagePerAppGlobal = this.appStorage.getPreferences().getString("marshmallowstoragepermissionmeg", "");
                editor.putString("marshmallowstoragepermissionmeg", currentStatePer);
                editor.apply();
            }
        } else if (checkPermission.equalsIgnoreCase("location_GeofenceTransitionsIntentService")) {
            // The service is fetched again here. The null check keeps the GPS field at its
            // previous value if no LocationManager is returned.
            locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // Only the GPS provider is consulted, so a device with only network location
                // enabled reports false.
                appStorage.isLocationServiceEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            // The flag becomes true only when fine and coarse location are both granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                appStorage.isMarshmallowLocationPermissionAllow = true;
            } else {
                appStorage.isMarshmallowLocationPermissionAllow = false;
            }
        }
    }

}
