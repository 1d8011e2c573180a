/*
 * Turns geofence enter and exit events into device actions for the comma-separated device serials
 * passed in the intent. onHandleIntent stores the ids and the direction in shared preferences, may
 * start a permission check service, then connects a Google API client to get one fresh
 * high-accuracy fix. onLocationChanged reads the stored values back. On entry, each device's
 * distance from its saved coordinates is checked and eligible devices are queued for a background
 * Bluetooth scan; on exit, an alert list is built. That list is worked off one serial at a time by
 * chained OperateSRDevice and OperationStatus web calls, each ending in a notification or a silent
 * move to the next serial.
 */
package com.pelmeren.securemotesmartapp.bgservice;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.ScanDevicesInBackground;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.wrappers.OperateSRDevice;
import com.pelmeren.securemotesmartapp.wrappers.Operation;
import com.pelmeren.securemotesmartapp.wrappers.OperationStatus;
import com.pelmeren.securemotesmartapp.wrappers.OperationStatusResponse;
import com.pelmeren.securemotesmartapp.wrappers.Request;
import com.pelmeren.securemotesmartapp.wrappers.Requests;
import com.pelmeren.securemotesmartapp.wrappers.Result;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteRequest;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteResponse;
import com.pelmeren.securemotesmartapp.wrappers.UserDevice;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Also registered as the fused-location listener, so location fixes come back to this same
 * instance through onLocationChanged.
 */
public class GeofenceTransitionsIntentService extends IntentService implements LocationListener {

    /**
     * The application object, cast once in onCreate; every database, preference, Bluetooth and
     * request-API access goes through it.
     */
    private SecuRemoteSmartApp appStorage;
    /**
     * Queue of serials still to be checked after an exit. initRequest removes the head on each
     * step, and every finished web exchange calls initRequest again, so the queue drains one
     * device at a time.
     */
    private List<String> alertdList;
    /**
     * Serials that passed the entry checks, handed to the background scanner; it is cleared and
     * refilled on each entry event.
     */
    private List<String> scanningdList;
    /**
     * startTime is set when OperateSRDevice succeeds and endTime on each pending status poll;
     * their difference limits how long polling continues.
     */
    private long startTime, endTime;
    /**
     * State of the device now being processed in the web-call chain, shared by the asynchronous
     * callbacks and gotoDisplayFailureMeg to pick the serial, the notification text and the polled
     * instruction.
     */
    private String instructionId = "", currentSerialNo = "", aliasName = "", aliasBridgeName = "";
    private MessagesModel messagesModel;
    /**
     * Background scanner kept across entry events so later calls reinitialise it instead of
     * building a new one; exit events also edit its scan list.
     */
    private ScanDevicesInBackground sd1;

    /**
     * The string passed to the superclass names the IntentService worker thread.
     */
    public GeofenceTransitionsIntentService() {
        super("GeofenceTransitionsIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getApplicationContext is cast to the app's Application subclass, so this cast holds only
        // while that class is the declared application.
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        messagesModel = SecuRemoteSmartApp.get(GeofenceTransitionsIntentService.this).getScreenMessages("commonMessages");
    }

    /**
     * Runs on the IntentService worker thread. A missing TransitionType extra defaults to DWELL,
     * which matches neither case, so such intents only reach the completion call at the end.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.getExtras() != null) {
            int geofenceTransitionType;
            String geofenceTransitionIds;
            geofenceTransitionType = intent.getIntExtra("TransitionType", Geofence.GEOFENCE_TRANSITION_DWELL);
            geofenceTransitionIds = intent.getStringExtra("TransitionId");
            // A null or empty id string skips all work, but the completion call below still runs.
            if (geofenceTransitionIds != null && geofenceTransitionIds.length() > 0) {
                switch (geofenceTransitionType) {
                    case Geofence.GEOFENCE_TRANSITION_ENTER:
                        if (ApacheUtils.isShowLocationLog)
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                                    "GeofenceTransitionsIntentService", "Entered in Geofence region.");
                        ApacheUtils.printDebugLog(Log.DEBUG, "Enter call...... ");
                        geofenceTransitionIds(geofenceTransitionIds, true);
                        break;
                    case Geofence.GEOFENCE_TRANSITION_EXIT:
                        if (ApacheUtils.isShowLocationLog)
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                                    "GeofenceTransitionsIntentService", "Exited from Geofence region.");
                        ApacheUtils.printDebugLog(Log.DEBUG, "Exit call....... ");
                        geofenceTransitionIds(geofenceTransitionIds, false);
                        break;
                }
            }
        }
        // Reached for every intent, including ones without extras or with an unhandled transition
        // type, so the receiver's completion step is never skipped.
        GeofenceTransitionsReceiver.completeWakefulIntent(intent);
    }

    /**
     * Saves the ids and direction before any location work because onLocationChanged runs later on
     * a callback and reads them back from preferences rather than from this call.
     */
    private void geofenceTransitionIds(String geofenceTransitionIds, boolean isEnteCall) {
        if (geofenceTransitionIds != null && geofenceTransitionIds.length() > 0) {
            SharedPreferences.Editor editor = appStorage.getPreferences().edit();
            editor.putString("geofenceTransitionIds", geofenceTransitionIds);
            editor.putBoolean("geofenceTransitionType", isEnteCall);
            // apply writes asynchronously; the in-memory preference values are updated at once, so
            // the later read in onLocationChanged sees them.
            editor.apply();
            // LOLLIPOP_MR1 is API 22, so this branch covers API 23 and later; older versions go
            // straight to the location request.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                // The validation service is started only if it is not already running, so repeated
                // events do not stack copies of it.
                boolean isRunning = appStorage.isServiceRunning(CheckValidation.class);
                if (!isRunning) {
                    Intent geoFenceRemovalServiceIntent = new Intent(getApplicationContext(), CheckValidation.class);
                    geoFenceRemovalServiceIntent.putExtra("permissiontype", "location_GeofenceTransitionsIntentService");
                    startService(geoFenceRemovalServiceIntent);
                }

                try {
                    // The flags below are read one second after the validation service is started;
                    // they are fields on the application object and are only read here.
                    Thread.sleep(1000);
                    // Both the location permission flag and the location service flag must be
                    // true; otherwise the event is only logged and no fix is requested, so the
                    // stored ids stay in preferences.
                    if (appStorage.isMarshmallowLocationPermissionAllow && appStorage.isLocationServiceEnable) {
                        intGoogleAPI();
                    } else {
                        if (ApacheUtils.isShowLocationLog)
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                                    "GeofenceTransitionsIntentService",
                                    "Is Marshmallow permission allowed? = " + appStorage.isMarshmallowLocationPermissionAllow
                                            + " | Is Location service enabled? = " + appStorage.isLocationServiceEnable);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                intGoogleAPI();
            }
        }
    }

    /**
     * Client and request are rebuilt on every intGoogleAPI call; the newest client replaces the
     * previous reference.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Guards onLocationChanged so only the first non-null fix is processed; once true it stays
     * true for this service instance.
     */
    private boolean isLocationFetched = false;

    /**
     * Builds a high-accuracy request with a 3000 ms interval and 1000 ms fastest interval, then
     * connects asynchronously; connect returns at once and the fix arrives later through
     * onConnected and onLocationChanged.
     */
    private void intGoogleAPI() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(3000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(1000);

        mGoogleApiClient = new GoogleApiClient.Builder(GeofenceTransitionsIntentService.this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // Removing any earlier updates for this listener before requesting again
                        // keeps a single active subscription on this client.
                        if (isServiceConnected()) {
                            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, GeofenceTransitionsIntentService.this);
                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, GeofenceTransitionsIntentService.this);
                        } else {
                            // When Play services are unavailable, no updates are requested, so
                            // onLocationChanged is never reached for this event.
                            if (ApacheUtils.isShowLocationLog)
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                                        "GeofenceTransitionsIntentService",
                                        "Location service is not connected.");
                            ApacheUtils.printDebugLog(Log.INFO, "GeofenceTransitionsIntentService: location service is not connected");
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        if (ApacheUtils.isShowLocationLog)
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                                    "GeofenceTransitionsIntentService",
                                    "@onConnectionSuspended: Cause = " + i);
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        if (ApacheUtils.isShowLocationLog)
                            if (connectionResult != null)
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                                        "GeofenceTransitionsIntentService",
                                        "@onConnectionFailed: Error = " + connectionResult.toString());
                    }
                })
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Returns true only when isGooglePlayServicesAvailable reports SUCCESS; it does not look at
     * whether mGoogleApiClient is connected.
     */
    private boolean isServiceConnected() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Handles the first usable fix: stops updates, dispatches the stored ids to processIn or
     * processOut by the stored direction, then disconnects and clears the stored ids.
     */
    @Override
    public void onLocationChanged(Location passedLocation) {
        ApacheUtils.printDebugLog(Log.INFO, "GeofenceTransitionsIntentService: onLocationChanged");
        if (passedLocation != null && !isLocationFetched) {
            if (isServiceConnected()) {
                // Updates are removed before processing so further fixes stop arriving while the
                // device checks and web calls are set up.
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            isLocationFetched = true;
            boolean geofenceTransitionType;
            String geofenceTransitionIds;
            // Direction defaults to false, so a missing value is treated as an exit; ids default
            // to empty, which skips processing.
            geofenceTransitionType = appStorage.getPreferences().getBoolean("geofenceTransitionType", false);
            geofenceTransitionIds = appStorage.getPreferences().getString("geofenceTransitionIds", "");

            if (ApacheUtils.isShowLocationLog) {
                ApacheUtils.printDebugLog(Log.WARN, "GeofenceTransitionsIntentService: geofenceTransitionIds " + geofenceTransitionIds);
                ApacheUtils.printDebugLog(Log.WARN, "GeofenceTransitionsIntentService: lat " + passedLocation.getLatitude() + "log " + passedLocation.getLongitude());
            }
            // Any exception from processing is swallowed here, so the disconnect and the clearing
            // of stored ids below still run.
            try {
                if (geofenceTransitionIds != null && geofenceTransitionIds.length() > 0) {
                    if (geofenceTransitionType) {
                        processIn(geofenceTransitionIds, String.valueOf(passedLocation.getLatitude()),
                                String.valueOf(passedLocation.getLongitude()));
                    } else {
                        processOut(geofenceTransitionIds, String.valueOf(passedLocation.getLatitude()),
                                String.valueOf(passedLocation.getLongitude()));
                    }
                }
            } catch (Exception ignored) {
            }
            disconnectGoogleClient();
            // Only the ids are cleared; the stored direction stays and is overwritten by the next
            // event.
            SharedPreferences.Editor editor = appStorage.getPreferences().edit();
            editor.putString("geofenceTransitionIds", "");
            editor.apply();
        }
    }

    /**
     * Stops updates while Play services are available and disconnects the client; any exception is
     * caught and written to the log, so callers continue normally.
     */
    private void disconnectGoogleClient() {
        if (ApacheUtils.isShowLocationLog) {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                    "GeofenceTransitionsIntentService",
                    "@disconnectGoogleClient.");
        }
        ApacheUtils.printDebugLog(Log.INFO, "GeofenceTransitionsIntentService: disconnectGoogleClient");
        try {
            if (mGoogleApiClient != null) {
                if (isServiceConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                }
                mGoogleApiClient.disconnect();
            }
        } catch (Exception e) {
            if (ApacheUtils.isShowLocationLog) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                        "GeofenceTransitionsIntentService",
                        "@onDestroy: e = " + e.getMessage());
            }
        }
    }

    /**
     * Entry handling. Example: "RAS-1 , RAS-2" splits to RAS-1 and RAS-2; each found device must
     * be far enough from its saved point per mappingRadius, marked in range, have
     * AutoConnectEnable 1, start with "RAS" and pass checkAutoConnectValidation before it is
     * queued for scanning.
     */
    private void processIn(String passedIds, String lat, String log) {
        if (passedIds != null) {
            // The pattern swallows spaces around each comma, so "A , B" gives "A" and "B";
            // Arrays.asList gives a fixed-size list, which is only read here.
            List<String> items = Arrays.asList(passedIds.split("\\s*,\\s*"));
            // The list is reused across calls and cleared first, so it only ever holds devices
            // from the current event.
            if (scanningdList == null) {
                scanningdList = new ArrayList(items.size());
            } else {
                scanningdList.clear();
            }
            for (String deviceName : items) {
                // Each serial is looked up in the local database first; unknown serials go to the
                // removal branch below.
                if (deviceName != null && appStorage.getDbhelper().checkIsDeviceFound(deviceName)) {
                    // mappingRadius is evaluated before isInRange, so it is called and logged for
                    // every found device.
                    if (mappingRadius(true, deviceName, lat, log) && appStorage.getDbhelper().isInRange(deviceName)) {
                        int autoConnectValue = appStorage.getDbhelper().getIntFieldConnectedDevice("AutoConnectEnable", deviceName);
                        if (ApacheUtils.isShowLocationLog)
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                                    "GeofenceTransitionsIntentService",
                                    deviceName + ": [In] AutoConnectEnable = " + autoConnectValue);
                        if (autoConnectValue == 1 && deviceName.startsWith("RAS")) {
                            if (checkAutoConnectValidation(deviceName)) {
                                // The contains check keeps each serial at most once, even if it
                                // appears twice in the passed ids.
                                if (!(scanningdList.contains(deviceName)))
                                    scanningdList.add(deviceName);
                            } else {
                                if (ApacheUtils.isShowLocationLog)
                                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                                            "GeofenceTransitionsIntentService",
                                            deviceName + ": any of [Non-Device. | Auto-Connection is OFF. | validation is failed.]");
                            }
                        } else {
                            if (ApacheUtils.isShowLocationLog)
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                                        "GeofenceTransitionsIntentService",
                                        deviceName + ": any of [Non-Device. | Auto-Connection is OFF. | validation is failed.]");
                        }
                    } else {
                        if (ApacheUtils.isShowLocationLog)
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                                    "GeofenceTransitionsIntentService",
                                    deviceName + ": any of [Already in. | May be inaccurate geofence radius.]");
                    }
                } else {
                    if (ApacheUtils.isShowLocationLog)
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                                "GeofenceTransitionsIntentService",
                                deviceName + ": In-range call but device is not available.");

                    //Remove geofence call.
                    boolean isRunning = appStorage.isServiceRunning(GeofenceRemovalService.class);
                    if (!isRunning && deviceName != null && deviceName.length() > 0) {
                        Intent geoFenceRemovalServiceIntent = new Intent(this, GeofenceRemovalService.class);
                        geoFenceRemovalServiceIntent.putExtra("PassedDevice", deviceName);
                        startService(geoFenceRemovalServiceIntent);
                    }
                }
            }

            // Scanning starts only when at least one device qualified and the Bluetooth adapter
            // exists and is enabled; otherwise the case is just logged.
            if (scanningdList != null && scanningdList.size() > 0) {
                if (appStorage != null && appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
                    // The first qualified event creates the scanner; later ones reinitialise the
                    // same instance with the new list.
                    if (sd1 == null) {
                        sd1 = new ScanDevicesInBackground(appStorage, scanningdList, true);
                    } else {
                        sd1.initialization(appStorage, scanningdList, true);
                    }
                } else {
                    if (ApacheUtils.isShowLocationLog)
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                                "GeofenceTransitionsIntentService",
                                "Bluetooth is not enabled.");
                }
            } else {
                if (ApacheUtils.isShowLocationLog)
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                            "GeofenceTransitionsIntentService",
                            "Auto-connect scan list size is zero.");
            }
        }
    }

    /**
     * Exit handling. Example: for "SRB-44A" with NotificationEnable 1, at least 200 m from its
     * saved point and marked out of range, the serial joins alertdList; the list is then checked
     * online, or warned about offline.
     */
    private void processOut(String passedIds, String lat, String log) {
        if (passedIds != null) {
            List<String> items = Arrays.asList(passedIds.split("\\s*,\\s*"));
            if (alertdList == null) {
                alertdList = new ArrayList(items.size());
            } else {
                alertdList.clear();
            }
            // Starts empty and is replaced by the scanner's own list for each found device when a
            // scanner exists; if none was found it stays empty, so the scanner receives an empty
            // list below.
            List<String> list = new ArrayList<>();
            for (String deviceName : items) {
                if (deviceName != null && appStorage.getDbhelper().checkIsDeviceFound(deviceName)) {
                    // Both the distance test and the database out-of-range flag must hold before
                    // the notification checks run.
                    if (mappingRadius(false, deviceName, lat, log) && appStorage.getDbhelper().isOutRange(deviceName)) {

                        int notificationValue = appStorage.getDbhelper().getIntFieldConnectedDevice("NotificationEnable", deviceName);
                        if (ApacheUtils.isShowLocationLog)
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                                    "GeofenceTransitionsIntentService",
                                    deviceName + ": [Out] NotificationEnable = " + notificationValue);
                        // A device qualifies when notifications are on, it is an "SRB-44" unit or
                        // a bridge device, and the notification feature is supported for its
                        // trimmed serial.
                        if (notificationValue == 1 && (deviceName.startsWith("SRB-44") || appStorage.getDbhelper().isBridge(deviceName))
                                && Messages.isSupportNotificationFeature(deviceName.trim())) {
                            if (!(alertdList.contains(deviceName)))
                                alertdList.add(deviceName);
                        } else {
                            if (ApacheUtils.isShowLocationLog)
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                                        "GeofenceTransitionsIntentService",
                                        deviceName + ": any of [Bridge is not assigned. | Doesn't support notification feature.]");
                        }
                    } else {
                        if (ApacheUtils.isShowLocationLog)
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                                    "GeofenceTransitionsIntentService",
                                    deviceName + ": any of [Already Out. | Inaccurate geofence radios.]");
                    }
                    // Runs for every found device whether it qualified or not, so any found serial
                    // is dropped from the background scan list on exit.
                    if (sd1 != null) {
                        list = sd1.getScanningdList();
                        if (list != null && list.size() > 0) {
                            if (list.contains(deviceName))
                                list.remove(deviceName);
                        }
                    }
                } else {
                    if (ApacheUtils.isShowLocationLog)
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                                "GeofenceTransitionsIntentService",
                                deviceName + ": Out-range call but device is not found.");

                    //Remove geofence call.
                    boolean isRunning = appStorage.isServiceRunning(GeofenceRemovalService.class);
                    // Same removal rule as on entry: a removal request is started only when the
                    // service is not running and the serial is non-empty.
                    if (!isRunning && deviceName != null && deviceName.length() > 0)
                        if (deviceName != null && deviceName.length() > 0) {
                            Intent geoFenceRemovalServiceIntent = new Intent(this, GeofenceRemovalService.class);
                            geoFenceRemovalServiceIntent.putExtra("PassedDevice", deviceName);
                            startService(geoFenceRemovalServiceIntent);
                        }
                }
            }
            // A copy is handed back, so the clear on the next line does not empty the list the
            // scanner was given.
            if (sd1 != null)
                sd1.setScanningdList(new ArrayList<>(list));
            list.clear();
            // With a network, the queued devices are checked one by one through web calls; without
            // one, each queued device gets a failure-style notification at once.
            if (ApacheUtils.isNetworkAvailable(GeofenceTransitionsIntentService.this)) {
                initRequest();
            } else {
                if (alertdList != null && alertdList.size() > 0) {
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                            "GeofenceTransitionsIntentService",
                            "Internet is not found.");
                    for (String serialNumber : alertdList) {
                        String alis = appStorage.getDbhelper().getAliasName(serialNumber);
                        String str;
                        // "SRB-44" serials use the single-alias message; others also carry their
                        // bridge aliases.
                        if (serialNumber.startsWith("SRB-44")) {
                            str = Messages.getAlisWithMessage(false, alis,
                                    getString(R.string.smart_alert_notification_gdo_error));
                        } else {
                            SecuRemoteSmartApp appStorage = (SecuRemoteSmartApp) getApplicationContext();
                            List<String> list1 = new ArrayList<>();
                            list1.add(serialNumber);
                            List<String> bridgeList = appStorage.getDbhelper().getBridgeAlisName(list1);
                            // The bracket stripping turns the list string into plain text: ["Hub"]
                            // gives "Hub", and two entries give "Hub1, Hub2".
                            String alis_bridge = bridgeList.toString().replace("[", "").replace("]", "");

                            str = Messages.getAlisWithSRMessage(false, alis, alis_bridge,
                                    getString(R.string.smart_alert_notification_sr_error));
                        }
                        sendNotification(GeofenceTransitionsIntentService.this, serialNumber, str, Color.GREEN);
                    }
                }
                // alertdList is created or cleared at the top of this method, so it is non-null
                // here; after nulling it, the next exit event allocates a new list.
                alertdList.clear();
                alertdList = null;
            }
        }
    }

    /**
     * Returns whether the current fix counts for the event. Entry needs any distance above 0 m;
     * exit needs at least 200 m. Example: a device saved 150 m away passes on entry but fails on
     * exit. Missing or short saved coordinates give false.
     */
    private boolean mappingRadius(boolean isIn, String deviceName, String currentLat, String currentLog) {
        // Parsing to float keeps about seven significant digits, so coordinates are rounded before
        // the distance is measured.
        float cLat = Float.parseFloat(currentLat);
        float cLog = Float.parseFloat(currentLog);

        boolean isFall = false;
        double distance = 0;

        new ArrayList<>();

        // The first two entries are taken as the saved latitude and longitude; fewer than two
        // leaves isFall false.
        List<String> itemList = appStorage.getDbhelper().getLatLog(deviceName);
        if (itemList != null && itemList.size() >= 2) {
            float appLat = Float.parseFloat(itemList.get(0));
            float appLog = Float.parseFloat(itemList.get(1));
            //current coordinate & App coordinate
            Location current_latlog = new Location("crntlocation");
            current_latlog.setLatitude(appLat);  //appliation
            current_latlog.setLongitude(appLog);
            Location new_latlog = new Location("newlocation");
            new_latlog.setLatitude(cLat); //current
            new_latlog.setLongitude(cLog);
            // distanceTo returns meters, so the thresholds below are in meters.
            distance = current_latlog.distanceTo(new_latlog);
            ApacheUtils.printDebugLog(Log.DEBUG, "In:Out:Flag --> " + isIn + " mapping distance " + distance);

            if (ApacheUtils.isShowLocationLog)
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                        "GeofenceTransitionsIntentService",
                        "[In/Out] Is in? = " + isIn + ",  Mapping Distance = " + distance +
                                ",  Current Lat/Long = [" + cLat + ", " + cLog + "],  SR_App Lat/Long = [" + appLat + ", " + appLog + "]");

            if (isIn) {
                if (distance > 0)
                    isFall = true;
            } else {
                if (distance >= 200)
                    isFall = true;
            }
        }
        return isFall;
    }

    /**
     * Pops the head of alertdList, fills the shared per-device fields and starts its web exchange;
     * with an empty or null list the chain simply stops.
     */
    private void initRequest() {
        if (alertdList != null && alertdList.size() > 0) {
            // Cleared so a status poll cannot reuse the previous device's instruction id before
            // the new one arrives.
            instructionId = "";
            currentSerialNo = alertdList.get(0);
            // Removal by value drops the first matching entry, which is the head, since the list
            // holds no duplicates.
            alertdList.remove(currentSerialNo);
            aliasName = appStorage.getDbhelper().getAliasName(currentSerialNo);
            List<String> list1 = new ArrayList<>();
            list1.add(currentSerialNo);
            List<String> bridgeList = appStorage.getDbhelper().getBridgeAlisName(list1);
            aliasBridgeName = bridgeList.toString().replace("[", "").replace("]", "");
            sendRetroRequest("OperateSRDevice", currentSerialNo);
        }
    }

    /**
     * Builds the request envelope (protocol, device id, platform, version) and sends either
     * OperateSRDevice with a serial or OperationStatus with an instruction id; the callbacks
     * continue the chain.
     */
    private void sendRetroRequest(String remoteOperation, String passedIdSerial) {
        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

        UserDevice userDevice = new UserDevice();
        userDevice.setId(Utils.getUdid());
        userDevice.setAppPlatform(getString(R.string.smart_device));
        userDevice.setAppVersion(getString(R.string.smart_app_version));

        secuRemoteRequest.setUserDevice(userDevice);

        Request request = new Request();
        request.setId(Utils.getRequestId());
        request.setType(remoteOperation);

        if (remoteOperation.equals("OperateSRDevice")) {
            OperateSRDevice operateSRDevice = new OperateSRDevice();
            operateSRDevice.setSerialNumber(passedIdSerial);
            // Operation type is sent as the fixed string "99" for this check.
            operateSRDevice.setOperationType("99");
            request.setOperateSRDevice(operateSRDevice);
        } else if (remoteOperation.equals("OperationStatus")) {
            OperationStatus operationStatus = new OperationStatus();
            operationStatus.setInstructionId(passedIdSerial);
            request.setOperationStatus(operationStatus);
        }

        Requests requests = new Requests();
        requests.setRequest(request);

        secuRemoteRequest.setRequests(requests);

        // All four values must pass checkParam; if any fails, nothing is sent and no callback
        // runs, so initRequest is not called again and the remaining alerts are left queued.
        if (ApacheUtils.checkParam("Utils Udid", Utils.getUdid(), GeofenceTransitionsIntentService.this) &&
                ApacheUtils.checkParam("Utils Request id", Utils.getRequestId(), GeofenceTransitionsIntentService.this) &&
                ApacheUtils.checkParam("RemoteOperation", remoteOperation, GeofenceTransitionsIntentService.this) &&
                ApacheUtils.checkParam("PassedIdSerial", passedIdSerial, GeofenceTransitionsIntentService.this)) {

            // Either one log line naming the operation and id, or the full request printed through
            // webRequestLogPrint.
            if (ApacheUtils.isAllowSingleLineLogForWebAPI)
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                        "GeofenceTransitionsIntentService", "WS [" + remoteOperation + "] : GeoFence called for - " + passedIdSerial);
            else
                ApacheUtils.webRequestLogPrint(secuRemoteRequest);

            if (remoteOperation.equals("OperateSRDevice")) {
                // OperateSRDevice success with a "True" result and an operation starts polling
                // with its instruction id; any other "True"-less result notifies and moves on to
                // the next serial.
                appStorage.provideRequestApi().operateSRDevice(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
                    @Override
                    public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                        if (secuRemoteResponse != null) {
                            ApacheUtils.webResponseLogPrint(secuRemoteResponse);

                            com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse.getResponses().getResponse();
                            if (secuResponse != null && secuResponse.getType().equals("OperateSRDevice")) {
                                Result result = secuResponse.getResult();
                                if (result.getSuccess().equals("True")) {
                                    Operation operation = secuRemoteResponse.getResponses().getResponse().getOperation();
                                    if (operation != null) {
                                        instructionId = operation.getInstructionId();
                                        // Polling time is measured from here, so the 95000 ms
                                        // limit covers only the status phase.
                                        startTime = System.currentTimeMillis();
                                        sendRetroRequest("OperationStatus", instructionId);
                                    }
                                } else {
                                    String str;
                                    if (currentSerialNo.startsWith("SRB-44")) {
                                        str = Messages.getAlisWithMessage(false, aliasName,
                                                getString(R.string.smart_alert_notification_gdo_error));
                                    } else {
                                        str = Messages.getAlisWithSRMessage(false, aliasName, aliasBridgeName,
                                                getString(R.string.smart_alert_notification_sr_error));
                                    }

                                    sendNotification(GeofenceTransitionsIntentService.this, currentSerialNo, str, Color.GREEN);
                                    // Continues with the next queued serial after notifying about
                                    // this one.
                                    initRequest();
                                }
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError retroFitError) {
                        // Used when the error object is null; String.valueOf keeps a null message
                        // as the text "null" rather than throwing.
                        String meg = "SRO Connection Failure";
                        if (retroFitError != null) {
                            meg = String.valueOf(retroFitError.getMessage());
                        }
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                                "GeofenceTransitionsIntentService",
                                "WS [OperateSRDevice] : Failure response = " + meg);
                        String str;
                        if (currentSerialNo.startsWith("SRB-44")) {
                            str = Messages.getAlisWithMessage(false, aliasName,
                                    getString(R.string.smart_alert_notification_gdo_error));
                        } else {
                            str = Messages.getAlisWithSRMessage(false, aliasName, aliasBridgeName,
                                    getString(R.string.smart_alert_notification_sr_error));
                        }
                        sendNotification(GeofenceTransitionsIntentService.this, currentSerialNo, str, Color.GREEN);
                        initRequest();
                    }
                });
            } else {
                // Handles OperationStatus replies; every path either polls again or ends by
                // calling initRequest, directly or through gotoDisplayFailureMeg.
                appStorage.provideRequestApi().operationStatus(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
                    @Override
                    public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
                        if (secuRemoteResponse != null) {
                            ApacheUtils.webResponseLogPrint(secuRemoteResponse);
                            com.pelmeren.securemotesmartapp.wrappers.Response secuResponseInner = secuRemoteResponse.getResponses().getResponse();
                            if (secuResponseInner != null) {
                                Result resultInner = secuResponseInner.getResult();
                                if (resultInner.getSuccess().equals("True")) {
                                    OperationStatusResponse operationStatusResponse = secuResponseInner.getOperationStatusResponse();
                                    if (operationStatusResponse != null) {
                                        // Status and error arrive as strings and are trimmed and
                                        // parsed; a non-numeric value throws inside this callback.
                                        int status = Integer.parseInt(operationStatusResponse.getStatus().trim());
                                        int error = Integer.parseInt(operationStatusResponse.getError().trim());
                                        ApacheUtils.printDebugLog(Log.DEBUG, "status and error " + status + " " + error);
                                        // Status 0 is polled again immediately, with no delay,
                                        // while fewer than 95000 ms have passed; after that it is
                                        // treated as status 3. Example: 96000 ms elapsed sends it
                                        // to the failure notification.
                                        if (status == 0) {
                                            endTime = System.currentTimeMillis();
                                            if ((endTime - startTime) < 95000) {
                                                sendRetroRequest("OperationStatus", instructionId);
                                                return;
                                            } else
                                                status = 3;
                                        }

                                        // Statuses 99 and 3 both lead to the failure notification
                                        // before any error code is looked at.
                                        if (status == 99)
                                            gotoDisplayFailureMeg(true);
                                        else if (status == 3)
                                            gotoDisplayFailureMeg(true);
                                        else if (error == 1 || error == 3 || error == 5 || error == 11) {
                                            // Errors 1, 3, 5 and 11 give the "forgot to"
                                            // notification: open/close wording for "SRB-44" and
                                            // "SRG-01" serials, unlock/lock for others. Errors 4
                                            // and 2 move on silently.
                                            String str;
                                            if (currentSerialNo.startsWith("SRB-44") || currentSerialNo.startsWith("SRG-01")) {
                                                str = Messages.getNotificationForgotToOpen(aliasName, "open", "close");
                                            } else {
                                                str = Messages.getNotificationForgotToOpen(aliasName, "unlock", "lock");
                                            }
                                            sendNotification(GeofenceTransitionsIntentService.this, currentSerialNo, str, Color.GREEN);
                                            initRequest();
                                        } else if (error == 4 || error == 2)
                                            initRequest();
                                        else {
                                            // Every remaining error, for every serial prefix, ends
                                            // in the failure notification.
                                            if (currentSerialNo.startsWith("SRB-44")) {
                                                if (error == 62) {
                                                    gotoDisplayFailureMeg(true);
                                                } else {
                                                    gotoDisplayFailureMeg(true);
                                                }
                                            } else {
                                                gotoDisplayFailureMeg(true);
                                            }
                                        }
                                    }
                                } else {
                                    // A non-"True" status result moves to the next serial without
                                    // a notification.
                                    gotoDisplayFailureMeg(false);
                                }
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        String meg = "SRO Connection Failure";
                        if (error != null) {
                            meg = String.valueOf(error.getMessage());
                        }
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                                "GeofenceTransitionsIntentService",
                                "WS [OperationStatus] : Failure response = " + meg);
                        // A transport failure while polling notifies and continues with the next
                        // serial.
                        gotoDisplayFailureMeg(true);
                    }
                });
            }
        }
    }

    /**
     * Common end of a status check: optionally notifies with the device-type failure text, then
     * always advances the queue.
     */
    private void gotoDisplayFailureMeg(boolean isMegNotify) {
        if (ApacheUtils.isAllowShowExtraLog)
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                    "GeofenceTransitionsIntentService",
                    "WS [OperationStatus] : Result = Fail.");
        if (isMegNotify) {
            String str;
            if (currentSerialNo.startsWith("SRB-44")) {
                str = Messages.getAlisWithMessage(false, aliasName,
                        getString(R.string.smart_alert_notification_gdo_error));
            } else {
                str = Messages.getAlisWithSRMessage(false, aliasName, aliasBridgeName,
                        getString(R.string.smart_alert_notification_sr_error));
            }
            sendNotification(GeofenceTransitionsIntentService.this, currentSerialNo, str, Color.GREEN);
        }
        // Called whether or not a notification was shown, so the chain never stalls here.
        initRequest();
    }

    /**
     * Posts an expandable notification that opens the main activity with the device serial as the
     * "serialnumber" extra.
     */
    private void sendNotification(Context context, String serailNumber, String notificationMessage, int color) {
        if (ApacheUtils.isAllowShowExtraLog)
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                    "GeofenceTransitionsIntentService", "Show notification for - " + serailNumber);

        NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
        notiStyle.setBigContentTitle(context.getString(R.string.smart_app_name));
        CharSequence bigText = notificationMessage;
        notiStyle.bigText(bigText);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        Intent resultIntent = new Intent(this, SecuRemoteSmart.class);
        resultIntent.putExtra("serialnumber", serailNumber);
        // NEW_TASK with CLEAR_TASK starts the activity in a fresh task, replacing any existing one
        // for it.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The parent stack from the manifest is added first so back navigation from the opened
        // activity follows it.
        stackBuilder.addParentStack(SecuRemoteSmart.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT updates the extras of a matching existing
        // PendingIntent, so the serial of the latest notification is the one delivered.
        PendingIntent notificationPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification foregroundNote = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setStyle(notiStyle)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setTicker(notificationMessage)
                .setContentText(notificationMessage)
                .setContentIntent(notificationPendingIntent)
                .setColor(color)
                .setVibrate(new long[]{1000, 1000, 1000, 1000})
                .setAutoCancel(true)
                .build();

        NotificationManager mNotifyManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the current time cast to int, so notifications posted at different
        // milliseconds get different ids and stack instead of replacing each other.
        mNotifyManager.notify((int) System.currentTimeMillis(), foregroundNote);
    }

    /**
     * Auto-connect is allowed only when the device is not disabled, direct access is allowed and
     * local authentication is enabled; all three checks must pass.
     */
    private boolean checkAutoConnectValidation(String serailNumber) {
        return !appStorage.getDbhelper().isDisableSRDevice(serailNumber) && appStorage.getDbhelper().isAllowDirect(serailNumber)
                && appStorage.getDbhelper().isLocalAuthEnabled(serailNumber);
    }
}
