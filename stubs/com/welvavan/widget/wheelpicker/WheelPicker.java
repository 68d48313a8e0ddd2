// Stand-in for the renamed copy of a wheel picker library: a column of items (their toString) that
// scrolls and flings, settling with one item in the middle, shown in the selected colour. The
// listener hears the item settled on after a user's scroll; cyclic wheels wrap around.
package com.welvavan.widget.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View
{
	private static final int VISIBLE_ITEMS = 5;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final OverScroller scroller;
	private final int minFling;
	private List data = new ArrayList();
	private int itemTextColor = 0xFF888888;
	private int selectedItemTextColor = 0xFF333333;
	private boolean cyclic;
	private int position;
	private float offset;
	private float lastY;
	private VelocityTracker velocity;
	private OnItemSelectedListener listener;

	public WheelPicker(Context context)
	{
		this(context, null);
	}

	public WheelPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		scroller = new OverScroller(context);
		minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setData(List data)
	{
		this.data = data == null ? new ArrayList() : data;
		position = Math.max(0, Math.min(position, this.data.size() - 1));
		offset = 0;
		invalidate();
	}

	public List getData()
	{
		return data;
	}

	public void setSelectedItemPosition(int position)
	{
		scroller.forceFinished(true);
		this.position = Math.max(0, Math.min(position, data.size() - 1));
		offset = 0;
		invalidate();
	}

	public int getCurrentItemPosition()
	{
		return position;
	}

	/** The item in the middle, null without data. */
	public Object getCurrentItem()
	{
		return data.isEmpty() ? null : data.get(position);
	}

	public void setItemTextColor(int color)
	{
		itemTextColor = color;
		invalidate();
	}

	public void setSelectedItemTextColor(int color)
	{
		selectedItemTextColor = color;
		invalidate();
	}

	public void setCyclic(boolean cyclic)
	{
		this.cyclic = cyclic;
		invalidate();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener)
	{
		this.listener = listener;
	}

	private float itemHeight()
	{
		return Math.max(1f, getHeight() / (float) VISIBLE_ITEMS);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int height = (int) (paint.getTextSize() * 2 * VISIBLE_ITEMS);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int size = data.size();
		if (size == 0) {
			return;
		}
		float h = itemHeight();
		float centerY = getHeight() / 2f;
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = position + i;
			if (cyclic) {
				index = ((index % size) + size) % size;
			} else if (index < 0 || index >= size) {
				continue;
			}
			float y = centerY + i * h - offset;
			float distance = Math.abs(y - centerY) / (h * (VISIBLE_ITEMS / 2f + 1));
			paint.setColor(i == 0 && Math.abs(offset) < h / 2 ? selectedItemTextColor : itemTextColor);
			paint.setAlpha((int) (255 * Math.max(0.2f, 1f - distance)));
			canvas.drawText(String.valueOf(data.get(index)), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	/** Moves the wheel by dy pixels, item by item, within the data unless cyclic. */
	private void scrollByPixels(float dy)
	{
		int size = data.size();
		if (size == 0) {
			return;
		}
		float h = itemHeight();
		offset += dy;
		while (offset > h / 2) {
			if (!cyclic && position >= size - 1) {
				offset = Math.min(offset, h / 2);
				break;
			}
			offset -= h;
			position = (position + 1) % size;
		}
		while (offset < -h / 2) {
			if (!cyclic && position <= 0) {
				offset = Math.max(offset, -h / 2);
				break;
			}
			offset += h;
			position = (position - 1 + size) % size;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (velocity == null) {
			velocity = VelocityTracker.obtain();
		}
		velocity.addMovement(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				lastY = event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				scrollByPixels(lastY - event.getY());
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				velocity.computeCurrentVelocity(1000);
				int vy = (int) velocity.getYVelocity();
				velocity.recycle();
				velocity = null;
				if (Math.abs(vy) > minFling) {
					scroller.fling(0, 0, 0, -vy, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
					lastY = 0;
					postInvalidateOnAnimation();
				} else {
					settle();
				}
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public void computeScroll()
	{
		if (scroller.computeScrollOffset()) {
			scrollByPixels(scroller.getCurrY() - lastY);
			lastY = scroller.getCurrY();
			if (scroller.isFinished()) {
				settle();
			} else {
				postInvalidateOnAnimation();
			}
		}
	}

	/** Centres the nearest item and reports it. */
	private void settle()
	{
		offset = 0;
		invalidate();
		if (listener != null && !data.isEmpty()) {
			listener.onItemSelected(this, data.get(position), position);
		}
	}

	public interface OnItemSelectedListener
	{
		void onItemSelected(WheelPicker picker, Object data, int position);
	}
}
