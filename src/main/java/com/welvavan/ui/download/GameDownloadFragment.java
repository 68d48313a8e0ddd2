/*
 * Lists game download tasks in a themed ListView, with an empty-state tip and a button that
 * switches to home tab 0 and closes the activity. refreshList reads all download records and maps
 * each one to its ResTaskInfo, dropping resType 1 and 2. It splits the rest by state into running
 * and done lists and hands both, newest first, to DownloadTaskItemAdapter. Four CallbackHandlers,
 * registered in onCreate and removed in onDestroy, react to database, download, OrderController
 * and wap download messages. Most messages rebuild the list, progress rebuilds it at most once per
 * two seconds, and OrderController messages only redraw rows. The lists are shared fields that are
 * cleared at the start of every refresh.
 */
package com.welvavan.ui.download;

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
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.http.module.DownloadProgress;
import com.welvavan.logger.Logger;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.service.DownloadService;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.itemadapter.game.DownloadTaskItemAdapter;
import com.welvavan.widget.listview.InnerListView;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GameDownloadFragment extends BaseThemeFragment {

	private View rootView;
	private Context mContext;

	private InnerListView listView;
	private DownloadTaskItemAdapter adapter;
	private RelativeLayout emptyTip;

	private List<ResDbInfo> dbInfos = new ArrayList<>();
	private List<ResTaskInfo> taskInfos = new ArrayList<>();
	private List<ResTaskInfo> runningFiles = new ArrayList<>();
	private List<ResTaskInfo> doneFiles = new ArrayList<>();

	private boolean useResourceCenter = false;

	public static GameDownloadFragment newInstance() {
		GameDownloadFragment fragment = new GameDownloadFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventNotifyCenter.add(DbTypeCodes.class, recordHandler);
		EventNotifyCenter.add(NetworkEvents.class, progressHandler);
		EventNotifyCenter.add(TopicEvents.class, wapDownloadHandler);
		EventNotifyCenter.add(OrderController.class, adapterHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_download_center, container, false);

		mContext = getActivity();

		emptyTip = (RelativeLayout) rootView.findViewById(R.id.noResTip);
		listView = (InnerListView) rootView.findViewById(R.id.listViewData);
		adapter = new DownloadTaskItemAdapter(getActivity());
		listView.setAdapter(adapter);

		Button btnGoResource = (Button) rootView.findViewById(R.id.btnGoRes);
		btnGoResource.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// useResourceCenter is never assigned after its false initializer, so this takes
				// the DownloadService.switchHomeTab branch.
				if (useResourceCenter) {
					ActivityLauncher.openHomeTabIndex(getActivity(), 0);
				} else {
					DownloadService.switchHomeTab(0);
				}
				getActivity().finish();
			}
		});

		// Runs once per view creation; later rebuilds come from the message handlers.
		refreshList();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Redraws rows on return to the foreground without reading the database again.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventNotifyCenter.remove(recordHandler);
		EventNotifyCenter.remove(wapDownloadHandler);
		EventNotifyCenter.remove(progressHandler);
		EventNotifyCenter.remove(adapterHandler);
	}

	private void refreshList() {
		// All four lists are refilled with addAll rather than replaced, so without this clear
		// every refresh would duplicate rows.
		clearCache();

		dbInfos.addAll(DownloadDbHelper.getInstance().getRecords());
		// collectTasks returns its shared collectedTasks list, so the contents are copied into
		// taskInfos here before the next call clears that list.
		taskInfos.addAll(collectTasks(dbInfos));
		// When no game task is left, the list is hidden and the tip shown; the adapter is not
		// given new data in this branch.
		if (StringUtils.isEmpty(taskInfos)) {
			listView.setVisibility(View.GONE);
			emptyTip.setVisibility(View.VISIBLE);
		} else {
			emptyTip.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			for (Iterator<ResTaskInfo> it = taskInfos.iterator(); it.hasNext();) {
				ResTaskInfo taskInfo = it.next();
				// add the done task to the completed
				if ((taskInfo.state == ResTaskInfo.State.SUCC.ordinal())
						|| (taskInfo.state == ResTaskInfo.State.UNZIP_NOT_START.ordinal())
						|| (taskInfo.state == ResTaskInfo.State.UNZIP_START.ordinal())
						|| (taskInfo.state == ResTaskInfo.State.UNZIP_PROGRESSING.ordinal())
						|| (taskInfo.state == ResTaskInfo.State.UNZIP_COMPLETE.ordinal())
						|| (taskInfo.state == ResTaskInfo.State.UNZIP_ERROR.ordinal())) {
					doneFiles.add(taskInfo);
				} else {
					// Any state other than the six above counts as running.
					runningFiles.add(taskInfo);
				}
			}

			adapter.setDbInfos(dbInfos);
			// Reversing puts the last record in getRecords order first. For running tasks A, B and
			// C, the adapter receives C, B, A.
			adapter.setTasks(reverseList(runningFiles), reverseList(doneFiles), true);
		}
	}

	private List<ResTaskInfo> collectedTasks = new ArrayList<>();

	/**
	 * Skips null records, records whose task ResTaskManager cannot find, and tasks with resType 1
	 * or 2, which belong to the other tabs.
	 */
	private List<ResTaskInfo> collectTasks(List<ResDbInfo> datas) {
		collectedTasks.clear();
		for (ResDbInfo record : datas) {
			if (record != null) {
				ResTaskInfo taskInfo = ResTaskManager.getInstance().getTaskInfo(
						record.downloadingUrl, record.downFileType);
				if (taskInfo != null) {
					if ((taskInfo.resType != 1)
							&& (taskInfo.resType != 2)) {
						collectedTasks.add(taskInfo);
					}
				}
			}
		}

		return collectedTasks;
	}

	private List<ResTaskInfo> reverseList(List<ResTaskInfo> readyTasks) {
		List<ResTaskInfo> infos = new ArrayList<>();
		// Copies from the last index down and leaves the argument unchanged; an empty input gives
		// an empty list.
		for (int i = readyTasks.size() - 1; i >= 0; i--) {
			infos.add(readyTasks.get(i));
		}

		return infos;
	}

	/**
	 * Every database message here rebuilds the whole list. Only message 5 uses its arguments, and
	 * only for logging.
	 */
	private CallbackHandler recordHandler = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = 3)
		public void onRecvDownloadInfo(boolean succ, long start, Object extra) {
			refreshList();
		}

		@EventNotifyCenter.MessageHandler(message = 1)
		public void onRecvSaveInfo(boolean succ, ResDbInfo dr, Object extra) {
			refreshList();
		}

		@EventNotifyCenter.MessageHandler(message = 4)
		public void onRecvUpdateDownloadStatus(boolean succ, long id, int status, Object extra) {
			refreshList();
		}

		@EventNotifyCenter.MessageHandler(message = 5)
		public void onRecvUpdatePath(boolean succ, long id, String filePath, Object extra) {
			Logger.error("GameDownloadFragment", "onRecvUpdatePath succ = " + succ + ", appid = " + id + ", filepath = " + filePath);
			refreshList();
		}
	};

	private long lastProgressRefreshTime = 0;

	private CallbackHandler progressHandler = new CallbackHandler() {

		// Progress messages come often, so they go through the two-second throttle instead of
		// rebuilding on each one.
		@EventNotifyCenter.MessageHandler(message = 258)
		public void onProgress(String url, String filePath, DownloadProgress progress) {
			throttledRefresh();
		}

		@EventNotifyCenter.MessageHandler(message = 256)
		public void onDownloadSucc(String url, String filePath) {
			refreshList();
		}

		@EventNotifyCenter.MessageHandler(message = 259)
		public void onDownloadCancel(String url, String filePath) {
			Logger.info("GameDownloadFragment", "recv download cancel url = " + url);
			refreshList();
		}

		@EventNotifyCenter.MessageHandler(message = 257)
		public void onDownloadError(String url, String filePath, Object extra) {
			refreshList();
		}

		@EventNotifyCenter.MessageHandler(message = 261)
		public void onReload() {
			refreshList();
		}

		@EventNotifyCenter.MessageHandler(message = 264)
		public void onDeleteRecordUI(boolean succ, String appKey) {
		}
	};

	/**
	 * Registered on OrderController. These handlers only redraw existing rows without reading the
	 * database. Unzip progress goes through the throttled notifyDataSetChanged, and every other
	 * message redraws at once.
	 */
	private CallbackHandler adapterHandler = new CallbackHandler() {

		@EventNotifyCenter.MessageHandler(message = 256)
		public void onTaskPrepare(String url) {
			adapter.notifyDataSetChanged();
		}

		@EventNotifyCenter.MessageHandler(message = 257)
		public void onTaskWaiting(String url) {
			adapter.notifyDataSetChanged();
		}

		@EventNotifyCenter.MessageHandler(message = 259)
		public void onDownloadErrorRetry(String oldUrl, String newUrl, long strategy) {
			adapter.notifyDataSetChanged();
		}

		@EventNotifyCenter.MessageHandler(message = 258)
		public void onFinish(String url) {
			adapter.notifyDataSetChanged();
		}

		@EventNotifyCenter.MessageHandler(message = 260)
		public void onUnzipStart(String url) {
			adapter.notifyDataSetChanged();
		}

		@EventNotifyCenter.MessageHandler(message = 261)
		public void onUnzipProgress(String url) {
			notifyDataSetChanged();
		}

		@EventNotifyCenter.MessageHandler(message = 262)
		public void onUnzipComplete(String url) {
			adapter.notifyDataSetChanged();
		}

		@EventNotifyCenter.MessageHandler(message = 263)
		public void onDownloadComplete(String url) {
			adapter.notifyDataSetChanged();
		}
	};

	private CallbackHandler wapDownloadHandler = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = 534)
		public void onWapDownload(String appid, String tag, String os) {
			refreshList();
		}
	};

	private static final String TAG = "GameDownloadFragment";

	private long lastRefreshTime = 0;

	/**
	 * The first call redraws at once. After that, a call redraws only when more than 2000 ms of
	 * elapsedRealtime have passed since the last redraw, and calls inside that window are dropped
	 * rather than deferred. For example, calls at 10000, 11500 and 12100 ms redraw at 10000 and
	 * 12100.
	 */
	public void notifyDataSetChanged() {
		if (lastRefreshTime == 0) {
			adapter.notifyDataSetChanged();
			lastRefreshTime = SystemClock.elapsedRealtime();
		} else {
			long curr = SystemClock.elapsedRealtime();
			if ((curr - lastRefreshTime) > 2000) {
				lastRefreshTime = curr;
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Uses the same two-second rule as notifyDataSetChanged but its own timestamp, so progress
	 * rebuilds and unzip redraws do not hold each other back. A skipped progress update is not
	 * replayed, so the list shows older progress until a message arrives after the window.
	 */
	public void throttledRefresh() {
		if (lastProgressRefreshTime == 0) {
			refreshList();
			lastProgressRefreshTime = SystemClock.elapsedRealtime();
		} else {
			long curr = SystemClock.elapsedRealtime();
			if ((curr - lastProgressRefreshTime) > 2000) {
				lastProgressRefreshTime = curr;
				refreshList();
			}
		}
	}

	@Override
	protected void configureThemer(ThemeDelegate.ThemeBuilder theme) {
		super.configureThemer(theme);
		// The list skin setter is added only once the adapter exists. The lookups below use
		// rootView without a check, so they rely on onCreateView having run.
		if (adapter != null) {
			ListViewSkinSetter vgSetter = new ListViewSkinSetter(listView);
			vgSetter.setAdapter(adapter);
			theme.addSetter(vgSetter);
		}

		Button btnGoResource = (Button) rootView.findViewById(R.id.btnGoRes);
		theme.textColor((TextView) rootView.findViewById(R.id.tip1), android.R.attr.textColorSecondary)
				.textColor((TextView) rootView.findViewById(R.id.tip2), android.R.attr.textColorSecondary)
				.textColor(btnGoResource, android.R.attr.textColorPrimaryInverse)
				.backgroundColor(R.id.noResTip, R.attr.splitColorDim3)
				.backgroundDrawable(btnGoResource, R.attr.backgroundButtonSolidGreen);
	}

	@Override
	protected void onThemeApplied(int mode) {
		super.onThemeApplied(mode);
		// Redraws the rows after a theme change; the adapter is null until onCreateView has run.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * collectedTasks is not cleared here because collectTasks clears it on each call.
	 */
	private void clearCache() {
		dbInfos.clear();
		taskInfos.clear();
		runningFiles.clear();
		doneFiles.clear();
	}
}
