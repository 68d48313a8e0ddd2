package com.welvavan.module.topic;

import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.module.StringBaseMoreInfo;

import java.util.ArrayList;

/**
 * 版块的帖子列表和版块信息
 */
public class TopicList extends StringBaseMoreInfo
{
	public ArrayList<TopicItem> posts = new ArrayList<>();
	public TopicCategory category;
}
