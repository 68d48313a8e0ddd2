package com.welvavan.ui.itemadapter.topic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.data.UserBaseInfo;
import com.welvavan.framework.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The users a post mentions, in a row: "@" and the remark, or the nick.
 */
public class RemindUserAdapter extends BaseAdapter {
    private final Context context;
    private final List<UserBaseInfo> users = new ArrayList<>();

    public RemindUserAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<UserBaseInfo> data) {
        users.clear();
        if (data != null) {
            users.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return users.get(position).getUserID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        UserBaseInfo user = users.get(position);
        view.setPadding(12, 6, 12, 6);
        view.setText("@" + (StringUtils.isNotEmpty(user.userRemark) ? user.userRemark : user.nick));
        return view;
    }
}
