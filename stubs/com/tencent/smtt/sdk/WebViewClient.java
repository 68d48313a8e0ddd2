// Stand-in for the X5 engine's WebViewClient: the stand-in X5 WebView calls these hooks from the
// system WebView's client. By default the web view loads every URL itself.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

public class WebViewClient
{
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		return false;
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
	}

	public void onPageFinished(WebView view, String url)
	{
	}

	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
	}
}
