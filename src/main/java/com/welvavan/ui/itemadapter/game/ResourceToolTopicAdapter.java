/*
 * Binds a list of tool topic cards, each showing a bold title, a rounded cover image and a
 * horizontal strip of app logos. setItems fills the backing list and triggers a refresh. getView
 * recycles each card through TopicViewHolder and builds a new AppListAdapter for the item's logo
 * URLs. The nested strip passes its touches to the card container, so a tap anywhere on the card
 * opens the topic detail screen and records a click event.
 */
package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.app.R;
import com.welvavan.data.game.ResourceToolTopicItem;
import com.welvavan.data.topic.TopicType;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.statistics.StatisticsManager;
import com.skin.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class ResourceToolTopicAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * The adapter owns this list: setItems copies entries into it instead of keeping the caller's
     * list, so later changes to that list are not shown until setItems runs again.
     */
    private List<ResourceToolTopicItem> items = new ArrayList<>();

    @Override
    public Object getItem(int i)
    {
        return getTopicItemAt(i);
    }

    public ResourceToolTopicAdapter(Context context)
    {
        this.mContext = context;
    }

    public void setItems(List<ResourceToolTopicItem> items, boolean clear)
    {
        // With clear false the new items are appended, which suits paging: two calls with three
        // items each give a count of six. With clear true the list is emptied first.
        if (clear)
        {
            this.items.clear();
        }
        // When the incoming list counts as empty nothing is added, but the refresh below still
        // runs. So clear true with an empty list leaves the adapter showing nothing.
        if (StringUtils.isNotEmpty(items))
        {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    public ResourceToolTopicItem getTopicItemAt(int position)
    {
        // Indexes the list directly, so any position outside 0 to getCount()-1 throws.
        return items.get(position);
    }

    @Override
    public long getItemId(int i)
    {
        // The position doubles as the id, so an id names a slot rather than a particular topic
        // across setItems calls.
        return i;
    }

    @Override
    public View getView(int position, final View view, ViewGroup viewGroup)
    {
        TopicViewHolder topicViewHolder;
        View convertView = view;
        // A recycled card already carries its holder as a tag, so the view lookups run only once
        // per inflated view.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_resource_tool_topic, null);
            topicViewHolder = new TopicViewHolder(convertView);
            convertView.setTag(topicViewHolder);
        }
        else
        {
            topicViewHolder = (TopicViewHolder) convertView.getTag();
        }

        final ResourceToolTopicItem item = getTopicItemAt(position);
        topicViewHolder.title.getPaint().setFakeBoldText(true);
        topicViewHolder.title.setText(item.title);
        // The cover uses a landscape placeholder, and its 5 dp corner radius is converted to
        // pixels at bind time.
        topicViewHolder.cover.setUri(UriUtils.parseUrl(item.cover_image))
            .setPlaceHolderResId(R.drawable.place_holder_normal_landscape)
            .setRadius(DensityUtils.dipToPx(mContext, 5))
            .loadImage();

        // A new layout manager and adapter are set on every bind, so a recycled card never keeps
        // the previous item's logos.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        topicViewHolder.appList.setLayoutManager(layoutManager);
        topicViewHolder.appList.setAdapter(new AppListAdapter(mContext, item.apps));
        // Touches on the app strip are handed to the card container
        topicViewHolder.appList.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // The strip returns whatever the container's onTouchEvent returns. When the
                // container consumes the event, the strip's own touch handling is skipped and the
                // gesture ends as the container's click.
                return topicViewHolder.container.onTouchEvent(event);
            }
        });
        topicViewHolder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the detail with the topic id, the title, TopicType.TOOL and a fixed source
                // label string. The click is then logged to statistics.
                ActivityLauncher.openResourceTopicDetail(mContext, item.topic_id, item.title, TopicType.TOOL,
                    "首页-工具-列表");
                StatisticsManager.getInstance().trackEvent("click_game_page_tab_special_item_detail");
            }
        });

        return convertView;
    }

    private static class TopicViewHolder
    {

        View container;
        PaintView cover;
        TextView title;
        RecyclerView appList;

        TopicViewHolder(View parent)
        {
            container = parent.findViewById(R.id.cl_container);
            cover = (PaintView) parent.findViewById(R.id.pv_cover);
            title = (TextView) parent.findViewById(R.id.tv_title);
            appList = (RecyclerView) parent.findViewById(R.id.rv_list);
        }
    }

    private static class AppViewHolder extends RecyclerView.ViewHolder
    {

        PaintView logo;

        public AppViewHolder(View itemView)
        {
            super(itemView);
            logo = (PaintView) itemView.findViewById(R.id.pv_app_logo);
        }
    }

    /**
     * Shows one rounded logo per URL in a topic's apps list, reading the list it was given
     * directly.
     */
    private static class AppListAdapter extends RecyclerView.Adapter<AppViewHolder>
    {

        private final List<String> items;
        private Context mContext;

        public AppListAdapter(Context context, List<String> appLogos)
        {
            mContext = context;
            this.items = appLogos;
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_resource_tool_topic_app, null);
            return new AppViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position)
        {
            final String logo = items.get(position);
            // The placeholder follows the theme: day mode uses the normal placeholder, any other
            // mode the night one.
            holder.logo.setUri(UriUtils.parseUrl(logo))
                .setPlaceHolderResId(ThemeUtils.isDayMode()
                    ? R.drawable.place_holder_normal
                    : R.drawable.place_holder_night_normal)
                .setRadius(DensityUtils.dipToPx(mContext, 5))
                .loadImage();
        }

        @Override
        public int getItemCount()
        {
            return StringUtils.size(items);
        }
    }
}
