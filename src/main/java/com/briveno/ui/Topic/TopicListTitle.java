/*
 * A header view that shows a TopicCategory's icon, view and post counts, moderator names and
 * description. setTopicCategory can be called more than once, for example when TopicListActivity
 * receives fresher category data, and each call rewrites every field.
 */
package com.briveno.ui.Topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.R;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.UserBaseInfo;
import com.briveno.utils.UIHelper;
import com.welvavan.widget.NetImageView;

import java.util.Locale;

public class TopicListTitle extends LinearLayout implements
		View.OnClickListener {

	private TopicCategory topicCategory;

	public TopicListTitle(Context context) {
		super(context);
		LayoutInflater.from(context)
				.inflate(R.layout.listitem_class_top, this);

	}

	public void setTopicCategory(TopicCategory data) {
		topicCategory = data;

		NetImageView avatar = (NetImageView) findViewById(R.id.avatar);
		avatar.load160X160Image(data.getIcon());

		TextView hot_today_num = (TextView) findViewById(R.id.hot_today_num);
		// The format uses the device's default locale for the two %d counts.
		String value = String.format(Locale.getDefault(), "热度 %d | 话题 %d",
				data.getViewCount(), data.getPostCount());
		hot_today_num.setText(value);

		TextView moderator = (TextView) findViewById(R.id.moderator);

		// With no moderators a placeholder is shown. Otherwise every name is followed by "、", so
		// moderators A and B give "A、B、".
		if (data.getModerator().isEmpty()) {
			value = "占无版主";
		} else {
			value = "";
		}

		for (UserBaseInfo user : data.getModerator()) {
			value = value + user.getNick() + "、";
		}
		moderator.setText("版主:" + value);

		TextView description = (TextView) findViewById(R.id.description);
		description.setText("简介:" + data.getDescription());

		// The listener is attached again on each call, and that causes no harm.
		findViewById(R.id.btn_album).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The clicked view is ignored, so every click on this listener opens the article category
		// screen.
		UIHelper.startArticleCategory(this.getContext());

	}

}
