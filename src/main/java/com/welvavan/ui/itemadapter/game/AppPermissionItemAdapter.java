/*
 * Shows a list of permission entries, each row holding a title and a description. setPermissions
 * appends to or replaces the list. getView reuses rows through a holder kept in the view tag.
 */
package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.data.game.AppPermissions;
import com.welvavan.resources.R;

import java.util.ArrayList;
import java.util.List;

public class AppPermissionItemAdapter extends BaseAdapter {

    private List<AppPermissions> permissions;
    private Context mContext;

    public AppPermissionItemAdapter(Context context) {
        this.mContext = context;
        permissions = new ArrayList<>();
    }

    /**
     * A null list is ignored completely: nothing is cleared, even with clear true, and no redraw
     * is requested.
     */
    public void setPermissions(List<AppPermissions> data, boolean clear) {
        if (data != null) {
            if (clear) {
                permissions.clear();
            }
            permissions.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return permissions.size();
    }

    @Override
    public Object getItem(int position) {
        return permissions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PermissionHolder holder = null;
        if (convertView == null) {
            // Inflating against the parent with attach false applies the parent's layout params to
            // the row. The view is not attached, because the list view adds it itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_permission_info, parent, false);
            holder = new PermissionHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PermissionHolder) convertView.getTag();
        }
        AppPermissions data = (AppPermissions) getItem(position);
        holder.titleText.setText(data.title);
        holder.descText.setText(data.desc);
        return convertView;
    }

    /**
     * Holds the row's two text views, looked up once when the row is first inflated.
     */
    private static class PermissionHolder {
        public TextView titleText, descText;

        public PermissionHolder(View convertView) {
            titleText = (TextView) convertView.findViewById(R.id.tv_permission_title);
            descText = (TextView) convertView.findViewById(R.id.tv_permission_desc);
        }
    }
}
