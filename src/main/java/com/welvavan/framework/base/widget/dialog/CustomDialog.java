package com.welvavan.framework.base.widget.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.ui.component.R;

/**
 * Centered dialog around a custom view. Without the window background (withBackground false) only
 * the view itself is drawn.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(View contentView) {
        this(contentView, true);
    }

    public CustomDialog(View contentView, boolean withBackground) {
        super(contentView.getContext(), R.style.DialogStyleDefault);
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        setContentView(contentView);
        if (!withBackground && getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
