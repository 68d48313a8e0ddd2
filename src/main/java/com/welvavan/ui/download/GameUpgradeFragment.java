/*
 * Shows the pending game upgrades and lets the user start them all at once. onCreateView builds
 * the list, adapter and buttons. refreshList then reads the pending and ignored lists from
 * UpgradeInfoManager and shows either the list or a finished screen. Four callback handlers are
 * registered in onCreate and removed in onDestroy; most of them redraw the adapter directly, while
 * the two progress handlers go through the fragment's own two-second throttle. The adapter reports
 * auto-upgrade toggles through onToggle, and the stored flag reaches the adapter on the next
 * refreshList.
 */
package com.welvavan.ui.download;

import com.skin.theme.ThemeDelegate;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.controller.OrderController;
import com.welvavan.data.topic.UpgradeInfoManager;
import com.welvavan.db.DbTypeCodes;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.http.module.DownloadProgress;
import com.welvavan.logger.Logger;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.UpgradeInfo;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.itemadapter.game.GameUpgradeAdapter;
import com.welvavan.widget.listview.InnerListView;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class GameUpgradeFragment extends BaseThemeFragment implements View.OnClickListener, GameUpgradeAdapter.UpgradeToggleListener {

    private static final String TAG = "GameUpgradeFragment";

    private InnerListView upgradeListView;
    private GameUpgradeAdapter upgradeAdapter;
    private RelativeLayout finishLayout;
    private LinearLayout upgradeAllLayout;
    private Button upgradeAllButton;
    private Context mContext;

    /**
     * Auto-upgrade choice passed to the adapter in refreshList; it starts true and changes only
     * through onToggle.
     */
    private boolean autoUpgrade = true;
    /**
     * Replaced with the manager's map on every refreshList, so this initial empty map matters only
     * until the first refresh.
     */
    private Map<String, List<UpgradeInfo>> ignoredInfosMap = new HashMap<String, List<UpgradeInfo>>();

    /**
     * Elapsed-realtime mark of the last throttled adapter redraw; 0 means none has happened yet,
     * so the next call goes through immediately.
     */
    private long lastNotifyTime = 0;

    public static GameUpgradeFragment newInstance() {
        GameUpgradeFragment fragment = new GameUpgradeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handlers are added here, before the view exists, and stay attached until onDestroy; they
        // reach the adapter that onCreateView creates.
        EventNotifyCenter.add(TopicEvents.class, refreshCountCallback);
        EventNotifyCenter.add(DbTypeCodes.class, downloadCallback);
        EventNotifyCenter.add(NetworkEvents.class, progressCallback);
        EventNotifyCenter.add(OrderController.class, taskCallback);

        Properties enter = StatisticsManager.createProperties("enter");
        StatisticsManager.getInstance().report(enter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_game_upgrade, container, false);

        mContext = getActivity();
        upgradeListView = (InnerListView) rootView.findViewById(R.id.upgrade_listview);
        upgradeAdapter = new GameUpgradeAdapter(getActivity(), "update_0");
        // The adapter calls onToggle when the user flips auto-upgrade.
        upgradeAdapter.setToggleListener(this);
        upgradeListView.setAdapter(upgradeAdapter);

        finishLayout = (RelativeLayout) rootView.findViewById(R.id.rly_upgrade_finish);
        upgradeAllLayout = (LinearLayout) rootView.findViewById(R.id.ll_upgrade_all);
        upgradeAllButton = (Button) rootView.findViewById(R.id.btn_upgrade_all);
        upgradeAllButton.setOnClickListener(this);

        // Fill the list now so the first frame already shows either rows or the finished screen.
        refreshList();

        return rootView;
    }

    /**
     * Rereads both lists on every call instead of patching the adapter, so this is the one place
     * that decides visibility. The finished screen appears only when both the pending and the
     * ignored lists are empty; if only ignored items remain, the list stays visible. Event 775 is
     * posted with the pending count in either branch.
     */
    private void refreshList() {
        ignoredInfosMap = UpgradeInfoManager.getInstance().getIgnoredInfosMap();

        List<UpgradeInfo> infos = UpgradeInfoManager.getInstance().getUpgradeInfos();
        List<UpgradeInfo> ignoredInfos = UpgradeInfoManager.getInstance().getIgnoredInfos();
        if (StringUtils.isEmpty(infos) && StringUtils.isEmpty(ignoredInfos)) {
            upgradeListView.setVisibility(View.GONE);
            upgradeAllLayout.setVisibility(View.GONE);
            finishLayout.setVisibility(View.VISIBLE);
        } else {
            // The button total counts pending items only; ignored ones are listed but left out of
            // the sum.
            updateTotalSize(infos);
            upgradeListView.setVisibility(View.VISIBLE);
            upgradeAllLayout.setVisibility(View.VISIBLE);
            finishLayout.setVisibility(View.GONE);

            upgradeAdapter.updateData(infos, ignoredInfos, ignoredInfosMap, autoUpgrade);
        }
        EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 775, StringUtils.size(infos));
    }

    /**
     * Sums each appsize string as a float and writes the total into the upgrade-all label with two
     * decimals. For example, "12.5" and "3.25" give 15.75, shown as 15.75MB. Every appsize must
     * parse as a float; otherwise Float.parseFloat throws and the refresh stops.
     */
    private void updateTotalSize(List<UpgradeInfo> infos) {
        float sum = 0;
        for (UpgradeInfo info : infos) {
            sum += Float.parseFloat(info.appsize);
        }
        Logger.info(TAG, "Total size = " + sum);
        upgradeAllButton.setText(String.format("全部更新(%.2fMB)", sum));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_upgrade_all) {
            showUpgradeAllDialog();
        }
    }

    /**
     * Builds a themed confirmation dialog from the shared alert layout. Both buttons dismiss it
     * first, and only confirm starts the upgrades.
     */
    private void showUpgradeAllDialog() {
        final Dialog dialog = new Dialog(mContext, ThemeUtils.getDialogTheme());
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.dialog_alert, null);
        TextView tv_msg = (TextView) layout.findViewById(R.id.alert_msg);
        tv_msg.setText(mContext.getResources().getString(R.string.upgrade_all_tip));
        dialog.setContentView(layout);
        dialog.show();

        layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        layout.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                upgradeAllTasks();
            }
        });
    }

    /**
     * The tasks come from UpgradeInfoManager, not from the rows the adapter currently holds.
     */
    private void upgradeAllTasks() {
        // Each pending item goes to the adapter's prepareTask in turn. An empty list starts
        // nothing, and ignored items are never included.
        List<UpgradeInfo> infos = UpgradeInfoManager.getInstance().getUpgradeInfos();
        for (UpgradeInfo info : infos) {
            upgradeAdapter.prepareTask(info);
        }
    }

    /**
     * Rebuilds the whole list from the manager when topic event 774 arrives.
     */
    private CallbackHandler refreshCountCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 774)
        public void onRefreshCount() {
            refreshList();
        }
    };

    /**
     * Database events only redraw rows; the lists themselves are not reread here.
     */
    private CallbackHandler downloadCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 3)
        public void onRecvDownloadInfo(boolean succ, long appId, Object context) {
            upgradeAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 1)
        public void onRecvSaveInfo(boolean succ, ResDbInfo info, Object context) {
            upgradeAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 4)
        public void onRecvUpdateDownloadStatus(boolean succ, long appid, int status, Object context) {
            upgradeAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 5)
        public void onRecvUpdatePath(boolean succ, long appid, String filePath, Object context) {
            Logger.error(TAG, "onRecvUpdatePath succ = " + succ + ", appid = " + appid + ", filepath = " + filePath);
            upgradeAdapter.notifyDataSetChanged();
        }

    };

    /**
     * onProgress can fire many times in a row, so it uses the throttled notifyDataSetChanged.
     * Success, cancel and error redraw at once, so end states are never skipped.
     */
    private CallbackHandler progressCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onProgress(String url, String path, DownloadProgress progressInfo) {
            notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onDownloadSucc(String url, String path) {
            upgradeAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 259)
        public void onDownloadCancel(String url, String path) {
            upgradeAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onDownloadError(String url, String path, Object obj) {
            upgradeAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Task state changes redraw immediately, except unzip progress, which shares the two-second
     * throttle with download progress.
     */
    private CallbackHandler taskCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String appname) {
            upgradeAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String appname) {
            upgradeAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String appname) {
            upgradeAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 259)
        public void onDownloadErrorRetry(String oldappname, String newappname, long errcode) {
            upgradeAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String object) {
            upgradeAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String object) {
            notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String object) {
            upgradeAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String url) {
            upgradeAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Limits throttled redraws to one per 2000 ms. The first call always redraws and records the
     * time; later calls redraw only when more than 2000 ms have passed, and calls in between are
     * dropped with no later catch-up. Example: after a redraw at 10000 ms, calls at 11000 and
     * 12000 are dropped, and a call at 12001 redraws and moves the mark. Direct redraws from other
     * handlers never move the mark.
     */
    public void notifyDataSetChanged() {
        if (lastNotifyTime == 0) {
            upgradeAdapter.notifyDataSetChanged();
            lastNotifyTime = SystemClock.elapsedRealtime();
        } else {
            long curr = SystemClock.elapsedRealtime();
            if (curr - lastNotifyTime > 2000) {
                lastNotifyTime = curr;
                upgradeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only after onCreateView, so a resume before that must not touch it.
        if (upgradeAdapter != null) {
            upgradeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "destroy GameUpgradeFragment...");

        // Removes every handler added in onCreate, so no more events reach this destroyed
        // fragment.
        EventNotifyCenter.remove(refreshCountCallback);
        EventNotifyCenter.remove(downloadCallback);
        EventNotifyCenter.remove(progressCallback);
        EventNotifyCenter.remove(taskCallback);
    }

    @Override
    protected void onThemeApplied(int mode) {
        super.onThemeApplied(mode);
        // Redraws rows so they take the new theme's colors.
        if (upgradeAdapter != null) {
            upgradeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);
        // The list skin setter is bound only once onCreateView has created the adapter.
        if (upgradeAdapter != null) {
            ListViewSkinSetter setter = new ListViewSkinSetter(upgradeListView);
            setter.bindAdapter(upgradeAdapter);
            builder.add(setter);
        }
    }

    /**
     * Stores the choice for the next refreshList and posts event 772; the list is not rebuilt
     * here.
     */
    @Override
    public void onToggle(boolean isAuto) {
        this.autoUpgrade = isAuto;
        EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 772);
    }

}
