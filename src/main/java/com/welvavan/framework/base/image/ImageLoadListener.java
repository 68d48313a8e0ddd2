/*
 * Callbacks for an image load's success, float progress and failure.
 */
package com.welvavan.framework.base.image;

public interface ImageLoadListener {
    void onSuccess();
    void onProgress(float progress);
    void onFailure();
}
