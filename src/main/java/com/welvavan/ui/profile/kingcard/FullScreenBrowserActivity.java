/*
 * Full-screen web page that loads the URL from PARAM_URL, restoring it from saved state when the
 * activity is recreated. The web view gets the bridge processors plus an interface named Android
 * that lets page scripts open login, read the user token and log out. The token is handed out only
 * when the current page's host matches the host of the opened URL. That host, mPageHost, is
 * recorded in onPageStart. Non-http links go to the bridge or to other apps, and downloads are
 * handed to an external viewer. System bars are hidden whenever the window gains focus, and the
 * web view is recycled on destroy.
 */
package com.welvavan.ui.profile.kingcard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welvavan.app.R;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.utils.AndroidVersion;
import android.support.annotation.Keep;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.usercenter.UserDataManager;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.utils.jsbridge.BridgeWebView;
import com.welvavan.utils.jsbridge.BridgeWebViewClient;
import com.welvavan.utils.jsbridge.registry.ProcessorRegistry;
import com.welvavan.utils.jsbridge.factory.DefaultProcessorFactory;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.webview.DownloadListener2;
import com.welvavan.widget.webview.WebChromeWrapper;
import com.welvavan.widget.webview.WebViewCompat;

public class FullScreenBrowserActivity extends HTBaseThemeActivity {
	private final static String TAG = "FullScreenBrowserActivity";
	/**
	 * Used both as the intent extra key and as the saved-state key.
	 */
	public final static String PARAM_URL = "PARAM_URL";

	@NonNull
	private String mUrl;
	/** Host of the page now loading, kept from onPageStart: the JS bridge runs off the UI thread and can't ask the web view. */
	private volatile String mPageHost;

	private Context mContext;

	private BridgeWebView webView;
	private ImageView backButton;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_full_screen_browser);

		// On API 28 and up, content may extend into the display cutout along the short edges.
		if (AndroidVersion.isAtLeastApi28()) {
			getWindow().getAttributes().layoutInDisplayCutoutMode =
					WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}

		// Saved state wins, so a recreated activity reloads the same URL instead of re-reading the
		// intent.
		mUrl = savedInstanceState == null ? getIntent().getStringExtra(PARAM_URL)
				: savedInstanceState.getString(PARAM_URL);

		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(PARAM_URL, mUrl);
	}

	private void init() {
		initViews();
		setupWebView();
		setupListeners();

		webView.loadUrl(mUrl);

		// setLoading(true) is called only here, so the bar shows for the first load but not for
		// later navigations.
		setLoading(true);
	}

	private void initViews() {
		webView = findViewById(R.id.bwv_webview);
		backButton = findViewById(R.id.iv_back);
		progressBar = findViewById(R.id.pb_loading);
	}

	private void setupWebView() {
		webView.getWrappedSettings().setJavaScriptEnabled(true);

		// These interface names are removed before the app's own interface is added.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");

		// Page scripts reach WebAppInterface under the name Android.
		webView.addJsInterface(new WebAppInterface(mContext), "Android");

		webView.setHorizontalScrollEnabled(false);
		webView.setVerticalScrollEnabled(false);

		webView.setScrollBarStyleCompat(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.configureSettings();
		webView.registerProcessors(ProcessorRegistry.createProcessors(new DefaultProcessorFactory(this)));

		webView.setWebChromeClient(new WebChromeWrapper() {
			@Override
			public void onPageProgress(int progress) {
				super.onPageProgress(progress);
				// The bar is hidden at 70% progress, not at completion.
				if (progress >= 70) {
					setLoading(false);
				}
			}
		});

		webView.setWebViewClient(new BridgeWebViewClient(webView) {
			@Override
			public boolean shouldOverrideUrl(String url) {
				// The test passes for every URL not starting with "http", which also covers https.
				if (!url.startsWith("http") && !url.startsWith("https")) {
					// Bridge URLs go to the base client; any other scheme is offered to other apps
					// as ACTION_VIEW. A launch failure is only logged, and true keeps the web view
					// from loading the URL.
					if (isBridgeUrl(url)) {
						return super.shouldOverrideUrl(url);
					}
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Logger.e(TAG, "activity not found " + e);
					} catch (RuntimeException e) {
						Logger.e(TAG, "have a runtime exception " + e);
					}
					return true;
				} else {
					return super.shouldOverrideUrl(url);
				}
			}

			@Override
			public void onPageStart(String url, Bitmap favicon) {
				super.onPageStart(url, favicon);
				mPageHost = Uri.parse(url).getHost();
			}

			@Override
			public void onReceiveError(int errorCode, String description, String failingUrl) {
				super.onReceiveError(errorCode, description, failingUrl);
			}
		});
		// 点击下载 调用系统浏览器
		webView.setDownloadListener(new DownloadListener2() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Empty URLs are ignored, and a missing handler is silently dropped.
				if (!StringUtils.isEmpty(url)) {
					Intent intent1 = new Intent(Intent.ACTION_VIEW);
					intent1.addCategory(Intent.CATEGORY_BROWSABLE);
					intent1.setData(Uri.parse(url));
					try {
						startActivity(intent1);
					} catch (ActivityNotFoundException e) {

					}
				}
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			com.welvavan.widget.webview.WebSettingsWrapper webSettings = webView.getWrappedSettings();
			// Lollipop and later only: compatibility mode for http content inside https pages.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	}

	/**
	 * 设置监听
	 */
	private void setupListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBackOrFinish();
			}
		});
	}

	private void goBackOrFinish() {
		// The back button first steps back through page history and only leaves once there is
		// none.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	private void setLoading(boolean loading) {
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && AndroidVersion.isAtLeastApi19()) {
			// Reapplied on every focus gain because the system bars can come back, for example
			// after a dialog closes.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// The web view is recycled before the base class finishes destroying the activity.
			webView.recycle();
		}
		super.onDestroy();
	}

	@Keep
	private static class WebAppInterface implements WebViewCompat.JsInterface {
		/**
		 * Set to the activity by the constructor and cleared by recycle.
		 */
		public Context mContext;

		@Override
		public void recycle() {
			mContext = null;
		}

		@Keep
		WebAppInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		@Keep
		public void startLogin() {
			ActivityLauncher.openLoginGate(mContext);
		}

		@JavascriptInterface
		@Keep
		public String getUserToken() {
			// Only a page on the host of the URL the app opened gets the token; any other page gets null.
			FullScreenBrowserActivity activity = (FullScreenBrowserActivity) mContext;
			// Before any page has started, mPageHost is null and the token is withheld.
			String host = activity == null ? null : activity.mPageHost;
			// The hosts are compared ignoring case. Example: a page on A.example.com matches an
			// opened URL on a.example.com and gets the token; a page on b.example.com gets null.
			return host != null && host.equalsIgnoreCase(Uri.parse(activity.mUrl).getHost()) ? UserManager.getInstance().getToken() : null;
		}

		@JavascriptInterface
		@Keep
		public void logout() {
			// Logs out first, then opens the login screen.
			UserDataManager.getInstance().logout();
			ActivityLauncher.openLoginGate(mContext);
		}
	}
}
