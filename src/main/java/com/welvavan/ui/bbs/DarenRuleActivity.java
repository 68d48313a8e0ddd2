/*
 * Shows the sign-in rule page in a web view. onCreate registers callbackHandler for TopicEvents,
 * sets up the title and web view, shows loading and requests the rule detail. The 9620 handler
 * loads the returned htmlUrl, and the progress callback then reveals the content. A failed request
 * or a web load error shows the error state, and onRetry sends the request again. onDestroy
 * unregisters the handler before recycling the web view.
 */
package com.welvavan.ui.bbs;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.skin.theme.ThemeUtils;
import com.welvavan.resource.R;
import com.welvavan.data.topic.SignInRuleIntroduce;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.webview.WebChromeWrapper;
import com.welvavan.widget.webview.WebViewClientWrapper;
import com.welvavan.widget.webview.WebViewCompat;
import com.tencent.smtt.sdk.WebSettings;

public class DarenRuleActivity extends HTBaseLoadingActivity {
	private WebViewCompat webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daren_rule);

		// The handler is registered before loadSignInRule sends the request, so it is already
		// listening when the 9620 reply is posted.
		EventNotifyCenter.add(TopicEvents.class, callbackHandler);
		initTitle();
		initWebView();

		// Loading stays on screen until page progress reaches the threshold, or until an error is
		// reported.
		showLoading();
		loadSignInRule();
	}

	private void initTitle() {
		setTitleText(getResources().getString(R.string.daren_rule));
		bodyView.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);
	}

	private void initWebView() {
		webView = (WebViewCompat) findViewById(R.id.webview);

		webView.getWrappedSettings().setJavaScriptEnabled(true);
		webView.getWrappedSettings().setUseWideViewPort(true);
		webView.getWrappedSettings().setLoadWithOverviewMode(true);
		webView.getWrappedSettings().setBuiltInZoomControls(false);
		webView.getWrappedSettings().setSupportZoom(false);
		webView.setInitialScale(39);
		webView.getWrappedSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webView.getWrappedSettings().setDefaultTextEncodingName("utf-8");
		webView.getWrappedSettings().setAppCacheEnabled(true);
		webView.getWrappedSettings().setCacheMode(2);
		// setMixedContentMode is called only on Lollipop and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getWrappedSettings().setMixedContentMode(1);
		}
		webView.setWebViewClient(new WebViewClientWrapper() {
			@Override
			public void onReceiveError(int errorCode, String description, String failingUrl) {
				super.onReceiveError(errorCode, description, failingUrl);
				// Any load error replaces the page with the error screen, and retrying from there
				// goes through onRetry.
				showError();
			}
		});
		webView.setWebChromeClient(new WebChromeWrapper() {
			@Override
			public void onPageProgress(int value) {
				// show the page once it is mostly loaded
				if (value >= 70 && getState() == 0) {
					showContent();
				}
			}
		});
	}

	@Override
	protected void onRetry() {
		super.onRetry();
		// A retry asks the server for the rule again instead of reloading the web view, so a fresh
		// htmlUrl is fetched.
		loadSignInRule();
	}

	private void loadSignInRule() {
		// The type is "1" in day mode and "2" otherwise. It is read on every request, so a retry
		// after a theme switch asks for the other variant.
		String type = ThemeUtils.isDayMode() ? "1" : "2";
		TopicRequestManager.getInstance().requestSignInRuleDetail(type);
	}

	private CallbackHandler callbackHandler = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = 9620)
		public void onRecvSignInRuleInfo(boolean succ, SignInRuleIntroduce ruleInfo) {
			if (succ) {
				// On success ruleInfo is used without a null check, so a success result must carry a
				// rule object.
				webView.loadUrl(ruleInfo.htmlUrl);
			} else {
				// A failure is reported only while getState() is 0. In any other state the reply
				// is ignored.
				if (getState() == 0) {
					showError();

					String tip = getString(R.string.loading_failed_please_retry);
					// The default tip is replaced by the ErrorMessageUtils text only when the
					// reply carries a non-empty msg.
					if (ruleInfo != null && StringUtils.isNotEmpty(ruleInfo.msg)) {
						tip = ErrorMessageUtils.getErrorMessage(ruleInfo.code, ruleInfo.msg);
					}
					ToastUtil.showShortToast(tip);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// The handler is removed before the web view is recycled, so no later reply can call
		// loadUrl on a recycled view.
		EventNotifyCenter.remove(callbackHandler);
		webView.recycle();
		super.onDestroy();
	}
}
