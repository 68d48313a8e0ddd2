package com.welvavan.ui.itemadapter.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Topics read before, one title a row (video topics marked); the row's item is the SimpleTopicItem.
 */
public class SimpleTopicItemAdapter extends BaseAdapter implements GameItemListener {
    private final Context context;
    private List<?> items;

    public SimpleTopicItemAdapter(Context context, List<?> items) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<>();
    }

    public void setData(List<?> data) {
        items = data != null ? data : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        Object item = items.get(position);
        String text = String.valueOf(item);
        if (item instanceof com.welvavan.data.topic.SimpleTopicItem) {
            com.welvavan.data.topic.SimpleTopicItem topic = (com.welvavan.data.topic.SimpleTopicItem) item;
            text = (topic.isVideoTopic ? "[视频] " : "") + (topic.title == null ? "" : topic.title);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(text);
        return view;
    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
        setter.textColor(android.R.id.text1, android.R.attr.textColorPrimary);
    }
}
