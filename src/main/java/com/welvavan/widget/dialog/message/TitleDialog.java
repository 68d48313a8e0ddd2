/*
 * Shows a title, a message and one confirm button in a themed dialog, and passes confirm taps to
 * an optional ConfirmCallback. Unlike SingleButtonDialog, a confirm tap does not dismiss the
 * dialog, so the callback must close it.
 */
package com.welvavan.widget.dialog.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.resource.R;

/**
 * 增加标题的对话框
 */
public class TitleDialog extends Dialog {

    private TextView titleView, messageView, confirmView;

    private Context mContext;
    private ConfirmCallback callback;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_confirm) {
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        }
    };

    public TitleDialog(Context context) {
        super(context, ThemeUtils.getDialogTheme());
        mContext = context;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_type_primary_with_title);
        titleView = (TextView)findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_msg);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(clickListener);
    }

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

    /**
     * Null or empty text is written as an empty string and clears any earlier message. The title
     * and confirm setters instead ignore empty input and keep their current text.
     */
    public void setMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = "";
            messageView.setText(msg);
        } else {
            messageView.setText(msg);
        }
    }

    public void setConfirmText(String confirmText) {
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }
    }

    /**
     * Takes a String, so a String argument picks this overload over Dialog's
     * setTitle(CharSequence). It fills the layout's title view rather than the window title.
     */
    public void setTitle(String title){
        if (!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }
    }

    public void centerMessage() {
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * A null typeface is skipped, and the current one is kept.
     */
    public void setTitleTypeface(Typeface typeface){
        if (typeface != null){
            titleView.setTypeface(typeface);
        }
    }

    public void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    public interface ConfirmCallback {
        void onConfirm();
    }
}
