/*
 * Switches the import screen's views as the page loads. The spinner is hidden when a page
 * finishes; on a load error the web view is hidden as well and the failed layout is shown. Both
 * callbacks only change visibility and nothing here reloads, so the failed layout stays shown
 * until other code changes it.
 */
package com.garrivia.cookbook;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

/** Hides the import page's progress once it has loaded, and shows the failed layout when it fails. */
public class ImportWebViewClient extends WebViewClient {
	private final RelativeLayout failedLayout;
	private final WebView webView;
	private final ProgressBarCircularIndeterminate progressBar;

	public ImportWebViewClient(Activity activity, String url, RelativeLayout failedLayout, WebView webView,
			ProgressBarCircularIndeterminate progressBar, Boolean isDeepLink, BaseValues params, String deepLinkUrl) {
		this.failedLayout = failedLayout;
		this.webView = webView;
		this.progressBar = progressBar;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		progressBar.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		failedLayout.setVisibility(View.VISIBLE);
	}
}
