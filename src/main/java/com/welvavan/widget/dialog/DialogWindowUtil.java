/*
 * Shows or dismisses a dialog only when an owning Activity can be found and is not finishing, so
 * callers need not check the host's state themselves. Both public methods resolve that Activity
 * the same way: the explicitly passed context wins if it is an Activity, otherwise the dialog's
 * own context or that context's immediate base context is used. When none of these is an Activity
 * the call does nothing.
 */
package com.welvavan.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvavan.framework.base.utils.Preconditions;

public class DialogWindowUtil {

    public static void showSafely(@Nullable Context createDialogContext, @NonNull Dialog dialog) {
        Preconditions.checkNotNull(dialog);
        Activity activity = resolveActivity(createDialogContext, dialog.getContext());
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog.show();
    }

    /**
     * Unwraps only one ContextWrapper layer, so an Activity wrapped twice resolves to null and
     * both callers then skip the show or dismiss.
     */
    private static Activity resolveActivity(@Nullable Context createDialogContext, Context dialogContext) {
        Activity activity;
        if (createDialogContext != null && (createDialogContext instanceof Activity)) {
            activity = (Activity) createDialogContext;
        } else if (dialogContext instanceof Activity) {
            activity = (Activity) dialogContext;
        } else if (dialogContext instanceof ContextWrapper && ((ContextWrapper) dialogContext).getBaseContext()
                instanceof Activity) {
            activity = (Activity) ((ContextWrapper) dialogContext).getBaseContext();
        } else {
            activity = null;
        }
        return activity;
    }

    public static void dismissSafely(@Nullable Context createDialogContext, @NonNull Dialog dialog) {
        Preconditions.checkNotNull(dialog);
        Activity activity = resolveActivity(createDialogContext, dialog.getContext());
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog.dismiss();
    }
}
