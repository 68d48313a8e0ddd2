/*
 * Shows one category of themes, chosen by typeId, as a pull-to-refresh list loaded through
 * ProfileApi in pages of 20. Responses arrive at callbackHandler, which replaces or extends
 * themeList, toggles a footer tip and the empty layout, and feeds ThemeAdapter. Purchase events
 * mark the bought theme as owned. When the host context implements ThemeListCache,
 * onSaveInstanceState stores the loaded list there and onCreate reads it back, before onCreateView
 * chooses between showing it and reloading.
 */
package com.welvavan.ui.theme;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.app.R;
import com.welvavan.data.theme.ThemeListInfo;
import com.welvavan.data.theme.ThemeStyle;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.itemadapter.theme.ThemeAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ThemeDressUp;

public class ThemeDressFragment extends BaseThemeFragment {

	/**
	 * Implemented by the host context to keep lists per type id across recreation; this fragment
	 * only calls saveList with a non-empty list.
	 */
	public static interface ThemeListCache {
		void saveList(long typeId, ThemeListInfo list);
		
		ThemeListInfo getList(long typeId);
	}
	private static final String TYPE_ID_KEY = "TYPE_ID";
	private PullToRefreshListView listView;
	private ThemeAdapter themeAdapter;
	private Context mContext;

	private static final int PAGE_SIZE = 20;

	private long typeId;
	private ThemeListInfo themeList;
	private LoadMoreScrollListener scrollListener;

	private BaseLoadingLayout loadingLayout;
	private RelativeLayout noThemeLayout;

	private View footerView;

	/**
	 * Records whether footerView is attached, so the footer is added or removed only when its
	 * state actually changes.
	 */
	private boolean footerAdded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = getContext();
		
		// On first creation the type comes from newInstance's arguments, defaulting to 0; on
		// recreation the cached list is also fetched so restoreOrReload can skip the request.
		if (savedInstanceState == null) {
			typeId = getArguments().getLong(TYPE_ID_KEY, 0);
		} else {
			typeId = savedInstanceState.getLong(TYPE_ID_KEY);
			if (mContext instanceof ThemeListCache) {
				themeList = ((ThemeListCache) mContext).getList(typeId);
			}
		}

		// Registered here and removed in onDestroy; the list handler drops responses for other
		// type ids.
		EventNotifyCenter.add(TopicEvents.class, callbackHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.activity_space_recommend, null);

		footerView = inflater.inflate(R.layout.layout_foot_view_toast, null);
		initFootView();
		
		initLoadingLayout(root);
		initListView(root);
		restoreOrReload();

		return root;
	}

	public static ThemeDressFragment newInstance(long typeId) {
		ThemeDressFragment fragment = new ThemeDressFragment();
		Bundle bundle = new Bundle();
		bundle.putLong(TYPE_ID_KEY, typeId);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putLong(TYPE_ID_KEY, typeId);
		if (mContext instanceof ThemeListCache && 
				themeList != null && StringUtils.isListNotEmpty(themeList.list)) {
			((ThemeListCache) mContext).saveList(typeId, themeList);
		}
	}

	private void initLoadingLayout(View root) {
		loadingLayout = (BaseLoadingLayout) root.findViewById(R.id.loading_layout);
		// Retry from the error view and pull-to-refresh both restart from offset 0.
		loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
			@Override
			public void onRetryClick(View v) {
				reload();
			}
		});
		loadingLayout.showLoading();
	}

	/**
	 * 初始化ListView
	 */
	private void initListView(View root) {
		listView = (PullToRefreshListView) root.findViewById(R.id.listview);
		themeAdapter = new ThemeAdapter(mContext);
		int currentThemeId = ThemeDressUp.getThemeId();
		themeAdapter.setSelectId(currentThemeId);
		listView.getRefreshableView().setSelector(R.color.transparent);
		listView.setAdapter(themeAdapter);
		
		// Runs after layout and then unregisters itself; the image height is 1.5 times (a third of
		// the screen width minus 12dp), e.g. 1080px with 12dp as 36px gives (360-36)*1.5 = 486.
		listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int parentViewWidth = DensityUtils.getScreenWidth(mContext) / 3;
				int imageHeight = (int) ((parentViewWidth - DensityUtils.dipToPx(mContext, 12)) * 1.5);
				themeAdapter.setImageHeight(imageHeight);
				// removeOnGlobalLayoutListener exists only from Jelly Bean on, so older versions
				// use the older method name.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				reload();
			}
		});
		scrollListener = new LoadMoreScrollListener(listView.getRefreshableView());
		scrollListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadMore();
			}

			@Override
			public boolean canLoadMore() {
				// Before anything is loaded, the scroll listener is reset and paging is refused;
				// otherwise a positive more count allows another page.
				if (themeList == null) {
					scrollListener.reset();
					return false;
				}
				return themeList.more > 0;
			}
		});
		listView.setOnScrollListener(scrollListener);

		noThemeLayout = (RelativeLayout) root.findViewById(R.id.rly_show_no_theme);
	}

	private void restoreOrReload() {
		if (themeList != null && StringUtils.isListNotEmpty(themeList.list)) {
			// The end footer appears only when nothing more exists and the list is longer than one
			// page, e.g. 35 items with more 0, but not 15.
			if (themeList.more <= 0 && !footerAdded && StringUtils.listSize(themeList.list) > PAGE_SIZE) {
				footerAdded = true;
				listView.getRefreshableView().addFooterView(footerView);
			}
			themeAdapter.setData(themeList.list, true, themeList.obtainedIds);
			loadingLayout.showContent();
		} else {
			reload();
		}
	}

	private void initFootView() {
		TextView tv = (TextView) footerView.findViewById(R.id.tv_foot_view_tip);
		String tipStr = mContext.getResources().
				getString(R.string.theme_center_foot_tip);
		tv.setText(tipStr);
	}

	/**
	 * 重新加载数据
	 */
	private void reload() {
		ProfileApi.getInstance().requestThemeList(typeId, 0, PAGE_SIZE);
	}

	private void loadMore() {
		// The next page starts at the server-provided start offset, or at 0 when nothing has been
		// loaded.
		ProfileApi.getInstance().requestThemeList(typeId, themeList == null ? 0 : themeList.start, PAGE_SIZE);
	}

	private CallbackHandler callbackHandler = new CallbackHandler() {

		@EventNotifyCenter.MessageHandler(message = 783)
		public void onRecvSpaceStyleList(boolean success, long typeId,
				ThemeListInfo info) {

			// Responses for other categories arrive at this same handler and are dropped.
			if (typeId != ThemeDressFragment.this.typeId) {
				return;
			}

			listView.onRefreshComplete();
			if (success) {
				// A start above one page marks a follow-up page, whose offsets are copied and
				// items appended; otherwise it is a first page that replaces the list, e.g. a
				// reload returning start 20 replaces and the next page returning 40 appends.
				if (info.start > PAGE_SIZE) {
					themeList.start = info.start;
					themeList.more = info.more;
					themeList.list.addAll(info.list);
				} else {
					themeList = info;
					noThemeLayout
							.setVisibility(StringUtils.isListEmpty(info.list) ? View.VISIBLE
									: View.GONE);
				}

				// The footer is shown once the list is exhausted and longer than a page, and is
				// detached again while more pages exist.
				if (themeList.more <= 0) {
					if (!footerAdded
							&& StringUtils.listSize(themeList.list) > PAGE_SIZE) {
						footerAdded = true;
						listView.getRefreshableView().addFooterView(footerView);
					}
				} else {
					if (footerAdded) {
						footerAdded = false;
						listView.getRefreshableView().removeFooterView(
								footerView);
					}
				}

				themeAdapter.setData(themeList.list, true, themeList.obtainedIds);
				loadingLayout.showContent();
			} else {
				// In loading state 0 the full error view is shown, with a notice only if info
				// exists; in other states the content stays and only a notice appears, falling
				// back to the retry string.
				if (loadingLayout.getState() == 0) {
					loadingLayout.showError();
					if (info != null) {
						ActivityLauncher.showNotice(mContext, info.msg);
					}
				} else {
					ActivityLauncher.showNotice(
							mContext,
							info != null ? info.msg : getResources().getString(
									R.string.loading_failed_please_retry));
				}
			}
		}
		
		// Marks the first matching entry as owned, records its id and re-feeds the adapter; failed
		// purchases change nothing.
		@EventNotifyCenter.MessageHandler(message = 781)
		public void onBuyTheme(boolean success, int themeId, SimpleBaseInfo info) {
			if (success && themeList != null) {
				for (int i = 0; i < themeList.list.size(); i++) {
					ThemeStyle styles = themeList.list.get(i);
					if (styles.id == themeId) {
						styles.isuse = 1;
						themeList.obtainedIds.add(themeId);
						if (themeAdapter != null) {
							themeAdapter.setData(themeList.list, true, themeList.obtainedIds);
						}
						break;
					}
				}
			}
		}

	};

	@Override
	protected void configureThemer(ThemeBuilder builder) {
		super.configureThemer(builder);
		// The skin setter is bound to the adapter so that list rows are themed together with the
		// list view.
		ListViewSkinSetter lvSkinSetter = new ListViewSkinSetter(listView.getRefreshableView());
		lvSkinSetter.bindAdapter(themeAdapter);
		builder
				.addSetter(lvSkinSetter)
				.backgroundColor(android.R.id.content, R.attr.backgroundDefault);
	}
	
	@Override
	protected void onThemeApplied(int themeId) {
		super.onThemeApplied(themeId);
		// Rows are redrawn so that visible items take on the newly applied theme.
		themeAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		EventNotifyCenter.remove(callbackHandler);
	}
}
