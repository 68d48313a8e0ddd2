/*
 * Abstract base owning the shared newsList that NewsDefaultItemAdapter and NewsDigestItemAdapter
 * replace in their constructors and read in getView.
 */
package com.welvavan.ui.itemadapter.news;

import android.widget.BaseAdapter;

import com.welvavan.module.news.News;

import java.util.ArrayList;
import java.util.List;

public abstract class NewsListAdapter extends BaseAdapter {
    protected List<News> newsList = new ArrayList<News>();

    /**
     * 追加数据，isNeesClean为true时先清空原有列表
     */
    public void updateData(ArrayList<News> data, boolean isNeesClean) {
        if (isNeesClean) {
            newsList.clear();
        }
        newsList.addAll(data);
        // Adding first and then notifying lets the attached list redraw with the new rows.
        notifyDataSetChanged();
    }
}
