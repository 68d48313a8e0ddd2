/*
 * Backs a list of home-feed rows built from HomeGameItem objects, picking a row layout from each
 * item's flag. updateItems fills or replaces the backing list and asks the list to redraw. getView
 * then sends each row to a builder for its flag. Each builder reuses the recycled row through a
 * holder kept in the view's tag, binds titles, images and click handlers that open screens and
 * send statistics, and finally sets the bottom divider from the next item's flag. Flags without a
 * builder get a plain TextView.
 */
package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.game.HomeDigestItem;
import com.welvavan.data.game.HomeGameItem;
import com.welvavan.data.game.HomeLabelItem;
import com.welvavan.data.game.HomeSubjectItem;
import com.welvavan.data.news.NewsDetailParameter;
import com.welvavan.data.topic.TopicType;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.res.R;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.itemadapter.HomeLabelAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class GameLibraryAdapter extends BaseAdapter {
    private Context mContext;

    private final LayoutInflater mInflater;

    /**
     * Backing data, empty at first and changed only through updateItems; every position-based
     * method reads it directly.
     */
    private List<HomeGameItem> items = new ArrayList<>();

    public GameLibraryAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getGameItem(position);
    }

    /**
     * Positions outside 0..size-1 make ArrayList.get throw, so callers must stay within getCount.
     */
    public HomeGameItem getGameItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Sets the number of recycle pools the list keeps, so every value returned by
        // getItemViewType must fall between 0 and 6.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        // The flag doubles as the view type, so a convertView handed back for a position was built
        // for the same flag; this lets each builder cast the stored tag without checking it.
        return items.get(position).flag;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeGameItem game_item = getGameItem(position);
        View view;
        // Only flags 1, 2 and 3 have layouts; any other flag, including 4, falls to the default
        // row.
        switch (getItemViewType(position)) {
            case 1:
                view = buildLabelView(convertView, game_item.label_game, position);
                break;
            case 2:
                view = buildSubjectView(convertView, game_item.subject, position);
                break;
            case 3:
                view = buildDigestView(convertView, game_item.boutique, position);
                break;
            default:
                // The fallback builds a fresh TextView on every call and ignores convertView.
                TextView textView = new TextView(mContext);
                textView.setText("不支持该类型");
                view = textView;
                break;
        }


        return view;
    }

    private View buildClassifyView(View convertView, GameInfo game_info, int position) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_label_classify, null);
            ClassifyHolder holder = new ClassifyHolder(convertView);
            convertView.setTag(holder);
        }

        return null;
    }

    /**
     * On first inflation this creates one nested HomeLabelAdapter per row view and stores it in
     * the RecyclerView's tag. A recycled row then gets its adapter back from that tag instead of
     * making a new one, so the nested list keeps its adapter across rebinds.
     */
    private View buildLabelView(View convertView, @NonNull final HomeLabelItem labelItem, int position) {
        LabelHolder holder;
        HomeLabelAdapter adapter;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_home_label, null);
            holder = new LabelHolder(convertView);
            adapter = new HomeLabelAdapter(mContext);
            holder.labelList.setAdapter(adapter);
            holder.labelList.setTag(adapter);
            convertView.setTag(holder);
        } else {
            holder = (LabelHolder) convertView.getTag();
            adapter = (HomeLabelAdapter) holder.labelList.getTag();
        }
        holder.title.setText(labelItem.title);
        holder.title.getPaint().setFakeBoldText(true);
        // The listener is replaced on every bind because a recycled row may now show a different
        // label; it captures the final labelItem, so the click opens that label's id and title and
        // logs them.
        holder.moreClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.openResourceLabel(mContext, labelItem.id, labelItem.title);
                Properties props = StatisticsManager.createProperties("home_label_more_click");
                props.put("title", labelItem.title);
                props.put("label_id", String.valueOf(labelItem.id));
                StatisticsManager.getInstance().sendProperties(props);
            }
        });

        // Pushes this label's apps into the reused nested adapter, so the inner list shows the
        // current item rather than the one the view last held.
        adapter.updateApps(labelItem.app_list, labelItem.title, true);
        updateSplitVisibility(holder.split, position);
        return convertView;
    }

    private View buildSubjectView(View convertView, @NonNull final HomeSubjectItem subjectItem, int position) {
        SubjectHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_home_subject, null);
            holder = new SubjectHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SubjectHolder) convertView.getTag();
        }
        holder.title.getPaint().setFakeBoldText(true);
        // This handler uses only fixed arguments, so every subject row's "more" click opens the
        // same game topic list.
        holder.moreClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.openResourceTopic(mContext, TopicType.GAME.value, "首页-列表-更多");
                Properties props = StatisticsManager.createProperties("home_topic_more");
                StatisticsManager.getInstance().sendProperties(props);
            }
        });

        // The corner radius of 8 dp is converted to pixels for the current screen density before
        // the image loads; the placeholder shows until the cover arrives.
        holder.cover
                .setUri(UriUtils.parseUri(subjectItem.cover))
                .setRadius(DensityUtils.dipToPx(mContext,8))
                .setPlaceHolderResId(R.drawable.place_holder_normal_landscape)
                .loadImage();
        // Opens the detail page for this row's subject, again rebound on each call so recycled
        // rows point at the right id.
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openResourceTopicDetail(mContext, subjectItem.id, subjectItem.title, TopicType.GAME, "首页-列表");
            }
        });

        updateSplitVisibility(holder.split, position);
        return convertView;
    }


    private View buildDigestView(View convertView, @NonNull final HomeDigestItem digestItem, int position) {
        DigestHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_home_digest, null);
            holder = new DigestHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DigestHolder) convertView.getTag();
        }

        holder.title.getPaint().setFakeBoldText(true);

        // One click sends two statistics records: a plain event and a property set.
        holder.moreClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.openNewsDigest(mContext, "首页-列表-更多");
                StatisticsManager.getInstance().sendEvent("home_digest_button_click");
                Properties props = StatisticsManager.createProperties("home_digest_more");
                StatisticsManager.getInstance().sendProperties(props);
            }
        });

        holder.cover
                .setUri(UriUtils.parseUri(digestItem.cover))
                .setRadius(DensityUtils.dipToPx(mContext,8))
                .setPlaceHolderResId(R.drawable.placeholder_home_digest)
                .loadImage();
        // The whole container is clickable; the click builds a news-detail parameter from this
        // item's id with fixed statistics page names and logs the click.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsDetailParameter.Builder builder = NewsDetailParameter.Builder.create()
                        .setNewsId(digestItem.id)
                        .setDownloadStatisticPage("page_news_detail")
                        .setDownloadStatisticPagepath("首页-列表");
                ActivityLauncher.openNewsDetail(mContext, builder.build());
                StatisticsManager.getInstance().sendEvent("click_digest_page_news_item_detail");
            }
        });
        // The digest's title goes into the content view.
        holder.content.setText(digestItem.title);
        holder.content.getPaint().setFakeBoldText(true);

        updateSplitVisibility(holder.split, position);
        return convertView;
    }

    /**
     * 排除隐藏itemView上方的Split逻辑
     */
    private void updateSplitVisibility(View split, int position) {
        // Looks one row ahead, for example with 5 items at position 2 it checks index 3, and hides
        // this row's divider if that item has flag 4. At the last position, 4, beyondIndex 5 is
        // not below 5, so the divider shows. Both branches set visibility because a recycled view
        // would otherwise keep whatever the previous binding left.
        int beyondIndex = position + 1;
        if (beyondIndex < getCount() && getGameItem(beyondIndex).flag == 4) {
            split.setVisibility(View.GONE);
        } else {
            split.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With clear true the list is replaced; with false the new items are appended after the
     * current ones. A list that StringUtils.isNotEmpty rejects adds nothing, but the redraw is
     * requested anyway, so clearing with an empty list still empties the screen.
     */
    public void updateItems(List<HomeGameItem> items, boolean clear) {
        if (clear) this.items.clear();
        if (StringUtils.isNotEmpty(items)) this.items.addAll(items);
        notifyDataSetChanged();
    }

    private static class ClassifyHolder {
        RecyclerView classifyList;

        public ClassifyHolder(View itemView) {
            classifyList = (RecyclerView) itemView.findViewById(R.id.rv_game_classify);
        }
    }

    /**
     * Looks up the child views once per inflated row so rebinding skips findViewById; the
     * moreClick and split ids are shared with the subject and digest layouts.
     */
    private static class LabelHolder {
        TextView title;
        View moreClick;
        RecyclerView labelList;
        View split;

        public LabelHolder(View itemView) {
            title = (TextView) itemView.findViewById(R.id.tv_label_title);
            moreClick = itemView.findViewById(R.id.view_more_click);
            labelList = (RecyclerView) itemView.findViewById(R.id.rv_labels);
            split = itemView.findViewById(R.id.split_item);
        }
    }

    private static class SubjectHolder {
        TextView title;
        View moreClick;
        PaintView cover;
        View split;

        public SubjectHolder(View itemView) {
            title = (TextView) itemView.findViewById(R.id.tv_subject_title);
            moreClick = itemView.findViewById(R.id.view_more_click);
            cover = (PaintView) itemView.findViewById(R.id.pv_cover);
            split = itemView.findViewById(R.id.split_item);
        }
    }

    private static class DigestHolder {
        View container;
        TextView title;
        View moreClick;
        PaintView cover;
        TextView content;
        View split;

        /**
         * container, not cover, carries the item click in the digest layout, while cover only
         * shows the image.
         */
        public DigestHolder(View itemVIew) {
            container = itemVIew.findViewById(R.id.container);
            title = (TextView) itemVIew.findViewById(R.id.tv_digest_title);
            moreClick = itemVIew.findViewById(R.id.view_more_click);
            cover = (PaintView) itemVIew.findViewById(R.id.pv_cover);
            content = (TextView) itemVIew.findViewById(R.id.tv_content);
            split = itemVIew.findViewById(R.id.split_item);
        }
    }
}
