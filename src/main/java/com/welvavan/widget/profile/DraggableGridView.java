package com.welvavan.widget.profile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Square cells, four to a row. A long press picks a cell up; dropping it on another cell moves it
 * there and tells the OnRearrangeListener (from, to). Cells that handle their own clicks (the add
 * button) are neither moved nor passed over; a tap on another cell goes to the item click listener.
 */
public class DraggableGridView extends ViewGroup
{
	private static final int COLUMNS = 4;
	private final int spacing;
	private final int touchSlop;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnRearrangeListener rearrangeListener;
	private AdapterView.OnItemClickListener itemClickListener;
	private int touchedIndex = -1;
	private int draggedIndex = -1;
	private float downX;
	private float downY;
	private final Runnable startDrag = new Runnable()
	{
		@Override
		public void run()
		{
			if (touchedIndex >= 0 && isMovable(touchedIndex)) {
				draggedIndex = touchedIndex;
				getChildAt(draggedIndex).animate().scaleX(1.1f).scaleY(1.1f).setDuration(100).start();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	};

	public DraggableGridView(Context context)
	{
		this(context, null);
	}

	public DraggableGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		spacing = (int) (5 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRearrangeListener(OnRearrangeListener listener)
	{
		rearrangeListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		itemClickListener = listener;
	}

	/** Drops a pending long press (call when the screen goes away). */
	public void removeCallbacks()
	{
		handler.removeCallbacks(startDrag);
	}

	private int cellSize()
	{
		return (getWidth() - getPaddingLeft() - getPaddingRight() - spacing * (COLUMNS - 1)) / COLUMNS;
	}

	private boolean isMovable(int index)
	{
		return !getChildAt(index).hasOnClickListeners();
	}

	private int indexAt(float x, float y)
	{
		int cell = cellSize();
		if (cell <= 0) {
			return -1;
		}
		int column = (int) ((x - getPaddingLeft()) / (cell + spacing));
		int row = (int) ((y - getPaddingTop()) / (cell + spacing));
		int index = row * COLUMNS + column;
		return column >= 0 && column < COLUMNS && row >= 0 && index < getChildCount() ? index : -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = (width - getPaddingLeft() - getPaddingRight() - spacing * (COLUMNS - 1)) / COLUMNS;
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
		}
		int height = rows * cell + Math.max(0, rows - 1) * spacing + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int cell = cellSize();
		for (int i = 0; i < getChildCount(); i++) {
			int left = getPaddingLeft() + (i % COLUMNS) * (cell + spacing);
			int top = getPaddingTop() + (i / COLUMNS) * (cell + spacing);
			getChildAt(i).layout(left, top, left + cell, top + cell);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			touchedIndex = indexAt(downX, downY);
			draggedIndex = -1;
			handler.postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
		}
		// cells with their own click listener keep their touches
		return touchedIndex < 0 || isMovable(touchedIndex);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				return true;
			case MotionEvent.ACTION_MOVE:
				if (draggedIndex >= 0) {
					View dragged = getChildAt(draggedIndex);
					dragged.setTranslationX(ev.getX() - downX);
					dragged.setTranslationY(ev.getY() - downY);
				} else if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
					handler.removeCallbacks(startDrag);
				}
				return true;
			case MotionEvent.ACTION_UP:
				handler.removeCallbacks(startDrag);
				if (draggedIndex >= 0) {
					drop(indexAt(ev.getX(), ev.getY()));
				} else if (touchedIndex >= 0 && Math.abs(ev.getX() - downX) <= touchSlop
						&& Math.abs(ev.getY() - downY) <= touchSlop && itemClickListener != null) {
					itemClickListener.onItemClick(null, getChildAt(touchedIndex), touchedIndex, touchedIndex);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(startDrag);
				drop(-1);
				return true;
			default:
				return true;
		}
	}

	private void drop(int target)
	{
		if (draggedIndex < 0) {
			return;
		}
		View dragged = getChildAt(draggedIndex);
		dragged.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
		dragged.setTranslationX(0);
		dragged.setTranslationY(0);
		int from = draggedIndex;
		draggedIndex = -1;
		if (target >= 0 && target != from && isMovable(target)) {
			removeViewAt(from);
			addView(dragged, target);
			if (rearrangeListener != null) {
				rearrangeListener.onRearrange(from, target);
			}
		}
	}

	public interface OnRearrangeListener
	{
		void onRearrange(int oldIndex, int newIndex);
	}
}
