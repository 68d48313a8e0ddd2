/*
 * Runs a search screen that shows one of three views at a time: a home pane with hot keywords and
 * history, a live fuzzy-suggestion list, and a paged result list. Typing requests fuzzy results.
 * The search button, the IME search action, and keyword or history taps go through performSearch,
 * which sends a paged request and records history. Replies arrive through EventNotifyCenter
 * handlers that are registered in onCreate and removed in onDestroy. The search handlers drop any
 * reply whose key no longer equals searchKey, then set pageState and call updatePageState.
 * Download and order events only redraw both adapters. A Handler rotates hint suggestions while
 * the screen is resumed.
 */
package com.welvavan.btpage.quicknav;

import com.skin.theme.ThemeDelegate;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.game.book.AppBookStatus;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.data.topic.TopicCategoryInfo;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DownloadProgressInfo;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.response.ResponseData;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.module.SearchHistoryManager;
import com.welvavan.module.home.SearchInfo;
import com.welvavan.module.home.SearchKeyInfo;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.statistics.gameexposure.ListViewExposureScrollListener;
import com.welvavan.statistics.gameexposure.PageExposureHelper;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.itemadapter.SearchHistoryAdapter;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;
import com.welvavan.ui.itemadapter.game.GameFuzzySearchAdapter;
import com.welvavan.ui.itemadapter.game.KeywordAdapter;
import com.welvavan.utils.ThemeDressUp;
import com.welvavan.utils.ListScrollHelper;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.widget.ThemeTitleBar;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * BT 搜索主页面，管理搜索流程、历史记录以及主题样式。
 */
public class BtSearchActivity extends HTBaseThemeActivity implements LoadingCallback, GameFuzzySearchAdapter.FuzzyItemListener {
	private static final String TAG = "BtSearchActivity";
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate; the two sides must use
	 * the same keys and types.
	 */
	private static final String KEY_SEARCH_KEY = "resource_search_key";
	private static final String KEY_SEARCH_KEYWORDS = "resource_search_keywords";
	private static final String KEY_SEARCH_COLORS = "resource_search_colors";
	private static final String KEY_PAGE_STATE = "resource_search_page_state";

	/**
	 * Number of results asked for per request, and also the test for whether a reply is a first
	 * page. A reply with start <= PAGE_SIZE replaces the list, and a larger start is appended. For
	 * example, if a reply carries start 20, that counts as a first page, and the next load asks
	 * from offset 20; a later reply with start 40 is appended.
	 */
	private static final int PAGE_SIZE = 20;

	/**
	 * Intent extras read in onCreate: the suggestion list used as rotating hints, and the index to
	 * start rotating from.
	 */
	public static final String EXTRA_SEARCH_SUGGEST = "EXTRA_SEARCH_SUGGEST";
	public static final String EXTRA_CURRENT_SUGGEST = "EXTRA_CURRENT_SUGGEST";

	/**
	 * Page states; updatePageState maps each one to exactly one visible container.
	 */
	private static final int STATE_HOME = 0;
	private static final int STATE_FUZZY = 1;
	private static final int STATE_RESULT = 2;

	private ThemeTitleBar titleBar;

	private ListView fuzzyListView;
	private PullToRefreshListView resultListView;
	private LinearLayout headerContainer;
	private View emptyHeaderView;

	private RecyclerView keywordRecyclerView;
	private BaseLoadingLayout loadingLayout;

	private EditText searchEditText;
	private ImageView clearButton;
	private ImageView searchButton;
	private ImageButton backButton;

	private View initialView;
	private View historyContainer;

	private SearchHistoryAdapter historyAdapter;

	private Context context;

	private GameFuzzySearchAdapter fuzzyAdapter;
	private GameDownloadItemAdapter downloadAdapter;

	/**
	 * Pages of results gathered so far. It is null until a first non-empty page arrives and is
	 * reset by clearSearchInput. onLoadMore reads its start as the next offset, and shouldLoadMore
	 * reads its more.
	 */
	private SearchInfo resourceItems;
	/**
	 * Hot keywords and their colors, passed together to KeywordAdapter and saved across
	 * recreation.
	 */
	private ArrayList<String> keywords = new ArrayList<>();
	private ArrayList<String> colors = new ArrayList<>();
	/** 搜索建议列表 */
	private ArrayList<String> searchSuggests = new ArrayList<>();
	/** 当前搜索建议索引 */
	private int currentSuggestIndex = 0;
	/** 轮播 handler */
	private final Handler suggestHandler = new Handler();
	/** 当前搜索关键词 */
	private String searchKey;
	/** 最近一次执行搜索完成的关键词 */
	private String storeKey;
	/**
	 * Key of a fresh search that has not yet been followed by a download event. It is reported as
	 * search_key_no_download when a newer key replaces it or when the activity is destroyed, and
	 * onRecvKeyStatistics clears it.
	 */
	private String strKey;
	/** 最近一次模糊搜索结果对应的关键词 */
	private String fuzzyKey;
	/**
	 * Set from fuzzyKey when a download is recorded while no strKey is pending. When the result
	 * reply for that same key arrives, strKey stays null, so that key is not later reported as
	 * having no download.
	 */
	private String tempKey;
	/**
	 * Category switch info, kept only for switcher 64; the retry button asks for it again while it
	 * is null or not successful.
	 */
	private TopicCategoryInfo entity;
	private int pageState = STATE_HOME;
	private ListScrollHelper listScrollHelper;

	// 资源浏览埋点
	private final PageExposureHelper exposureTracker = new PageExposureHelper("BT\u641c\u7d22\u9875");
	/**
	 * Exposure scroll helper fed by scrollListener, so both lists report exposure to the same
	 * tracker.
	 */
	private final ListViewExposureScrollListener exposureScrollHelper = new ListViewExposureScrollListener(exposureTracker);

	/**
	 * The first onResume shows the keyboard after a delay; every later resume hides it.
	 */
	private boolean isFirstResume = true;
	/** 自动轮播间隔 */
	private static final long SUGGEST_INTERVAL = 5000L;
	/** 自动轮播任务 */
	private final Runnable suggestRunnable = new Runnable() {
		// Moves to the next suggestion, wrapping around: with 3 suggestions, index 2 becomes
		// (2+1)%3 = 0. With fewer than two suggestions it cancels itself, so a single hint never
		// reposts.
		@Override
		public void run() {
			if (StringUtils.isEmpty(searchSuggests) || searchSuggests.size() <= 1) {
				suggestHandler.removeCallbacks(this);
				return;
			}
			currentSuggestIndex = (currentSuggestIndex + 1) % searchSuggests.size();
			showNextSuggest();
		}
	};

	/**
	 * Shared by the back, clear and search buttons, which are told apart by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.ImageButtonLeft) {
				finish();
			} else if (id == R.id.imgClear) {
				clearSearchInput();
			} else if (id == R.id.imgSearch) {
				submitSearch();
				// 添加统计
				downloadAdapter.setGamePage("search_result");
				StatisticsManager.getInstance().trackEvent("click_app_search_submit");
			}
		}
	};

	/** 搜索主回调，处理模糊搜索与正式列表。 */
	@SuppressLint("HandlerLeak")
	private final CallbackHandler searchCallbacks = new CallbackHandler() {
		// Handles the result-list reply. It first updates the per-key download statistics, then
		// builds either the empty-result layout with recommendations or the result list, and
		// appends later pages to resourceItems.
		@EventNotifyCenter.MessageHandler(message = 540)
		public void onRecvResourceInfo(SearchInfo info, String key) {
			// Replies for a key other than the current searchKey are stale (the user typed on or
			// cleared the field), so they are ignored.
			if (!StringUtils.isEmptyText(searchKey) && searchKey.equals(key)) {
				boolean isNew = false; // 关键词是否有更新
				boolean notMatch = true; // 是否没有标题包含关键词的游戏
				boolean isEmptySearch = false; // 与 isNew 相同，用于空结果统计
				// The same key as the last completed search means a page load or a repeat, so no
				// new-keyword statistics are sent.
				if (searchKey.equals(storeKey)) {
					isNew = false;
					isEmptySearch = false;
				} else {
					// A pending key that never got a download is reported before strKey is
					// overwritten below.
					if (!StringUtils.isEmptyText(strKey)) {
						StatisticsManager.getInstance().trackKeyEvent("search_key_no_download", strKey);
					}
					// tempKey matching means a download was already tied to this key through fuzzy
					// results, so strKey stays null and this key is not reported as having no
					// download.
					if (searchKey.equals(tempKey)) {
						tempKey = null;
						strKey = null;
					} else {
						tempKey = null;
						strKey = searchKey;
					}

					storeKey = searchKey;
					isNew = true;
					isEmptySearch = true;
				}

				// Stops the refresh indicator and empties the header container before choosing
				// between the empty layout and the list.
				resultListView.onRefreshComplete();
				headerContainer.removeAllViews();
				if ((downloadAdapter != null) && (info != null) && info.isSucc()) {
					listScrollHelper.onLoadComplete();
					pageState = STATE_RESULT;
					updatePageState();
					// First-page branch; the else branch appends to an existing resourceItems.
					if (info.start <= PAGE_SIZE) {
						// No matches: the empty header is shown above the recommendations. The
						// early return skips the setData call and the exposure collection at the
						// end, so the recommendations stay in the adapter.
						if (info.gameapps.size() == 0) {
							headerContainer.addView(emptyHeaderView);
							downloadAdapter.setData(info.recommends, null, true);
							downloadAdapter.setGamePage("search_recommend");

							showEmptyResultPage();

							// The split line under the empty header is hidden when there are no
							// recommendations either.
							emptyHeaderView.findViewById(R.id.rly_search_empty_split).setVisibility(
									StringUtils.isEmpty(info.recommends) ? View.GONE : View.VISIBLE);

							if (isEmptySearch) {
								StatisticsManager.getInstance().trackKeyEvent("search_key_no_matching", storeKey);
							}

							downloadAdapter.setSearchKey("");

							return;
						}
						showSearchListPage();
						resourceItems = info;
						// Looks for any title that contains the key. The scan stops at the first
						// hit and only feeds the no-match statistic; it does not filter the list.
						Iterator<GameInfo> iterator = resourceItems.gameapps.iterator();
						while (iterator.hasNext()) {
							GameInfo gameInfo = iterator.next();
							if (gameInfo.getAppTitle().contains(searchKey)) {
								notMatch = false;
								break;
							}
						}
						// Only a keyword new to this screen whose results contain no matching
						// title is reported as search_key_no_matching.
						if (isNew && notMatch) {
							StatisticsManager.getInstance().trackKeyEvent("search_key_no_matching", storeKey);
						}
						downloadAdapter.setSearchKey(searchKey);
						StatisticsManager.getInstance().trackEvent("click_app_search_show_result_page");
					} else {
						// Later pages carry the next offset and the more flag; these overwrite the
						// stored ones, while the games are appended.
						resourceItems.start = info.start;
						resourceItems.more = info.more;
						resourceItems.gameapps.addAll(info.gameapps);
					}
					downloadAdapter.setData(resourceItems.gameapps, null, true);
					// Exposure is collected after the adapter has the new rows.
					exposureTracker.scheduleListViewCollect(resultListView.getRefreshableView());
				} else {
					// On failure, the toast shows the network message when there is no reply at
					// all; otherwise it shows a message built from the server code and text.
					Resources res = context.getResources();
					String resultTips = res.getString(R.string.str_network_not_capable);
					if (info != null) {
						resultTips = ErrorMessageUtils.getMessage(info.code, info.msg);
					}
					ActivityLauncher.showToast(context, resultTips);
				}
			} else {
				return;
			}
		}

		@EventNotifyCenter.MessageHandler(message = 559)
		public void onFuzzySearch(SearchKeyInfo info, String key) {
			if (!StringUtils.isEmptyText(searchKey) && searchKey.equals(key)) {
				String reportTempKey = searchKey;
				pageState = STATE_FUZZY;
				updatePageState();
				if ((fuzzyAdapter != null) && (info != null) && info.isSucc()) {
					List<Object> models = new ArrayList<>();
					models.add(info.result);
					models.addAll(info.keywords);
					fuzzyAdapter.addItems(true, models);
					fuzzyKey = reportTempKey;
					fuzzyAdapter.setSearchKey(reportTempKey);
					// Exposure is recorded only for the direct result entry, not for the keyword
					// rows.
					if (info.result != null) {
						exposureTracker.addExposure(new ExposureInfo(info.result.appid, info.result.getAppTitle()));
					}
				} else {
					fuzzyAdapter.addItems(true, null);
				}
			} else {
				return;
			}
		}

		@EventNotifyCenter.MessageHandler(message = 12888)
		public void onSearchKeyWord(boolean succ, List<String> key, List<String> color) {
			if (succ) {
				loadingLayout.setVisibility(View.GONE);
				keywords.clear();
				keywords.addAll(key);
				if (color != null) {
					colors.clear();
					colors.addAll(color);
				}
				showKeywordList();
			} else {
				loadingLayout.showError();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 613)
		public void onLogin(SessionInfo info, String flag) {
			if (downloadAdapter != null) {
				downloadAdapter.syncAppBooks();
			}

			if (fuzzyAdapter != null) {
				fuzzyAdapter.syncAppBooks();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 621)
		public void onRecvCheckCatagorySwitch(int switcher, TopicCategoryInfo info) {
			if (64 == switcher) {
				entity = info;
			}
		}

		/** 收到搜索建议数据。 */
		@EventNotifyCenter.MessageHandler(message = 12887)
		public void onRecvSearchSuggest(boolean succ, ArrayList<String> suggests, String tag) {
			if (succ && !StringUtils.isEmpty(suggests)) {
				searchSuggests = suggests;
				currentSuggestIndex = 0;
				showNextSuggest();
			}
		}

		/** 处理资源下载统计事件。 */
		@EventNotifyCenter.MessageHandler(message = 1795)
		public void onRecvKeyStatistics(String packageName) {
			if (!StringUtils.isEmptyText(packageName)
					&& (!StringUtils.isEmptyText(strKey) || !StringUtils.isEmptyText(fuzzyKey))) {
				if (StringUtils.isEmptyText(strKey)) {
					tempKey = fuzzyKey;
				}
				StatisticsManager.getInstance().trackKeyEvent("search_key_have_download", packageName);
				fuzzyKey = null;
				strKey = null;
			}
		}

		/** 处理虚拟应用安装完成回调。 */
		@EventNotifyCenter.MessageHandler(message = 2049)
		public void onVirtualAppInstallComplete(String pkgName, long gameId) {
			if (downloadAdapter != null) {
				downloadAdapter.notifyDataSetChanged();
			}

			if (fuzzyAdapter != null) {
				fuzzyAdapter.notifyDataSetChanged();
			}
		}

		/** 同步预约状态更新。 */
		@EventNotifyCenter.MessageHandler(message = 4362)
		public void onRecvAppBookStatus(long appid, AppBookStatus status) {
			if (status != null && status.isSucc()) {
				if (downloadAdapter != null) {
					downloadAdapter.updateBookStatus(appid, status.getBookStatus());
				}

				if (fuzzyAdapter != null) {
					fuzzyAdapter.updateBookStatus(appid, status.getBookStatus());
				}
			}
		}

		/** 预约成功回调。 */
		@EventNotifyCenter.MessageHandler(message = 4363)
		public void onRecvAppBookSuccess(long appid, int status) {
			if (downloadAdapter != null) {
				downloadAdapter.updateBookStatus(appid, status);
			}

			if (fuzzyAdapter != null) {
				fuzzyAdapter.updateBookStatus(appid, status);
			}
		}

		/** 虚拟应用安装失败回调。 */
		@EventNotifyCenter.MessageHandler(message = 2050)
		public void onVirtualAppInstallFailed(String pkgName, long gameId) {
			if (downloadAdapter != null) {
				downloadAdapter.notifyDataSetChanged();
			}

			if (fuzzyAdapter != null) {
				fuzzyAdapter.notifyDataSetChanged();
			}
		}

		/** 虚拟应用安装中回调。 */
		@EventNotifyCenter.MessageHandler(message = 2051)
		public void onVirtualAppInstalling(String pkgName, long gameId) {
			if (downloadAdapter != null) {
				downloadAdapter.notifyDataSetChanged();
			}

			if (fuzzyAdapter != null) {
				fuzzyAdapter.notifyDataSetChanged();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private CallbackHandler downloadCallbacks = new CallbackHandler() {
		// Download callbacks forward the url-keyed progress or change to whichever adapters exist;
		// each adapter finds its own row.
		@EventNotifyCenter.MessageHandler(message = 258)
		public void onProgress(String url, String state, DownloadProgressInfo task) {
			if (downloadAdapter != null) {
				downloadAdapter.onDownloadProgress(url, task);
			}

			if (fuzzyAdapter != null) {
				fuzzyAdapter.onDownloadProgress(url, task);
			}
		}

		@EventNotifyCenter.MessageHandler(message = 259)
		public void onDownloadCancel(String key, String state) {
			com.welvavan.logger.Logger.d(this, "recv download cancel url = " + key);
			if (downloadAdapter != null) {
				downloadAdapter.onDownloadChanged(key);
			}

			if (fuzzyAdapter != null) {
				fuzzyAdapter.onDownloadChanged(key);
			}
		}

		@EventNotifyCenter.MessageHandler(message = 257)
		public void onDownloadError(String key, String state, Object obj) {
			if (downloadAdapter != null) {
				downloadAdapter.onDownloadChanged(key);
			}

			if (fuzzyAdapter != null) {
				fuzzyAdapter.onDownloadChanged(key);
			}
		}

		@EventNotifyCenter.MessageHandler(message = 256)
		public void onDownloadSucc(String url, String filePath) {
			if (downloadAdapter != null) {
				downloadAdapter.onDownloadChanged(url);
			}

			if (fuzzyAdapter != null) {
				fuzzyAdapter.onDownloadChanged(url);
			}
		}

		/** 收到智能下载事件时刷新可见的列表。 */
		@EventNotifyCenter.MessageHandler(message = com.welvavan.framework.NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
		public void onReceiveNoopsycheDownload(boolean isStart) {
			if (downloadAdapter != null && resultListView.getVisibility() == View.VISIBLE) {
				downloadAdapter.notifyDataSetChanged();
			}

			if (fuzzyAdapter != null && fuzzyListView.getVisibility() == View.VISIBLE) {
				fuzzyAdapter.notifyDataSetChanged();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private CallbackHandler taskCallbacks = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = 263)
		public void onDownloadComplete(String key) {
			if (downloadAdapter != null) {
				downloadAdapter.notifyDataSetChanged();
			}

			if (fuzzyAdapter != null) {
				fuzzyAdapter.notifyDataSetChanged();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 513)
		public void onOrderPrepare(Order order) {
			if (downloadAdapter != null) {
				downloadAdapter.notifyDataSetChanged();
			}

			if (fuzzyAdapter != null) {
				fuzzyAdapter.notifyDataSetChanged();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 258)
		public void onFinish(String key) {
			if (downloadAdapter != null) {
				downloadAdapter.notifyDataSetChanged();
			}

			if (fuzzyAdapter != null) {
				fuzzyAdapter.notifyDataSetChanged();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 518)
		public void onOrderFinish(String key) {
			if (downloadAdapter != null) {
				downloadAdapter.notifyDataSetChanged();
			}

			if (fuzzyAdapter != null) {
				fuzzyAdapter.notifyDataSetChanged();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 262)
		public void onUnzipComplete(String key) {
			if (downloadAdapter != null) {
				downloadAdapter.notifyDataSetChanged();
			}

			if (fuzzyAdapter != null) {
				fuzzyAdapter.notifyDataSetChanged();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 257)
		public void onTaskWaiting(String key) {
			if (downloadAdapter != null) {
				downloadAdapter.notifyDataSetChanged();
			}

			if (fuzzyAdapter != null) {
				fuzzyAdapter.notifyDataSetChanged();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 515)
		public void onOrderErr(String key) {
			if (downloadAdapter != null) {
				downloadAdapter.notifyDataSetChanged();
			}

			if (fuzzyAdapter != null) {
				fuzzyAdapter.notifyDataSetChanged();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 517)
		public void onOrderCancel(String key) {
			if (downloadAdapter != null) {
				downloadAdapter.notifyDataSetChanged();
			}

			if (fuzzyAdapter != null) {
				fuzzyAdapter.notifyDataSetChanged();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 256)
		public void onTaskPrepare(String key) {
			if (downloadAdapter != null) {
				downloadAdapter.notifyDataSetChanged();
			}

			if (fuzzyAdapter != null) {
				fuzzyAdapter.notifyDataSetChanged();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 260)
		public void onUnzipStart(String key) {
			if (downloadAdapter != null) {
				downloadAdapter.notifyDataSetChanged();
			}

			if (fuzzyAdapter != null) {
				fuzzyAdapter.notifyDataSetChanged();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 261)
		public void onUnzipProgress(String key) {
			if (downloadAdapter != null) {
				downloadAdapter.notifyDataSetChanged();
			}

			if (fuzzyAdapter != null) {
				fuzzyAdapter.notifyDataSetChanged();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 3858)
		public void onRefresh() {
			if (downloadAdapter != null) {
				downloadAdapter.notifyDataSetChanged();
			}

			if (fuzzyAdapter != null) {
				fuzzyAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Scroll listener shared by the fuzzy list and, through listScrollHelper, the result list.
	 * Starting a touch scroll hides the keyboard, and every call is also forwarded to exposure
	 * tracking.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			exposureScrollHelper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int newState) {
			if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				DensityUtils.hideKeyboard(getWindow().getDecorView());
			}
			exposureScrollHelper.onScrollStateChanged(view, newState);
		}
	};

	/** 输入框实时匹配逻辑，负责按输入长度切换状态。 */
	private TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString().trim();
			if (text.length() >= 1) {
				clearButton.setVisibility(View.VISIBLE);
				requestFuzzySearch(text);
			} else if (text.length() > 0) {
				clearButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.INVISIBLE);
				pageState = STATE_HOME;
				updatePageState();
				searchKey = "";
				downloadAdapter.clear();
				fuzzyAdapter.clear();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/** 空结果页统计 */
	private void showEmptyResultPage() {
		// 添加统计
		downloadAdapter.setOriginStatistics("page_resource_search", "", "", "", "", "\u7a7a\u7ed3\u679c\u63a8\u8350", "search_empty");
		Properties prop = StatisticsManager.createProperties("result_empty");
		StatisticsManager.getInstance().trackProperties(prop);
		StatisticsManager.getInstance().trackEvent("click_app_search_show_no_result_page");

	}

	/**
	 * 搜索列表页统计
	 */
	private void showSearchListPage() {
		// 添加统计
		downloadAdapter.setOriginStatistics("page_resource_search", "", "", "", "", "\u641c\u7d22\u5217\u8868", "search");
	}

	/**
	 * With a dress-up theme, the title bar uses a loaded image and theme icons. Otherwise the
	 * backgrounds and icons come from theme attributes.
	 */
	private void applyTitleBarStyle() {
		if (ThemeDressUp.isThemeEnabled()) {
			loadTitleBarImage(ThemeDressUp.getCurrentHlxTheme());
			backButton.setBackgroundResource(R.drawable.sl_title_bar_button);
			ThemeDressUp.setThemeIcon(this, backButton, R.drawable.ic_nav_back);
			searchButton.setBackgroundResource(R.drawable.sl_title_bar_button);
			ThemeDressUp.setThemeIcon(this, searchButton, R.drawable.ic_main_search);
		} else {
			titleBar.setBackgroundResource(ThemeUtils.getResourceId(this, R.attr.backgroundTitleBar));
			backButton.setImageDrawable(ThemeUtils.getDrawable(this, R.attr.drawableTitleBack));
			backButton.setBackgroundResource(ThemeUtils.getResourceId(this, R.attr.backgroundTitleBarButton));
			searchButton.setImageDrawable(ThemeUtils.getDrawable(this, R.attr.drawableTitleSearch));
			searchButton.setBackgroundResource(ThemeUtils.getResourceId(this, R.attr.backgroundTitleBarButton));
		}
	}

	/** 根据页面状态切换三个容器。 */
	private void updatePageState() {
		if (pageState == STATE_FUZZY) {
			initialView.setVisibility(View.GONE);
			fuzzyListView.setVisibility(View.VISIBLE);
			resultListView.setVisibility(View.GONE);
		} else if (pageState == STATE_RESULT) {
			initialView.setVisibility(View.GONE);
			fuzzyListView.setVisibility(View.GONE);
			resultListView.setVisibility(View.VISIBLE);
		} else {
			initialView.setVisibility(View.VISIBLE);
			fuzzyListView.setVisibility(View.GONE);
			resultListView.setVisibility(View.GONE);
		}
	}

	/** 渲染首页热搜区域。 */
	private void showKeywordList() {
		KeywordAdapter pagerAdapter = new KeywordAdapter(BtSearchActivity.this, keywords, colors);
		keywordRecyclerView.setAdapter(pagerAdapter);
		pagerAdapter.setListener(new KeywordAdapter.KeywordClickListener() {
			@Override
			public void onKeywordClick(String key) {
				searchKey = key;
				searchEditText.removeTextChangedListener(searchTextWatcher);
				searchEditText.setText(searchKey);
				searchEditText.setSelection(searchKey.length());
				clearButton.setVisibility(View.VISIBLE);
				// 添加统计
				downloadAdapter.setGamePage("search_key_word");
				submitSearch();
				searchEditText.addTextChangedListener(searchTextWatcher);
				StatisticsManager.getInstance().trackEvent("click_app_search_key_word_container");
			}
		});
	}

	/** 触发模糊搜索请求。 */
	private void requestFuzzySearch(String keyword) {
		searchKey = keyword;
		com.welvavan.module.home.SearchModule.getInstance().requestFuzzySearch(searchKey);
	}

	/** 恢复搜索状态。 */
	private void restoreSearchState() {
		if (StringUtils.isEmpty(searchSuggests)) {
			com.welvavan.module.home.SearchModule.getInstance().requestSuggest();
		}
		showKeywordList();
		if (pageState == STATE_FUZZY) {
			if (StringUtils.textLength(searchKey) >= 1) {
				requestFuzzySearch(searchKey);
			} else {
				pageState = STATE_HOME;
				requestHotKeywords();
			}
		} else if (pageState == STATE_RESULT) {
			if (StringUtils.textLength(searchKey) >= 1) {
				performSearch(searchKey);
			} else {
				pageState = STATE_HOME;
				requestHotKeywords();
			}
		} else {
			requestHotKeywords();
		}
		updatePageState();
	}

	/** 初始化模糊列表、结果列表以及历史记录。 */
	private void initListViews() {
		headerContainer = new LinearLayout(this);
		emptyHeaderView = LayoutInflater.from(this).inflate(R.layout.header_resource_search_empty, null);

		fuzzyListView = (ListView) findViewById(R.id.fuzzy_list);
		fuzzyAdapter = new GameFuzzySearchAdapter(this, "search_0");
		fuzzyAdapter.setFuzzyItemListener(this);
		fuzzyAdapter.setAppBookChannel(7);

		fuzzyAdapter.setOriginStatistics("page_resource_search", "", "", "", "", "\u6a21\u7cca\u641c\u7d22", "search");
		fuzzyListView.setAdapter(fuzzyAdapter);
		fuzzyListView.setOnScrollListener(scrollListener);

		resultListView = (PullToRefreshListView) findViewById(R.id.list);
		// Pull-to-refresh is turned off; paging is driven only by listScrollHelper.
		resultListView.setPullToRefreshEnabled(false);
		resultListView.getRefreshableView().addHeaderView(headerContainer);
		downloadAdapter = new GameDownloadItemAdapter(this, "search_0");

		downloadAdapter.setAppBookChannel(7);
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		resultListView.setAdapter(downloadAdapter);

		listScrollHelper = new ListScrollHelper(resultListView.getRefreshableView());
		listScrollHelper.setLoadMoreListener(new ListScrollHelper.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (StringUtils.isEmptyText(searchKey)) {
					return;
				}
				// Asks from the offset the last reply gave, or from 0 when there are no results
				// yet.
				int startPos = resourceItems == null ? 0 : resourceItems.start;
				com.welvavan.module.home.SearchModule.getInstance().requestSearch(searchKey, startPos, PAGE_SIZE);
			}

			@Override
			public boolean shouldLoadMore() {
				// Stops paging when there is no key or no first page. Otherwise it loads more only
				// while the last reply's more is positive.
				if (StringUtils.isEmptyText(searchKey)) {
					listScrollHelper.onLoadComplete();
					return false;
				}
				if (resourceItems == null) {
					listScrollHelper.onLoadComplete();
					return false;
				}
				return resourceItems.more > 0;
			}
		});
		listScrollHelper.setOnScrollListener(scrollListener);
		// listScrollHelper is the result list's scroll listener and passes events on to
		// scrollListener, so paging and exposure both see them.
		resultListView.setOnScrollListener(listScrollHelper);

		emptyHeaderView.findViewById(R.id.rly_search_empty_split).setVisibility(View.VISIBLE);
		// The empty header gets no click handler.
		emptyHeaderView.setOnClickListener(null);

		historyContainer = findViewById(R.id.ll_search_history);
		ListView historyList = (ListView) findViewById(R.id.lv_search_history);
		// context must already hold this activity, which onCreate sets before calling
		// initListViews.
		historyAdapter = new SearchHistoryAdapter(context);
		historyAdapter.setHistoryListener(new SearchHistoryAdapter.HistoryClickListener() {
			@Override
			public void onHistoryClick(String key) {
				searchKey = key;
				performSearch(searchKey);
				searchEditText.removeTextChangedListener(searchTextWatcher);
				searchEditText.setText(searchKey);
				searchEditText.setSelection(searchKey.length());
				clearButton.setVisibility(View.VISIBLE);
				searchEditText.addTextChangedListener(searchTextWatcher);
			}
		});

		historyAdapter.setDeleteListener(new SearchHistoryAdapter.ItemDeleteListener() {
			@Override
			public void onItemDeleted(int position) {
				// Removes the entry at this position from the history store.
				SearchHistoryManager.getInstance().removeGameHistoryAt(position);
			}
		});
		historyList.setAdapter(historyAdapter);

		TextView clearHistory = (TextView) findViewById(R.id.tv_search_history_clear);
		clearHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirmation dialog for clearing history; it is not shown if the activity is
				// already finishing.
				final Dialog dlg = new Dialog(context, ThemeUtils.getDialogTheme());
				View dlgView = LayoutInflater.from(context).inflate(R.layout.include_dialog_two, null);
				dlgView.findViewById(R.id.tv_msg).setVisibility(View.GONE);
				TextView tip = (TextView) dlgView.findViewById(R.id.tv_msg_gravity_center);
				tip.setVisibility(View.VISIBLE);
				tip.setText(context.getString(R.string.clear_search_history_tip));
				dlg.setContentView(dlgView);

				if (!((Activity) context).isFinishing()) {
					dlg.show();
				}

				dlgView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});

				dlgView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming clears the stored history and the adapter, then hides the
						// history pane.
						dlg.dismiss();
						SearchHistoryManager.getInstance().clearGameHistory();
						historyAdapter.clearHistory();
						historyContainer.setVisibility(View.GONE);
					}
				});
			}
		});

		// Initial history pane: hidden when the store is empty, filled otherwise.
		List<String> list = SearchHistoryManager.getInstance().getGameHistory();
		if (StringUtils.isEmpty(list)) {
			historyContainer.setVisibility(View.GONE);
		} else {
			historyContainer.setVisibility(View.VISIBLE);
			historyAdapter.updateItems(list, true);
		}
	}

	/** 请求首页热搜关键词。 */
	private void requestHotKeywords() {
		if (StringUtils.isEmpty(keywords)) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingLayout.showLoading();
			com.welvavan.module.home.SearchModule.getInstance().requestHotKeywords();
		}
	}

	/** 执行正式搜索请求。 */
	private void performSearch(String keyword) {
		headerContainer.removeAllViews();
		searchKey = keyword;
		DensityUtils.hideKeyboard(searchEditText);
		com.welvavan.module.home.SearchModule.getInstance().requestSearch(searchKey, 0, PAGE_SIZE);

		SearchHistoryManager.getInstance().addGameHistory(searchKey);
		// The history is re-read after the add so the list shows the store's current order.
		List<String> list = SearchHistoryManager.getInstance().getGameHistory();
		if (!StringUtils.isEmpty(list)) {
			historyContainer.setVisibility(View.VISIBLE);
		}
		historyAdapter.updateItems(list, true);
	}

	/** 展示搜索建议并启动下一次轮播。 */
	private void showNextSuggest() {
		if (StringUtils.isEmpty(searchSuggests) || currentSuggestIndex >= searchSuggests.size()) {
			return;
		}
		String suggest = searchSuggests.get(currentSuggestIndex);
		searchEditText.setHint(suggest);
		suggestHandler.removeCallbacks(suggestRunnable);
		suggestHandler.postDelayed(suggestRunnable, SUGGEST_INTERVAL);
	}

	/** 提交搜索请求，同时兼容输入框为空时的提示内容。 */
	private void submitSearch() {
		String keyword = searchEditText.getText().toString().trim();
		if (StringUtils.isEmptyText(keyword)) {
			keyword = searchEditText.getHint().toString().trim();
			if (StringUtils.isEmpty(searchSuggests) || StringUtils.isEmptyText(keyword)) {
				return;
			}
			searchEditText.setText(keyword);
			searchEditText.setSelection(keyword.length());
			StatisticsManager.getInstance().trackEvent("click_app_search_key_word");
		}
		performSearch(keyword);
		StatisticsManager.getInstance().trackSearchKey(keyword);
	}

	/** 加载主题标题栏背景图，加载成功后同步状态栏。 */
	private void loadTitleBarImage(HlxTheme theme) {
		String imageUrl = ThemeDressUp.getTitleBarImagePath(theme);
		if (StringUtils.isNotBlank(imageUrl)) {
			Config config = Config.defaultConfig();
			config.errorHolder = ThemeUtils.getResourceId(this, R.attr.backgroundTitleBar);
			titleBar.setImage(ImageUtils.toUri(imageUrl), config, new ThemeTitleBar.ImageListener() {
				@Override
				public void onFinalImage(Drawable drawable) {
					ThemeDressUp.setStatusBarBackground(BtSearchActivity.this, titleBar.getBackground());
				}

				@Override
				public void onProgress(float progress) {
				}

				@Override
				public void onFailure() {
				}
			});
		}
	}

	@Override
	public void onKeywordClick(String key) {
		searchKey = key;
		if (!StringUtils.isEmptyText(key)) {
			searchEditText.removeTextChangedListener(searchTextWatcher);
			searchEditText.setText(key);
			searchEditText.setSelection(key.length());
			searchEditText.addTextChangedListener(searchTextWatcher);
			performSearch(key);
		}
	}

	@Override
	protected void applyDressUp(ThemeDelegate.ThemeBuilder builder, HlxTheme theme) {
		super.applyDressUp(builder, theme);
		if (theme != null) {
			applyTitleBarStyle();
		}
	}

	@Override
	protected void onThemeModeChanged(int mode) {
		super.onThemeModeChanged(mode);
		if (downloadAdapter != null) {
			downloadAdapter.notifyDataSetChanged();
		}
		if (fuzzyAdapter != null) {
			fuzzyAdapter.notifyDataSetChanged();
		}
		applyTitleBarStyle();
	}

	/** 清空输入框和搜索结果 */
	public void clearSearchInput() {
		searchEditText.getEditableText().clear();
		searchEditText.getEditableText().clearSpans();
		searchEditText.setText("");
		downloadAdapter.clear();
		fuzzyAdapter.clear();
		resourceItems = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		if (savedInstanceState != null) {
			pageState = savedInstanceState.getInt(KEY_PAGE_STATE, STATE_HOME);
			searchKey = savedInstanceState.getString(KEY_SEARCH_KEY);
			// The saved lists replace the field initial values.
			keywords = savedInstanceState.getStringArrayList(KEY_SEARCH_KEYWORDS);
			colors = savedInstanceState.getStringArrayList(KEY_SEARCH_COLORS);
		}

		// Suggestions and the start index come from the intent each time, not from the saved
		// state.
		searchSuggests = getIntent().getStringArrayListExtra(EXTRA_SEARCH_SUGGEST);
		currentSuggestIndex = getIntent().getIntExtra(EXTRA_CURRENT_SUGGEST, 0);

		EventNotifyCenter.add(com.welvavan.module.TopicEvents.class, searchCallbacks);
		EventNotifyCenter.add(com.welvavan.framework.NetworkEvents.class, downloadCallbacks);
		EventNotifyCenter.add(com.welvavan.controller.OrderController.class, taskCallbacks);

		setContentView(R.layout.activity_resource_search);
		titleBar = (ThemeTitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftLayoutRes(R.layout.home_left_btn);
		titleBar.setCenterLayoutRes(R.layout.home_searchbar2);
		titleBar.findViewById(R.id.header_title).setVisibility(View.GONE);

		searchButton = (ImageView) titleBar.findViewById(R.id.imgSearch);
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setOnClickListener(clickListener);
		backButton = (ImageButton) titleBar.findViewById(R.id.ImageButtonLeft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setImageDrawable(ThemeUtils.getDrawable(this, R.attr.drawableTitleBack));
		backButton.setOnClickListener(clickListener);
		clearButton = (ImageView) findViewById(R.id.imgClear);
		clearButton.setOnClickListener(clickListener);
		searchEditText = (EditText) titleBar.findViewById(R.id.edtSearch);
		searchEditText.addTextChangedListener(searchTextWatcher);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The IME search action acts like the search button and consumes the event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					submitSearch();
					return true;
				}
				return false;
			}
		});

		initListViews();

		initialView = findViewById(R.id.keyword_container);
		keywordRecyclerView = (RecyclerView) findViewById(R.id.rv_key_word);
		GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
		keywordRecyclerView.setLayoutManager(layoutManager);
		loadingLayout = (BaseLoadingLayout) findViewById(R.id.base_loading_layout);
		loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
			@Override
			public void onRetryClick(View v) {
				// Retry asks again for the category switch if it never succeeded, and always
				// re-requests hot keywords.
				if (entity == null || !entity.isSucc()) {
					com.welvavan.module.topic.TopicRequestManager.getInstance().requestCheckCategorySwitch(64);
				}
				com.welvavan.module.home.SearchModule.getInstance().requestHotKeywords();
			}
		});
		com.welvavan.module.topic.TopicRequestManager.getInstance().requestCheckCategorySwitch(64);

		applyTitleBarStyle();
		restoreSearchState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		EventNotifyCenter.remove(searchCallbacks);
		EventNotifyCenter.remove(downloadCallbacks);
		EventNotifyCenter.remove(taskCallbacks);

		if (!StringUtils.isEmptyText(strKey)) {
			StatisticsManager.getInstance().trackKeyEvent("search_key_no_download", strKey);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// 关闭自动轮播
		suggestHandler.removeCallbacks(suggestRunnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 打开自动轮播
		showNextSuggest();
		downloadAdapter.notifyDataSetChanged();
		fuzzyAdapter.notifyDataSetChanged();
		if (isFirstResume) {
			DensityUtils.showKeyboard(searchEditText, 500L);
			isFirstResume = false;
		} else {
			DensityUtils.hideKeyboard(searchEditText);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_PAGE_STATE, pageState);
		outState.putString(KEY_SEARCH_KEY, searchKey);
		outState.putStringArrayList(KEY_SEARCH_KEYWORDS, keywords);
		outState.putStringArrayList(KEY_SEARCH_COLORS, colors);

	}

	@Override
	protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
		super.configureTheme(builder);
		ListViewSkinSetter listAttr = new ListViewSkinSetter(resultListView.getRefreshableView());
		listAttr.bindAdapter(downloadAdapter);
		builder.addSetter(listAttr);
		builder.backgroundColorById(android.R.id.content, R.attr.backgroundDefault).imageDrawable(searchButton, R.attr.drawableTitleSearch).imageDrawable(backButton, R.attr.drawableTitleBack).backgroundDrawable(searchButton, R.attr.backgroundTitleBarButton).backgroundDrawable(backButton, R.attr.backgroundTitleBarButton).backgroundDrawableById(R.id.title_bar, R.attr.backgroundTitleBar).backgroundDrawableById(R.id.search_back, R.attr.drawableTitleBack).backgroundDrawable(searchEditText, R.attr.backgroundSearchView).textColorById(R.id.tv_search_hot, R.attr.textColorPrimaryNew).addSetter(new com.skin.theme.setter.TextViewAttrSetter(searchEditText, android.R.attr.textColorHint)).backgroundColor(emptyHeaderView.findViewById(R.id.rly_search_empty_split), R.attr.colorResourceSearchEmptySplit).imageDrawable((ImageView) emptyHeaderView.findViewById(R.id.iv_icon), R.attr.drawableSearchEmpty).textColor((TextView) emptyHeaderView.findViewById(R.id.tv_empty_tip), R.attr.resource_search_empty_text_color).textColor((TextView) emptyHeaderView.findViewById(R.id.tv_wish), R.attr.normalPrimaryGreen).backgroundDrawable(emptyHeaderView.findViewById(R.id.tv_wish), R.attr.bgJumpWishWell).backgroundColorById(R.id.ll_search_history, R.attr.normalBackgroundNew).backgroundColorById(R.id.ll_hot_search, R.attr.normalBackgroundNew).backgroundColorById(R.id.keyword_container, R.attr.normalBackgroundSecondary).textColorById(R.id.tv_search_history, R.attr.textColorSixthNew).compoundDrawable(R.id.tv_search_history_clear, R.attr.drawableSearchHistoryClear, 1).textColorById(R.id.tv_search_history_clear, R.attr.textColorSearchGreen).backgroundColorById(R.id.view_divider, R.attr.splitColorDimNew);
	}

	/**
	 * LoadingCallback hooks; no response handling is done here.
	 */
	@Override
	public void onStart(ResponseData response) {

	}

	@Override
	public void onSuccess(ResponseData response) {

	}

	@Override
	public void onError(ResponseData response) {

	}

}
