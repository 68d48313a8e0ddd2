/*
 * Shows one game's gift packages in a pull-to-refresh list and lets the user claim codes from it,
 * with every server reply arriving through EventNotifyCenter rather than through callbacks. The
 * handler is registered in onCreate and removed in onDestroy, and the tagged replies are dropped
 * unless their tag equals this instance's requestTag. The gift list is requested when the view is
 * built, on each pull-to-refresh and on message 545. Game detail can arrive through message 532 or
 * setGameDetail before the adapter exists, so it is stored and applied again once createView
 * builds the adapter. That detail decides whether the list takes the game's own colors or the
 * theme's skin setter.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.res.R;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.ColorUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.GameDetail;
import com.welvavan.module.area.GameGiftCode;
import com.welvavan.module.area.GiftPkgInfo;
import com.welvavan.module.area.GiftsInfo;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.ui.base.ScrollableFragment;
import com.welvavan.ui.itemadapter.game.GameGiftPkgAdapter;
import com.welvavan.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class ResourceGiftPkgCuzFragment extends ScrollableFragment
{
    public static final String TAG = "ResourceGiftPkgCuzFragment";
    public static final String TITLE = "礼包";
    public static final String KEY_GAME_ID = "GAME_ID";
    public static final String KEY_TONGJI_PAGE = "TONGJI_PAGE";
    public static final String KEY_RESOURCE_SEARCH_KEY = "RESOURCE_SEARCH_KEY";
    public static final String KEY_APP_BOOK_CHANNEL = "APP_BOOK_CHANNEL";

    private PullToRefreshListView pullRefreshList;
    private View loadingView;
    
    /**
     * Shared by every instance in the process, so two fragments created in the same millisecond
     * still get different tags, such as "<millis>_3" and "<millis>_4".
     */
    private static final AtomicLong TAG_SEQUENCE = new AtomicLong();

    /**
     * Set once per instance from the creation time in milliseconds and a per-process sequence
     * number. It is passed to the requester and the adapter so their replies can be told apart
     * from those of other instances.
     */
    private final String requestTag;
    /**
     * Read from the arguments in onCreate; used both for the gift request and to reject game
     * detail that belongs to another game.
     */
    private long gameId;
    private String tongjiPage;
    private String resourceSearchKey;
    private int mAppBookChannel;
    /**
     * May be set before the view exists; createView passes it to setGameDetail again once the
     * adapter is built.
     */
    private GameDetail gameDetail;
    private GameGiftPkgAdapter giftPkgAdapter;
    
    /**
     * Each method is dispatched by the message number in its annotation; the handler only receives
     * messages between onCreate and onDestroy.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler notifyHandler = new CallbackHandler()
    {
        @EventNotifyCenter.MessageHandler(message = 556)
        public void onRecvGiftInfo(String tag, boolean succ, GiftsInfo info, String msg)
        {
            // The tag is the argument of equals, so a reply with a null tag is ignored instead of
            // throwing.
            if (!requestTag.equals(tag)) {
                return;
            }
            // The spinner and loading text are cleared before the success check, so a failed reply
            // also ends the refresh.
            pullRefreshList.onRefreshComplete();
            loadingView.setVisibility(View.GONE);

            if (succ) {
                // gifts with nothing remaining are moved to the end of the list
                List<GiftPkgInfo> lessData = new ArrayList<>();
                List<GiftPkgInfo> moreData = new ArrayList<>();
                // The split keeps the server order inside each group: remaining counts [3, 0, 5,
                // 0] become [3, 5, 0, 0].
                for (int i = 0; i < StringUtils.size(info.giftlist); i++) {
                    GiftPkgInfo gift = info.giftlist.get(i);
                    if (gift.giftRemain == 0) {
                        lessData.add(gift);
                    } else {
                        moreData.add(gift);
                    }
                }
                if (!StringUtils.isEmpty(lessData)) {
                    moreData.addAll(lessData);
                }
                giftPkgAdapter.setGiftList(moreData, true);
            } else {
                Logger.e(this, "onRecvGiftInfo no recv, info = " + gameId);
                // Shows the server's own message when a reply object exists, otherwise the fixed
                // fallback text.
                ToastUtil.showShortToast(info != null ? info.msg : "出错了，请联系客服！");
            }
        }

        @EventNotifyCenter.MessageHandler(message = 557)
        public void onRecvGiftCode(String tag, GameGiftCode gameGiftCode, int giftId)
        {
            if (!requestTag.equals(tag)) {
                return;
            }
            // Success needs both a non-null reply and isSucc; a null reply takes the failure toast
            // with its fallback text.
            final boolean succ = gameGiftCode != null && gameGiftCode.isSucc();
            if (succ) {
                // Linear search by gift id; the break stops at the first match, so only one row is
                // updated.
                for (int i = 0; i < giftPkgAdapter.getCount(); i++) {
                    GiftPkgInfo giftPkgInfo = (GiftPkgInfo) giftPkgAdapter.getItem(i);
                    if (giftPkgInfo.id == giftId) {
                        // A claim on an unclaimed gift with a code number other than "0" marks it
                        // claimed and, for type 0 with stock left, takes one off: 5 remaining
                        // becomes 4. The same claim with code number "0" sets a type 0 gift's
                        // remaining count to 0 instead. A gift already marked claimed is left
                        // unchanged.
                        if (giftPkgInfo.isGet == 0 && !"0".equals(gameGiftCode.codenum)) {
                            giftPkgInfo.isGet = 1;
                            if (giftPkgInfo.giftRemain > 0 && giftPkgInfo.giftType == 0) {
                                --giftPkgInfo.giftRemain;
                            }
                            giftPkgAdapter.notifyDataSetChanged();
                        } else if (giftPkgInfo.isGet == 0) {
                            if (giftPkgInfo.giftType == 0) {
                                giftPkgInfo.giftRemain = 0;
                            }
                            giftPkgAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
            // The dialog and code are shown for any successful reply, even when no row in the list
            // matched the gift id.
            if (succ) {
                giftPkgAdapter.showDialog();
                giftPkgAdapter.showGiftCode(gameGiftCode.codenum);
            } else {
                ToastUtil.showShortToast(gameGiftCode != null ? gameGiftCode.msg : "领取失败,请重试！");
            }
        }

        @EventNotifyCenter.MessageHandler(message = 532)
        public void onRecvGameDetail(boolean succ, GameDetail detail)
        {
            // This message carries no tag, so the game id check below is what keeps other
            // fragments' details out.
            if (!succ || detail == null || detail.gameinfo == null) {
                Logger.e(TAG, "onRecvGameDetail no recv, detaill = " + detail);
                return;
            }
            if (detail.gameinfo.appid != gameId) {
                Logger.e(TAG, "onRecvGameDetail gameid not match");
                return;
            }
            setGameDetail(detail);
        }

        @EventNotifyCenter.MessageHandler(message = 545)
        public void onLogin()
        {
            requestGiftList();
        }
    };

    /**
     * Fragments must be built here: onCreate reads getArguments() without a null check.
     */
    public static ResourceGiftPkgCuzFragment newInstance(long appId, String firstPage, String searchKey, int appBookChannel)
    {
        ResourceGiftPkgCuzFragment fragment = new ResourceGiftPkgCuzFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_GAME_ID, appId);
        args.putString(KEY_TONGJI_PAGE, firstPage);
        args.putString(KEY_RESOURCE_SEARCH_KEY, searchKey);
        args.putInt(KEY_APP_BOOK_CHANNEL, appBookChannel);
        fragment.setArguments(args);
        return fragment;
    }

    public ResourceGiftPkgCuzFragment()
    {
        // The tag is fixed at construction, so it is the same for the request, the adapter and the
        // handler checks.
        requestTag = System.currentTimeMillis() + "_" + TAG_SEQUENCE.incrementAndGet();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        gameId = getArguments().getLong(KEY_GAME_ID);
        tongjiPage = getArguments().getString(KEY_TONGJI_PAGE);
        resourceSearchKey = getArguments().getString(KEY_RESOURCE_SEARCH_KEY);
        // A missing channel reads as 0.
        mAppBookChannel = getArguments().getInt(KEY_APP_BOOK_CHANNEL, 0);
        // Must stay paired with the remove in onDestroy, or the handler keeps receiving messages
        // after this fragment is gone.
        EventNotifyCenter.add(TopicEvents.class, notifyHandler);
    }
    
    private void requestGiftList()
    {
        ResourceRequester.getInstance().requestGiftPackage(requestTag, gameId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The trace section is only opened in debuggable builds on versions that support it; the
        // finally block closes it under the same condition even if createView throws.
        if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isTraceSupported()) {
            Trace.beginSection("ResourceGiftPkgCuzFragment-onCreateView");
        }
        try {
            return createView(inflater, container, savedInstanceState);
        } finally {
            if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isTraceSupported()) {
                Trace.endSection();
            }
        }
    }

    private View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_gift_package, container, false);
        pullRefreshList = (PullToRefreshListView) root.findViewById(R.id.listview_gift_package);
        loadingView = root.findViewById(R.id.tv_load);
        // Stays visible until the first gift reply hides it.
        loadingView.setVisibility(View.VISIBLE);

        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                requestGiftList();
            }
        });
        // The initial load is sent before the adapter is created and set on the list.
        requestGiftList();

        giftPkgAdapter = new GameGiftPkgAdapter(requestTag, getActivity());
        pullRefreshList.setAdapter(giftPkgAdapter);
        giftPkgAdapter.setStatParams(tongjiPage, resourceSearchKey);
        giftPkgAdapter.setAppBookChannel(mAppBookChannel);

        // Applies a detail that arrived while there was no adapter; with a null detail this only
        // stores null again.
        setGameDetail(gameDetail);
        return root;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventNotifyCenter.remove(notifyHandler);
    }

    private void applyGameColors(@NonNull GameDetail detail)
    {
        // All five colors must pass, otherwise none are applied, so the list never mixes game
        // colors with theme colors.
        if (!ColorUtils.isValidColor(detail.gameinfo.backgroundColor) ||
                !ColorUtils.isValidColor(detail.gameinfo.fontColor1st) ||
                !ColorUtils.isValidColor(detail.gameinfo.fontColor2nd) ||
                !ColorUtils.isValidColor(detail.gameinfo.separatorColor) ||
                !ColorUtils.isValidColor(detail.gameinfo.backgroundColorQuote)) {
            Logger.logFormat(TAG, "invalid color backgroundColor(%s) fontColor1st(%s) fontColor2nd(%s) separatorColor(%s) backgroundColorQuote(%s)",
                    detail.gameinfo.backgroundColor, detail.gameinfo.fontColor1st, detail.gameinfo.fontColor2nd, detail.gameinfo.separatorColor, detail.gameinfo.backgroundColorQuote);
            return;
        }
        int backgroundColor = Color.parseColor(detail.gameinfo.backgroundColor);
        int fontColor1st = Color.parseColor(detail.gameinfo.fontColor1st);
        int fontColor2nd = Color.parseColor(detail.gameinfo.fontColor2nd);
        int separatorColor = Color.parseColor(detail.gameinfo.separatorColor);
        int quoteBackgroundColor = Color.parseColor(detail.gameinfo.backgroundColorQuote);
        applyColors(backgroundColor, fontColor1st, fontColor2nd, separatorColor, quoteBackgroundColor);

    }

    @Override
    public CharSequence getTitle(Resources res)
    {
        return TITLE;
    }
    
    @Override
    public String getTabName()
    {
        // The tab name is the same string as the log tag.
        return TAG;
    }

    @Override
    public boolean canScrollVertically(int at)
    {
        // View.canScrollVertically exists only from API 14, so older versions always report that
        // the list cannot scroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return pullRefreshList != null
                    && pullRefreshList.getRefreshableView() != null
                    && pullRefreshList.getRefreshableView().canScrollVertically(at);
        }
        return false;
    }

    @Override
    public void onFlingOver(int scrolly, long duration)
    {
        if (pullRefreshList != null && pullRefreshList.getRefreshableView() != null) {
            ListView listView = pullRefreshList.getRefreshableView();
            // The fling duration is narrowed to int for smoothScrollBy.
            listView.smoothScrollBy(scrolly, (int) duration);
        }
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder)
    {
        super.configureThemer(builder);
        // The skin setter is added only for games without a customized view; customized games keep
        // the colors set through applyGameColors. A null adapter means the view is not built yet,
        // and then no setter is added.
        if (gameDetail == null || gameDetail.gameinfo == null || !gameDetail.gameinfo.isViewCustomized()) {
            if (giftPkgAdapter != null) {
                ListViewSkinSetter setter = new ListViewSkinSetter(pullRefreshList.getRefreshableView());
                setter.bindAdapter(giftPkgAdapter);
                builder.addSetter(setter);
            }
        }
    }

    private void applyColors(@ColorInt int backgroundColor,
                             @ColorInt int fontColor1st,
                             @ColorInt int fontColor2nd,
                             @ColorInt int separatorColor,
                             @ColorInt int quoteBackgroundColor)
    {
        // Colors arriving before createView are dropped here, and setGameDetail applies them again
        // later.
        if (giftPkgAdapter != null) {
            giftPkgAdapter.setColorScheme(backgroundColor,
                    fontColor1st,
                    fontColor2nd,
                    separatorColor,
                    quoteBackgroundColor);
        }
    }

    /**
     * Always stores the detail, but only forwards it and its colors once the adapter exists; a
     * null detail leaves the adapter as it was.
     */
    public void setGameDetail(GameDetail data)
    {
        this.gameDetail = data;
        if (gameDetail != null && giftPkgAdapter != null) {
            giftPkgAdapter.setGameDetail(gameDetail);
            applyGameColors(data);
        }
    }
}
