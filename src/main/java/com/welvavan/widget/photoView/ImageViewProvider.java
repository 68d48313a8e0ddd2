package com.welvavan.widget.photoView;

import android.view.View;

/**
 * Finds the thumbnail view of a preview page, which the preview opens from and closes to.
 */
public interface ImageViewProvider {

    /**
     * Null when the thumbnail of that position is not on screen.
     */
    View getImageView(int position);
}
