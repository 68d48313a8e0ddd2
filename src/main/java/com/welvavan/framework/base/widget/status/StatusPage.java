package com.welvavan.framework.base.widget.status;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvavan.framework.base.widget.status.state.LoadingStatement;
import com.welvavan.framework.base.widget.status.state.NoDataStatement;
import com.welvavan.framework.base.widget.status.state.ReloadStatement;
import com.welvavan.ui.component.R;

/**
 * Draws a host's status (loading, reload, no data) into the status area (R.id.status_layout) of
 * the StatusLayout around its content, above the content, within the set margins. The current
 * status is kept, so restore can draw it again.
 */
public abstract class StatusPage<T> implements StatusPresenter {
    private static final int NONE = 0;
    private static final int LOADING = 1;
    private static final int RELOAD = 2;
    private static final int NO_DATA = 3;

    private int state = NONE;
    private Statement statement;
    private final int[] margins = new int[4];

    abstract Object getHost();

    /** Limits the status area to the bounds of this view of the host. */
    public abstract void setBoundedViewId(int boundedViewId);

    /** The host's view that holds the status area. */
    View getContentView() {
        Object host = getHost();
        if (host instanceof Fragment) {
            return ((Fragment) host).getView();
        } else if (host instanceof Activity) {
            return ((Activity) host).getWindow().getDecorView();
        }
        return null;
    }

    /** Starts with the content shown. */
    public void init() {
        hideStatus(getContentView());
    }

    /** Draws the kept status again, as after the view was rebuilt or the theme changed. */
    public void restore() {
        apply(getContentView());
    }

    @Override
    public void release() {
        state = NONE;
        statement = null;
    }

    public void setMargins(int left, int top, int right, int bottom) {
        margins[0] = left;
        margins[1] = top;
        margins[2] = right;
        margins[3] = bottom;
        ViewGroup container = findContainer(getContentView());
        if (container != null && container.getVisibility() == View.VISIBLE) {
            applyMargins(container);
        }
    }

    @Override
    public View.OnClickListener getRetryListener() {
        Object host = getHost();
        return host instanceof StatusHandler ? ((StatusHandler) host).getRetryListener() : null;
    }

    @Override
    public View.OnClickListener getEmptyListener() {
        Object host = getHost();
        return host instanceof StatusHandler ? ((StatusHandler) host).getEmptyListener() : null;
    }

    @Override
    public void showLoadingView(View content) {
        show(content, LOADING, null);
    }

    @Override
    public void showReloadView(View content) {
        show(content, RELOAD, null);
    }

    @Override
    public void showNoDataView(View content) {
        show(content, NO_DATA, null);
    }

    @Override
    public void showLoading(View content, LoadingStatement loading) {
        show(content, LOADING, loading);
    }

    @Override
    public void showNoData(View content, NoDataStatement noData) {
        show(content, NO_DATA, noData);
    }

    @Override
    public void showReload(View content, ReloadStatement reload) {
        show(content, RELOAD, reload);
    }

    @Override
    public void hideStatus(View contentView) {
        state = NONE;
        statement = null;
        apply(contentView);
    }

    private void show(View content, int state, Statement statement) {
        this.state = state;
        this.statement = statement;
        apply(content);
    }

    private static ViewGroup findContainer(View content) {
        View container = content != null ? content.findViewById(R.id.status_layout) : null;
        return container instanceof ViewGroup ? (ViewGroup) container : null;
    }

    private void applyMargins(ViewGroup container) {
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            mlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mlp.setMargins(margins[0], margins[1], margins[2], margins[3]);
            container.setLayoutParams(mlp);
        }
    }

    private void apply(View content) {
        ViewGroup container = findContainer(content);
        if (container == null) {
            return;
        }
        container.removeAllViews();
        if (state == NONE) {
            container.setVisibility(View.GONE);
            return;
        }
        applyMargins(container);
        container.addView(createStatusView(container.getContext()),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setVisibility(View.VISIBLE);
        container.bringToFront();
    }

    private View createStatusView(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        Statement s = statement;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        // Swallows touches, so the content under the status cannot be used.
        box.setClickable(true);
        if (s != null && s.background != 0) {
            box.setBackgroundColor(context.getResources().getColor(s.background));
        } else {
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
            box.setBackgroundColor(a.getColor(0, 0xFFFFFFFF));
            a.recycle();
        }

        if (s != null && s.generalImg != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(s.generalImg);
            LinearLayout.LayoutParams lp = s.gerneralImgSize != null
                    ? new LinearLayout.LayoutParams((int) (s.gerneralImgSize.width * density),
                    (int) (s.gerneralImgSize.height * density))
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            box.addView(image, lp);
            if (state == LOADING) {
                RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                spin.setDuration(1000);
                spin.setRepeatCount(Animation.INFINITE);
                spin.setInterpolator(new LinearInterpolator());
                image.startAnimation(spin);
            }
        } else if (state == LOADING) {
            box.addView(new ProgressBar(context));
        }

        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, (int) (10 * density), 0, 0);
        if (s != null && s.generalSubtitle != 0) {
            text.setText(s.generalSubtitle);
        } else {
            text.setText(state == LOADING ? "加载中..." : state == RELOAD ? "加载失败，点击重试" : "暂无数据");
        }
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, s != null && s.generalSubtitleSize > 0 ? s.generalSubtitleSize : 14);
        text.setTextColor(s != null && s.generalSubtitleColor != 0
                ? context.getResources().getColor(s.generalSubtitleColor) : 0xFF999999);
        box.addView(text);

        View.OnClickListener listener = state == RELOAD ? getRetryListener() : state == NO_DATA ? getEmptyListener() : null;
        if (listener != null) {
            box.setOnClickListener(listener);
        }
        return box;
    }

    /** Status page of a StatusBaseFragment, drawn into the fragment's view. */
    public static class FragmentStatus extends StatusPage<StatusBaseFragment> {
        private final StatusBaseFragment fragment;

        public FragmentStatus(StatusBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        Object getHost() {
            return fragment;
        }

        @Override
        public void setBoundedViewId(int boundedViewId) {
            fragment.setBoundedViewId(boundedViewId);
        }
    }
}
