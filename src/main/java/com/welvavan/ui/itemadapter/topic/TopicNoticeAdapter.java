/*
 * Shows notice and stick topics in the compact top-row layout, each with a tag and with a divider
 * that is hidden on the last row. The adapter owns its list and fills it through replaceData,
 * which appends or replaces and then refreshes the list. getView reuses a NoticeHolder kept in the
 * view tag and binds each row through bindNotice.
 */
package com.welvavan.ui.itemadapter.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.skin.theme.setter.ListViewSkinSetter;
import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.widget.textview.EmojiTextView;

import java.util.ArrayList;
import java.util.List;

public class TopicNoticeAdapter extends BaseAdapter implements GameItemListener
{
    private Context mContext;
    private final List<TopicItem> datas;

    public TopicNoticeAdapter(Context context)
    {
        this.mContext = context;
        // The adapter owns this list, and incoming items are copied in with addAll instead of the
        // caller's list being shared.
        this.datas = new ArrayList<>();
    }

    /**
     * isClear true replaces the rows and false appends. An infos that StringUtils.isEmpty reports
     * as empty clears everything even when isClear is false: 5 rows plus an empty batch leaves 0
     * rows.
     */
    public void replaceData(List<TopicItem> infos, boolean isClear)
    {
        if (isClear)
            datas.clear();

        if (StringUtils.isEmpty(infos)) {
            datas.clear();
        } else {
            datas.addAll(infos);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // The count is taken through StringUtils.size.
        return StringUtils.size(datas);
    }

    @Override
    public Object getItem(int position)
    {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        NoticeHolder topHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.listitem_topic_top, null);
            topHolder = new NoticeHolder(convertView);
            convertView.setTag(topHolder);

        } else {
            topHolder = (NoticeHolder) convertView.getTag();
        }
        TopicItem data = (TopicItem) getItem(position);

        bindNotice(topHolder, data, position);
        return convertView;
    }

    private void bindNotice(NoticeHolder topViewHolder, TopicItem itemData, int position)
    {
        topViewHolder.titleView.setText(itemData.getTitle());

        // The tag is made visible first because the else branch below may have hidden it on a
        // recycled row; items that are neither notice nor weighted get no tag.
        topViewHolder.tagView.setVisibility(View.VISIBLE);
        if (itemData.isNotice()) {
            topViewHolder.tagView.setBackgroundDrawable(ThemeUtils.getDrawable(mContext,
                    R.attr.bg_topic_list_notice));
            topViewHolder.tagView.setText(mContext.getString(R.string.notice));
        } else if (itemData.isWeight()) {
            topViewHolder.tagView.setBackgroundDrawable(ThemeUtils.getDrawable(mContext,
                    R.attr.bg_topic_list_stick));
            topViewHolder.tagView.setText(mContext.getString(R.string.stick));
        } else
            topViewHolder.tagView.setVisibility(View.GONE);

        // The last row drops its divider; with 3 items, that is position 2.
        if (position == getCount() - 1)
            topViewHolder.splitView.setVisibility(View.GONE);
        else
            topViewHolder.splitView.setVisibility(View.VISIBLE);
    }

    @Override
    public void applySkin(ListViewSkinSetter listViewSkinSetter)
    {
        listViewSkinSetter.backgroundDrawable(R.id.item_container_top, R.attr.listSelector)
                .textColor(R.id.title_top, R.attr.topicListNoticeTextColor)
                .backgroundColor(R.id.item_split_top, R.attr.splitColor)
                .backgroundDrawable(R.id.tv_tag, R.attr.bg_topic_list_notice)
                .backgroundDrawable(R.id.tv_tag, R.attr.bg_topic_list_stick);
    }

    private static class NoticeHolder
    {
        private EmojiTextView titleView;
        private TextView tagView;
        private View splitView;

        /**
         * Looks up the three views once for each inflated row.
         */
        public NoticeHolder(View convertView)
        {
            titleView = (EmojiTextView) convertView.findViewById(R.id.title_top);
            tagView = (TextView) convertView.findViewById(R.id.tv_tag);
            splitView = convertView.findViewById(R.id.item_split_top);
        }
    }

}
