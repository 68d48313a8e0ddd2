package com.briveno.ui.itemadapter;

import android.content.Context;

import com.welvavan.data.category.TopicCategory;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 话题分类列表: title, icon, heat and topic count.
 */
public class ClassItemAdapter extends SimpleItemAdapter {

	public ClassItemAdapter(Context context, ArrayList<Object> objects) {
		super(context);
		setList(objects);
	}

	@Override
	protected String getTitle(Object item) {
		return ((TopicCategory) item).getTitle();
	}

	@Override
	protected String getIcon(Object item) {
		return ((TopicCategory) item).getIcon();
	}

	@Override
	protected CharSequence getText(Object item) {
		TopicCategory category = (TopicCategory) item;
		return String.format(Locale.getDefault(), "热度 %d | 话题 %d", category.getViewCount(), category.getPostCount());
	}
}
