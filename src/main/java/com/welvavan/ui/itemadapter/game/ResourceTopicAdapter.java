/*
 * Lays out resource topics as a two-column grid inside a ListView, where each list row holds two
 * topic cards. Card width and height are computed once from the screen width, and getCount turns
 * the topic count into a row count. getView maps row r to topics 2r and 2r+1, hiding the second
 * card when the last row has only one topic. Card clicks go to an optional TopicClickListener, and
 * applySkin supplies theme attributes for the card views by id.
 */
package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.app.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.topic.ResourceTopicDetail;
import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.ArrayList;
import java.util.List;

public class ResourceTopicAdapter extends BaseAdapter implements GameItemListener
{
    /**
     * Topics per row; getItem, getCount and getView all index with it.
     */
    private static final int COLUMN_COUNT = 2;
    /**
     * The gap in dp, used three times across a row: left edge, between the cards and right edge.
     */
    private static final int PADDING_DP = 12;

    private Context mContext;
    private int itemWidth;
    private int itemHeight;
    private List<ResourceTopicDetail> topics = new ArrayList<>();
    private TopicClickListener listener;

    @Override
    public Object getItem(int i)
    {
        // Returns the first topic of row i; for example, row 2 gives topic 4.
        return getTopicAt(i * COLUMN_COUNT);
    }

    public ResourceTopicAdapter(Context context)
    {
        mContext = context;
        int padding = DensityUtils.dipToPx(context, PADDING_DP);
        // Example: a 1080 px screen at 3x density gives a padding of 36 px, so each card is (1080
        // - 108) / 2 = 486 px wide.
        itemWidth = (DensityUtils.getScreenWidth(context) - padding * 3) / COLUMN_COUNT;
        // Height keeps a 16:9 ratio; with integer division, 486 * 9 / 16 = 273 px.
        itemHeight = itemWidth * 9 / 16;
    }

    public void setTopics(List<ResourceTopicDetail> topics)
    {
        // Empty input returns early and leaves the current topics shown, so this method cannot
        // clear the grid.
        if (StringUtils.isEmpty(topics))
        {
            return;
        }
        this.topics.clear();
        this.topics.addAll(topics);
        notifyDataSetChanged();
    }

    public void setOnTopicClickListener(TopicClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        // Rounds up: 5 topics make (5+1)/2 = 3 rows, the last holding one card, and 0 topics make
        // 0 rows.
        return (topics.size() + 1) / COLUMN_COUNT;
    }

    public ResourceTopicDetail getTopicAt(int index)
    {
        // Returns null instead of throwing when the index is past the end, as happens for the
        // absent second card of an odd last row.
        if (index < topics.size())
        {
            return topics.get(index);
        }
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        TopicRowHolder topicRowHolder;
        if (convertView == null)
        {
            // Inflating with the parent and false gives the row layout params suited to the
            // ListView without attaching the row to it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_resource_topic, parent, false);
            topicRowHolder = new TopicRowHolder();
            topicRowHolder.container1 = (LinearLayout) convertView.findViewById(R.id.ll_container1);
            topicRowHolder.cover1 = (PaintView) convertView.findViewById(R.id.pv_cover1);
            topicRowHolder.title1 = (TextView) convertView.findViewById(R.id.tv_title1);
            // Sizes are set only when a row is created. Recycled rows keep them, which holds
            // because itemWidth and itemHeight never change after construction.
            LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) topicRowHolder.cover1.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            topicRowHolder.cover1.setLayoutParams(layoutParams);
            topicRowHolder.container1.getLayoutParams().width = itemWidth;

            topicRowHolder.container2 = (LinearLayout) convertView.findViewById(R.id.ll_container2);
            topicRowHolder.cover2 = (PaintView) convertView.findViewById(R.id.pv_cover2);
            topicRowHolder.title2 = (TextView) convertView.findViewById(R.id.tv_title2);
            LinearLayout.LayoutParams layoutParams2 =
                (LinearLayout.LayoutParams) topicRowHolder.cover2.getLayoutParams();
            layoutParams2.width = itemWidth;
            layoutParams2.height = itemHeight;
            topicRowHolder.cover2.setLayoutParams(layoutParams2);
            topicRowHolder.container2.getLayoutParams().width = itemWidth;

            convertView.setTag(topicRowHolder);
        }
        else
        {
            topicRowHolder = (TopicRowHolder) convertView.getTag();
        }
        // Because getCount rounds up, row p always has a first topic, so index 2p is within
        // bounds.
        final ResourceTopicDetail topic1 = topics.get(position * COLUMN_COUNT);
        ResourceTopicDetail topic2 = null;
        // The second card exists only when 2p+1 is a valid index; with 5 topics, row 2 reads topic
        // 4 and has no second topic.
        if (position * COLUMN_COUNT + 1 < topics.size())
        {
            topic2 = topics.get(position * COLUMN_COUNT + 1);
        }
        topicRowHolder.cover1.setUri(UriUtils.parseUrl(topic1.topiclogo))
            .setRadius(DensityUtils.dipToPx(mContext, 3))
            .setPlaceHolderResId(R.drawable.place_holder_normal_landscape)
            .loadImage();
        topicRowHolder.title1.getPaint().setFakeBoldText(true);
        topicRowHolder.title1.setText(topic1.topictitle);
        // A new listener is set on every bind, so a recycled row never calls back with the topic
        // it showed before.
        topicRowHolder.container1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (listener != null)
                {
                    listener.onTopicClick(topic1);
                }
            }
        });

        if (topic2 != null)
        {
            topicRowHolder.cover2.setUri(UriUtils.parseUrl(topic2.topiclogo))
                .setRadius(DensityUtils.dipToPx(mContext, 3))
                .setPlaceHolderResId(R.drawable.place_holder_normal_landscape)
                .loadImage();
            topicRowHolder.title2.getPaint().setFakeBoldText(true);
            topicRowHolder.title2.setText(topic2.topictitle);
            final ResourceTopicDetail finalTopic = topic2;
            topicRowHolder.container2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (listener != null)
                    {
                        listener.onTopicClick(finalTopic);
                    }
                }
            });
            topicRowHolder.container2.setVisibility(View.VISIBLE);
        }
        else
        {
            // A recycled row may still hold an earlier topic in its second card, so that card is
            // hidden whenever this row has no second topic.
            topicRowHolder.container2.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void applySkin(ListViewSkinSetter skinSetter)
    {
        // Cover brightness, title colour and container background are applied by view id, with one
        // id of each kind per column.
        skinSetter.brightness(R.id.pv_cover1, R.attr.valBrightness)
            .brightness(R.id.pv_cover2, R.attr.valBrightness)
            .textColor(R.id.tv_title1, R.attr.textColorPrimaryNew)
            .textColor(R.id.tv_title2, R.attr.textColorPrimaryNew)
            .background(R.id.ll_container1, R.attr.listSelector)
            .background(R.id.ll_container2, R.attr.listSelector);
    }

    private class TopicRowHolder
    {

        private LinearLayout container1;
        private PaintView cover1;
        private TextView title1;
        private LinearLayout container2;
        private PaintView cover2;
        private TextView title2;
    }

    /**
     * The host implements this to react to a tapped card. It is optional, and taps do nothing
     * while none is set.
     */
    public interface TopicClickListener
    {

        void onTopicClick(ResourceTopicDetail item);
    }
}
