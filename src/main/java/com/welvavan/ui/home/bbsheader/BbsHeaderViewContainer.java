/*
 * A ConstraintLayout that holds one BbsHeaderView at a time. setHeader drops any previous header
 * and its views, inflates the new header's layout directly into this container, then lets the
 * header bind against it. Theme changes are forwarded to the current header, and getHeaderLayoutId
 * reports its layout id, or 0 when empty.
 */
package com.welvavan.ui.home.bbsheader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.skin.theme.ThemeAware;
import com.skin.theme.ThemeDelegate;

public class BbsHeaderViewContainer extends ConstraintLayout implements ThemeAware {
    private BbsHeaderView currentHeader;

    public BbsHeaderViewContainer(Context context) {
        super(context);
    }

    public BbsHeaderViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BbsHeaderViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHeader(@NonNull BbsHeaderView childView) {
        if (currentHeader != null) {
            clear();
        }
        currentHeader = childView;
        // Inflating with this as the root attaches the views here, so bind can find them through
        // the container.
        LayoutInflater.from(getContext()).inflate(childView.getLayoutId(), this);
        currentHeader.bind(this);
    }

    public void clear() {
        // After clearing, theme changes are no longer forwarded to the old header.
        currentHeader = null;
        removeAllViews();
    }

    public int getHeaderLayoutId() {
        return currentHeader != null ? currentHeader.getLayoutId() : 0;
    }

    @Override
    public ThemeDelegate.ThemeBuilder buildTheme(ThemeDelegate.ThemeBuilder builder) {
        return builder;
    }

    @Override
    public void onThemeChanged() {
        if (currentHeader != null) {
            currentHeader.applyTheme();
        }
    }
}
