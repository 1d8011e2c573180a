/*
 * Handles an uncaught exception by logging its stack trace, reporting it to Crashlytics, resetting
 * stored admin state and restarting the app. Crashes whose trace shows an out-of-memory error, a
 * leaked window or a view not attached to the window manager are logged as memory leaks. All other
 * crashes also set the IsCrashCaught preference. The handler then starts a fresh task on the home
 * or add-device screen and kills its own process.
 */
package com.pelmeren.securemotesmartapp.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelmeren.securemotesmartapp.dbhelper.BleDbHelper;
import com.pelmeren.securemotesmartapp.main.AddSRDeviceScreen;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.crashlytics.android.Crashlytics;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Context context;

    public ExceptionHandler(Context context) {
        this.context = context;
    }

    public void uncaughtException(Thread thread, Throwable exception) {

        ApacheUtils.printDebugLog(Log.WARN, "Crash Found : "+  context + " Message " + exception.getMessage ());
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        exception.printStackTrace(printWriter);

        // The whole trace is turned into a string so it can be matched by substring below and
        // written to the log file.
        String stacktrace = result.toString();
        printWriter.close();

        if(ApacheUtils.DEBUG)
        ApacheUtils.printDebugLog(Log.WARN, "Crash Found = " + stacktrace);
        Crashlytics.logException(exception);
        SecuRemoteSmartApp appStorage = (SecuRemoteSmartApp) context.getApplicationContext();
        appStorage.setAllowResetAdminInfo(false);
        appStorage.setIsStatusAll(false);
        appStorage.resetAdminDetails();
        BleDbHelper dbHelper = appStorage.getDbhelper();
        SharedPreferences.Editor editor = appStorage.getPreferences().edit();
        // && binds tighter than ||, so the IllegalArgumentException case needs both substrings,
        // while OutOfMemoryError or WindowLeaked match on their own.
        if (stacktrace != null && (stacktrace.contains("java.lang.OutOfMemoryError") || stacktrace.contains("java.lang.IllegalArgumentException") && stacktrace.contains("not attached to window manager") || stacktrace.contains("android.view.WindowLeaked"))) {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ExceptionHandler", "Memory Leak Found: " + context + " | Exception Details = " + stacktrace);
        } else {
            editor.putBoolean("IsCrashCaught", true);
            editor.apply();
            editor.commit();
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ExceptionHandler", "Crash Found: " + context + " | Exception Details = " + stacktrace);
        }
        // srsmartappstate is set to false on both paths.
        editor.putBoolean("srsmartappstate", false);
        editor.apply();
        // restart the app on the home screen, or on the add device screen when nothing is paired
        Intent intent;
        // Chooses the home screen only when the helper reports a device and
        // existSRDevicesList(true) is not empty.
        if(dbHelper.isdeviceAvailable() && dbHelper.existSRDevicesList(true).size()>0) {
            intent = new Intent(context, SecuRemoteSmart.class);
            intent.putExtra("isFromBackground", false);
        }else{
            intent = new Intent(context, AddSRDeviceScreen.class);
            intent.putExtra("BackButton", false);
        }
            // NEW_TASK together with CLEAR_TASK makes the started screen the root of a fresh task,
            // which is needed because the handler's context need not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        // The process is killed right after startActivity, so nothing after this line runs in the
        // crashed process.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
