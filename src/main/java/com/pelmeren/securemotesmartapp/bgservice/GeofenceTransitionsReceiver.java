/*
 * Receives geofencing events while holding a wake lock. Errors are turned into localised strings,
 * logged, and end the handling. For enter and exit transitions, the triggering request IDs are
 * joined with commas. They are sent with the transition type and the triggering latitude and
 * longitude to GeofenceTransitionsIntentService through startWakefulService. Other transition
 * types are only logged. Most logs are written only when ApacheUtils.isShowLocationLog is set.
 */
package com.pelmeren.securemotesmartapp.bgservice;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Receiver for handling Geofencing-Transition events.
 */
public class GeofenceTransitionsReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The event is parsed from the extras that location services put on the broadcast intent.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // The error check must come first, because transition data is not read from an event that
        // carries an error.
        if (geofencingEvent.hasError()) {

            String errorMessage = getErrorString(context, geofencingEvent.getErrorCode());

            if (ApacheUtils.isShowLocationLog)
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "GeofenceTransitionsReceiver", "Transition error = " + errorMessage);
            return;
        }

        // Get the type of transition (entry or exit)
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // This log and the error log depend on isShowLocationLog, but the invalid-type log below
        // is always written.
        if (ApacheUtils.isShowLocationLog)
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "GeofenceTransitionsReceiver", "Transition Type = " + geofenceTransition);

        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {

            // Get the geofence that were triggered. A single event can trigger multiple geofences.
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

            // Get the transition details as a String.
            String geofenceTransitionIds = getGeofenceTransitionIds(triggeringGeofences);

            // The IDs are logged with the same comma-joined format that is sent to the service in
            // the "TransitionId" extra.
            if (ApacheUtils.isShowLocationLog)
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "GeofenceTransitionsReceiver", "Geofence transition IDs = " + geofenceTransitionIds);

            // The triggering location is used both for the log line and for the two coordinate
            // extras.
            Location triggeringLocation = geofencingEvent.getTriggeringLocation();

            if (ApacheUtils.isShowLocationLog)
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "GeofenceTransitionsReceiver", "Triggering Location[Lat/Long] = [" + triggeringLocation.getLatitude() + ", " + triggeringLocation.getLongitude() + "]");

            Intent serviceIntent = new Intent(context.getApplicationContext(), GeofenceTransitionsIntentService.class);
            serviceIntent.putExtra("TransitionType", geofenceTransition);
            serviceIntent.putExtra("TransitionId", geofenceTransitionIds);
            // Coordinates are sent as decimal strings, for example 52.52 becomes "52.52", so the
            // receiving service must parse them back.
            serviceIntent.putExtra("TransitionId_lat", String.valueOf(triggeringLocation.getLatitude()));
            serviceIntent.putExtra("TransitionId_log", String.valueOf(triggeringLocation.getLongitude()));
            // startWakefulService takes a wake lock that lasts until the started service releases
            // it through completeWakefulIntent.
            startWakefulService(context, serviceIntent);

        } else {
            // Reached for any transition type other than enter or exit, such as dwell; nothing is
            // forwarded.
            ApacheUtils.printDebugLog(Log.DEBUG, "invalide geo type " + geofenceTransition);
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "GeofenceTransitionsReceiver", "Invalid transition type.");
        }
    }

    /**
     * Maps the three known geofence status codes to string resources; any other code gets the
     * generic unknown-error text.
     */
    private String getErrorString(Context context, int errorCode) {

        String resultMessage;

        Resources mResources = context.getResources();

        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                resultMessage = mResources.getString(R.string.geofence_not_available);
                break;
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                resultMessage = mResources.getString(R.string.geofence_too_many_geofences);
                break;
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                resultMessage = mResources.getString(R.string.geofence_too_many_pending_intents);
                break;
            default:
                resultMessage = mResources.getString(R.string.unknown_geofence_error);
        }

        return resultMessage;
    }

    /**
     * Gets the request IDs of the triggered geofences as a comma-separated string.
     *
     * @param triggeringGeofences The list of triggered Geofence objects.
     * @return The request IDs joined with commas.
     */
    private String getGeofenceTransitionIds(List<Geofence> triggeringGeofences) {

        // IDs keep the list order, so geofences "home" and "office" give "home,office". An empty
        // list gives "".
        List<String> triggeringGeofencesIdsList = new ArrayList<>();
        for (Geofence geofence : triggeringGeofences) {
            triggeringGeofencesIdsList.add(geofence.getRequestId());
        }

        return TextUtils.join(",", triggeringGeofencesIdsList);
    }

    /**
     * Posts a notification with the given accent colour and the message as both ticker and content
     * text. Tapping fires a one-shot, immutable PendingIntent around an empty Intent. The
     * vibration pattern starts with a delay, then alternates vibrate and pause, each 1000 ms.
     */
    private void sendNotification(Context context, String notificationMessage, int color) {

        // The stack builder object holds an artificial back stack with an empty Intent.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(new Intent());
        // Gets a PendingIntent containing the entire back stack
        PendingIntent notificationPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher))
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setTicker(notificationMessage)
                .setContentText(notificationMessage)
                .setContentIntent(notificationPendingIntent)
                .setColor(color)
                .setVibrate(new long[]{1000, 1000, 1000, 1000})
                .setAutoCancel(true);

        // Get an instance of the Notification manager
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Build the notification and notify it using notification manager.
        mNotificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }

}
