/*
 * Handles Firebase token refresh. The new token is saved in the "RegIdPref" preferences, then
 * announced inside the app as a local ACTION_REG_COMPLETED broadcast with a "token" extra, then
 * written to the log file. Saving also starts RemoteOperationService with operation type "GCM" and
 * a force flag, unless that service is already running.
 */
package com.pelmeren.securemotesmartapp.bgservice;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMInstanceIdListenerService extends FirebaseInstanceIdService {
    private String TAG = FCMInstanceIdListenerService.class.getSimpleName();

    /**
     * Name of the preferences file that holds the registration token under the key "regId".
     */
    public static final String NOTIFY_SHARED_PREF = "RegIdPref";
    /**
     * Action of the local broadcast; receivers read the token from the "token" extra.
     */
    public static final String ACTION_REG_COMPLETED = "REGISTRATION_COMPLETED";

    @Override
    public void onTokenRefresh() {

        // The token is passed along as returned, even if it is null.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        saveRegistrationID(refreshedToken);

        Intent registrationComplete = new Intent(ACTION_REG_COMPLETED);
        registrationComplete.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

        Log.e(TAG, "sendRegistrationToServer: " + refreshedToken);

        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FCMId", "@onTokenRefresh: Registration Token = " + refreshedToken);

    }


    public void saveRegistrationID(String regId) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(NOTIFY_SHARED_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", regId);
        // apply() writes asynchronously, and the service start that follows does not wait for the
        // write to finish.
        editor.apply();

        // start the RemoteOperationService for a forced "GCM" operation if it is not already running
        boolean isRemoteOpeService = ((SecuRemoteSmartApp) getApplicationContext())
                .isServiceRunning(RemoteOperationService.class);

        // Skipping the start when the service is already running avoids sending a second forced
        // "GCM" request to a running instance.
        if (!isRemoteOpeService) {

            Intent RemoteOpeIntent = new Intent(this, RemoteOperationService.class);
            RemoteOpeIntent.putExtra("operationtype", "GCM");
            RemoteOpeIntent.putExtra("isForceUpdate", true);
            startService(RemoteOpeIntent);
        }
    }
}
