/*
 * Re-registers stored geofences when GPS goes from off to on. onReceive debounces through a flag
 * on the application object and compares the current GPS state with the "GPSLastStatus"
 * preference, then saves the new state. When GPS has just been turned on and the database has
 * devices, it builds a GoogleApiClient. Its onConnected callback removes the geofences with those
 * serial numbers and, only if that succeeds, rebuilds mGeofenceList and adds them again. The added
 * geofences broadcast the geofence action through a PendingIntent. Calls must run in this order:
 * populateGeofenceList fills the list that getGeofencingRequest reads inside addGeoFence.
 */
package com.pelmeren.securemotesmartapp.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.GeofenceLocationModel;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public class LocationProviderMonitoringReceiver extends BroadcastReceiver {

    /**
     * Set in setGoogleApiClient and used inside its callbacks and in addGeoFence.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Replaced by a new list only after a successful removal, so each re-registration starts empty
     * and never adds duplicates.
     */
    private ArrayList<Geofence> mGeofenceList;
    /**
     * Set to true only in onConnected; addGeoFence does nothing while it is false.
     */
    private boolean isConnected = false;

    /**
     * Runs the whole check only when the application-wide busy flag is clear.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final SecuRemoteSmartApp appStorage = SecuRemoteSmartApp.get(context);
        // While the flag is set, further broadcasts are dropped. For example, a second broadcast 1
        // s after the first is ignored, because the flag clears only 2500 ms later.
        if (!appStorage.isCurrentCalled()) {
            appStorage.setIsCurrentCalled(true);
            final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // The default of false means the first broadcast seen with GPS on counts as a switch
            // from off to on.
            boolean isGPSLastStatusIsEnable = appStorage.getPreferences().getBoolean("GPSLastStatus", false);

            if (ApacheUtils.isShowLocationLog) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "LocationProviderMonitoringReceiver", "Is GPS enabled? = " + isGPSEnabled + ", Is GPS last status Enabled? = " + isGPSLastStatusIsEnable);
            }

            // The new state is saved before the comparison below, so the next broadcast compares
            // against this one. apply writes in the background.
            SharedPreferences.Editor editor = appStorage.getPreferences().edit();
            editor.putBoolean("GPSLastStatus", isGPSEnabled);
            editor.apply();

            // GPS was just switched back on: re-register the geofences
            if (isGPSEnabled && !isGPSLastStatusIsEnable) {
                // A null or empty list means there is nothing to re-register and no client is
                // built.
                List<GeofenceLocationModel> geofenceDeviceList = appStorage.getDbhelper().getAllDevicesToSetGeofenceAfterLMDisabled();
                if (geofenceDeviceList != null && geofenceDeviceList.size() > 0) {
                    setGoogleApiClient(context, geofenceDeviceList);
                }
            }

            // The Handler uses the calling thread's looper, and its delayed task reopens the guard
            // after 2500 ms.
            Handler tempHandler = new Handler();
            tempHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    appStorage.setIsCurrentCalled(false);
                }
            }, 2500);
        }
    }

    /**
     * Connects asynchronously, and all the geofence work happens in onConnected. The suspension
     * and failure callbacks are empty, so if connecting fails, nothing is re-registered and
     * nothing is logged.
     */
    private void setGoogleApiClient(final Context context, final List<GeofenceLocationModel> geofenceDeviceList) {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {

                        isConnected = true;
                        // Geofence request ids are the device serial numbers, so removing by these
                        // ids clears any earlier registration for the same devices.
                        List<String> GEO_FENCE_ID_LIST = new ArrayList<>();
                        for (GeofenceLocationModel geofenceLocationModel : geofenceDeviceList) {
                            GEO_FENCE_ID_LIST.add(geofenceLocationModel.getSerialNumber());
                        }

                        // Adding happens only inside a successful removal result. A failed removal
                        // leaves the geofences as they were.
                        LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, GEO_FENCE_ID_LIST).setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                if (status.isSuccess()) {
                                    if (ApacheUtils.isShowLocationLog) {
                                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "LocationProviderMonitoringReceiver", "Removed Geofence's list.");
                                    }
                                    mGeofenceList = new ArrayList<Geofence>();
                                    populateGeofenceList(geofenceDeviceList);
                                    addGeoFence(context);
                                }

                            }
                        });
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                })
                .build();

        mGoogleApiClient.connect();
    }

    /**
     * Each device becomes a geofence with a 600 m circle at its latitude and longitude that fires
     * on enter and exit and never expires. Double.parseDouble throws on a null or non-numeric
     * coordinate.
     */
    private void populateGeofenceList(List<GeofenceLocationModel> geofenceDeviceList) {
        for (GeofenceLocationModel geofenceLocationModel : geofenceDeviceList) {
            /* -------------------------------------- GEO FENCE --------------------------------------*/
            mGeofenceList.add(new Geofence.Builder()
                    .setRequestId(geofenceLocationModel.getSerialNumber())
                    .setTransitionTypes(
                            Geofence.GEOFENCE_TRANSITION_ENTER |
                                    Geofence.GEOFENCE_TRANSITION_EXIT)
                    .setCircularRegion(Double.parseDouble(geofenceLocationModel.getLatitude()),
                            Double.parseDouble(geofenceLocationModel.getLongitude()),
                            600.0F
                    )
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .build());
        }
    }

    /**
     * Silently skips when there is no client or it has not connected. Only a successful result is
     * logged.
     */
    private void addGeoFence(final Context context) {
        if (mGoogleApiClient != null && isConnected) {
            LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, getGeofencingRequest(), getGeofencePendingIntent(context)).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (status.isSuccess()) {
                        if (ApacheUtils.isShowLocationLog) {
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "LocationProviderMonitoringReceiver", "Added Geofence's list.");
                        }
                    }
                }
            });
        }
    }

    /**
     * INITIAL_TRIGGER_EXIT makes the service report an exit at once for any geofence that the
     * device is already outside of when it is added.
     */
    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_EXIT);
        builder.addGeofences(mGeofenceList);
        return builder.build();
    }

    /**
     * With a fixed action and request code 0, FLAG_UPDATE_CURRENT reuses the same PendingIntent on
     * each call instead of creating a new one.
     */
    private PendingIntent getGeofencePendingIntent(Context context) {
        Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_RECEIVE_GEOFENCE");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
