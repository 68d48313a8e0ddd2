/*
 * Shows the reading history as simple topic rows, reloading it from ReadHistoryManager on every
 * onResume and passing in the ID of the last topic reported deleted. A callback registered with
 * EventNotifyCenter in onCreate and removed in onDestroy records that ID whenever its message 1041
 * handler fires. The title bar's right button clears the whole history after confirmation, and
 * tapping a row opens the topic detail for result. The clear button and the empty tip always show
 * opposite visibility, set according to whether any rows remain.
 */
package com.welvavan.ui.profile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.skin.theme.setter.ListViewSkinSetter;
import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.data.topic.SimpleTopicItem;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.TopicEvents;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.topic.SimpleTopicItemAdapter;
import com.welvavan.utils.ReadHistoryManager;
import com.welvavan.utils.TopicAdapterFactory;
import com.welvavan.ActivityLauncher;

import java.util.ArrayList;

/**
 * 浏览记录的activity
 */
public class ProfileReadTopicListActivity extends HTBaseActivity{
    private Activity activity;
    private ListView listView;

    /**
     * Starts empty only so the adapter can be created in onCreate. onResume replaces it with the
     * loaded history.
     */
    private ArrayList topicList = new ArrayList();
    private SimpleTopicItemAdapter topicAdapter;

    /**
     * Passed as the source type when opening a topic from this list.
     */
    private final int sourceType = 1;
    /**
     * Stays 0 until a deletion event arrives, and is passed to loadHistory on each resume.
     */
    private long lastDeletedPostId = 0;//帖子被删除时记录其ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_readtopic_list);
        // Registered here and removed in onDestroy, so deletion events arriving while a topic
        // detail screen is on top are still recorded.
        EventNotifyCenter.add(TopicEvents.class, topicDeleteCallback);

        downloadLayout.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);
        rightButton.setText("清空");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(clearClickListener);
        setTitleText("浏览历史");
        listView = (ListView)findViewById(R.id.list);

        topicAdapter = (SimpleTopicItemAdapter) TopicAdapterFactory.createSimpleTopicAdapter(this,topicList);
        listView.setAdapter(topicAdapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getInstance() is called before the static loadHistory, and its return value is not used.
        ReadHistoryManager.getInstance();
        topicList = (ArrayList) ReadHistoryManager.loadHistory(lastDeletedPostId);
        topicAdapter.setData(topicList);

        // With no rows there is nothing to clear, so the clear button is hidden and the empty tip
        // shown instead.
        if (topicAdapter.getCount() == 0) {
            rightButton.setVisibility(View.GONE);
            findViewById(R.id.tv_no_resource_tip).setVisibility(View.VISIBLE);
        }else{
            rightButton.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_no_resource_tip).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(topicDeleteCallback);
    }

    /**
     * 清空的监听
     *
     */
    private View.OnClickListener clearClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            showClearConfirmDialog("您确定要清空所有浏览历史吗？");
            StatisticsManager.getInstance().trackEvent("click_browsing_history_clear");
        }
    };

    /**
     * 显示清空的选择框
     *
     * @param msg
     */
    public void showClearConfirmDialog(String msg) {
        final Dialog dialog = new Dialog(this, ThemeUtils.getDialogTheme());
        View layout = LayoutInflater.from(this).inflate(R.layout.include_dialog_two, null);
        TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
        tv_msg.setText(msg);
        // Not cancelable, so only the cancel and confirm buttons close it.
        dialog.setCancelable(false);
        dialog.setContentView(layout);

        if (!isFinishing()) {
            dialog.show();
        }

        layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        layout.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Clears the stored history, then gives the adapter a new empty list. The
                // topicList field is left as it was until the next onResume reloads it.
                ReadHistoryManager.getInstance().clearHistory();
                topicAdapter.setData(new ArrayList<SimpleTopicItem>());
                rightButton.setVisibility(View.GONE);
                findViewById(R.id.tv_no_resource_tip).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 设置item的监听;点击跳转到对应item 的回贴页面
     *
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            ListView listview = (ListView) parent;
            SimpleTopicItem data = (SimpleTopicItem) listview.getItemAtPosition(position);
            if (data != null) {
                // Opened for result, with the row's own post ID and video flag.
                ActivityLauncher.openTopicDetailForResult(activity, data.postID, sourceType, data.isVideoTopic);
                StatisticsManager.getInstance().trackEvent("click_browsing_history_topic_item");

            }
        }
    };

    private CallbackHandler topicDeleteCallback = new CallbackHandler(){

        @EventNotifyCenter.MessageHandler(message = 1041)
        public void onRecvTopicDeleted(long postId) {
            // Only the most recent deleted ID is kept. A later event overwrites an earlier one.
            lastDeletedPostId = postId;//要删的文章ID
        }

    };

    @Override
    protected void configureTheme(ThemeBuilder builder) {
        // The list skin setter is added only when the adapter exists. The background and the empty
        // tip's color and drawable are themed in every case.
        super.configureTheme(builder);
        if (topicAdapter != null) {
            ListViewSkinSetter setter = new ListViewSkinSetter(listView);
            setter.bindAdapter(topicAdapter);
            builder.addSetter(setter);
        }
        builder.backgroundColor(android.R.id.content, R.attr.normalBackgroundNew).textColor(R.id.tv_no_resource_tip, R.attr.textColorTertiaryNew)
                .compoundDrawable(R.id.tv_no_resource_tip, R.attr.drawable_browse_record_list_empty, 0);
    }

}
