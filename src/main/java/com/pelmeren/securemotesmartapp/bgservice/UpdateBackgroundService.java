package com.pelmeren.securemotesmartapp.bgservice;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.main.SubmitIssueActivity;

/**
 * Keeps a repeating task alive on a Handler: it runs once right away, then every UPDATE_INTERVAL,
 * and START_STICKY asks the system to restart the service if it is killed.
 */
public class UpdateBackgroundService extends Service {


    // delay 60 secs
    private final long UPDATE_INTERVAL = 60 * 1000;

    private int logCounter = 0;

    private SecuRemoteSmartApp appStorage;

    @Override
    public void onCreate() {
        super.onCreate();

        appStorage = SecuRemoteSmartApp.get(this);
    }

    // Start the repeating task
    // service creation calling
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A repeated start would otherwise add a second chain of posts, so the task would run
        // twice per interval.
        if (backgroundTask != null)
            mHandler.removeCallbacks(backgroundTask);

        // Schedule the task to repeat after given delay
        mHandler.postDelayed(backgroundTask, 0);

        // We want this service to continue running
        // until it is explicitly stopped
        return START_STICKY;
    }

    // UI handler
    private Handler mHandler = new Handler();

    // Define the code block to be executed
    private Runnable backgroundTask = new Runnable() {
        @Override
        public void run() {

            logCounter++;

            // The block below runs on every 11th tick, because the counter must pass 10 before it
            // resets. With the first tick at 0 s and 60 s between ticks, it first runs at 600 s
            // and then every 660 s.
            if (logCounter > 10) {

                logCounter = 0;

                if (appStorage.isCalledUploadKeyfobService)
                    appStorage.callKeyfobUploadService();

                // The log folder check is skipped only while SubmitIssueActivity is the current
                // activity.
                if (SecuRemoteSmart.currentActivityContext == null || !(SecuRemoteSmart.currentActivityContext instanceof SubmitIssueActivity))
                    appStorage.checkAndCreateLogFileFolder();
            }

            if (appStorage.checkSRAppState && appStorage.isCalledBackgroundWebService)
                appStorage.callWebService();

            callUploadAuditTrailService();

            // Repeat this the same runnable code block again after the update interval
            // 'this' is referencing the Runnable object
            mHandler.postDelayed(this, UPDATE_INTERVAL);
        }
    };


    /**
     * Starts the audit upload unless the "UploadAuditTrailService_Running" flag says otherwise. A
     * missing key reads as "1", so the first tick starts the upload. The flag is written "0"
     * before the start, so the following ticks do not start it again.
     */
    private void callUploadAuditTrailService() {
        String strAudit = appStorage.getPreferences().
                getString("UploadAuditTrailService_Running", "1");

        if (strAudit != null && strAudit.equalsIgnoreCase("1")) {
            SharedPreferences.Editor auditPref = appStorage.getPreferences().edit();
            auditPref.putString("UploadAuditTrailService_Running", "0");
            auditPref.apply();

            Intent webServiceIntent = new Intent(getApplicationContext(), UploadAuditTrailService.class);
            startService(webServiceIntent);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the pending repeat so the task does not run after the service is gone.
        mHandler.removeCallbacks(backgroundTask);

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
