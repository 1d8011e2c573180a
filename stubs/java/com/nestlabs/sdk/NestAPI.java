// Stand-in for the Nest SDK's NestAPI (not served by Maven Central). A plain host for the Nest
// service: it accepts any stored token, reports no devices until update() gives it some, and
// calls its listeners on the main thread as the service's answers would arrive.
package com.nestlabs.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NestAPI {

    private static NestAPI instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<NestListener.GlobalListener> globalListeners = new ArrayList<>();
    private GlobalUpdate devices = new GlobalUpdate();
    private boolean isAuthenticated;

    /**
     * The stand-in keeps nothing on the phone, so it needs no context.
     */
    public static void setAndroidContext(Context context) {
    }

    public static synchronized NestAPI getInstance() {
        if (instance == null) {
            instance = new NestAPI();
        }
        return instance;
    }

    public void authWithToken(final NestToken token, final NestListener.AuthListener listener) {
        handler.post(() -> {
            // Any non-empty token succeeds, and onAuthRevoked is never called; the Nest SDK has
            // the service check the token and reports its revocation.
            if (token != null && token.getToken() != null && token.getToken().length() > 0) {
                isAuthenticated = true;
                listener.onAuthSuccess();
            } else {
                isAuthenticated = false;
                listener.onAuthFailure(new NestException("The access token is empty"));
            }
        });
    }

    /**
     * Once signed in, a new listener gets the devices at once, as a fresh subscription would.
     */
    public void addGlobalListener(final NestListener.GlobalListener listener) {
        globalListeners.add(listener);
        if (isAuthenticated) {
            final GlobalUpdate current = devices;
            handler.post(() -> listener.onUpdate(current));
        }
    }

    /**
     * Sets the devices that the service reports and sends them to every global listener.
     */
    public void update(final GlobalUpdate update) {
        devices = update;
        for (final NestListener.GlobalListener listener : new ArrayList<>(globalListeners)) {
            handler.post(() -> listener.onUpdate(update));
        }
    }
}
