package com.welvavan.ui.game.subarea;

import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.data.game.subarea.HotTopicList;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.utils.jsbridge.JsCallback;
import com.welvavan.utils.jsbridge.JsProcessor;
import com.welvavan.utils.jsbridge.factory.DefaultProcessorFactory;
import com.welvavan.utils.jsbridge.registry.ProcessorRegistry;

import java.util.ArrayList;

/**
 * The hot topics of a subarea module (PARAM_MODULE_ID, titled PARAM_TITLE): a cover picture and a
 * title each. A topic's callJump is an action code of the page bridge; tapping it runs that action
 * with the first callParam as its JSON data, as a page of the subarea would.
 */
public class HotTopicActivity extends HTBaseLoadingActivity {

    private final String requestTag = String.valueOf(System.currentTimeMillis());
    private final ArrayList<HotTopicList.HotTopicItem> topics = new ArrayList<>();
    private long moduleId;
    private BaseAdapter adapter;
    private SparseArray<JsProcessor> processors;

    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 4619)
        public void onHotTopics(String tag, HotTopicList info) {
            if (!requestTag.equals(tag)) {
                return;
            }
            if (info == null) {
                showError();
                return;
            }
            topics.clear();
            if (info.topicList != null) {
                topics.addAll(info.topicList);
            }
            adapter.notifyDataSetChanged();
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
        moduleId = getIntent().getLongExtra("PARAM_MODULE_ID", 0);
        setContentView(R.layout.activity_hot_topic_page);
        setTitleText(getIntent().getStringExtra("PARAM_TITLE"));
        final int coverHeight = (DensityUtils.getScreenWidth(this) - DensityUtils.dipToPx(this, 24)) * 9 / 25;
        ListView list = (ListView) findViewById(R.id.lv_hot_topic);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return topics.size();
            }

            @Override
            public Object getItem(int position) {
                return topics.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_topic_row, parent, false);
                    convertView.findViewById(R.id.iv_hot_topic_cover).getLayoutParams().height = coverHeight;
                }
                HotTopicList.HotTopicItem item = topics.get(position);
                PaintView cover = (PaintView) convertView.findViewById(R.id.iv_hot_topic_cover);
                cover.setRadius(DensityUtils.dipToPx(parent.getContext(), 4));
                if (item.coverImage != null) {
                    cover.setUri(Uri.parse(item.coverImage)).loadImage();
                }
                ((TextView) convertView.findViewById(R.id.tv_hot_topic_title)).setText(item.title);
                return convertView;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openTopic(topics.get(position));
            }
        });
        EventNotifyCenter.add(TopicEvents.class, callback);
        showLoading();
        load();
    }

    private void load() {
        TopicRequestManager.getInstance().requestHotTopicList(requestTag, moduleId);
    }

    private void openTopic(HotTopicList.HotTopicItem item) {
        if (processors == null) {
            processors = ProcessorRegistry.createProcessors(new DefaultProcessorFactory(this));
        }
        JsProcessor processor = processors.get(item.callJump);
        if (processor != null) {
            String data = item.callParam != null && !item.callParam.isEmpty() ? item.callParam.get(0) : "{}";
            processor.handle(data, new JsCallback(null, null));
        }
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
        if (processors != null) {
            for (int i = 0; i < processors.size(); i++) {
                if (processors.valueAt(i) != null) {
                    processors.valueAt(i).destroy();
                }
            }
        }
    }
}
