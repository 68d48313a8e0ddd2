package com.welvavan.ui.download;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.bbs.R;
import com.welvavan.controller.OrderController;
import com.welvavan.data.topic.UpgradeInfoManager;
import com.welvavan.db.DbTypeCodes;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.UpgradeDbInfo;
import com.welvavan.module.UpgradeInfo;
import com.welvavan.ui.base.BaseThemeFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The download center's update tab: games with an update, the ignored ones below them (shown or
 * folded), and "update all". Rebuilt from UpgradeInfoManager on 774; redrawn on download, record
 * and order events, progress at most every 2 s.
 */
public class UpgradeOrderFragment extends BaseThemeFragment implements UpgradeOrderAdapter.IgnoreToggleListener {
    private ListView listView;
    private UpgradeOrderAdapter adapter;
    private View finishLayout;
    private View upgradeAllLayout;
    private Button upgradeAllButton;
    /** False while the ignored games are shown. */
    private boolean foldIgnored = true;
    private long lastNotifyTime;

    private final CallbackHandler refreshCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 774)
        public void onRefreshCount() {
            refreshList();
        }
    };

    private final CallbackHandler recordCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1)
        public void onRecvSaveInfo(boolean succ, Object info, Object context) {
            redraw();
        }

        @EventNotifyCenter.MessageHandler(message = 3)
        public void onRecvDownloadInfo(boolean succ, long appId, Object context) {
            redraw();
        }

        @EventNotifyCenter.MessageHandler(message = 4)
        public void onRecvUpdateDownloadStatus(boolean succ, long appid, int status, Object context) {
            redraw();
        }
    };

    private final CallbackHandler progressCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 258)
        public void onProgress(String url, String path, Object progress) {
            redrawThrottled();
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onDownloadSucc(String url, String path) {
            redraw();
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onDownloadError(String url, String path, Object error) {
            redraw();
        }

        @EventNotifyCenter.MessageHandler(message = 259)
        public void onDownloadCancel(String url, String path) {
            redraw();
        }
    };

    private final CallbackHandler orderCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String md5) {
            redraw();
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String md5) {
            redraw();
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String md5) {
            redrawThrottled();
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String md5) {
            redraw();
        }
    };

    public static UpgradeOrderFragment newInstance() {
        return new UpgradeOrderFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventNotifyCenter.add(TopicEvents.class, refreshCallback);
        EventNotifyCenter.add(DbTypeCodes.class, recordCallback);
        EventNotifyCenter.add(NetworkEvents.class, progressCallback);
        EventNotifyCenter.add(OrderController.class, orderCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_game_upgrade, container, false);
        listView = (ListView) root.findViewById(R.id.upgrade_listview);
        adapter = new UpgradeOrderAdapter(getActivity(), "update_0");
        adapter.setIgnoreListener(this);
        listView.setAdapter(adapter);
        finishLayout = root.findViewById(R.id.rly_upgrade_finish);
        upgradeAllLayout = root.findViewById(R.id.ll_upgrade_all);
        upgradeAllButton = (Button) root.findViewById(R.id.btn_upgrade_all);
        upgradeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmUpgradeAll();
            }
        });
        refreshList();
        return root;
    }

    private void refreshList() {
        if (adapter == null) {
            return;
        }
        List<UpgradeInfo> infos = UpgradeInfoManager.getInstance().getUpgradeInfos();
        List<UpgradeInfo> ignored = UpgradeInfoManager.getInstance().getIgnoredInfos();
        boolean empty = StringUtils.isEmpty(infos) && StringUtils.isEmpty(ignored);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        upgradeAllLayout.setVisibility(StringUtils.isEmpty(infos) ? View.GONE : View.VISIBLE);
        finishLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (!empty) {
            float sum = 0;
            for (UpgradeInfo info : infos) {
                try {
                    sum += Float.parseFloat(info.appsize);
                } catch (RuntimeException e) {
                    // A size that is no number is left out of the total.
                }
            }
            upgradeAllButton.setText(String.format("全部更新(%.2fMB)", sum));
            Map<String, List<UpgradeDbInfo>> relatives = new HashMap<>();
            for (Map.Entry<String, List<UpgradeInfo>> entry : UpgradeInfoManager.getInstance().getIgnoredInfosMap().entrySet()) {
                relatives.put(entry.getKey(), new ArrayList<UpgradeDbInfo>(entry.getValue()));
            }
            adapter.setData(new ArrayList<UpgradeDbInfo>(infos),
                    ignored == null ? null : new ArrayList<UpgradeDbInfo>(ignored), relatives, foldIgnored);
        }
        // 775 carries the count of games to update, for the tab's badge.
        EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 775, StringUtils.size(infos));
    }

    private void confirmUpgradeAll() {
        DialogHelper.showMessageOkCancel(getActivity(), getString(R.string.upgrade_all_tip), true,
                new DialogHelper.DialogListener() {
                    @Override
                    public void onConfirm() {
                        for (UpgradeInfo info : UpgradeInfoManager.getInstance().getUpgradeInfos()) {
                            adapter.startUpdate(info);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    public void onIgnoreChanged(boolean show) {
        foldIgnored = !show;
        refreshList();
    }

    private void redraw() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void redrawThrottled() {
        long now = SystemClock.elapsedRealtime();
        if (lastNotifyTime == 0 || now - lastNotifyTime > 2000) {
            lastNotifyTime = now;
            redraw();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        redraw();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(refreshCallback);
        EventNotifyCenter.remove(recordCallback);
        EventNotifyCenter.remove(progressCallback);
        EventNotifyCenter.remove(orderCallback);
    }

    @Override
    protected void onThemeApplied(int theme) {
        super.onThemeApplied(theme);
        redraw();
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);
        if (adapter != null) {
            ListViewSkinSetter setter = new ListViewSkinSetter(listView);
            setter.bindAdapter(adapter);
            builder.add(setter);
        }
    }
}
