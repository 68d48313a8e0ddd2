/*
 * Screen that hosts a ResourceLatestFragment below a title bar with back, search, download-manager
 * and message buttons, and shows how many downloads are pending. On create it subscribes
 * callbackHandler to EventNotifyCenter, registers a NewestDownloadReceiver with DownloadService
 * and queries DatabaseManager for stored downloads. The reply refills downloadList and triggers
 * refreshDownloadBadge, which classifies each entry by its DownloadRecord state, stores the totals
 * in HTApplication and sets the badge. onDestroy reverses both registrations.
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

public class ResourceNewestActivity extends BaseActivity {

	/**
	 * Holds this from onCreate on, for use inside the anonymous listeners.
	 */
	ResourceNewestActivity activity;
	private ImageButton headerRightButton;
	private ImageButton dmButton;
	private ImageButton msgButton;
	private RelativeLayout msgLayout;
	private TitleBar titleBar;
	private BroadcastReceiver downloadReceiver;

	List<DownloadInfo> downloadList= new ArrayList<DownloadInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_resource_new_cate);
		activity = this;
		// Subscribing comes before the query near the end of onCreate so the reply is not missed;
		// the handler field was initialised at construction, so it is ready here.
		EventNotifyCenter.add(DbTypeCodes.class, callbackHandler);

		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftLayoutRes(R.layout.layout_title_game_spec);
		titleBar.setRightLayoutRes(R.layout.layout_resouce_head_right);

		TextView titleTv = (TextView) titleBar
				.findViewById(R.id.header_title);
		titleTv.setText("最近更新");

		View mBaseBack = titleBar.findViewById(R.id.rl_header_back);
		mBaseBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}

		});

		headerRightButton = (ImageButton) titleBar
				.findViewById(R.id.sys_header_flright_img);
		dmButton = (ImageButton) titleBar
				.findViewById(R.id.img_dm);
		msgButton = (ImageButton) titleBar
				.findViewById(R.id.img_msg);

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

		// Paired with the unregister call in onDestroy.
		downloadReceiver = new NewestDownloadReceiver(this);
		DownloadService.registerReceiver(downloadReceiver);

		// the result is delivered to callbackHandler
		DatabaseManager.getInstance().queryDownloadInfos(null);

		FragmentManager fragmentManager = getSupportFragmentManager();
		// Skips the add when the fragment manager has already restored a fragment into RlyFragment
		// after recreation, which would otherwise leave two copies.
		if (fragmentManager.findFragmentById(R.id.RlyFragment) == null) {
			ResourceLatestFragment fragment = new ResourceLatestFragment();
			fragmentManager.beginTransaction()
					.add(R.id.RlyFragment, fragment).commit();
		}
	}

	private CallbackHandler callbackHandler = new CallbackHandler() {
		// Only a successful reply changes downloadList; a failed one leaves the list and badge as
		// they were.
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
		// Undoes the onCreate registrations; clearing downloadReceiver prevents a repeat
		// unregister.
		EventNotifyCenter.remove(callbackHandler);
		if (downloadReceiver != null) {
			DownloadService.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
	}

	/**
	 * Tallies downloadList against DownloadRecordManager by downloadingUrl; a COMPLETION state
	 * counts as completed, every other state as uncompleted, and a URL with no record is skipped.
	 */
	final void refreshDownloadBadge() {
		int uncompletedCount = 0;
		int completedCount = 0;
		for (DownloadInfo info : downloadList) {
			DownloadRecord r = DownloadRecordManager.getInstance().getRecord(info.downloadingUrl);
			if (r != null) {
				if (r.state == DownloadRecord.State.COMPLETION.state) {
					++completedCount;
				} else {
					++uncompletedCount;
				}
			}
		}
		DownloadCount count = new DownloadCount(uncompletedCount, completedCount);
		HTApplication.setDownloadCount(count);
		TextView tvDownLoad = (TextView) findViewById(R.id.tv_dm);
		// The badge shows whenever count.getCount() is above zero, yet its text is the uncompleted
		// total alone, so 120 pending reads 99+ and 3 reads 3.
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
