package com.garrivia.cookbook;

import android.content.Context;
import android.content.Intent;

/**
 * Shared constants and helpers for push messaging.
 */
public final class CommonUtilities {

    /**
     * Google API project id registered to use GCM.
     */
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "The CookBook";

    /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.garrivia.cookbook.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    static final String EXTRA_MESSAGE = "message";

    /**
     * Address of the app's own server. The cookbook.server.host setting points it elsewhere, as
     * runs here do at the stand-in on this machine.
     */
    static final String SERVER_IP = System.getProperty("cookbook.server.host", "203.0.113.10");

    static final String SERVER_URL = "http://" + SERVER_IP + "/cookbook/gcm/register.php";
    
    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // Any receiver registered for DISPLAY_MESSAGE_ACTION gets this broadcast. It has to read
        // the text under the EXTRA_MESSAGE key, since that is the only extra set.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

	
    
}
