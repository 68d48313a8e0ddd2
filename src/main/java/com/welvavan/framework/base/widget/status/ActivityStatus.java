/*
 * Attaches status views to a whole activity by wrapping its content in a StatusLayout and keeping
 * the status area lined up with a chosen child view. After wrapContent or setContentLayout, one
 * global layout pass measures the bounded view against the decor view and sets the margins from
 * it. The nested builder creates the page and then hands it the click listener from its provider,
 * which getRetryListener later returns.
 */
package com.welvavan.framework.base.widget.status;

import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.welvavan.ui.component.R;

public class ActivityStatus extends StatusPage {
    private FragmentActivity activity;
    private int boundedViewId;
    private View.OnClickListener clickListener;

    protected ActivityStatus(FragmentActivity activity) {
        this.activity = activity;
    }

    FragmentActivity getActivity() {
        return activity;
    }

    @Override
    public void setBoundedViewId(int boundedView) {
        boundedViewId = boundedView;
        updateBoundedMargin();
    }

    @Override
    public View.OnClickListener getRetryListener() {
        return clickListener;
    }

    private void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public StatusPage<FragmentActivity> wrapContent() {
        // The cast assumes the decor view is a FrameLayout; its first child is the window content,
        // which is moved into a full-screen StatusLayout and put back with match-parent size.
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        View contentView = decorView.getChildAt(0);
        decorView.removeView(contentView);
        decorView.addView(StatusLayout.wrapFullScreen(contentView), new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return registerLayoutListener();
    }

    public StatusPage<FragmentActivity> setContentLayout(int layoutResID) {
        // The inflated root gets full-screen params from the wrapper, and setContentView makes the
        // wrapper the activity's content.
        activity.setContentView(StatusLayout.wrapFullScreen(LayoutInflater.from(activity).inflate(layoutResID, null)));
        return registerLayoutListener();
    }

    private StatusPage<FragmentActivity> registerLayoutListener() {
        // The listener removes itself after its first call, so margins are computed once, on the
        // first layout after wrapping, and later layout changes do not update them.
        activity.getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        updateBoundedMargin();
                        activity.getWindow().getDecorView().getViewTreeObserver().
                                removeGlobalOnLayoutListener(this);
                    }
                });
        return this;
    }

    // Applies the bounded view's offset inside the decor view as the status margins
    private void updateBoundedMargin() {
        View statusLayout = activity.findViewById(R.id.status_layout);
        // Does nothing until the status layout exists and a positive bounded id is set, found and
        // visible on screen.
        if (boundedViewId > 0 && statusLayout != null) {
            View boundedView = activity.findViewById(boundedViewId);
            if (boundedView != null) {
                Rect contentRect = new Rect();
                activity.getWindow().getDecorView().getGlobalVisibleRect(contentRect);

                Rect bounedRect = new Rect();
                // If the bounded view has no visible part on screen, the previous margins stay as
                // they were.
                if (!boundedView.getGlobalVisibleRect(bounedRect)) {
                    return;
                }

                // Each margin is the gap between matching edges of the two rects; a decor rect of
                // 0,0,1080,1920 and a bounded rect of 0,200,1080,1800 give margins 0, 200, 0 and
                // 120, and the absolute values turn the right and bottom gaps positive.
                int marginLeft = bounedRect.left - contentRect.left;
                int marginTop = bounedRect.top - contentRect.top;
                int marginRight = bounedRect.right - contentRect.right;
                int marginBottom = bounedRect.bottom - contentRect.bottom;

                setMargins(Math.abs(marginLeft), Math.abs(marginTop),
                        Math.abs(marginRight), Math.abs(marginBottom));
            }
        }
    }

    @Override
    Object getHost() {
        return getActivity();
    }

    public static class ActivityStatusBuilder extends StatusBuilder {

        @Override
        public StatusPage build() {
            return buildActivityStatus();
        }

        @Override
        StatusBuilder getSelf() {
            return getSelfBuilder();
        }

        @Override
        protected StatusPage createPage() {
            return newPage();
        }

        public ActivityStatusBuilder(FragmentActivity page) {
            super(page);
        }

        protected ActivityStatus newPage() {
            return new ActivityStatus((FragmentActivity) activity);
        }

        ActivityStatusBuilder getSelfBuilder() {
            return this;
        }

        public ActivityStatus buildActivityStatus() {
            // The cast relies on createPage returning an ActivityStatus from newPage; the click
            // listener is set afterwards because the constructor takes only the activity.
            ActivityStatus page = (ActivityStatus) super.build();
            page.setClickListener(clickListenerProvider.get());
            return page;
        }
    }
}
