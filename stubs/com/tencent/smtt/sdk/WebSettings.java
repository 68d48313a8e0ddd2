// Stand-in for the X5 engine's WebSettings: hands each setting on to the android.webkit.WebSettings
// of the system WebView inside the stand-in X5 WebView.
package com.tencent.smtt.sdk;

public class WebSettings
{
	public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;
	public static final int LOAD_NO_CACHE = android.webkit.WebSettings.LOAD_NO_CACHE;

	public enum LayoutAlgorithm
	{
		NORMAL, SINGLE_COLUMN, NARROW_COLUMNS
	}

	public enum PluginState
	{
		ON, ON_DEMAND, OFF
	}

	public enum RenderPriority
	{
		NORMAL, HIGH, LOW
	}

	private final android.webkit.WebSettings mSettings;

	WebSettings(android.webkit.WebSettings settings)
	{
		mSettings = settings;
	}

	public void setJavaScriptEnabled(boolean flag)
	{
		mSettings.setJavaScriptEnabled(flag);
	}

	public void setJavaScriptCanOpenWindowsAutomatically(boolean flag)
	{
		mSettings.setJavaScriptCanOpenWindowsAutomatically(flag);
	}

	public void setAllowFileAccess(boolean allow)
	{
		mSettings.setAllowFileAccess(allow);
	}

	public void setAllowContentAccess(boolean allow)
	{
		mSettings.setAllowContentAccess(allow);
	}

	public void setAppCacheEnabled(boolean flag)
	{
		mSettings.setAppCacheEnabled(flag);
	}

	public void setAppCachePath(String path)
	{
		mSettings.setAppCachePath(path);
	}

	public void setAppCacheMaxSize(long size)
	{
		mSettings.setAppCacheMaxSize(size);
	}

	public void setBuiltInZoomControls(boolean enabled)
	{
		mSettings.setBuiltInZoomControls(enabled);
	}

	public void setDisplayZoomControls(boolean enabled)
	{
		mSettings.setDisplayZoomControls(enabled);
	}

	public void setSupportZoom(boolean support)
	{
		mSettings.setSupportZoom(support);
	}

	public void setCacheMode(int mode)
	{
		mSettings.setCacheMode(mode);
	}

	public void setDatabaseEnabled(boolean flag)
	{
		mSettings.setDatabaseEnabled(flag);
	}

	public void setDatabasePath(String path)
	{
		mSettings.setDatabasePath(path);
	}

	public void setDomStorageEnabled(boolean flag)
	{
		mSettings.setDomStorageEnabled(flag);
	}

	public void setDefaultTextEncodingName(String encoding)
	{
		mSettings.setDefaultTextEncodingName(encoding);
	}

	public void setGeolocationEnabled(boolean flag)
	{
		mSettings.setGeolocationEnabled(flag);
	}

	public void setGeolocationDatabasePath(String path)
	{
		mSettings.setGeolocationDatabasePath(path);
	}

	public void setLayoutAlgorithm(LayoutAlgorithm algorithm)
	{
		mSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
	}

	public void setLoadWithOverviewMode(boolean overview)
	{
		mSettings.setLoadWithOverviewMode(overview);
	}

	public void setUseWideViewPort(boolean use)
	{
		mSettings.setUseWideViewPort(use);
	}

	public void setMixedContentMode(int mode)
	{
		mSettings.setMixedContentMode(mode);
	}

	public void setPluginState(PluginState state)
	{
		mSettings.setPluginState(android.webkit.WebSettings.PluginState.valueOf(state.name()));
	}

	public void setRenderPriority(RenderPriority priority)
	{
		mSettings.setRenderPriority(android.webkit.WebSettings.RenderPriority.valueOf(priority.name()));
	}

	public void setSupportMultipleWindows(boolean support)
	{
		mSettings.setSupportMultipleWindows(support);
	}

	public String getUserAgentString()
	{
		return mSettings.getUserAgentString();
	}

	public void setUserAgentString(String ua)
	{
		mSettings.setUserAgentString(ua);
	}
}
