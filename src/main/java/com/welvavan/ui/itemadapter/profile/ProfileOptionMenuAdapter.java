package com.welvavan.ui.itemadapter.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a single-choice profile option list (ProfileOptionMenuActivity); the current option
 * is the checked row.
 */
public class ProfileOptionMenuAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> options;
    private String currentOption;

    public ProfileOptionMenuAdapter(Context context, List<String> options) {
        this.context = context;
        this.options = options != null ? options : new ArrayList<String>();
    }

    public void setCurrentOption(String option) {
        currentOption = option;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_checked, parent, false);
        }
        CheckedTextView text = (CheckedTextView) convertView;
        String option = options.get(position);
        text.setText(option);
        text.setChecked(option != null && option.equals(currentOption));
        return convertView;
    }
}
