// Stand-in for the X5 engine's extension interface; the stand-in X5 WebView has no X5 core and so
// returns no extension.
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebViewExtension
{
	void setScrollBarFadingEnabled(boolean enabled);
}
