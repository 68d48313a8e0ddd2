/*
 * Shows a fixed loading layout in a dialog. The one-argument constructor takes the skin theme's
 * dialog style, and both constructors set the content view when the dialog is built.
 */
package com.welvavan.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.skin.theme.ThemeUtils;
import com.welvavan.resource.R;

public class QuickLoginLoadingDialog extends Dialog {

    public QuickLoginLoadingDialog(@NonNull Context context) {
        this(context, ThemeUtils.getDialogTheme());
    }

    public QuickLoginLoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initContent();
    }

    private void initContent() {
        setContentView(R.layout.dialog_quick_login_loading);
    }
}
