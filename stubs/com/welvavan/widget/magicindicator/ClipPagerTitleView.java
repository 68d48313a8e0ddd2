// Stand-in for the renamed copy of a ViewPager indicator library's clip title: a centred title in
// its text colour, redrawn in the clip colour where the indicator covers it.
package com.welvavan.widget.magicindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.widget.TextView;

public class ClipPagerTitleView extends TextView
{
	private int clipColor;
	private float clipLeft;
	private float clipRight;

	public ClipPagerTitleView(Context context)
	{
		super(context);
		setGravity(Gravity.CENTER);
		setSingleLine();
	}

	public void setClipColor(int clipColor)
	{
		this.clipColor = clipColor;
		invalidate();
	}

	/** The covered part, in this view's x coordinates. */
	void setClip(float left, float right)
	{
		clipLeft = left;
		clipRight = right;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (clipRight > clipLeft && clipRight > 0 && clipLeft < getWidth()) {
			int normal = getCurrentTextColor();
			canvas.save();
			canvas.clipRect(getScrollX() + clipLeft, 0, getScrollX() + clipRight, getHeight());
			int textSpace = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
			canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop() + (textSpace - getLayout().getHeight()) / 2f);
			getPaint().setColor(clipColor);
			getLayout().draw(canvas);
			getPaint().setColor(normal);
			canvas.restore();
		}
	}
}
