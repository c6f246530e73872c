/*
 * Posts the push registration id, with the user's name and email, as a UTF-8 form to
 * CommonUtilities.SERVER_URL. The device is marked registered through GCMRegistrar only when the
 * server answers 200.
 */
package com.garrivia.cookbook;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Registers the device's push id with the app's server. */
public final class ServerUtilities {

	/** Posts regId, name and email; on success the device is marked registered on the server. */
	static void register(Context context, String name, String email, String regId) {
		try {
			// A null name or email is sent as an empty value.
			String body = "regId=" + URLEncoder.encode(regId, "UTF-8")
					+ "&name=" + URLEncoder.encode(name == null ? "" : name, "UTF-8")
					+ "&email=" + URLEncoder.encode(email == null ? "" : email, "UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(CommonUtilities.SERVER_URL).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			conn.disconnect();
			// Any other status, like any IOException below, is only logged: the caller is not
			// told, and the device stays unmarked.
			if (status != HttpURLConnection.HTTP_OK) {
				Log.e(CommonUtilities.TAG, "Push registration failed with status " + status);
				return;
			}
			GCMRegistrar.setRegisteredOnServer(context, true);
			CommonUtilities.displayMessage(context, "Registered on the server");
		} catch (IOException e) {
			Log.e(CommonUtilities.TAG, "Push registration failed", e);
		}
	}
}
