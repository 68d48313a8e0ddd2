// Stand-in for the pull-to-refresh list the old version used: a real ListView that starts a
// refresh when pulled down at its top (or by manualRefresh) and loads more when its last row comes
// into sight while more rows are to come. The pull hint is drawn above the rows: it adds no header
// view, so getHeaderViewsCount counts the caller's headers only.
package com.briveno.widget.pulltorefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener
{
	public enum Mode
	{
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener
	{
		void onRefresh();
	}

	public interface OnRefreshListener2
	{
		void onPullDownToRefresh();

		void onPullUpToRefresh();
	}

	private Mode mode = Mode.BOTH;
	private Mode currentMode = Mode.PULL_FROM_START;
	private OnRefreshListener onRefreshListener;
	private OnRefreshListener2 onRefreshListener2;
	private boolean refreshing;
	private boolean loadingMore;
	private boolean hasMore;
	private int loadedAt = -1;
	private float downY = -1;
	private int pull;
	private final int basePaddingTop;
	private final int hintHeight;
	private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final TextView footer;

	public PullToRefreshListView(Context context)
	{
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		basePaddingTop = getPaddingTop();
		hintHeight = (int) (48 * density);
		hintPaint.setColor(Color.GRAY);
		hintPaint.setTextSize(14 * density);
		hintPaint.setTextAlign(Paint.Align.CENTER);
		LinearLayout footerBox = new LinearLayout(context);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setText("正在加载...");
		footer.setPadding(0, hintHeight / 4, 0, hintHeight / 4);
		footer.setVisibility(View.GONE);
		footerBox.addView(footer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footerBox, null, false);
		super.setOnScrollListener(this);
	}

	public void setMode(Mode mode)
	{
		this.mode = mode;
	}

	/** The end the running (or last) refresh is at: PULL_FROM_START reloads, PULL_FROM_END loads more. */
	public Mode getCurrentMode()
	{
		return currentMode;
	}

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		onRefreshListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2 listener)
	{
		onRefreshListener2 = listener;
	}

	public void setHeaderView(View view)
	{
		addHeaderView(view);
	}

	/** Refreshes from the start as a pull would: shows the hint and calls the listener. */
	public void manualRefresh()
	{
		currentMode = Mode.PULL_FROM_START;
		refreshing = true;
		loadingMore = false;
		loadedAt = -1;
		footer.setVisibility(View.GONE);
		setPull(hintHeight);
		setSelection(0);
		if (onRefreshListener2 != null)
		{
			onRefreshListener2.onPullDownToRefresh();
		}
		else if (onRefreshListener != null)
		{
			onRefreshListener.onRefresh();
		}
	}

	/** Ends the running refresh or load. */
	public void onRefreshComplete()
	{
		refreshing = false;
		loadingMore = false;
		footer.setVisibility(View.GONE);
		setPull(0);
	}

	/** Whether rows after the loaded ones are to come; ends a running load of more. */
	public void setHasMore(boolean hasMore)
	{
		this.hasMore = hasMore;
		loadingMore = false;
		footer.setVisibility(View.GONE);
	}

	private void setPull(int pull)
	{
		this.pull = pull;
		setPadding(getPaddingLeft(), basePaddingTop + pull, getPaddingRight(), getPaddingBottom());
		invalidate();
	}

	private boolean atTop()
	{
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				downY = (mode != Mode.PULL_FROM_END && !refreshing && atTop()) ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (downY < 0 && mode != Mode.PULL_FROM_END && !refreshing && atTop())
				{
					downY = ev.getY();
				}
				if (downY >= 0)
				{
					int dy = (int) ((ev.getY() - downY) / 2);
					if (dy > 0)
					{
						setPull(Math.min(dy, hintHeight * 2));
						return true;
					}
					if (pull > 0)
					{
						setPull(0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (downY >= 0 && !refreshing)
				{
					downY = -1;
					if (pull >= hintHeight && ev.getActionMasked() == MotionEvent.ACTION_UP)
					{
						manualRefresh();
						return true;
					}
					setPull(0);
				}
				downY = -1;
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (pull > 0)
		{
			String hint = refreshing ? "正在刷新..." : pull >= hintHeight ? "释放立即刷新" : "下拉刷新";
			canvas.drawText(hint, getWidth() / 2f, basePaddingTop + pull / 2f + hintPaint.getTextSize() / 3, hintPaint);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Once per row count: a failed load does not start again until the rows change.
		if (hasMore && !refreshing && !loadingMore && mode != Mode.PULL_FROM_START && onRefreshListener2 != null
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != loadedAt)
		{
			loadedAt = totalItemCount;
			loadingMore = true;
			currentMode = Mode.PULL_FROM_END;
			footer.setVisibility(View.VISIBLE);
			onRefreshListener2.onPullUpToRefresh();
		}
	}
}
