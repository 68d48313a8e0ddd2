/*
 * Feeds a ListView of topic rows using two layouts: items flagged as notice or weighted get a
 * compact top row with a tag, and all other items get a detailed row with flag, title, nickname,
 * time, counters, audit state and a sending indicator. getView picks the layout through
 * getItemViewType, builds or reuses a holder kept as the view's tag, then hands off to bindTopItem
 * or bindOtherItem. The item list is the caller's ArrayList held by reference, so clear() empties
 * it for the caller too. sortType, hideHit and showAuditState are adapter-wide switches read on
 * every bind, so a change reaches only rows bound after it.
 */
package com.welvavan.ui.itemadapter.topic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.res.R;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.TopicAdapterFactory;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.widget.textview.EmojiTextView;

import java.util.ArrayList;
import java.util.List;

public class Topic2GItemAdapter extends BaseAdapter implements GameItemListener
{
    /**
     * getView compares against these values, and both must stay below getViewTypeCount() for
     * ListView recycling to work.
     */
    private static final int TYPE_OTHER = 2;
    private static final int TYPE_TOP = 1;
    private LayoutInflater mInflater = null;
    private List<Object> items;
    private boolean hideHit = false;
    private boolean showAuditState = false;
    private Context context;
    /**
     * With this default, detailed rows show active time until setSortType picks the create-time
     * sort.
     */
    private int sortType = UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal();



    /**
     * Stores the given list by reference, not a copy; every element must be a TopicItem, since
     * getItemViewType and getView cast each one.
     */
    public Topic2GItemAdapter(Context context, ArrayList<Object> items)
    {
        super();
        this.items = items;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * When hideHit is true, detailed rows show empty text for the hit, praise and comment counts.
     */
    public Topic2GItemAdapter(Context context, ArrayList<Object> items, boolean hideHit)
    {
        this(context, items);
        this.hideHit = hideHit;
    }

    /**
     * When showAuditState is true, detailed rows show the audit label.
     */
    public Topic2GItemAdapter(Context context, ArrayList<Object> items, boolean hideHit, boolean showAuditState)
    {
        this(context, items, hideHit);
        this.showAuditState = showAuditState;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Any element that is not a TopicItem makes this cast throw ClassCastException.
        TopicItem data = (TopicItem) getItem(position);
        // Either flag alone selects the compact layout; which flag is set only matters later, for
        // the tag text.
        if (data.isNotice() || data.isWeight())
            return TYPE_TOP;

        return TYPE_OTHER;
    }

    @Override
    public int getViewTypeCount()
    {
        // ListView needs every value returned by getItemViewType to lie in 0..count-1; with types
        // 1 and 2, a count of 3 covers both and slot 0 is never used.
        return 3;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int type = getItemViewType(position);
        TopicItem data = (TopicItem) getItem(position);
        OtherItemHolder otherItemHolder;
        TopItemHolder topItemHolder;
        // ListView hands back a convertView only from the same view type, so its tag can be cast
        // to this type's holder without a check.
        if (type == TYPE_TOP) {
            if (convertView == null) {
                topItemHolder = new TopItemHolder();
                convertView = this.mInflater.inflate(R.layout.listitem_topic_top, null);
                topItemHolder.titleTopView = (EmojiTextView) convertView.findViewById(R.id.title_top);
                topItemHolder.tagView = (TextView) convertView.findViewById(R.id.tv_tag);
                topItemHolder.userTopTagView = (TextView) convertView.findViewById(R.id.user_top_tag);
                topItemHolder.splitView = convertView.findViewById(R.id.item_split_top);

                convertView.setTag(topItemHolder);
            } else
                topItemHolder = (TopItemHolder) convertView.getTag();
            bindTopItem(topItemHolder, data, position);
        } else {
            if (convertView == null) {
                otherItemHolder = new OtherItemHolder();
                convertView = this.mInflater.inflate(R.layout.listitem_topic2g_other, null);
                otherItemHolder.topLine = convertView.findViewById(R.id.topicListLine);
                otherItemHolder.flagView = (TextView) convertView.findViewById(R.id.topic_flag);
                otherItemHolder.titleView = (EmojiTextView) convertView.findViewById(R.id.title);
                otherItemHolder.nickView = (EmojiTextView) convertView.findViewById(R.id.nick);
                otherItemHolder.publishTimeView = (TextView) convertView.findViewById(R.id.publish_time);
                otherItemHolder.hitNumView = (TextView) convertView.findViewById(R.id.hit_num);
                otherItemHolder.praiseNumView = (TextView) convertView.findViewById(R.id.praise_num);
                otherItemHolder.commentNumView = (TextView) convertView.findViewById(R.id.comment_num);
                otherItemHolder.userTopTagOtherView = (TextView) convertView.findViewById(R.id.user_top_tag_other);
                otherItemHolder.auditStateView = (TextView) convertView.findViewById(R.id.audit_state_w);

                // 发送中
                otherItemHolder.bottomLayout = convertView.findViewById(R.id.ll_right_bottom_layout);
                otherItemHolder.sendProgressView = (TextView) convertView
                        .findViewById(R.id.tv_send_topic_progressing);

                convertView.setTag(otherItemHolder);
            } else
                otherItemHolder = (OtherItemHolder) convertView.getTag();
            bindOtherItem(otherItemHolder, data);
        }

        return convertView;
    }

    /**
     * Sets title, tag and top badge, and shows the divider on every row except the last.
     */
    private void bindTopItem(TopItemHolder topViewHolder, TopicItem data, int position)
    {
        topViewHolder.titleTopView.setText(data.getTitle());
        if (data.isNotice()) {
            topViewHolder.tagView.setBackgroundDrawable(ThemeUtils.getDrawable(context,
                    R.attr.bg_topic_list_notice));
            topViewHolder.tagView.setText(context.getString(R.string.notice));
        } else if (data.isWeight()) {
            topViewHolder.tagView.setBackgroundDrawable(ThemeUtils.getDrawable(context,
                    R.attr.bg_topic_list_stick));
            topViewHolder.tagView.setText(context.getString(R.string.stick));
        }

        bindTopTag(data.isPostTop(), topViewHolder.userTopTagView);
        // Only the last row hides its divider; with 5 items, only position 4 loses it. The else
        // branch restores the divider on recycled views.
        if (position == getCount() - 1)
            topViewHolder.splitView.setVisibility(View.GONE);
        else
            topViewHolder.splitView.setVisibility(View.VISIBLE);
    }

    /**
     * Used by both layouts; shows the badge only when the post is marked top, and builds a new
     * stroked round-rect background on each bind from DrawableUtils.createStrokeRoundRectPx with a
     * 2dp value converted to pixels.
     */
    private void bindTopTag(boolean isTop, TextView userTopTag)
    {
        if (isTop) {
            userTopTag.setVisibility(View.VISIBLE);
            Drawable drawable = DrawableUtils.createStrokeRoundRectPx(0, 0,
                    Color.parseColor("#5ca3e1"), DensityUtils.dipToPx(context, 2));
            userTopTag.setBackgroundDrawable(drawable);
        } else {
            userTopTag.setVisibility(View.GONE);
        }
    }

    private void bindOtherItem(OtherItemHolder otherViewHolder, TopicItem data)
    {
        // Only a line value of exactly 1 shows the separator above the row; any other value hides
        // it.
        if (data.getLine() == 1) {
            otherViewHolder.topLine.setVisibility(View.VISIBLE);
        } else {
            otherViewHolder.topLine.setVisibility(View.GONE);
        }

        otherViewHolder.flagView.setText(TopicAdapterFactory.getTopicFlag(context, data));

        otherViewHolder.titleView.setText(data.getTitle());

        // The remark replaces the nick when it is not empty, and the result is then shortened by
        // FormatUtils.truncate with a limit of 8.
        String nickname = data.getUserInfo().nick;
        if (StringUtils.isNotEmpty(data.getUserInfo().userRemark)) {
            nickname = data.getUserInfo().userRemark;
        }
        nickname = FormatUtils.truncate(nickname, 8);

        otherViewHolder.nickView.setText(nickname);

        // Only the create-time sort shows the creation time; any other sortType value, including
        // the default active-time sort, shows the active time.
        if (sortType == UtilsMenu.MENU_TOPIC_LIST.FILTER_CREATE_TIME.ordinal()) {
            otherViewHolder.publishTimeView.setText(DateUtils.formatTime(data.getCreateTime()));
        } else {
            otherViewHolder.publishTimeView.setText(DateUtils.formatTime(data.getActiveTime()));
        }

        // The counters get empty text instead of being left alone, so a recycled row never keeps
        // numbers from another item.
        if (!hideHit) {
            otherViewHolder.hitNumView.setText(Long.toString(data.getHit()));
        } else {
            otherViewHolder.hitNumView.setText("");
        }

        if (!hideHit) {
            otherViewHolder.praiseNumView.setText(Long.toString(data.getPraise()));
        } else {
            otherViewHolder.praiseNumView.setText("");
        }

        if (!hideHit) {
            otherViewHolder.commentNumView.setText(Long.toString(data.getCommentCount()));
        } else {
            otherViewHolder.commentNumView.setText("");
        }

        bindTopTag(data.isPostTop(), otherViewHolder.userTopTagOtherView);

        // Visibility is set back to VISIBLE before binding because bindAuditState hides the label
        // for other statuses, and a recycled row would otherwise stay hidden.
        if (showAuditState) {
            otherViewHolder.auditStateView.setVisibility(View.VISIBLE);
            bindAuditState(otherViewHolder.auditStateView, data);
        } else {
            otherViewHolder.auditStateView.setVisibility(View.GONE);
        }

        // 上传中处理
        if (data.getPostID() < 0) {
            otherViewHolder.bottomLayout.setVisibility(View.GONE);
            otherViewHolder.sendProgressView.setVisibility(View.VISIBLE);
        } else {
            otherViewHolder.bottomLayout.setVisibility(View.VISIBLE);
            otherViewHolder.sendProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Does not refresh the list itself; rows already on screen keep their current time until they
     * are bound again.
     */
    public void setSortType(int sortType)
    {
        this.sortType = sortType;
    }

    private void bindAuditState(TextView auditView, TopicItem data)
    {
        // Status 2, 6 or 7 gets the rejected text, color and background, and status 1 gets the
        // in-review style; any other status, for example 3, hides the label.
        if (data.getStatus() == 6 || data.getStatus() == 2
                || data.getStatus() == 7) {
            auditView.setText(R.string.audit_reject);
            auditView.setTextColor(ThemeUtils.getColor(context, R.attr.textColorAuditReject));
            auditView.setBackgroundDrawable(ThemeUtils.getDrawable(context, R.attr.drawableAuditReject));
        } else if (data.getStatus() == 1) {
            auditView.setText(R.string.auditing);
            auditView.setTextColor(ThemeUtils.getColor(context, R.attr.textColorAuditing));
            auditView.setBackgroundDrawable(ThemeUtils.getDrawable(context, R.attr.drawableAuditing));
        } else {
            auditView.setVisibility(View.GONE);
        }
    }

    @Override
    public void applySkin(ListViewSkinSetter skinSetter)
    {
        // Registers theme attributes by view id for both layouts, because rows of either kind can
        // be on screen at once; a null setter is ignored.
        if (skinSetter != null) {
            skinSetter.backgroundDrawable(R.id.item_container_top, R.attr.listSelector)
                    .backgroundDrawable(R.id.item_container_other, R.attr.listSelector)
                    .backgroundColor(R.id.item_split_top, R.attr.splitColor)
                    .textColor(R.id.title_top, android.R.attr.textColorSecondary)
                    .backgroundColor(R.id.item_split_other, R.attr.splitColor)
                    .backgroundColor(R.id.topicListLine, R.attr.splitColorDim)
                    .textColor(R.id.title, R.attr.topicListTitleNormalColor)
                    .textColor(R.id.hit_num, R.attr.topicListHitNormalColor)
                    .compoundDrawable(R.id.hit_num, R.attr.drawableViewCount, 1)
                    .textColor(R.id.comment_num, R.attr.topicListHitNormalColor)
                    .compoundDrawable(R.id.comment_num, R.attr.drawableCommentCount, 1)
                    .textColor(R.id.tv_send_topic_progressing, R.attr.textColorTopicHotCount) // 发送中
                    .textColor(R.id.tv_tag, R.attr.topic_list_notice_text)
                    .backgroundDrawable(R.id.tv_tag, R.attr.bg_topic_list_notice)
                    .backgroundDrawable(R.id.tv_tag, R.attr.bg_topic_list_stick);
        }
    }

    public void clear()
    {
        // Also empties the caller's list, since it is held by reference; a null list is skipped,
        // but the change is still announced to the ListView.
        if (items != null)
            items.clear();
        notifyDataSetChanged();
    }

    /**
     * Views of a compact row, looked up once at inflation and stored as the view tag.
     */
    public static class TopItemHolder
    {
        public EmojiTextView titleTopView;
        public TextView tagView;
        public TextView userTopTagView;
        public View splitView;
    }

    /**
     * Views of a detailed row, looked up once at inflation and stored as the view tag.
     */
    public static class OtherItemHolder
    {
        public View topLine;
        public TextView flagView;
        public EmojiTextView titleView;
        public EmojiTextView nickView;
        public TextView publishTimeView;

        public TextView hitNumView;
        public TextView praiseNumView;
        public TextView commentNumView;
        public TextView userTopTagOtherView;
        public TextView auditStateView;

        // 发送中控件
        public View bottomLayout;
        public TextView sendProgressView;
    }
}
