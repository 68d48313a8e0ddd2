package com.briveno.api.data.index;

import com.welvavan.data.JsonParcels;
import com.welvavan.data.topic.TopicItem;

import org.json.JSONObject;

/**
 * 首页条目: its type (1 = a topic) and the topic.
 */
public class HomePageItem {

	private int type;
	private TopicItem post;

	public HomePageItem(JSONObject json) {
		JsonParcels.fill(this, json.toString());
	}

	public int getType() {
		return type;
	}

	public TopicItem getTopicItem() {
		return post;
	}
}
