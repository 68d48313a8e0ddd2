package com.welvavan.widget.photoView.preview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.welvavan.widget.photoView.PhotoView;
import com.welvavan.widget.photoView.PhotoViewAttacher;

/**
 * The zoomable picture of a preview page. It takes no gesture while the preview opens or closes,
 * and on the first and last page a drag past the picture's edge stays with the picture instead of
 * going to the pager.
 */
public class PhotoViewTransition extends PhotoView {

    public interface OnDrawableChangedListener {
        void onDrawableChanged(Drawable drawable);
    }

    private PreviewController controller;
    private boolean firstPage;
    private boolean lastPage;
    private OnDrawableChangedListener drawableChangedListener;

    public PhotoViewTransition(Context context) {
        this(context, null);
    }

    public PhotoViewTransition(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAttacher().setParentInterceptPolicy(new PhotoViewAttacher.ParentInterceptPolicy() {
            @Override
            public boolean allowParentIntercept(float dx) {
                return !(firstPage && dx > 0) && !(lastPage && dx < 0);
            }
        });
    }

    public void setPreviewController(PreviewController controller) {
        this.controller = controller;
    }

    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public void setOnDrawableChangedListener(OnDrawableChangedListener listener) {
        drawableChangedListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawableChangedListener != null) {
            drawableChangedListener.onDrawableChanged(drawable);
        }
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent event) {
        return (controller == null || controller.isTransitionFinished()) && super.dispatchTouchEvent(event);
    }
}
