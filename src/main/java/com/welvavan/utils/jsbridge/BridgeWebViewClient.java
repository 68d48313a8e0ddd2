package com.welvavan.utils.jsbridge;

import com.welvavan.widget.webview.WebViewClientWrapper;

/**
 * Client of a BridgeWebView: takes the page's jsbridge:// urls to the web view's processors and
 * adds the page-side bridge helper after each page load. Subclasses call super for these.
 */
public class BridgeWebViewClient extends WebViewClientWrapper {
    protected final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    public boolean isBridgeUrl(String url) {
        return url != null && url.startsWith(BridgeWebView.SCHEME);
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        if (isBridgeUrl(url)) {
            webView.dispatchUrl(url);
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinish(String url) {
        webView.injectHelper();
    }
}
