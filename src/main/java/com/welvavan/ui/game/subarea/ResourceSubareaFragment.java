/*
 * Shows a web page for one game inside a loading layout, using a BridgeWebView built in code. The
 * URL combines the CMS page address with the game id and a night-mode flag. It is loaded when the
 * view is created, or deferred to lazyLoadData when lazy loading is requested. Page progress of 80
 * or more switches the layout to content, a load error switches it to the error view, and retry
 * reloads the page. Vertical scroll queries are answered from the web view until onDestroyView
 * tears it down.
 */
package com.welvavan.ui.game.subarea;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.skin.theme.ThemeUtils;
import com.welvavan.app.R;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.ScrollableFragment;
import com.welvavan.utils.jsbridge.BridgeWebView;
import com.welvavan.utils.jsbridge.BridgeWebViewClient;
import com.welvavan.utils.jsbridge.registry.ProcessorRegistry;
import com.welvavan.utils.jsbridge.factory.DefaultProcessorFactory;
import com.welvavan.widget.webview.WebChromeWrapper;

import java.util.Locale;

public class ResourceSubareaFragment extends ScrollableFragment {

    public static final String TAG = "ResourceSubareaFragment";

    /**
     * These keys are used both for fragment arguments and for saved state.
     */
    private final static String gameIdKey = "GAME_ID";
    private final static String openLazyKey = "EXTRA_OPEN_LAZY";

    private BridgeWebView webView;
    private BaseLoadingLayout loadingLayout;

    private long gameId;
    private boolean openLazyLoad = false;

    /**
     * Storing the values in the arguments lets onCreate read them again when the system recreates
     * the fragment.
     */
    public static ResourceSubareaFragment newInstance(long gameId, boolean openLazyLoad) {
        Bundle args = new Bundle();
        args.putLong(gameIdKey, gameId);
        args.putBoolean(openLazyKey, openLazyLoad);
        ResourceSubareaFragment fragment = new ResourceSubareaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read on the first creation; saved state is read on restore, and a missing
        // lazy flag defaults to false.
        if (savedInstanceState == null) {
            gameId = getArguments().getLong(gameIdKey);
            openLazyLoad = getArguments().getBoolean(openLazyKey, false);
        } else {
            gameId = savedInstanceState.getLong(gameIdKey);
            openLazyLoad = savedInstanceState.getBoolean(openLazyKey, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // A trace section is opened only for debuggable builds on API 18 or later, and the finally
        // block closes it even if view creation throws.
        if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
            Trace.beginSection("ResourceSubareaFragment-onCreateView");
        }
        try {
            return createContentView(inflater, container, savedInstanceState);
        } finally {
            if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
                Trace.endSection();
            }
        }
    }

    private View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the fragment system.
        View contentView = inflater.inflate(R.layout.fragment_resource_subarea, container, false);
        initViews(contentView);
        initLoadingListener();
        initWebView();
        // In lazy mode the URL is loaded later in lazyLoadData; the loading view is shown in both
        // cases until progress or an error changes it.
        if (!openLazyLoad) {
            loadPageUrl();
        }
        loadingLayout.showLoading();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Bridge processors are unregistered before the web view is recycled. The field is then
        // nulled so that canScrollVertically returns false.
        webView.unregisterAll();
        webView.recycle();
        webView = null;
    }

    private void initViews(View contentView) {
        loadingLayout = (BaseLoadingLayout) contentView.findViewById(R.id.base_loading_layout);
        ViewGroup container = (ViewGroup) contentView.findViewById(R.id.frame_resource_subarea_web_view);
        // The web view is created in code and stretched to fill its frame container.
        webView = new BridgeWebView(getContext());
        container.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void initLoadingListener() {
        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View view) {
                // Retry reloads the web view's current page rather than building the URL again.
                webView.reload();
            }
        });
    }

    private void initWebView() {
        webView.configureSettings();
        // Mixed content mode exists only from Lollipop. COMPATIBILITY_MODE lets an https page load
        // passive http resources such as images, but not http scripts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content settings exist only from Lollipop on.
            webView.getWrappedSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the web view's default long-press
                // handling does not run.
                return true;
            }
        });
        webView.registerProcessors(ProcessorRegistry.createProcessors(new DefaultProcessorFactory(getActivity())));
        webView.setWebChromeClient(new WebChromeWrapper() {
            @Override
            public void onPageProgress(int progress) {
                // Content is shown from 80 percent progress on, before the page finishes, and only
                // while the loading layout's getState() returns 0.
                if (progress >= 80) {
                    int state = loadingLayout.getState();
                    if (state == 0) {
                        loadingLayout.showContent();
                    }
                }
            }
        });
        webView.setWebViewClient(new BridgeWebViewClient(webView) {

            @Override
            public void onPageStart(String url, Bitmap favicon) {
                super.onPageStart(url, favicon);
            }

            @Override
            public void onReceiveError(int errorCode, String description, String failingUrl) {
                super.onReceiveError(errorCode, description, failingUrl);
                // Any load error reported here replaces the current view with the error state.
                loadingLayout.showError();
            }
        });
    }

    private void loadPageUrl() {
        int isNightMode = 0;
        if (ThemeUtils.isNightMode()) {
            isNightMode = 1;
        }
        // Builds the URL from the CMS address, the game id and the night flag: game 123 in night
        // mode gives the CMS address followed by ?app_id=123&night_mode=1.
        String url = String.format(Locale.getDefault(), "%s?app_id=%s&night_mode=%s",
                ApiEndpoints.cmsPageUrl, String.valueOf(gameId), String.valueOf(isNightMode));
        webView.loadUrl(url);
    }

    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
        // Only in lazy mode does the first load happen here; otherwise createContentView has
        // already loaded the page.
        if (openLazyLoad) {
            loadPageUrl();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(gameIdKey, gameId);
        outState.putBoolean(openLazyKey, openLazyLoad);
    }

    @Override
    public void onFlingOver(int dy, long duration) {

    }

    @Override
    public boolean canScrollVertically(int direction) {
        boolean ret = false;

        if (webView != null) {
            ret = ViewCompat.canScrollVertically(webView.getView(), direction);
        }

        return ret;
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        // A fixed tab title that does not use the resources argument.
        return "专区";
    }

    @Override
    public String getTabName() {
        // The tab name is the same as TAG.
        return TAG;
    }
}
