package com.welvavan.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.theme.skin.ThemeUtils;
import com.welvavan.resource.AppResources;

/**
 * Shows a fixed loading layout with no other behavior. The one-argument constructor applies the
 * app's dialog theme.
 */
public class QuickLoginLoadingDialog extends Dialog {

    public QuickLoginLoadingDialog(@NonNull Context context) {
        this(context, ThemeUtils.getDialogTheme());
    }

    public QuickLoginLoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initContent();
    }

    private void initContent() {
        setContentView(AppResources.LayoutRes2.dialog_quick_login_loading);
    }
}
