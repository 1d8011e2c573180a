/*
 * Turns incoming Firebase push messages into system notifications. onMessageReceived takes the
 * text from the notification body, then lets the data payload's "message" value override it, and
 * logs the result. generateNotification pulls a serial number from the first parenthesised part of
 * the text. If there is none, it falls back to the device name shown on the home screen. That
 * value goes into an intent extra that opens SecuRemoteSmart when the user taps.
 */
package com.pelmeren.securemotesmartapp.bgservice;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class FCMMessageListenerService extends FirebaseMessagingService {

    private static final String TAG = "FCMMessage";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // strMessage stays null unless a payload supplies text; a null message is logged but never
        // shown.
        String from, strMessage = null;
        if (message == null) {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "Received Remote Message is NULL. So skip the process.");
        } else {

            from = message.getFrom();
            Log.e(TAG, "Notification from: " + from);

            if (message.getNotification() != null) {
                Log.e(TAG, "Notification Body: " + message.getNotification().getBody());
                strMessage = message.getNotification().getBody();
            }

            // Any non-empty data payload replaces the notification body. If that payload has no
            // "message" key, strMessage becomes null and no notification is posted.
            if (message.getData() != null && message.getData().size() > 0) {
                strMessage = message.getData().get("message");
                Log.e(TAG, "Data Payload: " + strMessage);
            }

            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "Received Push Notification Message = " + strMessage);

            if (strMessage != null) {
                generateNotification(getApplicationContext(), strMessage);
            }
        }

    }

    private void generateNotification(Context context, String messageToBeDisplayed) {
        String serialNum = "";
        try {
            // Takes the text between the first "(" and the first ")". For "Door open (AB12)",
            // startIndex is 11 and endIndex is 15, giving "AB12". For ") x (", endIndex is smaller
            // than startIndex, so serialNum stays "".
            if (messageToBeDisplayed.indexOf("(") != -1
                    && messageToBeDisplayed.indexOf(")") > 0) {
                int startIndex = messageToBeDisplayed.indexOf("(") + 1;
                int endIndex = messageToBeDisplayed.indexOf(")");
                if (endIndex > startIndex)
                    serialNum = messageToBeDisplayed.substring(startIndex,
                            endIndex);
            }
        } catch (Exception e) {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "Exception = " + e.getMessage());
        }
        if (ApacheUtils.DEBUG) {
            Log.e(TAG, "Serial Number -> " + serialNum);
        }

        // The fallback applies only when the extracted text is empty or whitespace and the home
        // screen device name is set; otherwise the possibly blank value is sent.
        if (serialNum != null && serialNum.trim().equalsIgnoreCase("") && SecuRemoteSmart.home_screen_device_name != null) {
            serialNum = SecuRemoteSmart.home_screen_device_name;
        }
        Log.e(TAG, "Serial Number -> " + serialNum);

        Intent i = new Intent(this, SecuRemoteSmart.class);
        i.putExtra("notification", serialNum);
        // The tap opens SecuRemoteSmart as a fresh task, clearing any existing task, so the
        // activity receives the "notification" extra in a new instance.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // random request code so each notification gets its own PendingIntent
        Random rndNum = new Random();
        // nextInt gives values from 0 to 543253. Because of FLAG_UPDATE_CURRENT, a PendingIntent
        // that happens to share a code has its extras replaced with this serial number.
        int dummyUniqueInt = rndNum.nextInt(543254);
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                dummyUniqueInt, i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(messageToBeDisplayed);
        // API 21 and later get the transparent small icon; earlier versions get the full launcher
        // icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_launcher_transperent);
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }
        builder.setStyle(bigText).setContentText(messageToBeDisplayed)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentTitle(getString(R.string.smart_app_name))
                .setContentIntent(contentIntent)
                .setVibrate(new long[]{1000, 1000, 1000})
                .setAutoCancel(true);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification ID is the current time truncated to int, so each message normally adds
        // a new entry instead of replacing the previous one.
        mNotificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
