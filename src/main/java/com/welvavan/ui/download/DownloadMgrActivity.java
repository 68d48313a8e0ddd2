/*
 * Shows a download manager with three tabs, backed by the game, upgrade and ring fragments, in a
 * ViewPager under a themed tab strip. It opens on the tab given by the intent extra currentIdx.
 * refreshTasks reads every download record from DownloadDbHelper and looks up each one's
 * ResTaskInfo through ResTaskManager. It then sorts the tasks that are not done into two lists and
 * appends the size of pendingTasks to the first tab's title. Database and download-success
 * messages trigger that refresh, and a TopicEvents message supplies the count shown on the second
 * tab. All three handlers are registered in onCreate and removed in onDestroy.
 */
package com.welvavan.ui.download;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welvavan.bbs.R;
import com.welvavan.controller.resource.ResTaskManager;
import com.welvavan.controller.resource.bean.ResTaskInfo;
import com.welvavan.db.DbTypeCodes;
import com.welvavan.db.DownloadDbHelper;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * this is a page for the download manager
 */
public class DownloadMgrActivity extends HTBaseActivity {

	private PagerSlidingTabStrip tabStrip;
	private ViewPager mPager;

	/**
	 * Starting tab from the intent, defaulting to 0. ViewPager.setCurrentItem clamps values
	 * outside 0 to 2 to the nearest page.
	 */
	private int currentIdx = 0;

	/**
	 * Both lists are cleared and rebuilt on each refreshTasks call. Only pendingTasks is read, for
	 * the first tab's count.
	 */
	private List<ResTaskInfo> pendingTasks = new ArrayList<>();
	private List<ResTaskInfo> finishedTasks = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_manager);

		// Hides the base activity's bodyView and downloadLayout, leaving the pager layout set
		// above on screen.
		setTitleText("\u4e0b\u8f7d\u7ba1\u7406\u5668");
		bodyView.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);

		Intent it = getIntent();
		currentIdx = it.getIntExtra("currentIdx", 0);

		EventNotifyCenter.add(DbTypeCodes.class, downloadHandler);
		EventNotifyCenter.add(NetworkEvents.class, downloadSuccHandler);
		EventNotifyCenter.add(TopicEvents.class, upgradeCountHandler);

		mPager = (ViewPager) findViewById(R.id.vpListView);
		// With three pages, a limit of 2 keeps every created fragment alive from any selected tab,
		// so switching tabs does not recreate them.
		mPager.setOffscreenPageLimit(2);
		mPager.setAdapter(new PagerSelectedAdapter(getSupportFragmentManager()) {
			@Override
			public PagerFragment getItem(int position) {
				BaseThemeFragment fragment = null;
				// getCount returns 3, so only positions 0 to 2 are requested. Any other position
				// would return null.
				switch (position) {
				case 0:
					fragment = GameDownloadFragment.newInstance();
					break;
				case 1:
					fragment = GameUpgradeFragment.newInstance();
					break;
				case 2:
					fragment = RingDownloadFragment.newInstance();
					break;
				}

				return fragment;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				CharSequence pageTitle;
				switch (position) {
				case 0:
					pageTitle = "\u6e38\u620f";
					break;
				case 1:
					pageTitle = "\u66f4\u65b0";
					break;
				case 2:
					pageTitle = "\u94c3\u58f0";
					break;
				default:
					pageTitle = super.getPageTitle(position);
					break;
				}

				return pageTitle;
			}

			@Override
			public int getCount() {
				return 3;
			}
		});

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.downTabs);
		int color = ThemeUtils.resolveAttr(this, android.R.attr.textColorSecondary);
		tabStrip.setTextColor(color);
		color = ThemeUtils.resolveAttr(this, R.attr.textColorGreen);
		tabStrip.setIndicatorColor(color);
		tabStrip.setTextSize(DensityUtils.dipToPx(this, 15));
		tabStrip.setShouldExpand(true);
		tabStrip.setBackgroundResource(ThemeUtils.resolveAttr(this, R.attr.backgroundDim3));
		tabStrip.setDividerColor(getResources().getColor(R.color.transparent));
		tabStrip.setTextBold(true);
		tabStrip.setViewPager(mPager);
		mPager.setCurrentItem(currentIdx);

		// Must run after tabStrip is assigned, because refreshTasks writes the first tab's title.
		refreshTasks();
	}

	private void refreshTasks() {
		// Clearing first keeps counts from adding up across repeated refreshes.
		clearCache();
		List<ResDbInfo> infos = DownloadDbHelper.getInstance()
				.getRecords();
		loadTasks(infos);
		if (StringUtils.isEmpty(pendingTasks)) {
			tabStrip.setTabTitle(0, "\u6e38\u620f");
		} else {
			// With three pending tasks, the first tab shows its title followed by "(3)"; with
			// none, it shows the plain title.
			tabStrip.setTabTitle(0, "\u6e38\u620f(" + pendingTasks.size() + ")");
		}
	}

	/**
	 * SUCC and all five UNZIP_ states count as done. The int state is compared with enum ordinals,
	 * so the stored state values depend on the declaration order of ResTaskInfo.State.
	 */
	private boolean isDoneState(ResTaskInfo taskInfo) {
		return (taskInfo.state == ResTaskInfo.State.SUCC.ordinal())
				|| (taskInfo.state == ResTaskInfo.State.UNZIP_NOT_START.ordinal())
				|| (taskInfo.state == ResTaskInfo.State.UNZIP_START.ordinal())
				|| (taskInfo.state == ResTaskInfo.State.UNZIP_PROGRESSING.ordinal())
				|| (taskInfo.state == ResTaskInfo.State.UNZIP_COMPLETE.ordinal())
				|| (taskInfo.state == ResTaskInfo.State.UNZIP_ERROR.ordinal());
	}

	private void loadTasks(List<ResDbInfo> datas) {
		List<ResTaskInfo> taskInfos = new ArrayList<>();
		for (ResDbInfo record : datas) {
			if (record != null) {
				ResTaskInfo taskInfo = ResTaskManager.getInstance().getTaskInfo(
						record.downloadingUrl, record.downFileType);
				// Records with no task known to ResTaskManager are skipped, and so are null
				// records.
				if (taskInfo != null) {
					taskInfos.add(taskInfo);
				}
			}
		}
		// Only tasks that are not done are kept. Those with resType 1 or 2 go to finishedTasks and
		// all others to pendingTasks. For example, an unfinished task with resType 3 adds one to
		// the first tab's count, while one with resType 1 does not.
		for (ResTaskInfo taskInfo : taskInfos) {
			if (!isDoneState(taskInfo)) {
				if ((taskInfo.resType == 1) || (taskInfo.resType == 2)) {
					finishedTasks.add(taskInfo);
				} else {
					pendingTasks.add(taskInfo);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventNotifyCenter.remove(downloadHandler);
		EventNotifyCenter.remove(downloadSuccHandler);
		EventNotifyCenter.remove(upgradeCountHandler);
	}

	@Override
	protected void configureTheme(ThemeDelegate.ThemeBuilder theme) {
		super.configureTheme(theme);
		theme.backgroundColor(android.R.id.content, R.attr.backgroundDefault);
	}

	@Override
	protected void onThemeApplied(int mode) {
		super.onThemeApplied(mode);
		// The null check covers a theme callback that arrives before onCreate has assigned
		// tabStrip.
		if (tabStrip != null) {
			tabStrip.refreshTheme();
		}
	}

	private void clearCache() {
		pendingTasks.clear();
		finishedTasks.clear();
	}

	private CallbackHandler downloadHandler = new CallbackHandler() {
		// DbTypeCodes messages 1 and 3 both rebuild the lists and the first tab's title; their
		// arguments are not used.
		@EventNotifyCenter.MessageHandler(message = 1)
		public void onRecvSaveInfo(boolean succ, ResDbInfo dr, Object extra) {
			refreshTasks();
		}

		@EventNotifyCenter.MessageHandler(message = 3)
		public void onRecvDownloadInfo(boolean succ, long start, Object extra) {
			refreshTasks();
		}
	};

	private CallbackHandler downloadSuccHandler = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = 256)
		public void onDownloadSucc(String url, String filePath) {
			refreshTasks();
		}
	};

	private CallbackHandler upgradeCountHandler = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = 775)
		public void onRefreshCount(int count) {
			if (tabStrip != null) {
				// A count of zero or less shows the plain second-tab title; otherwise the count is
				// appended in parentheses.
				if (count <= 0) {
					tabStrip.setTabTitle(1, "\u66f4\u65b0");
				} else {
					tabStrip.setTabTitle(1, "\u66f4\u65b0(" + count + ")");
				}
			}
		}
	};
}
