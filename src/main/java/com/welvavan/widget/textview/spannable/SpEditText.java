package com.welvavan.widget.textview.spannable;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.welvavan.widget.emoInput.EmojiParser;
import com.welvavan.widget.textview.EmojiEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * An EditText holding special texts ("sp data"): mentions "@nick" (type 1) and linked topics
 * "#title#" (type 2), each with its id and colour. An sp data is edited as a whole: deleting any
 * of its characters deletes all of it and tells the {@link OnSpanDeleteListener}; typing inside it
 * makes it plain text. Face codes show as images, and a face is deleted as a whole too.
 */
public class SpEditText extends EmojiEditText
{
	public static final int TYPE_MENTION = 1;
	public static final int TYPE_TOPIC = 2;
	private final List<Object> broken = new ArrayList<>();
	private Editable brokenIn;
	private boolean fixing;
	private OnSpanDeleteListener spanDeleteListener;

	public SpEditText(Context context)
	{
		super(context);
		init();
	}

	public SpEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public SpEditText(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	/** The shown text of an sp data: "@name" for a mention, "#name#" for a topic. */
	public static String buildSpanText(String name, int type)
	{
		return type == TYPE_MENTION ? "@" + name : type == TYPE_TOPIC ? "#" + name + "#" : name;
	}

	/** The name inside a shown text made by {@link #buildSpanText}. */
	public static String parseSpanContent(String text, int type)
	{
		if (text != null && type == TYPE_MENTION && text.startsWith("@")) {
			return text.substring(1);
		}
		if (text != null && type == TYPE_TOPIC && text.length() >= 2 && text.startsWith("#") && text.endsWith("#")) {
			return text.substring(1, text.length() - 1);
		}
		return text;
	}

	public void setOnSpanDeleteListener(OnSpanDeleteListener listener)
	{
		spanDeleteListener = listener;
	}

	public Spannable getSpannableText()
	{
		return getText();
	}

	/**
	 * Puts the text in place of the selection (with rollBack, in place of the character before the
	 * cursor, e.g. a typed "@"). With a colour span it becomes an sp data of the type, id 0.
	 */
	public void insertSpan(String text, boolean rollBack, int type, ForegroundColorSpan span)
	{
		insertSpan(text, span != null, rollBack, type, span, 0);
	}

	/** As above; asWhole makes the text an sp data of the type and id, else it is only coloured. */
	public void insertSpan(String text, boolean asWhole, boolean rollBack, int type, ForegroundColorSpan span, long id)
	{
		if (TextUtils.isEmpty(text)) {
			return;
		}
		Editable e = getText();
		int start = Math.max(Math.min(getSelectionStart(), getSelectionEnd()), 0);
		int end = Math.max(Math.max(getSelectionStart(), getSelectionEnd()), 0);
		if (rollBack && start == end && start > 0) {
			start--;
		}
		e.replace(start, end, text);
		int stop = start + text.length();
		if (asWhole) {
			attach(e, new SpEditTextSpan(text, type, id, span), start, stop);
		} else if (span != null) {
			e.setSpan(span, start, stop, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setSelection(Math.min(stop, e.length()));
	}

	/** Makes the text already at [start, end) an sp data; false if the text there differs or is taken. */
	public boolean applySpan(String text, int start, int end, int type, ForegroundColorSpan span, long id)
	{
		Editable e = getText();
		if (text == null || start < 0 || end > e.length() || !isFree(e, start, end)
				|| !text.equals(e.subSequence(start, end).toString())) {
			return false;
		}
		attach(e, new SpEditTextSpan(text, type, id, span), start, end);
		return true;
	}

	public boolean applySpan(String text, int start, int end, int type, ForegroundColorSpan span)
	{
		return applySpan(text, start, end, type, span, 0);
	}

	/** Makes the first free place of the data's text an sp data; false if there is none. */
	public boolean insertSpData(SpEditTextSpan data)
	{
		Editable e = getText();
		if (data == null || TextUtils.isEmpty(data.content)) {
			return false;
		}
		String str = e.toString();
		for (int i = str.indexOf(data.content); i >= 0; i = str.indexOf(data.content, i + 1)) {
			if (isFree(e, i, i + data.content.length())) {
				attach(e, data, i, i + data.content.length());
				return true;
			}
		}
		return false;
	}

	public void setSpDataList(List<SpEditTextSpan> list)
	{
		if (list != null) {
			for (SpEditTextSpan data : list) {
				insertSpData(data);
			}
		}
	}

	/** The sp data of the type, in text order, their start and end brought up to date. */
	public List<SpEditTextSpan> getSpDataByType(int type)
	{
		Editable e = getText();
		SpEditTextSpan[] all = e.getSpans(0, e.length(), SpEditTextSpan.class);
		for (SpEditTextSpan data : all) {
			data.start = e.getSpanStart(data);
			data.end = e.getSpanEnd(data);
		}
		Arrays.sort(all, new Comparator<SpEditTextSpan>()
		{
			@Override
			public int compare(SpEditTextSpan a, SpEditTextSpan b)
			{
				return a.start - b.start;
			}
		});
		List<SpEditTextSpan> list = new ArrayList<>();
		for (SpEditTextSpan data : all) {
			if (data.type == type) {
				list.add(data);
			}
		}
		return list;
	}

	/**
	 * Deletes the sp data or face that ends at the cursor, as the delete key of the face panel
	 * does; false (nothing deleted) when there is none.
	 */
	public boolean deleteSpData()
	{
		int cursor = getSelectionStart();
		Editable e = getText();
		if (cursor <= 0 || cursor != getSelectionEnd()) {
			return false;
		}
		List<Object> spans = new ArrayList<>(Arrays.asList(e.getSpans(cursor, cursor, SpEditTextSpan.class)));
		spans.addAll(Arrays.asList(e.getSpans(cursor, cursor, EmojiParser.FaceSpan.class)));
		for (Object span : spans) {
			if (e.getSpanEnd(span) == cursor) {
				e.delete(e.getSpanStart(span), cursor);
				return true;
			}
		}
		return false;
	}

	private static boolean isFree(Spanned text, int start, int end)
	{
		for (SpEditTextSpan data : text.getSpans(start, end, SpEditTextSpan.class)) {
			if (text.getSpanStart(data) < end && text.getSpanEnd(data) > start) {
				return false;
			}
		}
		return start < end;
	}

	private static void attach(Editable e, SpEditTextSpan data, int start, int end)
	{
		data.start = start;
		data.end = end;
		e.setSpan(data, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (data.span != null) {
			e.setSpan(data.span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd)
	{
		super.onSelectionChanged(selStart, selEnd);
		// The cursor never rests inside an sp data.
		if (selStart == selEnd && getText() instanceof Spanned) {
			Spanned text = getText();
			for (SpEditTextSpan data : text.getSpans(selStart, selEnd, SpEditTextSpan.class)) {
				if (selStart > text.getSpanStart(data) && selStart < text.getSpanEnd(data)) {
					setSelection(text.getSpanEnd(data));
					return;
				}
			}
		}
	}

	private void init()
	{
		addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				if (fixing || count == 0 || !(s instanceof Editable)) {
					return;
				}
				Editable e = (Editable) s;
				brokenIn = e;
				List<Object> spans = new ArrayList<>(Arrays.asList(e.getSpans(start, start + count, SpEditTextSpan.class)));
				spans.addAll(Arrays.asList(e.getSpans(start, start + count, EmojiParser.FaceSpan.class)));
				for (Object span : spans) {
					if (e.getSpanStart(span) < start + count && e.getSpanEnd(span) > start) {
						broken.add(span);
					}
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable e)
			{
				if (fixing) {
					return;
				}
				fixing = true;
				List<SpEditTextSpan> removed = new ArrayList<>();
				for (Object span : broken) {
					int start = e.getSpanStart(span);
					int end = e.getSpanEnd(span);
					boolean sameText = e == brokenIn;
					if (start >= 0 && sameText) {
						// part of it was deleted: the rest goes too
						remove(e, span);
						e.delete(start, end);
					}
					if (span instanceof SpEditTextSpan && (start < 0 || sameText)) {
						removed.add((SpEditTextSpan) span);
					}
				}
				broken.clear();
				for (SpEditTextSpan data : e.getSpans(0, e.length(), SpEditTextSpan.class)) {
					if (!e.subSequence(e.getSpanStart(data), e.getSpanEnd(data)).toString().equals(data.content)) {
						remove(e, data);
						removed.add(data);
					}
				}
				fixing = false;
				if (spanDeleteListener != null) {
					for (SpEditTextSpan data : removed) {
						spanDeleteListener.onSpanDeleted(data);
					}
				}
			}
		});
	}

	private static void remove(Editable e, Object span)
	{
		e.removeSpan(span);
		if (span instanceof SpEditTextSpan && ((SpEditTextSpan) span).span != null) {
			e.removeSpan(((SpEditTextSpan) span).span);
		}
	}

	public interface OnSpanDeleteListener
	{
		void onSpanDeleted(SpEditTextSpan data);
	}

	/** One sp data: its shown text, type, id, colour and (as last read) place in the text. */
	public static class SpEditTextSpan
	{
		private String content;
		private int type;
		private long id;
		private int start;
		private int end;
		private transient ForegroundColorSpan span;

		public SpEditTextSpan()
		{
		}

		SpEditTextSpan(String content, int type, long id, ForegroundColorSpan span)
		{
			this.content = content;
			this.type = type;
			this.id = id;
			this.span = span;
		}

		public String getContent()
		{
			return content;
		}

		public void setContent(String content)
		{
			this.content = content;
		}

		public int getType()
		{
			return type;
		}

		public void setType(int type)
		{
			this.type = type;
		}

		public long getId()
		{
			return id;
		}

		public void setId(long id)
		{
			this.id = id;
		}

		public int getStart()
		{
			return start;
		}

		public int getEnd()
		{
			return end;
		}

		public void setSpan(ForegroundColorSpan span)
		{
			this.span = span;
		}
	}
}
