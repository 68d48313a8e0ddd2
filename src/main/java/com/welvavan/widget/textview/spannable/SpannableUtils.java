package com.welvavan.widget.textview.spannable;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Colours and click areas on parts of a text view's text: {@code create(view, text).colorSpan(..)
 * .clickSpan(..).done()} puts the text with its spans on the view.
 */
public class SpannableUtils
{
	private final TextView textView;
	private final SpannableStringBuilder text;
	private boolean clickable;

	private SpannableUtils(TextView textView, CharSequence text)
	{
		this.textView = textView;
		this.text = new SpannableStringBuilder(text == null ? "" : text);
	}

	public static SpannableUtils create(TextView textView, CharSequence text)
	{
		return new SpannableUtils(textView, text);
	}

	/** The text with every occurrence of the key in the colour. */
	public static Spannable highlight(String text, String key, int color)
	{
		SpannableString span = new SpannableString(text == null ? "" : text);
		if (!TextUtils.isEmpty(key)) {
			for (int i = span.toString().indexOf(key); i >= 0; i = span.toString().indexOf(key, i + key.length())) {
				span.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return span;
	}

	/** Colours [start, end). */
	public SpannableUtils colorSpan(int start, int end, int color)
	{
		text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return this;
	}

	/** Makes [start, end) call the listener when tapped; its colour is left as it is. */
	public SpannableUtils clickSpan(int start, int end, final View.OnClickListener listener)
	{
		text.setSpan(new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				listener.onClick(widget);
			}

			@Override
			public void updateDrawState(TextPaint ds)
			{
				ds.setUnderlineText(false);
			}
		}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		clickable = true;
		return this;
	}

	/** Puts the text on the view; with click areas, the view reacts to taps on them. */
	public void done()
	{
		textView.setText(text);
		if (clickable) {
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setHighlightColor(0);
		}
	}
}
