/*
 * Lists the gift packages for the game whose GameDetail arrives in the Intent, and lets the
 * adapter claim codes. Results come back as EventNotifyCenter messages to a handler registered in
 * onCreate and removed in onDestroy: 556 carries the package list, 557 a claimed code, and 545 a
 * login that triggers a reload. A time-based requestTag, also passed to the adapter, filters list
 * replies and code dialogs. The activity result is set to OK with hadGetGameGift false at creation
 * and switched to true once the adapter reports a received gift.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.GameDetail;
import com.welvavan.module.area.GameGiftCode;
import com.welvavan.module.area.GiftPkgInfo;
import com.welvavan.module.area.GiftsInfo;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.game.GameGiftPkgAdapter;
import com.welvavan.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏详情 - 礼包
 */
public class ResourceGiftPkgActivity extends HTBaseLoadingActivity {

    private static final String TAG = "ResourceGiftPkgCuzActivity";

    /**
     * These keys name both the Intent extras and the saved-state entries that restoreParams and
     * onSaveInstanceState use.
     */
    public static final String GAME_DETAIL = "GAME_DETAIL";
    public static final String TONGJI_PAGE = "TONGJI_PAGE";
    public static final String HAD_GET_GAME_GIFT = "hadGetGameGift";
    public static final String RESOURCE_SEARCH_KEY = "RESOURCE_SEARCH_KEY";
    public static final String APP_BOOK_CHANNEL = "APP_BOOK_CHANNEL";

    private PullToRefreshListView giftListView;
    private GameGiftPkgAdapter giftAdapter;

    private GameDetail gameDetail;
    private String tongjiPage;
    private String resourceSearchKey;
    private int mAppBookChannel;

    /**
     * The creation time in milliseconds serves as the tag. It is passed to the requester and the
     * adapter.
     */
    private final String requestTag = String.valueOf(System.currentTimeMillis());

    @SuppressLint("HandlerLeak")
    private CallbackHandler giftCallbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 556)
        public void onRecvGiftInfo(String tag, boolean succ, GiftsInfo info, String msg) {
            if (ResourceGiftPkgActivity.this.requestTag.equals(tag)) {

                // Stops the pull-to-refresh spinner for every reply with this tag, whether it
                // succeeded or failed.
                giftListView.onRefreshComplete();

                if (succ) {
                    // Splits packages into those with stock and those with none, keeping the order
                    // within each group. For example, remaining counts [3, 0, 5, 0] end up in the
                    // order 3, 5, 0, 0.
                    List<GiftPkgInfo> gotEmpty = new ArrayList<>();
                    List<GiftPkgInfo> gotRemain = new ArrayList<>();

                    for (int index = 0; index < StringUtils.size(info.giftlist); index++) {
                        GiftPkgInfo giftInfo = info.giftlist.get(index);
                        if (giftInfo.giftRemain == 0) {
                            gotEmpty.add(giftInfo);
                        } else {
                            gotRemain.add(giftInfo);
                        }
                    }

                    // 领完的放到最后边
                    if (!StringUtils.isEmpty(gotEmpty)) {
                        gotRemain.addAll(gotEmpty);
                    }

                    giftAdapter.setGiftList(gotRemain, true);

                    boolean isEmpty = StringUtils.isEmpty(gotRemain);
                    if (isEmpty) {
                        showEmpty();
                    } else {
                        showContent();
                    }
                } else {
                    // The log line reads gameDetail.gameinfo.appid, the same id that reload sent.
                    Logger.e(this, "onRecvGiftInfo no recv, info = " + gameDetail.gameinfo.appid);
                    // Only a load still in the loading state goes to the error page. After content
                    // is shown, a failure only toasts.
                    if (getState() == STATE_LOADING) {
                        showError();
                    }
                    // Uses the reply's own message when info is present, otherwise a fixed Chinese
                    // error text.
                    ToastUtil.showShortToast(info != null ? info.msg : "出错了，请联系客服！");
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 557)
        public void onRecvGiftCode(String tag, GameGiftCode code, int giftId) {

            // Success is decided before the tag check because the local update below runs for
            // every successful code reply, whatever its tag.
            boolean isSucc = ((code != null) && (code.isSucc()));

            // 更新本地礼包领取信息
            if (isSucc) {
                // Finds the row with the claimed gift id and stops at the first match. Rows
                // already marked as claimed (isGet not 0) are left as they are.
                for (int i = 0; i < giftAdapter.getCount(); i++) {
                    GiftPkgInfo giftInfo = (GiftPkgInfo) giftAdapter.getItem(i);
                    if (giftInfo.id == giftId) {

                        // 领取的号码不为0才算领取成功
                        if (giftInfo.isGet == 0 && !"0".equals(code.codenum)) {
                            giftInfo.isGet = 1;
                            // Stock drops by one only for giftType 0 with a positive count. For
                            // example, a remaining count of 4 becomes 3, while 0 stays 0.
                            if (giftInfo.giftRemain > 0 && giftInfo.giftType == 0) {
                                --giftInfo.giftRemain;
                            }
                            giftAdapter.notifyDataSetChanged();
                        } else if (giftInfo.isGet == 0) {
                            if (giftInfo.giftType == 0) {
                                giftInfo.giftRemain = 0;
                            }
                            giftAdapter.notifyDataSetChanged();
                        }

                        break;
                    }
                }
            }

            // Replies with another tag may still have updated the rows above, but they never open
            // the dialog or toast here.
            if (!ResourceGiftPkgActivity.this.requestTag.equals(tag)) {

                return;
            }

            if (isSucc) {
                // Opens the adapter's dialog first, then fills in the claimed code.
                giftAdapter.showDialog();
                giftAdapter.showGiftCode(code.codenum);
            } else {
                // Shows the server message when a code object came back, otherwise a fixed retry
                // text.
                String title = (code != null) ? code.msg : "领取失败,请重试！";
                ToastUtil.showShortToast(title);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 545)
        public void onLogin() {
            // After a login the list is requested again, so per-user fields such as isGet are
            // refreshed.
            reload();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Parameters must be restored before initListView, which hands them to the adapter, and
        // before reload, which reads gameDetail.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_gift_pkg);

        EventNotifyCenter.add(TopicEvents.class, giftCallbackHandler);

        // 1. 恢复 Activity 参数
        restoreParams(savedInstanceState);

        // 2. 初始化 UI
        initTitleBar();
        initListView();
        setupListeners();

        // 3. 首次加载数据
        requestInitialLoad();
        showLoading();

        // Sets the default result, so leaving without a claim reports false to the caller.
        setGiftGotResult(false);
    }

    /**
     * 从 Intent / savedInstanceState 恢复参数
     */
    private void restoreParams(Bundle savedInstanceState) {
        // Saved state takes priority over the Intent. A missing channel defaults to 0.
        if (savedInstanceState != null) {
            gameDetail = savedInstanceState.getParcelable(GAME_DETAIL);
            tongjiPage = savedInstanceState.getString(TONGJI_PAGE);
            resourceSearchKey = savedInstanceState.getString(RESOURCE_SEARCH_KEY);
            mAppBookChannel = savedInstanceState.getInt(APP_BOOK_CHANNEL, 0);
        } else {
            gameDetail = getIntent().getParcelableExtra(GAME_DETAIL);
            tongjiPage = getIntent().getStringExtra(TONGJI_PAGE);
            resourceSearchKey = getIntent().getStringExtra(RESOURCE_SEARCH_KEY);
            mAppBookChannel = getIntent().getIntExtra(APP_BOOK_CHANNEL, 0);
        }
    }

    /**
     * 初始化标题
     */
    private void initTitleBar() {
        downloadLayout.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);
        setTitleText("专属礼包");
    }

    /**
     * 初始化礼包 ListView
     */
    private void initListView() {
        giftListView = findViewById(R.id.listview);
        // The adapter receives the same requestTag that the 557 handler checks before showing a
        // code dialog.
        giftAdapter = new GameGiftPkgAdapter(requestTag, this);
        giftListView.setAdapter(giftAdapter);
        giftAdapter.setStatParams(tongjiPage, resourceSearchKey);
        giftAdapter.setAppBookChannel(mAppBookChannel);
        giftAdapter.setGameDetail(gameDetail);
        // The first received gift turns the activity result to true, and later calls keep it true.
        giftAdapter.setGiftReceiveListener(new GameGiftPkgAdapter.GiftReceiveListener() {
            @Override
            public void onGiftReceived(GiftPkgInfo giftInfo) {
                setGiftGotResult(true);
            }
        });
    }

    /**
     * 初始化事件监听器
     */
    private void setupListeners() {
        // A pull-down sends the package request again. The 556 handler ends the refresh.
        giftListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });
    }

    /**
     * 首次加载数据
     */
    private void requestInitialLoad() {
        reload();
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        reload();
    }

    /**
     * Needs a non-null gameDetail with gameinfo, because the app id is read from it on every
     * request.
     */
    private void reload() {
        ResourceRequester.getInstance().requestGiftPackage(requestTag, gameDetail.gameinfo.appid);
    }

    @Override
    protected View getEmptyView() {

        // Builds the empty-state text in code: centered grey text with an icon above it, 6dp line
        // spacing and a 16dp icon gap.
        TextView emptyView = new TextView(this);
        emptyView.setText("啊哦～这款游戏暂无礼包呢");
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
        // Saves all four parameters under the same keys that restoreParams reads.
        outState.putParcelable(GAME_DETAIL, gameDetail);
        outState.putString(TONGJI_PAGE, tongjiPage);
        outState.putString(RESOURCE_SEARCH_KEY, resourceSearchKey);
        outState.putInt(APP_BOOK_CHANNEL, mAppBookChannel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the handler so that replies and login events no longer reach this destroyed
        // activity.
        EventNotifyCenter.remove(giftCallbackHandler);
    }

    private void setGiftGotResult(boolean hadGetGameGift) {
        // Always returns RESULT_OK. Each call replaces the earlier result, so the flag from the
        // last call is the one the caller receives.
        Intent backToResourceDetail = new Intent();
        backToResourceDetail.putExtra(HAD_GET_GAME_GIFT, hadGetGameGift);
        setResult(RESULT_OK, backToResourceDetail);
    }
}
