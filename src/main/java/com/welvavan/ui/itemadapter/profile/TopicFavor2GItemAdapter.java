/*
 * Renders a list of favourited topics in two row layouts: a topic that is a notice or weighted
 * gets a short tagged row, and any other topic gets a detailed row with author, time, counters and
 * an optional selection checkbox. getView picks the layout from getItemViewType, then reuses or
 * inflates the row. It caches the row's child views in a holder stored as the view tag and hands
 * off to the matching bind method. Selection state lives in the base class: checkedIds holds post
 * ids, and a checkbox shows only when the adapter was built checkable and checkState is on.
 * onCheckedChanged updates checkedIds when a bound checkbox's checked state changes.
 */
package com.welvavan.ui.itemadapter.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.skin.theme.setter.ListViewSkinSetter;
import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.welvavan.app.R;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.TopicAdapterFactory;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.widget.textview.EmojiTextView;

import java.util.List;

public class TopicFavor2GItemAdapter extends TopicFavorAbsItemAdapter implements CompoundButton.OnCheckedChangeListener, GameItemListener {
    /* topic type */
    private final static int TYPE_TOP = 1;
    private final static int TYPE_OTHER = 2;
    private LayoutInflater mInflater = null;

    public static class TopViewHolder {
        public EmojiTextView titleTop;
        public TextView tagView;
        public View split;
    }

    public static class OtherViewHolder {
        public View topicListLine;
        public TextView flag;
        public CheckBox checkBox;
        public EmojiTextView title;
        public EmojiTextView nick;
        public TextView publishTime;
        public TextView hitNum;
        public TextView praiseNum;
        public TextView commentNum;
        public TextView auditState;
        public View bottomLayout;
        public TextView progressingText;
    }

    /**
     * Chooses which timestamp the detailed row shows. With this initial value bindOtherViewHolder
     * formats the active time, and only FILTER_CREATE_TIME switches it to the creation time.
     */
    private int filterType = UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal();

    private Context context;

    /**
     * checkable is stored in the base class, where checkState starts false, so checkboxes stay
     * hidden until setCheckState(true) is called and the rows are rebound.
     */
    public TopicFavor2GItemAdapter(Context context, List<Object> items, boolean checkable) {
        super(items);
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.checkable = checkable;
    }

    @Override
    public int getItemViewType(int position) {
        // Items are cast to TopicItem, so the list must hold only TopicItem objects; a topic that
        // is either a notice or weighted counts as a top row.
        TopicItem info = (TopicItem) getItem(position);
        return (info.isNotice() || info.isWeight()) ? TYPE_TOP : TYPE_OTHER;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        final TopicItem topicItem = (TopicItem) getItem(position);
        if (type == TYPE_TOP) {
            TopViewHolder holderTop = null;
            // The holder is built only when a new row is inflated; a reused row carries it in its
            // tag, which is cast back to the holder type matching this view type.
            if (convertView == null) {
                holderTop = new TopViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_topic_top, null);
                holderTop.titleTop = (EmojiTextView) convertView.findViewById(R.id.title_top);
                holderTop.tagView = (TextView) convertView.findViewById(R.id.tv_tag);
                holderTop.split = convertView.findViewById(R.id.item_split_top);
                convertView.setTag(holderTop);
            } else {
                holderTop = (TopViewHolder) convertView.getTag();
            }

            bindTopViewHolder(holderTop, topicItem, position);
        } else {
            OtherViewHolder holderOther = null;
            if (convertView == null) {
                holderOther = new OtherViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_topic2g_other, null);
                holderOther.topicListLine = convertView.findViewById(R.id.topicListLine);
                holderOther.flag = (TextView) convertView.findViewById(R.id.topic_flag);
                holderOther.checkBox = (CheckBox) convertView.findViewById(R.id.cb_favor);
                holderOther.title = (EmojiTextView) convertView.findViewById(R.id.title);
                holderOther.nick = (EmojiTextView) convertView.findViewById(R.id.nick);
                holderOther.publishTime = (TextView) convertView.findViewById(R.id.publish_time);
                holderOther.hitNum = (TextView) convertView.findViewById(R.id.hit_num);
                holderOther.praiseNum = (TextView) convertView.findViewById(R.id.praise_num);
                holderOther.commentNum = (TextView) convertView.findViewById(R.id.comment_num);
                holderOther.auditState = (TextView) convertView.findViewById(R.id.audit_state_w);
                holderOther.bottomLayout = convertView.findViewById(R.id.ll_right_bottom_layout);
                holderOther.progressingText = (TextView) convertView.findViewById(R.id.tv_send_topic_progressing);
                convertView.setTag(holderOther);
            } else {
                holderOther = (OtherViewHolder) convertView.getTag();
            }

            bindOtherViewHolder(holderOther, topicItem);
        }
        return convertView;
    }

    private void bindTopViewHolder(TopViewHolder holderTop, final TopicItem topicItem, int position) {
        holderTop.titleTop.setText(topicItem.getTitle());

        // Notice is checked first, so a topic that is both a notice and weighted gets the notice
        // background and label.
        if (topicItem.isNotice()) {
            holderTop.tagView.setBackgroundDrawable(ThemeUtils.getDrawable(context, R.attr.bg_topic_list_notice));
            holderTop.tagView.setText(context.getString(R.string.notice));
        } else if (topicItem.isWeight()) {
            holderTop.tagView.setBackgroundDrawable(ThemeUtils.getDrawable(context, R.attr.bg_topic_list_stick));
            holderTop.tagView.setText(context.getString(R.string.stick));
        }
        // The divider is hidden only on the final position: with 5 items, position 4 hides it and
        // positions 0 to 3 show it. Both branches set visibility because rows are recycled.
        if (position == getCount() - 1) {
            holderTop.split.setVisibility(View.GONE);
        } else {
            holderTop.split.setVisibility(View.VISIBLE);
        }
    }

    private void bindOtherViewHolder(OtherViewHolder holderOther, final TopicItem topicItem) {
        // Only a line value of 1 shows the topicListLine view; any other value hides it.
        if (topicItem.getLine() == 1) {
            holderOther.topicListLine.setVisibility(View.VISIBLE);
        } else {
            holderOther.topicListLine.setVisibility(View.GONE);
        }
        // A state of 2 gives a reduced row: the metadata views are hidden, the praise text is
        // cleared and the title shrinks from 15 to 12. Every other state shows the full row. Each
        // branch sets the views both ways because the holder may come from a row bound in the
        // other state.
        if (topicItem.getState() != 2) {
            holderOther.flag.setVisibility(View.VISIBLE);
            holderOther.nick.setVisibility(View.VISIBLE);
            holderOther.publishTime.setVisibility(View.VISIBLE);
            holderOther.hitNum.setVisibility(View.VISIBLE);
            holderOther.commentNum.setVisibility(View.VISIBLE);
            holderOther.title.setTextSize(15);

            holderOther.flag.setText(TopicAdapterFactory.getTopicFlag(context, topicItem));
            String nameNick = topicItem.getUserInfo().nick;
            // The nickname is shortened through FormatUtils.truncate with a limit of 8 before
            // display.
            String n = FormatUtils.truncate(nameNick, 8);
            holderOther.nick.setText(n);
            // Compares ordinals because filterType is stored as an int.
            if (filterType == UtilsMenu.MENU_TOPIC_LIST.FILTER_CREATE_TIME.ordinal()) {
                holderOther.publishTime.setText(DateUtils.formatTime(topicItem.getCreateTime()));
            } else {
                holderOther.publishTime.setText(DateUtils.formatTime(topicItem.getActiveTime()));
            }
            // Counters are shown as plain decimal strings; for example, 1200 hits displays as
            // "1200".
            holderOther.hitNum.setText(Long.toString(topicItem.getHit()));
            holderOther.praiseNum.setText(Long.toString(topicItem.getPraise()));
            holderOther.commentNum.setText(Long.toString(topicItem.getCommentCount()));
        } else {
            holderOther.flag.setVisibility(View.GONE);

            holderOther.nick.setVisibility(View.GONE);
            holderOther.publishTime.setVisibility(View.GONE);
            holderOther.hitNum.setVisibility(View.GONE);
            holderOther.commentNum.setVisibility(View.GONE);
            holderOther.praiseNum.setText("");
            holderOther.title.setTextSize(12);
        }
        holderOther.title.setText(topicItem.getTitle());
        // The checkbox appears only when both the constructor flag and the runtime checkState are
        // true; otherwise it is hidden together with the audit state view.
        if (checkable && checkState) {
            holderOther.checkBox.setVisibility(View.VISIBLE);
            // 避免因为view复用导致的 CheckedChangeListener重复调用
            holderOther.checkBox.setOnCheckedChangeListener(null);
            // The checked state is derived from checkedIds by post id rather than kept in the
            // view, so a recycled checkbox shows the current item's state. Because the listener is
            // attached only afterwards, this call does not reach onCheckedChanged.
            holderOther.checkBox.setChecked(checkedIds.contains(topicItem.getPostID()));
            // The tag lets onCheckedChanged recover the item whose checkbox fired.
            holderOther.checkBox.setTag(topicItem);
            holderOther.checkBox.setOnCheckedChangeListener(this);
            // The checkbox takes neither clicks nor focus, which leaves touches to the list row.
            // What it shows changes when checkedIds changes and the row is rebound, for example
            // after toggleItem calls notifyDataSetChanged.
            holderOther.checkBox.setClickable(false);
            holderOther.checkBox.setFocusable(false);
        } else {
            holderOther.checkBox.setVisibility(View.GONE);
            holderOther.auditState.setVisibility(View.GONE);
        }
        // A negative post id hides the bottom layout and shows the progressing text instead; a
        // zero or positive id shows the bottom layout.
        if (topicItem.getPostID() < 0) {
            holderOther.bottomLayout.setVisibility(View.GONE);
            holderOther.progressingText.setVisibility(View.VISIBLE);
        } else {
            holderOther.bottomLayout.setVisibility(View.VISIBLE);
            holderOther.progressingText.setVisibility(View.GONE);
        }
    }

    @Override
    public void applySkin(ListViewSkinSetter skinSetter) {
        // Maps view ids from both row layouts to theme attributes in one chain; a null setter does
        // nothing.
        if (skinSetter != null) {
            skinSetter.backgroundDrawable(R.id.item_container_top, R.attr.listSelector)
                    .backgroundDrawable(R.id.item_container_other, R.attr.listSelector)
                    .backgroundColor(R.id.item_split_top, R.attr.splitColor)
                    .textColor(R.id.title_top, android.R.attr.textColorSecondary)
                    .backgroundColor(R.id.item_split_other, R.attr.splitColor)
                    .backgroundColor(R.id.topicListLine, R.attr.splitColorDim)
                    .textColor(R.id.title, android.R.attr.textColorSecondary)
                    .textColor(R.id.nick, android.R.attr.textColorTertiary)
                    .textColor(R.id.publish_time, android.R.attr.textColorTertiary)
                    .textColor(R.id.hit_num, android.R.attr.textColorTertiary)
                    .compoundDrawable(R.id.hit_num, R.attr.drawableViewCount, 1)
                    .textColor(R.id.comment_num, android.R.attr.textColorTertiary)
                    .compoundDrawable(R.id.comment_num, R.attr.drawableCommentCount, 1)
                    .textColor(R.id.tv_send_topic_progressing, R.attr.textColorTopicHotCount)
                    .textColor(R.id.tv_tag, R.attr.topic_list_notice_text)
                    .backgroundDrawable(R.id.tv_tag, R.attr.bg_topic_list_notice)
                    .backgroundDrawable(R.id.tv_tag, R.attr.bg_topic_list_stick);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The item comes from the tag set in bindOtherViewHolder. Adding an id that is already
        // present, or removing one that is absent, leaves the set unchanged.
        TopicItem topicItem = (TopicItem) buttonView.getTag();
        long id = topicItem.getPostID();
        if (isChecked) {
            checkedIds.add(id);
        } else {
            checkedIds.remove(id);
        }
    }
}
