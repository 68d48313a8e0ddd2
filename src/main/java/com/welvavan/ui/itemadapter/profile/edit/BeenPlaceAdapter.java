package com.welvavan.ui.itemadapter.profile.edit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;

/**
 * Places the user has been to, as tags; tapping one asks to remove it.
 */
public class BeenPlaceAdapter extends BaseAdapter {
    public interface OnRemoveListener {
        void onRemove(int position, String title);
    }

    private final Context context;
    private final List<String> places = new ArrayList<>();
    private OnRemoveListener removeListener;

    public BeenPlaceAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String> data, boolean clear) {
        List<String> copy = data == null ? null : new ArrayList<>(data);
        if (clear) {
            places.clear();
        }
        if (copy != null) {
            places.addAll(copy);
        }
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        if (position >= 0 && position < places.size()) {
            places.remove(position);
            notifyDataSetChanged();
        }
    }

    public void setOnRemoveListener(OnRemoveListener listener) {
        removeListener = listener;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Object getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView view = TagViews.create(context, places.get(position) + "  ×");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (removeListener != null) {
                    removeListener.onRemove(position, places.get(position));
                }
            }
        });
        return view;
    }
}
