package com.welvavan.widget.profile;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.welvavan.module.profile.UserTagItem;

/**
 * Tags laid out in rows that wrap, like words. The tags come from an adapter; in select mode 1 a
 * tap on a user tag toggles its "selected" flag and tells the listener, in mode 0 taps are left to
 * the tag views.
 */
public class FlowTagLayout extends ViewGroup
{
	public static final int SELECT_NONE = 0;
	public static final int SELECT_MULTIPLE = 1;
	private final int spacing;
	private ListAdapter adapter;
	private int selectMode = SELECT_NONE;
	private OnTagSelectListener onTagSelectListener;
	private final DataSetObserver observer = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			rebuild();
		}
	};

	public FlowTagLayout(Context context)
	{
		this(context, null);
	}

	public FlowTagLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		spacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setAdapter(ListAdapter adapter)
	{
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		rebuild();
	}

	public void setSelectMode(int mode)
	{
		selectMode = mode;
	}

	public void setOnTagSelectListener(OnTagSelectListener listener)
	{
		onTagSelectListener = listener;
	}

	private void rebuild()
	{
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final Object item = adapter.getItem(i);
			final View view = adapter.getView(i, null, this);
			if (item instanceof UserTagItem) {
				view.setSelected(((UserTagItem) item).selected == 1);
			}
			if (selectMode == SELECT_MULTIPLE && item instanceof UserTagItem) {
				view.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						toggle(view, (UserTagItem) item);
					}
				});
			}
			addView(view);
		}
	}

	private void toggle(View view, UserTagItem tag)
	{
		tag.selected = tag.selected == 1 ? 0 : 1;
		view.setSelected(tag.selected == 1);
		if (onTagSelectListener != null) {
			if (tag.selected == 1) {
				onTagSelectListener.onTagSelected(this, tag);
			} else {
				onTagSelectListener.onTagUnselected(this, tag);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int lineHeight = 0;
		int height = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				height += lineHeight + spacing;
				x = 0;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth() + spacing;
			widest = Math.max(widest, x - spacing);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? widest + getPaddingLeft() + getPaddingRight() : MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + spacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}

	public interface OnTagSelectListener
	{
		void onTagSelected(FlowTagLayout parent, UserTagItem tag);

		void onTagUnselected(FlowTagLayout parent, UserTagItem tag);
	}
}
