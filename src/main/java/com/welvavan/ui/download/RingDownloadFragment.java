/*
 * Shows the rings recorded in RingRecordCache as a list backed by RingCenterAdapter, and rebuilds
 * or repaints that list as events arrive. Database and download-outcome events call refreshList,
 * which clears and refills three lists from the cache and ResTaskManager and hands them to the
 * adapter. Task-state, play-count and progress events only repaint the rows. Because subscribing
 * happens in onCreate, events can arrive before onCreateView creates the adapter, so refreshList
 * and the repaint handlers do nothing while it is null. When a task finishes, onFinish acts on the
 * file according to the ring's flag, or removes the record, task, download record and file when
 * the download did not succeed.
 */
package com.welvavan.ui.download;

import com.skin.theme.ThemeDelegate;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welvavan.ActivityLauncher;
import com.welvavan.audio.RingMediaPlayer;
import com.welvavan.audio.RingtoneSettings;
import com.welvavan.bbs.R;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.resource.ResTaskManager;
import com.welvavan.controller.resource.bean.ResTaskInfo;
import com.welvavan.db.DbTypeCodes;
import com.welvavan.db.RingRecordCache;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.controller.record.manager.DownloadRecordManager;
import com.welvavan.framework.base.http.module.DownloadProgress;
import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.logger.Logger;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.notification.EventNotifyCenter.MessageHandler;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.area.ring.RingDbInfo;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.ui.area.ring.RingCenterAdapter;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.widget.listview.InnerListView;
import com.skin.theme.setter.ListViewSkinSetter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists downloaded rings from RingRecordCache records, paired with their ResTaskManager tasks,
 * and keeps the list current through four event subscriptions that live from onCreate to
 * onDestroy.
 */
public class RingDownloadFragment extends BaseThemeFragment
{
    private static final String TAG = "RingDownloadFragment";

    public static RingDownloadFragment newInstance()
    {
        return new RingDownloadFragment();
    }

    private InnerListView ringListView;
    private RelativeLayout noResTipView;

    /**
     * Null until onCreateView runs; refreshList and several handlers use that as their signal that
     * the views exist.
     */
    private RingCenterAdapter ringAdapter;

    private Context mContext;

    /**
     * Holds one RingInfo per entry of dbInfos, in the same order; refreshList clears and refills
     * both.
     */
    private List<RingInfo> ringInfos = new ArrayList<RingInfo>();
    private List<RingDbInfo> dbInfos = new ArrayList<RingDbInfo>();
    /**
     * Holds only the tasks ResTaskManager found, so it can be shorter than dbInfos and is not
     * index-aligned with it.
     */
    private List<ResTaskInfo> taskInfos = new ArrayList<ResTaskInfo>();
    /**
     * Scratch list reused by loadTaskInfos; refreshList copies its contents into taskInfos, so the
     * clear at the start of the next load leaves taskInfos intact.
     */
    private List<ResTaskInfo> taskInfoCache = new ArrayList<ResTaskInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Subscribing here, before any view exists, is why handlers must tolerate a null
        // ringAdapter.
        EventNotifyCenter.add(TopicEvents.class, ringPlayCallback);
        EventNotifyCenter.add(DbTypeCodes.class, downloadInfoCallback);
        EventNotifyCenter.add(NetworkEvents.class, progressCallback);
        EventNotifyCenter.add(OrderController.class, taskCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View rootView = inflater
                .inflate(R.layout.fragment_ring_download, container, false);
        mContext = getActivity();

        ringListView = (InnerListView) rootView.findViewById(R.id.listViewData);
        noResTipView = (RelativeLayout) rootView.findViewById(R.id.noResTip);
        ringAdapter = new RingCenterAdapter(getActivity(), false);
        ringListView.setAdapter(ringAdapter);

        // Opens home tab index 0 and finishes the hosting activity, so the user leaves this
        // screen.
        rootView.findViewById(R.id.btnGoRes).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ActivityLauncher.openHomeTabIndex(getActivity(), 0);
                getActivity().finish();
            }
        });

        // First real fill; any refreshList call from an event before this point returned without
        // effect.
        refreshList();
        return rootView;
    }

    private CallbackHandler ringPlayCallback = new CallbackHandler()
    {
        @MessageHandler(message = 551)
        public void playCount(int ringId)
        {
            if (ringAdapter != null)
            {
                // Bumps the count in the adapter only; no record is reloaded, so the lists are not
                // rebuilt.
                ringAdapter.addPlayCount(ringId);
                ringAdapter.notifyDataSetChanged();
            }
        }
    };

    private CallbackHandler downloadInfoCallback = new CallbackHandler()
    {
        // Each of the four record changes (save, delete, status, path) triggers a full rebuild
        // from RingRecordCache rather than a targeted update.
        @MessageHandler(message = 8)
        public void onRecvSaveInfo(boolean succ, RingDbInfo info, Object extraInfo)
        {
            refreshList();
        }

        @MessageHandler(message = 10)
        public void onRecvDelDownloadInfo(boolean succ, int id, Object extraInfo)
        {
            refreshList();
        }

        @MessageHandler(message = 11)
        public void onRecvUpdateDownloadStatus(boolean succ, int id, int state, Object extraInfo)
        {
            refreshList();
        }

        @MessageHandler(message = 12)
        public void onRecvUpdatePath(boolean succ, int id, String path, Object extraInfo)
        {
            Logger.error(TAG, "onRecvUpdatePath succ = " + succ + ", id = " + id + ", filepath = "
                    + path);
            refreshList();
        }
    };

    private CallbackHandler progressCallback = new CallbackHandler()
    {
        @MessageHandler(message = 258)
        public void onProgress(String url, String path, DownloadProgress progressInfo)
        {
            if (ringAdapter != null)
            {
                // The url and progress values are not used to pick a row; every progress event
                // only asks for a throttled repaint of the whole list.
                updateProgress(url, progressInfo);
            }
        }

        @MessageHandler(message = 256)
        public void onDownloadSucc(String url, String path)
        {
            // Success, cancel, error and reload rebuild the lists so rows reflect the record's new
            // state.
            refreshList();
        }

        @MessageHandler(message = 259)
        public void onDownloadCancel(String url, String path)
        {
            refreshList();
        }

        @MessageHandler(message = 257)
        public void onDownloadError(String url, String path, Object err)
        {
            refreshList();
        }

        @MessageHandler(message = 261)
        public void onReload()
        {
            refreshList();
        }
    };

    private CallbackHandler taskCallback = new CallbackHandler()
    {
        @MessageHandler(message = 259)
        public void onDownloadErrorRetry(String orgUrl, String url, long errCode)
        {
        }

        // Task-state messages only repaint the existing rows without rebuilding any list.
        @MessageHandler(message = 256)
        public void onTaskPrepare(String url)
        {
            if (ringAdapter != null)
            {
                ringAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 257)
        public void onTaskWaiting(String url)
        {
            if (ringAdapter != null)
            {
                ringAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 260)
        public void onUnzipStart(String url)
        {
            if (ringAdapter != null)
            {
                ringAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 261)
        public void onUnzipProgress(String url)
        {
            if (ringAdapter != null)
            {
                ringAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 262)
        public void onUnzipComplete(String url)
        {
            if (ringAdapter != null)
            {
                ringAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 263)
        public void onDownloadComplete(String url)
        {
            if (ringAdapter != null)
            {
                ringAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 258)
        public void onFinish(String url)
        {
            // With no record for this URL, nothing happens, not even a repaint.
            RingDbInfo info = RingRecordCache.getInstance().findByDownUrl(url);
            if (info != null)
            {
                RingInfo locRingInfo = RingDbInfo.getRingInfo(info);
                // Without a task, the flag actions and the cleanup are both skipped and only the
                // repaint below runs.
                ResTaskInfo taskInfo = ResTaskManager.getInstance().findTask(url, 20);
                if (taskInfo != null)
                {
                    File file = new File(taskInfo.dir, taskInfo.filename);
                    String filepath = file.getAbsolutePath();
                    // Success needs both the SUCC state and a file at dir/filename; a SUCC task
                    // whose file is missing takes the failure path.
                    if ((taskInfo.state == ResTaskInfo.State.SUCC.ordinal()) && file.exists())
                    {
                        // the ring's flag selects what the finished file is used for
                        if (locRingInfo.flag == 0)
                        {
                            ActivityLauncher.showSuccessToast(getActivity(), "铃声下载完成！");
                        }
                        else if (locRingInfo.flag == 1)
                        {
                            RingtoneSettings.getInstance().setCallRingtone(getActivity(), filepath);
                        }
                        else if (locRingInfo.flag == 16)
                        {
                        	Logger.debug(this, "ringnewfragment0908ioiyhkuigkjiug3");
                            RingtoneSettings.getInstance().setSmsRingtone(getActivity(), filepath);
                        }
                        else if (locRingInfo.flag == 256)
                        {
                            RingtoneSettings.getInstance().setAlarmRingtone(getActivity(), filepath);
                        }
                        else if (locRingInfo.flag == 4096)
                        {
                            // For this flag the contacts screen gets its path from the
                            // DownloadRecordManager record, not from the task's dir and filename.
                            DownloadRecord downloadInfo = DownloadRecordManager.getInstance().getRecord(info.downUrl);
                            String tempfilePath = new File(downloadInfo.dir, downloadInfo.name)
                                    .getAbsolutePath();
                            ActivityLauncher.openRingContacts(getActivity(), tempfilePath, locRingInfo);
                        }

                    }
                    else
                    {
                        // The failure path shows an error tip, then drops the ring from
                        // RingRecordCache, the task from ResTaskManager and the download record,
                        // and finally the partial file, so a later refreshList no longer lists
                        // this ring.
                        Logger.warn(this, "download ring error!");
                        ActivityLauncher.showErrorTip(getActivity(), "设置失败,请重试！");
                        RingRecordCache.getInstance().removeById(locRingInfo.id);
                        ResTaskManager.getInstance().deleteTask(taskInfo);
                        DownloadRecordManager.getInstance().deleteRecord(url);
                        if (file.exists())
                        {
                            file.delete();
                        }
                    }
                }
                if (ringAdapter != null)
                {
                    ringAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Rebuilds everything from scratch: clear, read all records, look up their tasks, then convert
     * each record to a RingInfo.
     */
    private void refreshList()
    {
        if (ringAdapter == null)
        {
            return;
        }
        clearCache();
        dbInfos.addAll(RingRecordCache.getInstance().getAllRecords());
        taskInfos.addAll(loadTaskInfos(dbInfos));

        for (RingDbInfo info : dbInfos)
        {
            ringInfos.add(RingDbInfo.getRingInfo(info));
        }
        // When empty, only visibility changes and the adapter keeps its previous data; for
        // example, after the last ring is deleted the adapter still holds it, but the list is
        // hidden behind the no-resource tip.
        if (StringUtils.isEmpty(ringInfos))
        {
            ringListView.setVisibility(View.GONE);
            noResTipView.setVisibility(View.VISIBLE);
        }
        else
        {
            ringListView.setVisibility(View.VISIBLE);
            noResTipView.setVisibility(View.GONE);

            // Replaces the field with a new list of the same objects whose click and playing flags
            // are cleared, so no row appears clicked or playing after a rebuild.
            ringInfos = resetRingStates(ringInfos);
            ringAdapter.setTaskData(taskInfos, dbInfos, true);
            ringAdapter.setRingData(null, ringInfos, true);
        }
    }

    /**
     * Mutates each RingInfo in place and returns a new list holding the same objects in the same
     * order.
     */
    private List<RingInfo> resetRingStates(List<RingInfo> ringInfos)
    {
        List<RingInfo> downloadInfos = new ArrayList<RingInfo>();
        for (RingInfo icon : ringInfos)
        {
            icon.everClick = false;
            icon.playing = false;
            downloadInfos.add(icon);
        }
        return downloadInfos;
    }

    /**
     * Converts each record to a RingInfo only to read its downUrl, looks the task up with the same
     * second argument onFinish uses, and skips records without a task. Returns taskInfoCache
     * itself, so the caller must copy it before the next call clears it.
     */
    private List<ResTaskInfo> loadTaskInfos(List<RingDbInfo> infos)
    {
        taskInfoCache.clear();
        for (RingDbInfo dbinfo : infos)
        {
            RingInfo info = RingDbInfo.getRingInfo(dbinfo);
            ResTaskInfo taskInfo = ResTaskManager.getInstance().findTask(info.downUrl, 20);
            if (taskInfo != null)
            {
                taskInfoCache.add(taskInfo);
            }
        }

        return taskInfoCache;
    }

    /**
     * Leaves taskInfoCache alone because loadTaskInfos clears that list itself.
     */
    private void clearCache()
    {
        dbInfos.clear();
        ringInfos.clear();
        taskInfos.clear();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Mirrors the four adds in onCreate so these handlers stop receiving events once the
        // fragment is destroyed.
        EventNotifyCenter.remove(ringPlayCallback);
        EventNotifyCenter.remove(downloadInfoCallback);
        EventNotifyCenter.remove(progressCallback);
        EventNotifyCenter.remove(taskCallback);
        // Stops the shared player so a preview started from this list does not keep playing after
        // leaving.
        RingMediaPlayer.getInstance().stop();
    }

    /**
     * Zero means no throttled repaint has happened yet; it is never reset, so throttling carries
     * across list rebuilds.
     */
    private long lastRefreshTime = 0;

    // refreshes the list at most once every five seconds while downloading
    public void updateProgress(String url, DownloadProgress progress)
    {
        if (lastRefreshTime == 0)
        {
            ringAdapter.notifyDataSetChanged();
            lastRefreshTime = SystemClock.elapsedRealtime();
        }
        else
        {
            // elapsedRealtime is monotonic, so wall-clock changes cannot stall or burst repaints.
            long curr = SystemClock.elapsedRealtime();
            // Strictly greater than: with the base at 10000 ms, events at 12000 and 15000 are
            // skipped, while one at 15001 repaints and becomes the new base.
            if (curr - lastRefreshTime > 5000)
            {
                lastRefreshTime = curr;
                ringAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder)
    {
        super.configureThemer(builder);

        // The skin setter needs the list and adapter, so it is only added once onCreateView has
        // run; before that, only the tip background gets themed.
        if (ringAdapter != null)
        {
            ListViewSkinSetter listViewThemer = new ListViewSkinSetter(ringListView);
            listViewThemer.bindAdapter(ringAdapter);
            builder.add(listViewThemer);
        }

        builder.backgroundColor(R.id.noResTip, R.attr.splitColorDim3);
    }
}
