package com.welvavan.ui.itemadapter.profile.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.data.profile.edit.BeenPlace;

import java.util.ArrayList;
import java.util.List;

/**
 * Cities found by a search, one name a row; the row's item is the CityItem.
 */
public class CitySearchAdapter extends BaseAdapter {
    private final Context context;
    private final List<BeenPlace.CityItem> cities = new ArrayList<>();

    public CitySearchAdapter(Context context) {
        this.context = context;
    }

    /** clear: the page replaces the list; otherwise it is appended. */
    public void setData(List<BeenPlace.CityItem> data, boolean clear) {
        if (clear) {
            cities.clear();
        }
        if (data != null) {
            cities.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clearList() {
        cities.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return cities.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(cities.get(position).name);
        return view;
    }
}
