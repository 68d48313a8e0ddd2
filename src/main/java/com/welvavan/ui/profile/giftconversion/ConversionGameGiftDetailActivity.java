/*
 * Shows one redeemable game gift passed in through the launching Intent and lets the user redeem
 * it after a captcha check. onCreate registers a CallbackHandler with EventNotifyCenter. init then
 * reads the extras, looks up views, wires listeners, fills the gift fields and requests
 * recommended games. Pressing submit validates the optional receive account, opens a
 * CaptchaDialog, and on captcha success sends one of two ProfileApi gift requests. The replies
 * come back through the handler, which resets the shared submitting flag and button state before
 * showing a code dialog, a confirmation or an error; the handler is removed again in onDestroy.
 */
package com.welvavan.ui.profile.giftconversion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.data.profile.giftconversion.CashInfoBean;
import com.welvavan.data.profile.giftconversion.GameGiftInfo;
import com.welvavan.data.profile.giftconversion.GameRecommendInfo;
import com.welvavan.data.profile.giftconversion.UserCredits;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.BaseInfo;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.profile.adapter.GameLabelAdapter;
import com.welvavan.ui.profile.giftconversion.dialog.GiftCodeDialog;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.KeyboardResizeWorkaround;
import com.welvavan.utils.ToastUtil;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.dialog.CaptchaDialog;
import com.welvavan.widget.dialog.message.TitleDialog;

public class ConversionGameGiftDetailActivity extends HTBaseLoadingActivity {
    /**
     * Intent extra keys. Both values are read with getParcelableExtra, so callers must put
     * Parcelable objects under these names.
     */
    public static final String EXTRA_USER_INFO = "CONVERSION_USER_INFO";
    public static final String EXTRA_GIFT_INFO = "GAME_GIFT_CONVERSION_DETAIL_DATA";
    private static final String TAG = ConversionGameGiftDetailActivity.class.getSimpleName();
    /**
     * Page size for the recommended-games request, which always asks for the first page (start 0).
     */
    private static final int PAGE_SIZE = 25;

    private GameGiftInfo giftInfo;
    private UserCredits userCredits;
    private PaintView largeIconView;
    private LinearLayout accountInputBox;
    private EditText receiveAccountInput;
    private TextView giftNameView;
    private TextView creditsView;
    private TextView inventoryInfoView;
    private TextView contentView;
    private TextView conversionRuleView;
    private TextView remarkView;
    private TextView submitButton;
    private View moreClickView;
    private TextView labelTitleView;
    private RecyclerView labelsRecyclerView;
    private GameLabelAdapter labelAdapter;
    private View recommendContainer;
    private CaptchaDialog captchaDialog;
    /**
     * Set once a gift request has been sent after captcha success, and cleared by
     * resetSubmitState. It keeps a repeated captcha success from sending a second request.
     */
    private boolean submitting;

    @SuppressLint("HandlerLeak")
    private final CallbackHandler callbackHandler = new CallbackHandler() {
        // Receives the recommended-games result. It is the only caller of showContent, so the
        // loading view set in init stays until this reply arrives, whether or not it succeeded.
        // The recommend block is shown only for a successful reply with a non-empty app_list;
        // otherwise it is hidden.
        @EventNotifyCenter.MessageHandler(message = 1180)
        public void onRecvGameGiftRecommendResult(boolean succ, GameRecommendInfo info) {
            showContent();
            if (succ && info != null && StringUtils.hasItems(info.app_list)) {
                recommendContainer.setVisibility(View.VISIBLE);
                showRecommendGames(info);
            } else {
                recommendContainer.setVisibility(View.GONE);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1148)
        public void onRecvGameGiftCode(boolean succ, CashInfoBean info) {
            // The button and loading state are restored before branching, so the user can submit
            // again after either outcome. On success the returned cashInfo is shown in a
            // GiftCodeDialog.
            resetSubmitState();
            if (succ && info != null) {
                GiftCodeDialog codeDialog = new GiftCodeDialog(ConversionGameGiftDetailActivity.this, info.cashInfo);
                codeDialog.show();
            } else {
                showGiftError(info);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1164)
        public void onRecvGameGift(boolean succ, SimpleBaseInfo info) {
            // Like the code handler, this restores the submit state first. On success it shows a
            // confirmation TitleDialog whose confirm button only dismisses it.
            resetSubmitState();
            if (succ) {
                TitleDialog dialog = new TitleDialog(ConversionGameGiftDetailActivity.this);
                dialog.setTitle("申请成功");
                dialog.setMessage("葫芦哥将在三个工作日内申请并审核发放礼包，注意系统消息哦!");
                dialog.setConfirmText("确定");
                dialog.setCallback(new TitleDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                    }
                });
                dialog.showDialog();
            } else {
                showGiftError(info);
            }
        }

        // Shared by both gift handlers. It uses the server message from info when present and
        // falls back to a fixed text when info or its msg is null.
        private void showGiftError(BaseInfo info) {
            String message = "请求礼包失败，请联系管理员!";
            if (info != null && info.msg != null) {
                message = info.msg;
            }
            ActivityLauncher.showMessage(ConversionGameGiftDetailActivity.this, message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_gift_conversion_detail);
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        // Registration happens before init, and init's loadRecommendGifts is what triggers a
        // reply, so the handler is in place before any response can be delivered.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        init();
        KeyboardResizeWorkaround.assistActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The captcha dialog is dismissed so its window does not outlive the activity. The handler
        // is unregistered so late replies do not touch destroyed views.
        if (captchaDialog != null) {
            captchaDialog.dismiss();
            captchaDialog = null;
        }
        EventNotifyCenter.remove(callbackHandler);
    }

    /**
     * Order matters here. bindGiftInfo and loadRecommendGifts dereference giftInfo, so
     * readIntentExtras must come first. findViews must precede initListeners and bindGiftInfo,
     * which use the looked-up views.
     */
    private void init() {
        showLoading();
        readIntentExtras();
        findViews();
        initListeners();
        bindGiftInfo();
        loadRecommendGifts();
    }

    private void loadRecommendGifts() {
        ProfileApi.getInstance().requestGameRecommend(giftInfo.recommendRelationId, 0, PAGE_SIZE);
    }

    private void initListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is checked before the captcha, so an empty required account never
                // reaches the captcha step. The button is disabled here so it cannot be pressed
                // again while the captcha dialog is up.
                Boolean receiveAccountOk = checkReceiveAccount();
                if (receiveAccountOk) {
                    setLoadingVisible(true);
                    submitButton.setEnabled(false);
                    submitButton.setText("提交中");
                    showCaptcha();
                }
            }
        });
        moreClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().trackEvent("click_recommend_gift_game_move_item", "click_recommend_gift_game_move_item");
                ActivityLauncher.openMoveGameGiftLabelList(v.getContext(), giftInfo.recommendRelationId);
            }
        });
    }

    /**
     * Returns true when the gift needs no receive account. Otherwise it returns true only when the
     * input text is non-empty, and shows a toast when it is empty.
     */
    private Boolean checkReceiveAccount() {
        Boolean result;
        if (!giftInfo.isNeedInputReceiveAccount()) {
            result = true;
        } else {
            String receiveAccount = receiveAccountInput.getText().toString();
            if (TextUtils.isEmpty(receiveAccount)) {
                ToastUtil.showShortToast("请输入领取账号");
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    private void showCaptcha() {
        // Any earlier dialog is dismissed before a new one replaces the field, so only one captcha
        // dialog is open at a time and onDestroy dismisses the current one.
        if (captchaDialog != null) {
            captchaDialog.dismiss();
        }

        captchaDialog = new CaptchaDialog(this, new CaptchaDialog.CaptchaCallback() {
            @Override
            public void onSuccess(String ticket, String randStr) {
                // The captcha ticket and random string are passed on to the gift request. When a
                // receive account is needed, the trimmed input is sent via requestGiftWithAccount;
                // otherwise requestGift is used. The dialog is dismissed after the request is
                // sent.
                if (!submitting) {
                    submitting = true;
                    submitButton.setEnabled(false);
                    submitButton.setText("提交中");
                    setLoadingVisible(true);
                    if (giftInfo.isNeedInputReceiveAccount()) {
                        String receiveAccount = receiveAccountInput.getText().toString().trim();
                        ProfileApi.getInstance().requestGiftWithAccount(giftInfo.giftId, receiveAccount, ticket, randStr);
                    } else {
                        ProfileApi.getInstance().requestGift(giftInfo.giftId, ticket, randStr);
                    }
                    setLoadingVisible(true);
                    captchaDialog.dismiss();
                }
            }

            @Override
            public void onFailure() {
                captchaDialog.dismiss();
                resetSubmitState();
            }

            @Override
            public void onError(String msg) {
                resetSubmitState();
                ToastUtil.show(R.string.login_captcha_load_failed);
                Logger.e(TAG, "onVerifyError: " + msg);
            }
        });
        captchaDialog.show();
    }

    /**
     * Fills the header and detail texts from giftInfo. reserveTitle is parsed as HTML for the
     * inventory line. reserveTitleColor must be a color string that Color.parseColor accepts, or
     * that call throws IllegalArgumentException.
     */
    private void bindGiftInfo() {
        setTitleText(giftInfo.giftName);
        ActivityLauncher.loadImage(largeIconView, giftInfo.giftNetu);

        if (giftInfo.isNeedInputReceiveAccount()) {
            accountInputBox.setVisibility(View.VISIBLE);
        } else {
            accountInputBox.setVisibility(View.GONE);
        }

        giftNameView.setText(giftInfo.giftName);
        creditsView.setText(String.valueOf(giftInfo.credits));
        inventoryInfoView.setTextColor(Color.parseColor(giftInfo.reserveTitleColor));
        inventoryInfoView.setText(Html.fromHtml(giftInfo.reserveTitle));
        contentView.setText(giftInfo.giftContent);
        conversionRuleView.setText(giftInfo.cashRule);
        remarkView.setText(giftInfo.remark);

        // Three button states are checked in order. The out-of-stock title wins over everything;
        // next, isCash equal to 0 shows the not-enough-credits text; only otherwise is the button
        // green and enabled. Both disabled states use the theme's textColorFifthNew color, and
        // reserveTitle must be non-null for this equals call.
        if (giftInfo.reserveTitle.equals("库存不足")) {
            submitButton.setBackgroundDrawable(DrawableUtils.createSolidRoundRect(this, ThemeUtils.getColor(this, R.attr.textColorFifthNew), 22));
            submitButton.setEnabled(false);
            submitButton.setText("等待葫芦哥补仓中");
        } else if (giftInfo.isCash == 0) {
            submitButton.setBackgroundDrawable(DrawableUtils.createSolidRoundRect(this, ThemeUtils.getColor(this, R.attr.textColorFifthNew), 22));
            submitButton.setEnabled(false);
            submitButton.setText("您的葫芦数不够");
        } else {
            submitButton.setBackgroundDrawable(DrawableUtils.createSolidRoundRect(this, Color.parseColor("#21C85C"), 22));
            submitButton.setEnabled(true);
            submitButton.setText("确认兑换");
        }
    }

    private void showRecommendGames(GameRecommendInfo info) {
        // A fresh adapter is created and attached on each result, replacing any earlier one, and
        // is then filled with the app list.
        labelAdapter = new GameLabelAdapter(this);
        labelTitleView.setText(info.title);
        labelsRecyclerView.setAdapter(labelAdapter);
        labelAdapter.updateData(info.app_list, true);
    }

    /**
     * Puts the submit button back into its enabled state with the confirm text and clears the
     * submitting flag. Both captcha failure callbacks and both gift reply handlers go through
     * here.
     */
    private void resetSubmitState() {
        setLoadingVisible(false);
        submitting = false;
        submitButton.setEnabled(true);
        submitButton.setText(getString(R.string.confirm_exchange));
    }

    private void findViews() {
        largeIconView = (PaintView) findViewById(R.id.pv_gift_large_icon);
        accountInputBox = (LinearLayout) findViewById(R.id.ll_account_input_box);
        receiveAccountInput = (EditText) findViewById(R.id.et_receive_account);
        giftNameView = (TextView) findViewById(R.id.tv_gift_introduce);
        creditsView = (TextView) findViewById(R.id.tv_gift_need_gourd_number);
        inventoryInfoView = (TextView) findViewById(R.id.tv_gift_inventory_info);
        contentView = (TextView) findViewById(R.id.tv_gift_content_describe);
        conversionRuleView = (TextView) findViewById(R.id.tv_conversion_rule_describe);
        remarkView = (TextView) findViewById(R.id.tv_remark_explain_describe);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        labelTitleView = (TextView) findViewById(R.id.tv_label_title);
        moreClickView = findViewById(R.id.view_more_click);
        labelsRecyclerView = (RecyclerView) findViewById(R.id.rv_labels);
        recommendContainer = findViewById(R.id.cl_recommend_container);

        // The header image spans the screen width, with height equal to width / 1.77. On a 1080 px
        // screen that is 1080 / 1.77 = 610.17, truncated to 610 px.
        largeIconView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = largeIconView.getLayoutParams();
        int screenWidth = DensityUtils.getScreenWidth(this);
        layoutParams.width = screenWidth;
        layoutParams.height = (int) (screenWidth / 1.77);

        // The account field gets a transparent stroked background in gray, built from sizes of 1
        // dp and 5 dp converted to pixels.
        Drawable etReceiveAccountBg = DrawableUtils.createTransparentStrokeDrawable(Color.parseColor("#969696"), DensityUtils.dpToPx(1), DensityUtils.dpToPx(5));
        receiveAccountInput.setBackgroundDrawable(etReceiveAccountBg);
    }

    /**
     * giftInfo is dereferenced throughout binding and submission, so a missing EXTRA_GIFT_INFO
     * leads to a NullPointerException during init.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        giftInfo = intent.getParcelableExtra(EXTRA_GIFT_INFO);
        userCredits = intent.getParcelableExtra(EXTRA_USER_INFO);
    }
}
