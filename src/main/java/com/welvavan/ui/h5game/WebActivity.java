/*
 * Hosts an H5 game page in a pull-to-refresh bridge WebView and answers the page's JavaScript
 * bridge calls for authorization, user profile, payment, back, quit and refresh. The page is
 * expected to call "access" first, because it stores apkId, which "userinfo", "pay",
 * loginWithToken and onDestroy all read. Each of the three data requests parks its
 * ResponseCallback in a field and answers it once, then clears it, either at once or when an
 * EventNotifyCenter message or an activity result arrives. Authorization runs through
 * AccountModule.requestAuthInfo, then message 617, then AuthManager.authorize, then message 256,
 * and ends in sendAuthResult.
 */
package com.welvavan.ui.h5game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welvavan.ActivityLauncher;
import com.welvavan.auth.AuthEvent;
import com.welvavan.module.account.AuthInfo;
import com.welvavan.auth.AuthManager;
import com.welvavan.auth.LoginCode;
import com.welvavan.auth.PayConfig;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.bbs.R;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.logger.Logger;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.framework.base.widget.dialog.ProgressDialog;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.h5.jsbridge.BridgeWebView;
import com.welvavan.h5.jsbridge.BridgeWebViewClient;
import com.welvavan.h5.jsbridge.JsHandler;
import com.welvavan.h5.jsbridge.ResponseCallback;
import com.welvavan.h5.ui.PullToRefreshBridgeWebView;
import com.welvavan.ipaynow.OrderInfo;
import com.welvavan.ipaynow.PayManager;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.account.TempKeyInfo;

import org.json.JSONObject;

import java.util.Map;

/**
 * One game page per activity instance; the callbacks and apkId below are per-instance state shared
 * between the bridge handlers, event handlers and onActivityResult.
 */
public class WebActivity extends Activity {
    private TitleBar titleBar;

    PullToRefreshBridgeWebView webView;

    ProgressBar progressBar;

    private String url;

    /**
     * Pending reply for the last "access" call; a new call overwrites it, and sendAuthResult
     * answers it and sets it back to null.
     */
    ResponseCallback authCallback;

    ResponseCallback profileCallback;

    ResponseCallback payCallback;

    ProgressDialog loadingDialog;

    /**
     * Written only by the access handler; it stays 0 until then, which makes the "userinfo" and
     * "pay" handlers answer with failure.
     */
    int apkId;

    /**
     * Answers "access" from the AuthManager cache when possible, otherwise starts a login or
     * auth-info request and leaves the callback pending.
     */
    private JsHandler accessHandler = new JsHandler() {
        @Override
        public void handle(String data, ResponseCallback function) {

            try {
                authCallback = function;
                JSONObject object = new JSONObject(data);
                apkId = object.optInt("apk_id");
                // optInt yields 0 when "apk_id" is missing or not numeric, so such input is
                // answered here with code 3.
                if (apkId <= 0) {
                    Toast.makeText(WebActivity.this, "授权参数错误", 0).show();
                    sendAuthResult(3, "授权参数错误");
                    return;
                }
                // A cached AuthInfo for this apkId is answered immediately with code 1;
                // sendAuthResult attaches it to the reply.
                if (AuthManager.getInstance().getAuthInfo(apkId) != null) {
                    // 检测缓存
                    sendAuthResult(1, null);
                } else {
                    if (UserManager.getInstance().isLoggedIn()) {
                        // 已经登录了，授权流程中要求再次授权
                        loadingDialog.showLoading(WebActivity.this, "登录服务器中...");
                        // The reply arrives later as message 617 in loginEventHandler, which
                        // continues to loginWithToken or answers with code 2.
                        AccountModule.getInstance().requestAuthInfo();
                    } else {
                        // 没有登录，先登录
                        ActivityLauncher.startLogin(WebActivity.this);
                    }
                }

            } catch (Exception e) {
                // A parse failure is only logged, so authCallback stays set but is never answered
                // by this call.
                Logger.error(this, "token access processor e " + e.toString());
            }
        }
    };

    /**
     * Answers "userinfo" from AuthManager, or leaves the callback for onProfile when no profile is
     * returned yet.
     */
    private JsHandler userInfoHandler = new JsHandler() {

        @Override
        public void handle(String data, ResponseCallback function) {
            try {
                profileCallback = function;
                // No prior successful "access" call, so the page gets code 4 and no profile is
                // requested.
                if (apkId <= 0) {
                    Toast.makeText(WebActivity.this, "获取用户信息失败[未登录]", 0).show();
                    if (profileCallback != null) {
                        profileCallback.respond(JsonUtils.toJson(new Result(4,
                                "获取用户信息失败[token<=0]")));
                        profileCallback = null;
                    }
                } else {
                    // If this returns null the callback stays stored, and onProfile (message 257)
                    // is the only other place that answers it.
                    ProfileInfo info = AuthManager.getInstance().getProfile(apkId, true);
                    if (info != null && profileCallback != null) {
                        profileCallback.respond(JsonUtils.toJson(new Result(1, info, null)));
                        profileCallback = null;
                    }
                }
            } catch (Exception e) {
                Logger.error(this, "userinfo access processor e " + e.toString());
            }
        }
    };

    /**
     * Starts a payment for the order JSON sent by the page; the page's callback is answered only
     * in onActivityResult.
     */
    private JsHandler payHandler = new JsHandler() {

        @Override
        public void handle(String data, ResponseCallback function) {
            try {
                payCallback = function;
                if (apkId <= 0) {
                    Toast.makeText(WebActivity.this, "支付失败[未登录]", 0).show();
                    if (payCallback != null) {
                        // Failure reply here is an empty JSON object, unlike the Result objects
                        // used elsewhere.
                        payCallback.respond("{}");
                        payCallback = null;
                    }
                } else {
                    OrderInfo orderInfo = JsonUtils.fromJson(data, OrderInfo.class);
                    // App id and pay type come from the per-apkId PayConfig, so the same order can
                    // be routed differently per game.
                    String appId = PayConfig.of(apkId).getAppId();
                    int payType = PayConfig.of(apkId).getPayType();

                    PayManager.init();
                    // 260 is the request code; onActivityResult answers payCallback when this
                    // request returns with result code 261.
                    PayManager.pay(WebActivity.this, orderInfo, appId, payType, 260);
                }
            } catch (Exception e) {
                Logger.error(this, "userinfo access processor e " + e.toString());
                Toast.makeText(WebActivity.this, "支付流程失败", 0).show();
            }
        }
    };

    private JsHandler backHandler = new JsHandler() {

        @Override
        public void handle(String data, ResponseCallback function) {
            goBackOrConfirmQuit();
        }
    };

    private JsHandler quitHandler = new JsHandler() {

        @Override
        public void handle(String data, ResponseCallback function) {
            finish();
        }
    };

    /**
     * Lets the page reload itself, since pull-to-refresh is disabled below.
     */
    private JsHandler refreshHandler = new JsHandler() {

        @Override
        public void handle(String data, ResponseCallback function) {
            ((BridgeWebView) webView.getRefreshableView()).reload();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the page loads so auth and login messages are not missed; onDestroy
        // removes both handlers.
        EventNotifyCenter.add(AuthEvent.class, authEventHandler);
        EventNotifyCenter.add(TopicEvents.class, loginEventHandler);
        setContentView(R.layout.activity_web);
        // The URL comes from the intent on first creation and from onSaveInstanceState after the
        // activity is recreated.
        if (savedInstanceState == null) {
            url = getIntent().getStringExtra("url");
        } else {
            url = savedInstanceState.getString("url");
        }

        initTitleBar();
        progressBar = (ProgressBar) findViewById(R.id.Webview_ProgressBar);
        progressBar.setMax(100);

        webView = (PullToRefreshBridgeWebView) findViewById(R.id.bridge_view);
        ((BridgeWebView) webView.getRefreshableView()).setWebViewClient(new BridgeWebViewClient(
                (BridgeWebView) webView.getRefreshableView()) {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Ends any refresh indicator before the bridge client's own page-finished handling
                // runs.
                webView.onRefreshComplete();
                super.onPageFinished(view, url);
            }
        });
        ((BridgeWebView) webView.getRefreshableView()).setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Progress is 0 to 100 (max set above); the bar is hidden once loading reaches
                // 100.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setMode(PullToRefreshBase.Mode.DISABLED);

        // Defaults are added first, so any default handler registered under one of these six names
        // is replaced.
        Map<String, JsHandler> handlers = DefaultHandlers.create(this);
        handlers.put("access", accessHandler);
        handlers.put("userinfo", userInfoHandler);
        handlers.put("pay", payHandler);
        handlers.put("back", backHandler);
        handlers.put("quit", quitHandler);
        handlers.put("refresh", refreshHandler);
        ((BridgeWebView) webView.getRefreshableView()).registerHandlers(handlers);
        ((BridgeWebView) webView.getRefreshableView()).loadUrl(url);
        // Created after loadUrl; the handlers and event callbacks use it for loading and confirm
        // dialogs.
        loadingDialog = new ProgressDialog(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // The bar is hidden, so its back click is reachable only if it is shown elsewhere;
        // navigation goes through onBackPressed and the "back" bridge call.
        titleBar.setVisibility(View.GONE);
        titleBar.setLeftLayoutRes(R.layout.layout_title_left_icon_and_text);
        titleBar.setBackgroundResource(R.color.progress_green);
        TextView title = (TextView) titleBar.findViewById(R.id.header_title);
        title.setText("返回");
        title.setTextColor(getResources().getColor(R.color.white));
        ImageView border = (ImageView) titleBar.findViewById(R.id.sys_header_back);
        border.setImageResource(R.drawable.ic_nav_back);
        ((View) border.getParent()).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBackOrConfirmQuit();
            }
        });
    }

    /**
     * Walks the WebView history first and only offers to close the activity once there is nothing
     * to go back to.
     */
    void goBackOrConfirmQuit() {
        if (((BridgeWebView) webView.getRefreshableView()).canGoBack()) {
            ((BridgeWebView) webView.getRefreshableView()).goBack();
        } else {
            loadingDialog.showConfirm("确定退出当前游戏？", false, new DialogHelper.DialogListener() {
                @Override
                public void onCancel() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 258 with RESULT_OK carries an openid and token that feed the same authorize
        // step as message 617.
        if (resultCode == Activity.RESULT_OK && requestCode == 258) {
            loginWithToken(data.getStringExtra("openid"), data.getStringExtra("token"));
        } else if (resultCode == 261 && requestCode == 260) {
            // succ defaults to true when the extra is absent; the page gets code 1 on success or 6
            // on failure, with respCode as message, e.g. succ=false gives Result(6, respCode).
            boolean succ = data.getBooleanExtra("succ", true);
            String respCode = data.getStringExtra("respCode");
            Logger.info(this, "web pay result succ " + succ + ", respcode " + respCode
                    + ", callback " + payCallback);
            try {
                if (payCallback != null) {
                    payCallback.respond(JsonUtils.toJson(new Result(succ ? 1
                            : 6, respCode, null)));
                    payCallback = null;
                }
            } catch (Exception e) {
                Logger.error(this, "pay result error " + e.toString());
            }
        }
    }

    @Override
    public void onBackPressed() {
        goBackOrConfirmQuit();
    }

    /**
     * Uses the apkId stored by the last "access" call; the outcome comes back as message 256 to
     * authEventHandler.onAuth.
     */
    void loginWithToken(String openId, String token) {
        AuthManager.getInstance().authorize(openId, token, apkId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((BridgeWebView) webView.getRefreshableView()).unregisterAll();
        // Releases whatever AuthManager holds for this game's apkId, which is 0 if "access" never
        // succeeded.
        AuthManager.getInstance().release(apkId);
        EventNotifyCenter.remove(authEventHandler);
        EventNotifyCenter.remove(loginEventHandler);
    }

    /**
     * The url extra set here is what onCreate reads on first creation.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Reads the AuthInfo again so success replies carry the current cached value; the dialog is
     * dismissed even when no callback is pending.
     */
    void sendAuthResult(int code, String msg) {
        AuthInfo auth = AuthManager.getInstance().getAuthInfo(apkId);
        if (authCallback != null) {
            authCallback.respond(JsonUtils.toJson(new Result(code, auth, msg)));
            authCallback = null;
        }
        loadingDialog.dismiss();
    }

    /**
     * Completes the auth and profile steps driven by AuthManager and answers the parked page
     * callbacks.
     */
    private CallbackHandler authEventHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onAuth(LoginCode loginCode) {
            Logger.debug(WebActivity.this, "onAuth data = " + loginCode, new Object[0]);
            if (loginCode.isSucc()) {
                sendAuthResult(1, null);
            } else {
                Toast.makeText(WebActivity.this, loginCode.getMessage(), 0).show();
                // Any failed authorize gives code 2 and shows the server's message as a toast.
                sendAuthResult(2, "授权访问服务器信息失败[auth]");
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onProfile(boolean succ, ProfileInfo profileInfo) {
            Logger.debug(WebActivity.this, "onProfile profileInfo = " + profileInfo, new Object[0]);
            if (succ) {
                if (profileInfo != null) {
                    if (profileCallback != null) {
                        profileCallback.respond(JsonUtils.toJson(new Result(1, profileInfo, null)));
                        profileCallback = null;
                    }
                } else {
                    if (profileCallback != null) {
                        profileCallback.respond(JsonUtils.toJson(new Result(
                                5, profileInfo, "获取用户信息失败[info=null]")));
                        profileCallback = null;
                    }
                }
            } else {
                if (profileCallback != null) {
                    profileCallback.respond(JsonUtils.toJson(new Result(5, profileInfo, "获取用户信息失败[server]")));
                    profileCallback = null;
                }
                Toast.makeText(WebActivity.this, "获取用户信息失败", 0).show();
            }
        }
    };

    /**
     * Handles AccountModule replies: message 617 carries the temporary key, message 613 a new
     * login session.
     */
    private CallbackHandler loginEventHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 617)
        public void onAuth(TempKeyInfo authInfo, String msg) {
            Logger.debug(WebActivity.this, "onAuth authInfo = " + authInfo, new Object[0]);
            if (authInfo != null && authInfo.isSucc()) {
                // The numeric uuid becomes the openId and tmp_key the token for
                // AuthManager.authorize.
                loginWithToken(String.valueOf(authInfo.uuid), authInfo.tmp_key);
            } else {
                sendAuthResult(2, "授权访问服务器信息失败[tmp_key]");
                Toast.makeText(WebActivity.this, msg, 0).show();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 613)
        public void onRecvLogin(SessionInfo hllInfo, String msg) {
            // Only a successful login restarts the auth-info request; a failed login leaves
            // authCallback pending.
            if (hllInfo.isSucc()) {
                loadingDialog.showLoading(WebActivity.this, "登录服务器中...");
                AccountModule.getInstance().requestAuthInfo();
            }
        }
    };
}
