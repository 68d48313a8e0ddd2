/*
 * A header view that shows one TopicItem's title and comment count, and switches four badge icons
 * on or off from its images, comment count, isGood flag and age. Each badge is set to VISIBLE or
 * GONE every time, so calling setTopicDetail again fully replaces the previous state.
 */
package com.briveno.ui.Topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.R;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.widget.textview.EmojiTextView;

public class TopicDetailTitle extends LinearLayout {

	public TopicDetailTitle(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.include_topic_top, this);
	}

	public void setTopicDetail(TopicItem data) {
		EmojiTextView title = (EmojiTextView) this.findViewById(R.id.title);
		
		title.setText(data.getTitle());

		TextView comment_num = (TextView) this.findViewById(R.id.comment_num);
		comment_num.setText(Long.toString(data.getCommentCount()));

		if (data.getImages().size() > 0) {
			findViewById(R.id.iv_tu).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.iv_tu).setVisibility(View.GONE);
		}

		// The hot badge needs more than 200 comments: 201 shows it, 200 does not.
		if (data.getCommentCount() > 200) {
			findViewById(R.id.iv_hot).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.iv_hot).setVisibility(View.GONE);
		}

		if (data.isGood()) {
			findViewById(R.id.iv_digest).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.iv_digest).setVisibility(View.GONE);
		}

		// This treats the create time as epoch milliseconds. The window is 1000*60*60*24 =
		// 86,400,000 ms, so the badge shows for 24 hours after creation.
		if (System.currentTimeMillis() - data.getCreateTime() < 1000 * 60 * 60 * 24) {
			findViewById(R.id.iv_new).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.iv_new).setVisibility(View.GONE);
		}
	}

}
