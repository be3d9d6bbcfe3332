/*
 * Replacement for Google's GCM client library, which no registry serves (see GCMRegistrar): turns
 * the GCM service's REGISTRATION and RECEIVE intents into the subclass's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Passes every error, SERVICE_NOT_AVAILABLE included, straight to onError; unlike Google's
 * library, it never calls onRecoverableError or schedules a retry.
 */
public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + TextUtils.join(",", senderIds));
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String regId = intent.getStringExtra("registration_id");
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            } else if (intent.getStringExtra("unregistered") != null) {
                String oldId = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, oldId);
            } else if (intent.getStringExtra("error") != null) {
                onError(context, intent.getStringExtra("error"));
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            onMessage(context, intent);
        }
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onMessage(Context context, Intent intent);

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }
}
