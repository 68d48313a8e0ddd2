/*
 * Shows a message and one confirm button in a dialog with the skin theme's dialog style. Tapping
 * confirm dismisses the dialog before the optional callback runs. showDialog skips showing when
 * the context is an Activity that is finishing.
 */
package com.welvavan.widget.dialog.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.resource.R;

/**
 * 单按钮的对话框
 */
public class SingleButtonDialog extends Dialog {

    private Context mContext;
    private ConfirmCallback callback;

    private TextView messageView, confirmView;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_confirm) {
                // Dismissing first means the callback runs after the dialog is already closed;
                // without a callback the tap just closes it.
                dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        }
    };

    public SingleButtonDialog(Context context) {
        super(context, ThemeUtils.getDialogTheme());
        mContext = context;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.include_dialog_four);
        messageView = (TextView) findViewById(R.id.tv_msg);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(clickListener);
    }

    /**
     * A null context shows nothing, and a non-Activity context is shown without any check.
     */
    public void showDialog() {
        if (mContext != null) {
            if (mContext instanceof Activity) {
                if (!((Activity) mContext).isFinishing()) {
                    super.show();
                }
            } else {
                super.show();
            }
        }
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }

    public void setConfirmText(String confirmText) {
        confirmView.setText(confirmText);
    }

    public void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    public interface ConfirmCallback {
        void onConfirm();
    }
}
