/*
 * Passes the WebView's 0 to 100 loading progress to the activity's window progress, scaled by 100,
 * so 45 percent becomes 4500.
 */
package com.garrivia.cookbook;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Shows the import page's loading progress in the window's progress bar. */
public class ImportWebChromeClient extends WebChromeClient {
	private final Activity activity;

	public ImportWebChromeClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// The window's progress runs from 0 to 10000.
		activity.setProgress(newProgress * 100);
	}
}
