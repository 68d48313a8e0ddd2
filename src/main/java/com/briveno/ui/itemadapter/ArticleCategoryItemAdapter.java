package com.briveno.ui.itemadapter;

import android.content.Context;

import com.briveno.api.data.article.ArticleCategory;

import java.util.ArrayList;

/**
 * 文章分类列表
 */
public class ArticleCategoryItemAdapter extends SimpleItemAdapter {

	public ArticleCategoryItemAdapter(Context context, ArrayList<Object> objects) {
		super(context);
		setList(objects);
	}

	@Override
	protected String getTitle(Object item) {
		return ((ArticleCategory) item).getTitle();
	}

	@Override
	protected String getIcon(Object item) {
		return ((ArticleCategory) item).getIcon();
	}

	@Override
	protected CharSequence getText(Object item) {
		return null;
	}
}
