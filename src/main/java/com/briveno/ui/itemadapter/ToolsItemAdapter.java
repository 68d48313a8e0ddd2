package com.briveno.ui.itemadapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * 专题列表: the articles of a special.
 */
public class ToolsItemAdapter extends ArticleItemAdapter {

	public ToolsItemAdapter(Context context, ArrayList<Object> objects) {
		super(context, objects);
	}
}
