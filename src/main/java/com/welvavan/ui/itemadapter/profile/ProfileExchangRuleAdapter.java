/*
 * Backs a list of exchange rules held as plain Objects. setData replaces the contents of the
 * internal list. getView inflates an item_rule row, or reuses a recycled one, and caches its title
 * and description views in a RuleViewHolder stored as the row's tag.
 */
package com.welvavan.ui.itemadapter.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.resource.R;

import java.util.ArrayList;

public class ProfileExchangRuleAdapter extends BaseAdapter{

    private ArrayList<Object> rules = new ArrayList<>();

    private Context mContext;

    public ProfileExchangRuleAdapter(Context context){
        this.mContext = context;
    }

    /**
     * Clears the internal list, then copies the references from datas, so later changes to the
     * caller's list do not affect this adapter. A null datas throws after the list has already
     * been cleared.
     */
    public void setData(ArrayList<Object> datas){
        rules.clear();
        rules.addAll(datas);
    }

    @Override
    public int getCount() {
        return rules.size();
    }

    @Override
    public Object getItem(int position) {
        return rules.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RuleViewHolder viewHolder;
        Object data = getItem(position);
        if (convertView == null){
            // Inflating against parent with attachToRoot set to false applies the parent's layout
            // params without adding the row to it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_rule, parent, false);
            viewHolder = new RuleViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RuleViewHolder) convertView.getTag();
        }


        return convertView;
    }

    /**
     * Caches the row's title and description views so recycled rows skip findViewById.
     */
    private static class RuleViewHolder{
        private TextView titleView;
        private TextView descView;
    }
}
