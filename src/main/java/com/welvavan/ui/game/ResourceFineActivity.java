/*
 * Screen that hosts a ResourceFineFragment under a title bar with back, search, download-manager
 * and message buttons, and keeps a download-count badge up to date. onCreate registers
 * callbackHandler with EventNotifyCenter and a DownloadReceiver with DownloadService, then asks
 * DatabaseManager for the stored download list. The reply arrives in callbackHandler, which
 * replaces downloadList and calls refreshDownloadBadge. That method counts entries by their
 * DownloadRecord state, publishes the totals through HTApplication and updates the badge view.
 * onDestroy undoes both registrations.
 */
package com.welvavan.ui.game;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.HTApplication;
import com.welvavan.bbs.R;
import com.welvavan.data.DownloadCount;
import com.welvavan.db.DatabaseManager;
import com.welvavan.db.DbTypeCodes;
import com.welvavan.controller.record.manager.DownloadRecordManager;
import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.logger.Logger;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.module.DownloadInfo;
import com.welvavan.service.DownloadService;
import com.welvavan.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ResourceFineActivity extends BaseActivity {
    /**
     * Set to this in onCreate so the anonymous click listeners can finish the screen or pass it to
     * ActivityLauncher.
     */
    ResourceFineActivity activity;
    private ImageButton headerRightButton;
    private ImageButton dmButton;
    private ImageButton msgButton;
    private RelativeLayout msgLayout;
    private TitleBar titleBar;
    private BroadcastReceiver downloadReceiver;

    /**
     * Latest download list from the database reply; each successful reply replaces it whole, and
     * refreshDownloadBadge reads it.
     */
    List<DownloadInfo> downloadList = new ArrayList<DownloadInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resource_new_cate);
        activity = this;
        // Registered before the query below so its reply has a listener; callbackHandler is a
        // field initializer, which already ran during construction, so it is non-null here
        // although declared further down.
        EventNotifyCenter.add(DbTypeCodes.class, callbackHandler);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutRes(R.layout.layout_title_game_spec);
        titleBar.setRightLayoutRes(R.layout.layout_resouce_head_right);

        TextView titleTv = (TextView) titleBar.findViewById(R.id.header_title);
        titleTv.setText("精品");

        View mBaseBack = titleBar.findViewById(R.id.rl_header_back);
        mBaseBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }

        });


        headerRightButton = (ImageButton) titleBar.findViewById(R.id.sys_header_flright_img);
        dmButton = (ImageButton) titleBar.findViewById(R.id.img_dm);
        msgButton = (ImageButton) titleBar.findViewById(R.id.img_msg);

        msgLayout = (RelativeLayout) findViewById(R.id.fl_msg);
        msgLayout.setVisibility(View.VISIBLE);
        unreadBadge = (TextView) msgLayout.findViewById(R.id.tv_msg);

        headerRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityLauncher.startSearch(activity);
            }

        });

        dmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityLauncher.startDownloadManager(activity, 0, false);
            }

        });

        msgButton.setOnClickListener(msgClickListener);

        downloadReceiver = new DownloadReceiver(this);
        DownloadService.registerReceiver(downloadReceiver);

        // the result is delivered to callbackHandler
        DatabaseManager.getInstance().queryDownloadInfos(null);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // After recreation the fragment manager restores the earlier fragment into RlyFragment, so
        // adding only when none is found avoids a second copy.
        if (fragmentManager.findFragmentById(R.id.RlyFragment) == null) {
            ResourceFineFragment fragment = new ResourceFineFragment();
            fragmentManager.beginTransaction().add(R.id.RlyFragment, fragment).commit();
        }
    }

    private CallbackHandler callbackHandler = new CallbackHandler() {
        // Receives message 2 posted under DbTypeCodes; on failure downloadList and the badge keep
        // their previous values.
        @EventNotifyCenter.MessageHandler(message = 2)
        public void onRecvDownloadInfo(boolean succ, List<DownloadInfo> data, Object obj) {
            Logger.e(activity, "onRecvDownloadInfo data = " + data);
                if (succ) {
                    downloadList.clear();
                    downloadList.addAll(data);
                    refreshDownloadBadge();
                }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations from onCreate; nulling downloadReceiver keeps a second pass
        // from unregistering it twice.
        EventNotifyCenter.remove(callbackHandler);
        if (downloadReceiver != null) {
            DownloadService.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    /**
     * Looks up each listed download's DownloadRecord by downloadingUrl: completed records go to
     * completedCount, any other state to uncompletedCount, and entries with no record are counted
     * in neither.
     */
    final void refreshDownloadBadge() {
        int uncompletedCount = 0;
        int completedCount = 0;
        for (DownloadInfo info : downloadList) {
            DownloadRecord r = DownloadRecordManager.getInstance().getRecord(info.downloadingUrl);
            if (r != null) {
                if (r.state == DownloadRecord.State.COMPLETION.state) {
                    completedCount++;
                } else {
                    uncompletedCount++;
                }
            }
        }
        DownloadCount count = new DownloadCount(uncompletedCount, completedCount);
        HTApplication.setDownloadCount(count);
        TextView tvDownLoad = (TextView) findViewById(R.id.tv_dm);
        // Visibility follows count.getCount(), but the text shows only the uncompleted number,
        // capped: 150 uncompleted shows 99+, 7 shows 7.
        if (count.getCount() > 0) {
            tvDownLoad.setVisibility(View.VISIBLE);
            if (uncompletedCount > 99) {
                tvDownLoad.setText("99+");
            } else {
                tvDownLoad.setText(String.valueOf(uncompletedCount));
            }
        } else {
            tvDownLoad.setVisibility(View.GONE);
        }
    }
}
