package com.welvavan.widget.textview;

import android.text.TextWatcher;

/**
 * A TextWatcher for callers that only care about {@link #afterTextChanged}.
 */
public abstract class SimpleTextWatcher implements TextWatcher
{
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
