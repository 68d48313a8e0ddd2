/*
 * Base for themed fragments that also implement ScrollableView and Scrollable. Subclasses supply a
 * title and tab name. findView and getColor shorten view lookup and reading a colour from the
 * fragment arguments.
 */
package com.welvavan.ui.base;

import android.content.res.Resources;
import android.view.View;

import com.welvavan.widget.scrollable.Scrollable;
import com.welvavan.widget.scrollable.ScrollableView;

/**
 * 可滚动的fragment基类，主要暴露一些需使用的方法
 */
public abstract class ScrollableFragment extends BaseThemeFragment implements ScrollableView, Scrollable {

    public static final String ARG_COLOR = "arg.Color";

    public abstract CharSequence getTitle(Resources res);

    public abstract String getTabName();

    protected <V> V findView(View root, int viewId) {
        // Unchecked cast: the type comes from the assignment target, so a mismatch throws
        // ClassCastException at the caller.
        return (V) root.findViewById(viewId);
    }

    protected int getColor() {
        // A missing ARG_COLOR entry gives 0, the default of Bundle.getInt.
        return getArguments().getInt(ARG_COLOR);
    }
}
