/*
 * Stand-in for the GCM client library, which no registry serves. There is no push service here:
 * register() answers as the service would, with a new registration id sent back to the app as a
 * REGISTRATION broadcast; GCMBaseIntentService keeps it, and the "registered on server" mark
 * beside it.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Every device can take part here. */
    public static void checkDevice(Context context) {
    }

    public static String getRegistrationId(Context context) {
        // Unlike the library, the id is not cleared when the app version changes.
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        context.sendBroadcast(new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
                .setPackage(context.getPackageName())
                .putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString()));
    }

    static void setRegistrationId(Context context, String regId) {
        preferences(context).edit().putString(PROPERTY_REG_ID, regId)
                .putBoolean(PROPERTY_ON_SERVER, false).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        // Never expires here; the library's mark lapses after seven days by default.
        return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    public static void onDestroy(Context context) {
    }
}
