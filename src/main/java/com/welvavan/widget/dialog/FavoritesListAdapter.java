/*
 * List adapter for favorites groups that shows each group's title, item count, creation time and a
 * check box marking the default group. setData copies the given list into the adapter's own list
 * and refreshes. clearDefaultFavorites clears the default flag on every held group but does not
 * refresh, so the caller must call notifyDataSetChanged for rows to show it. Rows are recycled
 * through a view holder stored in the row's tag.
 */
package com.welvavan.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.resources.R;
import com.welvavan.module.topic.PostFavorGroupInfo;
import com.welvavan.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoritesListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The adapter's own list: changes to the caller's list are not seen until setData is called
     * again.
     */
    private List<PostFavorGroupInfo> groupList = new ArrayList<>();

    public FavoritesListAdapter(Context context){
        this.context = context;
    }

    public void setData(List<PostFavorGroupInfo> data){
        groupList.clear();
        // addAll throws on a null list, so an empty list is how to clear the adapter.
        groupList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groupList.size();
    }

    @Override
    public Object getItem(int i) {
        return getGroup(i);
    }

    public PostFavorGroupInfo getGroup(int position) {
        return groupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever setData reorders or replaces groups.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            return bindView(convertView, getGroup(position));
    }

    public void clearDefaultFavorites(){
        for(PostFavorGroupInfo info: groupList){
            // Changes only the model; checked states in rows update on the next getView.
            info.defaultFavorite = 0;
        }
    }

    private View bindView(View convertView, PostFavorGroupInfo data) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout params on the item layout's root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_default_group, null);

            holder.titleView = (TextView) convertView.findViewById(R.id.tv_group_title);
            holder.countView= (TextView) convertView.findViewById(R.id.tv_post_number);
            holder.timeView= (TextView) convertView.findViewById(R.id.tv_create_group_time);
            holder.checkBox= (CheckBox) convertView.findViewById(R.id.cb_favor);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Colors are set again on every bind, so recycled rows follow a day/night switch.
        holder.countView.setTextColor(ThemeUtils.isDayMode()?Color.parseColor("#BDBDBD"):Color.parseColor("#969696"));
        holder.timeView.setTextColor(ThemeUtils.isDayMode()?Color.parseColor("#BDBDBD"):Color.parseColor("#969696"));

        // A null group leaves a recycled row showing its earlier content.
        if(data != null){
            holder.titleView.setText(data.title);
            holder.countView.setText(data.count+"个内容");
            holder.timeView.setText(DateUtils.formatTime(data.createTime));
            // Only the value 1 checks the box; any other value leaves it unchecked.
            holder.checkBox.setChecked(data.defaultFavorite == 1);
        }

        return convertView;
    }

    private class ViewHolder{
        private TextView titleView, countView, timeView;
        private CheckBox checkBox;
    }
}
