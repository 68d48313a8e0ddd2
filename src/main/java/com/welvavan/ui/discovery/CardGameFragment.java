/*
 * Hosts a web card game page in a WebView. The page is loaded from the API base URL with the
 * current session key, and it is reloaded with a fresh key when TopicEvents message 545 arrives.
 * The page calls back through a JavaScript bridge named Android, which can store an index string
 * and ask for the login screen. That index string decides whether the back button walks the
 * WebView history or posts message 1 to DiscoveryFragment listeners. Links on the base URL's host
 * stay in the WebView, while other links and downloads go to ActivityLauncher.openUrl. Lifecycle
 * callbacks pause, resume and finally detach and destroy the WebView.
 */
package com.welvavan.ui.discovery;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import android.support.annotation.Keep;
import com.welvavan.module.TopicEvents;
import com.welvavan.ui.base.BaseFragment;
import com.welvavan.ui.home.DiscoveryFragment;

import java.lang.reflect.InvocationTargetException;

/**
 * this is a page for htmlpage
 */
public class CardGameFragment extends BaseFragment {
	// webview
	protected RelativeLayout webViewContainer;
	private WebView webView;
	/**
	 * Last value the page passed to setIndex. Only the exact string "false" makes the back button
	 * call goBack; any other string hands back navigation to DiscoveryFragment through message 1.
	 */
	private String currentIndex = "false";

	private View loadingView;
	private View backButton;

	public static CardGameFragment newInstance() {
		CardGameFragment frag = new CardGameFragment();
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_card_game, container, false);
		webViewContainer = (RelativeLayout) root.findViewById(R.id.webviewRelativeLayout);
		webView = (WebView) root.findViewById(R.id.webview);
		loadingView = root.findViewById(R.id.loading);
		backButton = root.findViewById(R.id.web_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentIndex.equals("false")) {
					webView.goBack();
				} else {
					EventNotifyCenter.notifyEvent(DiscoveryFragment.class, 1);
				}
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes WebAppInterface to page scripts as window.Android, and only its
		// @JavascriptInterface methods are callable from JavaScript. The bridge needs JavaScript
		// enabled, which the line above does.
		webView.addJavascriptInterface(new WebAppInterface(this.getActivity()), "Android");

		// Wide viewport plus overview mode lays the page out at its declared viewport width and
		// fits it to the screen, while both zoom settings below keep the user from zooming.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);
		webView.setInitialScale(39);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebChromeClient(new ProgressChromeClient());
		webView.setDownloadListener(new FileDownloadListener());
		// With this client installed, every link navigation goes through shouldOverrideUrlLoading
		// below.
		webView.setWebViewClient(webViewClient);

		String key = UserManager.getInstance().getSessionKey();
		String url = String.format("%s/view/game/3card_index?_key=%s&firstload=1", com.welvavan.http.response.ApiConstants.BASE_URL, key);
		webView.loadUrl(url);

		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added here and removed in onDestroy, so login messages stop reaching the handler once
		// the WebView has been destroyed.
		EventNotifyCenter.add(TopicEvents.class, loginHandler);
	}

	/**
	 * Set only after the reflective onPause succeeds, so onResume calls WebView.onResume only
	 * after a matching pause.
	 */
	private boolean paused = false;

	@Override
	public void onPause() {
		super.onPause();

		if (webView != null) {
			try {
				// Calls WebView.onPause by reflection. Any reflection failure is printed and
				// leaves paused unchanged.
				webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
				paused = true;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (webView != null) {
			try {
				if (paused)
					webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
				paused = false;
				// Runs on every resume, paused or not, so the page is requested again each time
				// the fragment comes back to the foreground.
				webView.reload();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventNotifyCenter.remove(loginHandler);
		// Detaches the WebView from its container before destroy() and then nulls the field, so
		// onPause and onResume skip WebView work through their null checks.
		if (webView != null) {
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setVisibility(View.GONE);
			webViewContainer.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}

		paused = false;
	}

	private CallbackHandler loginHandler = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = 545)
		public void onLogin() {
			String key = UserManager.getInstance().getSessionKey();
			String url = String.format("%s/view/game/3card_index?_key=%s&firstload=1", com.welvavan.http.response.ApiConstants.BASE_URL, key);
			webView.loadUrl(url);
		}
	};

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true for every URL means the WebView never navigates on its own. Same-site
			// http or https links are loaded here explicitly, and anything else is passed to
			// ActivityLauncher.openUrl.
			if (isSiteUrl(url)) {
				view.loadUrl(url);
			} else {
				ActivityLauncher.openUrl(CardGameFragment.this.getActivity(), url);
			}
			return true;
		}
	};

	private boolean isSiteUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri base = Uri.parse(String.valueOf(com.welvavan.http.response.ApiConstants.BASE_URL));
		Uri target = Uri.parse(url);
		String scheme = target.getScheme();
		return base.getHost() != null
				&& base.getHost().equalsIgnoreCase(target.getHost())
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}

	/**
	 * to initialise the progress chrome
	 */
	private class ProgressChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// Hides the loading view only at 100 and shows it for any lower value, so it reappears
			// for each new load, including the reload on resume.
			if (newProgress == 100)
				loadingView.setVisibility(View.GONE);
			else
				loadingView.setVisibility(View.VISIBLE);

			super.onProgressChanged(view, newProgress);
		}

	}

	/**
	 * the js interface
	 */
	@Keep
	public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		@Keep
		WebAppInterface(Context c) {
			mContext = c;
		}

		/** Stores the page index reported by the web page */
		@JavascriptInterface
		@Keep
		public void setIndex(String str) {
			// Called from the WebView's JavaScript bridge thread rather than the main thread. The
			// value is read later by the back button's click handler.
			currentIndex = str;
		}

		/** to start user login */
		@JavascriptInterface
		@Keep
		public void startLogin() {
			ActivityLauncher.startLogin(getActivity());
		}
	}

	/**
	 * file download listener
	 */
	private class FileDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			// The WebView does not fetch downloads itself; only the URL is passed on, and the user
			// agent, content disposition, MIME type and length are ignored.
			ActivityLauncher.openUrl(CardGameFragment.this.getActivity(), url);
		}
	}
}
