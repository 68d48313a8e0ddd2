/*
 * Supplies a WebChromeClient that puts a page's full-screen custom view, such as video, straight
 * into the Activity's window in landscape and removes it again in portrait. Progress and title
 * events are forwarded to onPageProgress and onPageTitle, which are empty hooks for subclasses.
 * setContext must run first, as WebViewCompat.setWebChromeClient does. Without an Activity, the
 * custom-view callbacks return without doing anything.
 */
package com.welvavan.widget.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.welvavan.framework.base.utils.Preconditions;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class WebChromeWrapper {
	private Activity mActivity;
	private View customView;
	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
			if (mActivity == null) {
				return;
			}
			// A view still shown from an earlier call is removed first, so only one custom view is
			// attached at a time.
			if (customView != null) {
				mActivity.getWindowManager().removeView(customView);
				customView = null;
			}
			WindowManager.LayoutParams videoParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					PixelFormat.OPAQUE);
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mActivity.getWindowManager().addView(view, videoParams);
			// The flags are applied to the added view itself, hiding the status and navigation
			// bars while it is shown.
			hideSystemUi(view);
			customView = view;
		}

		@Override
		public void onHideCustomView() {
			if (mActivity == null || customView == null) {
				return;
			}
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mActivity.getWindowManager().removeViewImmediate(customView);
			customView = null;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			onPageProgress(newProgress);
		}

		@Override
		public void onReceivedTitle(WebView webView, String title) {
			onPageTitle(title);
		}
	};

	public void setContext(@NonNull Context context) {
		Preconditions.checkNotNull(context);
		// A non-Activity context passes the check but leaves mActivity as it was.
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}
	}

	private void hideSystemUi(View view) {
		view.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LOW_PROFILE
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		);
	}

	@NonNull
	protected WebChromeClient getChromeClient() {
		Preconditions.checkNotNull(chromeClient);
		return chromeClient;
	}

	public void onPageProgress(int newProgress) {
	}

	public void onPageTitle(String title) {
	}
}
