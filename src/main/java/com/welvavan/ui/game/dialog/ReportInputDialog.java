/*
 * Bottom-anchored dialog for editing report text, prefilled with the text given at construction.
 * The constructor builds light and dark backgrounds with 8dp radii. onCreate sets the content,
 * picks the background for the current theme, then stretches the window across the bottom with the
 * keyboard shown. Submit hands the current text to the optional listener and dismisses. Every
 * dismissal hides the soft keyboard first.
 */
package com.welvavan.ui.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.utils.DrawableUtils;

/**
 * 底部对话框，举报信息填写
 */
public class ReportInputDialog extends Dialog {

    private ConstraintLayout rootLayout;
    private EditText contentEdit;
    private TextView submitButton;
    private String content;
    private Drawable darkBackground;
    private Drawable lightBackground;
    private OnSubmitListener listener;

    /**
     * contentText must not be null, because initViews calls content.length() on it.
     */
    public ReportInputDialog(@NonNull Context context, String contentText) {
        super(context, ThemeUtils.getDialogTheme());
        content = contentText;
        int radius = DensityUtils.dpToPx(context, 8);
        // Both drawables use radius for the first four entries and zero for the last four. Under
        // Android's per-corner x/y radius order, that rounds only the top corners, which suits a
        // sheet pinned to the bottom.
        lightBackground = DrawableUtils.createCornerRadiiDrawable(Color.parseColor("#f0f0f0"), new float[] { radius, radius, radius, radius, 0, 0, 0, 0 });
        darkBackground = DrawableUtils.createCornerRadiiDrawable(Color.parseColor("#323232"), new float[] { radius, radius, radius, radius, 0, 0, 0, 0 });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_resource_report_input);
        initViews();
        // Window settings are applied after setContentView, once the views exist.
        configureWindow();
    }

    private void initViews() {
        rootLayout = (ConstraintLayout) findViewById(R.id.cl_root);
        contentEdit = (EditText) findViewById(R.id.et_content);
        submitButton = (TextView) findViewById(R.id.tv_submit);

        if (ThemeUtils.isNightTheme()) {
            rootLayout.setBackgroundDrawable(darkBackground);
            contentEdit.setBackgroundColor(Color.parseColor("#3e3e3e"));
        } else {
            rootLayout.setBackgroundDrawable(lightBackground);
            contentEdit.setBackgroundColor(Color.WHITE);
        }

        contentEdit.setText(content);
        // Places the cursor after the prefilled text.
        contentEdit.setSelection(content.length());

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional, and the dialog dismisses whether or not one is set.
                if (listener != null) {
                    listener.onSubmit(contentEdit.getText().toString());
                }
                dismiss();
            }
        });

        // Focus here, together with SOFT_INPUT_STATE_VISIBLE in configureWindow, raises the
        // keyboard when the dialog opens.
        contentEdit.requestFocus();
    }

    private void configureWindow() {
        Window window = getWindow();
        // A transparent window background lets the rounded root drawable show its corners.
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The attributes object returned by getAttributes is edited directly, pinning the window
        // to the bottom at full width.
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void dismiss() {
        // Dialog.cancel() ends in dismiss(), so back presses and outside taps also hide the
        // keyboard. This relies on onCreate having set contentEdit.
        hideKeyboard(contentEdit, getContext());
        super.dismiss();
    }

    // 收起输入法
    private void hideKeyboard(EditText edit, Context context) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    /**
     * Can be set any time before submit, because the listener is read at click time.
     */
    public void setSubmitListener(OnSubmitListener listener) {
        this.listener = listener;
    }

    public interface OnSubmitListener {
        void onSubmit(String content);
    }
}
