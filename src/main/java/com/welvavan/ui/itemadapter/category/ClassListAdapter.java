package com.welvavan.ui.itemadapter.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.data.action.ActionInfo;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.TopicEvents;
import com.welvavan.res.R;
import com.welvavan.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The forum tab's list: forum rows (opened after the login and limit checks of
 * MoveClassItemAdapter) and, in the slot of a category of type 3, the activities entry with the
 * newest activity and the count of new ones. The list is the caller's, refilled in place.
 */
public class ClassListAdapter extends MoveClassItemAdapter {
    private static final int TYPE_ACTIVITY = 3;

    private final Context context;
    private ActionInfo action;
    private long badgeCount;

    @SuppressWarnings("unchecked")
    public ClassListAdapter(Context context, List<TopicCategory> categories) {
        super(context, (ArrayList<Object>) (ArrayList<?>) categories, true);
        this.context = context;
    }

    public void setAction(ActionInfo action) {
        this.action = action;
        notifyDataSetChanged();
    }

    public void setBadgeCount(long count) {
        badgeCount = count;
        notifyDataSetChanged();
    }

    private boolean isActivityRow(int position) {
        return ((TopicCategory) getItem(position)).getType() == TYPE_ACTIVITY;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isActivityRow(position) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isActivityRow(position)) {
            return super.getView(position, convertView, parent);
        }
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_bbs_action_entry, parent, false);
        ((TextView) view.findViewById(R.id.tv_action_entry_title)).setText(action == null ? "" : action.title);
        TextView badge = (TextView) view.findViewById(R.id.tv_action_entry_badge);
        badge.setVisibility(badgeCount > 0 ? View.VISIBLE : View.GONE);
        badge.setText(String.valueOf(badgeCount));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seen activities are not counted again; 1550 with 0 clears every badge.
                if (action != null && action.startTime > AppPreferences.getInstance().getPreviousActionStartTime()) {
                    AppPreferences.getInstance().setPreviousActionStartTime(action.startTime);
                }
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1550, 0L);
                ActivityLauncher.openActionList(context);
            }
        });
        return view;
    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
        super.applySkin(setter);
        setter.textColor(R.id.tv_action_entry_name, android.R.attr.textColorPrimary)
                .textColor(R.id.tv_action_entry_title, android.R.attr.textColorSecondary);
    }
}
