package com.welvavan.framework.base.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.ui.component.R;

/**
 * Confirm dialog on the ok/cancel layout: a title, a message or a custom view, and two
 * buttons (cancel and confirm). Each button closes the dialog, then tells the callback.
 */
public class ConfirmDialog {
    private final Context context;
    private DialogHelper.DialogListener callback;
    private String title;
    private String message;
    private String cancelText = "取消";
    private String confirmText = "确定";
    private AlertDialog dialog;

    public ConfirmDialog(Context context) {
        this(context, null);
    }

    public ConfirmDialog(Context context, DialogHelper.DialogListener callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }

    /** A null text leaves that button out; the layout has no middle button. */
    public void setButtons(String cancelText, String middleText, String confirmText) {
        this.cancelText = cancelText;
        this.confirmText = confirmText;
    }

    public void showDialog() {
        show(title, 0, null, confirmText, 0, cancelText, 0, true, callback);
    }

    /** Colors of 0 keep the layout's colors. */
    public void show(String title, int titleColor, View customView, String confirmText, int confirmColor,
            String cancelText, int cancelColor, boolean cancelable, DialogHelper.DialogListener callback) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        this.callback = callback;
        dismiss();
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        // AlertDialog puts in its own content when first shown, so the layout goes in after show().
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.layout_ok_cancel_dialog);

        View titleContainer = window.findViewById(R.id.title_container);
        TextView titleView = (TextView) window.findViewById(R.id.title);
        if (TextUtils.isEmpty(title)) {
            titleContainer.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            if (titleColor != 0) {
                titleView.setTextColor(titleColor);
            }
            titleContainer.setVisibility(View.VISIBLE);
        }

        TextView messageView = (TextView) window.findViewById(R.id.message);
        ViewGroup customContainer = (ViewGroup) window.findViewById(R.id.custom_container);
        if (customView != null) {
            messageView.setVisibility(View.GONE);
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            customContainer.setVisibility(View.VISIBLE);
            customContainer.addView(customView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            messageView.setText(message);
        }

        bindButton((TextView) window.findViewById(R.id.btn_ok), confirmText, confirmColor, true);
        bindButton((TextView) window.findViewById(R.id.btn_cancel), cancelText, cancelColor, false);
    }

    private void bindButton(TextView button, String text, int color, final boolean confirm) {
        if (button == null) {
            return;
        }
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        if (color != 0) {
            button.setTextColor(color);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    if (confirm) {
                        callback.onConfirm();
                    } else {
                        callback.onCancel();
                    }
                }
            }
        });
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
