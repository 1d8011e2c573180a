// Stand-in for the legacy GCM client library's GCMBaseIntentService (not served by Maven Central).
// A plain push host: it hands each intent it is started with to the subclass's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    /**
     * The sender ids are dropped; the library keeps them for registering and retrying.
     */
    public GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onDeletedMessages(Context context, int total);

    protected abstract void onError(Context context, String errorId);

    protected abstract boolean onRecoverableError(Context context, String errorId);

    /**
     * Extras "registration_id" or "unregistered" report a registration change, "error" an error,
     * "total_deleted" messages deleted on the server; anything else is a message.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        // Dispatch goes by extras alone, whatever the intent's action, which the library checks;
        // onRecoverableError is never called here.
        if (intent.hasExtra("error")) {
            onError(context, intent.getStringExtra("error"));
        } else if (intent.hasExtra("registration_id")) {
            onRegistered(context, intent.getStringExtra("registration_id"));
        } else if (intent.hasExtra("unregistered")) {
            onUnregistered(context, intent.getStringExtra("unregistered"));
        } else if (intent.hasExtra("total_deleted")) {
            onDeletedMessages(context, intent.getIntExtra("total_deleted", 0));
        } else {
            onMessage(context, intent);
        }
    }
}
