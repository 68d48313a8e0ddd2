package com.welvavan.ui.bbs;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.data.TagInfo;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.http.post.PostMoveRequest;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.module.topic.BbsClass;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A moderator moves a topic (the "topic" extra) to another forum and tag: the forums are listed
 * first, then the chosen forum's tags; the move is confirmed with RESULT_OK.
 */
public class MoveTopicActivity extends HTBaseLoadingActivity {
    private TopicItem topic;
    private final List<TopicCategory> categories = new ArrayList<>();
    private TopicCategory chosenCategory;
    private ArrayAdapter<String> adapter;
    private TextView tipText;

    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 529)
        public void onCategories(boolean succ, BbsClass info) {
            if (!succ || info == null || StringUtils.isEmptyList(info.categories)) {
                showError();
                return;
            }
            categories.clear();
            categories.addAll(info.categories);
            showCategories();
            showContent();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topic = (TopicItem) getIntent().getSerializableExtra("topic");
        if (topic == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_move_topic_page);
        setTitleText("移动帖子");
        tipText = (TextView) findViewById(R.id.tv_move_tip);
        ListView listView = (ListView) findViewById(R.id.lv_move_target);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (chosenCategory == null) {
                    chooseCategory(categories.get(position));
                } else {
                    move(chosenCategory.tags.get(position).getID());
                }
            }
        });
        EventNotifyCenter.add(TopicEvents.class, callback);
        showLoading();
        ResourceRequester.getInstance().requestBbsCategories(0, 0);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        ResourceRequester.getInstance().requestBbsCategories(0, 0);
    }

    private void showCategories() {
        chosenCategory = null;
        tipText.setText("选择要移动到的版块");
        adapter.clear();
        for (TopicCategory category : categories) {
            adapter.add(category.getTitle());
        }
    }

    private void chooseCategory(TopicCategory category) {
        if (StringUtils.isEmptyList(category.tags)) {
            chosenCategory = category;
            move(0);
            chosenCategory = null;
            return;
        }
        chosenCategory = category;
        tipText.setText("选择“" + category.getTitle() + "”中的标签");
        adapter.clear();
        for (TagInfo tag : category.tags) {
            adapter.add(tag.getName());
        }
    }

    private void move(long tagId) {
        PostMoveRequest request = new PostMoveRequest();
        request.setPostId(topic.getPostID());
        request.setCategoryId(chosenCategory.getCategoryID());
        request.setTagId(tagId);
        request.setCallback(this);
        request.execute();
    }

    @Override
    public void onSuccess(ResponseData response) {
        super.onSuccess(response);
        if (response.getStatus() == 1) {
            ToastUtil.showShortToast("移动成功");
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.showShortToast(StringUtils.isNotEmpty(response.getMsg()) ? response.getMsg() : "移动失败，请重试");
        }
    }

    @Override
    public void onBackPressed() {
        // From the tags, back returns to the forums.
        if (chosenCategory != null) {
            showCategories();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
    }
}
