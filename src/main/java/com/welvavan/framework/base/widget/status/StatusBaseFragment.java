/*
 * Shows loading, reload and no-data states over the fragment's own view by forwarding each
 * StatusHandler call to the status page, with getView() as the content. After the view is created,
 * a global layout listener measures the bounded view and sets the page margins from its offsets;
 * onDestroyView removes the listener and releases the page. The inflater is swapped for a
 * StatusLayoutInflater when the child manager allows it, and both listener getters return null.
 */
package com.welvavan.framework.base.widget.status;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.LayoutInflaterCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import com.welvavan.framework.base.utils.Provider;
import com.welvavan.framework.base.widget.status.state.LoadingStatement;
import com.welvavan.framework.base.widget.status.state.NoDataStatement;
import com.welvavan.framework.base.widget.status.state.ReloadStatement;

public class StatusBaseFragment extends StatusAbsFragment implements StatusHandler {
    private int boundedViewId;

    @Override
    Provider<StatusPage<?>> createStatusProvider() {
        // Every get call builds a new FragmentStatus bound to this fragment; the base class calls
        // it once, in onCreate.
        return new Provider<StatusPage<?>>() {

            @Override
            public StatusPage<?> get() {
                return createStatusPage();
            }

            public StatusPage<?> createStatusPage() {
                return new StatusPage.FragmentStatus(StatusBaseFragment.this);
            }
        };
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener reads getView() and statusPage, so it is detached before the page is
        // released; it may already have removed itself after a successful measurement.
        getView().getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        release();
    }

    // Applies the bounded view's offset inside the fragment view as the status margins, once it is laid out
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener
            () {

        @Override
        public void onGlobalLayout() {
            // Nothing happens until a positive bounded id is set and that view is found and visible
            // on screen. Until then the listener stays registered and retries on every layout pass.
            if (boundedViewId > 0) {
                View boundedView = getView().findViewById(boundedViewId);
                if (boundedView != null) {
                    Rect contentRect = new Rect();
                    getView().getGlobalVisibleRect(contentRect);

                    Rect bounedRect = new Rect();
                    if (!boundedView.getGlobalVisibleRect(bounedRect)) {
                        return;
                    }

                    // Margins are the absolute gaps between matching edges: a view at
                    // 0,300,720,1200 inside a fragment at 0,100,720,1280 gives 0, 200, 0 and 80.
                    int marginLeft = bounedRect.left - contentRect.left;
                    int marginTop = bounedRect.top - contentRect.top;
                    int marginRight = bounedRect.right - contentRect.right;
                    int marginBottom = bounedRect.bottom - contentRect.bottom;

                    statusPage.setMargins(Math.abs(marginLeft), Math.abs(marginTop),
                            Math.abs(marginRight), Math.abs(marginBottom));

                    // The listener is removed only after the margins are applied, so one
                    // successful measurement ends the retries.
                    getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        }
    };

    /**
     * Takes effect on a later layout pass while the listener is still retrying; once the margins
     * have been applied, changing the id has no effect.
     */
    public void setBoundedViewId(int boundedView) {
        boundedViewId = boundedView;
    }


    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater;
        FragmentManager fragmentManager = getChildFragmentManager();
        // The custom inflater is used only when the child fragment manager can act as a Factory2,
        // and it is set as the inflater's factory so nested fragment tags still inflate through
        // that manager.
        if (fragmentManager instanceof LayoutInflater.Factory2) {
            inflater = new StatusLayoutInflater(getActivity());
            LayoutInflaterCompat.setFactory2(inflater, (LayoutInflater.Factory2) getChildFragmentManager());
        } else {
            inflater = super.getLayoutInflater(savedInstanceState);
        }
        return inflater;
    }

    // implements StatusHandler

    @Override
    public View.OnClickListener getRetryListener() {
        return null;
    }

    @Override
    public View.OnClickListener getEmptyListener() {
        return null;
    }

    @Override
    public void showLoading(LoadingStatement statement) {
        // Each show call passes the current fragment view, so it only works between onViewCreated
        // and onDestroyView.
        statusPage.showLoading(getView(), statement);
    }

    @Override
    public void showLoadingView() {
        statusPage.showLoadingView(getView());
    }

    @Override
    public void showReload(ReloadStatement statement) {
        statusPage.showReload(getView(), statement);
    }

    @Override
    public void showReloadView() {
        statusPage.showReloadView(getView());
    }

    @Override
    public void showNoData(NoDataStatement statement) {
        statusPage.showNoData(getView(), statement);
    }

    @Override
    public void showNoDataView() {
        statusPage.showNoDataView(getView());
    }

    @Override
    public void release() {
        statusPage.release();
    }

    @Override
    public void hideStatus() {
        statusPage.hideStatus(getView());
    }
}
