/*
 * Shows a recipe-import page in a JavaScript-enabled WebView. The target page comes from how the
 * activity was launched and is wrapped in a web.php request that carries the user parameters.
 * onCreate creates params and the views before readIntentUrl and setupWebView run, because both
 * depend on them. loadContent is the single path for loading and retrying: it checks connectivity
 * first and otherwise offers a retry-or-exit dialog.
 */
package com.garrivia.cookbook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ImportActivity extends SherlockFragmentActivity  {
	ProgressBarCircularIndeterminate progressBar;
	RelativeLayout failedLayout;
	WebView webView;
	/**
	 * Stays "" until readIntentUrl builds it; setupWebView closes the activity while it is still
	 * empty.
	 */
	String url = "";
	/**
	 * isDeepLink and deepLinkUrl are set only for ACTION_VIEW launches and are passed to
	 * ImportWebViewClient.
	 */
	Boolean isDeepLink = false;
	String deepLinkUrl = "";
	BaseValues params;

  /*
   * Method to setup alert dialog on failing to connect to internet
   */
  private AlertDialog buildErrorDialog(String message) {
    AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(ImportActivity.this);
    // Not cancelable, so the user must choose retry or exit.
    errorDialogBuilder.setCancelable(false);
    errorDialogBuilder.setTitle(getString(R.string.no_connection));

    errorDialogBuilder.setMessage(message);
    errorDialogBuilder.setPositiveButton(
        getString(R.string.retry),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Retry reruns loadContent, which checks connectivity again and may show a new dialog.
            loadContent();
          }
        });

    errorDialogBuilder.setNegativeButton(
        getString(R.string.exit),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            finish();
          }
        });
    AlertDialog errorDialog = errorDialogBuilder.create();
    return errorDialog;
  }

	/*
	 * Method to read the URL to import either from intent data(Deep link or Action send) or an intent extra
	 */
	public void readIntentUrl() {
		try {

			String action = getIntent().getAction();

			// For a share, the shared text itself is the page to import. It is URL-encoded into u,
			// so "a b&c" becomes "a+b%26c", and it is tagged source=browserShare.
			if (action != null && action.equalsIgnoreCase(Intent.ACTION_SEND)
					&& getIntent().hasExtra(Intent.EXTRA_TEXT)) {
				url = "http://" + CommonUtilities.SERVER_IP + "/cookbookpro/super/web.php?u="
						+ URLEncoder.encode(getIntent().getStringExtra(Intent.EXTRA_TEXT))
						+ params.append_UrlParameters() 
						+ "&source=browserShare";
				if (getIntent().getStringExtra(Intent.EXTRA_TEXT).equals(null))
					url = "";
			} else if (action != null && action.equalsIgnoreCase(Intent.ACTION_VIEW)) {
				// The data URI is parsed as a java.net.URL. Missing data or an unparseable URI
				// throws, and the outer catch then finishes the activity.
				Uri uri = getIntent().getData();
				URL urlnew = new URL(uri.toString());

				url = "http://" + CommonUtilities.SERVER_IP + "/cookbookpro/super/web.php?u="
						+ URLEncoder.encode(urlnew.toString())
						+ params.append_UrlParameters() 
						+ "&source=deepLink";
				if (urlnew.toString().equals(null))
					url = "";
				else {
					isDeepLink = true;
					deepLinkUrl = urlnew.toString();
				}
			} else {
				// For any other launch, the page comes from the "url" extra, with an optional
				// "&source=" value taken from the "source" extra.
				String source="";
				try{
					if(getIntent().hasExtra("source"))
						source="&source="+getIntent().getStringExtra("source");
				}catch(Exception e){
					e.printStackTrace();
					source="";
				}
				url = "http://" + CommonUtilities.SERVER_IP + "/cookbookpro/super/web.php?u="
						+ URLEncoder.encode(getIntent().getStringExtra("url"))
						+ params.append_UrlParameters() + source;
				if (getIntent().getStringExtra("url").equals(null))
					url = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	public void setupWebView() {
		try {
			// An empty url means there is nothing to import, so the activity closes without
			// loading.
			if (url == null || url.equals(""))
				finish();
			else {
				// The client is created once with the current URL and views. Later retries only
				// call loadContent.
				webView.setWebViewClient(new ImportWebViewClient(this, url, failedLayout,
						webView, progressBar, isDeepLink, params, deepLinkUrl
						));

				loadContent();
			}

		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@SuppressWarnings("unchecked")
	void loadContent() {

		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection, so the user gets the retry dialog instead of
		// a load.
		if (conMgr.getActiveNetworkInfo() == null) {
      AlertDialog errDialog = buildErrorDialog(getString(R.string.no_internet));
      errDialog.show();
		} else {
			try {
				progressBar.setVisibility(View.VISIBLE);
				failedLayout.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				webView.loadUrl(url);
				
				// Every load, retries included, logs "Forking a Recipe" with the url, the country
				// and the language.
				Map<String,String> lap = new HashMap<String,String>();
				lap.put("url", url);
				lap.put("country", params.getUserCountry());
				lap.put("language",params.selected_language);
				FlurryAgent.logEvent("Forking a Recipe",lap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so these calls come first.
		requestWindowFeature(android.view.Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_fragment_layout);

		setProgressBarIndeterminateVisibility(true);
		setProgressBarVisibility(true);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.progressBarCircularIndetermininate);

		params = new BaseValues(this);
		// The title comes from the "title" extra when one is present; otherwise the default import
		// title is used.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("title")) {
			try {
				setTitle(getIntent().getStringExtra("title"));
			} catch (Exception e) {
				setTitle(getString(R.string.import_title_shown));
				e.printStackTrace();
			}
		}
		else
			setTitle(getString(R.string.import_title_shown));
		failedLayout = (RelativeLayout) findViewById(R.id.rel_import_failed);
		webView = (WebView) findViewById(R.id.webView_main);
		try {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebChromeClient(new ImportWebChromeClient(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		FlurryAgent.logEvent("Forking Recipe Page #importactivity");
		// The URL must be read before setupWebView, which closes the activity when no URL was
		// found.
		readIntentUrl();
		setupWebView();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bIsSelectionHandled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up only finishes this activity; it does not navigate to a parent.
			finish();
			bIsSelectionHandled = true;
			break;
		default:
			bIsSelectionHandled = super.onOptionsItemSelected(item);
			break;
		}
		return bIsSelectionHandled;
	}
	
}
