package com.welvavan.widget.photoView;

/**
 * Told when a photo preview has closed.
 */
public interface PhotoDismissListener {

    void onDismiss();
}
