/*
 * Shows one game gift package and lets the user claim its code. onCreate reads the game and gift
 * from the launching Intent, builds the views and sets the claim button's state from the gift's
 * flags and remaining count. A click on the button either sends a code request tagged with TAG or,
 * once a code is cached in giftCode, reopens the code dialog. The registered callback takes the
 * matching reply, updates giftPkgInfo and the button, caches the code and shows a dialog for
 * copying it. onDestroy unregisters the callback and closes any open dialog.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.UserManager;
import com.welvavan.data.game.DownloadAboutGameGiftStat;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.GameDetail;
import com.welvavan.module.area.GameGiftCode;
import com.welvavan.module.area.GiftPkgInfo;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.ToastUtil;

public class GameGiftDetailActivity extends HTBaseActivity
{

    /**
     * Intent extra keys read in readIntentExtras; the game detail and gift package extras are used
     * without null checks, so callers must supply both.
     */
    public static final String EXTRA_GAME_DETAIL = "EXTRA_GAME_DETAIL";
    public static final String EXTRA_TONGJI_PAGE = "EXTRA_TONGJI_PAGE";
    public static final String EXTRA_RESOURCE_SEARCH_KEY = "EXTRA_RESOURCE_SEARCH_KEY";
    public static final String EXTRA_GIFT_PKG_INFO = "EXTRA_GIFT_PKG_INFO";
    public static final String EXTRA_APP_BOOK_CHANNEL = "EXTRA_APP_BOOK_CHANNEL";

    /**
     * Sent as the request tag and checked in onRecvGiftCode, so only replies to this screen's own
     * requests are handled.
     */
    private static final String TAG = "GameGiftDetailActivity";

    private String resourceSearchKey;
    private Context mContext;
    private GameDetail gameDetail;
    private GiftPkgInfo giftPkgInfo;
    private String tongjiPage;
    /**
     * Last code received from the server; while it is empty a button click sends a new request,
     * afterwards the click only reopens the dialog.
     */
    private String giftCode;
    /**
     * Created in initViews and handed only to the footer view's constructor.
     */
    private GameResourceHelper footerStatHelper;

    private PaintView gameIconView;
    private TextView leftCountView;
    private TextView leftLabelView;
    private TextView rightLabelView;
    private TextView giftNameView;
    private TextView obtainButton;
    private TextView giftContentView;
    private TextView deadlineView;
    private TextView detailLinkView;
    private TextView obtainWayView;
    private View detailLayout;
    private View gainConditionContainer;
    private TextView gainConditionView;
    private DownloadFooterView downloadFooterView;

    /**
     * Read with a default of 0 and passed to the footer view's constructor.
     */
    private int mAppBookChannel;
    /**
     * Most recent dialog built by showGiftCodeDialog, kept so onDestroy can dismiss it if it is
     * still showing.
     */
    private Dialog giftCodeDialog;

    @SuppressLint("HandlerLeak")
    private CallbackHandler giftCodeCallback = new CallbackHandler() {
        // Bound through EventNotifyCenter to message 557; it is added in onCreate and removed in
        // onDestroy.
        @EventNotifyCenter.MessageHandler(message = 557)
        public void onRecvGiftCode(String tag, GameGiftCode gameGiftCode, int giftId) {
            // Replies carrying another tag belong to other requesters and are ignored, and the
            // loading indicator is left alone for them.
            if (!TAG.equals(tag)) {
                return;
            }

            setLoadingVisible(false);
            // A null reply counts as a failure and falls to the toast branch with the built-in
            // fallback message.
            boolean succ = gameGiftCode != null && gameGiftCode.isSucc();
            if (succ) {
                // State and button are changed only when the reply is for the gift shown here, but
                // the code is cached and the dialog shown either way.
                if (giftPkgInfo.id == giftId) {
                    // A code other than "0" on an unclaimed gift means the claim worked, so the
                    // gift is marked claimed and the button turns grey.
                    if (giftPkgInfo.isGet == 0 && !"0".equals(gameGiftCode.codenum)) {
                        giftPkgInfo.isGet = 1;
                        obtainButton.setText(mContext.getString(R.string.already_obtain));
                        obtainButton.setTextColor(
                                ThemeUtils.getColor(mContext, R.attr.textColorTertiaryNew));
                        obtainButton.setBackgroundResource(
                                ThemeUtils.getAttrResourceId(mContext, R.attr.bgPrimaryGrey16dp));
                        // Only limited gifts of type 0 with stock left are decremented, for
                        // example a remaining count of 5 is shown as 4.
                        if (giftPkgInfo.giftRemain > 0 && giftPkgInfo.giftType == 0) {
                            leftCountView.setText(String.valueOf(--giftPkgInfo.giftRemain));
                        }
                    } else if (giftPkgInfo.isGet == 0) {
                        if (giftPkgInfo.giftType == 0) {
                            giftPkgInfo.giftRemain = 0;
                        }
                        obtainButton.setText(getString(R.string.brought_up));
                        obtainButton.setTextColor(
                                ThemeUtils.getColor(mContext, R.attr.textColorTertiaryNew));
                        obtainButton.setBackgroundResource(
                                ThemeUtils.getAttrResourceId(mContext, R.attr.bgPrimaryGrey16dp));
                    }
                }
                // Caching the code, even "0", makes later clicks reopen the dialog instead of
                // requesting again.
                giftCode = gameGiftCode.codenum;
                showGiftCodeDialog(gameGiftCode.codenum);
            } else {
                // The server message is shown when a reply object exists; otherwise the fixed
                // fallback text is used.
                String errMsg = gameGiftCode != null ? gameGiftCode.msg : "领取失败,请重试！";
                ToastUtil.showShortToast(errMsg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_gift_detail);
        // Registered before any request can be sent, so a reply cannot arrive before its handler
        // exists.
        EventNotifyCenter.add(TopicEvents.class, giftCodeCallback);
        mContext = this;

        // Intent data is read first because the title bar, the footer view and the gift fields all
        // use gameDetail and giftPkgInfo, and the views must exist before listeners are bound or
        // filled.
        readIntentExtras();
        initTitleBar();
        initViews();
        bindListeners();
        fillGiftInfo();
    }

    /**
     * 读取Intent数据
     */
    private void readIntentExtras() {
        gameDetail = (GameDetail) getIntent().getParcelableExtra(EXTRA_GAME_DETAIL);
        giftPkgInfo = (GiftPkgInfo) getIntent().getParcelableExtra(EXTRA_GIFT_PKG_INFO);
        tongjiPage = getIntent().getStringExtra(EXTRA_TONGJI_PAGE);
        resourceSearchKey = getIntent().getStringExtra(EXTRA_RESOURCE_SEARCH_KEY);
        mAppBookChannel = getIntent().getIntExtra(EXTRA_APP_BOOK_CHANNEL, 0);
        // A fresh stat object is attached to the game info; the claim button sets its
        // hadGetGameGift flag, and the same game info is handed to the footer view in
        // fillGiftInfo.
        gameDetail.gameinfo.aboutGameGiftStat =
                new DownloadAboutGameGiftStat("game_gift_detail", false);
    }

    private void initTitleBar() {
        // Hides the base class download area and body view, and the title is the app title passed
        // through FormatUtils.limitLength with a limit of 8.
        downloadLayout.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);
        setTitleText(FormatUtils.limitLength(gameDetail.gameinfo.getAppTitle(), 8));
    }

    private void initViews() {
        gameIconView = (PaintView) findViewById(R.id.pv_game_avater);
        giftNameView = (TextView) findViewById(R.id.tv_game_gift_name);
        leftCountView = (TextView) findViewById(R.id.tv_game_gift_left_count);
        obtainButton = (TextView) findViewById(R.id.tv_obtain_gift);
        giftContentView = (TextView) findViewById(R.id.tv_gift_content);
        deadlineView = (TextView) findViewById(R.id.tv_convert_deadline);
        obtainWayView = (TextView) findViewById(R.id.tv_obtain_way);
        detailLinkView = (TextView) findViewById(R.id.tv_gift_detail);
        leftLabelView = (TextView) findViewById(R.id.tv_gift_left);
        rightLabelView = (TextView) findViewById(R.id.tv_gift_right);

        detailLayout = findViewById(R.id.ll_detail);
        gainConditionContainer = findViewById(R.id.view_gift_gain_condition_container);
        gainConditionView = (TextView) findViewById(R.id.tv_gift_gain_condition_content);

        footerStatHelper = new GameResourceHelper();
        // Builds the download footer inside the rly_footer view for this game's appid and book
        // channel.
        downloadFooterView = new DownloadFooterView(this, getLayoutInflater(),
                findViewById(R.id.rly_footer), null,
                gameDetail.gameinfo.appid, mAppBookChannel, false, footerStatHelper);
    }

    private void bindListeners() {
        obtainButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no cached code a request is needed; SDK gifts need a signed-in user, so a
                // logged-out user is sent to the login gate and nothing else happens.
                if (StringUtils.isEmpty(giftCode)) {
                    if (giftPkgInfo.isSdkGift() && !UserManager.getInstance().isLogin()) {
                        ActivityLauncher.openLoginGate(mContext);
                        return;
                    }
                    // The loading indicator stays on until onRecvGiftCode handles a reply with
                    // this screen's tag.
                    setLoadingVisible(true);
                    ResourceRequester.getInstance().requestGiftCode(TAG,
                            ClipboardUtils.getDeviceId(), giftPkgInfo.id,
                            giftPkgInfo.giftChannel);
                } else {
                    showGiftCodeDialog(giftCode);
                }

                // Reached after a request is sent or the cached code is reopened, but not after
                // the login redirect.
                StatisticsManager.getInstance().logEvent("obtain_game_gift_in_detail");
                StatisticsManager.getInstance().logClickEvent("obtain_game_gift");
                if (gameDetail.gameinfo.aboutGameGiftStat != null) {
                    gameDetail.gameinfo.aboutGameGiftStat.hadGetGameGift = true;
                }
            }
        });

        detailLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openTopicDetail(mContext, giftPkgInfo.postId,
                        giftPkgInfo.relevanceTopicIsVideo());
            }
        });
    }

    /**
     * 填充礼包信息
     */
    private void fillGiftInfo() {
        ActivityLauncher.loadImageRounded(gameIconView,
                gameDetail.gameinfo.applogo, ActivityLauncher.dipToPx(mContext, 6));

        giftNameView.setText(giftPkgInfo.giftName);

        // For unlimited gifts the count and its two labels become INVISIBLE, not GONE, so they
        // keep their space in the layout.
        if (giftPkgInfo.giftCountIsUnlimited()) {
            leftCountView.setVisibility(View.INVISIBLE);
            leftLabelView.setVisibility(View.INVISIBLE);
            rightLabelView.setVisibility(View.INVISIBLE);
        } else {
            leftCountView.setVisibility(View.VISIBLE);
            leftLabelView.setVisibility(View.VISIBLE);
            rightLabelView.setVisibility(View.VISIBLE);
            leftCountView.setText(String.valueOf(giftPkgInfo.giftRemain));
        }

        // Button state is picked in order: already claimed, conditions not met, limited and sold
        // out (remaining 0), then claimable; only the last uses the green style.
        if (giftPkgInfo.isGottenGift()) {
            obtainButton.setText(mContext.getString(R.string.already_obtain));
            obtainButton.setTextColor(
                    ThemeUtils.getColor(mContext, R.attr.textColorTertiaryNew));
            obtainButton.setBackgroundResource(
                    ThemeUtils.getAttrResourceId(mContext, R.attr.bgPrimaryGrey16dp));
        } else if (giftPkgInfo.isNotMeetConditionToGetGift()) {
            obtainButton.setText(mContext.getString(R.string.game_gift_not_meet_condition));
            obtainButton.setTextColor(
                    ThemeUtils.getColor(mContext, R.attr.textColorTertiaryNew));
            obtainButton.setBackgroundResource(
                    ThemeUtils.getAttrResourceId(mContext, R.attr.bgPrimaryGrey16dp));
        } else if (!giftPkgInfo.giftCountIsUnlimited() && giftPkgInfo.giftRemain == 0) {
            obtainButton.setText(mContext.getString(R.string.brought_up));
            obtainButton.setTextColor(
                    ThemeUtils.getColor(mContext, R.attr.textColorTertiaryNew));
            obtainButton.setBackgroundResource(
                    ThemeUtils.getAttrResourceId(mContext, R.attr.bgPrimaryGrey16dp));
        } else {
            obtainButton.setText(mContext.getString(R.string.obtain));
            obtainButton.setTextColor(
                    ThemeUtils.getColor(mContext, R.attr.normalPrimaryGreen));
            obtainButton.setBackgroundResource(
                    ThemeUtils.getAttrResourceId(mContext, R.attr.bgPrimaryGreen16dp));
        }

        // The gain condition box is shown only for SDK gifts that carry a non-empty condition
        // text.
        if (giftPkgInfo.isSdkGift() && StringUtils.isNotEmpty(giftPkgInfo.condition)) {
            gainConditionContainer.setVisibility(View.VISIBLE);
            gainConditionView.setText(giftPkgInfo.condition);
        } else {
            gainConditionContainer.setVisibility(View.GONE);
        }
        giftContentView.setText(giftPkgInfo.giftNotice);
        deadlineView.setText(DateUtils.formatDate(giftPkgInfo.endTime));
        detailLinkView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        if (!StringUtils.isEmpty(giftPkgInfo.postLinkTitle)) {
            detailLinkView.setText(giftPkgInfo.postLinkTitle);
        }

        // A fixed placeholder text is shown when the gift has no obtain-way detail.
        if (!StringUtils.isEmpty(giftPkgInfo.giftDetail)) {
            obtainWayView.setText(giftPkgInfo.giftDetail);
        } else {
            obtainWayView.setText("无");
        }

        // The link to the related topic post is shown only when the gift has a positive postId.
        if (giftPkgInfo.postId > 0) {
            detailLayout.setVisibility(View.VISIBLE);
        } else {
            detailLayout.setVisibility(View.GONE);
        }

        downloadFooterView.bindGame(gameDetail, tongjiPage);
        downloadFooterView.setResourceSearchKey(resourceSearchKey);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers an onCreate that failed before initViews built the footer.
        if (downloadFooterView != null) {
            downloadFooterView.onResume();
        }
    }

    /**
     * 展示礼包码
     */
    private void showGiftCodeDialog(final String giftCode) {
        // A new dialog is built on every call, and giftCodeDialog is pointed at it so the latest
        // one can be closed in onDestroy.
        final Dialog dialog =
                new Dialog(mContext, ThemeUtils.getDialogTheme());
        giftCodeDialog = dialog;
        View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_gift_receive, null);

        TextView tvGiftCode = (TextView) layout.findViewById(R.id.tv_vericode);

        // A claimed gift always shows the code; for an unclaimed gift the code "0" is replaced
        // with a message that no codes are left.
        if (giftPkgInfo.isGet == 1) {
            tvGiftCode.setText(giftCode);
        } else if (giftCode.equals("0")) {
            tvGiftCode.setText("礼包激活码没有了！");
        } else {
            tvGiftCode.setText(giftCode);
        }

        dialog.setContentView(layout);
        // The dialog is not shown while the activity is finishing, since a window can no longer be
        // added to it.
        if (!GameGiftDetailActivity.this.isFinishing()) {
            dialog.show();
        }

        // The dialog hides its own obtain-way and topic-link rows under the same rules that
        // fillGiftInfo uses for the page.
        if (giftPkgInfo != null && !StringUtils.isEmpty(giftPkgInfo.giftDetail)) {
            TextView obtainWay = (TextView) layout.findViewById(R.id.tv_obtain_way);
            obtainWay.setText(giftPkgInfo.giftDetail);
        } else {
            layout.findViewById(R.id.ll_obtain_way).setVisibility(View.GONE);
        }


        if (giftPkgInfo != null && giftPkgInfo.postId > 0) {
            TextView tvJumpTip = (TextView) layout.findViewById(R.id.tv_gift_detail);
            tvJumpTip.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            if (!StringUtils.isEmpty(giftPkgInfo.postLinkTitle)) {
                tvJumpTip.setText(giftPkgInfo.postLinkTitle);
            }

            tvJumpTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is closed before opening the topic so it is not left over the
                    // screen on return.
                    dialog.dismiss();
                    ActivityLauncher.openTopicDetail(mContext, giftPkgInfo.postId,
                            giftPkgInfo.relevanceTopicIsVideo());
                }
            });
        } else {
            layout.findViewById(R.id.ll_detail).setVisibility(View.GONE);
        }

        layout.findViewById(R.id.tv_copy_vericode).setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("ServiceCast")
            @Override
            public void onClick(View v) {
                ClipboardManager cmb =
                        (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // An empty code shows a loading message; otherwise the trimmed code goes to the
                // clipboard through the old android.text ClipboardManager.
                if (StringUtils.isEmpty(giftCode)) {
                    ActivityLauncher.showMessage(mContext, "礼包码加载中...");
                } else {
                    cmb.setText(giftCode.trim());
                    StatisticsManager.getInstance().logClickEvent("copy_game_gift_vericode");
                    ActivityLauncher.showMessage(mContext, "复制成功");
                }
            }
        });

        layout.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadFooterView != null) {
            downloadFooterView.onDestroy();
        }
        // Unregistering stops replies from reaching views of a destroyed activity, and dismissing
        // the dialog keeps its window from outliving the activity.
        EventNotifyCenter.remove(giftCodeCallback);
        if (giftCodeDialog != null && giftCodeDialog.isShowing()) {
            giftCodeDialog.dismiss();
        }
    }
}
