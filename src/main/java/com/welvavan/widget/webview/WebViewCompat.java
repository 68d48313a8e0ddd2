/*
 * Hosts a web SDK WebView that fills this FrameLayout and exposes it through a narrower API. Every
 * constructor runs init, which creates the WebView and starts cookie syncing. Callers plug in
 * behaviour with WebChromeWrapper, WebViewClientWrapper and DownloadListener2, and register
 * JavaScript objects through addJsInterface, which keeps them in a map by name. recycle tears
 * everything down and nulls the WebView, so it must be the last call: any method afterwards,
 * including a second recycle, throws NullPointerException.
 */
package com.welvavan.widget.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.Preconditions;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

public class WebViewCompat extends FrameLayout {
	/**
	 * These objects are exposed to page JavaScript, and recycle is called on one when it is
	 * replaced under its name or when the view is recycled.
	 */
	public interface JsInterface {
		void recycle();
	}

	private WebView webView;
	/**
	 * Exposed objects are tracked by name so that replacement and recycle can release them.
	 */
	private Map<String, JsInterface> jsInterfaces = new HashMap<>();

	public WebViewCompat(@NonNull Context context) {
		super(context);
		init();
	}

	public WebViewCompat(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WebViewCompat(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		webView = new WebView(this.getContext());
		this.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// recycle later calls stopSync through the same getInstance, so cookie syncing spans the
		// view's life.
		CookieSyncManager.createInstance(this.getContext());
		CookieSyncManager.getInstance().sync();
	}

	public void recycle() {
		webView.stopLoading();
		webView.removeAllViewsInLayout();
		webView.removeAllViews();
		// Clearing the clients and the long-click listener drops the WebView's references to the
		// wrappers and their hooks.
		webView.setWebViewClient(null);
		webView.setWebChromeClient(null);
		webView.setOnLongClickListener(null);
		CookieSyncManager.getInstance().stopSync();
		ViewGroup parent = (ViewGroup)webView.getParent();
		if(null != parent) {
			parent.removeView(webView);
		}
		// Each name is removed from the page before its object's recycle runs, and the map itself
		// is not cleared.
		for (String name : jsInterfaces.keySet()) {
			JsInterface jsInterface = jsInterfaces.get(name);
			webView.removeJavascriptInterface(name);
			if (null != jsInterface) {
				jsInterface.recycle();
			}
		}
		webView.destroy();
		webView = null;
	}

	public WebSettingsWrapper getWrappedSettings() {
		// A new wrapper is built on every call around the WebView's current settings.
		return new WebSettingsWrapper(webView.getSettings());
	}

	public void configureSettings() {
		WebSettingsWrapper settings = this.getWrappedSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowContentAccess(true);
		settings.setAllowFileAccess(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setSupportMultipleWindows(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Long.MAX_VALUE leaves the app cache without a practical size limit.
		settings.setAppCacheMaxSize(Long.MAX_VALUE);
		settings.setGeolocationEnabled(true);

		// getDir creates each app-private directory if needed and returns its path.
		String appCachePath = this.getContext().getDir("appcache", Context.MODE_PRIVATE).getPath();
		settings.setAppCachePath(appCachePath);
		String databasePath = this.getContext().getDir("databases", Context.MODE_PRIVATE).getPath();
		settings.setDatabasePath(databasePath);
		String geolocationDatabasePath = this.getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath();
		settings.setGeolocationDatabasePath(geolocationDatabasePath);
		// The android.webkit constant is passed to the SDK setter, and the wrapper applies it only
		// on API 21 and above.
		settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
	}

	public void setWebChromeClient(@NonNull WebChromeWrapper webChromeClient) {
		Preconditions.checkNotNull(webChromeClient);
		// The context is handed over first, so custom full-screen views can be shown only when
		// this view's context is an Activity.
		webChromeClient.setContext(this.getContext());
		webView.setWebChromeClient(webChromeClient.getChromeClient());
	}

	public void setWebViewClient(@NonNull WebViewClientWrapper webViewClient) {
		Preconditions.checkNotNull(webViewClient);
		webView.setWebViewClient(webViewClient.getClient());
	}

	public void setDownloadListener(@NonNull final DownloadListener2 listener) {
		Preconditions.checkNotNull(listener);
		// The SDK callback is adapted to DownloadListener2, passing all five arguments unchanged.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
			}
		});
	}

	public void removeJavascriptInterface(@NonNull String name) {
		// Only the page binding is removed; the map entry stays, so recycle still removes and
		// recycles that object later.
		webView.removeJavascriptInterface(name);
	}

	@SuppressLint("JavascriptInterface")
	public void addJsInterface(JsInterface jsInterface, String interfaceName) {
		// put returns the object stored earlier under the name. Adding B as "app" after A removes
		// A's binding and calls A.recycle() before B is added.
		JsInterface oldInterface = jsInterfaces.put(interfaceName, jsInterface);
		if (oldInterface != null) {
			webView.removeJavascriptInterface(interfaceName);
			oldInterface.recycle();
		}
		webView.addJavascriptInterface(jsInterface, interfaceName);
	}

	@SuppressWarnings("deprecation")
	public void setHorizontalScrollEnabled(boolean horizontalScrollBarEnabled) {
		webView.setHorizontalScrollBarEnabled(horizontalScrollBarEnabled);
	}

	@SuppressWarnings("deprecation")
	public void setVerticalScrollEnabled(boolean verticalScrollBarEnabled) {
		webView.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
	}

	@SuppressWarnings("deprecation")
	public void setScrollBarStyleCompat(int style) {
		webView.setScrollBarStyle(style);
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}

	public void reload() {
		webView.reload();
	}

	public String getUrl() {
		return webView.getUrl();
	}

	public boolean canGoForward() {
		return webView.canGoForward();
	}

	public void goForward() {
		webView.goForward();
	}

	public View getView() {
		return webView.getView();
	}

	public void setWebOverScrollMode(int mode) {
		webView.setOverScrollMode(mode);
	}

	public int getWebScrollY() {
		return webView.getWebScrollY();
	}

	public int getContentHeight() {
		return webView.getContentHeight();
	}

	public float getScale() {
		return webView.getScale();
	}

	@SuppressWarnings("deprecation")
	public void restoreState(Bundle inState) {
		webView.restoreState(inState);
	}

	@SuppressWarnings("deprecation")
	public void saveState(Bundle outState) {
		webView.saveState(outState);
	}

	public String getOriginalUrl() {
		return webView.getOriginalUrl();
	}

	public void setInitialScale(int scaleInParent) {
		webView.setInitialScale(scaleInParent);
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	public IX5WebViewExtension getX5WebViewExtension() {
		return webView.getX5WebViewExtension();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void setWebContentsDebuggingEnabled(boolean enabled) {
		// Below API 19 this is a no-op.
		if(AndroidVersion.isAtLeastApi19()) {
			WebView.setWebContentsDebuggingEnabled(enabled);
		}
	}
}
