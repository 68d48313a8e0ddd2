/*
 * Shows one chat bot's web page in an embedded WebView. The bot comes from the launching Intent or
 * from saved state; onCreate registers an event handler, builds the views and asks the module for
 * an OAuth code. When the success event arrives, the code is signed and appended to the bot's jump
 * URL, which the WebView loads; failure shows the error view, whose retry asks again. File picks
 * requested by the page go out through startActivityForResult and come back to whichever upload
 * callback is pending, and the WebView is torn down in onDestroy.
 */
package com.welvavan.ui.magicplanet;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.compressor.HlxRequestSign;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.magicplanet.ChatBotBean;
import com.welvavan.module.magicplanet.ChatBotH5OauthCodeBean;
import com.welvavan.module.magicplanet.MagicPlanetModule;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.component.immersionbar.ImmersionBar;
import com.welvavan.utils.ToastUtil;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class H5ChatBotActivity extends HTBaseThemeActivity {
    /**
     * Two request codes tell the single-URI upload callback apart from the multi-URI one in
     * onActivityResult.
     */
    private static final int REQUEST_FILE_CHOOSER = 257;
    private static final int REQUEST_FILE_CHOOSER_LOLLIPOP = 258;

    /**
     * Key under which the ChatBotBean arrives as an Intent extra and is kept in saved state.
     */
    public static final String KEY_CHAT_BOT_DATA = "key_chat_bot_data";

    private ChatBotBean chatBot;

    private WebView webView;
    private BaseLoadingLayout loadingLayout;

    /**
     * Pending upload callbacks; each is answered once with a result or null and then cleared.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbacks;

    @SuppressLint("HandlerLeak")
    private final CallbackHandler callbackHandler = new CallbackHandler() {
        // Receives the OAuth code result; on success the signed URL starts loading and the loading
        // view stays up another 1000 ms before content is shown, while failure shows the error
        // view with retry.
        @EventNotifyCenter.MessageHandler(message = 16641)
        public void onReceiveChatBotH5OauthCode(boolean isSucc, ChatBotH5OauthCodeBean bean) {
            if (isSucc) {
                loadChatBotUrl(bean.result);
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.showContent();
                    }
                }, 1000L);
            } else {
                loadingLayout.showError();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_bot_h5);
        // Registered before the request is sent so the reply event is not missed.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        // chatBot must be set before initViews, which reads its name, and before any load, which
        // reads its jumpUrl.
        restoreChatBot(savedInstanceState);
        initViews();
        requestOauthCode();
    }

    private void restoreChatBot(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // After recreation the saved copy wins over the Intent extra.
            this.chatBot = savedInstanceState.getParcelable(KEY_CHAT_BOT_DATA);
        } else {
            this.chatBot = getIntent().getParcelableExtra(KEY_CHAT_BOT_DATA);
        }
    }

    private void initViews() {
        ImmersionBar.with(this)
                .statusBarDarkFont(ThemeUtils.isDayMode())
                .fitsSystemWindows(false)
                .init();
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        loadingLayout = (BaseLoadingLayout) findViewById(R.id.base_loading_layout);
        FrameLayout container = (FrameLayout) findViewById(R.id.fl_container);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Requires a ChatBotBean in the extras or saved state; chatBot is used here without a null
        // check.
        tvTitle.setText(chatBot.name);
        tvTitle.getPaint().setFakeBoldText(true);
        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View v) {
                // Retry repeats only the code request; the URL is rebuilt when the next success
                // event arrives.
                requestOauthCode();
            }
        });
        loadingLayout.showLoading();

        // Built in code and added to the container; onDestroy detaches it from that parent and
        // destroys it.
        webView = new WebView(this);
        FrameLayout.LayoutParams webViewLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView(webView, webViewLp);

        initWebView();
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // 将图片调整到适合webView的大小
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 缩放
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        // 定位编码
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDomStorageEnabled(true);

        // 禁止WebView混合内容（HTTP和HTTPS）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(1);
        }

        // 移除系统注入的JavaScript接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // 网页相关设置
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                boolean shouldOverride;
                // startsWith("http") already matches https, so every http or https URL stays in
                // the WebView and all other schemes go to an external app.
                if (url.startsWith("http") || url.startsWith("https")) { // http和https
                    shouldOverride = super.shouldOverrideUrlLoading(webView, url);
                } else {
                    // For a scheme such as a custom app link, an ACTION_VIEW browsable Intent is
                    // started; if nothing handles it the exception is swallowed, and true is
                    // returned either way so the WebView never loads it itself.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setData(Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // do nothing
                    } catch (RuntimeException e) {
                        // do nothing
                    }
                    shouldOverride = true;
                }
                return shouldOverride;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                filePathCallback = uploadMsg;
                final String image = "image/*";
                launchFilePicker(image, REQUEST_FILE_CHOOSER);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // Newer entry point: keeps the multi-URI callback and returns true, telling the
                // WebView the callback will be answered later.
                filePathCallbacks = filePathCallback;
                final String image = "image/*";
                launchFilePicker(image, REQUEST_FILE_CHOOSER_LOLLIPOP);
                return true;
            }
        });
    }

    private void loadChatBotUrl(String oauthCode) {
        // Keeps the jump URL's existing query and appends authorize_code with the signed code; for
        // example a URL ending in ?a=1 becomes ?a=1&authorize_code= followed by the encoded
        // signature.
        Uri.Builder builder = Uri.parse(chatBot.jumpUrl).buildUpon();
        builder.appendQueryParameter("authorize_code", HlxRequestSign.getInstance().sign(oauthCode));
        String realUrl = builder.build().toString();
        webView.loadUrl(realUrl);
    }

    private void requestOauthCode() {
        MagicPlanetModule.getInstance().requestChatBotH5OauthCode();
    }

    private void launchFilePicker(String acceptType, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType);
        // When no app handles GET_CONTENT, a toast is shown and only the multi-URI callback is
        // answered with null here.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(intent, "选择文件"), requestCode);
        } else {
            ToastUtil.show("找不到相关的应用程序");
            if (requestCode == REQUEST_FILE_CHOOSER_LOLLIPOP && filePathCallbacks != null) {
                filePathCallbacks.onReceiveValue(null);
                filePathCallbacks = null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK and RESULT_CANCELED are handled; each branch hands the pick, or null, to
        // the matching pending callback and clears it so the next chooser starts fresh.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_FILE_CHOOSER:
                if (filePathCallback != null) {
                    Uri uri = data == null ? null : data.getData();
                    filePathCallback.onReceiveValue(uri);
                    filePathCallback = null;
                }
                break;
            case REQUEST_FILE_CHOOSER_LOLLIPOP:
                if (filePathCallbacks != null) {
                    // parseResult converts the result Intent into the URI array the page expects.
                    Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                    filePathCallbacks.onReceiveValue(results);
                    filePathCallbacks = null;
                }
                break;
            default:
                break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
            case REQUEST_FILE_CHOOSER:
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                break;
            case REQUEST_FILE_CHOOSER_LOLLIPOP:
                if (filePathCallbacks != null) {
                    filePathCallbacks.onReceiveValue(null);
                    filePathCallbacks = null;
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history and only leaves the activity when there is
        // nothing left to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the bot is saved; the code request runs again after recreation.
        outState.putParcelable(KEY_CHAT_BOT_DATA, chatBot);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered first so a late OAuth event cannot reach views being torn down.
        EventNotifyCenter.remove(callbackHandler);
        if (webView != null) {
            // Loads an empty page, clears history and detaches the WebView before destroy; the
            // field is then nulled so onBackPressed skips it.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }
}
