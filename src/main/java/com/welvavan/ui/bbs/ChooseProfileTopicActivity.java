package com.welvavan.ui.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvavan.data.UserManager;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseLoadingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of the user's own topics to link in a post; the chosen topic goes back to the starter
 * as "EXTRA_CURRENT_SELECTED". Topics come 20 at a time from a cursor.
 */
public class ChooseProfileTopicActivity extends HTBaseLoadingActivity {
    private static final int PAGE_SIZE = 20;

    private final String requestTag = String.valueOf(System.currentTimeMillis());
    private final List<TopicItem> topics = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private long userId;
    private String start = "0";
    private boolean more;
    private boolean loading;

    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 609)
        public void onTopicList(boolean succ, String requestStart, BbsTopic info, long user, String tag) {
            if (user != userId || !requestTag.equals(tag)) {
                return;
            }
            loading = false;
            if (!succ || info == null || !info.isSucc()) {
                if (topics.isEmpty()) {
                    showError();
                }
                return;
            }
            if ("0".equals(requestStart)) {
                topics.clear();
                adapter.clear();
            }
            start = info.start;
            more = info.more > 0;
            for (TopicItem item : info.posts) {
                topics.add(item);
                adapter.add(item.getTitle());
            }
            if (topics.isEmpty()) {
                showEmpty();
            } else {
                showContent();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = UserManager.getInstance().getUserid();
        setContentView(R.layout.activity_choose_profile_topic_page);
        setTitleText("选择我的帖子");
        ListView listView = (ListView) findViewById(R.id.lv_choose_profile_topic);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("EXTRA_CURRENT_SELECTED", (android.os.Parcelable) topics.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (more && !loading && total > 0 && first + visible >= total) {
                    load(start);
                }
            }
        });
        EventNotifyCenter.add(TopicEvents.class, callback);
        showLoading();
        load("0");
    }

    private void load(String from) {
        loading = true;
        ProfileApi.getInstance().requestUserPosts(from, PAGE_SIZE, userId, requestTag);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        load("0");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
    }
}
