package com.welvavan.framework.base.widget.status;

import android.view.View;

/**
 * A status view host whose empty and retry clicks are set from outside.
 */
public interface ClickListenerHost {
    void setEmptyListener(View.OnClickListener listener);

    void setRetryListener(View.OnClickListener listener);
}
