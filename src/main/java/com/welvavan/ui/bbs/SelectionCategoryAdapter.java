package com.welvavan.ui.bbs;

import android.content.Context;

import com.welvavan.data.topic.TopicItem;
import com.welvavan.ui.itemadapter.topic.TopicSearchWifiAdapter;

import java.util.List;

/**
 * Rows of the selection (picked topics) lists: the home selection tab and a selection category.
 * They look like topic search rows with pictures and no keyword highlight. Callers pass the
 * whole list they hold each time, so both setters replace the rows when clear is true.
 */
public class SelectionCategoryAdapter extends TopicSearchWifiAdapter {

    public SelectionCategoryAdapter(Context context) {
        super(context);
    }

    public void setData(List<TopicItem> items, boolean clear) {
        refreshData(items, clear);
    }

    public void addData(List<TopicItem> items, boolean clear) {
        refreshData(items, clear);
    }
}
