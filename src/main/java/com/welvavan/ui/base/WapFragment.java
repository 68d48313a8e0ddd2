/*
 * Shows one web page in a WebView inside a fragment and keeps the WebView's lifecycle in step with
 * the fragment's. The URL comes from the fragment arguments on first creation and from saved state
 * after recreation; onSaveInstanceState writes it back under the same key. A chrome client shows
 * or hides a loading view from the reported progress, and a view client keeps every followed link
 * inside the same WebView. onPause and onResume call the WebView's own pause and resume through
 * reflection, and onDestroy detaches and destroys the view.
 */
package com.welvavan.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.welvavan.bbs.R;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WapFragment extends BaseFragment {

    public static final String PARAM_URL = "param_url";

    protected RelativeLayout webViewContainer;
    private WebView webView;
    private View loadingView;
    private View backButton;
    private String mUrl;

    @SuppressWarnings("unused")
    private String webViewState = "false";
    /**
     * Set only after the reflective onPause call succeeds, and cleared on a resume that does not
     * throw or on destroy; resume is attempted only while it is true.
     */
    private boolean webViewPaused = false;

    /**
     * Loading each URL in this view and returning true keeps followed links inside this WebView
     * rather than handing them to another app.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppMethodBeat.i(28172);
            view.loadUrl(url);
            AppMethodBeat.o(28172);
            return true;
        }
    };

    private class WebProgressClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            AppMethodBeat.i(28173);
            // Progress runs from 0 to 100; the loading view hides only at 100 and shows again for
            // any lower value.
            if (newProgress == 100) {
                loadingView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
            AppMethodBeat.o(28173);
        }
    }

    public WapFragment() {
        AppMethodBeat.i(28174);
        AppMethodBeat.o(28174);
    }

    /**
     * Creates a fragment without arguments; onCreateView reads PARAM_URL from getArguments() on
     * first creation, so arguments holding it must be set before the view is built.
     */
    public static WapFragment newInstance() {
        AppMethodBeat.i(28175);
        WapFragment fragment = new WapFragment();
        AppMethodBeat.o(28175);
        return fragment;
    }

    /**
     * Puts url into the arguments under PARAM_URL, where onCreateView reads it on first creation.
     */
    public static WapFragment newInstanceWithUrl(String url) {
        AppMethodBeat.i(28176);
        WapFragment frag = new WapFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_URL, url);
        frag.setArguments(args);

        AppMethodBeat.o(28176);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppMethodBeat.i(28177);
        View root = inflater.inflate(R.layout.fragment_card_game, container, false);

        webViewContainer = (RelativeLayout) root.findViewById(R.id.webviewRelativeLayout);
        webView = (WebView) root.findViewById(R.id.webview);
        loadingView = root.findViewById(R.id.loading);
        backButton = root.findViewById(R.id.web_back);
        // The back button steps back through the WebView history and starts out hidden.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMethodBeat.i(28171);
                webView.goBack();
                AppMethodBeat.o(28171);
            }
        });
        backButton.setVisibility(View.GONE);

        // Arguments are read only on first creation; after recreation the URL saved by
        // onSaveInstanceState is used instead.
        if (savedInstanceState == null) {
            mUrl = getArguments().getString(PARAM_URL);
        } else {
            mUrl = savedInstanceState.getString(PARAM_URL);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);

        // The initial scale is a percentage, here 39%, applied together with the wide-viewport and
        // overview-mode settings above.
        webView.setInitialScale(39);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebChromeClient(new WebProgressClient());
        webView.setWebViewClient(webViewClient);

        // Loading starts after both clients are attached, so the first page also gets progress
        // tracking and in-view link handling.
        webView.loadUrl(mUrl);
        AppMethodBeat.o(28177);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppMethodBeat.i(28178);
        super.onCreate(savedInstanceState);
        AppMethodBeat.o(28178);
    }

    @Override
    public void onPause() {
        AppMethodBeat.i(28179);
        super.onPause();
        if (webView == null) {
            AppMethodBeat.o(28179);
            return;
        }
        // WebView.onPause is looked up by name and invoked. On any lookup or invocation failure
        // the stack trace is printed and webViewPaused stays false, so the next onResume skips the
        // resume call.
        try {
            Method onPause = webView.getClass().getMethod("onPause");
            onPause.invoke(webView, (Object[]) null);
            webViewPaused = true;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(28179);
    }

    @Override
    public void onResume() {
        AppMethodBeat.i(28180);
        super.onResume();
        if (webView == null) {
            AppMethodBeat.o(28180);
            return;
        }
        try {
            // webViewPaused is cleared only when this block completes without throwing.
            if (webViewPaused) {
                Method onResume = webView.getClass().getMethod("onResume");
                onResume.invoke(webView, (Object[]) null);
            }
            webViewPaused = false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(28180);
    }

    @Override
    public void onDestroy() {
        AppMethodBeat.i(28181);
        super.onDestroy();
        // The WebView is hidden and removed from webViewContainer before destroy(), which requires
        // the container to be its parent. Nulling the reference afterwards makes later onPause and
        // onResume calls return early.
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            webViewContainer.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        webViewPaused = false;
        AppMethodBeat.o(28181);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppMethodBeat.i(28182);
        super.onSaveInstanceState(outState);
        // Saves the URL under the same key the arguments use, so onCreateView reads it the same
        // way from either source.
        outState.putString(PARAM_URL, mUrl);
        AppMethodBeat.o(28182);
    }
}
