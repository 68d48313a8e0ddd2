// Stand-in for the renamed copy of a JS bridge web view library's client: puts the page-side bridge
// into each loaded page. Subclasses call super.onPageFinished.
package com.welvavan.h5.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.injectBridge();
    }
}
