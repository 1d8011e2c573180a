// Stand-in for the legacy GCM client library's GCMRegistrar (not served by Maven Central).
// Keeps the "registered on server" flag and its lifespan in shared preferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        // Only the flag is stored; the library also stores an expiration time taken from the
        // lifespan.
        prefs(context).edit().putBoolean("onServer", flag).apply();
    }

    public static void setRegisterOnServerLifespan(Context context, long lifespan) {
        prefs(context).edit().putLong("onServerLifeSpan", lifespan).apply();
    }
}
