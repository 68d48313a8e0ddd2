/*
 * Shows one action's web page in a bridged WebView: it first asks for the action's details, then
 * loads the action's link with the user's token added. onCreate reads the launch parameters,
 * builds the views, configures the WebView and sends the detail request. The reply arrives through
 * an event handler, which stores actionInfo, swaps the title icons and loads the URL. When the
 * launch parameters ask for it, an open animation fades a cover in over a cached screenshot and
 * slides it into place before the content is shown. Sharing sends a tagged link through the share
 * helper, and a successful WeChat or QQ result sends share and reward requests for this action; a
 * login event reloads the page and marks the old URL so that going back skips it.
 */
package com.welvavan.ui.action;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvavan.HTApplication;
import com.welvavan.ActivityLauncher;
import com.welvavan.usercenter.UserDataManager;
import com.welvavan.app.R;
import com.welvavan.data.UserManager;
import com.welvavan.data.action.ActionDetailInfo;
import com.welvavan.data.action.ActionDetailParameter;
import com.welvavan.data.action.ActionInfo;
import com.welvavan.data.action.ActionShareInfo;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.utils.AndroidVersion;
import android.support.annotation.Keep;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.action.ActionModule;
import com.welvavan.module.news.NewsRequest;
import com.welvavan.service.WXShareManager;
import com.welvavan.ui.action.screenshot.ScreenshotCache;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.utils.ShareHelper;
import com.welvavan.utils.jsbridge.BridgeWebView;
import com.welvavan.utils.jsbridge.BridgeWebViewClient;
import com.welvavan.utils.jsbridge.JsActionHandler;
import com.welvavan.utils.jsbridge.JsCallback;
import com.welvavan.utils.jsbridge.JsProcessor;
import com.welvavan.utils.jsbridge.factory.DefaultProcessorFactory;
import com.welvavan.utils.jsbridge.factory.ProcessorFactory;
import com.welvavan.utils.jsbridge.registry.ProcessorRegistry;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.webview.DownloadListener2;
import com.welvavan.widget.webview.WebChromeWrapper;
import com.welvavan.widget.webview.WebViewCompat;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionDetailActivity extends HTBaseThemeActivity {

    private static final String TAG = "ActionDetailActivity";
    /**
     * Bundle key for isFirstLoad, so that a recreated instance knows the first display already
     * happened and skips the open animation.
     */
    private static final String KEY_FIRST_LOAD_ACTIVITY = "first_load_activity";

    /**
     * Intent extra key for the Parcelable ActionDetailParameter; onCreate reads the cover,
     * animation, action id, channel and extra info from it.
     */
    public static final String EXTRA_PARAMETER_ALL = "PARAMETER_ALL";

    private PipelineView animationCover;
    private ImageView preActivityScreenshot;
    private ViewGroup webViewContainer;
    private BridgeWebView webView;

    private BaseLoadingLayout loadingLayout;

    private RelativeLayout rootView;
    private RelativeLayout titleBar;

    private PipelineView backButton;
    private PipelineView shareButton;

    private Context mContext;
    private ActionInfo actionInfo;
    /**
     * When true, the cover is loaded from mActionCoverUrl during the open animation; otherwise a
     * bundled placeholder drawable is used.
     */
    private boolean mPreLoadActionCoverFinished = false;
    private String mActionCoverUrl;

    /**
     * Cleared in onResume and saved in onSaveInstanceState, so it is already false whenever state
     * is saved, and a recreated screen never replays the animation.
     */
    private boolean isFirstLoad = true;

    /**
     * Height in pixels of the part of the cover that is visible when the animation starts; the
     * cover's starting top margin is this minus the screen height.
     */
    private int mCoverFirstHeight;
    private boolean mIsOpenActionAnimation = false;

    private long mActionId;
    private int mAppBookChannel;
    private String mLinkMeExtraInfo;

    /**
     * Page URLs that were open before a login reload; if the WebView starts loading one of them
     * again, it steps back instead of showing the page with the stale token.
     */
    private List<String> abandonedUrls = new ArrayList<>();

    /**
     * Fixed when the instance is created; it tags every share from this screen so the WeChat
     * result handler can ignore results that belong to other shares.
     */
    private final String shareSessionId = String.valueOf(System.currentTimeMillis());

    /**
     * Receives the detail, share and login events posted through EventNotifyCenter; it is
     * registered in onCreate and removed in onDestroy.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler actionCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 545)
        public void onLogin() {
            // The current URL is recorded once, since the contains check prevents duplicates, and
            // loadActionUrl then reloads the link with the new token; loadActionUrl does nothing
            // if the details have not arrived yet.
            if (webView != null) {
                String abandonUrl = webView.getUrl();
                if (!abandonedUrls.contains(abandonUrl)) {
                    abandonedUrls.add(abandonUrl);
                }
            }
            loadActionUrl();
        }

        @EventNotifyCenter.MessageHandler(message = 1547)
        public void onReceiveActionDetailInfo(boolean succ, ActionDetailInfo info) {
            // This is the reply to requestActionDetail; it needs a non-null info and activity
            // before anything is drawn, and any other reply shows the error view with its retry
            // button.
            if (succ && info != null && info.activity != null) {
                actionInfo = info.activity;
                loadTitleIcons();
                loadActionUrl();
            } else {
                loadingLayout.showError();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1548)
        public void onReceiveActionDetailInfo(boolean succ, ActionShareInfo info) {
            // A non-empty result text is shown as a toast and the page is reloaded; the return
            // keeps the code below from also running.
            if (succ && info != null && !StringUtils.isEmpty(info.result)) {
                ToastUtil.showShortToast(info.result);
                webView.reload();
                return;
            }

            ActivityLauncher.showError(mContext, "分享成功");
        }

        @EventNotifyCenter.MessageHandler(message = 4358)
        public void onReceiveShareOnClick() {
            onShareClick();
        }
    };

    private CallbackHandler wechatShareCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 258)
        public void onRecvWechatShareResult(WXShareManager.ShareAttachInfo attachInfo, BaseResp resp) {
            // A result without the tag from doShare belongs to some other share and is ignored.
            if (attachInfo == null || !shareSessionId.equals(attachInfo.tag)) {
                return;
            }

            // A cancelled or failed share sends no requests.
            if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                return;
            }

            // Both requests use the action id from the launch parameters; the reward request also
            // passes the sourceId that doShare put in the attach info.
            ActionModule.getInstance().requestActionShare(mActionId);
            NewsRequest.getInstance().requestShareReward(attachInfo.sourceId, mActionId);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent window format lets the screenshot and the cover show through while the
        // window is otherwise empty during the open animation.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // On API 28 and up, short-edges cutout mode lets the window draw into the display cutout
        // area, which matches the fullscreen flags set in onWindowFocusChanged.
        if (AndroidVersion.isAtLeastApi28()) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        setStatusBarTintEnabled(false);
        setContentView(R.layout.activity_action_detail);

        // Both handlers are registered before the detail request goes out, so the reply cannot
        // arrive while no handler is listening.
        EventNotifyCenter.add(TopicEvents.class, actionCallback);
        EventNotifyCenter.add(com.welvavan.module.weixin.WXEventCodes.class, wechatShareCallback);

        // This must be set before findViews, because the BridgeWebView is built with mContext.
        mContext = this;
        ActionDetailParameter parameter = getIntent().getParcelableExtra(EXTRA_PARAMETER_ALL);
        // Without a parameter, the fields keep their defaults: action id 0, the animation off and
        // the extra info null.
        if (parameter != null) {
            mPreLoadActionCoverFinished = parameter.isPreLoadActionCoverFinished();
            mActionCoverUrl = parameter.getActionCoverUrl();
            mIsOpenActionAnimation = parameter.isOpenActionAnimation();
            mCoverFirstHeight = parameter.getCoverFirstHeight();
            mActionId = parameter.getActionId();
            mAppBookChannel = parameter.getAppBookChannel();
            mLinkMeExtraInfo = StringUtils.emptyIfNull(parameter.getLinkMeExtraInfo());
        }

        if (savedInstanceState != null) {
            isFirstLoad = savedInstanceState.getBoolean(KEY_FIRST_LOAD_ACTIVITY);
        }

        // The order matters: findViews creates the WebView, setupWebView configures it and picks
        // the animation or the plain title bar, and only then is the request sent.
        findViews();
        setupWebView();
        bindListeners();
        requestActionDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs before onSaveInstanceState, so the saved flag is false once the screen has
        // been resumed.
        if (isFirstLoad) {
            isFirstLoad = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ / QZone share results
        if (requestCode == 10104 || requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    Logger.v(TAG, "onComplete");
                    NewsRequest.getInstance().requestShareReward(3, mActionId);
                    ActionModule.getInstance().requestActionShare(mActionId);
                }

                @Override
                public void onError(UiError uiError) {
                    Logger.v(TAG, "onError");
                }

                @Override
                public void onCancel() {
                    Logger.v(TAG, "onCancel");
                }

                @Override
                public void onWarning(int i) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // These remove calls match the add calls in onCreate; the screenshot cache is cleared and
        // the WebView recycled before the activity itself is torn down.
        EventNotifyCenter.remove(actionCallback);
        EventNotifyCenter.remove(wechatShareCallback);
        ScreenshotCache.getInstance().destroy();
        webView.recycle();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_FIRST_LOAD_ACTIVITY, isFirstLoad);
    }

    private void findViews() {
        animationCover = (PipelineView) findViewById(R.id.iv_animation_cover);
        preActivityScreenshot = (ImageView) findViewById(R.id.iv_pre_activity_screenshot);
        webViewContainer = (ViewGroup) findViewById(R.id.frame_layout_web_view);
        // The WebView is created in code and added to the container to fill it completely, instead
        // of being inflated from the layout.
        webView = new BridgeWebView(mContext);
        webViewContainer.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loadingLayout = (BaseLoadingLayout) findViewById(R.id.base_loading_layout);
        rootView = (RelativeLayout) findViewById(R.id.rly_action_detail_root_view);

        titleBar = (RelativeLayout) findViewById(R.id.rly_title_bar);
        backButton = (PipelineView) findViewById(R.id.iv_action_back);
        shareButton = (PipelineView) findViewById(R.id.iv_action_share);
    }

    private void setupWebView() {
        webView.getWrappedSettings().setJavaScriptEnabled(true);

        // 安全漏洞问题
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // Exposes WebAppInterface to page scripts under the name Android, for example
        // window.Android.startLogin().
        webView.addJsInterface(new WebAppInterface(mContext), "Android");
        webView.setHorizontalScrollEnabled(false);
        webView.setVerticalScrollEnabled(false);
        webView.setScrollBarStyleCompat(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.configureSettings();
        // The processor set comes from the factory below, so page calls for game details go to
        // this screen's own handler.
        webView.registerProcessors(ProcessorRegistry.createProcessors(createJsBridgeHandler()));

        webView.setWebChromeClient(new WebProgressClient());

        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrl(String url) {
                // Since "https" also starts with "http", any URL that is not web and not a bridge
                // call goes to an external app; for example, "tel:123" starts an ACTION_VIEW
                // intent.
                if (!url.startsWith("http") && !url.startsWith("https") && !isBridgeUrl(url)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        Logger.e(TAG, "activity not found " + e);
                    } catch (RuntimeException e) {
                        Logger.e(TAG, "have a runtime exception " + e);
                    }
                    // The return is true even when no app could handle the URL, so the WebView
                    // never tries to load such a scheme itself.
                    return true;
                }
                return super.shouldOverrideUrl(url);
            }


            @Override
            public void onPageStart(String url, Bitmap favicon) {
                super.onPageStart(url, favicon);
                // Loading an abandoned URL, for example through back history after a login,
                // removes it from the list and steps back once more or closes the screen.
                if (abandonedUrls.contains(url)) {
                    abandonedUrls.remove(url);
                    goBackOrFinish();
                }
            }

            @Override
            public void onReceiveError(int errorCode, String description, String failingUrl) {
                // Any load error replaces the page with the error view; its retry reloads the
                // WebView once actionInfo is set.
                super.onReceiveError(errorCode, description, failingUrl);
                loadingLayout.showError();
            }
        });

        webView.setDownloadListener(new DownloadListener2() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // A download is handed to a browsable ACTION_VIEW intent; an empty URL is skipped,
                // and when no app can handle the intent nothing happens.
                if (StringUtils.isEmpty(url)) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });

        // On Lollipop and up, compatibility mode lets an HTTPS page load some HTTP sub-resources
        // instead of blocking all of them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getWrappedSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The animation plays only on the first display and only when the launch parameters asked
        // for it; otherwise the title bar is shown right away.
        if (isFirstLoad && mIsOpenActionAnimation) {
            playOpenAnimation();
        } else {
            titleBar.setVisibility(View.VISIBLE);
        }

        // The loading view stays up until WebProgressClient reports enough progress or an error
        // replaces it.
        loadingLayout.showLoading();
    }

    private ProcessorFactory createJsBridgeHandler() {
        return new DefaultProcessorFactory(this) {
            @Override
            public JsProcessor getGameDetailProcessor() {
                return new JsActionHandler() {
                    @Override
                    public void handle(String data, JsCallback function) {
                        try {
                            // optLong returns 0 when app_id is missing; for example,
                            // {"app_id":123} opens the resource detail for game 123 with this
                            // screen's statistics pages and book channel, while malformed JSON is
                            // only logged.
                            long appId = new JSONObject(data).optLong("app_id");

                            ResourceActivityParameter.ResourceActivityParameterBuilder builder = ResourceActivityParameter
                                    .ResourceActivityParameterBuilder.create().setGameId(appId)
                                    .setTongjiPage("gdetail_action_detail").setDownloadStatisticPage("page_action_detail")
                                    .setBookChannel(mAppBookChannel);
                            ActivityLauncher.openResourceDetail(mContext, builder.build());
                        } catch (JSONException e) {
                            Logger.e(TAG, "GameDetailProcessor callback happen a parse error " + e);
                        } catch (Exception e) {
                            Logger.e(TAG, "have an unexpected exception " + e);
                        }
                    }
                };
            }
        };
    }

    /**
     * This is the last step of the open animation: the screenshot and the cover are hidden, and
     * the root view and the title bar become visible.
     */
    private void showContentAfterAnimation() {
        preActivityScreenshot.setVisibility(View.GONE);
        animationCover.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);
    }

    private void requestActionDetail() {
        // The answer comes back through the event handler in actionCallback, not as a return
        // value.
        ActionModule.getInstance().requestActionDetail(mActionId, mLinkMeExtraInfo);
    }

    private void loadTitleIcons() {
        // Each custom icon replaces the layout's default only when its URL is non-empty.
        if (StringUtils.isNotEmpty(actionInfo.customBackIcon)) {
            backButton.setSource(UriUtils.parseUrl(actionInfo.customBackIcon), Config.defaultConfig(), null);
        }

        if (StringUtils.isNotEmpty(actionInfo.customShareIcon)) {
            shareButton.setSource(UriUtils.parseUrl(actionInfo.customShareIcon), Config.defaultConfig(), null);
        }
    }

    private void loadActionUrl() {
        // With no details or no jump_mode there is no URL to load yet.
        if (actionInfo == null || actionInfo.jump_mode == null) {
            return;
        }
        String token = UserManager.getInstance().getToken();
        String url;
        if (actionInfo.jump_mode.contains("?")) {
            url = String.format(Locale.getDefault(), "%s&_key=%s", actionInfo.jump_mode, token);
        } else {
            url = String.format(Locale.getDefault(), "%s?_key=%s", actionInfo.jump_mode, token);
        }
        webView.loadUrl(url);
    }

    /**
     * Back steps through the WebView history first and closes the screen only when no history is
     * left; the back button, the system back and the abandoned-URL check all use this method.
     */
    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick();
            }
        });

        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View view) {
                // If the details never arrived, the detail request is sent again and its reply
                // goes through the event handler; otherwise only the page is reloaded.
                loadingLayout.showLoading();
                if (actionInfo == null) {
                    ActionModule.getInstance().requestActionDetail(mActionId, mLinkMeExtraInfo);
                } else {
                    webView.reload();
                }
            }
        });
    }

    private void onShareClick() {
        // Sharing needs the link, a title and a synopsis; if any of them is empty, a toast is
        // shown instead.
        if (actionInfo == null || TextUtils.isEmpty(actionInfo.jump_mode)) {
            ToastUtil.showShortToast("暂时无法分享");
            return;
        }
        if (TextUtils.isEmpty(actionInfo.title) || TextUtils.isEmpty(actionInfo.synopsis)) {
            ToastUtil.showShortToast("暂时无法分享");
            return;
        }

        doShare();
    }

    private void playOpenAnimation() {
        // The screenshot is shown under the cover only if the cache holds one; the offset
        // animation moves it only when it is visible.
        Bitmap screenshot = ScreenshotCache.getInstance().getScreenshot();
        if (screenshot == null) {
            preActivityScreenshot.setVisibility(View.GONE);
        } else {
            preActivityScreenshot.setVisibility(View.VISIBLE);
            preActivityScreenshot.setImageBitmap(screenshot);
        }

        // The cover fills the screen, but it starts pushed up so that only its bottom
        // mCoverFirstHeight pixels show; for example, a 1920-pixel screen and a 600-pixel start
        // height give a top margin of -1320.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) animationCover.getLayoutParams();
        layoutParams.height = DensityUtils.getScreenHeight(this);
        layoutParams.width = DensityUtils.getScreenWidth(this);
        layoutParams.topMargin = mCoverFirstHeight - DensityUtils.getScreenHeight(this);

        RelativeLayout.LayoutParams screenshotParams = (RelativeLayout.LayoutParams) preActivityScreenshot.getLayoutParams();
        screenshotParams.height = DensityUtils.getScreenHeight(this);
        screenshotParams.width = DensityUtils.getScreenWidth(this);
        screenshotParams.bottomMargin = 0;
        screenshotParams.topMargin = 0;

        // The root view stays invisible, without losing its layout, until
        // showContentAfterAnimation runs.
        rootView.setVisibility(View.INVISIBLE);

        if (mPreLoadActionCoverFinished) {
            Config config = Config.defaultConfig();
            animationCover.setSource(UriUtils.parseUrl(mActionCoverUrl), config, new PipelineView.ViewCallback() {
                @Override
                public void onSuccess(Drawable drawable) {
                    // The fade is posted to the view's queue; a failed load also fades in, so the
                    // animation always goes on.
                    animationCover.post(new Runnable() {
                        @Override
                        public void run() {
                            fadeInCover();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    fadeInCover();
                }

                @Override
                public void onProgress(float progress) {
                }
            });
        } else {
            animationCover.setImageResource(R.drawable.icon_action_default_loading);
            fadeInCover();
        }
    }

    private void fadeInCover() {
        // The first stage: the cover and the title bar fade from alpha 0 to 1 over 500 ms while
        // speeding up, and when it ends the slide stage starts.
        ValueAnimator alpha = ValueAnimator.ofFloat(0, 1).setDuration(500);
        alpha.setTarget(animationCover);
        alpha.setInterpolator(new AccelerateInterpolator(1.5f));
        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The visibility changes are posted, so they happen on the view's queue once the
                // animator has started.
                animationCover.post(new Runnable() {
                    @Override
                    public void run() {
                        animationCover.setVisibility(View.VISIBLE);
                        titleBar.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationCover.post(new Runnable() {
                    @Override
                    public void run() {
                        animateCoverOffset();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                ViewCompat.setAlpha(animationCover, value);
                ViewCompat.setAlpha(titleBar, value);
            }
        });
        alpha.start();
    }

    private void animateCoverOffset() {
        // The second stage moves the cover's top margin from its starting offset to 0 over 750 ms
        // while slowing down; with the numbers above, that is from -1320 to 0.
        ValueAnimator animatorCover = ValueAnimator.ofInt(mCoverFirstHeight - DensityUtils.getScreenHeight(mContext), 0);
        animatorCover.setTarget(animationCover);
        animatorCover.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // The screenshot moves down by the same distance as the cover; at -1320 its margin
                // is 0 and at 0 it is 1320, and the matching negative bottom margin keeps its
                // height.
                int screenShotMargin = value + DensityUtils.getScreenHeight(mContext) - mCoverFirstHeight;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) animationCover
                        .getLayoutParams();
                layoutParams.topMargin = value;

                if (preActivityScreenshot.getVisibility() == View.VISIBLE) {
                    RelativeLayout.LayoutParams screenshotParams = (RelativeLayout.LayoutParams) preActivityScreenshot
                            .getLayoutParams();
                    screenshotParams.topMargin = screenShotMargin;
                    screenshotParams.bottomMargin = -screenShotMargin;
                    preActivityScreenshot.requestLayout();
                }

                animationCover.requestLayout();
            }
        });
        animatorCover.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the cover is fully down, the content is revealed through the view's queue.
                animationCover.post(new Runnable() {
                    @Override
                    public void run() {
                        showContentAfterAnimation();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorCover.setInterpolator(new DecelerateInterpolator(1.5f));
        animatorCover.setDuration(750);
        animatorCover.start();
    }

    private void doShare() {
        String sharedUrl;
        if (actionInfo.jump_mode.contains("?")) {
            sharedUrl = String.format("%s&share=true&product=%s&action_id=%s", actionInfo.jump_mode,
                    HTApplication.getProduct(), mActionId);
        } else {
            sharedUrl = String.format("%s?share=true&product=%s&action_id=%s", actionInfo.jump_mode, HTApplication
                    .getProduct(), mActionId);
        }
        WXShareManager.ShareAttachInfo info = new WXShareManager.ShareAttachInfo();
        // The session tag lets wechatShareCallback match the result to this share; the same
        // sourceId is passed on in the reward request.
        info.tag = shareSessionId;
        info.sourceId = 3;
        ShareHelper.shareLink((Activity) mContext, actionInfo.title, actionInfo.synopsis, actionInfo.picture_url,
                sharedUrl, info);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On API 19 and up, the immersive fullscreen flags are set again each time the window
        // regains focus.
        if (hasFocus && AndroidVersion.isAtLeastApi19()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void onBackPressed() {
        // The system back button follows the same back-or-finish rule as the title bar's back
        // button.
        goBackOrFinish();
    }

    @Override
    protected int getDayThemeRes() {
        return R.style.TransBgAppTheme;
    }

    @Override
    protected int getNightThemeRes() {
        return R.style.TransBgAppTheme_Night;
    }

    @Keep
    private static class WebAppInterface implements WebViewCompat.JsInterface {

        public Context mContext;
        @Override
        public void recycle() {
            // recycle drops the Context reference, and a later call to startLogin or logout then
            // passes null to the launcher.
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
        public void logout() {
            UserDataManager.getInstance().logout();
            // logout clears the user through UserDataManager and then opens the login gate, just
            // as startLogin does.
            ActivityLauncher.openLoginGate(mContext);
        }
    }

    private class WebProgressClient extends WebChromeWrapper {
        @Override
        public void onPageProgress(int newProgress) {

            // Below 70 percent, progress does nothing; at 70 or more, the content is shown, but
            // only while the loading layout's state is 0.
            if (newProgress >= 70) {
                if (loadingLayout.getState() == 0) {
                    loadingLayout.showContent();
                }
            }
        }
    }
}
