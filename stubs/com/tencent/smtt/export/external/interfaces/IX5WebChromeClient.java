// Stand-in for the X5 engine's IX5WebChromeClient: only its CustomViewCallback, which the
// stand-in X5 WebView maps on to the platform's.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient
{
	interface CustomViewCallback
	{
		void onCustomViewHidden();
	}
}
