/*
 * Binds each video comment into an include_topic_other row, covering the commenter's nick, avatar,
 * floor number, time and gender badge, plus either the comment body with an optional quoted reply
 * or a deleted notice. Items are typed Object but must be VideoComment, because getView casts
 * every item. Tapping the row header opens the commenter's profile through AvatarClickLitener.
 */
package com.briveno.ui.itemadapter.video;

import android.content.Context;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveno.R;
import com.welvavan.data.UserBaseInfo;
import com.briveno.api.data.video.VideoComment;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.UserDisplayHelper;
import com.welvavan.framework.base.utils.StringUtils;
import com.briveno.utils.UIHelper;
import com.welvavan.widget.textview.EmojiTextView;
import com.welvavan.widget.NetImageView;
import com.briveno.widget.PhotoWall;

import java.util.ArrayList;

public class VideoCommentAdapter extends ArrayAdapter<Object> {
	private static final int NICK_LIMIT = 8;
	private Context context;
	
	public VideoCommentAdapter(Context context,
											  ArrayList<Object> objects) {
		super(context, R.layout.include_topic_other, R.id.nick, objects);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The ArrayAdapter base inflates or recycles the row and writes the item's toString() into
		// R.id.nick; setCommentView then overwrites that text with the real nickname.
		View v = super.getView(position, convertView, parent);
		VideoComment data = (VideoComment) getItem(position);
		setCommentView(v, data);
		return v;
	}

	/**
	 * Gender 1 gets the female background and icon; every other value, including 0 or unknown
	 * codes, falls through to the male badge.
	 */
	private void setSexAge(View convertView, UserBaseInfo user) {
		View genderBg = convertView.findViewById(R.id.rl_sex_age);
		ImageView genderMark = (ImageView) convertView
				.findViewById(R.id.userlist_gender_mark);

		if (user.getGender() == 1) { // female
			genderBg.setBackgroundResource(R.drawable.bg_gender_female);
			genderMark.setImageResource(R.drawable.user_female);
		} else {
			genderBg.setBackgroundResource(R.drawable.bg_gender_male);
			genderMark.setImageResource(R.drawable.user_male);
		}
	}
	
	private void setCommentView(View v, VideoComment data) {
		EmojiTextView nick = (EmojiTextView) v.findViewById(R.id.nick);
		// The nickname is passed through StringUtils.getLimitString with NICK_LIMIT (8) before
		// display.
		String nickname = StringUtils.getLimitString(data.getUserInfo().getNick(), NICK_LIMIT);
		nick.setText(nickname);
		nick.setTextColor(UserDisplayHelper.getNickColor(v.getContext(),
				data.getUserInfo()));

		NetImageView avatar = (NetImageView) v.findViewById(R.id.avatar);
		avatar.setDefaultImage(R.drawable.discover_pic);
		avatar.load80X80Image(data.getUserInfo().getAvatar());
		// A new listener is created on each bind and captures this comment's user ID, so a
		// recycled row opens the profile of the user it currently shows.
		v.findViewById(R.id.layout_header).setOnClickListener(
				new AvatarClickLitener(context, data.getUserInfo().getUserID()));
		TextView floor = (TextView) v.findViewById(R.id.floor);
		
		// The floor label is the sequence number plus a suffix, e.g. seq 5 gives "5楼".
		floor.setText(Long.toString(data.getSeq()) +"楼");
		// These three flags are hidden on every bind, so a recycled row never keeps one that was
		// shown elsewhere.
		v.findViewById(R.id.honor_flag).setVisibility(View.GONE);
		v.findViewById(R.id.moderator_flag).setVisibility(View.GONE);
		v.findViewById(R.id.iv_role).setVisibility(View.GONE);
		
		TextView publish_time = (TextView) v.findViewById(R.id.publish_time);
		publish_time.setText(DateUtils.formatTime(data.getCreateTime()));

		setSexAge(v, data.getUserInfo());
		
		EmojiTextView content = (EmojiTextView) v.findViewById(R.id.content);
		EmojiTextView retcontent = (EmojiTextView) v
				.findViewById(R.id.retcontent);

		TextView delcontent = (TextView) v.findViewById(R.id.delcontent);

		// State 2 shows only the deleted notice and hides both the body and the quote.
		if (data.getState() == 2) {
			delcontent.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
			retcontent.setVisibility(View.GONE);
		} else {
			delcontent.setVisibility(View.GONE);
			// The quote is hidden first and only re-shown when a referenced comment exists, so a
			// recycled row cannot keep a stale quote.
			retcontent.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			// Only authors with role 2 get web links made clickable; the mask is reset to 0
			// otherwise because a recycled view keeps its previous mask.
			if (data.getUserInfo().getRole() == 2) {
				content.setAutoLinkMask(Linkify.WEB_URLS);
			} else {
				content.setAutoLinkMask(0);
			}
			content.setText(data.getText());
			if (data.getRefComment() != null) {
				String szRetText = data.getRefComment().getText();
				// A referenced comment in state 2 has its text replaced by the deleted
				// placeholder.
				if (data.getRefComment().getState() == 2) {
					szRetText = "此评论已经删除";
				}
				// The quote reads "回复 " + nick + newline + text, passed through getLimitString
				// with a limit of 100.
				retcontent.setText(StringUtils.getLimitString("回复 "+data.getRefComment()
						.getNick() + "\n" +szRetText,100));
				retcontent.setVisibility(View.VISIBLE);
			}
		}
		PhotoWall photoWall = (PhotoWall) v
				.findViewById(R.id.photoWall);
		// The photo wall in the shared layout is always hidden for video comments.
		photoWall.setVisibility(View.GONE);
	}
	
	/**
	 * Holds the context and user ID for one row so a header tap can call UIHelper.startProfile.
	 */
	static class AvatarClickLitener implements View.OnClickListener {
		Context context;
		long userID;

		AvatarClickLitener(Context context, long userID) {
			this.context = context;
			this.userID = userID;
		}

		@Override
		public void onClick(View v) {
			UIHelper.startProfile(context, userID);
		}
	}
}
