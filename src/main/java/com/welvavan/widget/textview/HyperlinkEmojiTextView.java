package com.welvavan.widget.textview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.UserBaseInfo;

import java.util.List;

/**
 * An {@link EmojiTextView} that can list users as "@nick" mentions; tapping one opens that user's
 * profile.
 */
public class HyperlinkEmojiTextView extends EmojiTextView
{
	public HyperlinkEmojiTextView(Context context)
	{
		super(context);
	}

	public HyperlinkEmojiTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public HyperlinkEmojiTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public void setUserList(List<UserBaseInfo> users)
	{
		SpannableStringBuilder text = new SpannableStringBuilder();
		for (final UserBaseInfo user : users) {
			if (text.length() > 0) {
				text.append(' ');
			}
			int start = text.length();
			text.append('@').append(user.nick == null ? "" : user.nick);
			text.setSpan(new ClickableSpan()
			{
				@Override
				public void onClick(View widget)
				{
					ActivityLauncher.openProfileDetailById(widget.getContext(), user.userID);
				}

				@Override
				public void updateDrawState(TextPaint ds)
				{
					ds.setColor(0xFF0083CD);
				}
			}, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(text);
		setMovementMethod(LinkMovementMethod.getInstance());
		setHighlightColor(0);
	}
}
