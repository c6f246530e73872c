/*
 * Sends the caller's "params" map as a form-encoded POST to the URL in the "method" extra. It then
 * broadcasts the outcome to this app with the original extras copied in. Receivers read
 * "statusCode", and "responseText" only after a 200. After an IOException neither key is set, but
 * the finally block still sends the broadcast. Without a "method" extra nothing is sent and no
 * broadcast happens.
 */
package com.garrivia.cookbook;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

public class HttpPostService extends IntentService {

  public HttpPostService() {
    super("HttpPostService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    HttpTransport httpTransport = new NetHttpTransport();
    String url = intent.getStringExtra("method");
    Log.e("Httppost", "now auth");
    // A missing "method" extra ends the call silently, so callers get no reply at all.
    if (url != null) {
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
      HttpRequestFactory requestFactory = httpTransport.createRequestFactory();
      // An absent or empty "params" map still produces a POST, just with an empty form body.
      HttpContent post = new UrlEncodedContent(parameters);
      try {
        GenericUrl genericUrl = new GenericUrl(url);
        HttpRequest request = requestFactory.buildPostRequest(genericUrl, post);
        Log.d("url", url + "");
        HttpResponse response = request.execute();
        int statusCode = response.getStatusCode();
        redirectUriIntent.putExtra("statusCode", statusCode);
        // The body is read only for a 200 and trimmed of surrounding whitespace. Any other status
        // reaches receivers as the code alone.
        if (statusCode == HttpStatusCodes.STATUS_CODE_OK) {
          redirectUriIntent.putExtra(
              "responseText", response.parseAsString().trim());
        }
        response.disconnect();
      } catch (IOException e) {

        Log.e("HttpPostService", e.getMessage());
      } finally {
        // Runs after both success and IOException, so each request with a URL yields exactly one
        // broadcast.
        redirectUriIntent.setPackage(getPackageName());
        sendBroadcast(redirectUriIntent);
      }

    }
  }
}
