/*
 * Asks NowAuthService for an auth code on the IntentService worker thread and reports the outcome
 * as a broadcast to this app only, carrying the caller's extras. The finally block sends exactly
 * one broadcast on every path. Receivers must therefore check whether "authCode", "accessToken" or
 * neither is present; neither means the failure was only logged.
 */
package com.garrivia.cookbook;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.now.NowAuthService;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

public class GetAuthCodeService extends IntentService {

  public GetAuthCodeService() {
    super("GetAuthCodeService");
  }

  private static final String TAG = "GetAuthCodeService";

  @Override
  protected void onHandleIntent(Intent intent) {
    // Receivers match on this action string, so changing it here silently disconnects them.
    Intent redirectUriIntent = new Intent("com.google.api.services.samples.now.nowsampleclient.BROADCAST");
    Bundle params = intent.getExtras();
    HashMap<String, String> parameters = new HashMap<String, String>();
    if (params != null) {
      redirectUriIntent.putExtras(params);
      Serializable p = params.getSerializable("params");
      if (p != null) {
        parameters.putAll((HashMap<String, String>) p);
      }
    }

    try {
      String authCode =
          NowAuthService.getAuthCode(
              this, "YOUR_CLIENT_ID.apps.googleusercontent.com");
      redirectUriIntent.putExtra("authCode", authCode);
    } catch (IOException e) {
      Log.i(TAG, Log.getStackTraceString(e));
    } catch (NowAuthService.TooManyRequestsException e) {
      Log.i(TAG, Log.getStackTraceString(e));
    } catch (NowAuthService.DisabledException e) {
      Log.i(TAG, Log.getStackTraceString(e));
    } catch (NowAuthService.UnauthorizedException e) {
      Log.i(TAG, Log.getStackTraceString(e));
    } catch (NowAuthService.HaveTokenAlreadyException e) {

      // The return still runs the finally block, so the broadcast goes out with the existing token
      // in place of an auth code.
      redirectUriIntent.putExtra("accessToken", e.getAccessToken());
      return;
    } finally {
      // Setting the package limits delivery to receivers inside this app.
      redirectUriIntent.setPackage(getPackageName());
      sendBroadcast(redirectUriIntent);
    }

  }
}
