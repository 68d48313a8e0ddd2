/*
 * Shows a pull-to-refresh, paged list of downloadable games under a banner header, keeps its rows
 * in step with download, install and task events, and runs a patch panel and a title bar with a
 * message badge. Event handlers are added to EventNotifyCenter and message receivers to
 * DownloadService in onCreate and removed in onDestroy, so they live longer than the view.
 * onCreateView builds the list, adapter and load-more controller and sends the first requests.
 * List replies reach resourceInfoCallback, which replaces or extends resourceInfo and pushes it to
 * the adapter, while LoadMoreController reads resourceInfo.start and more to fetch further pages;
 * list and banner data are parceled on save and reused on restore.
 */
package com.welvavan.ui.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.HTApplication;
import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.controller.OrderController;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.notification.EventNotifyCenter.MessageHandler;
import com.welvavan.framework.base.http.module.DownloadProgress;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.GameMenuInfo;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.module.home.ResourceInfo;
import com.welvavan.service.DownloadService;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.game.AbstractGameDownloadItemAdapter;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;
import com.welvavan.utils.LoadMoreController;
import com.welvavan.utils.GameDownloadPatch;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;

/**
 * Acts as the adapter's GameDownloadListener, so the adapter can show or hide this screen's
 * ready-download bar and patch panel through showReadyDownload and showPatch.
 */
public class ResourceIccFragment extends BaseLoadingFragment implements AbstractGameDownloadItemAdapter.GameDownloadListener {

    private static final String TAG = "ResourceIccFragment";

    private static final String RESOURCE_ICC_DATA_KEY = "RESOURCE_ICC_DATA"; // 保存数据
    private static final String RESOURCE_GAME_MENU_DATA_KEY = "RESOURCE_GAME_MENU_DATA";
    /**
     * Number of items asked for in each list request; onRecvResourceInfo also compares a reply's
     * start with it to tell an appended page from a first page.
     */
    private static final int PAGE_SIZE = 20;

    private PullToRefreshListView refreshListView;
    private View readyDownloadView;
    private GameDownloadItemAdapter downloadAdapter;

    private LoadMoreController loadMoreListener;
    /**
     * Accumulated list state: start is the offset for the next page and more > 0 means more pages
     * exist. It stays null until the first successful reply or a restore.
     */
    private ResourceInfo resourceInfo;
    /**
     * Last successful banner reply, kept only so it can be saved in onSaveInstanceState and
     * applied again on restore.
     */
    private GameMenuInfo gameMenuInfo;
    private GameRecommendTitle recommendTitle = null;

    /**
     * 顶栏
     */
    private TextView msgCountView;
    private ImageButton searchButton;

    private View patchPanel; //补丁的panel
    private PaintView patchImage; //完整包图片icon
    private EditText patchEditText; //exception文字信息
    private Button patchConfirmButton;
    private Button patchCancelButton;

    //保留补丁弹窗的信息
    private GameDownloadPatch.PatchInfo patchInfo;
    /**
     * patchInfo and patchPath are set by showPatch while the panel is shown and read later by
     * patchClickListener when a panel button is pressed.
     */
    private String patchPath;//补丁包的路径

    public static ResourceIccFragment newInstance() {
        ResourceIccFragment resourceFragment = new ResourceIccFragment();
        return resourceFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(this, "ResourceIccFragment onCreate");
        // Registered for the fragment's whole life, not just the view's; onDestroy removes the
        // same three handler instances and both receivers.
        EventNotifyCenter.add(TopicEvents.class, resourceInfoCallback);
        EventNotifyCenter.add(NetworkEvents.class, downloadCallback);
        EventNotifyCenter.add(OrderController.class, taskCallback);
        DownloadService.registerMsgCountReceiver(msgCountReceiver);
        DownloadService.registerClearMsgReceiver(msgClearReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows each time the fragment returns to the front; the adapter is null until
        // onCreateView has run, hence the check.
        if (downloadAdapter != null) {
            downloadAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(this, "ResourceIccFragment onDestroy");
        EventNotifyCenter.remove(resourceInfoCallback);
        EventNotifyCenter.remove(downloadCallback);
        EventNotifyCenter.remove(taskCallback);
        DownloadService.unregisterReceiver(msgCountReceiver);
        DownloadService.unregisterReceiver(msgClearReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Either value may be null; onCreateView checks each one separately on restore.
        outState.putParcelable(RESOURCE_ICC_DATA_KEY, resourceInfo);
        outState.putParcelable(RESOURCE_GAME_MENU_DATA_KEY, gameMenuInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.include_resource_game_icc, container, false);

        refreshListView = (PullToRefreshListView) root.findViewById(R.id.game_listview);

        //add游戏推荐布局
        recommendTitle = new GameRecommendTitle(getActivity());
        // The banner header is added before setAdapter, since older ListView versions only accept
        // header views before an adapter is set.
        refreshListView.getRefreshableView().addHeaderView(recommendTitle);

        downloadAdapter = new GameDownloadItemAdapter(getActivity(), StatisticsManager.SOURCE_RESOURCE_ICC);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull to refresh asks for the first page from offset 0 again, plus tab buttons
                // and banner; a reply whose start is at most PAGE_SIZE replaces resourceInfo
                // instead of being appended.
                ResourceRequester.getInstance().requestResourceIcc(0, PAGE_SIZE);
                ResourceRequester.getInstance().requestTabBtn();
                ResourceRequester.getInstance().requestResourceIccBanner();
            }
        });
        refreshListView.setAdapter(downloadAdapter);

        loadMoreListener = new LoadMoreController(refreshListView.getRefreshableView());
        loadMoreListener.setCallback(new LoadMoreController.LoadMoreCallback() {

            @Override
            public void onLoadData() {
                // The next page begins at the offset the last reply reported; with no data yet it
                // falls back to 0.
                int start = resourceInfo == null ? 0 : resourceInfo.start;
                ResourceRequester.getInstance().requestResourceIcc(start, PAGE_SIZE);
            }

            @Override
            public boolean shouldLoadMore() {
                // With nothing loaded, the controller is reset with onLoadComplete and no page is
                // requested.
                if (resourceInfo == null) {
                    loadMoreListener.onLoadComplete();
                    return false;
                } else {
                    // For example, more 0 stops paging, while more 1 lets onLoadData request the
                    // page at resourceInfo.start.
                    return resourceInfo.more > 0;
                }
            }

        });

        refreshListView.setOnScrollListener(loadMoreListener);

        readyDownloadView = root.findViewById(R.id.rly_readyDownload);
        readyDownloadView.setVisibility(View.GONE);
        // Gives the adapter a way back into this fragment for the ready-download bar and the patch
        // panel.
        downloadAdapter.setDownloadListener(this);

        // A fresh start fetches everything and shows the loading page. A restore shows the saved
        // list and banner at once, and requests the list only when none was saved.
        if (savedInstanceState == null) {
            ResourceRequester.getInstance().requestResourceIcc(0, PAGE_SIZE);
            ResourceRequester.getInstance().requestTabBtn();
            ResourceRequester.getInstance().requestResourceIccBanner();
            showLoading();
        } else {
            showContent();
            resourceInfo = savedInstanceState.getParcelable(RESOURCE_ICC_DATA_KEY);
            if (resourceInfo != null) {
                downloadAdapter.setData(resourceInfo.gameapps, resourceInfo.postList, true);
            } else {
                ResourceRequester.getInstance().requestResourceIcc(0, PAGE_SIZE);
                // showContent was called first, so with no saved list the loading page replaces it
                // until the list reply arrives.
                showLoading();
            }

            gameMenuInfo = savedInstanceState.getParcelable(RESOURCE_GAME_MENU_DATA_KEY);
            if (gameMenuInfo != null) {
                // The banner is restored on its own; a missing saved banner is not requested again
                // here.
                recommendTitle.setBannerList(gameMenuInfo.getBannerList());
            }
        }

        patchPanel = root.findViewById(R.id.rly_patch);
        patchImage = (PaintView) root.findViewById(R.id.iv_patch);
        patchEditText = (EditText) root.findViewById(R.id.tv_patch);
        patchConfirmButton = (Button) root.findViewById(R.id.btn_patch);
        patchCancelButton = (Button) root.findViewById(R.id.btn_patchcancle);

        // One listener serves the image and both buttons and branches on the view id.
        patchImage.setOnClickListener(patchClickListener);
        patchConfirmButton.setOnClickListener(patchClickListener);
        patchCancelButton.setOnClickListener(patchClickListener);

        setTitleBarVisible(true);

        return root;
    }

    @Override
    public void showReadyDownload(boolean show) {
        // The adapter may call this before onCreateView has found the view; the call is then
        // ignored.
        if (readyDownloadView == null) {
            return;
        }
        readyDownloadView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showPatch(GameDownloadPatch.PatchInfo patchInfo, String patchUrlIcon, String patchPath, boolean show) {
        // Hiding forgets the stored patch data; showing stores it for the panel's buttons and
        // loads the icon with a placeholder chosen by day or night mode.
        if (!show) {
            this.patchInfo = null;
            this.patchPath = null;
            patchPanel.setVisibility(View.GONE);
        } else {
            this.patchInfo = patchInfo;
            this.patchPath = patchPath;
            patchPanel.setVisibility(View.VISIBLE);
            patchImage.setUri(Uri.parse(patchUrlIcon))
                    .setPlaceHolderResId(ThemeUtils.isDayMode()?R.drawable.place_holder_normal:R.drawable.place_holder_night_normal)
                    .loadImage();

        }
    }

    /**
     * Handles the list reply, the banner reply and three virtual-app install events; the install
     * events only redraw the rows.
     */
    private CallbackHandler resourceInfoCallback = new CallbackHandler() {

        @MessageHandler(message = 577)
        public void onRecvResourceInfo(ResourceInfo info) {
            Logger.debug(ResourceIccFragment.this, "onRecvIccInfo info = " + info);
            // The pull-to-refresh spinner is stopped on every list reply, whether it succeeded or
            // failed.
            refreshListView.onRefreshComplete();
            if (downloadAdapter != null && null != info && info.isSucc()) {
                // 0: still loading the first page
                if (getState() == STATE_LOADING) {
                    showContent();
                }

                // Load-more is marked complete before merging, so the next scroll to the end may
                // request another page.
                loadMoreListener.onLoadComplete();
                // A reply with start 40 is above 20, so its gameapps are appended and start and
                // more advance; a reply with start 20 or less replaces resourceInfo, dropping any
                // pages loaded before.
                if (info.start > PAGE_SIZE) {
                    resourceInfo.start = info.start;
                    resourceInfo.more = info.more;
                    resourceInfo.gameapps.addAll(info.gameapps);
                } else {
                    resourceInfo = info;
                }

                // The whole accumulated list goes to the adapter each time; postList comes from
                // the last replacing reply, since appends leave it unchanged.
                downloadAdapter.setData(resourceInfo.gameapps,resourceInfo.postList,true);


            } else {
                // A failed first load shows the error page; a failure once content is shown only
                // toasts and keeps the current list.
                loadMoreListener.onLoadFailed();
                if (getState() == STATE_LOADING) {
                    showError();
                } else {
                    ActivityLauncher.showToast(getActivity(), getResources().getString(R.string.loading_failed_please_retry));
                }
            }
        }

        @MessageHandler(message = 578)
        public void onRecvResourceBanner(GameMenuInfo info) {
            Logger.debug(ResourceIccFragment.this, "onRecvResourceBanner info = " + info);
            // A good banner reply is kept for saving and shown in the header; a failed one toasts
            // only while the page is in STATE_EMPTY and is silent otherwise.
            if (downloadAdapter != null && null != info && info.isSucc()) {
                gameMenuInfo = info;
                recommendTitle.setBannerList(info.getBannerList());
            } else {
                // 2: the page shows the error view
                if(getState() == STATE_EMPTY){
                    ActivityLauncher.showToast(getActivity(), "数据请求失败，请下拉刷新重试");
                }
            }
        }

        @MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String packegeName, long versioncode) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String packageName, long versioncode) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String packageName, long versioncode) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Download events pass only the url on, so the adapter updates the matching row; the progress
     * handler sends null in place of the DownloadProgress it received.
     */
    private CallbackHandler downloadCallback = new CallbackHandler() {

        @MessageHandler(message = 258)
        public void onProgress(String url, String target, DownloadProgress progress) {
            if (downloadAdapter != null) {
                downloadAdapter.onDownloadProgress(url, null);
            }
        }

        @MessageHandler(message = 256)
        public void onDownloadSucc(String url, String target) {
            if (downloadAdapter != null) {
                downloadAdapter.onDownloadChanged(url);
            }
        }

        @MessageHandler(message = 259)
        public void onDownloadCancel(final String url, String target) {
            Logger.debug(this, "recv download cancel url = " + url);
            if (downloadAdapter != null) {
                downloadAdapter.onDownloadChanged(url);
            }
        }

        @MessageHandler(message = 257)
        public void onDownloadError(final String url, String target, Object obj) {
            if (downloadAdapter != null) {
                downloadAdapter.onDownloadChanged(url);
            }
        }
    };

    /**
     * Each task and unzip event just redraws the whole list; the url argument is not used.
     */
    private CallbackHandler taskCallback = new CallbackHandler() {

        @MessageHandler(message = 3858)
        public void onRefresh() {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 258)
        public void onFinish(String url) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 256)
        public void onTaskPrepare(final String url) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 257)
        public void onTaskWaiting(final String url) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 260)
        public void onUnzipStart(final String url) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 261)
        public void onUnzipProgress(final String url) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 262)
        public void onUnzipComplete(final String url) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 263)
        public void onDownloadComplete(final String url) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

    };


    /**
     * 打补丁的弹窗的点击事件
     */
    private View.OnClickListener patchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.iv_patch){ //查看完整包
                // Asks the adapter to reload the image for the patch stored by the last showPatch
                // call.
                downloadAdapter.reloadPatchImage(patchInfo);

            }else if(v.getId() == R.id.btn_patch){ //提交exception信息

                // The typed text goes to the adapter with the stored patch info and path; the
                // panel is then hidden while patchInfo and patchPath keep their values until the
                // next showPatch.
                String exception = patchEditText.getText().toString();
                downloadAdapter.submitPatch(patchInfo, exception, patchPath);

                patchPanel.setVisibility(View.GONE);

            }else if(v.getId() == R.id.btn_patchcancle){ //取消
                patchPanel.setVisibility(View.GONE);
            }
        }
    };

    //------ 顶栏  -----------------------------------------------------------------------------

    @Override
    protected void onTitleBarCreated(TitleBar titleBar) {
        // Inflates the home button layouts; msgCountView and searchButton come from them, so both
        // stay null until the title bar is created.
        titleBar.setLeftLayoutRes(R.layout.home_left_btn);
        titleBar.setRightLayoutRes(R.layout.home_right_btn);
        msgCountView = (TextView) titleBar.findViewById(R.id.tv_msg);
        titleBar.findViewById(R.id.img_msg).setOnClickListener(headerClickListener);

        searchButton = (ImageButton) titleBar.findViewById(R.id.sys_header_flright_img);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setImageResource(R.drawable.btn_main_search_selector);
        searchButton.setOnClickListener(headerClickListener);
    }

    protected View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.sys_header_flright_img) {
                // Search and message center are told apart by view id; opening the message center
                // also reports whether the badge had unread messages.
                ActivityLauncher.startSearch(getActivity());
            } else if (id == R.id.img_msg) {
                ActivityLauncher.startMessageCenter(getActivity());
                reportMessageCenterEntry();
            }
        }
    };

    private void reportMessageCenterEntry() {
        MsgCounts msgCounts = HTApplication.getMsgCounts();
        // For example, sys 0 and reply 3 sum to 3, so the entry counts as coming from the
        // notification or red tip; null counts or a sum of 0 count as an entry without one.
        if (msgCounts == null || msgCounts.getSys() + msgCounts.getReply() <= 0) {
            StatisticsManager.getInstance().sendEvent("enter_message_center_with_no_notification_and_red_tip");
        } else {
            StatisticsManager.getInstance().sendEvent("enter_message_center_by_notification_and_red_tip");
        }
    }

    protected void updateMessageBadge() {
        long allMsgCount;
        MsgCounts msgCounts = HTApplication.getMsgCounts();
        // With no counts available the total is taken as 0, which hides the badge.
        if (msgCounts == null) {
            allMsgCount = 0;
        } else {
            allMsgCount = msgCounts.getAll();
        }


        if (allMsgCount > 0) {
            msgCountView.setVisibility(View.VISIBLE);
            // A total of 150 shows "99+", while 7 shows "7"; the shown number is read again from
            // getAll rather than from allMsgCount.
            if (allMsgCount > 99) {
                msgCountView.setText("99+");
            } else {
                msgCountView.setText(String.valueOf(msgCounts.getAll()));
            }
        } else {
            msgCountView.setVisibility(View.GONE);
        }
    }

    protected void clearMessageBadge() {
        msgCountView.setVisibility(View.GONE);
    }

    /**
     * Both receivers are registered with DownloadService in onCreate: a count broadcast recomputes
     * the badge from HTApplication, a clear broadcast only hides it.
     */
    private BroadcastReceiver msgCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMessageBadge();
        }
    };

    private BroadcastReceiver msgClearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            clearMessageBadge();
        }
    };

    @Override
    protected void onRetry() {
        super.onRetry();
        // Retry from the error page asks again for the first page and the banner; tab buttons are
        // not requested here, unlike on refresh.
        ResourceRequester.getInstance().requestResourceIcc(0, PAGE_SIZE);
        ResourceRequester.getInstance().requestResourceIccBanner();
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);

        // Before the view exists there is no list to skin, so only the fixed view colors below are
        // registered.
        if (downloadAdapter != null && refreshListView != null){
            ListViewSkinSetter setter = new ListViewSkinSetter((ViewGroup) refreshListView.getRefreshableView());
            setter.bindAdapter(downloadAdapter);
            builder.add(setter);
        }

        // Binds divider and title-bar ids to theme attributes so their colors and icons follow the
        // current theme.
        builder.backgroundColor(R.id.split_top, R.attr.splitColorDim)
                .textColor(R.id.tv_home_movie, R.attr.textColorTitleBarWhite)
                .textColor(R.id.tv_home_game, R.attr.textColorTitleBarWhite)
                .textColor(R.id.tv_home_Res, R.attr.textColorTitleBarWhite)
                .compoundDrawable(R.id.tv_home_movie, R.attr.drawableButtonMovie, 0)
                .compoundDrawable(R.id.tv_home_game, R.attr.drawableButtonGame, 0)
                .compoundDrawable(R.id.tv_home_Res, R.attr.drawableButtonRes, 0)
                .backgroundColor(R.id.view_divider, R.attr.splitColorDim)
                .backgroundColor(R.id.block_split_top, R.attr.splitColor)
                .backgroundColor(R.id.block_split_bottom, R.attr.splitColor);

    }

    @Override
    protected void onThemeApplied(int theme) {
        super.onThemeApplied(theme);
        // Rows are redrawn so item views created with the old theme pick up the new one.
        downloadAdapter.notifyDataSetChanged();
    }
}
