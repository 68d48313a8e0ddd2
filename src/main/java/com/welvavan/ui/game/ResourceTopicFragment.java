/*
 * Shows resource topics of one type as a paged, pull-to-refresh list, and opens a topic's detail
 * screen when an entry is tapped. loadTopics sends requests through ResourceRequester tagged with
 * this instance's requestTag. Results come back as message 581 to callbackHandler, which is
 * registered in onCreate and removed in onDestroy. topicPackage holds the merged pages, and its
 * start and more fields give the next load-more offset and whether a load-more is allowed. The
 * first load runs in onCreateView, or in lazyLoadData when lazy loading was requested through
 * newInstance.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.concurrent.atomic.AtomicInteger;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.app.R;
import com.welvavan.data.topic.TopicType;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.module.topic.ResourceTopicDetail;
import com.welvavan.module.topic.ResourceTopicPackage;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.game.ResourceTopicAdapter;
import com.welvavan.utils.LoadMoreScrollListener;

public class ResourceTopicFragment extends BaseLoadingFragment
{
    private static final int PAGE_SIZE = 20;
    /**
     * Argument key for the topic type; onCreate reads it back under the same spelling.
     */
    private static final String KEY_TOPIC_TYPE = "topic_tyep";
    //是否延迟加载
    private static final String KEY_OPEN_LAZY = "KEY_OPEN_LAZY";
    private static final String KEY_ENTER_FROM = "KEY_TOPIC_STAT_ENTER_FROM";
    private PullToRefreshListView listView;

    private ResourceTopicAdapter topicAdapter;
    private ResourceTopicPackage topicPackage;

    private String enterFrom;//统计入口来源

    private LoadMoreScrollListener scrollListener;

    private TopicType topicType = TopicType.GAME;
    //是否开启延迟加载
    private boolean openLazy = false;
    /**
     * Shared by all instances, so two fragments created in the same millisecond still get
     * different tags.
     */
    private static final AtomicInteger TAG_COUNTER = new AtomicInteger();
    /**
     * A per-instance tag of milliseconds plus a counter. Responses carry it back, so a fragment
     * ignores topic lists requested by other instances.
     */
    private String requestTag = String.valueOf(System.currentTimeMillis()) + "_" + TAG_COUNTER.incrementAndGet();


    private CallbackHandler callbackHandler = new CallbackHandler()
    {
        @EventNotifyCenter.MessageHandler(message = 581)
        public void onRecvTopics(String tag, boolean succ, ResourceTopicPackage info)
        {
            // Responses carrying another tag are ignored completely, including the refresh
            // indicator.
            if (requestTag.equals(tag))
            {
                listView.onRefreshComplete();
                if (succ && topicAdapter != null && info != null && info.isSucc())
                {
                    showContent();
                    scrollListener.reset();
                    // A response whose start is above PAGE_SIZE is appended, and any other
                    // replaces the package. With PAGE_SIZE 20, a start of 20 replaces and a start
                    // of 40 appends to the held topic list.
                    if (info.start > PAGE_SIZE)
                    {
                        topicPackage.start = info.start;
                        topicPackage.more = info.more;
                        topicPackage.topiclist.addAll(info.topiclist);
                    }
                    else
                    {
                        topicPackage = info;
                    }
                    topicAdapter.setTopics(topicPackage.topiclist);
                }
                else
                {
                    // While the initial loading state is still showing, the error page is shown,
                    // and its retry runs onRetry. Otherwise a notice appears and the current list
                    // stays.
                    scrollListener.showLoadError();
                    if (getState() == STATE_LOADING)
                    {
                        showError();
                    }
                    else
                    {
                        String s = info != null ? info.msg : "数据请求失败";
                        ActivityLauncher.showNotice(getActivity(), s + "，请下拉刷新重试");
                    }
                }
            }
        }
    };


    /**
     * The values go into the arguments bundle so that onCreate can read them back. The type is
     * stored as its int value and restored with TopicType.fromValue.
     */
    public static ResourceTopicFragment newInstance(TopicType topicType,String statEnterFrom, boolean isOpenLazyLoadData)
    {
        ResourceTopicFragment fragment = new ResourceTopicFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TOPIC_TYPE, topicType.value);
        bundle.putString(KEY_ENTER_FROM, statEnterFrom);
        bundle.putBoolean(KEY_OPEN_LAZY, isOpenLazyLoadData);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        topicType = TopicType.fromValue(getArguments().getInt(KEY_TOPIC_TYPE));
        enterFrom = getArguments().getString(KEY_ENTER_FROM);
        openLazy = getArguments().getBoolean(KEY_OPEN_LAZY, false);
        // Registered in onCreate, before onCreateView can send the first request.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventNotifyCenter.remove(callbackHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_resource_topic, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.game_listview);

        topicAdapter = new ResourceTopicAdapter(getActivity());
        topicAdapter.setOnTopicClickListener(new ResourceTopicAdapter.TopicClickListener()
        {
            @Override
            public void onTopicClick(ResourceTopicDetail topicDetail)
            {
                // Passes the tapped topic's id and title together with this fragment's type and
                // entry source.
                ActivityLauncher.openResourceTopicDetail(getContext(), topicDetail.topicid, topicDetail.topictitle, topicType,enterFrom);
                StatisticsManager.getInstance().trackEvent("click_game_page_tab_special_item_detail");
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                loadTopics(0);
            }
        });
        listView.setAdapter(topicAdapter);
        listView.getRefreshableView().setSelector(getResources().getDrawable(R.color.transparent));

        scrollListener = new LoadMoreScrollListener(listView.getRefreshableView());
        scrollListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                // The next offset is the start reported by the last merged response, or 0 if
                // nothing has loaded yet.
                final int start = topicPackage == null ? 0 : topicPackage.start;
                loadTopics(start);
            }

            @Override
            public boolean canLoadMore()
            {
                // Before any successful response there is no more-count, so the listener is reset
                // and load-more is refused.
                if (topicPackage == null)
                {
                    scrollListener.reset();
                    return false;
                }
                else
                {
                    return topicPackage.more > 0;
                }
            }
        });
        listView.setOnScrollListener(scrollListener);
        view.findViewById(R.id.tv_load).setVisibility(View.GONE);
        // In lazy mode the first request waits for lazyLoadData.
        if (!openLazy)
        {
            loadTopics(0);
        }

        // The loading state is set after the request is sent; the failure branch of the handler
        // checks it to choose between the error page and a notice.
        showLoading();
        setTitleBarVisible(false);
        return view;
    }

    @Override
    protected void lazyLoadData()
    {
        super.lazyLoadData();
        if (openLazy)
        {
            loadTopics(0);
        }
    }

    private void loadTopics(int start)
    {
        // Only GAME and TOOL send a request; any other type sends nothing.
        if (topicType == TopicType.GAME)
        {
            ResourceRequester.getInstance().requestResourceTopicsByType(requestTag, start, PAGE_SIZE);
        }
        else if (topicType == TopicType.TOOL)
        {
            ResourceRequester.getInstance().requestResourceTopicsDefault(requestTag, start, PAGE_SIZE);
        }
    }

    @Override
    protected void onRetry()
    {
        super.onRetry();
        // A retry always starts again from offset 0.
        loadTopics(0);
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder)
    {
        super.configureThemer(builder);
        // The adapter exists only after onCreateView, so before that no list skin setter is added.
        if (topicAdapter != null)
        {
            ListViewSkinSetter setter = new ListViewSkinSetter(listView.getRefreshableView());
            setter.bindAdapter(topicAdapter);
            builder.addSetter(setter);
        }
    }
}
