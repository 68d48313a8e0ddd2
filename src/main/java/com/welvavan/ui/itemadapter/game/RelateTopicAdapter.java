/*
 * Shows related topics as rounded cover images followed by one trailing footer row, and forwards
 * taps on a topic or on the footer to a TopicListener. The item count, the view type and the
 * footer position are all derived from the topic list's current size, so the footer sits at index
 * topics.size().
 */
package com.welvavan.ui.itemadapter.game;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.skin.theme.ThemeUtils;
import com.welvavan.app.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.module.topic.ResourceTopicDetail;
import com.welvavan.widget.listview.BaseListAdapter;

import java.util.List;

public class RelateTopicAdapter extends BaseListAdapter {

    private static final int TYPE_TOPIC = 0;
    private static final int TYPE_FOOTER = 1;

    private static final int CORNER_RADIUS_DP = 5;
    private static final int COVER_WIDTH_DP = 198;
    private static final int COVER_HEIGHT_DP = 111;

    /**
     * Held by reference; its size is read on each count and view type query, so changes to it move
     * the footer.
     */
    private List<ResourceTopicDetail> topics;

    private TopicListener listener;

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TopicViewHolder) holder, position);
    }

    public RelateTopicAdapter(List<ResourceTopicDetail> topics) {
        this.topics = topics;
    }

    public void setListener(TopicListener listener) {
        this.listener = listener;
    }

    /**
     * The view type picks both the layout and which of the holder's two fields is looked up.
     */
    public TopicViewHolder createHolder(ViewGroup parent, int viewType) {
        int layoutId = viewType == TYPE_FOOTER ? R.layout.footer_game_relate_topic : R.layout.item_game_relate_topic;
        return new TopicViewHolder(inflateView(layoutId, parent), viewType);
    }

    public void bindHolder(TopicViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            // Only night mode swaps the footer icon; in day mode the icon from the layout stays.
            if (ThemeUtils.isNightMode()) {
                holder.moreIcon.setImageResource(R.drawable.ic_relate_topic_more_night);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    listener.onMoreClick();
                }
            });
        } else {
            final ResourceTopicDetail topic = topics.get(position);
            // The cover is requested resized to 198x111 dp with a 5dp corner radius, showing a
            // placeholder while loading and an error image if loading fails.
            holder.coverView.setUri(Uri.parse(topic.topiclogo))
                .setPlaceHolderResId(R.drawable.place_holder_normal_landscape)
                .setErrorResId(R.drawable.err_holder_normal)
                .setResizeDp(COVER_WIDTH_DP, COVER_HEIGHT_DP)
                .setRadius(DensityUtils.dpToPx(CORNER_RADIUS_DP))
                .loadImage();

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onTopicClick(topic);
                }
            });
        }
    }

    @Override public int getItemCount() {
        // An empty list yields no rows at all rather than a lone footer; three topics yield four
        // rows, with the footer at position 3.
        return topics.size() > 0 ? topics.size() + 1 : 0;
    }

    @Override public int getItemViewType(int position) {
        return position == topics.size() ? TYPE_FOOTER : TYPE_TOPIC;
    }

    /**
     * Only the field that matches viewType is looked up; the other is left null.
     */
    static class TopicViewHolder extends RecyclerView.ViewHolder {
        PaintView coverView;
        ImageView moreIcon;

        public TopicViewHolder(View convertView, int viewType) {
            super(convertView);
            if (viewType == TYPE_FOOTER) {
                moreIcon = (ImageView) convertView.findViewById(R.id.iv_more_topic);
            } else {
                coverView = (PaintView) convertView.findViewById(R.id.pv_topic_cover);
            }
        }
    }

    public interface TopicListener {

        void onTopicClick(ResourceTopicDetail topic);

        void onMoreClick();
    }
}
