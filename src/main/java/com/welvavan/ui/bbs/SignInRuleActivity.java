/*
 * Shows the user's consecutive check-in day count above a web view that holds the check-in rules
 * page. onCreate reads the day count from the intent, registers messageHandler, builds the message
 * text, sets up the web view and requests the rule detail. The reply in onRecvSignInRuleInfo loads
 * the returned URL, and the web view callbacks then switch the screen to content or error. onRetry
 * repeats the request, and onDestroy unregisters the handler and recycles the web view.
 */
package com.welvavan.ui.bbs;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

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

public class SignInRuleActivity extends HTBaseLoadingActivity {

    private static final String TAG = "SignInRuleActivity";
    /**
     * Intent extra holding the consecutive day count; when the extra is missing, 0 is shown.
     */
    public static final String CONTINUE_DAY_KEY = "CONTINUE_DAY";

    protected WebViewCompat webView;
    protected TextView messageText;

    private int continueDay;
    private CallbackHandler messageHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 9620)
        public void onRecvSignInRuleInfo(boolean succ, SignInRuleIntroduce info) {
            // Only the URL is loaded here; the loading view stays until the page's progress
            // reaches 70.
            if (succ) {
                webView.loadUrl(info.htmlUrl);

            } else if (getState() == 0) {
                // Uses the generic retry message unless the reply carries its own text.
                String msg = getString(R.string.loading_failed_please_retry);
                if (info != null && StringUtils.isNotEmpty(info.msg)) {
                    msg = ErrorMessageUtils.getErrorMessage(info.code, info.msg);
                }
                ToastUtil.showShortToast(msg);
                showError();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_rule);

        Intent intent = getIntent();
        continueDay = intent.getIntExtra(CONTINUE_DAY_KEY, 0);

        // Registered before loadSignInRule so the reply has a receiver.
        EventNotifyCenter.add(TopicEvents.class, messageHandler);

        initTitle();
        bindViews();
        showContinueDays();
        configureWebView();
        showLoading();
        loadSignInRule();
    }

    /**
     * Adjusts views inherited from the base activity: the body is shown, the download area is
     * hidden, and the back button's text serves as the screen title.
     */
    private void initTitle() {
        bodyView.setVisibility(View.VISIBLE);
        downloadLayout.setVisibility(View.GONE);

        backButton.setVisibility(View.VISIBLE);
        backButton.setText("签到规则");
    }

    private void bindViews() {
        messageText = (TextView) findViewById(R.id.tv_user_sign_in_message);
        webView = (WebViewCompat) findViewById(R.id.webview);
    }

    private void configureWebView() {
        webView.getWrappedSettings().setJavaScriptEnabled(true);
        // A wide viewport with overview mode fits the page to the screen width, and zoom is turned
        // off in both the settings and the controls.
        webView.getWrappedSettings().setUseWideViewPort(true);
        webView.getWrappedSettings().setLoadWithOverviewMode(true);
        webView.getWrappedSettings().setBuiltInZoomControls(false);
        webView.getWrappedSettings().setSupportZoom(false);
        webView.setInitialScale(39);
        webView.getWrappedSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getWrappedSettings().setDefaultTextEncodingName("utf-8");
        webView.getWrappedSettings().setAppCacheEnabled(true);
        webView.getWrappedSettings().setCacheMode(2);

        if (Build.VERSION.SDK_INT >= 21) {
            webView.getWrappedSettings().setMixedContentMode(1);
        }

        // Any page load error reported by the client switches the screen to the error view.
        webView.setWebViewClient(new WebViewClientWrapper() {

            @Override
            public void onReceiveError(int errorCode, String description, String failingUrl) {
                super.onReceiveError(errorCode, description, failingUrl);
                showError();
            }

        });
        webView.setWebChromeClient(new WebChromeWrapper() {

            @Override
            public void onPageProgress(int i) {
                // Content is shown once the page is at least 70 percent loaded, and only while
                // getState() returns 0.
                if (i >= 70 && getState() == 0) {
                    showContent();
                }
            }

        });
    }

    private void loadSignInRule() {
        // The request parameter depends on the theme: "1" in day mode and "2" otherwise.
        String s = ThemeUtils.isDayMode() ? "1" : "2";
        TopicRequestManager.getInstance().requestSignInRuleDetail(s);
    }

    private void showContinueDays() {
        // Only the day count is styled. For continueDay 7 the text "7" has length 1, so the green
        // colour and 1.18x size spans cover index 0 to 1, and the fixed text on either side keeps
        // the default style.
        SpannableStringBuilder spannable = new SpannableStringBuilder("您已连续签到 ");
        String day = String.valueOf(continueDay);
        SpannableStringBuilder span = new SpannableStringBuilder(day);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary_green)),
                0, day.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new RelativeSizeSpan(1.18f), 0, day.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.append(span);
        spannable.append(" 天，请继续保持！");
        messageText.setText(spannable);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Repeats only the rule request; the web view setup from onCreate is kept.
        loadSignInRule();
    }

    @Override
    protected void onDestroy() {
        // The handler is removed and the web view recycled before the base class runs its own
        // teardown.
        EventNotifyCenter.remove(messageHandler);
        webView.recycle();
        super.onDestroy();
    }

}
