/*
 * Lists download tasks recorded in the download database, split into finished and unfinished
 * groups. refreshTasks clears the cached lists and reloads every database record. It maps each
 * record to a ResTaskManager task through collectValidTasks, then hands both groups to the
 * adapter, or shows the empty screen when no task qualifies. Database, network and topic callbacks
 * rebuild the whole list, and progress events are limited by throttledRefresh. Order-task
 * callbacks only redraw rows, directly or through the notifyDataSetChanged throttle. All four
 * handlers are registered in onCreate and removed in onDestroy.
 */
package com.welvavan.ui.download;

import com.skin.theme.ThemeDelegate;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.resource.ResTaskManager;
import com.welvavan.controller.resource.bean.ResTaskInfo;
import com.welvavan.db.DbTypeCodes;
import com.welvavan.db.DownloadDbHelper;
import com.welvavan.framework.base.http.module.DownloadProgress;
import com.welvavan.logger.Logger;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.itemadapter.game.DownloadTaskItemAdapter;
import com.welvavan.widget.listview.InnerListView;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.ArrayList;
import java.util.List;

public class MovieDownloadFragment extends BaseThemeFragment {

    private static final String TAG = "MovieDownloadFragment";

    private Context mContext;
    private View rootView;
    private InnerListView listView;
    private RelativeLayout noResultLayout;

    private DownloadTaskItemAdapter adapter;

    /**
     * These lists are emptied and refilled in place on each refresh, never reallocated, so the
     * adapter always gets the same list instances.
     */
    private List<ResDbInfo> dbInfos = new ArrayList<ResDbInfo>();
    private List<ResTaskInfo> resTasks = new ArrayList<ResTaskInfo>();
    private List<ResTaskInfo> unfinishedTasks = new ArrayList<ResTaskInfo>();
    private List<ResTaskInfo> finishedTasks = new ArrayList<ResTaskInfo>();
    private List<ResTaskInfo> validTasks = new ArrayList<ResTaskInfo>();

    /**
     * Chooses where the empty-screen button leads: the home tab when true, the category list
     * otherwise.
     */
    private boolean useResourceFlag = false;
    private long lastNotifyTime = 0;
    /**
     * Kept separate from lastNotifyTime, so throttled rebuilds and throttled redraws do not block
     * each other.
     */
    private long lastThrottleTime = 0;// 避免频繁刷新任务列表

    public static MovieDownloadFragment newInstance() {
        return new MovieDownloadFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handlers added before the view exists stay until onDestroy; they use the adapter and
        // views built in onCreateView.
        EventNotifyCenter.add(DbTypeCodes.class, downloadCallback);
        EventNotifyCenter.add(NetworkEvents.class, progressCallback);
        EventNotifyCenter.add(TopicEvents.class, wapDownloadCallback);
        EventNotifyCenter.add(OrderController.class, taskCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_download_center, container, false);

        mContext = getActivity();

        noResultLayout = (RelativeLayout) rootView.findViewById(R.id.noResTip);
        listView = (InnerListView) rootView.findViewById(R.id.listViewData);
        adapter = new DownloadTaskItemAdapter(getActivity());
        listView.setAdapter(adapter);

        // The empty-screen button leaves this screen: it opens the destination chosen by
        // useResourceFlag, then finishes the hosting activity.
        rootView.findViewById(R.id.btnGoRes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (useResourceFlag) {
                    ActivityLauncher.openHomeTabIndex(getActivity(), 0);
                } else {
                    ActivityLauncher.openCategoryList(getActivity(), 1, 36, "电影");
                }
                getActivity().finish();
            }
        });

        refreshTasks();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(downloadCallback);
        EventNotifyCenter.remove(wapDownloadCallback);
        EventNotifyCenter.remove(progressCallback);
        EventNotifyCenter.remove(taskCallback);

        Logger.info(TAG, "destroy GameDownloadFragment...");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Caches are cleared first so that repeated calls never duplicate rows; then the database is
     * read again. A task counts as finished only when its state equals the ordinal of
     * ResTaskInfo.State.SUCC, and every other state goes to the unfinished group. When no task
     * qualifies, the adapter is left untouched and only the empty screen shows.
     */
    private void refreshTasks() {
        clearCache();

        dbInfos.addAll(DownloadDbHelper.getInstance().getAllRecords());
        // collectValidTasks returns the validTasks field itself, so its contents are copied into
        // resTasks here before the next call clears it.
        resTasks.addAll(collectValidTasks(dbInfos));
        if (StringUtils.isEmpty(resTasks)) {
            listView.setVisibility(View.GONE);
            noResultLayout.setVisibility(View.VISIBLE);
        } else {
            noResultLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            for (ResTaskInfo taskInfo : resTasks) {
                if (taskInfo.state == ResTaskInfo.State.SUCC.ordinal()) {
                    finishedTasks.add(taskInfo);
                } else {
                    unfinishedTasks.add(taskInfo);
                }
            }

            adapter.setDbInfos(dbInfos);
            adapter.setTasks(unfinishedTasks, finishedTasks, true);
        }
    }

    /**
     * Keeps a record only if ResTaskManager has a task for its url and file type and that task's
     * fileType is 1 or 2. Null records and records with no task are skipped. validTasks is cleared
     * at the start of each call and returned as the result.
     */
    private List<ResTaskInfo> collectValidTasks(List<ResDbInfo> dbInfos) {
        ResTaskInfo taskInfo;
        validTasks.clear();
        for (ResDbInfo dbInfo : dbInfos) {
            if (dbInfo == null) {
                continue;
            }
            taskInfo = ResTaskManager.getInstance().getTaskInfo(dbInfo.downloadingUrl, dbInfo.downFileType);
            if (taskInfo != null && (taskInfo.fileType == 1 || taskInfo.fileType == 2)) {
                validTasks.add(taskInfo);
            }
        }

        return validTasks;
    }

    /**
     * Rebuilds the list when topic event 534 arrives.
     */
    private CallbackHandler wapDownloadCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 534)
        public void onWapDownload(String title, String url, String apkName) {
            refreshTasks();
        }
    };

    /**
     * Database changes that carry a record or status rebuild the whole list, since which rows
     * exist and how they split can change.
     */
    private CallbackHandler downloadCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 2)
        public void onRecvDownloadInfo(boolean succ, List<ResDbInfo> data, Object context) {
        }

        @EventNotifyCenter.MessageHandler(message = 3)
        public void onRecvDownloadInfo(boolean succ, long appId, Object context) {
            refreshTasks();
        }

        @EventNotifyCenter.MessageHandler(message = 1)
        public void onRecvSaveInfo(boolean succ, ResDbInfo info, Object context) {
            refreshTasks();
        }

        @EventNotifyCenter.MessageHandler(message = 4)
        public void onRecvUpdateDownloadStatus(boolean succ, long appid, int status, Object context) {
            refreshTasks();
        }

        @EventNotifyCenter.MessageHandler(message = 5)
        public void onRecvUpdatePath(boolean succ, long appid, String filePath, Object context) {
            Logger.error(getActivity(), "onRecvUpdatePath succ = " + succ + ", appid = " + appid + ", filepath = " + filePath);
            refreshTasks();
        }

    };

    /**
     * Only progress goes through throttledRefresh, because it fires repeatedly; success, cancel,
     * error and reload rebuild at once so end states appear without delay.
     */
    private CallbackHandler progressCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onProgress(String url, String path, DownloadProgress progressInfo) {
            throttledRefresh();
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onDownloadSucc(String url, String path) {
            refreshTasks();
        }

        @EventNotifyCenter.MessageHandler(message = 259)
        public void onDownloadCancel(String url, String path) {
            refreshTasks();
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onDownloadError(String url, String path, Object obj) {
            refreshTasks();
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onReload() {
            refreshTasks();
        }
    };

    /**
     * Task state events redraw existing rows without rereading the database; unzip progress uses
     * the redraw throttle.
     */
    private CallbackHandler taskCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String appname) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String appname) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String appname) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 259)
        public void onDownloadErrorRetry(String oldappname, String newappname, long errcode) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String object) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String object) {
            notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String object) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String url) {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Same two-second scheme as throttledRefresh, but it only redraws rows. The first call always
     * redraws; later calls redraw only when more than 2000 ms have passed since the last throttled
     * redraw, and skipped calls are not replayed.
     */
    public void notifyDataSetChanged() {
        if (lastNotifyTime == 0) {
            adapter.notifyDataSetChanged();
            lastNotifyTime = SystemClock.elapsedRealtime();
        } else {
            long curr = SystemClock.elapsedRealtime();
            if (curr - lastNotifyTime > 2000) {
                lastNotifyTime = curr;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Limits rebuilds from progress events to one per 2000 ms. Example: after a rebuild at 5000
     * ms, calls up to 7000 ms are skipped, and a call at 7001 rebuilds and becomes the new mark. A
     * skipped update shows only when a later event passes the check or another handler rebuilds.
     */
    public void throttledRefresh() {
        if (lastThrottleTime == 0) {
            refreshTasks();
            lastThrottleTime = SystemClock.elapsedRealtime();
        } else {
            long curr = SystemClock.elapsedRealtime();
            if (curr - lastThrottleTime > 2000) {
                lastThrottleTime = curr;
                refreshTasks();
            }
        }
    }

    /**
     * validTasks is left alone here because collectValidTasks clears it itself.
     */
    private void clearCache() {
        dbInfos.clear();
        resTasks.clear();
        unfinishedTasks.clear();
        finishedTasks.clear();
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);

        if (adapter != null) {
            ListViewSkinSetter setter = new ListViewSkinSetter(listView);
            setter.bindAdapter(adapter);
            builder.add(setter);
        }

        // These lookups go through rootView, so onCreateView must already have set it when this
        // runs.
        Button btn = (Button) rootView.findViewById(R.id.btnGoRes);
        builder.textColor((TextView) rootView.findViewById(R.id.tip1), android.R.attr.textColorSecondary)
                .textColor((TextView) rootView.findViewById(R.id.tip2), android.R.attr.textColorSecondary)
                .textColor(btn, android.R.attr.textColorPrimaryInverse)
                .backgroundColor(R.id.noResTip, R.attr.splitColorDim3)
                .backgroundDrawable(btn, R.attr.backgroundButtonSolidGreen);
    }

    @Override
    protected void onThemeApplied(int mode) {
        super.onThemeApplied(mode);
        // Redraws rows so they take the new theme's colors.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
