/*
 * Extends the legacy GCM library's base intent service. On registration and unregistration it
 * records, through GCMRegistrar, whether the device counts as registered on the server and for how
 * long. For each incoming message with a "message" extra, it posts a big-text notification.
 * Deleted-message and error callbacks do nothing. Recoverable errors return true.
 */
package com.pelmeren.securemotesmartapp.bgservice;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Passed to the base class constructor as the sender ID used for registration.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Lifespan in milliseconds given to GCMRegistrar when registration succeeds.
     */
    private static final long EXPIRE_TIME = 604800000L;

    public GCMIntentService() {
        super(SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        ApacheUtils.printDebugLog(Log.DEBUG, "registrationId " + registrationId);
        // A blank registration ID leaves the stored registration state untouched.
        if (registrationId.trim().length() > 0) {
            // Mark device as registered on server
            GCMRegistrar.setRegisterOnServerLifespan(context, EXPIRE_TIME);
            GCMRegistrar.setRegisteredOnServer(context, true);
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        ApacheUtils.printDebugLog(Log.INFO, "registrationId " + registrationId);
        if (registrationId.trim().length() > 0) {
            // Mark device as unregistered on server
            GCMRegistrar.setRegisterOnServerLifespan(context, 0L);
            GCMRegistrar.setRegisteredOnServer(context, false);
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        ApacheUtils.printDebugLog(Log.DEBUG, "message out ");
        if (extras != null) {
            // Only a non-null "message" extra produces a notification; other extras are ignored.
            String message = intent.getExtras().getString("message");
            ApacheUtils.printDebugLog(Log.DEBUG, "message " + message);
            if (message != null) {
                generateNotification(context, message);
            }
        }

    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
    }

    @Override
    public void onError(Context context, String errorId) {

    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // Returning true tells the GCM library to keep retrying the failed operation.
        return true;
    }

    /**
     * Tapping the notification fires a one-shot, immutable PendingIntent around an empty Intent
     * with request code 0. The text is shown only through the big-text style, because no content
     * text is set. The two builder branches differ only in the small icon.
     */
    private void generateNotification(Context context, String messageToBeDisplayed) {

        // The stack builder object holds an artificial back stack with an empty Intent.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(new Intent());
        // Gets a PendingIntent containing the entire back stack
        PendingIntent notificationPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(messageToBeDisplayed);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            builder.setSmallIcon(R.drawable.ic_launcher_transperent)
                    .setStyle(bigText)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                    .setContentTitle(getString(R.string.smart_app_name))
                    .setContentIntent(notificationPendingIntent)
                    .setVibrate(new long[]{1000, 1000, 1000})
                    .setAutoCancel(true);
        } else {

            builder.setSmallIcon(R.drawable.ic_launcher)
                    .setStyle(bigText)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                    .setContentTitle(getString(R.string.smart_app_name))
                    .setContentIntent(notificationPendingIntent)
                    .setVibrate(new long[]{1000, 1000, 1000})
                    .setAutoCancel(true);
        }

        // Gets an instance of the NotificationManager service
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        mNotificationManager.notify((int) System.currentTimeMillis(), builder.build());

    }
}
