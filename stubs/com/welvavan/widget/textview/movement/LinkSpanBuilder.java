// Stand-in for the renamed copy of a text link builder library's Link: one link rule (a fixed
// text or a pattern), its colour, underline and press highlight, and its listeners.
package com.welvavan.widget.textview.movement;

import java.util.regex.Pattern;

public class LinkSpanBuilder
{
	String text;
	Pattern pattern;
	String uniqueTag;
	int textColor = 0xFF0083CD;
	boolean underlined;
	boolean highlight;
	LinkClickListener clickListener;
	LinkCopyListener copyListener;
	LinkResultListener resultListener;

	public LinkSpanBuilder setText(String text)
	{
		this.text = text;
		return this;
	}

	public LinkSpanBuilder setPattern(Pattern pattern)
	{
		this.pattern = pattern;
		return this;
	}

	/** Given back to the result listener after a click. */
	public LinkSpanBuilder setUniqueTag(String uniqueTag)
	{
		this.uniqueTag = uniqueTag;
		return this;
	}

	public LinkSpanBuilder setTextColor(int textColor)
	{
		this.textColor = textColor;
		return this;
	}

	public LinkSpanBuilder setUnderlined(boolean underlined)
	{
		this.underlined = underlined;
		return this;
	}

	/** Whether a pressed link gets a light background of its colour. */
	public LinkSpanBuilder setHighlight(boolean highlight)
	{
		this.highlight = highlight;
		return this;
	}

	public LinkSpanBuilder setOnLinkClickListener(LinkClickListener listener)
	{
		clickListener = listener;
		return this;
	}

	/** Called on a long press of the link. */
	public LinkSpanBuilder setOnLinkCopyListener(LinkCopyListener listener)
	{
		copyListener = listener;
		return this;
	}

	public LinkSpanBuilder setOnLinkResultListener(LinkResultListener listener)
	{
		resultListener = listener;
		return this;
	}

	public interface LinkClickListener
	{
		void onLinkClick(String clickText);
	}

	public interface LinkCopyListener
	{
		void onLinkCopy(String clickText);
	}

	public interface LinkResultListener
	{
		/** After a click: whether a click listener took it, and the link's unique tag. */
		void onResult(boolean succeed, String uniqueTag);
	}
}
