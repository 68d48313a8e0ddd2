package com.welvavan.widget.profile;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.briveno.R;
import com.skin.theme.ThemeUtils;
import com.welvavan.module.profile.UserTagItem;

import java.util.List;

/**
 * The chosen user tags shown as green-outlined chips that wrap into rows.
 */
public class ChipListItemView extends FlowTagLayout
{
	public ChipListItemView(Context context)
	{
		super(context);
	}

	public ChipListItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** Shows the tags, after the ones already shown unless clear. */
	public void setTags(List<UserTagItem> tags, boolean clear)
	{
		if (clear) {
			removeAllViews();
		}
		if (tags != null) {
			for (UserTagItem tag : tags) {
				addTag(tag);
			}
		}
	}

	public void addTag(UserTagItem tag)
	{
		float density = getResources().getDisplayMetrics().density;
		TextView chip = new TextView(getContext());
		chip.setText(tag.title);
		chip.setTag(tag);
		chip.setTextSize(13);
		int color = ThemeUtils.getColor(getContext(), R.attr.textColorGreen);
		chip.setTextColor(color);
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(12 * density);
		background.setStroke((int) density, color);
		chip.setBackground(background);
		chip.setPadding((int) (10 * density), (int) (3 * density), (int) (10 * density), (int) (3 * density));
		addView(chip);
	}

	public void removeTag(UserTagItem tag)
	{
		for (int i = 0; i < getChildCount(); i++) {
			View chip = getChildAt(i);
			Object shown = chip.getTag();
			if (shown == tag || (shown instanceof UserTagItem && ((UserTagItem) shown).id == tag.id)) {
				removeViewAt(i);
				return;
			}
		}
	}
}
