/*
 * Wraps each content view given to setContentView in a StatusLayout and lets callers switch the
 * screen between loading, reload, no-data and normal states through a StatusHelper created in
 * onCreate. Each status call passes the window's decor view to the helper. When content comes from
 * a layout resource, a one-time global layout listener measures an optional anchor view against
 * status_layout and hands the helper the gap on each side as content insets. onResume asks the
 * helper to restore, and onDestroy drops the helper and the listener.
 */
package com.welvavan.framework.base.widget.status;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.welvavan.framework.base.widget.status.state.LoadingStatement;
import com.welvavan.framework.base.widget.status.state.NoDataStatement;
import com.welvavan.framework.base.widget.status.state.ReloadStatement;
import com.welvavan.ui.component.R;

@SuppressLint("Registered")
public class StatusBaseActivty extends FragmentActivity implements StatusController {
    private StatusHelper statusHelper;
    /**
     * Zero, the default, means no anchor; only positive ids are looked up.
     */
    private int anchorViewId;
    /**
     * Runs on the first global layout. It measures the anchor view against status_layout, passes
     * the distances as content insets, then removes itself so this happens only once. While the
     * anchor is not visible on screen it stays registered and tries again on the next layout.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
	@Override
	public void onGlobalLayout() {
	    // With no anchor id, or an id that is not found, the listener still removes itself below
	    // without setting insets.
	    if (anchorViewId > 0) {
		View anchor = findViewById(anchorViewId);
		if (anchor != null) {
		    Rect windowRect = new Rect();
		    findViewById(R.id.status_layout).getGlobalVisibleRect(windowRect);
		    Rect viewRect = new Rect();
		    if (!anchor.getGlobalVisibleRect(viewRect)) {
			return;
		    }

		    // Each side is a signed gap that Math.abs turns positive. Example: status_layout at
		    // (0,100,1080,1920) and anchor at (0,250,1080,1800) give left 0, top 150, right 0 and
		    // bottom -120, so the insets are 0, 150, 0, 120.
		    int left = viewRect.left - windowRect.left;
		    int top = viewRect.top - windowRect.top;
		    int right = viewRect.right - windowRect.right;
		    int bottom = viewRect.bottom - windowRect.bottom;

		    statusHelper.setContentInsets(Math.abs(left), Math.abs(top), Math.abs(right), Math.abs(bottom));
		}
	    }
	    getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The helper has to exist before onResume runs, since onResume calls restore on it.
	statusHelper = new StatusHelper.Builder(this).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
	super.onCreate(savedInstanceState, persistentState);
	statusHelper = new StatusHelper.Builder(this).build();
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Any status method called after this point would dereference a null helper.
	statusHelper = null;
	getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }

    @Override
    public void setContentView(int layoutResID) {
	// Inflating with a null parent means layout parameters set on the layout's root element are
	// not applied.
	View content = LayoutInflater.from(this).inflate(layoutResID, null);
	super.setContentView(StatusLayout.wrap(content));
	// Only this overload registers the anchor listener, so content set as a View gets no anchor
	// insets; setAnchorViewId must be called before the first layout pass to take effect.
	getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void setContentView(View view) {
	super.setContentView(StatusLayout.wrap(view));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
	super.setContentView(StatusLayout.wrapWithParams(view, params));
    }

    @Override
    protected void onResume() {
	super.onResume();
	statusHelper.restore();
    }

    public void setAnchorViewId(int anchorViewId) {
	this.anchorViewId = anchorViewId;
    }

    @Override
    public void clearStatus() {
	statusHelper.clearStatus();
    }

    @Override
    public void showLoading() {
	statusHelper.showLoading(getWindow().getDecorView());
    }

    @Override
    public void showLoadingStatement(LoadingStatement loadingStatement) {
	statusHelper.showLoadingStatement(getWindow().getDecorView(), loadingStatement);
    }

    @Override
    public void showReload() {
	statusHelper.showReload(getWindow().getDecorView());
    }

    @Override
    public void showReloadStatement(ReloadStatement reloadStatement) {
	statusHelper.showReloadStatement(getWindow().getDecorView(), reloadStatement);
    }

    @Override
    public void showNoData() {
	statusHelper.showNoData(getWindow().getDecorView());
    }

    @Override
    public void showNoDataStatement(NoDataStatement noDataStatement) {
	statusHelper.showNoDataStatement(getWindow().getDecorView(), noDataStatement);
    }

    @Override
    public void showNormal() {
	statusHelper.showNormal(getWindow().getDecorView());
    }

    @Override
    public View.OnClickListener getReloadClickListener() {
	// Supplies no reload click listener by default.
	return null;
    }

    @Override
    public View.OnClickListener getNoDataClickListener() {
	// Supplies no no-data click listener by default.
	return null;
    }
}
