/*
 * Reacts to network-change broadcasts with two independent checks. If the intent does not report
 * lost connectivity, it asks the application object to rerun the keyfob upload when that object's
 * flag marks one as pending. If ApacheUtils reports no network, it logs this when extra logging is
 * on and sends the connection-lost broadcast.
 */
package com.pelmeren.securemotesmartapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;

/**
 * ConnectivityChangedReceiver class is for checking the connectivity changed.
 *
 */
public class ConnectivityChangedReceiver extends BroadcastReceiver {

    /**
     * Retries the pending keyfob upload when connectivity is back and broadcasts
     * a connection-lost action whenever net is turned off.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // When the extra is missing, the default of false makes the broadcast count as connected.
        boolean isNoConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if (!isNoConnectivity) {
            SecuRemoteSmartApp appStorage = (SecuRemoteSmartApp) context.getApplicationContext();
            // The flag lives on the application object, so it holds across broadcasts for as long
            // as the process lives.
            if (appStorage.isCalledUploadKeyfobService) {
                appStorage.callKeyfobUploadService();
            }
        }

        // This check is separate from the intent extra, so one call can both retry the upload and
        // send the lost broadcast when the two sources disagree.
        if (!ApacheUtils.isNetworkAvailable(context)) {

            if (ApacheUtils.isAllowShowExtraLog) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ConnectivityChangedReceiver", "Internet Access OFF.");
            }

            Intent intentConnection = new Intent("com.pelmeren.hickorysmart.ACTION_INTERNET_CONNECTION_LOST");
            context.sendBroadcast(intentConnection);
        }
    }

}
