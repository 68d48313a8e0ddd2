/*
 * Lists the topics of one parent category and one sub-tag in a chosen sort order, loading pages of
 * PAGE_SIZE from TopicRequestManager. Each page is requested with a start cursor. The result comes
 * back through the EventNotifyCenter callbackHandler, which accepts it only when TAG, categoryId
 * and tagId all match. A cursor of "0" replaces the list; any other cursor appends to it. Publish
 * events and the PublishTopicHandler draft insert items at the head of the list. Items with a
 * negative post ID are not opened on click, and a leading one is dropped on restore or replaced by
 * the current draft. Arguments come from newInstance. On recreation the ids and sort type come
 * from the saved bundle, while the topic list comes from the host SoftwareCategoryActivity's
 * topicCache keyed by tagId. Scroll direction is reported to an optional ScrollCallback, and
 * canScrollVertically tells an outer container whether the list can still scroll.
 */
package com.welvavan.ui.bbs.softwarecate;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.resource.R;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.module.topic.PublishTopicHandler;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.ScrollableFragment;
import com.welvavan.ui.bbs.SoftwareCategoryActivity;
import com.welvavan.ui.itemadapter.topic.Topic2GItemAdapter;
import com.welvavan.ui.itemadapter.topic.TopicWifiItemAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.TopicAdapterFactory;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.widget.horizontalscroller.ScrollTouchListener;
import com.welvavan.ActivityLauncher;

import java.util.ArrayList;

public class SoftwareCateListFragment extends ScrollableFragment {

	private static final String SORT_TYPE_KEY = "SORT_TYPE";
	private static final String CATEGORY_ID_KEY = "CATEGORY_ID";
	private static final String CURRENT_TAG_KEY = "CURRENT_TAG";
	private static final String TOPIC_INFO_KEY = "TOPIC_INFO";

	/**
	 * Is shared by every instance as the request tag, so the reply handler also compares
	 * categoryId and tagId to tell fragments apart.
	 */
	private static final String TAG = "SoftwareCateListFragment";
	private static final int PAGE_SIZE = 20;

	protected PullToRefreshListView pullListView;
	protected BaseLoadingLayout loadingLayout;
	protected LoadMoreScrollListener loadMoreHelper;

	private BbsTopic topicData;
	private BaseAdapter topicAdapter = null;
	private ScrollCallback scrollCallback;

	private long categoryId;// 父分类id
	private long tagId;// 子分类id

	/**
	 * Holds an ordinal of UtilsMenu.MENU_TOPIC_LIST; onCreate defaults it to FILTER_ACTIVE_TIME
	 * when no value is stored.
	 */
	private int sortType = 0;
	private Context mContext;

	public static SoftwareCateListFragment newInstance(long categoryID, long tag, int sortType, BbsTopic info) {
		SoftwareCateListFragment fragment = new SoftwareCateListFragment();
		Bundle bundle = new Bundle();
		bundle.putLong(CATEGORY_ID_KEY, categoryID);
		bundle.putLong(CURRENT_TAG_KEY, tag);
		bundle.putInt(SORT_TYPE_KEY, sortType);
		bundle.putParcelable(TOPIC_INFO_KEY, info);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventNotifyCenter.add(TopicEvents.class, callbackHandler);

		mContext = getContext();

		// A fresh start reads the arguments and builds a new BbsTopic from the passed info. A
		// restore keeps only ids and sort type in the bundle and takes the list from the
		// activity's cache instead.
		if (savedInstanceState == null) {
			Bundle bundle = getArguments();
			categoryId = bundle.getLong(CATEGORY_ID_KEY, 0);
			tagId = bundle.getLong(CURRENT_TAG_KEY, 0);
			sortType = bundle.getInt(SORT_TYPE_KEY, UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal());
			BbsTopic info = bundle.getParcelable(TOPIC_INFO_KEY);
			if (info != null)
				topicData = new BbsTopic(info);
		} else {
			categoryId = savedInstanceState.getLong(CATEGORY_ID_KEY, 0);
			tagId = savedInstanceState.getLong(CURRENT_TAG_KEY, 0);
			sortType = savedInstanceState.getInt(SORT_TYPE_KEY, UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal());
			topicData = ((SoftwareCategoryActivity) getActivity()).topicCache.get(tagId);
			// Drops a leading placeholder (negative post ID) from the cached list so that
			// onCreateView can insert the current draft without duplicating it.
			if (topicData != null && !StringUtils.isEmptyList(topicData.posts) && topicData.posts.get(0).getPostID() < 0)
				topicData.posts.remove(0);
		}

		// Guarantees topicData is non-null, because every later method reads it without checking.
		if (topicData == null)
			topicData = new BbsTopic();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.include_default_loading_pull_list, container, false);

		loadingLayout = (BaseLoadingLayout) view.findViewById(R.id.base_loading_layout);
		pullListView = (PullToRefreshListView) view.findViewById(R.id.list);
		pullListView.setPullToRefreshEnabled(false);

		// The adapter is built from topicData.posts, and the cast requires that list to be an
		// ArrayList. Every handler below changes that list and then calls notifyDataSetChanged.
		topicAdapter = TopicAdapterFactory.createAdapter(mContext, (ArrayList<TopicItem>) topicData.posts);
		applySortType(sortType);
		pullListView.setAdapter(topicAdapter);

		loadMoreHelper = new LoadMoreScrollListener(pullListView.getRefreshableView());
		pullListView.setOnScrollListener(loadMoreHelper);

		initListeners();

		// With no topics, the loading state is shown and the first page is requested. Otherwise
		// the existing list is shown, and a draft for this category replaces any leading
		// placeholder at position 0.
		if (StringUtils.isEmptyList(topicData.posts)) {
			loadingLayout.showLoading();
			loadTopics("0");
		} else {
			if (PublishTopicHandler.getInstance().hasDraft() && PublishTopicHandler.getInstance().getCatId() == categoryId) {
				TopicItem item = PublishTopicHandler.getInstance().getTopicItem();
				if (item != null) {
					if (topicData.posts.get(0).getPostID() < 0)
						topicData.posts.remove(0);
					topicData.posts.add(0, item);
					topicAdapter.notifyDataSetChanged();
				}
			}
		}

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventNotifyCenter.remove(callbackHandler);
	}

	private void initListeners() {
		loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
			@Override
			public void onRetryClick(View view) {
				loadTopics("0");
			}
		});

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadTopics("0");
			}
		});

		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// A null item or a negative post ID means the row is not a real topic, so the
				// click is ignored.
				TopicItem data = (TopicItem) adapterView.getAdapter().getItem(i);
				if (data == null || data.getPostID() < 0) {
					return;
				}
				StatisticsManager.getInstance().sendEvent("click_topic_list_common_item");

				boolean isVideoTopic = false;
				// A non-empty voice value opens the detail screen in video mode.
				if (!StringUtils.isEmpty(data.getVoice())) {
					isVideoTopic = true;
				}
				ActivityLauncher.startTopicDetail(mContext, data.getPostID(), isVideoTopic);

				if (data != null && data.getCategory() != null)
					StatisticsManager.getInstance().sendCategoryClick(data.getCategory().getCategoryID());
				else
					StatisticsManager.getInstance().sendCategoryClick(0);

				if (scrollCallback != null)
					scrollCallback.onTopicClicked();
			}
		});
		// Continues from the cursor saved from the last reply, or from "0" if none was saved.
		// canLoadMore stays true while the last reply reported more > 0.
		loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				String start = "0";
				if (topicData.start != null) {
					start = topicData.start;
				}

				loadTopics(start);
			}

			@Override
			public boolean canLoadMore() {
				return topicData.more > 0;
			}
		});

		// Scrolling up reports fixed=true only once the first visible position is above 1. For
		// example, position 5 gives true while position 0 or 1 gives false. Scrolling down always
		// reports false.
		pullListView.getRefreshableView().setOnTouchListener(new ScrollTouchListener(mContext) {

			@Override
			public void onScrollUp() {
				if (scrollCallback != null) {
					if (pullListView.getRefreshableView().getFirstVisiblePosition() <= 1)
						scrollCallback.onScrollEdgeChanged(false);
				}
				if (pullListView.getRefreshableView().getFirstVisiblePosition() > 1 && scrollCallback != null) {
					scrollCallback.onScrollEdgeChanged(true);
				}
			}

			@Override
			public void onScrollDown() {
				if (scrollCallback != null) {
					scrollCallback.onScrollEdgeChanged(false);
				}
			}

		});
	}

	private void loadTopics(String start) {
		TopicRequestManager.getInstance().requestTagTopicList(TAG, categoryId, tagId, sortType, start, PAGE_SIZE);
	}

	private CallbackHandler callbackHandler = new CallbackHandler() {

		@EventNotifyCenter.MessageHandler(message = 601)
		public void onRecvTopicList(String tag, boolean succ, String start, BbsTopic info,
				long categoryId, long tagId) {
			// The pull-to-refresh indicator is stopped for any matching reply, successful or not.
			if (TAG.equals(tag) && categoryId == SoftwareCateListFragment.this.categoryId && tagId == SoftwareCateListFragment.this.tagId) {
				pullListView.onRefreshComplete();
				if (succ && info != null && info.isSucc()) {
					// The load-more helper is reset and the new cursor and more flag are stored
					// before the list changes, so the next load-more continues from this page.
					loadMoreHelper.reset();
					topicData.start = info.start;
					topicData.more = info.more;
					// A null or "0" start means a first page, which replaces the list. Any other
					// start appends the page after the existing items.
					if (start == null || start.equals("0")) {
						topicData.posts.clear();
						topicData.posts.addAll(info.posts);
						// 保证刷新时最新的草稿能被显示出来
						if (PublishTopicHandler.getInstance().hasDraft() && PublishTopicHandler.getInstance().getCatId() == SoftwareCateListFragment.this.categoryId) {
							TopicItem item = PublishTopicHandler.getInstance().getTopicItem();
							if (item != null) {
								topicData.posts.add(0, item);
							}
						}
					} else {
						topicData.posts.addAll(info.posts);
					}

					loadingLayout.showContent();
					topicAdapter.notifyDataSetChanged();
				} else {
					// If the layout state is 0, the full error view with its retry button is
					// shown; in any other state only a toast appears.
					if (loadingLayout.getState() == 0) {
						loadingLayout.showError();
					} else {
						ActivityLauncher.showToast(mContext, "数据请求失败，请重试!");
					}
				}
			}
		}

		@EventNotifyCenter.MessageHandler(message = 606)
		public void showTopicPreEffect(TopicItem item, long catId) {
			// Only items for this fragment's category are added, always at the head of the list.
			if (item == null || categoryId != catId)
				return;
			topicData.posts.add(0, item);
			topicAdapter.notifyDataSetChanged();
		}

		@EventNotifyCenter.MessageHandler(message = 607)
		public void removeTopicPreEffect(TopicItem item, long catId) {
			if (item == null || categoryId != catId)
				return;
			// The list is redrawn only when the item was actually found and removed.
			boolean succ = topicData.posts.remove(item);
			if (succ) {
				topicAdapter.notifyDataSetChanged();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 9714)
		public void publishTopicSuccess(TopicItem item, long modelId, long modelTagId) {
			// A tagId of 0 keeps the item for any model tag; a non-zero tagId keeps it only when
			// the tags are equal.
			if (item == null || categoryId != modelId)
				return;
			// 精华排序或标签不符时移除该帖子
			if (sortType == UtilsMenu.MENU_TOPIC_LIST.FILTER_ESSENCE.ordinal() || (tagId != 0 && tagId != modelTagId))
				topicData.posts.remove(item);
			topicAdapter.notifyDataSetChanged();
		}

		@EventNotifyCenter.MessageHandler(message = 1041)
		public void onRecvTopicDeleted(long pid) {
			if (!StringUtils.isEmptyList(topicData.posts)) {
				TopicItem removeItem = null;
				// Finds the first topic whose post ID equals pid and removes only that one;
				// without a match the list is untouched.
				for (TopicItem item : topicData.posts) {
					if (pid == item.getPostID()) {
						removeItem = item;
						break;
					}
				}
				if (removeItem != null) {
					topicData.posts.remove(removeItem);
					topicAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Does nothing if the view has not been created yet.
	 */
	public void reload() {
		if (pullListView != null)
			pullListView.setRefreshing(true);
	}

	public long getTagId() {
		return tagId;
	}

	/**
	 * Updates only the stored sort type and the adapter's display. No reload is requested here, so
	 * later loads use the new order.
	 */
	public void setSortType(int sortType) {
		this.sortType = sortType;
		applySortType(sortType);
	}

	public int getSortType() {
		return sortType;
	}

	/**
	 * Only the two known adapter types receive the sort type; any other adapter ignores it.
	 */
	private void applySortType(int sortType) {
		if (topicAdapter instanceof TopicWifiItemAdapter) {
			((TopicWifiItemAdapter) topicAdapter).setSortType(sortType);
		} else if (topicAdapter instanceof Topic2GItemAdapter) {
			((Topic2GItemAdapter) topicAdapter).setSortType(sortType);
		}
	}

	/**
	 * A null or empty info leaves the current list as it is. Otherwise the draft, if any, goes
	 * first, then the new posts, and the list scrolls back to the top.
	 */
	public void updateTopics(BbsTopic info) {
		if (info != null && !StringUtils.isEmptyList(info.posts)) {
			topicData.start = info.start;
			topicData.more = info.more;
			topicData.posts.clear();
			// 保证刷新时最新的草稿能被显示出来
			if (PublishTopicHandler.getInstance().hasDraft() && PublishTopicHandler.getInstance().getCatId() == categoryId) {
				TopicItem item = PublishTopicHandler.getInstance().getTopicItem();
				if (item != null) {
					topicData.posts.add(item);
				}
			}
			topicData.posts.addAll(info.posts);
			topicAdapter.notifyDataSetChanged();
			pullListView.getRefreshableView().setSelection(0);
		}
	}

	public void setScrollCallback(ScrollCallback callback) {
		scrollCallback = callback;
	}

	/**
	 * The topic list is not written to the bundle. It is stored in the host activity's topicCache
	 * under tagId, so the host must be a SoftwareCategoryActivity. onCreate reads it back from
	 * there.
	 */
	@Override
	public void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
		outstate.putLong(CATEGORY_ID_KEY, categoryId);
		outstate.putLong(CURRENT_TAG_KEY, tagId);
		outstate.putInt(SORT_TYPE_KEY, sortType);
		((SoftwareCategoryActivity) getActivity()).topicCache.put(tagId, topicData);
	}

	@Override
	protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
		super.configureThemer(builder);
		// A skin setter is added only when the adapter implements GameItemListener, so its rows
		// can be re-themed.
		if (topicAdapter != null && topicAdapter instanceof GameItemListener) {
			ListViewSkinSetter setter = new ListViewSkinSetter(pullListView.getRefreshableView());
			setter.setItemListener((GameItemListener) topicAdapter);
			builder.addSetter(setter);
		}
	}

	@Override
	protected void onThemeApplied(int themeId) {
		super.onThemeApplied(themeId);
		topicAdapter.notifyDataSetChanged();
	}

	/**
	 * onScrollEdgeChanged receives true once the user has scrolled up past the second row, and
	 * false otherwise.
	 */
	public interface ScrollCallback {
		void onScrollEdgeChanged(boolean fixed);

		void onTopicClicked();
	}

	@Override
	public CharSequence getTitle(Resources r) {
		return null;
	}

	@Override
	public String getTabName() {
		return null;
	}

	/**
	 * Reports that the list can scroll when it can move in the given direction, or when its first
	 * child's top is above 0. For example, a top of -12 gives true. Without a list view it reports
	 * false.
	 */
	@Override
	public boolean canScrollVertically(int direction) {
		final int offset;
		final boolean canUpScroll;
		if (pullListView == null || pullListView.getRefreshableView() == null) {
			offset = 0;
			canUpScroll = false;
		} else {
			final View child = pullListView.getRefreshableView().getChildAt(0);
			offset = child == null ? 0 : child.getTop();
			canUpScroll = ViewCompat.canScrollVertically(pullListView.getRefreshableView(), direction);
		}
		return canUpScroll || offset < 0;
	}

	@Override
	public void onFlingOver(int y, long duration) {
	}
}
