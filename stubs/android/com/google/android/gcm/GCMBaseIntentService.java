/*
 * Stand-in for the GCM client library's intent service, which no registry serves. It takes what
 * GCMBroadcastReceiver hands on: a REGISTRATION answer keeps the new id and goes to onRegistered
 * (or onError), a RECEIVE message goes to onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_ERROR = "error";

    /**
     * Sender ids are dropped; the library keeps them for getSenderIds.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            // The library would also handle unregistration and retry SERVICE_NOT_AVAILABLE here.
            if (regId == null) {
                onError(this, intent.getStringExtra(EXTRA_ERROR));
                return;
            }
            GCMRegistrar.setRegistrationId(this, regId);
            onRegistered(this, regId);
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(this, intent);
        }
    }
}
