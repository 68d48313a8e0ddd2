package com.welvavan.widget.profile;

import android.content.Context;
import android.util.AttributeSet;

import com.welvavan.data.profile.ProfileInfo;

/**
 * The user tags at the bottom of a profile page; hidden when the user has none.
 */
public class TagBottomView extends ChipListItemView
{
	public TagBottomView(Context context)
	{
		super(context);
	}

	public TagBottomView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setProfileInfo(ProfileInfo info)
	{
		boolean hasTags = info != null && info.tags != null && !info.tags.isEmpty();
		setTags(hasTags ? info.tags : null, true);
		setVisibility(hasTags ? VISIBLE : GONE);
	}
}
