package com.welvavan.widget.textview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.welvavan.widget.emoInput.EmojiParser;

/**
 * An EditText that shows the face codes of its text ("[微笑]") as images, whether set, typed or
 * inserted; the text keeps the codes.
 */
public class EmojiEditText extends EditText
{
	public EmojiEditText(Context context)
	{
		super(context);
		init();
	}

	public EmojiEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init()
	{
		addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				EmojiParser.getInstance().addFaceSpans(s, getLineHeight(), ImageSpan.ALIGN_BOTTOM);
			}
		});
		EmojiParser.getInstance().addFaceSpans(getText(), getLineHeight(), ImageSpan.ALIGN_BOTTOM);
	}
}
