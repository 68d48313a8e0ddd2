// Stand-in for the renamed copy of a sliding menu drawer library: attach() makes the activity's
// content a frame holding the content and, over it, a menu panel that slides in from the chosen
// edge (OVERLAY). Tapping the dimmed content closes it; in touch mode 1 a swipe from that edge
// opens it.
package com.welvavan.widget.menudrawer;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MenuDrawer extends FrameLayout
{
	public static final int STATE_CLOSED = 0;
	public static final int STATE_CLOSING = 1;
	public static final int STATE_OPENING = 4;
	public static final int STATE_OPEN = 8;
	public static final int TOUCH_MODE_NONE = 0;
	public static final int TOUCH_MODE_BEZEL = 1;

	public enum Type
	{
		OVERLAY
	}

	private final FrameLayout contentContainer;
	private final View scrim;
	private final FrameLayout menuContainer;
	private final Position position;
	private int state = STATE_CLOSED;
	private int touchMode = TOUCH_MODE_BEZEL;
	private int menuSize;
	private float downX;

	private MenuDrawer(Context context, Position position)
	{
		super(context);
		this.position = position;
		contentContainer = new FrameLayout(context);
		contentContainer.setId(View.generateViewId());
		addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scrim = new View(context);
		scrim.setBackgroundColor(0x66000000);
		scrim.setVisibility(GONE);
		scrim.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeMenu();
			}
		});
		addView(scrim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menuContainer = new FrameLayout(context);
		menuContainer.setId(View.generateViewId());
		menuContainer.setClickable(true);
		menuSize = (int) (240 * context.getResources().getDisplayMetrics().density);
		addView(menuContainer, new LayoutParams(menuSize, LayoutParams.MATCH_PARENT, gravity()));
		menuContainer.setVisibility(INVISIBLE);
	}

	/** Puts a drawer in place of the activity's content view. */
	public static MenuDrawer attach(Activity activity, Type type, Position position)
	{
		MenuDrawer drawer = new MenuDrawer(activity, position);
		activity.setContentView(drawer);
		return drawer;
	}

	private int gravity()
	{
		return position == Position.RIGHT ? Gravity.END : Gravity.START;
	}

	public void setContentView(int layoutResId)
	{
		contentContainer.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, contentContainer, true);
	}

	public ViewGroup getMenuContainer()
	{
		return menuContainer;
	}

	public void setMenuSize(int size)
	{
		menuSize = size;
		menuContainer.setLayoutParams(new LayoutParams(size, LayoutParams.MATCH_PARENT, gravity()));
	}

	/** The menu draws a shadow on the content edge or not. */
	public void setDropShadowEnabled(boolean enabled)
	{
		menuContainer.setElevation(enabled ? 8 * getResources().getDisplayMetrics().density : 0);
	}

	/** TOUCH_MODE_NONE: the menu opens only in code; TOUCH_MODE_BEZEL: also by a swipe from its edge. */
	public void setTouchMode(int mode)
	{
		touchMode = mode;
	}

	public int getDrawerState()
	{
		return state;
	}

	public void toggleMenu()
	{
		if (state == STATE_OPEN || state == STATE_OPENING) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	public void openMenu()
	{
		state = STATE_OPENING;
		menuContainer.setVisibility(VISIBLE);
		scrim.setVisibility(VISIBLE);
		menuContainer.setTranslationX(hiddenOffset());
		menuContainer.animate().translationX(0).withEndAction(new Runnable()
		{
			@Override
			public void run()
			{
				state = STATE_OPEN;
			}
		}).start();
	}

	public void closeMenu()
	{
		state = STATE_CLOSING;
		scrim.setVisibility(GONE);
		menuContainer.animate().translationX(hiddenOffset()).withEndAction(new Runnable()
		{
			@Override
			public void run()
			{
				state = STATE_CLOSED;
				menuContainer.setVisibility(INVISIBLE);
			}
		}).start();
	}

	private float hiddenOffset()
	{
		return position == Position.RIGHT ? menuSize : -menuSize;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (touchMode != TOUCH_MODE_BEZEL || state != STATE_CLOSED) {
			return false;
		}
		float bezel = 24 * getResources().getDisplayMetrics().density;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			boolean fromEdge = position == Position.RIGHT ? downX > getWidth() - bezel : downX < bezel;
			float dx = ev.getX() - downX;
			if (fromEdge && (position == Position.RIGHT ? dx < -bezel : dx > bezel)) {
				openMenu();
				return true;
			}
		}
		return false;
	}
}
