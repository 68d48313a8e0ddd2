// Stand-in for the renamed copy of a text link builder library's LinkBuilder: marks every place of
// a text view's text that a link rule matches as a tappable span, and makes the view take taps and
// long presses on them.
package com.welvavan.widget.textview.movement;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class LinkMovementBinder
{
	private TextView textView;
	private final List<LinkSpanBuilder> links = new ArrayList<>();

	public LinkMovementBinder setTextView(TextView textView)
	{
		this.textView = textView;
		return this;
	}

	public LinkMovementBinder addLink(LinkSpanBuilder link)
	{
		if (link != null) {
			links.add(link);
		}
		return this;
	}

	public LinkMovementBinder addLinks(List<LinkSpanBuilder> links)
	{
		if (links != null) {
			for (LinkSpanBuilder link : links) {
				addLink(link);
			}
		}
		return this;
	}

	/** Spans the view's current text; places already spanned by an earlier rule are kept. */
	public void apply()
	{
		SpannableStringBuilder text = new SpannableStringBuilder(textView.getText());
		String str = text.toString();
		boolean any = false;
		for (LinkSpanBuilder link : links) {
			if (link.pattern != null) {
				Matcher m = link.pattern.matcher(str);
				while (m.find()) {
					any |= span(text, link, m.start(), m.end());
				}
			} else if (link.text != null && link.text.length() > 0) {
				for (int i = str.indexOf(link.text); i >= 0; i = str.indexOf(link.text, i + link.text.length())) {
					any |= span(text, link, i, i + link.text.length());
				}
			}
		}
		if (any) {
			textView.setText(text);
			textView.setMovementMethod(TouchMethod.INSTANCE);
		}
	}

	private static boolean span(Spannable text, LinkSpanBuilder link, int start, int end)
	{
		if (start >= end || text.getSpans(start, end, LinkSpan.class).length > 0) {
			return false;
		}
		text.setSpan(new LinkSpan(link, text.subSequence(start, end).toString()), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return true;
	}

	static class LinkSpan extends ClickableSpan
	{
		final LinkSpanBuilder link;
		final String clickText;
		boolean pressed;

		LinkSpan(LinkSpanBuilder link, String clickText)
		{
			this.link = link;
			this.clickText = clickText;
		}

		@Override
		public void onClick(View widget)
		{
			if (link.clickListener != null) {
				link.clickListener.onLinkClick(clickText);
			}
			if (link.resultListener != null) {
				link.resultListener.onResult(link.clickListener != null, link.uniqueTag);
			}
		}

		void onLongClick()
		{
			if (link.copyListener != null) {
				link.copyListener.onLinkCopy(clickText);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds)
		{
			ds.setColor(link.textColor);
			ds.setUnderlineText(link.underlined);
			ds.bgColor = pressed && link.highlight ? Color.argb(0x40, Color.red(link.textColor),
					Color.green(link.textColor), Color.blue(link.textColor)) : 0;
		}
	}

	/** Taps and long presses on link spans; other touches go on as on a plain view. */
	static class TouchMethod extends LinkMovementMethod
	{
		static final TouchMethod INSTANCE = new TouchMethod();
		private final Handler handler = new Handler(Looper.getMainLooper());
		private LinkSpan pressed;
		private TextView pressedView;
		private boolean longPressed;
		private final Runnable longPress = new Runnable()
		{
			@Override
			public void run()
			{
				if (pressed != null) {
					longPressed = true;
					pressed.onLongClick();
				}
			}
		};

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
		{
			int action = event.getActionMasked();
			LinkSpan span = find(widget, buffer, event);
			boolean hit = span != null || (pressed != null && pressedView == widget);
			if (action == MotionEvent.ACTION_DOWN && span != null) {
				press(widget, span);
				longPressed = false;
				handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			} else if (action == MotionEvent.ACTION_UP && pressed != null && pressedView == widget) {
				LinkSpan clicked = pressed;
				release();
				if (!longPressed && span == clicked) {
					clicked.onClick(widget);
				}
			} else if ((action == MotionEvent.ACTION_MOVE && span != pressed) || action == MotionEvent.ACTION_CANCEL) {
				release();
			}
			if (widget instanceof LinkConsumableTextView) {
				((LinkConsumableTextView) widget).linkHit |= hit;
			}
			return hit;
		}

		private void press(TextView widget, LinkSpan span)
		{
			release();
			pressed = span;
			pressedView = widget;
			span.pressed = true;
			widget.invalidate();
		}

		private void release()
		{
			handler.removeCallbacks(longPress);
			if (pressed != null) {
				pressed.pressed = false;
				pressedView.invalidate();
			}
			pressed = null;
			pressedView = null;
		}

		private static LinkSpan find(TextView widget, Spannable buffer, MotionEvent event)
		{
			if (widget.getLayout() == null) {
				return null;
			}
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			int line = widget.getLayout().getLineForVertical(y);
			if (x < 0 || x > widget.getLayout().getLineRight(line)) {
				return null;
			}
			int off = widget.getLayout().getOffsetForHorizontal(line, x);
			LinkSpan[] spans = buffer.getSpans(off, off, LinkSpan.class);
			return spans.length > 0 ? spans[0] : null;
		}
	}
}
