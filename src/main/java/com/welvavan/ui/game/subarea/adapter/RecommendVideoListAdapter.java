package com.welvavan.ui.game.subarea.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.topic.TopicItem;

/**
 * A game zone's recommended video topics, drawn like the topic list; a row opens the video topic
 * within its zone (post list, zone name and game).
 */
public class RecommendVideoListAdapter extends RecommendTopicListAdapter {
    private long postListId;
    private String subareaName;
    private String gameId;

    public RecommendVideoListAdapter(Context context) {
        super(context);
    }

    public void setPostListId(long postListId) {
        this.postListId = postListId;
    }

    public void setSubareaInfo(String subareaName, String gameId) {
        this.subareaName = subareaName;
        this.gameId = gameId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final TopicItem topic = topics.get(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openTopicDetailInSubarea(context, topic.getPostID(), postListId, true,
                        subareaName, gameId);
            }
        });
        return view;
    }
}
