/*
 * Shows the new-tool channel as a pull-to-refresh list of recommended tools, topped by a header
 * that holds a horizontal list of the latest tools and a titled tool set. onCreate registers
 * eventHandler with EventNotifyCenter and onDestroy removes it. onCreateView wires the views,
 * adapters and listeners, restores the stored set id, then queues three request tasks in a
 * LoadController and starts it. Replies arrive on eventHandler, which fills the matching adapter
 * and finishes its task; the controller's listener then shows the header and content or the error
 * state. Pull-to-refresh sends all three requests again directly, and scrolling to the end pages
 * the recommended list.
 */
package com.welvavan.ui.game;

import com.skin.theme.ThemeDelegate;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.notification.EventNotifyCenter.MessageHandler;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.hlistview.HListView;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.game.DynamicToolListInfo;
import com.welvavan.module.game.LatestToolListInfo;
import com.welvavan.module.game.RecommendTool;
import com.welvavan.module.game.RecommendToolListInfo;
import com.welvavan.module.home.HomeModule;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.itemadapter.game.ResourceNewToolDynamicAdapter;
import com.welvavan.ui.itemadapter.game.ResourceNewToolLatestAdapter;
import com.welvavan.ui.itemadapter.game.ResourceNewToolRecommendAdapter;
import com.welvavan.utils.LoadController;
import com.welvavan.utils.LoadMoreHelper;
import com.welvavan.utils.DraftPrefs;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.ExpandListView;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.Properties;

/**
 * 资源频道 新工具 Fragment
 */
public class ResourceNewToolFragment extends BaseThemeFragment {

	private static final String TAG = "ResourceNewToolFragment";
	/**
	 * Page size of the recommended list, and also the threshold in onRecvRecommendToolsInfo that
	 * tells a later page from the first one.
	 */
	public static final int PAGE_SIZE = 20;

	private BaseLoadingLayout loadingLayout;

	// 上面的推荐部分
	private PullToRefreshListView pullRefreshListView;
	/**
	 * Last first-page reply for the recommended list; later pages update only its start and more,
	 * which drive the next load-more request and hasMore.
	 */
	private RecommendToolListInfo recommendInfo;

	// header部分
	private LinearLayout headerContainer;
	/**
	 * headerLayout holds the latest and set sections; it stays out of headerContainer until the
	 * controller reports success.
	 */
	private LinearLayout headerLayout;

	private HListView latestListView;
	private ExpandListView dynamicListView;
	private TextView dynamicTitleView;
	/**
	 * Id of the tool set to request next: it starts at 1, is replaced by the stored value in
	 * initData and is advanced by each successful set reply.
	 */
	private int mStartId = 1;
	private RelativeLayout latestMoreLayout;
	private RelativeLayout applySetMoreLayout;

	// 顶部最新工具
	private ResourceNewToolLatestAdapter latestAdapter;
	// 分类应用集
	private ResourceNewToolDynamicAdapter dynamicAdapter;
	// 推荐工具
	private ResourceNewToolRecommendAdapter recommendAdapter;

	private Context mContext;

	/**
	 * Tasks created in setupLoaders; the reply handlers pass them back to loadController, so it
	 * knows which request each reply finishes.
	 */
	private LoadController.Task latestLoader;
	private LoadController.Task dynamicLoader;
	private LoadController.Task recommendLoader;

	private LoadController loadController = new LoadController();
	private LoadMoreHelper loadMoreHelper;

	/**
	 * Receives the module's replies, with each handler method chosen by the message number in its
	 * annotation; it is registered from onCreate until onDestroy.
	 */
	@SuppressLint("HandlerLeak")
	private CallbackHandler eventHandler = new CallbackHandler() {

		/**
		 * 顶部最新工具
		 *
		 * @param info <code>LatestToolListInfo</code>
		 */
		@MessageHandler(message = 588)
		public void onRecvLatestToolsInfo(boolean success, LatestToolListInfo info) {
			if (success && info != null) {
				// The task is finished with false here and with true in the failure branch, so the
				// controller can tell which requests failed.
				LoadController.finishTask(loadController, latestLoader, false);
				latestAdapter.updateData(info.latestList, true);
			} else {
				LoadController.finishTask(loadController, latestLoader, true);

				// A failed reply may carry no info, so the server message is logged only when
				// there is one.
				if (info != null) {
					Logger.e(TAG, "onRecvLatestToolsInfo err " + info.msg);
				}
			}
		}

		/**
		 * 分类应用集 Header
		 *
		 * @param info <code>DynamicToolListInfo</code>
		 */
		@MessageHandler(message = 589)
		public void onRecvDynamicToolsInfo(boolean success, DynamicToolListInfo info) {
			if (success && info != null) {
				LoadController.finishTask(loadController, dynamicLoader, false);
				// The next set id is kept in memory and in DraftPrefs, so the next refresh or fresh
				// start asks for the following set. initData reads the id back, falling back to 1.
				mStartId = info.nextSetId;
				DraftPrefs.getInstance().putInt("latest_dynamic_set_id", info.nextSetId);
				dynamicTitleView.setText(info.setTitle);
				dynamicAdapter.updateData(info.toolList, true);
			} else {
				LoadController.finishTask(loadController, dynamicLoader, true);

				if (info != null) {
					Logger.e(TAG, "onRecvDynamicToolsInfo err " + info.msg);
				}
			}
		}

		/**
		 * 分页加载推荐的工具列表
		 *
		 * @param info <code>RecommendToolListInfo</code>
		 */
		@MessageHandler(message = 590)
		public void onRecvRecommendToolsInfo(boolean success, RecommendToolListInfo info) {
			// Both the pull-to-refresh spinner and the load-more footer are stopped first,
			// whatever the outcome, so neither stays stuck after an error.
			pullRefreshListView.onRefreshComplete();
			loadMoreHelper.onLoadComplete();
			if (success && info != null) {
				LoadController.finishTask(loadController, recommendLoader, false);

				// recommendInfo.start is the offset the next load-more sends, so a reply whose
				// start is above 20 (for example 40) counts as a later page: only start and more
				// are kept and its tools are passed with false. A reply at 20 or less replaces
				// recommendInfo and passes true.
				if (info.start > PAGE_SIZE) {
					recommendInfo.start = info.start;
					recommendInfo.more = info.more;
					recommendAdapter.setTools(info.toolList, false);
				} else {
					recommendInfo = info;
					recommendAdapter.setTools(info.toolList, true);
				}

			} else {
				LoadController.finishTask(loadController, recommendLoader, true);
				// The error toast and the load-more error are shown only when the loading layout
				// reports STATE_EMPTY; the text falls back to the network-error string unless the
				// reply carries a non-empty msg.
				if (loadingLayout.getState() == BaseLoadingLayout.STATE_EMPTY) {
					loadMoreHelper.onLoadError();
					String msg = mContext.getString(R.string.loading_network_error_upline);
					if (info != null && StringUtils.isNotEmpty(info.msg)) {
						msg = info.msg;
					}
					ToastUtil.show(msg);
				}
			}
		}
	};

	public static ResourceNewToolFragment newInstance() {
		ResourceNewToolFragment instance = new ResourceNewToolFragment();
		return instance;
	}

	public ResourceNewToolFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventNotifyCenter.add(TopicEvents.class, eventHandler);
		// mContext is the host activity and is used for adapters, strings and launches, so views
		// are built only after this point.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_resource_new_tool, null);

		// Order matters: setupAdapters uses the views bound first, the reply handlers need
		// loadMoreHelper from bindListeners, and the set task reads the mStartId set in initData,
		// so loading starts last.
		bindViews(rootView, inflater);
		setupAdapters();
		bindListeners();
		initData();
		setupLoaders();

		return rootView;
	}

	private void bindViews(View rootView, LayoutInflater inflater) {
		loadingLayout = (BaseLoadingLayout) rootView.findViewById(R.id.resource_fragment_content);
		pullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.game_listview);

		// header部分
		View headerView = inflater.inflate(R.layout.header_resource_new_tool, null);
		latestMoreLayout = (RelativeLayout) headerView.findViewById(R.id.rly_new_header);
		latestListView = (HListView) headerView.findViewById(R.id.hlv_new_header);
		headerLayout = (LinearLayout) headerView.findViewById(R.id.resource_new_tool_header);
		dynamicTitleView = (TextView) headerView.findViewById(R.id.dynamic_header_tv);
		applySetMoreLayout = (RelativeLayout) headerView.findViewById(R.id.rly_apply_set_title);
		dynamicListView = (ExpandListView) headerView.findViewById(R.id.dynamic_header_lv);

		// An empty vertical container added as the list header; the real header goes into it only
		// after all loads succeed.
		headerContainer = new LinearLayout(mContext);
		headerContainer.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * The container is added as a header before setAdapter, the order that older ListView versions
	 * require. The recommended adapter drives the main rows, and each header list gets its own
	 * adapter.
	 */
	private void setupAdapters() {
		// 上面的推荐部分
		((ListView) pullRefreshListView.getRefreshableView()).addHeaderView(headerContainer);

		// header部分
		latestAdapter = new ResourceNewToolLatestAdapter(mContext);
		latestListView.setAdapter(latestAdapter);
		dynamicAdapter = new ResourceNewToolDynamicAdapter(mContext);
		dynamicListView.setAdapter(dynamicAdapter);

		recommendAdapter = new ResourceNewToolRecommendAdapter(mContext);
		((ListView) pullRefreshListView.getRefreshableView()).setAdapter(recommendAdapter);
	}

	private void bindListeners() {
		latestMoreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityLauncher.startMoreTools(mContext);
				Properties prop = StatisticsManager.createProperties("tool");
				prop.put("ordername", "更多(新鲜出炉)");
				StatisticsManager.getInstance().report(prop);
			}
		});
		applySetMoreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityLauncher.startAppSet(mContext);
				Properties prop = StatisticsManager.createProperties("apply_set_more");
				prop.put("ordername", "更多(应用集)");
				StatisticsManager.getInstance().report(prop);
			}
		});
		pullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem goes through the parent's adapter, so the header row offset is taken
				// into account; an item that is not a RecommendTool, such as the header, does
				// nothing.
				Object object = parent.getAdapter().getItem(position);
				if (object instanceof RecommendTool) {
					long appId = ((RecommendTool) object).appInfo.appid;
					ActivityLauncher.openGameDetail(mContext, appId, "tool_0_amway", "resource", "安利墙", "", "", "");
				}
			}
		});
		// Created here, before any request is sent, because the recommended reply handler calls
		// it.
		loadMoreHelper = new LoadMoreHelper((ListView) pullRefreshListView.getRefreshableView());
		// Refresh bypasses loadController and sends all three requests directly; the replies go
		// through the same handlers, and the first-page recommended request replaces the list.
		pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				reloadAll();
			}
		});
		loadMoreHelper.setCallback(new LoadMoreHelper.Callback() {
			@Override
			public void onLoadMore() {
				// Continues from the offset kept from the last reply, or from 0 if no page has
				// arrived yet.
				int start = recommendInfo == null ? 0 : recommendInfo.start;
				HomeModule.getInstance().requestRecommendTools(start, PAGE_SIZE);
			}

			@Override
			public boolean hasMore() {
				// Without a first page there is nothing to continue, so the footer is closed and
				// paging is refused.
				if (recommendInfo == null) {
					loadMoreHelper.onLoadComplete();
					return false;
				}
				return recommendInfo.more > 0;
			}
		});
		loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
			@Override
			public void onRetryClick(View v) {
				loadController.retry();
			}
		});
		((ListView) pullRefreshListView.getRefreshableView()).setOnScrollListener(loadMoreHelper);

		loadController.setListener(new LoadController.Listener() {
			@Override
			public void onSuccess() {
				// Runs when the controller reports success: it puts headerLayout into the
				// container the list already shows, then replaces the loading view with the
				// content.
				headerContainer.addView(headerLayout);
				loadingLayout.showContent();
			}

			@Override
			public void onFailure() {
				loadingLayout.showError();
			}
		});
	}

	private void initData() {
		// Restores the set id saved by the last set reply, defaulting to 1, and shows the loading
		// state until the controller reports back.
		mStartId = DraftPrefs.getInstance().getInt("latest_dynamic_set_id", 1);
		loadingLayout.showLoading();
	}

	private void setupLoaders() {
		latestLoader = new LoadController.Task() {
			@Override
			public void load() {
				HomeModule.getInstance().requestLatestTools();
			}
		};
		loadController.addTask(latestLoader);

		dynamicLoader = new LoadController.Task() {
			@Override
			public void load() {
				HomeModule.getInstance().requestDynamicTools(mStartId);
			}
		};
		loadController.addTask(dynamicLoader);

		recommendLoader = new LoadController.Task() {
			@Override
			public void load() {
				HomeModule.getInstance().requestRecommendTools(0, PAGE_SIZE);
			}
		};
		loadController.addTask(recommendLoader);

		// Called only after all three tasks are added and after the listener was set in
		// bindListeners.
		loadController.start();
	}

	/**
	 * Uses the current mStartId, so each refresh fetches the set named by the previous set reply.
	 */
	private void reloadAll() {
		HomeModule.getInstance().requestLatestTools();
		HomeModule.getInstance().requestDynamicTools(mStartId);
		HomeModule.getInstance().requestRecommendTools(0, PAGE_SIZE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the handler so that replies stop reaching this fragment once it is
		// destroyed.
		EventNotifyCenter.remove(eventHandler);
	}

	@Override
	protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
		super.configureThemer(builder);
		// Views and adapters exist only after onCreateView, so each list gets its skin setter only
		// when both it and its adapter are non-null.
		if (latestAdapter != null && latestListView != null) {
			builder.add(new ListViewSkinSetter(latestListView).bindAdapter(latestAdapter));
		}
		if (dynamicAdapter != null && dynamicListView != null) {
			builder.add(new ListViewSkinSetter(dynamicListView).bindAdapter(dynamicAdapter));
		}
		if (recommendAdapter != null && pullRefreshListView != null) {
			builder.add(new ListViewSkinSetter((ViewGroup) pullRefreshListView.getRefreshableView()).bindAdapter(recommendAdapter));
		}

		// header部分
		builder.backgroundColor(R.id.resource_new_tool_header, R.attr.normalBackgroundNew);
		// 新鲜出炉、应用集更多,推荐墙
		builder.textColor(R.id.new_header_tv, R.attr.resourceNewToolDynamicTextTitle);
		builder.textColor(R.id.dynamic_header_tv, R.attr.resourceNewToolDynamicTextTitle);
		builder.textColor(R.id.recommend_header_tv, R.attr.resourceNewToolDynamicTextTitle);
		builder.backgroundColor(R.id.split1, R.attr.normalBackgroundTertiary);
		builder.backgroundColor(R.id.split2, R.attr.normalBackgroundTertiary);
		// 更多
		builder.textColor(R.id.new_header_more_tv, R.attr.textColorTertiaryNew).compoundDrawable(R.id.new_header_more_tv, R.attr.resourceNewToolArrow,
				2);
	}

	@Override
	protected void onThemeApplied(int mode) {
		super.onThemeApplied(mode);
		if (latestAdapter != null) {
			// Rows are rebuilt so that adapter-drawn colours pick up the new theme.
			latestAdapter.notifyDataSetChanged();
		}
		if (dynamicAdapter != null) {
			dynamicAdapter.notifyDataSetChanged();
		}
		if (recommendAdapter != null) {
			recommendAdapter.notifyDataSetChanged();
		}
	}
}
