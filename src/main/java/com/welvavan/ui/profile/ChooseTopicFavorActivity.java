/*
 * Shows a paged list of topics for one group (groupId from the Intent), lets the user pick one,
 * and returns it to the caller as the activity result. onCreate registers the callback with
 * EventNotifyCenter and then asks ProfileApi for the first page, with start "0". The message 615
 * handler either replaces or appends topics.posts and moves the start cursor, then refreshes the
 * adapter, which was built over that same posts list. The scroll listener fetches further pages
 * while topics.more is above zero. A tap returns the tapped item under EXTRA_CURRENT_SELECTED with
 * RESULT_OK.
 */
package com.welvavan.ui.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.profile.TopicFavorAbsItemAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.TopicAdapterFactory;

import java.util.ArrayList;

public class ChooseTopicFavorActivity extends HTBaseLoadingActivity {

    /**
     * The same page size is sent for the first page and for every later page.
     */
    private static final int PAGE_SIZE = 20;

    public static final String CHOOSE_POST_GROUP_ID = "CHOOSE_POST_GROUP_ID";
    public static final String CHOOSE_POST_GROUP_TITLE = "CHOOSE_POST_GROUP_TITLE";
    public static final int REQUEST_CHOOSE_TOPIC = 5444;
    public static final String EXTRA_CURRENT_SELECTED = "EXTRA_CURRENT_SELECTED";

    private long userId; // the current user's id
    private PullToRefreshListView listView;
    private TopicFavorAbsItemAdapter adapter;

    /**
     * Holds the paging cursor (start), the more flag and the posts list given to the adapter. The
     * handler changes this object in place and never replaces it, so the adapter and this object
     * keep sharing one list.
     */
    private BbsTopic topics = new BbsTopic();
    private TextView emptyTipView;
    protected LoadMoreScrollListener loadMoreListener;

    private long groupId;
    private String groupTitle;
    /**
     * Set once in onCreate from the creation time and sent with every request. The handler drops
     * events carrying any other tag, so two open instances don't take each other's pages.
     */
    private String mTag;

    @SuppressLint("HandlerLeak")
    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 615)
        public void onRecvFavorTopicList(boolean succ, String start, BbsTopic info, long userId, String tag) {
            // Responses for another user id or another tag are ignored entirely, without even
            // stopping the refresh indicator.
            if (userId != ChooseTopicFavorActivity.this.userId || !tag.equals(mTag))
                return;

            // Ends the refresh indicator on both the success path and the failure path.
            listView.onRefreshComplete();
            // Counts as success only if all four checks pass: the succ flag, an existing adapter,
            // a non-null info, and info.isSucc().
            if (succ && adapter != null && info != null && info.isSucc()) {
                showContent();
                // Re-arms the load-more listener so the next scroll to the bottom can fire another
                // request.
                loadMoreListener.reset();
                // The start cursor from the response becomes the start of the next loadMoreTopics
                // call.
                topics.start = info.start;
                topics.more = info.more;
                // Any start other than null or "0" marks a later page, which is appended. For
                // example, a reply to start "20" adds its posts after the existing rows, while a
                // reply to "0" replaces them.
                if (start != null && !start.equals("0")) {
                    topics.posts.addAll(info.posts);
                } else {
                    // Clearing and refilling in place keeps the list reference the adapter was
                    // built with.
                    topics.posts.clear();
                    topics.posts.addAll(info.posts);
                    // The empty hint shows only when the first page is empty and the server
                    // reports no more pages.
                    if (StringUtils.isEmptyList(topics.posts) && topics.more == 0) {
                        emptyTipView.setVisibility(View.VISIBLE);
                        Drawable drawable = ThemeUtils.getAttrDrawable(ChooseTopicFavorActivity.this,
                                R.attr.drawable_no_favor_info);
                        emptyTipView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                        emptyTipView.setText(R.string.my_topic_favor_list_empty);
                    } else {
                        emptyTipView.setVisibility(View.GONE);
                    }
                }

                adapter.notifyDataSetChanged();
            } else {
                // In base state 0 the whole screen shows the error view, and onRetry reloads it.
                // In any other state the loaded rows stay, the footer shows the error, and a
                // notice shows info.msg or a generic message when info is null.
                if (getState() == 0) {
                    showError();
                } else {
                    loadMoreListener.showLoadError();
                    String msg = info == null
                            ? getResources().getString(R.string.loading_failed_please_retry)
                            : info.msg;
                    ActivityLauncher.showNotice(ChooseTopicFavorActivity.this, msg);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_topic_favor);
        // Both values must be set before reload, because the request and the handler's filter both
        // use them.
        userId = UserManager.getInstance().getUserid();
        mTag = String.valueOf(System.currentTimeMillis());
        // Registered before reload() is called, so the handler is already listening when the first
        // response arrives.
        EventNotifyCenter.add(TopicEvents.class, callback);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives groupId 0.
            groupId = intent.getLongExtra(CHOOSE_POST_GROUP_ID, 0);
            groupTitle = intent.getStringExtra(CHOOSE_POST_GROUP_TITLE);
        }
        // Caps the back button text at 9 ems and cuts off long text with an ellipsis at the end.
        backButton.setMaxEms(9);
        backButton.setEllipsize(TextUtils.TruncateAt.END);
        setTitleText(groupTitle);
        initViews();
        showLoading();
        reload();
    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.list);
        emptyTipView = (TextView) findViewById(R.id.tv_no_resource_tip);
        initListView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so this destroyed activity no longer receives topic events.
        EventNotifyCenter.remove(callback);
    }

    private void initListView() {
        // The adapter is given topics.posts directly, so changes the handler makes to that list
        // appear after notifyDataSetChanged.
        adapter = TopicAdapterFactory.createFavorAdapter(this, (ArrayList) topics.posts, false);
        listView.setAdapter(adapter);
        // Pull-to-refresh is off; new data comes only from the first load and from load-more.
        listView.setPullToRefreshEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one for the header row that the pull-to-refresh list places above the
                // items, so tapped position 1 maps to posts index 0.
                TopicItem data = topics.posts.get(position - 1);
                // An item in state 2 is not returned; a notice appears and the screen stays open.
                if (data.getState() == 2) {
                    ActivityLauncher.showNotice(ChooseTopicFavorActivity.this, "该内容已失效");
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(EXTRA_CURRENT_SELECTED, data);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        loadMoreListener = new LoadMoreScrollListener(listView.getRefreshableView());
        loadMoreListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreTopics();
            }

            @Override
            public boolean canLoadMore() {
                // Load-more is allowed only while the last response reported more above zero. With
                // no data object it resets the listener and returns false.
                boolean hasmore = false;
                if (topics == null) {
                    loadMoreListener.reset();
                } else if (topics.more > 0) {
                    hasmore = true;
                }
                return hasmore;
            }
        });
        listView.setOnScrollListener(loadMoreListener);
    }

    private void loadMoreTopics() {
        // Continues from the start cursor saved by the last successful response.
        ProfileApi.getInstance().requestGroupTopics(topics.start, PAGE_SIZE, userId, groupId, mTag);
    }

    private void reload() {
        // Start "0" is the value the handler treats as a first page, so the list is replaced
        // rather than appended to.
        ProfileApi.getInstance().requestGroupTopics("0", PAGE_SIZE, userId, groupId, mTag);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        reload();
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);
        // The list skin setter is added only once the adapter exists, and the adapter is cast to
        // GameItemListener for binding.
        if (adapter != null) {
            ListViewSkinSetter setter = new ListViewSkinSetter(listView.getRefreshableView());
            setter.bindAdapter((GameItemListener) adapter);
            builder.addSetter(setter);
        }

        builder.textColor(R.id.tv_no_resource_tip, android.R.attr.textColorTertiary)
                .compoundDrawable(R.id.tv_no_resource_tip, R.attr.drawable_no_favor_info, 0)
                .background(R.id.tv_cancel_favor, R.attr.bg_topic_favor_footer_text)
                .background(R.id.rly_topic_footer, R.attr.bg_topic_favor_footer);
    }

}
