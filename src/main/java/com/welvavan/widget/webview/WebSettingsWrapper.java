/*
 * Wraps the web SDK's WebSettings so callers configure a page through a single type, and every
 * setter passes its value straight to the stored settings object. The only added logic is in
 * setMixedContentMode, which applies the mode on API 21 and above and does nothing on older
 * devices. WebViewCompat.getWrappedSettings builds a fresh wrapper on each call, and
 * configureSettings uses one for its defaults.
 */
package com.welvavan.widget.webview;

import android.support.annotation.NonNull;

import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.Preconditions;
import com.tencent.smtt.sdk.WebSettings;

public class WebSettingsWrapper {
	private WebSettings webSettings;

	/**
	 * The settings object must not be null, since every method dereferences it without further
	 * checks.
	 */
	public WebSettingsWrapper(@NonNull WebSettings smttWebSettings) {
		Preconditions.checkNotNull(smttWebSettings);
		this.webSettings = smttWebSettings;
	}

	public void setJavaScriptEnabled(boolean flag) {
		webSettings.setJavaScriptEnabled(flag);
	}

	public void setAllowContentAccess(boolean allow) {
		webSettings.setAllowContentAccess(allow);
	}

	public void setAllowFileAccess(boolean allow) {
		webSettings.setAllowFileAccess(allow);
	}

	public void setUseWideViewPort(boolean use) {
		webSettings.setUseWideViewPort(use);
	}

	public void setLoadWithOverviewMode(boolean overview) {
		webSettings.setLoadWithOverviewMode(overview);
	}

	public void setBuiltInZoomControls(boolean enabled) {
		webSettings.setBuiltInZoomControls(enabled);
	}

	public void setSupportZoom(boolean support) {
		webSettings.setSupportZoom(support);
	}

	public void setSupportMultipleWindows(boolean support) {
		webSettings.setSupportMultipleWindows(support);
	}

	/**
	 * This takes the SDK's LayoutAlgorithm enum, not the android.webkit one.
	 */
	public void setLayoutAlgorithm(WebSettings.LayoutAlgorithm smttL) {
		webSettings.setLayoutAlgorithm(smttL);
	}

	public void setDefaultTextEncodingName(String encoding) {
		webSettings.setDefaultTextEncodingName(encoding);
	}

	public void setAppCacheEnabled(boolean flag) {
		webSettings.setAppCacheEnabled(flag);
	}

	public void setDatabaseEnabled(boolean flag) {
		webSettings.setDatabaseEnabled(flag);
	}

	public void setDomStorageEnabled(boolean flag) {
		webSettings.setDomStorageEnabled(flag);
	}

	/**
	 * The mode is an SDK WebSettings constant such as LOAD_DEFAULT.
	 */
	public void setCacheMode(int smttMode) {
		webSettings.setCacheMode(smttMode);
	}

	/**
	 * configureSettings passes Long.MAX_VALUE here, which sets no practical cap.
	 */
	public void setAppCacheMaxSize(long appCacheMaxSize) {
		webSettings.setAppCacheMaxSize(appCacheMaxSize);
	}

	public void setGeolocationEnabled(boolean flag) {
		webSettings.setGeolocationEnabled(flag);
	}

	/**
	 * configureSettings passes app-private directories from Context.getDir for this path and for
	 * the two database paths.
	 */
	public void setAppCachePath(String appCachePath) {
		webSettings.setAppCachePath(appCachePath);
	}

	public void setDatabasePath(String databasePath) {
		webSettings.setDatabasePath(databasePath);
	}

	public void setGeolocationDatabasePath(String databasePath) {
		webSettings.setGeolocationDatabasePath(databasePath);
	}

	/**
	 * Below API 21 the call is dropped silently, so callers get no sign that the mode was not
	 * applied.
	 */
	public void setMixedContentMode(int mode) {
		if (AndroidVersion.isAtLeastApi21()) {
			webSettings.setMixedContentMode(mode);
		}
	}

	public void setPluginState(WebSettings.PluginState smttState) {
		webSettings.setPluginState(smttState);
	}

	public void setRenderPriority(WebSettings.RenderPriority smttPriorty) {
		webSettings.setRenderPriority(smttPriorty);
	}

	public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
		webSettings.setJavaScriptCanOpenWindowsAutomatically(flag);
	}
	public String getUserAgentString(){
		return webSettings.getUserAgentString();
	}
	public void setUserAgentString(String ua){
		webSettings.setUserAgentString(ua);
	}
}
