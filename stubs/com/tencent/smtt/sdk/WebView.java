// Stand-in for the X5 engine's WebView: like the X5 view it is a FrameLayout around the page view,
// here always a system android.webkit.WebView (no X5 core is loaded); calls and client callbacks
// are handed on between the two.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

public class WebView extends FrameLayout
{
	/** Passed in onCreateWindow's message: the new window's web view is set on it. */
	public static class WebViewTransport
	{
		private final Message mMessage;
		private final android.webkit.WebView.WebViewTransport mTransport;
		private WebView mWebView;

		WebViewTransport(Message message, android.webkit.WebView.WebViewTransport transport)
		{
			mMessage = message;
			mTransport = transport;
		}

		public synchronized void setWebView(WebView webView)
		{
			mWebView = webView;
			mTransport.setWebView(webView == null ? null : webView.mWebView);
			mMessage.obj = mTransport;
		}

		public synchronized WebView getWebView()
		{
			return mWebView;
		}
	}

	private final android.webkit.WebView mWebView;
	private WebSettings mSettings;

	public WebView(Context context)
	{
		this(context, null);
	}

	public WebView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public WebView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		mWebView = new android.webkit.WebView(context);
		addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public static void setWebContentsDebuggingEnabled(boolean enabled)
	{
		android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
	}

	public View getView()
	{
		return mWebView;
	}

	/** No X5 core, so no extension. */
	public IX5WebViewExtension getX5WebViewExtension()
	{
		return null;
	}

	public synchronized WebSettings getSettings()
	{
		if (mSettings == null)
		{
			mSettings = new WebSettings(mWebView.getSettings());
		}
		return mSettings;
	}

	public void setWebViewClient(final WebViewClient client)
	{
		if (client == null)
		{
			mWebView.setWebViewClient(new android.webkit.WebViewClient());
			return;
		}
		mWebView.setWebViewClient(new android.webkit.WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url)
			{
				return client.shouldOverrideUrlLoading(WebView.this, url);
			}

			@Override
			public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon)
			{
				client.onPageStarted(WebView.this, url, favicon);
			}

			@Override
			public void onPageFinished(android.webkit.WebView view, String url)
			{
				client.onPageFinished(WebView.this, url);
			}

			@Override
			public void onReceivedError(android.webkit.WebView view, int errorCode, String description,
					String failingUrl)
			{
				client.onReceivedError(WebView.this, errorCode, description, failingUrl);
			}
		});
	}

	public void setWebChromeClient(final WebChromeClient client)
	{
		if (client == null)
		{
			mWebView.setWebChromeClient(null);
			return;
		}
		mWebView.setWebChromeClient(new android.webkit.WebChromeClient()
		{
			@Override
			public void onProgressChanged(android.webkit.WebView view, int newProgress)
			{
				client.onProgressChanged(WebView.this, newProgress);
			}

			@Override
			public void onReceivedTitle(android.webkit.WebView view, String title)
			{
				client.onReceivedTitle(WebView.this, title);
			}

			@Override
			public void onShowCustomView(View view, final CustomViewCallback callback)
			{
				client.onShowCustomView(view, callback::onCustomViewHidden);
			}

			@Override
			public void onHideCustomView()
			{
				client.onHideCustomView();
			}

			@Override
			public boolean onCreateWindow(android.webkit.WebView view, boolean isDialog, boolean isUserGesture,
					Message resultMsg)
			{
				android.webkit.WebView.WebViewTransport transport = (android.webkit.WebView.WebViewTransport) resultMsg.obj;
				resultMsg.obj = new WebViewTransport(resultMsg, transport);
				boolean handled = client.onCreateWindow(WebView.this, isDialog, isUserGesture, resultMsg);
				if (!handled)
				{
					resultMsg.obj = transport;
				}
				return handled;
			}

			@Override
			public boolean onShowFileChooser(android.webkit.WebView view,
					final android.webkit.ValueCallback<Uri[]> filePathCallback, FileChooserParams params)
			{
				return client.onShowFileChooser(WebView.this, filePathCallback::onReceiveValue,
						new WebChromeClient.FileChooserParams());
			}
		});
	}

	public void setDownloadListener(DownloadListener listener)
	{
		mWebView.setDownloadListener(listener);
	}

	public void loadUrl(String url)
	{
		mWebView.loadUrl(url);
	}

	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl)
	{
		mWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	public void reload()
	{
		mWebView.reload();
	}

	public void stopLoading()
	{
		mWebView.stopLoading();
	}

	public boolean canGoBack()
	{
		return mWebView.canGoBack();
	}

	public void goBack()
	{
		mWebView.goBack();
	}

	public boolean canGoForward()
	{
		return mWebView.canGoForward();
	}

	public void goForward()
	{
		mWebView.goForward();
	}

	public void clearHistory()
	{
		mWebView.clearHistory();
	}

	public void destroy()
	{
		mWebView.destroy();
	}

	public void addJavascriptInterface(Object object, String name)
	{
		mWebView.addJavascriptInterface(object, name);
	}

	public void removeJavascriptInterface(String name)
	{
		mWebView.removeJavascriptInterface(name);
	}

	public String getUrl()
	{
		return mWebView.getUrl();
	}

	public String getOriginalUrl()
	{
		return mWebView.getOriginalUrl();
	}

	public int getContentHeight()
	{
		return mWebView.getContentHeight();
	}

	@SuppressWarnings("deprecation")
	public float getScale()
	{
		return mWebView.getScale();
	}

	public int getWebScrollY()
	{
		return mWebView.getScrollY();
	}

	public void saveState(Bundle outState)
	{
		mWebView.saveState(outState);
	}

	public void restoreState(Bundle inState)
	{
		mWebView.restoreState(inState);
	}

	public void setInitialScale(int scaleInPercent)
	{
		mWebView.setInitialScale(scaleInPercent);
	}

	// The View settings below go to the page view; the View constructor calls some of them before
	// the page view exists.

	@Override
	public void setScrollBarStyle(int style)
	{
		super.setScrollBarStyle(style);
		if (mWebView != null)
		{
			mWebView.setScrollBarStyle(style);
		}
	}

	@Override
	public void setOverScrollMode(int mode)
	{
		super.setOverScrollMode(mode);
		if (mWebView != null)
		{
			mWebView.setOverScrollMode(mode);
		}
	}

	@Override
	public void setHorizontalScrollBarEnabled(boolean enabled)
	{
		super.setHorizontalScrollBarEnabled(enabled);
		if (mWebView != null)
		{
			mWebView.setHorizontalScrollBarEnabled(enabled);
		}
	}

	@Override
	public void setVerticalScrollBarEnabled(boolean enabled)
	{
		super.setVerticalScrollBarEnabled(enabled);
		if (mWebView != null)
		{
			mWebView.setVerticalScrollBarEnabled(enabled);
		}
	}
}
