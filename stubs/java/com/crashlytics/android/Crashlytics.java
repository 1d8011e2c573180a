// Stand-in for the Crashlytics crash reporting kit (not served by Maven Central).
// A plain crash reporting host: reported exceptions go to the device log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        // Writes to logcat only; real Crashlytics records the throwable as a non-fatal and uploads
        // it.
        Log.w("Crashlytics", "Reported exception", throwable);
    }
}
