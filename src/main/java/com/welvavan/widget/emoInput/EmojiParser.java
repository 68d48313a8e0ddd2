package com.welvavan.widget.emoInput;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Face codes such as "[微笑]" in text, shown as images. Each code stands for an emoji glyph that a
 * {@link FaceDrawable} draws in the code's place; the text itself keeps the code.
 */
public class EmojiParser
{
	public static final String DELETE = "[删除]";
	private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]{1,4}\\]");
	private static final String[] FACES = {"微笑", "🙂", "撇嘴", "😒", "色", "😍", "发呆", "😳", "得意", "😎", "流泪", "😢",
			"害羞", "😊", "闭嘴", "🤐", "睡", "😴", "大哭", "😭", "尴尬", "😅", "发怒", "😠", "调皮", "😜", "呲牙", "😁", "惊讶",
			"😲", "难过", "🙁", "冷汗", "😓", "抓狂", "😫", "吐", "🤮", "偷笑", "🤭", "愉快", "😄", "白眼", "🙄", "傲慢", "😤",
			"困", "😪", "惊恐", "😱", "憨笑", "😃", "悠闲", "😌", "奋斗", "💪", "疑问", "❓", "嘘", "🤫", "晕", "😵", "衰", "😞",
			"骷髅", "💀", "再见", "👋", "擦汗", "😰", "鼓掌", "👏", "坏笑", "😏", "亲亲", "😘", "可怜", "🥺", "强", "👍", "弱",
			"👎", "握手", "🤝", "胜利", "✌", "抱拳", "🙏", "爱心", "❤", "心碎", "💔", "玫瑰", "🌹", "太阳", "🌞"};
	private static EmojiParser instance;
	private final LinkedHashMap<String, String> faces = new LinkedHashMap<>();

	public static synchronized EmojiParser getInstance()
	{
		if (instance == null) {
			instance = new EmojiParser();
		}
		return instance;
	}

	private EmojiParser()
	{
		for (int i = 0; i < FACES.length; i += 2) {
			faces.put("[" + FACES[i] + "]", FACES[i + 1]);
		}
	}

	/** Every face code, in panel order. */
	public List<String> getFaceCodes()
	{
		return new ArrayList<>(faces.keySet());
	}

	public boolean isFace(String code)
	{
		return faces.containsKey(code);
	}

	/** The image of a face code (or of {@link #DELETE}) at the given size, null for an unknown code. */
	public Drawable getDrawable(String code, int size)
	{
		String glyph = DELETE.equals(code) ? "⌫" : faces.get(code);
		return glyph == null ? null : new FaceDrawable(glyph, size);
	}

	public Spannable parse(Context context, CharSequence text, int size)
	{
		return parse(context, text, size, ImageSpan.ALIGN_BOTTOM);
	}

	/**
	 * A copy of the text (its spans kept) where each known face code is covered by its image, size
	 * pixels square, aligned as {@link ImageSpan}'s verticalAlignment says.
	 */
	public Spannable parse(Context context, CharSequence text, int size, int verticalAlignment)
	{
		SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
		addFaceSpans(sb, size, verticalAlignment);
		return sb;
	}

	/** Covers each known face code of the text that has no image yet by its image, in place. */
	public void addFaceSpans(Spannable text, int size, int verticalAlignment)
	{
		Matcher m = CODE.matcher(text);
		while (m.find()) {
			Drawable d = getDrawable(m.group(), size);
			if (d != null && !DELETE.equals(m.group()) && text.getSpans(m.start(), m.end(), FaceSpan.class).length == 0) {
				text.setSpan(new FaceSpan(d, m.group(), verticalAlignment), m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/** How many known face codes the text holds. */
	public int countEmoji(String text)
	{
		int count = 0;
		if (text != null) {
			Matcher m = CODE.matcher(text);
			while (m.find()) {
				if (faces.containsKey(m.group())) {
					count++;
				}
			}
		}
		return count;
	}

	/** The image span of one face code; its source is the code. */
	public static class FaceSpan extends ImageSpan
	{
		public FaceSpan(Drawable d, String code, int verticalAlignment)
		{
			super(d, code, verticalAlignment);
		}
	}

	/** Draws one emoji glyph centred in its bounds. */
	static class FaceDrawable extends Drawable
	{
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final String glyph;

		FaceDrawable(String glyph, int size)
		{
			this.glyph = glyph;
			paint.setTextAlign(Paint.Align.CENTER);
			setBounds(0, 0, size, size);
		}

		@Override
		public void draw(Canvas canvas)
		{
			Rect b = getBounds();
			paint.setTextSize(b.height() * 0.8f);
			Paint.FontMetrics fm = paint.getFontMetrics();
			canvas.drawText(glyph, b.exactCenterX(), b.exactCenterY() - (fm.ascent + fm.descent) / 2, paint);
		}

		@Override
		public int getIntrinsicWidth()
		{
			return getBounds().width();
		}

		@Override
		public int getIntrinsicHeight()
		{
			return getBounds().height();
		}

		@Override
		public void setAlpha(int alpha)
		{
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter)
		{
			paint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity()
		{
			return PixelFormat.TRANSLUCENT;
		}
	}
}
