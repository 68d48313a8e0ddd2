package com.welvavan.ui.itemadapter.profile.edit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welvavan.module.profile.UserTagItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags of one tag group, as tags; FlowTagLayout marks and toggles the selected ones.
 */
public class UserTagAdapter extends BaseAdapter {
    private final Context context;
    private final List<UserTagItem> tags = new ArrayList<>();

    public UserTagAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<UserTagItem> data, boolean clear) {
        if (clear) {
            tags.clear();
        }
        if (data != null) {
            tags.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return tags.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return TagViews.create(context, tags.get(position).title);
    }
}
