/*
 * Abstract BaseAdapter base that keeps News rows in a protected list for subclasses to render and
 * lets callers append or replace them.
 */
package com.welvavan.ui.itemadapter.news;

import android.widget.BaseAdapter;

import com.welvavan.module.news.News;

import java.util.ArrayList;
import java.util.List;

public abstract class NewListAdapter extends BaseAdapter {
    protected List<News> newsList = new ArrayList<>();

    /**
     * 追加数据，isNeesClean为true时先清空原有列表
     */
    public void updateData(ArrayList<News> data, boolean isNeesClean) {
        if (isNeesClean) {
            newsList.clear();
        }
        // Adding first and then calling notifyDataSetChanged makes the attached list redraw with
        // the new rows.
        newsList.addAll(data);
        notifyDataSetChanged();
    }
}
