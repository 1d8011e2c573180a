// Stand-in for Firebase's FirebaseInstanceIdService (removed from firebase-iid; the versions that
// had it are not served by Maven Central). A plain push host: starting the service tells the
// subclass that the token was refreshed.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start, not only when Firebase rotates the token.
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
