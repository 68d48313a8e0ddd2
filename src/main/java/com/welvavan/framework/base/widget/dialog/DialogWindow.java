package com.welvavan.framework.base.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.welvavan.ui.component.R;
import com.tencent.shadow.core.runtime.ShadowDialog;

/**
 * Full-width dialog at the bottom of the screen, sliding in; show(View) puts the view in and shows
 * it. Back key and outside touch close it.
 */
public class DialogWindow extends ShadowDialog {

    public DialogWindow(Context context) {
        super(context, R.style.Dialog_Fullscreen);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void show(View contentView) {
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        setContentView(contentView);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(params);
            window.setWindowAnimations(R.style.DialogAnimation);
        }
        show();
    }
}
