package com.briveno.ui.itemadapter;

import android.content.Context;

import com.briveno.api.data.index.HomePageItem;
import com.welvavan.data.topic.TopicItem;

import java.util.ArrayList;

/**
 * 首页列表: its topics, shown as in the topic lists.
 */
public class HomeItemAdapter extends TopicItemAdapter {

	public HomeItemAdapter(Context context) {
		super(context, new ArrayList<Object>());
	}

	@Override
	protected TopicItem getTopic(Object item) {
		TopicItem topic = ((HomePageItem) item).getTopicItem();
		return topic != null ? topic : new TopicItem();
	}
}
