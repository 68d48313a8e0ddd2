package com.welvavan.widget.photoView.preview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.welvavan.framework.base.image.PipelineView;

/**
 * Loads the picture a preview opens with, before the preview shows; its listener gets each
 * drawable set.
 */
public class PreloadImageView extends PipelineView {

    public interface DrawableLoadListener {
        void onDrawableLoaded(Drawable drawable);
    }

    private DrawableLoadListener listener;

    public PreloadImageView(Context context) {
        super(context);
    }

    public PreloadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableLoadListener(DrawableLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (listener != null && drawable != null) {
            listener.onDrawableLoaded(drawable);
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (listener != null && getDrawable() != null) {
            listener.onDrawableLoaded(getDrawable());
        }
    }
}
