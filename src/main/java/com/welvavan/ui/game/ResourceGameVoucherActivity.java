/*
 * Shows the vouchers for one app id in a pull-to-refresh list and lets a logged-in user claim
 * them. Requests go out through ResourceRequester, and replies come back as EventNotifyCenter
 * messages to a handler that is registered in onCreate and removed in onDestroy. Both requests
 * carry this instance's requestTag, and each handler drops replies with any other tag. A list
 * reply (4664) fills the adapter and picks the content, empty or error state. A claim reply (4665)
 * removes the claimed row and opens a success dialog.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.game.GameVoucherInfo;
import com.welvavan.module.game.GameVoucherListInfo;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.game.ResourceGameVoucherAdapter;

import java.util.ArrayList;

/**
 * Resource game voucher activity
 * Displays exclusive vouchers for a specific game
 */
public class ResourceGameVoucherActivity extends HTBaseLoadingActivity {

    /**
     * Used both to read the app id from the launching Intent and to save and restore it when the
     * activity is recreated.
     */
    public static final String PARAM_APP_ID = "PARAM_APP_ID";

    private PullToRefreshListView voucherListView;
    private ResourceGameVoucherAdapter voucherAdapter;
    private long appId;
    /**
     * This object's toString() serves as the tag that matches replies to requests made by this
     * instance.
     */
    private String requestTag = toString();

    @SuppressLint("HandlerLeak")
    private final CallbackHandler voucherCallbackHandler = new CallbackHandler() {
        // Handles the list reply. A failure during the first load switches to the error page and
        // toasts the server message if there is one. A failure after content is shown, such as on
        // a pull refresh, keeps the current rows and only toasts.
        @EventNotifyCenter.MessageHandler(message = 4664)
        public void onReceiveGameVoucherListInfo(String tag, boolean success, GameVoucherListInfo info) {
            if (!requestTag.equals(tag)) {
                return;
            }

            // Ends the refresh spinner for every reply with this tag, whether it succeeded or
            // failed, so a pull-to-refresh never stays spinning.
            voucherListView.onRefreshComplete();

            if (success && info != null) {
                if (info.data != null && info.data.couponList != null) {
                    voucherAdapter.setData(info.data.couponList, true);
                    // The empty check reads the adapter's data after setData, so the shown state
                    // follows what the list actually holds.
                    if (StringUtils.isEmpty(voucherAdapter.getData())) {
                        showEmpty();
                    } else {
                        showContent();
                    }
                } else {
                    // A successful reply with no data or no coupon list still clears any rows from
                    // an earlier load before showing the empty view.
                    voucherAdapter.setData(new ArrayList<>(), true);
                    showEmpty();
                }
            } else {
                // Only a load that is still in the loading state goes to the error page. Later
                // failures leave the existing list visible.
                if (getState() == STATE_LOADING) {
                    showError();

                    if (info != null && StringUtils.isNotEmpty(info.msg)) {
                        ActivityLauncher.showToast(ResourceGameVoucherActivity.this, info.msg);
                    }
                } else {
                    // The local retry string is used when info is null or carries no message.
                    String msg = (info != null && StringUtils.isNotEmpty(info.msg)) ? info.msg : getResources().getString(R.string.loading_failed_please_retry);
                    ActivityLauncher.showToast(ResourceGameVoucherActivity.this, msg);
                }
            }
        }

        // Handles the claim reply. The position is the row index sent by redeemVoucher and echoed
        // back, and it is used to remove that row.
        @EventNotifyCenter.MessageHandler(message = 4665)
        public void onReceiveGetGameVoucherInfo(String tag, int position, boolean success, String msg) {
            if (!requestTag.equals(tag)) {
                return;
            }

            // Hides the overlay that redeemVoucher turned on, for both success and failure.
            setLoadingVisible(false);

            if (success) {
                showClaimSuccessDialog();
                // Drops the claimed row. If it was the last one, the screen switches to the empty
                // view.
                voucherAdapter.remove(position);
                if (StringUtils.isEmpty(voucherAdapter.getData())) {
                    showEmpty();
                }
            } else {
                ActivityLauncher.showToast(ResourceGameVoucherActivity.this, msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers the handler before the first request is sent. restoreParams must run before
        // requestInitialLoad because reload reads appId. initListView must run before
        // setupListeners, which attaches the refresh listener to voucherListView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_game_voucher);

        EventNotifyCenter.add(TopicEvents.class, voucherCallbackHandler);

        restoreParams(savedInstanceState);
        initTitleBar();
        initListView();
        setupListeners();
        requestInitialLoad();
        showLoading();
    }

    /**
     * Saved state takes priority over the Intent. A missing value becomes 0, and that 0 is then
     * sent as the app id.
     */
    private void restoreParams(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            appId = savedInstanceState.getLong(PARAM_APP_ID, 0);
        } else {
            appId = getIntent().getLongExtra(PARAM_APP_ID, 0);
        }
    }

    /**
     * Hides the base layout's download bar and body view, and turns the right title button into
     * the entry to the user's own vouchers.
     */
    private void initTitleBar() {
        downloadLayout.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);
        rightImageButton.setVisibility(View.VISIBLE);
        rightImageButton.setImageResource(R.drawable.ic_my_voucher);
        setTitleText("专属代金券");
    }

    private void initListView() {
        voucherAdapter = new ResourceGameVoucherAdapter(this, false,
                new ResourceGameVoucherAdapter.OnVoucherActionListener() {
                    @Override
                    public void onClaim(GameVoucherInfo info, int position) {
                        redeemVoucher(info, position);
                    }

                    @Override
                    public void onGoToDownload(GameVoucherInfo info, int position) {
                    }
                });
        voucherListView = findViewById(R.id.listview);
        voucherListView.setAdapter(voucherAdapter);
    }

    private void setupListeners() {
        // A logged-out user is sent to login instead of the voucher page.
        rightImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    ActivityLauncher.startLoginActivity(ResourceGameVoucherActivity.this);
                } else {
                    ActivityLauncher.startMyVoucherActivity(ResourceGameVoucherActivity.this);
                }
            }
        });

        // A pull-down sends the list request again with the same tag. The 4664 handler then
        // completes the refresh.
        voucherListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });
    }

    private void requestInitialLoad() {
        reload();
    }

    @Override
    protected void onRetry() {
        // Runs after the base class's retry handling, then sends the list request again.
        super.onRetry();
        reload();
    }

    /**
     * Only sends the request. The result arrives later through message 4664.
     */
    private void reload() {
        ResourceRequester.getInstance().requestGameVoucher(requestTag, appId);
    }

    private void redeemVoucher(GameVoucherInfo info, int position) {
        // A logged-out user is sent to login, and no request is made and no overlay is shown.
        // Otherwise the overlay stays up until the 4665 reply arrives.
        if (!UserManager.getInstance().isLoggedIn()) {
            ActivityLauncher.startLoginActivity(this);
            return;
        }

        setLoadingVisible(true);
        ResourceRequester.getInstance().requestGetGameVoucher(requestTag, position, info.couponId);
    }

    @Override
    protected View getEmptyView() {
        // Builds the empty-state text in code: centered grey text with an icon above it, 6dp extra
        // line spacing and a 16dp gap between icon and text.
        TextView emptyView = new TextView(this);
        emptyView.setText("啊哦～这款游戏暂无代金券\n可以下载后联系客服领取专属代金券呢");
        emptyView.setTextColor(Color.parseColor("#969696"));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setLineSpacing(DensityUtils.dipToPx(this, 6), 1);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_view, 0, 0);
        emptyView.setCompoundDrawablePadding(DensityUtils.dipToPx(this, 16));

        return emptyView;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps appId so that restoreParams can read it back after the activity is recreated.
        outState.putLong(PARAM_APP_ID, appId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler so that late replies do not reach a destroyed activity.
        EventNotifyCenter.remove(voucherCallbackHandler);
    }

    private void showClaimSuccessDialog() {
        // The tips layout is inflated without a parent. The dialog closes from its close icon or
        // from a tap outside it.
        final Dialog dialog = new Dialog(this, ThemeUtils.getDialogTheme());
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_tips, null);

        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        TextView tvContent = contentView.findViewById(R.id.tv_content);
        ImageView ivClose = contentView.findViewById(R.id.iv_close);

        tvTitle.setText("领取成功");
        tvContent.setText("可在右上角-我的代金券内查看");

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);
        dialog.show();
    }
}
