/*
 * Registers a geofence around the device's current location, keyed by a serial number, using
 * Google Play services. Intialize builds a GoogleApiClient for the location API, and once
 * connected it requests high-accuracy location updates with this object as listener. The first
 * non-null fix stops the updates and passes through setLocations into addLocation. addLocation
 * adds a circular geofence with the serial as request id and removes the earlier geofence with
 * that id when the database lists the device, then submits the new request. A successful add
 * stores the coordinates in the database; on either result the updates are removed and the client
 * is disconnected.
 */
package com.pelmeren.securemotesmartapp.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public class IntGoogleApiClient extends Activity implements LocationListener {

    /**
     * Only the first location fix leads to a geofence. The flag is never reset, so later fixes on
     * this object are ignored.
     */
    private boolean isLocationFetched = false;
    /**
     * Recreated on each intGoogleClient call and appended to by addLocation, so every geofence
     * added since the last rebuild goes into the next request.
     */
    private List<Geofence> mGeofenceList;
    private LocationRequest mLocationRequest;
    /**
     * Used both as the geofence request id and as the key for database lookups and log lines.
     */
    private String SerialNumber;
    private Context mContext;
    private SecuRemoteSmartApp appStorage;
    /**
     * Null until intGoogleClient runs.
     */
    private GoogleApiClient mGoogleApiClient;

    public IntGoogleApiClient(Context mContext, String SerialNumber) {
        this.mContext = mContext;
        this.SerialNumber = SerialNumber;
        appStorage = (SecuRemoteSmartApp) mContext.getApplicationContext();
    }

    /**
     * Must be called before addLocation, because mGeofenceList is created only here and
     * addLocation throws NullPointerException without it.
     */
    public void Intialize() {
        intGoogleClient();
    }

    private void intGoogleClient() {
        mLocationRequest = LocationRequest.create();
        // Asks for updates every 3 seconds and accepts them as often as every second; only the
        // first fix is used.
        mLocationRequest.setInterval(3000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(1000);
        mGeofenceList = new ArrayList<Geofence>(1);
        // Create an instance of GoogleAPIClient.
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                try {
                    // When Play services is unavailable, the client stays connected but no updates
                    // are requested, so no geofence is ever added.
                    if (isServiceConnected()) {
                        ApacheUtils.printDebugLog(Log.INFO, "google api is connected");
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "IntGoogleApiClient", "Google API is connected for - " + SerialNumber);
                        LocationServices.FusedLocationApi.requestLocationUpdates(
                                mGoogleApiClient, mLocationRequest, IntGoogleApiClient.this);
                    } else {
                        ApacheUtils.printDebugLog(Log.INFO, "location service connection problemL Set Location not done");
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "IntGoogleApiClient", "Location service is not connected for - " + SerialNumber);
                    }
                }
                catch (Exception e){
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "IntGoogleApiClient", "@onConnected: Exception for " + SerialNumber + " = " + e.getMessage());
                }
            }

            @Override
            public void onConnectionSuspended(int cause) {
                // Only logged; location updates are not requested again here.
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "IntGoogleApiClient", "@onConnectionSuspended: Cause = " + cause);
            }
        }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                if (connectionResult != null) {
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "IntGoogleApiClient", "@onConnectionFailed: Cause for " + SerialNumber + " = " + connectionResult.toString());
                }
            }
        }).build();
            // Connecting is asynchronous, and the outcome arrives in the callbacks above.
            mGoogleApiClient.connect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 1111 with RESULT_OK rebuilds and reconnects the client; any other
            // code or result is ignored.
            case 1111:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        intGoogleClient();
                        break;
                }
                break;
        }
    }

    /**
     * Returns true if the Google Play services is available.
     */
    private boolean isServiceConnected() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        // Any status code other than SUCCESS returns false.
        if (resultCode == ConnectionResult.SUCCESS) return true;
        return false;
    }

    /**
     * Builds and returns a GeofencingRequest for the current geofence list,
     * with the exit transition as initial trigger.
     */
    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_EXIT);
        // The request is built from the list as it is at this moment, so later additions are not
        // in it.
        builder.addGeofences(mGeofenceList);
        return builder.build();
    }

    /**
     * Gets a PendingIntent to send with the request to add Geofences. Location Services
     * issues the Intent inside this PendingIntent whenever a geofence transition occurs for the
     * current list of geofences.
     *
     * @return A PendingIntent for the geofence broadcast.
     */
    private PendingIntent getGeofencePendingIntent() {
        Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_RECEIVE_GEOFENCE");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent for this
        // action instead of making a second one.
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Adds the location to the list and registers it as a geofence
     **/

    public void addLocation(final double latitude, final double longitude) {
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "IntGoogleApiClient", SerialNumber + ": Lat/Long = [" + latitude + ", " + longitude + "]");
        ApacheUtils.printDebugLog(Log.INFO, "CurrentLocation Lat/Log " + latitude + ", " + longitude);
        // The request id equals the serial, so the removal by serial below targets this device's
        // previous geofence.
        mGeofenceList
                .add(new Geofence.Builder()
                        // Set the request ID of the geofence. This is a string to identify this
                        // geofence.
                        .setRequestId(SerialNumber)
                        // Triggered when entering or exiting the area.
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                        // Set the circular region of this geofence.
                        .setCircularRegion(latitude, longitude, GeoConstants.GEOFENCE_RADIUS_IN_METERS)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        // Create the geofence.
                        .build());
        //Removing old geofence addressID
        GeofencingRequest geofenceRequest = getGeofencingRequest();
        PendingIntent GeoFencePendingIntent = getGeofencePendingIntent();
        // Removal happens only when the database already lists the serial for geofencing. The
        // remove and add calls are issued one after the other, without waiting for the removal
        // result.
        if (appStorage.getDbhelper().isDeviceExistsForGeofence(SerialNumber)) {
            List<String> GEO_FENCE_ID_LIST = new ArrayList<String>();
            GEO_FENCE_ID_LIST.add(SerialNumber);
            if (mGoogleApiClient != null) {
                    LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, GEO_FENCE_ID_LIST).setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            if (status.isSuccess()) {
                                ApacheUtils.printDebugLog(Log.INFO, "remove geofence.......");
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "IntGoogleApiClient", "Pair: set(Location) Geofence For - " + SerialNumber);
                            } else {
                                ApacheUtils.printDebugLog(Log.INFO, "not remove geofence.......");
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "IntGoogleApiClient", "Pair: Not removed Geofence For - " + SerialNumber);
                            }
                        }
                    });

            } else {
                ApacheUtils.printDebugLog(Log.INFO, "securemote remove geofence issue.........");
            }
        }

        //Adding geofence Request ID
        if (mGoogleApiClient != null) {
                // Submits the request built before the removal, with every geofence in
                // mGeofenceList.
                LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, geofenceRequest, GeoFencePendingIntent).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            ApacheUtils.printDebugLog(Log.INFO, "add geofence............");
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "IntGoogleApiClient", "Geofence Added For " + SerialNumber + " with Lat/Long = [" + latitude + ", " + longitude + "]");
                            // Coordinates are stored as strings, with 0 as the last argument, and
                            // only after Play services confirms the add.
                            appStorage.getDbhelper().insertLocation(String.valueOf(latitude), String.valueOf(longitude), SerialNumber, 0);
                        } else {
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "IntGoogleApiClient", "Geofence is not Added For " + SerialNumber + " with Lat/Long = [" + latitude + ", " + longitude + "]");
                        }
                        // Runs after both success and failure, so the client is always
                        // disconnected once the add has a result.
                        try {
                            if (isServiceConnected()) {
                                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, IntGoogleApiClient.this);
                            }
                            mGoogleApiClient.disconnect();
                        }
                        catch (Exception e){
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "IntGoogleApiClient", "@addLocation: disconnecting Google API Client: Exception = " + e.getMessage());
                        }
                    }
                });
        } else {
            ApacheUtils.printDebugLog(Log.INFO, "securemote add geofence issue................");
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "IntGoogleApiClient", "SecuRemote: Issue in adding Geofence.");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are skipped and leave the flag unset, so a later real fix can still be used.
        if(location!=null && !isLocationFetched) {
            ApacheUtils.printDebugLog(Log.INFO,"onLocationChanged");
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "IntGoogleApiClient", "@onLocationChanged.");
            // The flag is set before setLocations, so any fix delivered in the meantime is
            // dropped.
            isLocationFetched = true;
            setLocations(location);
        }
    }

    private void setLocations(Location mLastLocation) {
        // Updates are stopped before the geofence is added; the add callback tries the same
        // removal again before disconnecting.
        if (isServiceConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(
                        mGoogleApiClient, this);
        }
        // Any exception from addLocation is logged and not rethrown out of the location callback.
        try {
            addLocation(mLastLocation.getLatitude(), mLastLocation.getLongitude());
        }
        catch (Exception e){
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "IntGoogleApiClient", "@setLocations: Exception = " + e.getMessage());
        }
    }
}
