package com.welvavan.framework.base.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * One dialog slot of a screen: a progress dialog with a message or a confirm dialog. Showing one
 * closes the one before; dismiss closes whichever shows.
 */
public class ProgressDialog {
    private final Context context;
    private Dialog dialog;

    public ProgressDialog(Context context) {
        this.context = context;
    }

    /** Not cancelable by the back key. */
    public void showLoading(Context context, String msg) {
        showLoading(context, msg, false);
    }

    public void showLoading(Context context, String msg, boolean cancelable) {
        if (!canShow(context)) {
            return;
        }
        dismiss();
        dialog = DialogHelper.showProgressDialog(context, msg, cancelable, false, null);
    }

    /** Confirm and cancel buttons under the message; the listener hears which was tapped. */
    public void showConfirm(String msg, boolean cancelable, DialogHelper.DialogListener listener) {
        if (!canShow(context)) {
            return;
        }
        dismiss();
        dialog = DialogHelper.showMessageOkCancel(context, msg, cancelable, listener);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window is already gone with its activity
            }
        }
        dialog = null;
    }

    private static boolean canShow(Context context) {
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }
}
