/*
 * Holds a WebViewClient that forwards URL loading, page start, error and page finish events to
 * overridable methods. The WebView argument is dropped, and the methods do nothing by default.
 */
package com.welvavan.widget.webview;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.welvavan.framework.base.utils.Preconditions;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebViewClientWrapper {
	private WebViewClient clientAdapter = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			return shouldOverrideUrl(url);
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			onPageStart(url, favicon);
		}

		@Override
		public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
			// Only the older errorCode/description form of onReceivedError is forwarded.
			onReceiveError(errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			onPageFinish(url);
		}
	};

	@NonNull
	protected WebViewClient getClient() {
		Preconditions.checkNotNull(clientAdapter);
		return clientAdapter;
	}

	/**
	 * Returning false lets the WebView load the URL itself, while returning true leaves the URL to
	 * the app.
	 */
	public boolean shouldOverrideUrl(String url) {
		return false;
	}

	public void onPageStart(String url, Bitmap favicon) {
	}

	public void onReceiveError(int errorCode, String description, String failingUrl) {
	}

	public void onPageFinish(String url) {
	}
}
