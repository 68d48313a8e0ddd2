package com.briveno.ui.itemadapter;

import android.content.Context;

import com.briveno.api.data.article.Article;

import java.util.ArrayList;

/**
 * 文章列表: title, icon and summary.
 */
public class ArticleItemAdapter extends SimpleItemAdapter {

	public ArticleItemAdapter(Context context, ArrayList<Object> objects) {
		super(context);
		setList(objects);
	}

	@Override
	protected String getTitle(Object item) {
		return ((Article) item).getTitle();
	}

	@Override
	protected String getIcon(Object item) {
		return ((Article) item).getIcon();
	}

	@Override
	protected CharSequence getText(Object item) {
		return ((Article) item).getDesc();
	}
}
