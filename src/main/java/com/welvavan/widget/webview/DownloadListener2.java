/*
 * Receives download details that WebViewCompat relays from the web SDK's listener.
 */
package com.welvavan.widget.webview;

public interface DownloadListener2 {
	void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
