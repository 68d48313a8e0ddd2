package com.welvavan.ui.base.status;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.res.R;

public class EmptyView extends BaseStatusView {
    /**
     * Set in bindViews() during construction. The layout must contain rv_empty_view_container.
     */
    private ViewGroup emptyContainer;

    public EmptyView(Context context, @NonNull ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void onInflated() {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.include_empty_view;
    }

    @Override
    protected void bindViews(View root) {
        emptyContainer = (ViewGroup) root.findViewById(R.id.rv_empty_view_container);
    }

    public void setEmptyView(View emptyView) {
        // A null view is ignored. A new view replaces the one shown, keeping one child.
        if (emptyView != null) {
            emptyContainer.removeAllViews();
            emptyContainer.addView(emptyView);
        }
    }

    /**
     * Adds nothing unless a subclass overrides createDefaultView(), because the default returns
     * null.
     */
    public void attachDefaultView() {
        View emptyView = createDefaultView();
        if (emptyView != null) {
            // The view already shown is kept; a default joins only an empty container.
            if (emptyContainer.getChildCount() > 0) {
                return;
            }
            emptyContainer.addView(emptyView);
        }
    }

    public View createDefaultView() {
        return null;
    }
}
