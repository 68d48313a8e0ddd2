/*
 * Status view that shows the loading layout and takes part in theming. Its only theme work is in
 * buildTheme, which registers the progress bar's loading drawable with the theme builder at a
 * square size.
 */
package com.welvavan.ui.base.status;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.res.R;
import com.skin.theme.ThemeAware;
import com.skin.theme.ThemeDelegate;

public class LoadingView extends BaseStatusView implements ThemeAware {
    public LoadingView(Context context, @NonNull ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void onInflated() {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.include_view_loading;
    }

    @Override
    protected void bindViews(View root) {

    }

    @Override
    public ThemeDelegate.ThemeBuilder buildTheme(ThemeDelegate.ThemeBuilder builder) {
        // Looked up on each call from the inflated view, since bindViews keeps no reference.
        final ProgressBar loadingPb = (ProgressBar) getView().findViewById(R.id.progress_loading);
        // The height reuses the width, so the drawable is square at the size dipToPx returns for
        // 28.
        int width = DensityUtils.dipToPx(getContext(), 28);
        int height = width;
        builder.setDrawable(loadingPb, R.attr.drawableLoading, width, height);
        return builder;
    }

    @Override
    public void onThemeChanged() {

    }
}
