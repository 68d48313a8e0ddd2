/*
 * Lists the help entries of one category of one app, with pull-to-refresh, on top of the
 * loading/content/empty/error states of HTBaseLoadingActivity. The app id, category id and title
 * come from the launching Intent, or from the saved state after recreation, and
 * onSaveInstanceState writes them back. onCreate registers callback, restores those values, and
 * builds a title bar showing the category title. It then attaches a UseHelpAdapter and requests
 * the list. Refresh and retry both call reload. callback accepts only replies tagged with
 * requestTag and chooses the page state from what the adapter then holds.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.game.UseHelpListResp;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.game.UseHelpAdapter;

public class ResourceUseHelpListActivity extends HTBaseLoadingActivity {

    /**
     * These keys are used both as Intent extra names and as saved-state keys, so launchers must
     * use the same constants.
     */
    public static final String PARAM_APP_ID = "PARAM_APP_ID";
    public static final String categoryIdKey = "PARAM_CATEGORY_ID";
    public static final String categoryTitleKey = "PARAM_CATEGORY_TITLE";
    private PullToRefreshListView listView;
    private long appId;
    private int categoryId;
    private String categoryTitle;
    private UseHelpAdapter adapter;
    private String requestTag = toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resource_use_help_list);

        EventNotifyCenter.add(TopicEvents.class, callback);

        // Must run before initTitleBar and initListView, which read categoryTitle, categoryId and
        // appId.
        restoreParams(savedInstanceState);

        initTitleBar();
        initListView();
        setListeners();

        loadData();
        showLoading();
    }

    private void restoreParams(Bundle savedInstanceState) {
        // Saved state takes precedence over the Intent after recreation. Missing values fall back
        // to 0 for the ids and null for the title.
        if (savedInstanceState != null) {
            appId = savedInstanceState.getLong(PARAM_APP_ID, 0);
            categoryId = savedInstanceState.getInt(categoryIdKey, 0);
            categoryTitle = savedInstanceState.getString(categoryTitleKey);
        } else {
            appId = getIntent().getLongExtra(PARAM_APP_ID, 0);
            categoryId = getIntent().getIntExtra(categoryIdKey, 0);
            categoryTitle = getIntent().getStringExtra(categoryTitleKey);
        }
    }

    private void initTitleBar() {
        // The base title bar's download area and body are hidden, and a centered TextView holding
        // the category title is added to headerLayout; the -1 arguments are MATCH_PARENT for width
        // and height.
        downloadLayout.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);
        backButton.setText("");

        TextView tv = new TextView(this);
        tv.setText(categoryTitle);
        tv.setTextColor(ThemeUtils.getColor(this, R.attr.textColorTitleBarWhite));
        tv.setTextSize(18);
        tv.setGravity(Gravity.CENTER);
        headerLayout.addView(tv, -1, -1);
    }

    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        adapter = new UseHelpAdapter(this, categoryId, appId);
        listView.setAdapter(adapter);
    }

    private void setListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });
    }

    /**
     * The first load uses the same request path as refresh and retry.
     */
    private void loadData() {
        reload();
    }

    private void reload() {
        ResourceRequester.getInstance().requestUseHelpList(requestTag, appId, categoryId);
    }

    @Override
    protected void onRetry() {
        super.onRetry();

        reload();
    }

    /**
     * Supplies the base activity's empty-state view: grey centered text with an icon above it and
     * a 16dp gap between them.
     */
    @Override
    protected View getEmptyView() {
        TextView textView = new TextView(this);
        textView.setText("暂时没有相关的使用帮助哦");
        textView.setTextColor(Color.parseColor("#969696"));
        textView.setGravity(Gravity.CENTER);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_view, 0, 0);
        int padding = DensityUtils.dipToPx(this, 16);
        textView.setCompoundDrawablePadding(padding);
        return textView;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong(PARAM_APP_ID, appId);
        outState.putInt(categoryIdKey, categoryId);
        outState.putString(categoryTitleKey, categoryTitle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventNotifyCenter.remove(callback);
    }

    @SuppressLint("HandlerLeak")
    private final CallbackHandler callback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 4668)
        public void onReceiveUseHelpList(String tag, boolean succ, UseHelpListResp info, String msg) {
            if (requestTag.equals(tag)) {
                // Stops the pull-to-refresh indicator for both success and failure replies.
                listView.onRefreshComplete();

                if (succ && info != null) {
                    // The adapter is replaced only when the reply carries a contentList; otherwise
                    // it keeps its previous items. The emptiness check therefore reads
                    // adapter.getItems(), not the reply. For example, a refresh with data == null
                    // after 5 items were shown leaves those 5 items and shows content.
                    if (info.data != null && info.data.contentList != null) {
                        adapter.setData(info.data.contentList);
                    }
                    if (StringUtils.isEmpty(adapter.getItems())) {
                        showEmpty();
                    } else {
                        showContent();
                    }
                } else {
                    // The error page replaces the screen only while the first load is still
                    // showing the loading state. The notice with msg is shown on every failure,
                    // including during that first load.
                    if (getState() == STATE_LOADING) {
                        showError();
                    }
                    ActivityLauncher.showNotice(ResourceUseHelpListActivity.this, msg);
                }
            }
        }
    };
}
