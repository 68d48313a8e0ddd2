package com.welvavan.ui.itemadapter.profile.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.data.profile.edit.SearchSchool;

import java.util.ArrayList;
import java.util.List;

/**
 * Schools found by a search, one name a row; the row's item is the SchoolItem.
 */
public class SchoolSearchAdapter extends BaseAdapter {
    private final Context context;
    private final List<SearchSchool.SchoolItem> schools = new ArrayList<>();

    public SchoolSearchAdapter(Context context) {
        this.context = context;
    }

    /** clear: the page replaces the list; otherwise it is appended. */
    public void setData(List<SearchSchool.SchoolItem> data, boolean clear) {
        if (clear) {
            schools.clear();
        }
        if (data != null) {
            schools.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        schools.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return schools.size();
    }

    @Override
    public Object getItem(int position) {
        return schools.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(schools.get(position).getName());
        return view;
    }
}
