package com.welvavan.widget.photoView;

import android.view.View;

/**
 * Long press on a photo preview page; it receives the preview's custom container.
 */
public interface TextChangeListener extends View.OnLongClickListener {
}
