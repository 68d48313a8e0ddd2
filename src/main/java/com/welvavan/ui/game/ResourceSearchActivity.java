/*
 * Runs a game-resource search screen with three panes, only one shown at a time: hot keywords with
 * search history, a fuzzy-match list that updates as the user types, and a paged result list.
 * Typing sends fuzzy requests and submitting sends paged search requests. The answers come back
 * asynchronously through handlers registered with EventNotifyCenter, and each search handler drops
 * an answer whose key differs from currentKey. pageState decides which pane updateResultVisibility
 * shows, and it is saved with currentKey and the keyword lists so onCreate can rebuild the same
 * pane after recreation. A rotating hint, exposure tracking and a set of search statistics run
 * alongside, while download, order and theme events only redraw the two game adapters.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.skin.theme.setter.TextViewAttrSetter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.app.R;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.game.book.AppBookStatus;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.data.topic.TopicCategoryInfo;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.DownloadProgressInfo;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.response.ResponseData;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.SearchHistoryManager;
import com.welvavan.module.home.GameResourceRequester;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.module.home.SearchInfo;
import com.welvavan.module.home.SearchKeyInfo;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.statistics.gameexposure.ListViewExposureScrollListener;
import com.welvavan.statistics.gameexposure.PageExposureHelper;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.itemadapter.SearchHistoryAdapter;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;
import com.welvavan.ui.itemadapter.game.GameFuzzySearchAdapter;
import com.welvavan.ui.itemadapter.game.KeywordAdapter;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ThemeDressUp;
import com.welvavan.widget.ThemeTitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 资源搜索页面
 */
public class ResourceSearchActivity extends HTBaseThemeActivity implements LoadingCallback,
        GameFuzzySearchAdapter.FuzzyItemListener {

    /**
     * Page size for every search request, and also the bound onRecvResourceInfo uses to tell a
     * first page from a later one. A response whose start is 20 or less replaces the list, while a
     * start of 40 is appended to it.
     */
    private static final int PAGE_SIZE = 20;

    private static final String TAG = "ResourceSearchActivity";
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate; changing one of them
     * loses that value when the activity is recreated.
     */
    private static final String SAVED_SEARCH_KEY = "resource_search_key";
    private static final String SAVED_KEYWORDS = "resource_search_keywords";
    private static final String SAVED_COLORS = "resource_search_colors";
    private static final String SAVED_PAGE_STATE = "resource_search_page_state";

    /**
     * Intent extras read in onCreate: the list of hint words to rotate and the index of the word
     * to show first.
     */
    public static final String EXTRA_SEARCH_SUGGEST_NAME = "EXTRA_SEARCH_SUGGEST";
    public static final String EXTRA_CURRENT_SUGGEST_NAME = "EXTRA_CURRENT_SUGGEST";

    /**
     * Values of pageState; updateResultVisibility maps each one to a single visible pane (keywords
     * and history, fuzzy list, result list).
     */
    private static final int STATE_EMPTY = 0;
    private static final int STATE_FUZZY = 1;
    private static final int STATE_RESULT = 2;

    //titleBar
    private ThemeTitleBar titleBar;
    private EditText searchEdit;
    private ImageView searchButton;
    private ImageButton backButton;
    private ImageView clearButton;

    private View keywordContainer;
    private RecyclerView keywordRecycler;
    private KeywordAdapter keywordAdapter;
    /**
     * Passed together to KeywordAdapter; the colour list stays empty when the keyword answer
     * carries no colours.
     */
    private ArrayList<String> keywords = new ArrayList<>(); //搜索词
    private ArrayList<String> keywordColors = new ArrayList<>();      //搜索词对应的颜色
    /**
     * Replaced wholesale by the intent extra or by a suggestion answer, and null when the intent
     * has no extra; each use checks it with isEmptyList first.
     */
    private ArrayList<String> searchSuggests = new ArrayList<>(); //轮播的关键词
    /**
     * Index into searchSuggests; rotateSearchHint does nothing while it is out of range, e.g. an
     * intent index of 5 with only 3 suggestions.
     */
    private int suggestIndex = 0;   //轮播关键词的索引
    private BaseLoadingLayout loadingLayout;

    //模糊搜索与搜索结果相关
    private ListView fuzzyListView;
    private GameFuzzySearchAdapter fuzzyAdapter;
    private PullToRefreshListView resultListView;
    private GameDownloadItemAdapter downloadAdapter;
    private LoadMoreScrollListener loadMoreController;

    private ListView historyListView;
    private SearchHistoryAdapter historyAdapter;
    //历史搜索相关
    private View historyContainer;
    private TextView clearHistoryView;

    //空内容默认推荐相关
    private View emptyResultView;
    private LinearLayout headerContainer;
    //当前页面状态
    private int pageState = STATE_EMPTY;
    /**
     * Accumulated result pages for currentKey, whose start and more fields drive load-more. Null
     * means no paging: it is null before the first response and is cleared on an empty first page
     * and in clear().
     */
    private SearchInfo searchInfo;
    /**
     * Key of the latest fuzzy or full search. The search handlers ignore answers tagged with
     * another key, so late replies to earlier typing never overwrite the screen; an empty value
     * makes them drop every reply.
     */
    private String currentKey;

    /**
     * Created while the activity is constructed on the main thread, so the posted hint rotations
     * run on the UI thread.
     */
    private Handler mHandler = new Handler();
    private Context mContext;
    /**
     * Last category-switch answer for category 64; the retry listener requests it again only while
     * it is missing or unsuccessful.
     */
    private TopicCategoryInfo categoryInfo;

    //轮播任务
    private Runnable suggestRotateTask = new Runnable() {
        // Advances the hint index by one with wrap-around, then lets rotateSearchHint show the
        // hint and schedule the next run 5 seconds later; with 3 suggestions, index 2 becomes
        // (2+1)%3 = 0. With zero or one suggestion there is nothing to rotate, so pending runs are
        // removed and the chain stops.
        @Override
        public void run() {
            if (StringUtils.isEmptyList(searchSuggests) || searchSuggests.size() <= 1) {
                mHandler.removeCallbacks(this);
                return;
            }
            suggestIndex = (suggestIndex + 1) % searchSuggests.size();
            rotateSearchHint();
        }
    };

    //页面曝光统计
    private PageExposureHelper pageExposureInfo = new PageExposureHelper("搜索页");
    /**
     * Exposure listener that feeds pageExposureInfo; scrollListener forwards both scroll callbacks
     * to it for the fuzzy list and the result list.
     */
    private ListViewExposureScrollListener exposureHelper = new ListViewExposureScrollListener(
            pageExposureInfo);

    /**
     * True until the first onResume, which shows the keyboard; later resumes hide it instead.
     */
    private boolean firstResume = true;

    @SuppressLint("HandlerLeak")
    private CallbackHandler searchCallback = new CallbackHandler() {
        // Handles a page of full search results. It first updates the search statistics once per
        // new key. It then shows an error notice, shows the empty-result header with
        // recommendations, replaces the list with a first page, or appends a later page to
        // searchInfo.
        @EventNotifyCenter.MessageHandler(message = 540)
        public void onRecvResourceInfo(SearchInfo resp, String _key) {
            if (StringUtils.isEmpty(currentKey) || !currentKey.equals(_key)) {
                return;
            }

            // Becomes true only for the first response of a key that has not been counted yet, so
            // loading more pages of the same key never resends the statistics below.
            boolean allowSearchStatistics = false;
            // Trace: after a search for "abc", noDownloadKey is "abc". A search for "xyz" then
            // reports "abc" as having no download and makes "xyz" the new candidate. If a download
            // for "xyz" was already recorded from the fuzzy list, pendingNoDownloadKey equals
            // "xyz" and both fields are cleared instead.
            if (!currentKey.equals(lastStatisticsKey)) {
                allowSearchStatistics = true;
                if (!StringUtils.isEmpty(noDownloadKey)) {
                    StatisticsManager.getInstance().sendEventWithValue("search_key_no_download", noDownloadKey);
                }

                if (currentKey.equals(pendingNoDownloadKey)) {
                    noDownloadKey = pendingNoDownloadKey = null;
                } else {
                    noDownloadKey = currentKey;
                    pendingNoDownloadKey = null;
                }

                lastStatisticsKey = currentKey;
            }

            // Runs before the success check, so a failed response also ends the refresh indicator
            // and removes an earlier empty-result header. Removing it also detaches
            // emptyResultView, which can then be added again without already having a parent.
            resultListView.onRefreshComplete();
            headerContainer.removeAllViews();
            // On failure the notice falls back to the generic network text when there is no
            // response at all; otherwise it is built from the response code and message. Resetting
            // the load-more controller lets a later scroll retry.
            if (downloadAdapter == null || resp == null || !resp.isSucc()) {
                String notice = mContext.getResources().getString(R.string.str_network_not_capable);
                if (resp != null) {
                    notice = ErrorMessageUtils.getErrorMessage(resp.code, resp.msg);
                }

                ActivityLauncher.showNotice(mContext, notice);
                loadMoreController.reset();
                return;
            }

            // Reset on success as well, so the controller can ask for the next page.
            loadMoreController.reset();
            pageState = STATE_RESULT;
            updateResultVisibility();

            // First page (start no greater than PAGE_SIZE) replaces all content; any larger start
            // is a further page appended below it.
            if (resp.start <= PAGE_SIZE) {
                // No games found: the header shows the empty notice, the adapter lists the
                // server's recommendations instead, and the split line is hidden when there are no
                // recommendations.
                if (resp.gameapps.size() == 0) {
                    //无搜索结果的逻辑
                    headerContainer.addView(emptyResultView);
                    downloadAdapter.setData(resp.recommends, null, true);
                    downloadAdapter.setGamePage("search_recommend");
                    showEmptyResult();
                    View splitView = emptyResultView.findViewById(R.id.rly_search_empty_split);
                    splitView.setVisibility(StringUtils.isEmptyList(resp.recommends) ? View.GONE
                                    : View.VISIBLE);

                    if (allowSearchStatistics) {
                        StatisticsManager.getInstance().sendEventWithValue("search_key_no_matching", lastStatisticsKey);
                    }
                    // The adapter gets an empty search key, since the listed items are
                    // recommendations rather than matches.
                    downloadAdapter.setSearchKey("");
                    // searchInfo is dropped, so no further pages are requested for this key.
                    searchInfo = null;
                    return;
                }

                showSearchResultList();
                // The first page becomes the base that later pages are appended to.
                searchInfo = resp;
                //检查结果标题是否包含搜索词
                boolean isStatisticsNoMatchingKey = true;
                for (GameInfo appInfo : searchInfo.gameapps) {
                    if (appInfo.getAppTitle().contains(currentKey)) {
                        isStatisticsNoMatchingKey = false;
                        break;
                    }
                }
                if (allowSearchStatistics && isStatisticsNoMatchingKey) {
                    StatisticsManager.getInstance().sendEventWithValue("search_key_no_matching", lastStatisticsKey);
                }

                // 点击搜索，展示搜索结果页
                downloadAdapter.setSearchKey(currentKey);
                StatisticsManager.getInstance().sendEvent("click_app_search_show_result_page");
            } else {
                // Later page: the paging cursors are copied from the response and its games
                // appended; searchInfo must still hold the first page at this point.
                searchInfo.start = resp.start;
                searchInfo.more = resp.more;
                searchInfo.gameapps.addAll(resp.gameapps);
            }

            // The adapter always receives the whole accumulated list, not only the new page.
            downloadAdapter.setData(searchInfo.gameapps, null, true);
            //收集列表曝光
            pageExposureInfo.scheduleListViewCollect((ListView) resultListView.getRefreshableView());
        }

        // Handles fuzzy matches for the text being typed. It switches to the fuzzy pane and fills
        // the list with the single direct match followed by the suggested keywords. It records the
        // key as pendingFuzzyKey so a download started from this list can be credited to it.
        @EventNotifyCenter.MessageHandler(message = 559)
        public void onFuzzySearch(SearchKeyInfo result, String _key){
            if (StringUtils.isEmpty(currentKey) || !currentKey.equals(_key)) {
                return;
            }

            final String fuzzySearchKey = currentKey;
            pageState = STATE_FUZZY;
            updateResultVisibility();

            if (fuzzyAdapter == null || result == null || !result.isSucc()){
                fuzzyAdapter.addItems(true, null);
                return;
            }

            // The direct match goes first, ahead of the keyword suggestions; an exposure entry is
            // added below only when it is non-null.
            List<Object> items = new ArrayList<>();
            items.add(result.result);
            items.addAll(result.keywords);

            fuzzyAdapter.addItems(true, items);
            pendingFuzzyKey = fuzzySearchKey;
            fuzzyAdapter.setSearchKey(fuzzySearchKey);
            //增加单条数据的曝光
            if (result.result != null) {
                pageExposureInfo.addExposure(new ExposureInfo(result.result.appid, result.result.getAppTitle()));
            }
        }

        @EventNotifyCenter.MessageHandler(message = 546)
        public void onSearchKeyWord(boolean flag, List<String> _keyword, List<String> _colorslist) {
            // On success, hides the loading layout, replaces the keywords and their optional
            // colours, and rebuilds the grid adapter. On failure, shows the loading layout's error
            // state, whose retry asks again.
            if (flag) {
                //更新loadinglayout
                loadingLayout.setVisibility(View.GONE);
                keywords.clear();
                keywords.addAll(_keyword);
                keywordColors.clear();
                if (_colorslist != null){
                    keywordColors.addAll(_colorslist);
                }
                initKeywordList();
            } else {
                loadingLayout.showError();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 584)
        public void onRecvSearchSuggest(boolean flag, ArrayList<String> suggests, String _key) {
            // Replaces the rotating hints only when the answer is successful and non-empty,
            // restarting from the first word.
            if (flag && !StringUtils.isEmptyList(suggests)) {
                searchSuggests = suggests;
                suggestIndex = 0;
                rotateSearchHint();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1795)
        public void onRecvKeyStatistics(String key) {
            // Receives the key a download is credited to. It does nothing without a key, or when
            // neither a full-search key nor a fuzzy key is waiting. When only a fuzzy key is
            // waiting, that key moves to pendingNoDownloadKey, so the next result for the same key
            // is not reported as undownloaded. Both waiting keys are then cleared.
            if (StringUtils.isEmpty(key) || (StringUtils.isEmpty(noDownloadKey) && StringUtils.isEmpty(pendingFuzzyKey))) {
                return;
            }

            if (StringUtils.isEmpty(noDownloadKey)) {
                pendingNoDownloadKey = pendingFuzzyKey;
            }

            StatisticsManager.getInstance().sendEventWithValue("search_key_have_download", key);

            pendingFuzzyKey = null;
            noDownloadKey = null;
        }

        @EventNotifyCenter.MessageHandler(message = 621)
        public void onRecvCheckCatagorySwitch(int catId, TopicCategoryInfo info){
            // Keeps only the answer for category 64, the category requested in onCreate and on
            // retry.
            if (64 == catId) {
                categoryInfo = info;
            }
        }

        // This handler and the next two only call notifyDataSetChanged on whichever adapters
        // exist, so the rows are redrawn.
        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String packageName, long appId){
            if (downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();

            if (fuzzyAdapter != null) {
                fuzzyAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String packageName, long appId){
            if (downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();

            if (fuzzyAdapter != null) {
                fuzzyAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String packageName, long appId){
            if (downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();

            if (fuzzyAdapter != null) {
                fuzzyAdapter.notifyDataSetChanged();
            }
        }

        // Applies a booking status to both lists only when the status response is successful.
        @EventNotifyCenter.MessageHandler(message = 4362)
        public void onRecvAppBookStatus(long appId, AppBookStatus status){
            if (status == null || !status.isSucc()) {
                return;
            }

            if (downloadAdapter != null) {
                downloadAdapter.updateBookStatus(appId, status.getBookStatus());
            }

            if (fuzzyAdapter != null) {
                fuzzyAdapter.updateBookStatus(appId, status.getBookStatus());
            }
        }

        // Passes the booked status straight to both adapters, without a success check.
        @EventNotifyCenter.MessageHandler(message = 4363)
        public void onRecvAppBookSuccess(long appId, int currStatus){
            if (downloadAdapter != null) {
                downloadAdapter.updateBookStatus(appId, currStatus);
            }

            if (fuzzyAdapter != null) {
                fuzzyAdapter.updateBookStatus(appId, currStatus);
            }
        }

        // After login, each adapter resyncs its booking data for the new session.
        @EventNotifyCenter.MessageHandler(message = 613)
        public void onLogin(SessionInfo info, String _type){
            if (downloadAdapter != null) {
                downloadAdapter.syncAppBooks();
            }

            if (fuzzyAdapter != null) {
                fuzzyAdapter.syncAppBooks();
            }
        }
    };

    /**
     * Download events forwarded to both adapters. Handlers are registered in onCreate before
     * initViews, so an adapter can still be null when an event arrives.
     */
    private CallbackHandler downloadCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 258)
        public void onProgress(String url, String pkgName, DownloadProgressInfo info) {
            if (downloadAdapter != null)
                downloadAdapter.onDownloadProgress(url, info);

            if (fuzzyAdapter != null) {
                fuzzyAdapter.onDownloadProgress(url, info);
            }
        }

        // A finished download refreshes the affected rows by URL.
        @EventNotifyCenter.MessageHandler(message = 256)
        public void onDownloadSucc(String url, String filePath) {
            if (downloadAdapter != null)
                downloadAdapter.refreshOnUrlChanged(url);

            if (fuzzyAdapter != null) {
                fuzzyAdapter.refreshOnUrlChanged(url);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 259)
        public void onDownloadCancel(String url, String filePath) {
            Logger.info(this, "recv download cancel url = " + url);
            if (downloadAdapter != null)
                downloadAdapter.onDownloadChanged(url);

            if (fuzzyAdapter != null) {
                fuzzyAdapter.onDownloadChanged(url);
            }
        }

        // The error event is keyed by package name, so the rows are refreshed through
        // onInstallChanged rather than by URL.
        @EventNotifyCenter.MessageHandler(message = 257)
        public void onDownloadError(String pkg, String filePath, Object _info) {
            if (downloadAdapter != null)
                downloadAdapter.onInstallChanged(pkg);

            if (fuzzyAdapter != null) {
                fuzzyAdapter.onInstallChanged(pkg);
            }
        }

        // A connectivity change redraws only the lists that are currently visible and skips the
        // hidden pane.
        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean finish) {
            if (downloadAdapter != null && resultListView.getVisibility() == View.VISIBLE) {
                downloadAdapter.notifyDataSetChanged();
            }

            if (fuzzyAdapter != null && fuzzyListView.getVisibility() == View.VISIBLE) {
                fuzzyAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Order and task events: every handler here only redraws both adapters, whatever the event
     * carries.
     */
    private CallbackHandler taskCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            if (downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();

            if (fuzzyAdapter != null) {
                fuzzyAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 517)
        public void onOrderCancel(String url) {
            if (downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();

            if (fuzzyAdapter != null) {
                fuzzyAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String url) {
            if (downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();

            if (fuzzyAdapter != null) {
                fuzzyAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String url) {
            if (downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();

            if (fuzzyAdapter != null) {
                fuzzyAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if (downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();

            if (fuzzyAdapter != null) {
                fuzzyAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String url) {
            if (downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();

            if (fuzzyAdapter != null) {
                fuzzyAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String url) {
            if (downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();

            if (fuzzyAdapter != null) {
                fuzzyAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String url) {
            if (downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();

            if (fuzzyAdapter != null) {
                fuzzyAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String url) {
            if (downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();

            if (fuzzyAdapter != null) {
                fuzzyAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String url) {
            if (downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();

            if (fuzzyAdapter != null) {
                fuzzyAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String url) {
            if (downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();

            if (fuzzyAdapter != null) {
                fuzzyAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String url) {
            if (downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();

            if (fuzzyAdapter != null) {
                fuzzyAdapter.notifyDataSetChanged();
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ImageButtonLeft) {
                finish();
            } else if (id == R.id.imgClear) {
                clear();
            } else if (id == R.id.imgSearch) {
                // The search button submits first and then tags the adapter's game page for
                // statistics.
                submitSearch();
                downloadAdapter.setGamePage("search_result");
                StatisticsManager.getInstance().sendEvent("click_app_search_submit");
            }
        }
    };

    //增加scrollListener
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    DensityUtils.hideKeyboard(getWindow().getDecorView());
                    break;
            }
            exposureHelper.onScrollStateChanged(view, scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            exposureHelper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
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
                pageState = STATE_EMPTY;
                updateResultVisibility();
                currentKey = "";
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

    /**
     * lastStatisticsKey is the last key whose result was counted. noDownloadKey is a searched key
     * with no download recorded yet, reported on the next new search or in onDestroy.
     * pendingFuzzyKey is the key of the shown fuzzy list. pendingNoDownloadKey is a fuzzy key that
     * already had a download, so the full search that follows is not reported.
     */
    private String lastStatisticsKey;
    private String noDownloadKey;
    private String pendingNoDownloadKey;
    private String pendingFuzzyKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // Restored values override the defaults; the keyword lists come back, so the grid can show
        // without a new request.
        if (savedInstanceState != null) {
            pageState = savedInstanceState.getInt(SAVED_PAGE_STATE, STATE_EMPTY);
            currentKey = savedInstanceState.getString(SAVED_SEARCH_KEY);
            keywords = savedInstanceState.getStringArrayList(SAVED_KEYWORDS);
            keywordColors = savedInstanceState.getStringArrayList(SAVED_COLORS);
        }
        // Read on every create; when the intent has no suggestions, they are fetched further down.
        searchSuggests = getIntent().getStringArrayListExtra(EXTRA_SEARCH_SUGGEST_NAME);
        suggestIndex = getIntent().getIntExtra(EXTRA_CURRENT_SUGGEST_NAME, 0);

        // Registered before the views exist, which is why the handlers check the adapters for
        // null.
        EventNotifyCenter.add(TopicEvents.class, searchCallback);
        EventNotifyCenter.add(NetworkEvents.class, downloadCallback);
        EventNotifyCenter.add(OrderController.class, taskCallback);


        setContentView(R.layout.activity_resource_search);

        //titleBar
        titleBar = (ThemeTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutRes(R.layout.home_left_btn);
        titleBar.setCenterLayoutRes(R.layout.home_searchbar2);
        View title = titleBar.findViewById(R.id.header_title);
        title.setVisibility(View.GONE);
        searchButton = (ImageView) titleBar.findViewById(R.id.imgSearch);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(clickListener);
        backButton = (ImageButton) titleBar.findViewById(R.id.ImageButtonLeft);
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageDrawable(ThemeUtils.getAttrDrawable(this, R.attr.drawableTitleBack));
        backButton.setOnClickListener(clickListener);
        clearButton = (ImageView) findViewById(R.id.imgClear);
        clearButton.setOnClickListener(clickListener);
        searchEdit = (EditText) titleBar.findViewById(R.id.edtSearch);
        searchEdit.addTextChangedListener(textWatcher);
        // The keyboard's search action submits like the search button; other actions are left to
        // default handling.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handle = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                    handle = true;
                }

                return handle;
            }
        });

        initViews();

        keywordContainer = findViewById(R.id.keyword_container);
        keywordRecycler = (RecyclerView) findViewById(R.id.rv_key_word);
        // Hot keywords are laid out two per row.
        keywordRecycler.setLayoutManager(new GridLayoutManager(this, 2));

        //置loadingLayout
        loadingLayout = (BaseLoadingLayout) findViewById(R.id.base_loading_layout);
        // Retry fetches the hot keywords again, and also the category switch if no successful
        // answer is held.
        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View view) {
                //重试时重新请求分类开关与搜索热词
                if (categoryInfo == null || !categoryInfo.isSucc()) {
                    TopicRequestManager.getInstance().requestCheckCategorySwitch(64);
                }
                ResourceRequester.getInstance().requestSearchKeywords();
            }
        });

        //请求分类开关
        TopicRequestManager.getInstance().requestCheckCategorySwitch(64);

        applyTitleBarTheme();

        //初始化状态恢复逻辑
        //置轮播词逻辑
        if (StringUtils.isEmptyList(searchSuggests)) {
            GameResourceRequester.getInstance().loadSearchSuggest();
        }

        // Built even when keywords is empty, so restored keywords show at once and a later answer
        // can rebuild the grid.
        initKeywordList();

        // Rebuilds the pane saved before recreation. A fuzzy or result state with a key sends its
        // request again; without a key it falls back to the empty state. The result state goes
        // through doSearch, which also adds the key to history again.
        if (pageState == STATE_FUZZY) {
            if (StringUtils.length(currentKey) >= 1) {
                requestFuzzySearch(new String(currentKey));
            } else {
                pageState = STATE_EMPTY;
                showLoadingIfNoKeywords();
            }
        } else if (pageState == STATE_RESULT) {
            if (StringUtils.length(currentKey) >= 1) {
                doSearch(new String(currentKey));
            } else {
                pageState = STATE_EMPTY;
                showLoadingIfNoKeywords();
            }
        } else {
            showLoadingIfNoKeywords();
        }
        updateResultVisibility();
    }

    /**
     * Only when the keyword grid has nothing to show: shows the loading state and requests the hot
     * keywords, whose answer arrives in onSearchKeyWord.
     */
    private void showLoadingIfNoKeywords() {
        if (StringUtils.isEmptyList(keywords)) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.showLoading();
            ResourceRequester.getInstance().requestSearchKeywords();
        }
    }

    /**
     * Shows exactly one of the three panes; any value other than fuzzy or result shows the keyword
     * container.
     */
    private void updateResultVisibility() {
        if (pageState == STATE_FUZZY) {
            keywordContainer.setVisibility(View.GONE);
            fuzzyListView.setVisibility(View.VISIBLE);
            resultListView.setVisibility(View.GONE);
        } else if (pageState == STATE_RESULT) {
            keywordContainer.setVisibility(View.GONE);
            fuzzyListView.setVisibility(View.GONE);
            resultListView.setVisibility(View.VISIBLE);
        } else {
            keywordContainer.setVisibility(View.VISIBLE);
            fuzzyListView.setVisibility(View.GONE);
            resultListView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the theme's title bar image only if its file exists, with the title bar attribute
     * drawable as the error holder. Once the image is loaded, the title bar background is copied
     * to the status bar.
     */
    private void applyTitleBarBackground(HlxTheme hlxTheme) {
        String backgroundPath = ThemeDressUp.findBackgroundImage0(hlxTheme);
        if (!FileUtils.exists(backgroundPath)) {
            return;
        }

        Config config = Config.defaultConfig();
        config.errorHolder = ThemeUtils.getAttrResId(this, R.attr.backgroundTitleBar);
        titleBar.setImage(ImageUtils.toUri(backgroundPath), config, new ThemeTitleBar.ImageListener() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onFinalImage(Drawable content) {
                ThemeDressUp.applyStatusBarBackground(ResourceSearchActivity.this, titleBar.getBackground());
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * With theming off, the title bar and its two buttons take the current skin's attribute
     * drawables. With theming on, the dress-up theme supplies the background and the themed icons.
     */
    private void applyTitleBarTheme() {
        if (!ThemeDressUp.isThemeEnabled()) {
            titleBar.setBackgroundResource(ThemeUtils.getAttrResId(this, R.attr.backgroundTitleBar));
            backButton.setImageDrawable(ThemeUtils.getAttrDrawable(this, R.attr.drawableTitleBack));
            backButton.setBackgroundResource(ThemeUtils.getAttrResId(this, R.attr.backgroundTitleBarButton));
            searchButton.setImageDrawable(ThemeUtils.getAttrDrawable(this, R.attr.drawableTitleSearch));
            searchButton.setBackgroundResource(ThemeUtils.getAttrResId(this, R.attr.backgroundTitleBarButton));
            return;
        }

        HlxTheme hlxTheme = ThemeDressUp.getCurrentHlxTheme();
        applyTitleBarBackground(hlxTheme);

        backButton.setBackgroundResource(R.drawable.sl_title_bar_button);
        ThemeDressUp.setThemedImage(this, backButton, R.drawable.ic_nav_back);

        searchButton.setBackgroundResource(R.drawable.sl_title_bar_button);
        ThemeDressUp.setThemedImage(this, searchButton, R.drawable.ic_main_search);
    }

    /**
     * Builds the fuzzy list, the result list with its header and load-more paging, and the history
     * section.
     */
    private void initViews() {
        // The header container stays attached to the result list as its header; the empty-result
        // view is inflated once and moved in and out of it.
        headerContainer = new LinearLayout(this);
        emptyResultView = LayoutInflater.from(this).inflate(R.layout.header_resource_search_empty, null);

        fuzzyListView = (ListView) findViewById(R.id.fuzzy_list);
        // The fuzzy adapter reports keyword taps back to this activity's onKeywordClick.
        fuzzyAdapter = new GameFuzzySearchAdapter(this, "search_0");
        fuzzyAdapter.setFuzzyItemListener(this);
        fuzzyAdapter.setAppBookChannel(7);
        fuzzyAdapter.setOriginStatistics("page_resource_search", "", "", "", "", "模糊搜索", "search");
        fuzzyListView.setAdapter(fuzzyAdapter);
        fuzzyListView.setOnScrollListener(scrollListener);

        resultListView = (PullToRefreshListView) findViewById(R.id.list);
        // Pull-to-refresh is switched off; the widget is still used for its inner list and its
        // refresh-complete call.
        resultListView.setPullToRefreshEnabled(false);
        resultListView.getRefreshableView().addHeaderView(headerContainer);

        downloadAdapter = new GameDownloadItemAdapter(this, "search_0");
        downloadAdapter.setAppBookChannel(7);//app预约的渠道号
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }

        });

        resultListView.setAdapter(downloadAdapter);
        // The result list's scroll listener is loadMoreController, which is given scrollListener,
        // while the fuzzy list uses scrollListener directly.
        loadMoreController = new LoadMoreScrollListener(resultListView.getRefreshableView());
        loadMoreController.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!StringUtils.isEmpty(currentKey)) {
                    int start = searchInfo == null ? 0 : searchInfo.start;
                    ResourceRequester.getInstance().requestSearchResource(currentKey, start, PAGE_SIZE);
                }
            }

            @Override
            public boolean canLoadMore() {
                if (StringUtils.isEmpty(currentKey)) {
                    loadMoreController.reset();
                    return false;
                }

                if (searchInfo == null) {
                    loadMoreController.reset();
                    return false;
                }

                return searchInfo.more > 0;
            }
        });
        loadMoreController.setOnScrollListener(scrollListener);
        resultListView.setOnScrollListener(loadMoreController);

        //默认显示分割线
        View splitView = emptyResultView.findViewById(R.id.rly_search_empty_split);
        splitView.setVisibility(View.VISIBLE);
        emptyResultView.setOnClickListener(null);

        //置历史搜索相关
        historyContainer = findViewById(R.id.ll_search_history);
        historyListView = (ListView) findViewById(R.id.lv_search_history);
        historyAdapter = new SearchHistoryAdapter(mContext);
        historyAdapter.setHistoryListener(new SearchHistoryAdapter.HistoryClickListener() {
            @Override
            public void onHistoryClick(String cusKey) {
                currentKey = cusKey;
                doSearch(currentKey);
                searchEdit.removeTextChangedListener(textWatcher);
                searchEdit.setText(currentKey);
                searchEdit.setSelection(currentKey.length());
                clearButton.setVisibility(View.VISIBLE);
                searchEdit.addTextChangedListener(textWatcher);
            }
        });
        historyAdapter.setDeleteListener(new SearchHistoryAdapter.ItemDeleteListener() {
            @Override
            public void onItemDeleted(int position) {
                // Deletes from storage by list position, so the adapter and the stored history
                // must keep the same order.
                SearchHistoryManager.getInstance().removeGameHistoryAt(position);
            }
        });
        historyListView.setAdapter(historyAdapter);
        clearHistoryView = (TextView) findViewById(R.id.tv_search_history_clear);
        clearHistoryView.setOnClickListener(new View.OnClickListener() {
            // Asks for confirmation before wiping history; the dialog is shown only while the
            // activity is not finishing, since a dialog for a finishing activity can fail to show.
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(mContext, ThemeUtils.getDialogTheme());
                View showView = LayoutInflater.from(mContext).inflate(R.layout.include_dialog_two, null);

                showView.findViewById(R.id.tv_msg).setVisibility(View.GONE);
                TextView gravityCenterTv = (TextView) showView.findViewById(R.id.tv_msg_gravity_center);
                gravityCenterTv.setVisibility(View.VISIBLE);
                gravityCenterTv.setText(mContext.getString(R.string.clear_search_history_tip));

                dialog.setContentView(showView);
                if (!((Activity) mContext).isFinishing())
                    dialog.show();

                showView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Confirm clears the stored history and the adapter, then hides the section.
                showView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        SearchHistoryManager.getInstance().clearGameHistory();
                        historyAdapter.clearHistory();
                        historyContainer.setVisibility(View.GONE);
                    }
                });
            }
        });

        // The history section stays hidden when nothing is stored.
        List<String> historyList = SearchHistoryManager.getInstance().getGameHistory();
        if (StringUtils.isEmptyList(historyList)) {
            historyContainer.setVisibility(View.GONE);
        } else {
            historyContainer.setVisibility(View.VISIBLE);
            historyAdapter.updateItems(historyList, true);
        }
    }

    /**
     * Marks the result adapter's statistics origin as the search list.
     */
    private void showSearchResultList() {
        downloadAdapter.setOriginStatistics("page_resource_search", "", "", "", "", "搜索列表", "search");
    }

    @Override
    public void onResume() {
        super.onResume();
        rotateSearchHint();
        downloadAdapter.notifyDataSetChanged();
        fuzzyAdapter.notifyDataSetChanged();

        if (firstResume) {
            DensityUtils.showKeyboardDelayed(searchEdit, 500L);
            firstResume = false;
        } else {
            DensityUtils.hideKeyboard(searchEdit);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(suggestRotateTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventNotifyCenter.remove(searchCallback);
        EventNotifyCenter.remove(downloadCallback);
        EventNotifyCenter.remove(taskCallback);
        if (!StringUtils.isEmpty(noDownloadKey)) {
            StatisticsManager.getInstance().sendEventWithValue("search_key_no_download", noDownloadKey);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_PAGE_STATE, pageState);
        outState.putString(SAVED_SEARCH_KEY, currentKey);
        outState.putStringArrayList(SAVED_KEYWORDS, keywords);
        outState.putStringArrayList(SAVED_COLORS, keywordColors);
    }

    /**
     * Clearing the text with the watcher attached runs its blank branch, which resets pageState
     * and currentKey; the adapters and searchInfo are then cleared here as well.
     */
    public void clear() {
        searchEdit.getEditableText().clear();
        searchEdit.getEditableText().clearSpans();
        searchEdit.setText("");
        downloadAdapter.clear();
        fuzzyAdapter.clear();
        searchInfo = null;
    }

    @Override
    public void onStart(ResponseData response) {

    }

    @Override
    public void onError(ResponseData response) {

    }

    @Override
    public void onSuccess(ResponseData response) {

    }

    /**
     * Records the key before sending, so onFuzzySearch accepts only this key's answer.
     */
    private void requestFuzzySearch(String key) {
        currentKey = key;
        ResourceRequester.getInstance().requestFuzzySearchResource(currentKey);
    }

    /**
     * Searches the typed text. When the box is blank, it searches the shown hint instead, but only
     * if suggestions exist and the hint is not blank. The hint is written into the box, and with
     * the watcher attached that also starts a fuzzy request for it.
     */
    private void submitSearch() {
        String searchKey = searchEdit.getText().toString().trim();
        if (StringUtils.isEmpty(searchKey)) {
            String suggest = searchEdit.getHint().toString().trim();
            if (StringUtils.isEmptyList(searchSuggests) || StringUtils.isEmpty(suggest)) {
                return;
            }

            searchKey = suggest;
            searchEdit.setText(suggest);
            searchEdit.setSelection(suggest.length());
            StatisticsManager.getInstance().sendEvent("click_app_search_key_word");
        }
        doSearch(searchKey);
    }

    /**
     * Drops any empty-result header, records the key, hides the keyboard and asks for the first
     * page. The key is then added to history and the history list refreshed, and the section is
     * shown once it has entries.
     */
    private void doSearch(String key) {
        headerContainer.removeAllViews();
        currentKey = key;
        DensityUtils.hideKeyboard(searchEdit);
        ResourceRequester.getInstance().requestSearchResource(currentKey, 0, PAGE_SIZE);
        SearchHistoryManager.getInstance().addGameHistory(currentKey);
        List<String> historyList = SearchHistoryManager.getInstance().getGameHistory();
        if (!StringUtils.isEmptyList(historyList)) {
            historyContainer.setVisibility(View.VISIBLE);
        }
        historyAdapter.updateItems(historyList, true);
    }

    @Override
    public void onKeywordClick(String fuzzyWord) {
        currentKey = fuzzyWord;
        if (!StringUtils.isEmpty(fuzzyWord)) {
            searchEdit.removeTextChangedListener(textWatcher);
            searchEdit.setText(fuzzyWord);
            searchEdit.setSelection(fuzzyWord.length());
            searchEdit.addTextChangedListener(textWatcher);
            doSearch(fuzzyWord);
        }
    }

    /**
     * Creates a new adapter over the current lists on each call, so it runs again whenever
     * keywords change.
     */
    private void initKeywordList() {
        keywordAdapter = new KeywordAdapter(this, keywords, keywordColors);
        keywordRecycler.setAdapter(keywordAdapter);
        keywordAdapter.setListener(new KeywordAdapter.KeywordClickListener() {
            @Override
            public void onKeywordClick(String keyword) {
                currentKey = keyword;
                searchEdit.removeTextChangedListener(textWatcher);
                searchEdit.setText(currentKey);
                searchEdit.setSelection(currentKey.length());
                clearButton.setVisibility(View.VISIBLE);
                downloadAdapter.setGamePage("search_key_word");
                submitSearch();
                searchEdit.addTextChangedListener(textWatcher);
                StatisticsManager.getInstance().sendEvent("click_app_search_key_word_container");
            }
        });
    }

    /**
     * Marks the adapter's origin as empty-result recommendations and sends the two empty-result
     * statistics.
     */
    private void showEmptyResult() {
        downloadAdapter.setOriginStatistics("page_resource_search", "", "", "", "", "空结果推荐", "search_empty");
        Properties eventProperties = StatisticsManager.createProperties("result_empty");
        StatisticsManager.getInstance().sendProperties(eventProperties);

        // 点击搜索，展示无结果空页面
        StatisticsManager.getInstance().sendEvent("click_app_search_show_no_result_page");
    }

    /**
     * Shows the hint at suggestIndex and schedules the next rotation 5 seconds later. Removing the
     * old callback first keeps only one rotation pending, even when both onResume and a suggestion
     * answer call this.
     */
    private void rotateSearchHint() {
        if (StringUtils.isEmptyList(searchSuggests))
            return;
        if (suggestIndex >= searchSuggests.size())
            return;

        String hint = searchSuggests.get(suggestIndex);
        searchEdit.setHint(hint);
        mHandler.removeCallbacks(suggestRotateTask);
        mHandler.postDelayed(suggestRotateTask, 5000L);
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);
        ListViewSkinSetter listViewSkinSetter = new ListViewSkinSetter(resultListView.getRefreshableView());
        listViewSkinSetter.bindAdapter(downloadAdapter);
        builder.addSetter(listViewSkinSetter);

        builder.backgroundColorById(android.R.id.content, R.attr.backgroundDefault)
                .imageDrawable(searchButton, R.attr.drawableTitleSearch)
                .imageDrawable(backButton, R.attr.drawableTitleBack)
                .backgroundDrawable(searchButton, R.attr.backgroundTitleBarButton)
                .backgroundDrawable(backButton, R.attr.backgroundTitleBarButton)
                .backgroundDrawableById(R.id.title_bar, R.attr.backgroundTitleBar)
                .backgroundDrawableById(R.id.search_back, R.attr.drawableTitleBack)
                .backgroundDrawable(searchEdit, R.attr.backgroundSearchView)
                .textColorById(R.id.tv_search_hot, R.attr.textColorPrimaryNew)
                .addSetter(new TextViewAttrSetter(searchEdit, android.R.attr.textColorHint))
                .backgroundColor(emptyResultView.findViewById(R.id.rly_search_empty_split), R.attr.colorResourceSearchEmptySplit)
                .imageDrawable((ImageView) emptyResultView.findViewById(R.id.iv_icon), R.attr.drawableSearchEmpty)
                .textColor((TextView) emptyResultView.findViewById(R.id.tv_empty_tip), R.attr.resource_search_empty_text_color)
                .textColor((TextView) emptyResultView.findViewById(R.id.tv_wish), R.attr.normalPrimaryGreen)
                .backgroundDrawable(emptyResultView.findViewById(R.id.tv_wish), R.attr.bgJumpWishWell)
                .backgroundColorById(R.id.ll_search_history, R.attr.normalBackgroundNew)
                .backgroundColorById(R.id.ll_hot_search, R.attr.normalBackgroundNew)
                .backgroundColorById(R.id.keyword_container, R.attr.normalBackgroundSecondary)
                .textColorById(R.id.tv_search_history, R.attr.textColorSixthNew)
                .compoundDrawableById(R.id.tv_search_history_clear, R.attr.drawableSearchHistoryClear, 1)
                .textColorById(R.id.tv_search_history_clear, R.attr.textColorSearchGreen)
                .backgroundColorById(R.id.view_divider, R.attr.splitColorDimNew);

    }

    @Override
    protected void onThemeApplied(int id) {
        super.onThemeApplied(id);
        if (downloadAdapter != null) {
            downloadAdapter.notifyDataSetChanged();
        }

        if (fuzzyAdapter != null) {
            fuzzyAdapter.notifyDataSetChanged();
        }

        applyTitleBarTheme();
    }

    @Override
    protected void applyDressUp(ThemeDelegate.ThemeBuilder builder, HlxTheme theme) {
        super.applyDressUp(builder, theme);
        if (theme != null) {
            applyTitleBarTheme();
        }
    }
}
