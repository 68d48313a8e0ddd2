package com.welvavan.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.briveno.R;

/**
 * A text view showing a value between a fixed prefix and postfix (layout attributes prefixText and
 * postfixText), e.g. "系统：" + value, or "还剩" + count + "字".
 */
public class PreOrPostfixTextView extends TextView
{
	private String prefix = "";
	private String postfix = "";

	public PreOrPostfixTextView(Context context)
	{
		super(context);
	}

	public PreOrPostfixTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreOrPostfixTextView);
		prefix = a.getString(R.styleable.PreOrPostfixTextView_prefixText);
		postfix = a.getString(R.styleable.PreOrPostfixTextView_postfixText);
		a.recycle();
		prefix = prefix == null ? "" : prefix;
		postfix = postfix == null ? "" : postfix;
	}

	public void setValueText(String value)
	{
		setText(prefix + (value == null ? "" : value) + postfix);
	}
}
