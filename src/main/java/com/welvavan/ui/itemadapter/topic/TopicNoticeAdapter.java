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
import com.welvavan.res.AppResources;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.widget.textview.EmojiTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for pinned notice rows. It owns its list and copies incoming items into it.
 */
public class TopicNoticeAdapter extends BaseAdapter implements GameItemListener
{
    private Context mContext;
    private final List<TopicItem> datas;

    public TopicNoticeAdapter(Context context)
    {
        this.mContext = context;
        this.datas = new ArrayList<>();
    }

    /**
     * With isClear false, a batch is appended. An empty batch clears everything even when isClear
     * is false.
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

    /**
     * Reuses the pinned-topic row layout, with a single view type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        NoticeHolder topHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(AppResources.layout.listitem_topic_top, null);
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

        // Made visible first because the last branch hides it, and recycled rows must recover.
        topViewHolder.tagView.setVisibility(View.VISIBLE);
        if (itemData.isNotice()) {
            topViewHolder.tagView.setBackgroundDrawable(ThemeUtils.getDrawable(mContext,
                    AppResources.attr.bg_topic_list_notice));
            topViewHolder.tagView.setText(mContext.getString(AppResources.string.notice));
        } else if (itemData.isWeight()) {
            topViewHolder.tagView.setBackgroundDrawable(ThemeUtils.getDrawable(mContext,
                    AppResources.attr.bg_topic_list_stick));
            topViewHolder.tagView.setText(mContext.getString(AppResources.string.stick));
        } else
            topViewHolder.tagView.setVisibility(View.GONE);

        // The last row hides its divider.
        if (position == getCount() - 1)
            topViewHolder.splitView.setVisibility(View.GONE);
        else
            topViewHolder.splitView.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike Topic2GItemAdapter, there is no null check here, so the setter must be non-null.
     */
    @Override
    public void applySkin(ListViewSkinSetter listViewSkinSetter)
    {
        listViewSkinSetter.backgroundDrawable(AppResources.id.item_container_top, AppResources.attr.listSelector)
                .textColor(AppResources.id.title_top, AppResources.attr.topicListNoticeTextColor)
                .backgroundColor(AppResources.id.item_split_top, AppResources.attr.splitColor)
                .backgroundDrawable(AppResources.id.tv_tag, AppResources.attr.bg_topic_list_notice)
                .backgroundDrawable(AppResources.id.tv_tag, AppResources.attr.bg_topic_list_stick);
    }

    private static class NoticeHolder
    {
        private EmojiTextView titleView;
        private TextView tagView;
        private View splitView;

        public NoticeHolder(View convertView)
        {
            titleView = (EmojiTextView) convertView.findViewById(AppResources.id.title_top);
            tagView = (TextView) convertView.findViewById(AppResources.id.tv_tag);
            splitView = convertView.findViewById(AppResources.id.item_split_top);
        }
    }

}
