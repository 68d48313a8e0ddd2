// Stand-in for Android-PullToRefresh's base view: a vertical LinearLayout holding a header, the
// refreshable view and a footer. Dragging past the start (or end) of the view pulls the header
// (footer) out; released far enough, it shows "refreshing" and calls the refresh listener until
// onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout
{
	public enum Mode
	{
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		boolean permitsPull()
		{
			return this != DISABLED && this != MANUAL_REFRESH_ONLY;
		}

		boolean showHeader()
		{
			return this == PULL_FROM_START || this == BOTH || this == MANUAL_REFRESH_ONLY;
		}

		boolean showFooter()
		{
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public enum State
	{
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
	}

	public enum AnimationStyle
	{
		ROTATE, FLIP
	}

	public enum Orientation
	{
		VERTICAL, HORIZONTAL
	}

	public interface OnRefreshListener<V extends View>
	{
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View>
	{
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnPullEventListener<V extends View>
	{
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	private static final float FRICTION = 2.0f;
	private static final int SCROLL_DURATION_MS = 200;
	private static final String STATE_MODE = "ptr_mode";
	private static final String STATE_CURRENT_MODE = "ptr_current_mode";
	private static final String STATE_SUPER = "ptr_super";

	protected T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;
	private TextView mHeaderLayout;
	private TextView mFooterLayout;
	private int mLoadingSize;
	private final int mTouchSlop;

	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private boolean mPullEnabled = true;
	private boolean mIsBeingDragged;
	private float mInitialY, mLastY, mLastX;
	private int mScrollToken;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private OnPullEventListener<T> mOnPullEventListener;

	public PullToRefreshBase(Context context)
	{
		this(context, (AttributeSet) null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, Mode mode)
	{
		this(context, mode, AnimationStyle.ROTATE);
	}

	public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle)
	{
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMode = mode;
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs)
	{
		setOrientation(isHorizontal() ? HORIZONTAL : VERTICAL);
		setGravity(Gravity.CENTER);
		mLoadingSize = Math.round(60 * getResources().getDisplayMetrics().density);
		mHeaderLayout = createLoadingLayout(context);
		mFooterLayout = createLoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The header and footer sit outside the padding; the wrapper takes the visible size.
		boolean h = isHorizontal();
		int match = ViewGroup.LayoutParams.MATCH_PARENT;
		super.addView(mHeaderLayout, -1, h ? new LayoutParams(mLoadingSize, match) : new LayoutParams(match, mLoadingSize));
		super.addView(mRefreshableViewWrapper, -1, h ? new LayoutParams(0, match, 1f) : new LayoutParams(match, 0, 1f));
		super.addView(mFooterLayout, -1, h ? new LayoutParams(mLoadingSize, match) : new LayoutParams(match, mLoadingSize));
		updateUIForMode();
	}

	private TextView createLoadingLayout(Context context)
	{
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setVisibility(View.INVISIBLE);
		return view;
	}

	// ===== hooks for subclasses =====

	public abstract Orientation getPullToRefreshScrollDirection();

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	protected void onPtrRestoreInstanceState(Bundle savedInstanceState)
	{
	}

	protected void onPtrSaveInstanceState(Bundle saveState)
	{
	}

	/** Views added from layout XML go into the wrapper of the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		if (mRefreshableViewWrapper == null)
		{
			super.addView(child, index, params);
		}
		else if (mRefreshableView instanceof ViewGroup)
		{
			((ViewGroup) mRefreshableView).addView(child, index, params);
		}
		else
		{
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	// ===== public API =====

	public T getRefreshableView()
	{
		return mRefreshableView;
	}

	protected FrameLayout getRefreshableViewWrapper()
	{
		return mRefreshableViewWrapper;
	}

	public Mode getMode()
	{
		return mMode;
	}

	public void setMode(Mode mode)
	{
		if (mode != mMode)
		{
			mMode = mode;
			updateUIForMode();
		}
	}

	public Mode getCurrentMode()
	{
		return mCurrentMode;
	}

	public State getState()
	{
		return mState;
	}

	public boolean isPullToRefreshEnabled()
	{
		return mPullEnabled && mMode.permitsPull();
	}

	public void setPullToRefreshEnabled(boolean enable)
	{
		mPullEnabled = enable;
	}

	public boolean isRefreshing()
	{
		return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener)
	{
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener)
	{
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener)
	{
		mOnPullEventListener = listener;
	}

	/** Colours the header and footer behind the pull labels. */
	public void setHeaderLayoutViewBgColor(int color)
	{
		mHeaderLayout.setBackgroundColor(color);
		mFooterLayout.setBackgroundColor(color);
	}

	/** Shows the header as refreshing and calls the refresh listener. */
	public void setRefreshing()
	{
		setRefreshing(true);
	}

	public void setRefreshing(boolean doScroll)
	{
		if (!isRefreshing())
		{
			mCurrentMode = mMode.showHeader() || !mMode.showFooter() ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
			setState(State.MANUAL_REFRESHING, doScroll);
		}
	}

	public void onRefreshComplete()
	{
		if (isRefreshing())
		{
			setState(State.RESET, true);
		}
	}

	// ===== state and scrolling =====

	final void setState(State state, boolean doScroll)
	{
		mState = state;
		if (mOnPullEventListener != null)
		{
			mOnPullEventListener.onPullEvent(this, state, mCurrentMode);
			if (mState != state)
			{
				return;
			}
		}
		TextView loading = mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
		boolean end = mCurrentMode == Mode.PULL_FROM_END;
		switch (state)
		{
			case RESET:
				mIsBeingDragged = false;
				smoothScrollTo(0, doScroll);
				break;
			case PULL_TO_REFRESH:
				loading.setText(end ? "上拉加载更多" : "下拉刷新");
				break;
			case RELEASE_TO_REFRESH:
				loading.setText(end ? "松开加载更多" : "松开立即刷新");
				break;
			case REFRESHING:
			case MANUAL_REFRESHING:
				loading.setText(end ? "正在加载..." : "正在刷新...");
				loading.setVisibility(View.VISIBLE);
				if (doScroll)
				{
					smoothScrollTo(end ? mLoadingSize : -mLoadingSize, true);
				}
				callRefreshListener();
				break;
			default:
				break;
		}
	}

	private void callRefreshListener()
	{
		if (mOnRefreshListener != null)
		{
			mOnRefreshListener.onRefresh(this);
		}
		else if (mOnRefreshListener2 != null)
		{
			if (mCurrentMode == Mode.PULL_FROM_END)
			{
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
			else
			{
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	private boolean isHorizontal()
	{
		return getPullToRefreshScrollDirection() == Orientation.HORIZONTAL;
	}

	private void setHeaderScroll(int value)
	{
		value = Math.max(-mLoadingSize * 3, Math.min(mLoadingSize * 3, value));
		mHeaderLayout.setVisibility(value < 0 ? View.VISIBLE : View.INVISIBLE);
		mFooterLayout.setVisibility(value > 0 ? View.VISIBLE : View.INVISIBLE);
		if (isHorizontal())
		{
			scrollTo(value, 0);
		}
		else
		{
			scrollTo(0, value);
		}
	}

	private void smoothScrollTo(final int target, boolean animate)
	{
		final int from = isHorizontal() ? getScrollX() : getScrollY();
		final int token = ++mScrollToken;
		if (!animate || from == target || getHandler() == null)
		{
			setHeaderScroll(target);
			return;
		}
		final long start = System.currentTimeMillis();
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (token != mScrollToken)
				{
					return;
				}
				float f = Math.min(1f, (System.currentTimeMillis() - start) / (float) SCROLL_DURATION_MS);
				setHeaderScroll(Math.round(from + (target - from) * f));
				if (f < 1f)
				{
					postOnAnimation(this);
				}
			}
		});
	}

	/** Called by OverscrollHelper when the refreshable view over-scrolls past an edge. */
	final void onOverScroll(int overScroll)
	{
		if (!isRefreshing() && isPullToRefreshEnabled() && overScroll != 0)
		{
			setHeaderScroll(overScroll);
			mState = State.OVERSCROLLING;
		}
		else if (mState == State.OVERSCROLLING && overScroll == 0)
		{
			setState(State.RESET, true);
		}
	}

	private void updateUIForMode()
	{
		mHeaderLayout.setVisibility(View.INVISIBLE);
		mFooterLayout.setVisibility(View.INVISIBLE);
		if (isHorizontal())
		{
			setPadding(-mLoadingSize, 0, -mLoadingSize, 0);
		}
		else
		{
			setPadding(0, -mLoadingSize, 0, -mLoadingSize);
		}
		mCurrentMode = mMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
	}

	private boolean isReadyForPull()
	{
		return (mMode.showHeader() && isReadyForPullStart()) || (mMode.showFooter() && isReadyForPullEnd());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (!isPullToRefreshEnabled())
		{
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
		{
			mIsBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged)
		{
			return true;
		}
		float pos = isHorizontal() ? event.getX() : event.getY();
		float other = isHorizontal() ? event.getY() : event.getX();
		if (action == MotionEvent.ACTION_DOWN)
		{
			if (isReadyForPull())
			{
				mInitialY = mLastY = pos;
				mLastX = other;
				mIsBeingDragged = false;
			}
		}
		else if (action == MotionEvent.ACTION_MOVE && !isRefreshing() && isReadyForPull())
		{
			float diff = pos - mLastY;
			if (Math.abs(diff) > mTouchSlop && Math.abs(diff) > Math.abs(other - mLastX))
			{
				if (mMode.showHeader() && diff >= 1f && isReadyForPullStart())
				{
					mLastY = pos;
					mIsBeingDragged = true;
					mCurrentMode = Mode.PULL_FROM_START;
				}
				else if (mMode.showFooter() && diff <= -1f && isReadyForPullEnd())
				{
					mLastY = pos;
					mIsBeingDragged = true;
					mCurrentMode = Mode.PULL_FROM_END;
				}
			}
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isPullToRefreshEnabled() || isRefreshing())
		{
			return false;
		}
		float pos = isHorizontal() ? event.getX() : event.getY();
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPull())
				{
					mInitialY = mLastY = pos;
					return true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if (mIsBeingDragged)
				{
					mLastY = pos;
					pullEvent();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged)
				{
					mIsBeingDragged = false;
					if (mState == State.RELEASE_TO_REFRESH && (mOnRefreshListener != null || mOnRefreshListener2 != null))
					{
						setState(State.REFRESHING, true);
					}
					else
					{
						setState(State.RESET, true);
					}
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	private void pullEvent()
	{
		int scroll;
		if (mCurrentMode == Mode.PULL_FROM_END)
		{
			scroll = Math.round(Math.max(mInitialY - mLastY, 0) / FRICTION);
		}
		else
		{
			scroll = Math.round(Math.min(mInitialY - mLastY, 0) / FRICTION);
		}
		setHeaderScroll(scroll);
		if (scroll != 0)
		{
			State next = Math.abs(scroll) < mLoadingSize ? State.PULL_TO_REFRESH : State.RELEASE_TO_REFRESH;
			if (next != mState)
			{
				setState(next, false);
			}
		}
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		Bundle bundle = new Bundle();
		onPtrSaveInstanceState(bundle);
		bundle.putInt(STATE_MODE, mMode.ordinal());
		bundle.putInt(STATE_CURRENT_MODE, mCurrentMode.ordinal());
		bundle.putParcelable(STATE_SUPER, super.onSaveInstanceState());
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		if (state instanceof Bundle)
		{
			Bundle bundle = (Bundle) state;
			setMode(Mode.values()[bundle.getInt(STATE_MODE, 0)]);
			mCurrentMode = Mode.values()[bundle.getInt(STATE_CURRENT_MODE, 0)];
			super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER));
			onPtrRestoreInstanceState(bundle);
			return;
		}
		super.onRestoreInstanceState(state);
	}
}
