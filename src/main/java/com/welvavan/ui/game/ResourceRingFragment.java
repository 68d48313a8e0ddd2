/*
 * Shows a ring tab: a pull-to-refresh list whose header holds four entry rows that open ringtone
 * screens, followed by recommended, hot and new lists rendered by ResourceRingAdapter.
 * loadRingLists sends three requests, both from lazyLoadData and on pull-to-refresh. Replies
 * arrive as message 548 on ringCallbackHandler, which refills the matching list and hands all
 * three to the adapter only once none is empty. The lists are saved in onSaveInstanceState and
 * restored in onCreateView. Download results matched by sessionTag set a ringtone or open contacts
 * according to the ring's flag, while the other events only redraw the adapter.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.audio.RingtoneSettings;
import com.welvavan.res.R;
import com.welvavan.controller.OrderController;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringHelper;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.ring.BellsInfo;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.module.area.ring.RingService;
import com.welvavan.statistics.RingStatistics;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.itemadapter.game.ResourceRingAdapter;
import com.welvavan.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class ResourceRingFragment extends BaseThemeFragment {
    public static final String TAG = "ResourceRingFragment";
    /**
     * Tag tied to this instance's creation time; it is given to the adapter, and download results
     * are acted on only when their tag equals it, so downloads started elsewhere are ignored.
     */
    private final String sessionTag = String.valueOf(System.currentTimeMillis());

    private PullToRefreshListView listView;
    private View loadingView;
    private ViewGroup headerView;
    private ResourceRingAdapter ringAdapter;
    private RelativeLayout ringContainer, callContainer, smsContainer, alarmContainer;
    private ArrayList<RingInfo> recommendRings = new ArrayList<>();
    private ArrayList<RingInfo> hotRings = new ArrayList<>();
    private ArrayList<RingInfo> newRings = new ArrayList<>();

    /**
     * Page size for each of the three requests, which all start at offset 0.
     */
    private static final int count = 5;
    private static final String RECOMMEND_LIST_KEY = "RECOMMEND_LIST";
    private static final String HOT_LIST_KEY = "HOT_LIST";
    private static final String NEW_LIST_KEY = "NEW_LIST";

    public static ResourceRingFragment newInstance() {
        return new ResourceRingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One handler takes ring data and download results, the other adapter refresh events sent
        // under OrderController; both are removed in onDestroy.
        EventNotifyCenter.add(TopicEvents.class, ringCallbackHandler);
        EventNotifyCenter.add(OrderController.class, adapterCallbackHandler);
    }

    private void loadRingLists() {
        // All three requests carry the same "from_tab" tag, so the handler tells the replies apart
        // by URL.
        RingService.getInstance().requestRingCatData(0, count, ApiEndpoints.ringRecommendIndexUrl, "from_tab");
        RingService.getInstance().requestRingCatData(0, count, ApiEndpoints.ringHotListUrl, "from_tab");
        RingService.getInstance().requestRingCatData(0, count, ApiEndpoints.ringNewsListUrl, "from_tab");
    }

    /**
     * Clears everClick and playing on each ring so restored items don't show stale play state; the
     * same objects are changed in place and collected into a new list.
     */
    private ArrayList<RingInfo> resetRingStates(ArrayList<RingInfo> ringList) {
        ArrayList<RingInfo> tempRingList = new ArrayList<>();
        for (RingInfo ringInfo : ringList) {
            ringInfo.everClick = false;
            ringInfo.playing = false;
            tempRingList.add(ringInfo);
        }
        return tempRingList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.include_resource_game_recommend, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.game_listview);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadRingLists();
            }
        });
        ringAdapter = new ResourceRingAdapter(getActivity(), sessionTag);
        headerView = (ViewGroup) inflater.inflate(R.layout.item_ring_setting_titlebar, null);
        initHeader(headerView);
        // The header is added before setAdapter, an order ListView requires on older platform
        // versions.
        listView.getRefreshableView().addHeaderView(headerView);
        listView.setAdapter(ringAdapter);

        // 设置loading原始显示
        loadingView = view.findViewById(R.id.tv_load);
        // Hidden first, then shown only on a fresh start; after a restore it stays hidden unless
        // the loaded data later hides it anyway.
        loadingView.setVisibility(View.GONE);

        if (savedInstanceState == null) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            // The restored lists replace the field defaults; the adapter gets them only when all
            // three pass the non-empty check below.
            recommendRings = savedInstanceState.getParcelableArrayList(RECOMMEND_LIST_KEY);
            hotRings = savedInstanceState.getParcelableArrayList(HOT_LIST_KEY);
            newRings = savedInstanceState.getParcelableArrayList(NEW_LIST_KEY);

            if (!StringHelper.isEmpty(recommendRings) && !StringHelper.isEmpty(hotRings) && !StringHelper.isEmpty(newRings)) {
                recommendRings = resetRingStates(recommendRings);
                hotRings = resetRingStates(hotRings);
                newRings = resetRingStates(newRings);
                ringAdapter.setRingLists(recommendRings, hotRings, newRings, true);
            }
        }
        return view;
    }

    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
        // The first load runs from the base class's lazy-load hook rather than from onCreateView.
        loadRingLists();
    }

    private void initHeader(View header) {
        ringContainer = (RelativeLayout) header.findViewById(R.id.container_ring);
        callContainer = (RelativeLayout) header.findViewById(R.id.container_call);
        smsContainer = (RelativeLayout) header.findViewById(R.id.container_sms);
        alarmContainer = (RelativeLayout) header.findViewById(R.id.container_alram);

        ringContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RingStatistics.getInstance().trackRingEntry();
                ActivityLauncher.openRingCenter(getActivity());
            }
        });

        callContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RingStatistics.getInstance().trackCallRingEntry();
                ActivityLauncher.openRingSelection(getActivity(), "来电铃声", RingStatistics.RingTagLabels.RING_CALL);
            }
        });

        smsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RingStatistics.getInstance().trackSmsRingEntry();
                ActivityLauncher.openRingSelection(getActivity(), "短信铃声", RingStatistics.RingTagLabels.RING_SMS);
            }
        });

        alarmContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RingStatistics.getInstance().trackAlarmRingEntry();
                ActivityLauncher.openRingSelection(getActivity(), "闹钟铃声", RingStatistics.RingTagLabels.RING_BELL);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any preview playback when the fragment leaves the foreground.
        ringAdapter.stopPlaying();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the current lists lets a re-created view show them at once instead of waiting for
        // new replies.
        outState.putParcelableArrayList(RECOMMEND_LIST_KEY, recommendRings);
        outState.putParcelableArrayList(HOT_LIST_KEY, hotRings);
        outState.putParcelableArrayList(NEW_LIST_KEY, newRings);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(ringCallbackHandler);
        EventNotifyCenter.remove(adapterCallbackHandler);
    }

    private CallbackHandler ringCallbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 548)
        public void onRecvRingInfo(BellsInfo info, String url, String tag) {
            Logger.info(ResourceRingFragment.this, "onRecvRecommendInfo info = " + info);
            // The refresh indicator is stopped on every reply, failures included.
            listView.onRefreshComplete();
            // A failed reply shows a notice and leaves the lists as they were, so earlier data
            // stays on screen.
            if (ringAdapter == null || info == null || !info.isSucc()) {
                ActivityLauncher.showNotice(getActivity(), "数据请求失败，请下拉刷新重试");
                return;
            }

            // Replies with other URLs or tags leave all three lists unchanged and only reach the
            // display check below.
            if (url.equals(ApiEndpoints.ringRecommendIndexUrl) && tag.equals("from_tab")) {
                // 推荐铃声
                if (!StringHelper.isEmpty(recommendRings)) {
                    // Cleared before refilling so a refresh replaces the list instead of appending
                    // to it.
                    recommendRings.clear();
                }
                // Keeps at most the first five rings, the same number requested through count.
                // A response may hold fewer.
                recommendRings.addAll(info.ringlist.subList(0, Math.min(5, info.ringlist.size())));
            } else if (url.equals(ApiEndpoints.ringHotListUrl) && tag.equals("from_tab")) {
                // 热门铃声
                if (!StringHelper.isEmpty(hotRings)) {
                    hotRings.clear();
                }
                hotRings.addAll(info.ringlist.subList(0, Math.min(5, info.ringlist.size())));
            } else if (url.equals(ApiEndpoints.ringNewsListUrl) && tag.equals("from_tab")) {
                // 最新铃声
                if (!StringHelper.isEmpty(newRings)) {
                    newRings.clear();
                }
                newRings.addAll(info.ringlist.subList(0, Math.min(5, info.ringlist.size())));
            }

            // The adapter is updated only when all three lists hold data; for example, after the
            // first two replies nothing is shown, and the third reply hides the loading view and
            // fills the list.
            if (!StringHelper.isEmpty(recommendRings) && !StringHelper.isEmpty(hotRings) && !StringHelper.isEmpty(newRings)) {
                loadingView.setVisibility(View.GONE);
                ringAdapter.setRingLists(recommendRings, hotRings, newRings, true);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 549)
        public void onRingFavorCheck(int ringId) {
            if (ringAdapter != null) {
                ringAdapter.setCurrentRingId(ringId);
                ringAdapter.notifyChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 551)
        public void playCount(int ringId) {
            if (ringAdapter != null) {
                ringAdapter.setCurrentRingId(ringId);
                ringAdapter.notifyChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4359)
        public void onRecvDownloadResult(boolean isSucc, String tag, RingInfo ringInfo, File file) {
            // Branches by flag: 0 shows a toast, 1 sets the call ringtone, 16 the SMS ringtone,
            // 256 the alarm ringtone, and 4096 opens the contacts screen with the file; any other
            // flag does nothing.
            if (sessionTag.equals(tag)) {
                if (isSucc) {
                    if (ringInfo.flag == 0) {
                        ToastUtil.showShortToastIn(ResourceRingFragment.this.getActivity(), "铃声下载完成！");
                    } else if (ringInfo.flag == 1) {
                        RingtoneSettings.getInstance().setCallRingtone(getActivity(), file.getAbsolutePath());
                    } else if (ringInfo.flag == 16) {
                        RingtoneSettings.getInstance().setSmsRingtone(getActivity(), file.getAbsolutePath());
                    } else if (ringInfo.flag == 256) {
                        RingtoneSettings.getInstance().setAlarmRingtone(getActivity(), file.getAbsolutePath());
                    } else if (ringInfo.flag == 4096) {
                        ActivityLauncher.openRingContacts(getActivity(), file.getAbsolutePath(), ringInfo);
                    }
                } else {
                    // A failed download logs and shows a retry toast whatever the ring's flag.
                    Logger.e(ResourceRingFragment.TAG, "download ring error!");
                    ToastUtil.showShortToastIn(ResourceRingFragment.this.getActivity(), "下载失败,请重试！");
                }
            }
        }
    };

    private CallbackHandler adapterCallbackHandler = new CallbackHandler() {
        // Each event in this handler only redraws the adapter, guarded against the adapter not yet
        // being created.
        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if (ringAdapter != null) {
                ringAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(final String url) {
            if (ringAdapter != null) {
                ringAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(final String url) {
            if (ringAdapter != null) {
                ringAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(final String url) {
            if (ringAdapter != null) {
                ringAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(final String url) {
            if (ringAdapter != null) {
                ringAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder themeBuilder) {
        super.configureThemer(themeBuilder);

        // Header views take brightness, text and background values from theme attributes, so they
        // follow theme changes.
        ListViewSkinSetter headerSetter = new ListViewSkinSetter(headerView);
        headerSetter.brightness(R.id.iv1, R.attr.valBrightness)
                .brightness(R.id.iv2, R.attr.valBrightness)
                .brightness(R.id.iv3, R.attr.valBrightness)
                .brightness(R.id.iv_ring_delete, R.attr.valBrightness)
                .textColor(R.id.tv_1, R.attr.textColorRingCategory)
                .textColor(R.id.tv_2, R.attr.textColorRingCategory)
                .textColor(R.id.tv_3, R.attr.textColorRingCategory)
                .textColor(R.id.tv_4, R.attr.textColorRingCategory)
                .backgroundColor(R.id.view_divider, R.attr.normalBackgroundTertiary)
                .backgroundColor(R.id.block_split_bottom, R.attr.splitColor)
                .backgroundColor(R.id.block_split_top, R.attr.splitColor)
                .backgroundColor(R.id.view_divider, R.attr.splitColorDim)
                .backgroundDrawable(R.id.container_ring, R.attr.listSelector)
                .backgroundDrawable(R.id.container_call, R.attr.listSelector)
                .backgroundDrawable(R.id.container_sms, R.attr.listSelector)
                .backgroundDrawable(R.id.container_alram, R.attr.listSelector);
        ListViewSkinSetter setter = new ListViewSkinSetter(listView.getRefreshableView());
        // Binding the adapter lets the setter restyle the list's rows as well as the list itself.
        setter.bindAdapter(ringAdapter);
        themeBuilder.addSetter(headerSetter).addSetter(setter);
    }
}
