/*
 * Base for small status views such as loading and retry panels. The constructor inflates the
 * subclass's layout into the given parent, attaching it only on request. It then calls bindViews
 * and onInflated in that order. getView and getContext expose the result.
 */
package com.welvavan.ui.base.status;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseStatusView {
    private View mView;
    private final Context mContext;

    public BaseStatusView(Context context, @NonNull ViewGroup parent) {
        // Inflates against the parent without attaching to it.
        this(context, parent, false);
    }

    public BaseStatusView(Context context, @NonNull ViewGroup parent, boolean attachToRoot) {
        // Assigned before init so getContext already works inside bindViews and onInflated.
        mContext = context;
        init(context, parent, attachToRoot);
    }

    private void init(Context context, ViewGroup parent, boolean attachToRoot) {
        // Runs from the constructor, so subclass fields that have initializers are reassigned
        // after bindViews returns. Fields assigned only in bindViews keep their values.
        mView = LayoutInflater.from(context).inflate(getLayoutRes(), parent, attachToRoot);
        bindViews(mView);
        onInflated();
    }

    protected abstract void onInflated();

    public View getView() {
        return mView;
    }

    protected abstract int getLayoutRes();

    protected abstract void bindViews(View root);

    public Context getContext() {
        return mContext;
    }
}
