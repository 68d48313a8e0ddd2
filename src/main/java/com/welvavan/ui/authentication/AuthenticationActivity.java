/*
 * Drives the real-name identity screen, which has two modes chosen by isAuthentication: a
 * read-only view of the identity already held by IdentityStore, and an entry form for a name and
 * an identity number. Setup runs in a fixed order: intent extras, view lookup, styling and layout,
 * then listeners. Submitting validates the form, shows loading and hands the data to
 * ResourceRequester; the result arrives through callbackHandler, registered with EventNotifyCenter
 * in onCreate and removed in onDestroy. In read-only mode the confirm button does not submit; it
 * switches the screen into the entry form.
 */
package com.welvavan.ui.authentication;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.app.R;
import com.welvavan.data.game.identity.AppAuthenticationSwitchInfo;
import com.welvavan.data.game.identity.IdentityInfo;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.login.IdentityStore;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.dialog.message.TitleDialog;
import com.welvavan.widget.textview.IconEditText;
import com.welvavan.widget.textview.SimpleTextWatcher;
import com.welvavan.widget.textview.spannable.SpannableUtils;

public class AuthenticationActivity extends HTBaseActivity {

    public static final String IS_AUTHENTICATION_EXTRA = "IS_AUTHENTICATION";

    /**
     * Character offsets into the agreement text view's own text: the color span runs from
     * colorSpanStart to spanEnd, the click span from urlSpanStart to spanEnd, so the color starts
     * one character before the clickable part.
     */
    public static final int spanEnd = 17;
    private static final int colorSpanStart = 7;
    private static final int urlSpanStart = 8;

    private TextView tvAgreement;
    private ImageView ivAgreementCheck;
    /**
     * Starts false each time the activity is created, and setupViews shows the unchecked icon to
     * match; submission in entry mode is refused until it is true.
     */
    private boolean agreementChecked = false;
    private Button btBack;
    private IconEditText etName;
    private IconEditText etIdentity;
    private TextView tvAffirmIdentity;
    private ConstraintLayout clAuthLayout;
    private LinearLayout llAlreadyAuth;
    private TextView tvAuthChanged;
    private TextView tvOtherCertificate;
    /**
     * Kept in a field so onDestroy can remove the same instance from both inputs.
     */
    private TextWatcher textWatcher;

    /**
     * True shows the stored identity read-only with locked inputs; false shows an empty, editable
     * form; updateViewState redraws the screen from it.
     */
    private boolean isAuthentication;

    private final CallbackHandler callbackHandler = new CallbackHandler() {

        // Closes this screen when that event is broadcast.
        @EventNotifyCenter.MessageHandler(message = 4660)
        public void onCloseSuperStratumPage() {
            AuthenticationActivity.this.finish();
        }

        @EventNotifyCenter.MessageHandler(message = 4648)
        public void onAttachIdentityInfo(boolean success, IdentityInfo info) {
            // Clears the loading state that submitAuthentication turned on before sending the
            // request.
            setLoadingVisible(false);
            if(success && info != null) {
                // Uses the server message when it is non-empty, otherwise a fixed success text.
                String mTip = StringUtils.isNotEmpty(info.msg) ? info.msg : "实名认证成功";
                ToastUtil.showShortToast(mTip);
                // Stores the new identity before broadcasting event 4101 and closing, so listeners
                // of that event can read it from IdentityStore.
                IdentityStore.getInstance().setIdentityInfo(info);
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4101);
                finish();
            } else{
                // A null info gives the generic network error; a non-null info with success false
                // shows its own message.
                showErrorDialog(info != null ? info.msg : getString(R.string.network_error_and_try));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        setTitleBarVisible(false);
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        // A restored value is written back into the intent because init calls readIntentExtras,
        // which reloads isAuthentication from the intent; without this the mode from the original
        // launch would overwrite the restored one.
        if (savedInstanceState != null) {
            isAuthentication = savedInstanceState.getBoolean(IS_AUTHENTICATION_EXTRA);
            if (getIntent() != null) {
                getIntent().putExtra(IS_AUTHENTICATION_EXTRA, isAuthentication);
            }
        }
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_AUTHENTICATION_EXTRA, isAuthentication);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        etName.removeTextChangedListener(textWatcher);
        etIdentity.removeTextChangedListener(textWatcher);
        // Paired with the add in onCreate, so the event center stops delivering messages to this
        // destroyed activity.
        EventNotifyCenter.remove(callbackHandler);
    }

    private void init() {
        // initViews must run before setupViews and setupListeners, which use the fields it fills;
        // setupViews runs before any text watcher is attached.
        readIntentExtras();
        initViews();
        setupViews();
        setupListeners();
    }

    private void submitIdentity(String name, String identity) {
        // Does not wait for a reply; the loading state set before this call is cleared only in
        // onAttachIdentityInfo.
        ResourceRequester rr = ResourceRequester.getInstance();
        rr.requestAttachIdentityInfo(name, identity);
    }

    private void setupListeners() {
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Closes the screen first, then opens the home first tab only when
                // shouldReturnHome is set.
                if (shouldReturnHome) {
                    ActivityLauncher.openHomeFirstTab(AuthenticationActivity.this);
                }
            }
        });

        ivAgreementCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAgreementChecked(!agreementChecked);
            }
        });

        tvAffirmIdentity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In read-only mode the button acts as a switch to the entry form; it never
                // submits from that state.
                if (isAuthentication) {
                    // Cleared before updateViewState so its branch for the entry form runs, and so
                    // the text watcher reacts when that branch empties the fields.
                    isAuthentication = false;
                    updateViewState();
                    return;
                }
                if (!agreementChecked) {
                    ToastUtil.showShortToast("请勾选“已阅读并同意示例应用用户及服务协议、隐私政策”");
                    return;
                }
                submitAuthentication();
            }
        });

        // Skipped in read-only mode, so filling the fields from the stored identity does not
        // overwrite the button look or clear icons set by updateViewState.
        textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!isAuthentication) {
                    refreshSubmitState();
                }
            }
        };
        etName.addTextChangedListener(textWatcher);
        etIdentity.addTextChangedListener(textWatcher);

        // suppress the insertion menu while the fields show an existing authentication
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            etName.setCustomInsertionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Returning false stops the insertion action mode from starting, so the paste
                    // menu appears only in the entry form.
                    return !isAuthentication;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return !isAuthentication;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return !isAuthentication;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }
            });

            etIdentity.setCustomInsertionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return !isAuthentication;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return !isAuthentication;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return !isAuthentication;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }
            });
        }

        etName.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the text watcher, which then hides this clear icon and
                // disables the confirm button.
                etName.setText("");
                etName.requestFocus();
            }
        });
        etIdentity.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etIdentity.setText("");
                etIdentity.requestFocus();
            }
        });
    }

    private void submitAuthentication() {
        String name = etName.getText().toString();
        String identity = etIdentity.getText().toString();
        // Checks run in order name, empty number, number length, and stop at the first failure
        // with a toast.
        if (StringUtils.isEmpty(name)) {
            ToastUtil.show(R.string.identity_name_empty);
            return;
        }

        if (StringUtils.isEmpty(identity)) {
            ToastUtil.show(R.string.identity_number_empty);
            return;
        }

        // Only an upper bound is checked: 18 characters pass, 19 are rejected; any shorter
        // non-empty number reaches the server.
        if (identity.length() > 18) {
            ToastUtil.show(R.string.identity_number_amount);
            return;
        }

        // Loading is shown only after every check has passed.
        setLoadingVisible(true);
        submitIdentity(name, identity);
    }

    /**
     * Enables the confirm button only when both fields are non-empty; for example name "A" and an
     * empty number gives a disabled, grey button with the clear icon shown on the name field only.
     */
    private void refreshSubmitState() {
        String name = etName.getText().toString();
        String identity = etIdentity.getText().toString();
        if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(identity)) {
            tvAffirmIdentity.setTextColor(getResources().getColor(R.color.login_btn_text_enable));
            tvAffirmIdentity.setEnabled(true);
        } else {
            tvAffirmIdentity.setTextColor(getResources().getColor(R.color.login_btn_text_disable));
            tvAffirmIdentity.setEnabled(false);
        }
        etName.setRightIconVisible(!StringUtils.isEmpty(name));
        etIdentity.setRightIconVisible(!StringUtils.isEmpty(identity));
    }

    /**
     * Picks one of four icons from checked state and night mode, and saves the choice to
     * AppPreferences; nothing here reads that saved value back.
     */
    private void setAgreementChecked(boolean checked) {
        this.agreementChecked = checked;
        int drawableResId;
        if (agreementChecked) {
            drawableResId = ThemeUtils.isNightMode() ? R.drawable.login_ic_check_night : R.drawable.login_ic_check;
        } else {
            drawableResId = ThemeUtils.isNightMode() ? R.drawable.login_ic_uncheck_night : R.drawable.login_ic_uncheck;
        }
        ivAgreementCheck.setImageResource(drawableResId);
        AppPreferences.getInstance().setAgreementChecked(checked);
    }

    private void updateViewState() {
        IdentityInfo mIdentityInfo = IdentityStore.getInstance().getIdentityInfo();

        // The rounded background for the confirm button in read-only mode, built from the tertiary
        // text color.
        Drawable drawable = DrawableUtils.createSolidRoundRect(this, getResources().getColor(R.color.text_color_tertiary_new), 50);

        ConstraintSet cs = new ConstraintSet();
        // Cloned from the current layout, so any constraint not reset below keeps its present
        // value; in entry mode the introduction's top connection is left as it is.
        cs.clone(clAuthLayout);
        if (isAuthentication) {
            // Read-only mode moves the name field closer to the introduction (27 dp against 47 dp)
            // and pushes the button further below the number field (130 dp against 90 dp).
            cs.connect(R.id.auth_et_name, ConstraintSet.TOP, R.id.tv_authentication_info_introduce, ConstraintSet.BOTTOM, DensityUtils.dipToPx(27));
            cs.connect(R.id.tv_affirm_identity, ConstraintSet.TOP, R.id.auth_et_identity, ConstraintSet.BOTTOM, DensityUtils.dipToPx(130));
            cs.connect(R.id.tv_authentication_info_introduce, ConstraintSet.TOP, R.id.ll_already_auth, ConstraintSet.BOTTOM, DensityUtils.dipToPx(23));
        } else {
            cs.connect(R.id.auth_et_name, ConstraintSet.TOP, R.id.tv_authentication_info_introduce, ConstraintSet.BOTTOM, DensityUtils.dipToPx(47));
            cs.connect(R.id.tv_affirm_identity, ConstraintSet.TOP, R.id.auth_et_identity, ConstraintSet.BOTTOM, DensityUtils.dipToPx(90));
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Must be started before applyTo so the change between the two spacings is animated
            // instead of jumping.
            TransitionManager.beginDelayedTransition(clAuthLayout, new AutoTransition());
        }
        cs.applyTo(clAuthLayout);

        if (isAuthentication) {
            // With no stored identity the fields keep their current text and only lose
            // focusability.
            if (mIdentityInfo != null) {
                etName.setText(mIdentityInfo.userRealName);
                etIdentity.setText(mIdentityInfo.idCard);
                tvAuthChanged.setVisibility(View.INVISIBLE);
            }

            // Clearing both flags keeps the fields from taking focus or showing a keyboard, which
            // together with the action mode callbacks makes them read-only.
            etName.setFocusable(false);
            etName.setFocusableInTouchMode(false);
            etIdentity.setFocusable(false);
            etIdentity.setFocusableInTouchMode(false);
            tvAffirmIdentity.setVisibility(View.VISIBLE);
            tvAffirmIdentity.setBackgroundDrawable(drawable);
            tvAffirmIdentity.setTextColor(getResources().getColor(R.color.login_btn_text_enable));
        } else {
            etName.setFocusable(true);
            etName.setFocusableInTouchMode(true);
            etIdentity.setFocusable(true);
            etIdentity.setFocusableInTouchMode(true);

            // Empties the form when switching into entry mode, so the stored identity shown before
            // is not left in editable fields.
            etName.setText("");
            etIdentity.setText("");

            tvAffirmIdentity.setBackgroundResource(R.drawable.sl_login_btn_night);
            tvAffirmIdentity.setTextColor(getResources().getColor(R.color.login_btn_text_disable));
            // Starts disabled; the text watcher enables it once both fields have text.
            tvAffirmIdentity.setEnabled(false);
            tvAuthChanged.setVisibility(View.INVISIBLE);
        }

        // The agreement row and the other-certificate link appear only in entry mode, and the
        // already-verified block only in read-only mode, where GONE lets it drop out of the layout
        // entirely.
        tvAgreement.setVisibility(isAuthentication ? View.INVISIBLE : View.VISIBLE);
        ivAgreementCheck.setVisibility(isAuthentication ? View.INVISIBLE : View.VISIBLE);
        llAlreadyAuth.setVisibility(isAuthentication ? View.VISIBLE : View.GONE);
        tvOtherCertificate.setVisibility(isAuthentication ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The introduction shown at the top; initViews makes its last nine characters a link.
     */
    private String getAgreementText() {
        return "为响应国家出版的《防止未成年人沉迷网络游戏的通知》，你需要提供实名信息方可正常使用。" +
                "\n你的身份信息只会用于实名认证，不做其他用途。我们将严格保护你的个人信息安全。" +
                "\n如有问题请联系客服QQ：100200300";
    }

    private void setupViews() {
        SpannableUtils.create(tvAgreement, tvAgreement.getText())
                .colorSpan(colorSpanStart, spanEnd, getResources().getColor(R.color.background_btn_normal))
                .clickSpan(urlSpanStart, spanEnd, new UrlClickListener("https://www.portal.example/protocol/protection_guidelines.html", "用户隐私保护政策"))
                .done();

        SpannableUtils.create(tvOtherCertificate, tvOtherCertificate.getText())
                .colorSpan(38, tvOtherCertificate.getText().length(), getResources().getColor(R.color.thin_blue))
                .clickSpan(38, tvOtherCertificate.getText().length(), new AgreementClickListener())
                .done();

        // Shows the unchecked icon to match agreementChecked, which starts false.
        int drawableResId = ThemeUtils.isNightMode() ? R.drawable.login_ic_uncheck_night : R.drawable.login_ic_uncheck;
        ivAgreementCheck.setImageResource(drawableResId);

        llAlreadyAuth.setBackgroundDrawable(DrawableUtils.createSolidRoundRect(this, getResources().getColor(R.color.background_btn_normal), 10));

        // Theme colors are applied before updateViewState, which sets the button colors itself for
        // the current mode.
        applyNightTheme();
        updateViewState();
    }

    private void applyNightTheme() {
        // Day mode keeps the styling defined in the layout.
        if (!ThemeUtils.isDayMode()) {
            etName.setTextColor(getResources().getColor(R.color.login_input_text_night));
            etIdentity.setTextColor(getResources().getColor(R.color.login_input_text_night));
            etName.setHintTextColor(getResources().getColor(R.color.login_input_hint_night));
            etIdentity.setHintTextColor(getResources().getColor(R.color.login_input_hint_night));
            etName.setRightIconRes(R.drawable.ic_login_clear_night);
            etIdentity.setRightIconRes(R.drawable.ic_login_clear_night);
            etName.setBackgroundResource(R.drawable.sl_login_input_night);
            etIdentity.setBackgroundResource(R.drawable.sl_login_input_night);
            tvAgreement.setTextColor(getResources().getColor(R.color.text_color_tertiary_new));
        }
    }

    private void initViews() {
        TextView mTvAuthentication = (TextView) findViewById(R.id.tv_authentication_info_introduce);
        tvAgreement = (TextView) findViewById(R.id.tv_agreement);
        btBack = (Button) findViewById(R.id.bt_header_back);
        ivAgreementCheck = (ImageView) findViewById(R.id.login_iv_agreement_check);
        etName = (IconEditText) findViewById(R.id.auth_et_name);
        etIdentity = (IconEditText) findViewById(R.id.auth_et_identity);
        tvAffirmIdentity = (TextView) findViewById(R.id.tv_affirm_identity);
        clAuthLayout = (ConstraintLayout) findViewById(R.id.cl_auth_layout);
        llAlreadyAuth = (LinearLayout) findViewById(R.id.ll_already_auth);
        tvAuthChanged = (TextView) findViewById(R.id.tv_auth_changed);
        tvOtherCertificate = (TextView) findViewById(R.id.tv_other_certificate);

        // the last 9 characters of the introduction link to the contract page
        SpannableUtils.create(mTvAuthentication, getAgreementText())
                .colorSpan(getAgreementText().length() - 9, getAgreementText().length(), getResources().getColor(R.color.thin_blue))
                .clickSpan(getAgreementText().length() - 9, getAgreementText().length(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppAuthenticationSwitchInfo info = IdentityStore.getInstance().getAuthenticationSwitchInfo();
                        // With an empty contract URL the link does nothing.
                        if (StringUtils.isNotEmpty(info.contractUrl)) {
                            ActivityLauncher.openBrowser(v.getContext(), info.contractUrl, null);
                        }
                    }
                })
                .done();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Defaults to the entry form when the extra is missing.
        isAuthentication = intent.getBooleanExtra(IS_AUTHENTICATION_EXTRA, false);
    }

    /**
     * Opens the given page in the app browser with the given title, for the agreement span built
     * in setupViews.
     */
    private class UrlClickListener implements View.OnClickListener {
        private final String url;
        private final String title;

        private UrlClickListener(String url, String title) {
            this.url = url;
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            ActivityLauncher.openBrowser(AuthenticationActivity.this, url, title);
        }
    }

    private class AgreementClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the screen for verifying with another certificate, passing false to the
            // launcher.
            ActivityLauncher.openArtificialAuditCertificate(v.getContext(), false);
        }
    }

    private void showErrorDialog(String errorTip) {
        final TitleDialog dialog = new TitleDialog(this);
        dialog.setTitle(R.string.dialog_title_nick_change_comfirm);
        dialog.centerMessage();
        dialog.setMessage(errorTip);
        dialog.setConfirmText(getResources().getString(R.string.confirm));
        dialog.showDialog();
        // Confirming only dismisses the dialog; the form keeps its input so the user can correct
        // it and try again.
        dialog.setCallback(new TitleDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }
        });
    }

}
