package com.briveno.ui.itemadapter;

import android.content.Context;

import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 话题列表: title, first image, author and comment count.
 */
public class TopicItemAdapter extends SimpleItemAdapter {

	public TopicItemAdapter(Context context, ArrayList<Object> objects) {
		super(context);
		setList(objects);
	}

	protected TopicItem getTopic(Object item) {
		return (TopicItem) item;
	}

	@Override
	protected String getTitle(Object item) {
		return getTopic(item).getTitle();
	}

	@Override
	protected String getIcon(Object item) {
		TopicItem topic = getTopic(item);
		return topic.getImages().isEmpty() ? null : topic.getImages().get(0);
	}

	@Override
	protected CharSequence getText(Object item) {
		TopicItem topic = getTopic(item);
		String nick = topic.getUserInfo() == null ? "" : StringUtils.getLimitString(topic.getUserInfo().getNick(), 8);
		return String.format(Locale.getDefault(), "%s  评论 %d", nick, topic.getCommentCount());
	}
}
