/*
 * Login screen that signs a user in by account and password, by phone number with a verification
 * code, or through QQ or WeChat authorization, and closes after a successful login. User input is
 * validated and handed to AccountModule or VCodeRequester, and results come back asynchronously:
 * account, code and WeChat results through handlers registered with EventNotifyCenter in onCreate
 * and removed in onDestroy, and QQ results through onActivityResult into the QQ listener. The
 * loginMode field decides whether the login button requests a code or submits a password, and
 * toggleLoginMode keeps the inputs, links, button text and layout constraints in step with it.
 * Every click routed through onClick is refused until the agreement box is checked, and that state
 * is persisted in AppPreferences.
 */
package com.welvavan.ui.account;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.SessionInfo;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.PhoneUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.TextLineRecyclers;
import com.welvavan.framework.base.utils.crypto.Md5Utils;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.vcode.VCodeRequester;
import com.welvavan.module.vcode.VCodeResult;
import com.welvavan.module.weixin.WXAuthRequester;
import com.welvavan.module.weixin.WXEventCodes;
import com.welvavan.module.weixin.WXTokenInfo;
import com.welvavan.service.WXShareManager;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.dialog.CaptchaDialog;
import com.welvavan.widget.dialog.message.ThreeChoiceDialog;
import com.welvavan.widget.textview.IconEditText;
import com.welvavan.widget.textview.SimpleTextWatcher;
import com.welvavan.widget.textview.spannable.SpannableUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 登录页面
 * 支持账号+密码、手机号+验证码、QQ、微信四种登录方式
 */
public class LoginActivity extends HTBaseActivity implements View.OnClickListener {

    /**
     * Used as the log tag and also as the request tag passed to VCodeRequester.sendVCode, which
     * LoginCallback.onVCode matches so that only this screen's code results are handled.
     */
    private static final String TAG = "LoginActivity";

    // 登录模式
    private static final int MODE_PASSWORD = 0;   // 账号+密码
    /**
     * The two modes are 0 and 1 so that toggleLoginMode can flip between them with 1 - loginMode;
     * other values would break that arithmetic.
     */
    private static final int MODE_VCODE = 1;      // 手机号+验证码

    /**
     * Bundle keys written in onSaveInstanceState and read back in onRestoreInstanceState.
     */
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PASSWORD = "password";

    /**
     * Passed to Tencent.createInstance the first time a QQ login is started.
     */
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * Created lazily in loginByQQ, so it stays null until the first QQ tap; handleQqToken checks
     * for null before storing the token on it.
     */
    private Tencent tencent;

    /**
     * Gap between the login button and whichever link sits above it, converted to pixels with
     * DensityUtils when toggleLoginMode rebuilds the constraints.
     */
    private static final int BUTTON_MARGIN_DP = 25;
    /**
     * Start and end offsets of the coloured, clickable range inside the login_forget_password
     * text; they must be kept in step with that string's wording.
     */
    private static final int SPAN_FORGOT_START = 6;
    private static final int SPAN_FORGOT_END = 10;
    /**
     * Three ranges inside the login_tv_agreement text, each coloured and linked to one document in
     * setupLinks; editing the string shifts them and requires new offsets.
     */
    private static final int SPAN_AGREE1_START = 6;
    private static final int SPAN_AGREE1_END = 16;
    private static final int SPAN_AGREE2_START = 17;
    private static final int SPAN_AGREE2_END = 21;
    private static final int SPAN_AGREE3_START = 22;
    private static final int SPAN_AGREE3_END = 34;

    /**
     * These handlers are registered with EventNotifyCenter in onCreate and removed in onDestroy;
     * they hold the activity only weakly.
     */
    private CallbackHandler loginCallback = new LoginCallback(this);
    private CallbackHandler wechatCallback = new WeChatCallback(this);
    /**
     * One listener instance serves every QQ login attempt and also receives the results forwarded
     * from onActivityResult.
     */
    private QQLoginListener qqListener = new QQLoginListener(this);

    /**
     * At most one captcha dialog is kept: sendVoiceCode dismisses the previous one before creating
     * another, and onDestroy dismisses and clears it.
     */
    private CaptchaDialog captchaDialog;

    // State
    private int loginMode = MODE_PASSWORD;
    /**
     * Set to 0 by the login button and to 1 by the voice-code dialog, then sent as the last
     * argument of sendVCode; it is read when the captcha succeeds, not when the dialog opens.
     */
    private int voiceVerifyFlag = 0;
    /**
     * Set when a captcha success starts a code request and cleared in onVCodeResult, so repeated
     * captcha successes send only one request at a time.
     */
    private boolean vcodeSending = false;
    /**
     * Mirrors the persisted agreement preference and gates every click handled by onClick.
     */
    private boolean agreementChecked = false;

    // Views
    private ConstraintLayout loginLayout;
    private ImageView closeIcon;
    private ImageView logoIcon;
    private TextView appNameText;
    private IconEditText accountInput;
    private IconEditText passwordInput;
    /**
     * forgotText and voiceCodeText occupy the same slot above the login button; toggleLoginMode
     * keeps exactly one of them visible.
     */
    private TextView forgotText;
    private TextView voiceCodeText;
    private TextView loginButton;
    private TextView switchModeText;
    private ImageView qqLoginIcon;
    private ImageView wechatLoginIcon;
    private TextView agreementText;
    private ImageView agreementCheckIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Registered before init so no event is missed; both handlers must be removed in
        // onDestroy.
        EventNotifyCenter.add(TopicEvents.class, loginCallback);
        EventNotifyCenter.add(WXEventCodes.class, wechatCallback);

        init();
    }

    /**
     * findViews must run before anything that touches views, and listeners are bound last, so the
     * account prefill in initContent does not pass through updateLoginButton.
     */
    private void init() {
        this.initState();
        this.findViews();
        this.initContent();
        this.bindListeners();
    }

    private void initState() {
    }

    private void findViews() {
        loginLayout = (ConstraintLayout) this.findViewById(R.id.login_cl_login);
        closeIcon = (ImageView) this.findViewById(R.id.login_iv_close);
        logoIcon = (ImageView) this.findViewById(R.id.login_iv_logo);
        appNameText = (TextView) this.findViewById(R.id.login_tv_app_name);
        accountInput = (IconEditText) this.findViewById(R.id.login_et_account);
        passwordInput = (IconEditText) this.findViewById(R.id.login_et_password);
        forgotText = (TextView) this.findViewById(R.id.login_tv_forgot);
        voiceCodeText = (TextView) this.findViewById(R.id.login_tv_voice_code);
        loginButton = (TextView) this.findViewById(R.id.login_tv_login);
        switchModeText = (TextView) this.findViewById(R.id.login_tv_switch);
        qqLoginIcon = (ImageView) this.findViewById(R.id.login_iv_qq_login);
        wechatLoginIcon = (ImageView) this.findViewById(R.id.login_iv_wechat_login);
        agreementText = (TextView) this.findViewById(R.id.login_tv_agreement);
        agreementCheckIcon = (ImageView) this.findViewById(R.id.login_iv_agreement_check);
    }

    private void initContent() {
        this.setTitleBarVisible(false);
        // Prefills the last saved login account from preferences.
        String account = AppPreferences.getInstance().getLoginAccount();
        accountInput.setText(account);
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());
        // The clear icon has to be shown by hand here because the text watcher that normally
        // toggles it is not bound yet.
        if (!StringUtils.isEmpty(account)) {
            accountInput.setRightIconVisible(true);
        }
        // Chooses the logo theme attribute by app type, then resolves it against the current
        // theme.
        int logoAttr = ActivityLauncher.isToolApp() ? R.attr.drawableToolLogo
                : R.attr.drawableFloorLogo;
        logoIcon.setImageDrawable(ThemeUtils.getDrawable(this, logoAttr));
        this.applyNightTheme();
        this.setupLinks();
        // Runs after applyNightTheme, so the agreement icon set there is replaced here; the call
        // also writes the value back to preferences.
        this.setAgreementChecked(AppPreferences.getInstance().isAgreementChecked());
    }

    /**
     * The forgot-password span uses the activity itself as its click listener, so it goes through
     * onClick and its agreement gate and is routed by forgotText's id.
     */
    private void setupLinks() {
        // forget password
        SpannableUtils.create(forgotText, getString(R.string.login_forget_password))
                .colorSpan(SPAN_FORGOT_START, SPAN_FORGOT_END, getResources().getColor(R.color.login_btn_bg_normal))
                .clickSpan(SPAN_FORGOT_START, SPAN_FORGOT_END, this)
                .done();

        // agreement text
        int agreementColor = Color.parseColor("#19D469");
        // These spans use ProtocolLinkListener rather than onClick, so the documents can be opened
        // before the agreement is checked.
        SpannableUtils.create(agreementText, getString(R.string.login_tv_agreement))
                .colorSpan(SPAN_AGREE1_START, SPAN_AGREE1_END, agreementColor)
                .colorSpan(SPAN_AGREE2_START, SPAN_AGREE2_END, agreementColor)
                .colorSpan(SPAN_AGREE3_START, SPAN_AGREE3_END, agreementColor)
                .clickSpan(SPAN_AGREE1_START, SPAN_AGREE1_END,
                        new ProtocolLinkListener("https://www.portal.example/protocol/protocol_users.html",
                                getString(R.string.login_service_protocol)))
                .clickSpan(SPAN_AGREE2_START, SPAN_AGREE2_END,
                        new ProtocolLinkListener("https://www.portal.example/protocol/protection_guidelines.html",
                                getString(R.string.login_privacy_policy)))
                .clickSpan(SPAN_AGREE3_START, SPAN_AGREE3_END,
                        new ProtocolLinkListener("http://www.portal.example/protocol/protocol_license.html",
                                getString(R.string.login_game_service_license)))
                .done();
    }

    /**
     * Returns early in day mode, leaving the layout's own styling; only the non-day branch
     * recolors views, icons and backgrounds.
     */
    private void applyNightTheme() {
        if (ThemeUtils.isDayMode()) {
            return;
        }
        closeIcon.setImageResource(R.drawable.ic_login_close_night);
        appNameText.setTextColor(getResources().getColor(R.color.login_primary_text_night));
        accountInput.setTextColor(getResources().getColor(R.color.login_input_text_night));
        passwordInput.setTextColor(getResources().getColor(R.color.login_input_text_night));
        accountInput.setHintTextColor(getResources().getColor(R.color.login_input_hint_night));
        passwordInput.setHintTextColor(getResources().getColor(R.color.login_input_hint_night));
        accountInput.setRightIconRes(R.drawable.ic_login_clear_night);
        passwordInput.setRightIconRes(R.drawable.ic_login_clear_night);
        accountInput.setBackgroundResource(R.drawable.sl_login_input_night);
        passwordInput.setBackgroundResource(R.drawable.sl_login_input_night);
        switchModeText.setTextColor(getResources().getColor(R.color.login_btn_bg_normal_night));
        agreementText.setTextColor(Color.parseColor("#969696"));
        loginButton.setBackgroundResource(R.drawable.sl_login_btn_night);
        agreementCheckIcon.setImageResource(
                ThemeUtils.isNightMode() ? R.drawable.login_ic_uncheck_night : R.drawable.login_ic_uncheck);

        // The separator views are looked up only here, since nothing else in the screen changes
        // them.
        View split1 = this.findViewById(R.id.login_view_other_split1);
        View split2 = this.findViewById(R.id.login_view_other_split2);
        split1.setBackgroundColor(Color.parseColor("#646464"));
        split2.setBackgroundColor(Color.parseColor("#646464"));
    }

    /**
     * Picks one of four icons from the checked state and night mode, then persists the choice so
     * the box keeps its state on the next launch.
     */
    private void setAgreementChecked(boolean checked) {
        agreementChecked = checked;
        int res;
        if (agreementChecked) {
            res = ThemeUtils.isNightMode() ? R.drawable.login_ic_check_night : R.drawable.login_ic_check;
        } else {
            res = ThemeUtils.isNightMode() ? R.drawable.login_ic_uncheck_night : R.drawable.login_ic_uncheck;
        }
        agreementCheckIcon.setImageResource(res);
        AppPreferences.getInstance().setAgreementChecked(checked);
    }

    /**
     * The close and agreement icons get their own listeners, so they work while the agreement is
     * unchecked; every other button goes through onClick.
     */
    private void bindListeners() {
        // close icon
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // input listeners
        this.bindInputListeners();

        // switch mode
        switchModeText.setOnClickListener(this);

        // voice verify
        voiceCodeText.setOnClickListener(this);

        // login button
        loginButton.setOnClickListener(this);

        // QQ login
        qqLoginIcon.setOnClickListener(this);

        // WeChat login
        wechatLoginIcon.setOnClickListener(this);

        // Agreement check
        agreementCheckIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAgreementChecked(!agreementChecked);
            }
        });
    }

    /**
     * One watcher is shared by both fields, so any edit to either re-evaluates the button and both
     * clear icons.
     */
    private void bindInputListeners() {
        TextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
            }
        };
        accountInput.addTextChangedListener(watcher);
        passwordInput.addTextChangedListener(watcher);

        // clear buttons
        accountInput.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountInput.setText("");
                accountInput.requestFocus();
            }
        });

        passwordInput.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
                passwordInput.requestFocus();
            }
        });
    }

    /**
     * In code mode only the account field is required; in password mode both are. For example,
     * account "a" with an empty password enables the button in code mode but disables it in
     * password mode.
     */
    private void updateLoginButton() {
        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();

        boolean enable;
        if (loginMode == MODE_VCODE) {
            enable = !StringUtils.isEmpty(account);
        } else {
            enable = !StringUtils.isEmpty(account) && !StringUtils.isEmpty(password);
        }

        if (enable) {
            loginButton.setTextColor(getResources().getColor(R.color.login_btn_text_enable));
            loginButton.setEnabled(true);
        } else {
            loginButton.setTextColor(getResources().getColor(R.color.login_btn_text_disable));
            loginButton.setEnabled(false);
        }

        // Each clear icon is shown only while its field has text.
        accountInput.setRightIconVisible(!StringUtils.isEmpty(account));
        passwordInput.setRightIconVisible(!StringUtils.isEmpty(password));
    }

    /**
     * When an account is already filled in password mode, focus goes to the password with the
     * cursor at its end; otherwise the account field gets focus.
     */
    @Override
    public void onResume() {
        super.onResume();
        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();

        if (!StringUtils.isEmpty(account) && loginMode == MODE_PASSWORD) {
            passwordInput.requestFocus();
            passwordInput.setSelection(password.length());
        } else {
            accountInput.requestFocus();
            accountInput.setSelection(account.length());
        }
    }

    /**
     * Removing the handlers stops later login or WeChat events from reaching a destroyed screen,
     * and the captcha dialog is dismissed so its window does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(loginCallback);
        EventNotifyCenter.remove(wechatCallback);

        if (captchaDialog != null) {
            captchaDialog.dismiss();
            captchaDialog = null;
        }

        TextLineRecyclers.TextLineRecycler.recycle();
    }

    /**
     * The existing check lets through only the QQ flow's results; everything else is left to the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request codes used by the QQ SDK login flow
        if (requestCode == 11101 || requestCode == 10102) {
            // Loading is hidden whenever the QQ flow returns; handleQqToken shows it again only
            // when it goes on to call loginWithQQ.
            this.setLoadingVisible(false);
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    /**
     * Saves the raw text of both fields; loginMode is not saved, so a recreated screen starts
     * again in password mode.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_ACCOUNT, accountInput.getText().toString());
        outState.putString(KEY_PASSWORD, passwordInput.getText().toString());
    }

    /**
     * Runs after onCreate, so non-empty saved text overrides the account prefilled from
     * preferences, and because the watchers are bound by then, each setText also updates the
     * button state.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String account = savedInstanceState.getString(KEY_ACCOUNT);
        String password = savedInstanceState.getString(KEY_PASSWORD);
        if (!StringUtils.isEmpty(account)) {
            accountInput.setText(account);
        }
        if (!StringUtils.isEmpty(password)) {
            passwordInput.setText(password);
        }
    }

    /**
     * Sets the background of the content view from the theme's default background attribute.
     */
    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);
        builder.setBackgroundAttr(android.R.id.content, R.attr.backgroundDefault);
    }

    // ========== Click Handlers ==========

    @Override
    public void onClick(View v) {
        // Every button routed here, including the mode switch and forgot-password link, is blocked
        // with a toast until the agreement is checked.
        if (!agreementChecked) {
            ToastUtil.showShortToast("请勾选“已阅读并同意星辰用户及服务协议、隐私政策、星辰游戏许可及服务协议”");
            return;
        }

        // Dispatch is by view id, so each listener registration in bindListeners and setupLinks
        // must point at this method for its branch to run.
        if (v.getId() == switchModeText.getId()) {
            toggleLoginMode();
        } else if (v.getId() == voiceCodeText.getId()) {
            showVoiceVerifyDialog();
        } else if (v.getId() == loginButton.getId()) {
            // The plain login button always clears the voice flag, so a code request it starts
            // uses 0 even after an earlier voice request.
            voiceVerifyFlag = 0;
            submitLogin();
        } else if (v.getId() == qqLoginIcon.getId()) {
            loginByQQ();
            StatisticsManager.getInstance().sendEvent("click_qq_login");
        } else if (v.getId() == wechatLoginIcon.getId()) {
            loginByWeChat();
        } else if (v.getId() == forgotText.getId()) {
            // Opens the account-verification screen with a forgot-password title and the fixed
            // arguments shown.
            ActivityLauncher.openVerifyAccountOption(this, "忘记密码", null, null, 4);
            StatisticsManager.getInstance().sendEvent("click_forget_password");
        }
    }

    private void toggleLoginMode() {
        // Flips 0 to 1 and 1 to 0; for example, from password mode (0) it moves to code mode (1).
        loginMode = 1 - loginMode;
        boolean isVCodeMode = loginMode == MODE_VCODE;

        // Update UI
        if (isVCodeMode) {
            loginButton.setText(getString(R.string.login_by_vcode));
            switchModeText.setText(getString(R.string.login_by_pwd));
            // INVISIBLE rather than GONE keeps the field's space in the layout, so views
            // constrained to it do not move.
            passwordInput.setVisibility(View.INVISIBLE);
            accountInput.requestFocus();
            accountInput.setHint(R.string.login_by_vcode_hint);
            accountInput.setSelection(accountInput.getText().length());
        } else {
            loginButton.setText(getString(R.string.login));
            switchModeText.setText(getString(R.string.login_by_vcode_for_switch_btn));
            passwordInput.setVisibility(View.VISIBLE);
            // With an empty account the user starts there; otherwise focus moves to the password
            // with the cursor at its end.
            if (accountInput.getText().length() == 0) {
                accountInput.requestFocus();
            } else {
                passwordInput.requestFocus();
                passwordInput.setSelection(passwordInput.getText().length());
            }
            accountInput.setHint(R.string.login_account_hint);
        }

        // Update bottom links
        forgotText.setVisibility(isVCodeMode ? View.INVISIBLE : View.VISIBLE);
        // Only one of the two links is visible at a time, matching the view the login button is
        // re-anchored to below.
        voiceCodeText.setVisibility(isVCodeMode ? View.VISIBLE : View.INVISIBLE);

        // Update button state
        updateLoginButton();

        // Update constraint margin for login button
        ConstraintSet cs = new ConstraintSet();
        // Cloning copies all existing constraints, so only the login button's top anchor is
        // changed and the rest of the layout stays as inflated.
        cs.clone(loginLayout);
        if (loginMode == MODE_VCODE) {
            // In code mode the button hangs below the voice-code link, in password mode below the
            // forgot link, in both cases with the same converted margin.
            cs.connect(R.id.login_tv_login, ConstraintSet.TOP, R.id.login_tv_voice_code, ConstraintSet.BOTTOM,
                    DensityUtils.dipToPx(BUTTON_MARGIN_DP));
        } else {
            cs.connect(R.id.login_tv_login, ConstraintSet.TOP, R.id.login_tv_forgot, ConstraintSet.BOTTOM,
                    DensityUtils.dipToPx(BUTTON_MARGIN_DP));
        }
        // Applying the set to the layout is what actually moves the button; without it the connect
        // calls have no effect.
        cs.applyTo(loginLayout);
    }

    /**
     * Reachable only in code mode, where voiceCodeText is visible; confirming sets the flag to 1,
     * so submitLogin goes to sendVoiceCode with that flag.
     */
    private void showVoiceVerifyDialog() {
        String title = getString(R.string.login_voice_verify_title);
        String message = getString(R.string.login_voice_verify_msg);
        String positiveText = getString(R.string.login_voice_verify_confirm);
        String negativeText = getString(R.string.login_voice_verify_cancel);

        showConfirmDialog(title, message, positiveText, negativeText, new Runnable() {
            @Override
            public void run() {
                voiceVerifyFlag = 1;
                submitLogin();
            }
        });
    }

    /**
     * Variant with no action on the negative choice.
     */
    private void showConfirmDialog(String title, String message, String positiveText, String negativeText,
                                   final Runnable onPositive) {
        showConfirmDialogWithCancel(title, message, positiveText, negativeText, onPositive, null);
    }

    /**
     * Left is the negative choice and right the positive one, the center choice does nothing, and
     * both used choices dismiss first; onPositive is run without a null check, so callers must
     * supply one.
     */
    private void showConfirmDialogWithCancel(String title, String message, String positiveText, String negativeText,
                                             final Runnable onPositive, final Runnable onNegative) {
        final ThreeChoiceDialog dialog = new ThreeChoiceDialog(this);
        dialog.setTitleText(title);
        dialog.setTitleColor(ThemeUtils.getColor(this, R.attr.textColorDialogTitle));
        dialog.setMessage(message);
        dialog.setLeftChoiceText(negativeText);
        dialog.setLeftChoiceColor(Color.parseColor("#969696"));
        dialog.setRightChoiceText(positiveText);
        dialog.setRightChoiceColor(ThemeUtils.getColor(this, R.attr.textColorDialogTitle));
        dialog.setCallback(new ThreeChoiceDialog.ChoiceCallback() {
            @Override
            public void onLeftChoice() {
                dialog.dismiss();
                if (onNegative != null) {
                    onNegative.run();
                }
            }

            @Override
            public void onCenterChoice() {
            }

            @Override
            public void onRightChoice() {
                dialog.dismiss();
                onPositive.run();
            }
        });
        dialog.showDialog();
    }

    // ========== Login Methods ==========

    private void submitLogin() {
        // The same button either requests a code or submits the password, depending on the current
        // mode.
        if (loginMode == MODE_VCODE) {
            sendVoiceCode();
        } else {
            loginByPassword();
        }
    }

    /**
     * Checks run in order (empty account, account format, empty password), and the first failure
     * shows its toast and stops.
     */
    private void loginByPassword() {
        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();

        if (StringUtils.isEmpty(account)) {
            ToastUtil.show(R.string.login_err_empty_account);
            return;
        }
        // The format check and the login call use the trimmed account, while the emptiness check
        // above uses the raw text.
        if (!(PhoneUtils.isEmail(account.trim()) || PhoneUtils.isPhoneNumber(account.trim()))) {
            ToastUtil.show(R.string.login_err_illegal_account);
            return;
        }
        // Only an empty password is rejected; a password made of spaces passes.
        if (password.length() < 1) {
            ToastUtil.show(R.string.login_err_empty_password);
            return;
        }
        this.setLoadingVisible(true);
        // The account is sent trimmed and the password as its MD5 hash; the outcome arrives later
        // through LoginCallback.onLogin.
        AccountModule.getInstance().login(account.trim(), Md5Utils.md5(password));
    }

    /**
     * Validates the phone number, then shows a captcha; only a captcha success sends the code
     * request.
     */
    private void sendVoiceCode() {
        final String phone = accountInput.getText().toString();

        if (StringUtils.isEmpty(phone)) {
            accountInput.requestFocus();
            accountInput.setSelection(phone.length());
            ToastUtil.show(R.string.login_err_empty_phone);
            return;
        }
        // Unlike loginByPassword, the phone number is checked without trimming.
        if (!PhoneUtils.isPhoneNumber(phone)) {
            accountInput.requestFocus();
            accountInput.setSelection(phone.length());
            ToastUtil.show(R.string.login_err_illegal_phone);
            return;
        }

        // Dismisses any earlier captcha dialog so only the newest one remains open.
        if (captchaDialog != null) {
            captchaDialog.dismiss();
        }

        captchaDialog = new CaptchaDialog(this, new CaptchaDialog.CaptchaCallback() {
            @Override
            public void onSuccess(String ticket, String randStr) {
                // The vcodeSending guard drops further successes until onVCodeResult clears it.
                if (!vcodeSending) {
                    vcodeSending = true;
                    setLoadingVisible(true);
                    // The TAG argument lets onVCode pick this request's result; the captcha ticket
                    // and random string come from this callback and voiceVerifyFlag from the field
                    // at this moment.
                    VCodeRequester.sendVCode(TAG, phone, ticket, randStr, 1, voiceVerifyFlag);
                    captchaDialog.dismiss();
                }
            }

            @Override
            public void onFailure() {
                // A failed captcha closes the dialog without any message.
                captchaDialog.dismiss();
            }

            @Override
            public void onError(String msg) {
                // A load error only shows a toast and logs; the dialog is left open.
                ToastUtil.show(R.string.login_captcha_load_failed);
                Logger.e(TAG, "onVerifyError: " + msg);
            }
        });
        captchaDialog.show();
    }

    /**
     * Starts the QQ login flow; its result returns through onActivityResult and qqListener.
     */
    private void loginByQQ() {
        if (tencent == null) {
            // The instance is built once with the application context and then reused for later
            // attempts.
            tencent = Tencent.createInstance(QQ_APP_ID, AppConfig.getInstance().getAppContext());
        }
        // Logging out an existing valid session makes each tap run a fresh authorization.
        if (tencent.isSessionValid()) {
            tencent.logout(this);
        }
        this.setLoadingVisible(true);
        // Loading is shown before the SDK takes over; onActivityResult or the listener hides it
        // again.
        tencent.login(this, "all", qqListener);
    }

    /**
     * Only sends the authorization request; a non-zero return shows the manager's error text, and
     * success continues later in WeChatCallback.
     */
    private void loginByWeChat() {
        int error = WXShareManager.getInstance().sendAuthRequest();
        if (error != 0) {
            ToastUtil.showShortToast(WXShareManager.getInstance().getErrorMessage(error));
        }
    }

    // ========== Callbacks ==========

    private static class LoginCallback extends CallbackHandler {
        /**
         * Holds the activity weakly so the registration with EventNotifyCenter does not keep a
         * finished screen alive; each handler checks the reference before use.
         */
        private WeakReference<LoginActivity> activityRef;

        private LoginCallback(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Handles the login result for every login route, including QQ and WeChat.
         */
        @EventNotifyCenter.MessageHandler(message = 613)
        public void onLogin(SessionInfo info, String msg) {
            if (activityRef.get() != null) {
                activityRef.get().onLoginResult(info, msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4097)
        public void onVCode(String tag, boolean succ, String msg, String category, int status, int subStatus,
                            VCodeResult result) {
            // Ignores code results whose tag is not this screen's TAG, such as requests started
            // elsewhere.
            if (activityRef.get() != null && tag.equals(TAG)) {
                activityRef.get().onVCodeResult(succ, msg, category, status, subStatus, result);
            }
        }
    }

    /**
     * Routes the WeChat authorization response and the token result to the activity, with the same
     * weak-reference check.
     */
    private static class WeChatCallback extends CallbackHandler {
        private WeakReference<LoginActivity> activityRef;

        private WeChatCallback(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onWXLoginAuth(BaseResp resp) {
            if (activityRef.get() != null) {
                activityRef.get().onWeChatAuthResp(resp);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 513)
        public void onWXAccessToken(boolean succ, String msg, WXTokenInfo tokenInfo) {
            if (activityRef.get() != null) {
                activityRef.get().onWeChatTokenResult(succ, msg, tokenInfo);
            }
        }
    }

    /**
     * The response is cast to SendAuth.Resp; only errCode 0 goes on to the token request, any
     * other code is ignored without a message.
     */
    private void onWeChatAuthResp(BaseResp resp) {
        SendAuth.Resp req = (SendAuth.Resp) resp;
        if (req.errCode == 0) {
            this.setLoadingVisible(true);
            WXAuthRequester.requestAccessToken(req.code);
        }
    }

    /**
     * On success the open id, access token and union id go to loginWithWeChat, and loading stays
     * visible until onLoginResult; on failure loading is hidden and the message shown.
     */
    private void onWeChatTokenResult(boolean succ, String msg, WXTokenInfo tokenInfo) {
        if (succ) {
            AccountModule.getInstance().loginWithWeChat(tokenInfo.getOpenId(), tokenInfo.getAccessToken(), tokenInfo.getUnionId());
        } else {
            this.setLoadingVisible(false);
            ToastUtil.showShortToast(msg);
        }
    }

    /**
     * A null info means no session was returned, so only the message is shown; otherwise the
     * outcome depends on info.isSucc().
     */
    private void onLoginResult(SessionInfo info, String msg) {
        this.setLoadingVisible(false);
        if (info == null) {
            ToastUtil.showShortToast(msg);
            return;
        }
        if (info.isSucc()) {
            if (info.user.needCompleteUserInfo()) {
                showCompleteInfoDialog();
            } else {
                ToastUtil.show(R.string.login_succeed);
                this.finish();
            }
        } else {
            // In this case the method returns without any toast or dialog.
            if (info.isEnterBlackRoom()) {
                return;
            }
            // Code 1102 shows the password dialog, 1101 the no-account dialog, and any other code
            // gets its text from ErrorMessageUtils.
            if (info.code == 1102) {
                showPasswordErrorDialog();
            } else if (info.code == 1101) {
                showNoAccountDialog();
            } else {
                ToastUtil.showShortToast(ErrorMessageUtils.getErrorMessage(info.code, info.msg));
            }
        }
    }

    /**
     * Both choices finish the screen; only confirming also opens the home screen with the
     * arguments shown.
     */
    private void showCompleteInfoDialog() {
        String title = getString(R.string.login_complete_info_title);
        String msg = getString(R.string.login_complete_info_msg);
        String confirmText = getString(R.string.login_complete_info_confirm);
        String cancelText = getString(R.string.login_complete_info_cancel);

        showConfirmDialogWithCancel(title, msg, confirmText, cancelText,
                new Runnable() {
                    @Override
                    public void run() {
                        ActivityLauncher.openHomeWithRefresh(LoginActivity.this, 3, false);
                        finish();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
    }

    /**
     * Confirming calls toggleLoginMode, which flips the mode instead of setting it, so from
     * password mode it moves to code mode.
     */
    private void showPasswordErrorDialog() {
        String title = getString(R.string.login_err_pwd_title);
        String msg = getString(R.string.login_err_pwd_msg);
        String confirmText = getString(R.string.login_err_pwd_confirm);
        String cancelText = getString(R.string.cancel);

        showConfirmDialog(title, msg, confirmText, cancelText,
                new Runnable() {
                    @Override
                    public void run() {
                        toggleLoginMode();
                    }
                });
    }

    /**
     * Same pattern as the password dialog: confirming flips the login mode.
     */
    private void showNoAccountDialog() {
        String title = getString(R.string.login_no_account_title);
        String msg = getString(R.string.login_no_account_msg);
        String confirmText = getString(R.string.login_no_account_confirm);
        String cancelText = getString(R.string.cancel);

        showConfirmDialog(title, msg, confirmText, cancelText,
                new Runnable() {
                    @Override
                    public void run() {
                        toggleLoginMode();
                    }
                });
    }

    /**
     * Clears the loading indicator and the sending flag on every result, so a new code request can
     * follow even after a failure.
     */
    private void onVCodeResult(boolean succ, String msg, String category, int status, int subStatus,
                               VCodeResult result) {
        this.setLoadingVisible(false);
        vcodeSending = false;
        if (!succ) {
            ToastUtil.showShortToast(msg);
        } else {
            // countTime is divided by 1000 with integer truncation, so 60500 becomes 60.
            ActivityLauncher.openCodeVerify(this, category, result.countTime / 1000, status, subStatus);
        }
    }

    // ========== QQ Login Listener ==========

    private static class QQLoginListener implements IUiListener {
        /**
         * Holds the activity weakly and receives the QQ SDK callbacks forwarded from
         * onActivityResult.
         */
        private WeakReference<LoginActivity> activityRef;

        private QQLoginListener(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Loading is hidden first; a null or empty response shows the failure toast, and anything
         * else is treated as a JSONObject.
         */
        @Override
        public void onComplete(Object o) {
            if (activityRef.get() != null) {
                activityRef.get().setLoadingVisible(false);
                if (o == null) {
                    ToastUtil.show(R.string.login_qq_verify_failed);
                    return;
                }
                JSONObject jsonResponse = (JSONObject) o;
                if (jsonResponse.length() == 0) {
                    ToastUtil.show(R.string.login_qq_verify_failed);
                    return;
                }
                handleQqToken((JSONObject) o);
            }
        }

        /**
         * getString throws when a key is missing, which is caught and logged; keys read after the
         * failing one stay null, so, for example, a missing expires_in leaves expires and openId
         * null and leads to the failure toast.
         */
        private void handleQqToken(JSONObject values) {
            if (activityRef.get() != null) {
                LoginActivity activity = activityRef.get();
                String token = null;
                String expires = null;
                String openId = null;
                try {
                    token = values.getString("access_token");
                    expires = values.getString("expires_in");
                    openId = values.getString("openid");
                } catch (Exception e) {
                    Logger.e(TAG, e.toString());
                }
                // All three values must be non-empty and the Tencent instance present before they
                // are stored on it and loginWithQQ is called, with loading shown again until
                // onLoginResult.
                if (activity.tencent != null && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                        && !TextUtils.isEmpty(openId)) {
                    activity.tencent.setAccessToken(token, expires);
                    activity.tencent.setOpenId(openId);
                    activity.setLoadingVisible(true);
                    AccountModule.getInstance().loginWithQQ(openId, token);
                } else {
                    ToastUtil.show(R.string.login_qq_verify_failed);
                }
            }
        }

        /**
         * Logs the SDK error details and only hides loading; no message is shown to the user.
         */
        @Override
        public void onError(UiError uiError) {
            Logger.e(TAG, "QQLoginListener onError code " + uiError.errorCode + ", msg " + uiError.errorMessage
                    + ", detail " + uiError.errorDetail);
            if (activityRef.get() != null) {
                activityRef.get().setLoadingVisible(false);
            }
        }

        /**
         * A cancelled QQ login is logged and loading hidden, with no message.
         */
        @Override
        public void onCancel() {
            Logger.e(TAG, "QQLoginListener onCancel");
            if (activityRef.get() != null) {
                activityRef.get().setLoadingVisible(false);
            }
        }

        @Override
        public void onWarning(int i) {
        }
    }

    // ========== Protocol URL Click Listener ==========

    private class ProtocolLinkListener implements View.OnClickListener {
        /**
         * A non-static inner class so that it can pass LoginActivity.this to openBrowser together
         * with the document's url and title.
         */
        private String url;
        private String title;

        private ProtocolLinkListener(String url, String title) {
            this.url = url;
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            ActivityLauncher.openBrowser(LoginActivity.this, url, title);
        }
    }
}
