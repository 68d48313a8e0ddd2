// Stand-in for the X5 engine's WebChromeClient: the stand-in X5 WebView calls these hooks from the
// system WebView's chrome client.
package com.tencent.smtt.sdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

public class WebChromeClient
{
	public static class FileChooserParams
	{
		FileChooserParams()
		{
		}

		public static Uri[] parseResult(int resultCode, Intent data)
		{
			return android.webkit.WebChromeClient.FileChooserParams.parseResult(resultCode, data);
		}
	}

	public void onProgressChanged(WebView view, int newProgress)
	{
	}

	public void onReceivedTitle(WebView view, String title)
	{
	}

	public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback)
	{
	}

	public void onHideCustomView()
	{
	}

	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
	{
		return false;
	}

	/** Only the X5 core called this (for old pages); the system WebView calls onShowFileChooser. */
	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture)
	{
		uploadFile.onReceiveValue(null);
	}

	public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params)
	{
		return false;
	}
}
