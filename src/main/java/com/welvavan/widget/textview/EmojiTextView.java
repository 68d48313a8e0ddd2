package com.welvavan.widget.textview;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvavan.widget.emoInput.EmojiParser;

/**
 * A TextView that shows the face codes of its text ("[微笑]") as images sized to the text.
 */
public class EmojiTextView extends TextView
{
	public EmojiTextView(Context context)
	{
		super(context);
	}

	public EmojiTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setText(CharSequence text, BufferType type)
	{
		if (text != null && text.length() > 0) {
			text = EmojiParser.getInstance().parse(getContext(), text, (int) (getTextSize() * 1.25f));
		}
		super.setText(text, type);
	}

	public void setEmojiText(CharSequence text)
	{
		setText(text);
	}

	private static StaticLayout layout(TextPaint paint, int width, CharSequence text)
	{
		return new StaticLayout(text == null ? "" : text, paint, Math.max(width, 1), Layout.Alignment.ALIGN_NORMAL,
				1f, 0f, false);
	}

	/** Whether the text, laid out in the width with the paint, takes more than maxLines lines. */
	public static boolean exceedsMaxLines(TextPaint paint, int width, CharSequence text, int maxLines)
	{
		return layout(paint, width, text).getLineCount() > maxLines;
	}

	/**
	 * The text cut to maxLines lines, its last line shortened so that the reserved text (e.g. "...
	 * 显示全部") still fits after it, then ending with the ellipsis. The whole text when it fits.
	 */
	public static String getEllipsizedText(TextPaint paint, int width, CharSequence text, int maxLines,
			String reserved, String ellipsis)
	{
		String str = text == null ? "" : text.toString();
		StaticLayout layout = layout(paint, width, str);
		if (layout.getLineCount() <= maxLines) {
			return str;
		}
		int lineStart = layout.getLineStart(maxLines - 1);
		int end = layout.getLineEnd(maxLines - 1);
		while (end > lineStart && (str.charAt(end - 1) == '\n'
				|| paint.measureText(str, lineStart, end) + paint.measureText(reserved) > width)) {
			end--;
		}
		return str.substring(0, end) + ellipsis;
	}
}
