// Stand-in for the app's day/night theme library: the list setter. It records (child view id, attr)
// pairs, named by itself or by the adapters bound to it, and sets them on every row of the list (or
// every child of the view group) when the day/night style switches.
package com.skin.theme.setter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ListViewSkinSetter extends ViewSetter
{
	private final ViewGroup group;
	/** kind, child view id, attr, extra */
	private final List<int[]> pairs = new ArrayList<>();

	public ListViewSkinSetter(ViewGroup group)
	{
		this.group = group;
	}

	private ListViewSkinSetter put(int kind, int viewId, int attr, int extra)
	{
		pairs.add(new int[]{kind, viewId, attr, extra});
		return this;
	}

	/** Lets the adapter name the pairs of its rows. */
	public ListViewSkinSetter bindAdapter(GameItemListener adapter)
	{
		if (adapter != null) {
			adapter.applySkin(this);
		}
		return this;
	}

	public ListViewSkinSetter addAdapter(GameItemListener adapter) { return bindAdapter(adapter); }
	public ListViewSkinSetter addItemListener(GameItemListener adapter) { return bindAdapter(adapter); }
	public ListViewSkinSetter addChildSetter(GameItemListener adapter) { return bindAdapter(adapter); }
	public ListViewSkinSetter attachAdapter(GameItemListener adapter) { return bindAdapter(adapter); }
	public ListViewSkinSetter bindSkinAdapter(GameItemListener adapter) { return bindAdapter(adapter); }
	public ListViewSkinSetter setAdapter(GameItemListener adapter) { return bindAdapter(adapter); }
	public ListViewSkinSetter setSkinAdapter(GameItemListener adapter) { return bindAdapter(adapter); }
	public ListViewSkinSetter setItemSkinAdapter(GameItemListener adapter) { return bindAdapter(adapter); }
	public ListViewSkinSetter setItemListener(GameItemListener adapter) { return bindAdapter(adapter); }
	public ListViewSkinSetter setGameItemListener(GameItemListener adapter) { return bindAdapter(adapter); }
	public ListViewSkinSetter setListener(GameItemListener adapter) { return bindAdapter(adapter); }

	public ListViewSkinSetter background(int viewId, int attr) { return put(ThemeUtils.BACKGROUND, viewId, attr, 0); }
	public ListViewSkinSetter backgroundColor(int viewId, int attr) { return background(viewId, attr); }
	public ListViewSkinSetter backgroundDrawable(int viewId, int attr) { return background(viewId, attr); }
	public ListViewSkinSetter selectorBackground(int viewId, int attr) { return background(viewId, attr); }
	public ListViewSkinSetter setBackgroundSelector(int viewId, int attr) { return background(viewId, attr); }
	public ListViewSkinSetter setSelectorAttr(int viewId, int attr) { return background(viewId, attr); }
	public ListViewSkinSetter bindBackgroundColor(int viewId, int attr) { return background(viewId, attr); }
	public ListViewSkinSetter bindBackgroundDrawable(int viewId, int attr) { return background(viewId, attr); }
	public ListViewSkinSetter childBackgroundColor(int viewId, int attr) { return background(viewId, attr); }
	public ListViewSkinSetter childBackgroundDrawable(int viewId, int attr) { return background(viewId, attr); }
	public ListViewSkinSetter childViewBackground(int viewId, int attr) { return background(viewId, attr); }
	public ListViewSkinSetter childViewBgColor(int viewId, int attr) { return background(viewId, attr); }
	public ListViewSkinSetter setBackground(int viewId, int attr) { return background(viewId, attr); }
	public ListViewSkinSetter setBackgroundAttr(int viewId, int attr) { return background(viewId, attr); }
	public ListViewSkinSetter setBackgroundColor(int viewId, int attr) { return background(viewId, attr); }
	public ListViewSkinSetter setBackgroundDrawable(int viewId, int attr) { return background(viewId, attr); }
	public ListViewSkinSetter setChildBackground(int viewId, int attr) { return background(viewId, attr); }
	public ListViewSkinSetter attrBackground(int viewId, int attr) { return background(viewId, attr); }
	public ListViewSkinSetter attrBackgroundColor(int viewId, int attr) { return background(viewId, attr); }

	public ListViewSkinSetter textColor(int viewId, int attr) { return put(ThemeUtils.TEXT_COLOR, viewId, attr, 0); }
	public ListViewSkinSetter setTextColor(int viewId, int attr) { return textColor(viewId, attr); }
	public ListViewSkinSetter setTextColorAttr(int viewId, int attr) { return textColor(viewId, attr); }
	public ListViewSkinSetter bindTextColor(int viewId, int attr) { return textColor(viewId, attr); }
	public ListViewSkinSetter childTextColor(int viewId, int attr) { return textColor(viewId, attr); }
	public ListViewSkinSetter childViewTextColor(int viewId, int attr) { return textColor(viewId, attr); }
	public ListViewSkinSetter setChildTextColor(int viewId, int attr) { return textColor(viewId, attr); }
	public ListViewSkinSetter attrTextColor(int viewId, int attr) { return textColor(viewId, attr); }

	/** Text colour on a text view, background colour on any other view. */
	public ListViewSkinSetter setColorAttr(int viewId, int attr) { return put(ThemeUtils.ATTR, viewId, attr, 0); }

	public ListViewSkinSetter brightness(int viewId, int attr) { return put(ThemeUtils.BRIGHTNESS, viewId, attr, 0); }
	public ListViewSkinSetter bindBrightness(int viewId, int attr) { return brightness(viewId, attr); }
	public ListViewSkinSetter childImageBrightness(int viewId, int attr) { return brightness(viewId, attr); }
	public ListViewSkinSetter childViewBrightness(int viewId, int attr) { return brightness(viewId, attr); }
	public ListViewSkinSetter setBrightness(int viewId, int attr) { return brightness(viewId, attr); }
	public ListViewSkinSetter setBrightnessAttr(int viewId, int attr) { return brightness(viewId, attr); }
	public ListViewSkinSetter setChildBrightness(int viewId, int attr) { return brightness(viewId, attr); }
	public ListViewSkinSetter setImageBrightness(int viewId, int attr) { return brightness(viewId, attr); }
	public ListViewSkinSetter setImageBrightnessAttr(int viewId, int attr) { return brightness(viewId, attr); }
	public ListViewSkinSetter attrBrightness(int viewId, int attr) { return brightness(viewId, attr); }
	public ListViewSkinSetter imageBrightness(int viewId, int attr) { return brightness(viewId, attr); }

	public ListViewSkinSetter imageResource(int viewId, int attr) { return put(ThemeUtils.IMAGE, viewId, attr, 0); }

	/** position: 0 top, 1 left, 2 right, 3 bottom. */
	public ListViewSkinSetter compoundDrawable(int viewId, int attr, int position)
	{
		return put(ThemeUtils.COMPOUND, viewId, attr, position);
	}

	public ListViewSkinSetter textDrawable(int viewId, int attr, int position) { return compoundDrawable(viewId, attr, position); }

	@Override
	public void apply(Resources.Theme theme)
	{
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			for (int[] p : pairs) {
				ThemeUtils.apply(child.findViewById(p[1]), theme, p[0], p[2], p[3]);
			}
		}
		// Rows kept for reuse still wear the old style; drop them so that new rows are inflated anew.
		if (group instanceof RecyclerView) {
			((RecyclerView) group).getRecycledViewPool().clear();
		} else if (group instanceof AbsListView) {
			try {
				Field field = AbsListView.class.getDeclaredField("mRecycler");
				field.setAccessible(true);
				Object recycler = field.get(group);
				Method clear = recycler.getClass().getDeclaredMethod("clear");
				clear.setAccessible(true);
				clear.invoke(recycler);
			} catch (Exception e) {
				// Without access to the recycler, reused rows keep their old style until rebound.
			}
		}
	}
}
