/*
 * Runs on the IntentService worker thread, one intent at a time, which allows the blocking calls
 * below. It connects a GoogleApiClient for LocationServices, waiting at most 30 seconds. It then
 * asks the geofencing API to remove the one geofence whose id is the serial number, waits up to 30
 * seconds for the result and writes the outcome to the log file. Once the client is built, it is
 * disconnected on every path.
 */
package com.pelmeren.securemotesmartapp.bgservice;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Removes the geofence of the device named by the "PassedDevice" extra (its serial number, which
 * IntGoogleApiClient uses as the geofence request id). Started when a device is deleted or is no
 * longer found. Its LocationInfo row is deleted by the caller.
 */
public class GeofenceRemovalService extends IntentService {

    private static final long TIMEOUT_SECONDS = 30;

    public GeofenceRemovalService() {
        super("GeofenceRemovalService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, or a missing or blank extra, returns before any client is built.
        String serialNumber = intent != null ? intent.getStringExtra("PassedDevice") : null;
        if (serialNumber == null || serialNumber.trim().length() == 0) {
            return;
        }
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
        try {
            ConnectionResult connectionResult = googleApiClient.blockingConnect(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            // A failed or timed-out connection is logged and the service returns; the finally
            // block still disconnects.
            if (connectionResult == null || !connectionResult.isSuccess()) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "GeofenceRemovalService",
                        "Google API not connected, geofence not removed for - " + serialNumber);
                return;
            }
            List<String> geofenceIds = new ArrayList<String>();
            geofenceIds.add(serialNumber);
            Status status = LocationServices.GeofencingApi.removeGeofences(googleApiClient, geofenceIds)
                    .await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            ApacheUtils.printDebugLog(Log.INFO, "remove geofence " + serialNumber + " " + status);
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "GeofenceRemovalService",
                    (status != null && status.isSuccess() ? "Geofence removed for - " : "Geofence not removed for - ") + serialNumber);
        } catch (Exception e) {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "GeofenceRemovalService",
                    "Removing geofence for " + serialNumber + ": Exception = " + e.getMessage());
        } finally {
            googleApiClient.disconnect();
        }
    }
}
