package com.welvavan.ui.game.subarea.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.res.R;
import com.welvavan.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A game zone's recommended topics: title, author, comment count and time, with the first picture
 * when there is one. The row's item is the TopicItem.
 */
public class RecommendTopicListAdapter extends BaseAdapter implements GameItemListener {
    protected final Context context;
    protected final List<TopicItem> topics = new ArrayList<>();

    public RecommendTopicListAdapter(Context context) {
        this.context = context;
    }

    /** clear: the list replaces the one shown; otherwise it is appended. */
    public void setData(List<TopicItem> data, boolean clear) {
        List<TopicItem> copy = data == null ? null : new ArrayList<>(data);
        if (clear) {
            topics.clear();
        }
        if (copy != null) {
            topics.addAll(copy);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return topics.get(position).getPostID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_recommend_topic_row, parent, false);
        TopicItem topic = topics.get(position);
        ((TextView) view.findViewById(R.id.tv_recommend_topic_title)).setText(topic.getTitle());
        String nick = topic.getUserInfo() == null ? "" : topic.getUserInfo().getNick();
        ((TextView) view.findViewById(R.id.tv_recommend_topic_meta)).setText(nick + "  评论 "
                + topic.getCommentCount() + "  " + DateUtils.formatTime(topic.getCreateTime()));
        PaintView cover = (PaintView) view.findViewById(R.id.iv_recommend_topic_cover);
        if (StringUtils.isEmptyList(topic.getImages())) {
            cover.setVisibility(View.GONE);
        } else {
            cover.setVisibility(View.VISIBLE);
            cover.setUri(Uri.parse(topic.getImages().get(0))).loadImage();
        }
        return view;
    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
        setter.textColor(R.id.tv_recommend_topic_title, R.attr.textColorPrimaryNew)
                .textColor(R.id.tv_recommend_topic_meta, R.attr.textColorTertiaryNew);
    }
}
