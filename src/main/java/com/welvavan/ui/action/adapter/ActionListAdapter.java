/*
 * Supplies the rows of the action list: each row shows a title, a formatted start date, a cover
 * image sized to the screen width and a status label. getView reuses rows through a ViewHolder
 * kept in the view tag, binds the item, and sets a click listener that opens a detail screen
 * chosen by the item's type, then sends a statistics event and a click-count request. setData
 * fills the backing list, and applySkin tells a ListViewSkinSetter which child views to restyle
 * when the theme changes.
 */
package com.welvavan.ui.action.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.action.ActionInfo;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.data.news.NewsDetailParameter;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.action.ActionModule;
import com.welvavan.resource.R;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.utils.DateUtils;
import com.welvavan.widget.Constants;
import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActionListAdapter extends BaseAdapter implements GameItemListener {
    private static final String TAG = "ActionListAdapter";
    /**
     * Owned by the adapter; setData copies the caller's items into it, so later changes to the
     * caller's list do not show here.
     */
    private List<ActionInfo> data = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    public ActionListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when the list is empty; otherwise the position must be in range or the
        // list lookup throws.
        return data.size() == 0 ? null : (ActionInfo) data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views cached in a ViewHolder; recycled rows get
        // their holder back from the tag instead of searching again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_action_list_info, null);
            holder.topMargin = convertView.findViewById(R.id.view_top_margin);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.cover = (PaintView) convertView.findViewById(R.id.pv_action_item_cover);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ActionInfo info = (ActionInfo) getItem(position);
        bindView(holder, info, position);
        // A fresh listener is set on every bind, so a recycled row opens the item now at its
        // position, captured here as the final info.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionListAdapter.this.handleItemClick(info);
                StatisticsManager.getInstance().sendEvent("click_action_list_item");
                ActionModule.getInstance().requestActionClickCount("detail", info.id);
            }
        });
        return convertView;
    }

    private void handleItemClick(ActionInfo info) {
        // For the game, news and topic types, jump_mode must parse as a long id; a non-numeric
        // value throws NumberFormatException, which is logged and opens no screen.
        try {
            int type = info.type;
            if (type == Constants.ActionType.GAME.Value()) {
                ResourceActivityParameter.ResourceActivityParameterBuilder builder = ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                        .setGameId(Long.parseLong(info.jump_mode)).setDownloadStatisticFrom("gdetail_action_list").setTongjiPage("page_action_list");
                ActivityLauncher.startResourceDetail(mContext, builder.build());
            } else if (type == Constants.ActionType.NEWS.Value()) {
                NewsDetailParameter.Builder builder = NewsDetailParameter.Builder.create().setNewsId(Long.parseLong(info.jump_mode))
                        .setDownloadStatisticPage("page_news_detail").setDownloadStatisticPagepath("\u53d1\u73b0\u9875\u6d3b\u52a8\u5217\u8868");
                ActivityLauncher.startNewsDetail(mContext, builder.build());
            } else if (type == Constants.ActionType.TOPIC.Value()) {
                boolean isVideoTopic = false;
                // A non-empty voice field marks the topic as a video topic.
                if (!StringUtils.isEmpty(info.voice)) {
                    isVideoTopic = true;
                }
                ActivityLauncher.startTopicDetail(mContext, Long.parseLong(info.jump_mode), isVideoTopic);
            } else if (type == Constants.ActionType.ACTION_DETAIL.Value() || type == Constants.ActionType.ADVERT.Value()) {
                ActivityLauncher.startActionDetail(mContext, info.id, false);
            }
        } catch (NumberFormatException e) {
            Logger.e(TAG, "action list data parse error is " + e);
        }
    }

    private void bindView(ViewHolder holder, ActionInfo info, int position) {
        // Only the first row shows the top spacer view, giving the list a gap above its first
        // item.
        if (position == 0) {
            holder.topMargin.setVisibility(View.VISIBLE);
        } else {
            holder.topMargin.setVisibility(View.GONE);
        }
        holder.title.getPaint().setFakeBoldText(true);
        holder.title.setText(info.title);
        holder.time.setText(DateUtils.format("yyyy\u5e74MM\u6708dd\u65e5", new Date(info.startTime)));
        // Example: a 1080px screen at density 3 gives 24dp as 72px, so width is 1008 and height
        // 1008*5/12 = 420; the integer division already truncates, so Math.floor leaves the value
        // unchanged.
        int width = DensityUtils.getScreenWidth(mContext) - DensityUtils.dipToPx(mContext, 24);
        // cover keeps a 12:5 aspect ratio
        int height = (int) Math.floor(width * 5 / 12);
        ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
        params.width = width;
        params.height = height;
        holder.cover.setLayoutParams(params);
        float radius = DensityUtils.dipToPx(mContext, 3);
        holder.cover.setPlaceHolderResId(R.drawable.placeholder_home_digest).setUri(UriUtils.parse(info.picture_url))
                .setRadius(radius).loadImage();
        // Status 1 shows the join-in label; 2 and any other value show the ended label, and
        // unexpected values are also logged.
        if (info.activityStatus == 1) {
            holder.status.setText(mContext.getResources().getString(R.string.action_join_in));
            holder.status.setTextColor(ThemeUtils.getColor(mContext, R.attr.item_action_status_join_in));
        } else if (info.activityStatus == 2) {
            holder.status.setText(mContext.getResources().getString(R.string.action_ended));
            holder.status.setTextColor(ThemeUtils.getColor(mContext, R.attr.item_action_status_ended));
        } else {
            holder.status.setText(mContext.getResources().getString(R.string.action_ended));
            holder.status.setTextColor(ThemeUtils.getColor(mContext, R.attr.item_action_status_ended));
            Logger.i(TAG, "action status is error " + info.activityStatus);
        }
    }

    public void setData(List<ActionInfo> data, boolean clear) {
        // With clear true the contents are replaced, as the activity does with the full
        // accumulated list; with false the items are appended.
        if (clear) {
            this.data.clear();
        }
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
        // The ids refer to views in the row layout: the row background selector, the cover
        // brightness and the title color are taken from theme attributes.
        setter.childViewBackground(R.id.rly_action_content_view, R.attr.bgListSelectorR3dp)
                .childViewBrightness(R.id.pv_action_item_cover, R.attr.valBrightness)
                .childViewTextColor(R.id.tv_title, R.attr.item_action_list_title);
    }

    private static class ViewHolder {
        TextView title;
        PaintView cover;
        View topMargin;
        TextView time;
        TextView status;
    }
}
