package com.welvavan.widget.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.briveno.R;
import com.welvavan.module.profile.FriendshipInfo;
import com.welvavan.module.profile.ProfileApi;

/**
 * The follow button of a user row. Friendship 0 or 3 (not following) shows "关注" and follows on a
 * tap; 1 (following) and 2 (following each other) show "已关注" / "互相关注" and unfollow on a tap.
 * The list changes the code when the server's answer arrives.
 */
public class AttentionTextView extends TextView implements View.OnClickListener
{
	private FriendshipInfo friendship;

	public AttentionTextView(Context context)
	{
		this(context, null);
	}

	public AttentionTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnClickListener(this);
	}

	public void bindFriendship(FriendshipInfo info, int position)
	{
		friendship = info;
		int code = info == null ? 0 : info.friendship;
		if (code == 1) {
			setText(R.string.followed);
			setTextColor(getResources().getColor(R.color.text_color_fifth_new));
			setBackgroundResource(R.drawable.bg_already_follow);
		} else if (code == 2) {
			setText(R.string.mutual_follow);
			setTextColor(getResources().getColor(R.color.color_text_green));
			setBackgroundResource(R.drawable.bg_together_follow);
		} else {
			setText(R.string.follow);
			setTextColor(getResources().getColor(R.color.by_follow_text_color));
			setBackgroundResource(R.drawable.bg_go_follow);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (friendship == null || friendship.user == null) {
			return;
		}
		long userId = friendship.user.getUserID();
		if (friendship.friendship == 1 || friendship.friendship == 2) {
			ProfileApi.getInstance().cancelFollowUser(userId);
		} else {
			ProfileApi.getInstance().followUser(userId);
		}
	}
}
