/*
 * Lists one user's topics in a pull-to-refresh list with paging. Requests go through
 * ProfileApi.requestUserPosts with a start cursor, a page size of 20, the user id and an instance
 * tag; replies come back as message 609 through EventNotifyCenter and are used only when both the
 * user id and the tag match. topicData holds the posts given to the adapter plus the start cursor
 * and more count from the last accepted reply. A start of "0" replaces the posts and any other
 * start appends to them. The callback is registered in onCreateView and removed in onDestroyView,
 * and a second handler drops posts on deletion events.
 */
package com.welvavan.ui.profile;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.data.UserManager;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.resources.R;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.TopicAdapterFactory;
import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.ArrayList;

public class ProfileTopicFragment extends BaseLoadingFragment {

    private static final String argUserIdKey = "ARG_USER_ID";
    /**
     * Items asked for per request, both on reload and when loading more.
     */
    private static final int PAGE_SIZE = 20;

    private PullToRefreshListView pullListView;
    private View mContent;
    private BaseAdapter adapter;
    protected LoadMoreScrollListener loadMoreHelper;
    private long userId;
    /**
     * initListView casts posts to ArrayList, so it must stay an ArrayList or the cast throws.
     */
    private BbsTopic topicData = new BbsTopic();
    /**
     * The creation time in milliseconds, sent with every request and checked on every reply, so
     * replies for the same user requested by another instance are ignored.
     */
    private String mTag;
    private TextView emptyTipView;

    public static ProfileTopicFragment newInstance(long userId) {
        ProfileTopicFragment fragment = new ProfileTopicFragment();
        Bundle args = new Bundle();
        args.putLong(argUserIdKey, userId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getLong(argUserIdKey);
            if(userId!=UserManager.getInstance().getUserid()){
                // This event is sent only when the listed user is not the signed-in user.
                StatisticsManager.getInstance().sendEvent("click_personal_topic_tab_passed");
            }
        }
        mTag = String.valueOf(System.currentTimeMillis());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContent = inflater.inflate(R.layout.include_default_pulllist, container, false);
        pullListView = (PullToRefreshListView) mContent.findViewById(R.id.list);
        emptyTipView = (TextView) mContent.findViewById(R.id.tv_no_resource_tip);
        initEmptyView();
        initListView();
        EventNotifyCenter.add(TopicEvents.class, topicCallback);
        // The first reply decides between the content and the full-page error.
        showLoading();
        reload();

        setTitleBarVisible(false);
        return mContent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops replies from reaching the list after its view is gone.
        EventNotifyCenter.remove(topicCallback);
    }

    private void initEmptyView(){

        Drawable drawable = ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawable_topic_list_empty);
        emptyTipView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        // The empty-list text differs for the signed-in user's own topics and another user's
        // topics.
        if(userId == UserManager.getInstance().getUserid()){
            emptyTipView.setText(R.string.my_topic_list_empty);
        }else{
            emptyTipView.setText(R.string.ta_topic_list_empty);
        }
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler topicCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 609)
        public void onRecvTopicList(boolean succ, String start, BbsTopic info, long userID, String tag) {
            // A reply for another user or carrying another tag is ignored entirely, spinner
            // included.
            if (userID == userId && tag.equals(mTag)) {
                // The pull spinner stops for every matching reply, whether it succeeded or failed.
                pullListView.onRefreshComplete();
                // Any of a failed call, a missing adapter, a null body or a body reporting failure
                // counts as an error.
                if (!succ || adapter == null || info == null || !info.isSucc()) {
                    // When getState() returns 0 the full-page error is shown; otherwise the
                    // load-more row shows an error and a notice carries info.msg, or a generic
                    // string when info is null.
                    if (getState() == 0) {
                        showError();
                    } else {
                        loadMoreHelper.showLoadError();
                        String msg = info == null ? getResources().getString(R.string.loading_failed_please_retry) : info.msg;
                        ActivityLauncher.showNotice(getActivity(), msg);
                    }
                } else {
                    showContent();
                    loadMoreHelper.reset();

                    topicData.start = info.start;
                    topicData.more = info.more;
                    // A null or "0" start replaces the list and any other start appends: reload
                    // sends "0" and clears, while loadMoreTopics sends the previous reply's start
                    // and adds the next page after it.
                    if (start != null && !start.equals("0")) {
                        topicData.posts.addAll(info.posts);
                    } else {
                        topicData.posts.clear();
                        topicData.posts.addAll(info.posts);
                    }
                    adapter.notifyDataSetChanged();
                    // The empty tip follows the adapter count after each successful reply.
                    if(adapter.getCount()==0){
                        emptyTipView.setVisibility(View.VISIBLE);
                    }else {
                        emptyTipView.setVisibility(View.GONE);
                    }
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1041)
        public void onRecvTopicDeleted(long postID){
            // Only the first post whose ID matches is removed; an empty list or an unknown ID
            // leaves everything unchanged.
            if(!StringUtils.isEmpty(topicData.posts)){
                TopicItem itemData=null;
                for (TopicItem topicItem : topicData.posts) {
                    if(postID==topicItem.getPostID()){
                        itemData=topicItem;
                        break;
                    }
                }
                if(itemData!=null){
                    topicData.posts.remove(itemData);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private void initListView() {
        adapter = TopicAdapterFactory.createAdapter(getActivity(),(ArrayList<TopicItem>) topicData.posts);
        pullListView.setAdapter(adapter);
        pullListView.getRefreshableView().setSelector(R.color.transparent);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopicItem data = (TopicItem) parent.getAdapter().getItem(position);
                if (data != null) {
                    // The category title is copied into the category name before the detail screen
                    // opens.
                    if(data.getCategory()!=null) {
                        data.setCategoryName(data.getCategory().getTitle());
                    }
                    boolean isVideoTopic = false;
                    // A topic with a non-empty voice field is opened as a video topic.
                    if (!StringUtils.isEmpty(data.getVoice())) {
                        isVideoTopic = true;
                    }
                    ActivityLauncher.openTopicDetail(getActivity(), data.getPostID(), isVideoTopic);
                    // The category ID is reported when a category exists and 0 otherwise.
                    if (data != null && data.getCategory() != null) {
                        StatisticsManager.getInstance().sendCategoryClick(data.getCategory().getCategoryID());
                    } else {
                        StatisticsManager.getInstance().sendCategoryClick(0L);
                    }
                    StatisticsManager.getInstance().sendEvent("click_personal_topic_item");
                }
            }
        });

        loadMoreHelper = new LoadMoreScrollListener(pullListView.getRefreshableView());
        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreTopics();
            }

            @Override
            public boolean canLoadMore() {
                // Paging goes on while the last reply's more count is above zero.
                if (topicData == null) {
                    loadMoreHelper.reset();
                    return false;
                }
                return topicData.more > 0;
            }
        });

        pullListView.setOnScrollListener(loadMoreHelper);
    }

    private void loadMoreTopics(){
        // Continues from the cursor stored by the last successful reply.
        ProfileApi.getInstance().requestUserPosts(topicData.start, PAGE_SIZE, userId, mTag);
    }

    private void reload(){
        // Always starts from "0", so the reply replaces the whole list.
        ProfileApi.getInstance().requestUserPosts("0", PAGE_SIZE, userId, mTag);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        reload();
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder themer) {
        super.configureThemer(themer);
        // The skin setter is added only when the adapter also implements GameItemListener.
        if (adapter != null && adapter instanceof GameItemListener) {
            ListViewSkinSetter setter = new ListViewSkinSetter(pullListView.getRefreshableView());
            setter.setGameItemListener((GameItemListener) adapter);
            themer.addSetter(setter);
        }
        themer.textColor(R.id.tv_no_resource_tip, R.attr.textColorTertiaryNew).
                textDrawable(R.id.tv_no_resource_tip,R.attr.drawable_topic_list_empty,0);
    }

    @Override
    protected void onThemeApplied(int newTheme) {
        super.onThemeApplied(newTheme);
        // Redraws the rows so they take the new theme's colors.
        adapter.notifyDataSetChanged();

    }
}
