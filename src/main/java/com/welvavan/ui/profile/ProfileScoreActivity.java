/*
 * Shows one user's score screen: a header with nickname, avatar, age and gender badge, identity
 * title and a score, above a web view that loads a page chosen by the score type. onCreate reads
 * the profile, the wide-viewport option and the flag from the intent, then bindProfile fills the
 * header and sets the url field, which the web view loads right after. The chrome client and the
 * web view client toggle the loading indicator, and a load error swaps in a bundled failure page.
 * The refresh button loads the stored url again when that failure page is showing, and downloads
 * are handed to ActivityLauncher.openUrl.
 */
package com.welvavan.ui.profile;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.resources.R;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.widget.textview.EmojiTextView;
import com.welvavan.widget.webview.DownloadListener2;
import com.welvavan.widget.webview.WebChromeWrapper;
import com.welvavan.widget.webview.WebViewClientWrapper;
import com.welvavan.widget.webview.WebViewCompat;
import com.tencent.smtt.sdk.WebSettings;

public class ProfileScoreActivity extends HTBaseActivity{

    /**
     * Intent extra keys; onCreate reads EXTRA_INFO, EXTRA_USE_WIDE_VIEW and EXTRA_FLAG.
     */
    public static final String EXTRA_FLAG = "flag";
    public static final String EXTRA_INFO = "info";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_USE_WIDE_VIEW = "UseWideView";


    /**
     * Values for EXTRA_FLAG: FLAG_INTEGRAL (0, also the default when the extra is absent) selects
     * the integral branch of bindProfile, and any other value selects the hulu branch.
     */
    public static int FLAG_HULU = 1;
    public static int FLAG_INTEGRAL = 0;

    /**
     * The error handler and the refresh button each repeat this path as a literal, so all three
     * must stay equal or refresh will reload the failure page.
     */
    private static final String LOAD_FAIL_URL = "file:///android_asset/load_page_fail.html";
    private static final String CONTRIBUTION_URL = "https://bb.forum.example/bbs/jifen.html";
    private static final String HULU_URL = "https://bb.forum.example/bbs/gourd.html";
    private static final String CREDITS_URL = "https://bbs.forum.example/credits.html";
    /**
     * Assigned only in bindProfile, to one of the three page constants, then loaded in onCreate
     * and reused by the refresh button.
     */
    private String url;
    private boolean useWideViewPort;
    private int flag=0;
    /**
     * Both callbacks hide the loading indicator; on an error the failure page is loaded through
     * loadUrlSafely.
     */
    private WebViewClientWrapper webViewClient = new WebViewClientWrapper() {
        @Override
        public void onPageFinish(String url) {
            ProfileScoreActivity.this.setLoadingVisible(false);
        }

        @Override
        public void onReceiveError(int errorCode, String description, String failingUrl) {
            ProfileScoreActivity.this.setLoadingVisible(false);
            ProfileScoreActivity.this.loadUrlSafely("file:///android_asset/load_page_fail.html");
        }
    } ;
    private WebViewCompat webView;
    private RelativeLayout webViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        // info must be non-null, because bindProfile dereferences it at once.
        ProfileInfo info = (ProfileInfo) getIntent().getParcelableExtra(EXTRA_INFO);
        // Without the extra, wide viewport is on.
        useWideViewPort = getIntent().getBooleanExtra(EXTRA_USE_WIDE_VIEW, true);
        flag=getIntent().getIntExtra(EXTRA_FLAG,FLAG_INTEGRAL);
        // Must run before webView.loadUrl(url), since bindProfile is what assigns url; swapping
        // the order would load a null url.
        bindProfile(info,flag);
        webViewContainer = (RelativeLayout) this.findViewById(R.id.webviewRelativeLayout);
        webView = (WebViewCompat) this.findViewById(R.id.webview);
        webView.getWrappedSettings().setJavaScriptEnabled(true);
        webView.getWrappedSettings().setUseWideViewPort(useWideViewPort);
        webView.getWrappedSettings().setLoadWithOverviewMode(true);
        webView.getWrappedSettings().setBuiltInZoomControls(true);
        webView.getWrappedSettings().setSupportZoom(true);
        webView.getWrappedSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getWrappedSettings().setDefaultTextEncodingName("utf-8");
        webView.getWrappedSettings().setAppCacheEnabled(true);
        // LOAD_NO_CACHE fetches every load from the network, so each visit shows current values.
        webView.getWrappedSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getWrappedSettings().setAllowFileAccess(true);
        webView.getWrappedSettings().setSupportMultipleWindows(true);
        webView.getWrappedSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        String ua = webView.getWrappedSettings().getUserAgentString();
        // The default user agent is kept whole, with a fixed token and a space placed in front of
        // it.
        ua = "ForumGametools " + ua;
        webView.getWrappedSettings().setUserAgentString(ua);
        webView.setWebChromeClient(new WebProgressTitleHandler());
        webView.loadUrl(url);
        // The indicator is shown as the load starts; the progress, title, finish and error
        // callbacks all hide it.
        setLoadingVisible(true);
        webView.setDownloadListener(new WebDownloadHandler());
        webView.setWebViewClient(webViewClient);
        initTitleBar();
    }

    private void initTitleBar() {
        // These views come from the base activity and are not used on this screen.
        this.bodyView.setVisibility(View.GONE);
        this.downloadLayout.setVisibility(View.GONE);
        this.rightImageButton.setImageResource(R.drawable.ic_header_refresh);
        this.rightImageButton.setVisibility(View.VISIBLE);
        this.rightImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the error page is showing, load the original page again instead of reloading the error page
                if (ProfileScoreActivity.this.webView == null) {
                    // With no web view there is nothing to refresh, so the button closes the
                    // screen instead.
                    ProfileScoreActivity.this.finish();
                } else if (ProfileScoreActivity.this.webView.getUrl() != null && ProfileScoreActivity.this.url != null && "file:///android_asset/load_page_fail.html".equals(ProfileScoreActivity.this.webView.getUrl())) {
                    ProfileScoreActivity.this.webView.loadUrl(ProfileScoreActivity.this.url);
                } else {
                    ProfileScoreActivity.this.webView.reload();
                }
            }
        });
        Drawable close = getResources().getDrawable(R.drawable.btn_nav_close_selector);
        close.setBounds(0, 0, close.getMinimumWidth(), close.getMinimumHeight());
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileScoreActivity.this.finish();
            }
        });
        findViewById(R.id.split_top).setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Key code 4 is KeyEvent.KEYCODE_BACK: back always closes the screen rather than stepping
        // back through web history, and every other key goes to the superclass.
        if (keyCode == 4) {
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Does nothing when the web view is null or the activity is already destroyed; otherwise the
     * load is posted to the view's queue and runs later on the UI thread.
     */
    private void loadUrlSafely(final String url) {
        if (this.webView != null && !isDestroyed()) {
            this.webView.post(new Runnable() {
                @Override
                public void run() {
                    ProfileScoreActivity.this.webView.loadUrl(url);
                }
            });
        }
    }



    /**
     * Integral flag: switcher child 1 is shown, and isCreditsEdition chooses the credits page with
     * getCredits and a hidden nickname line, or the contribution page with getIntegral and
     * integralNick shown only when non-empty. Any other flag: child 0 is shown with getCredits.
     */
    private void bindProfile(ProfileInfo info, int flag) {
        ((EmojiTextView) findViewById(R.id.nick)).setText(FormatUtils.formatNickname(info.getNick()));
        // The avatar corner radius is 23 dp, converted to pixels for this device.
        ActivityLauncher.loadImageRadius((PaintView) findViewById(R.id.avatar), info.getAvatar(), ActivityLauncher.dipToPx(this, 23));
        bindGenderAge(info);
        bindIdentityTitle(info);
        ViewSwitcher viewswitcher=(ViewSwitcher) findViewById(R.id.switcher_score);
        if(flag==FLAG_INTEGRAL){
            //贡献值
            viewswitcher.setDisplayedChild(1);
            TextView tvintegral= (TextView) viewswitcher.findViewById(R.id.tv_integral);
            TextView tvContribution= (TextView) viewswitcher.findViewById(R.id.nick_title);
            if(ActivityLauncher.isCreditsEdition()){
                url=CREDITS_URL;
                setTitleText("积分数");
                tvintegral.setText(buildScoreText("积分数",info.getCredits()));
                tvContribution.setVisibility(View.GONE);

            }else{
                url=CONTRIBUTION_URL;
                setTitleText("贡献值");
                tvintegral.setText(  buildScoreText("贡献值",info.getIntegral()));
                if (!StringUtils.isEmpty(info.integralNick)) {
                    tvContribution.setVisibility(View.VISIBLE);
                    tvContribution.setText(info.integralNick);
                } else {
                    tvContribution.setVisibility(View.GONE);
                }
            }

        }else{
            //葫芦数
            url=HULU_URL;
            setTitleText("葫芦数");
            viewswitcher.setDisplayedChild(0);
            TextView hulu= (TextView) viewswitcher.findViewById(R.id.tv_hulu);
            hulu.setText(buildScoreText("葫芦数",info.getCredits()));
        }

    }

    /**
     * For num 1200 and a suffix of length 3, the result is seven characters and only the first
     * four (the digits) are drawn 1.3 times larger; EXCLUSIVE_EXCLUSIVE keeps text added at either
     * edge from taking the span.
     */
    private Spannable buildScoreText(String suffix, long num) {
        String numberText = String.valueOf(num);
        SpannableStringBuilder spannable =new SpannableStringBuilder();
        spannable.append(numberText).append(suffix);
        spannable.setSpan(new RelativeSizeSpan(1.3F),0,numberText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return  spannable;
    }

    private void bindGenderAge(ProfileInfo user) {
        TextView userGender = (TextView) findViewById(R.id.user_gender);
        userGender.setText(String.valueOf(user.getAge()));
        // Gender 1 picks the female background and icon; any other value, including 0, picks the
        // male ones.
        int bg = user.getGender() == 1 ? R.drawable.bg_gender_female : R.drawable.bg_gender_male;
        DrawableUtils.setBackgroundResKeepPadding(userGender, bg);
        int res = user.getGender() == 1 ? R.drawable.user_female : R.drawable.user_male;
        Drawable gender = getResources().getDrawable(res);
        userGender.setCompoundDrawablesWithIntrinsicBounds(gender, null, null, null);
        userGender.setText(String.valueOf(user.getAge()));
    }

    private void bindIdentityTitle(ProfileInfo user) {
        TextView title = (TextView) findViewById(R.id.user_title);
        // The title appears only when it is non-empty, drawn on a solid rounded rectangle in the
        // user's identity color.
        if (!StringUtils.isEmpty(user.getIdentityTitle())) {
            title.setVisibility(View.VISIBLE);
            // The corner radius is 2.
            DrawableUtils.setBackgroundKeepPadding(title, DrawableUtils.createSolidRoundRect(this, user.getIdentityColor(), 2));
            title.setText(user.getIdentityTitle());
            return;
        }
        title.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // The web view is recycled before the superclass tears the activity down.
        this.webView.recycle();
        super.onDestroy();
    }



    private class WebProgressTitleHandler extends WebChromeWrapper {

        @Override
        public void onPageProgress(int progress) {
            // Any progress below 100 shows the indicator, and 100 hides it.
            if (progress < 100) {
                ProfileScoreActivity.this.setLoadingVisible(true);
            } else {
                ProfileScoreActivity.this.setLoadingVisible(false);
            }
        }

        @Override
        public void onPageTitle(String nTitle) {
            // A received title also hides the indicator, so it can disappear before progress
            // reaches 100.
            ProfileScoreActivity.this.setLoadingVisible(false);
        }

    }

    private class WebDownloadHandler implements DownloadListener2 {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not handled in the page; the download URL is passed on to
            // ActivityLauncher.openUrl.
            ActivityLauncher.openUrl(ProfileScoreActivity.this, url);
        }
    }
}
