package com.welvavan.widget.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * A 4-digit PIN field: each digit shown as a dot in its own underlined cell, in the text colour.
 */
public class PinEntryEditText extends EditText
{
	private static final int LENGTH = 4;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PinEntryEditText(Context context)
	{
		this(context, null);
	}

	public PinEntryEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		setFilters(new InputFilter[] {new InputFilter.LengthFilter(LENGTH)});
		setCursorVisible(false);
		setBackground(null);
		linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/** Takes the focus, puts the cursor at the end and shows the soft keyboard. */
	public void focusAndShowKeyboard()
	{
		requestFocus();
		setSelection(length());
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		float cell = width / (float) LENGTH;
		float gap = cell / 6;
		float bottom = getHeight() - getPaddingBottom();
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(getCurrentTextColor());
		Paint.FontMetrics fm = paint.getFontMetrics();
		float baseline = (getPaddingTop() + bottom - fm.ascent - fm.descent) / 2;
		CharSequence text = getText();
		for (int i = 0; i < LENGTH; i++) {
			float left = getPaddingLeft() + i * cell;
			canvas.drawLine(left + gap, bottom, left + cell - gap, bottom, linePaint);
			if (i < text.length()) {
				canvas.drawText("●", left + cell / 2, baseline, paint);
			}
		}
	}
}
