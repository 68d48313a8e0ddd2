/*
 * Builds a dialog with a title, a message, an optional checkbox row and up to three choice
 * buttons, and reports taps through ChoiceCallback. Callers configure it through the setters after
 * construction and then call showDialog. Every setter works on views looked up once in initViews.
 * Choice taps do not dismiss the dialog, so the callback has to close it.
 */
package com.welvavan.widget.dialog.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.resource.R;

/**
 * 主副标题+左右选项弹出框
 */
public class ThreeChoiceDialog extends Dialog {

    private Context mContext;
    /**
     * Null until setCallback is called, and taps on any choice do nothing before then.
     */
    private ChoiceCallback callback;

    private TextView titleView, messageView, additionalChoiceView, leftChoiceView, centerChoiceView, rightChoiceView;
    private View additionalChoiceLayout, additionalIconLayout, centerSplitView;
    private CheckBox additionalCheckBox;
    private ImageView iconView;

    /**
     * One listener serves all three choice views and branches on the id of the tapped view.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_left_choice) {
                if (callback != null) {
                    callback.onLeftChoice();
                }
            } else if (id == R.id.tv_center_choice) {
                if (callback != null) {
                    callback.onCenterChoice();
                }
            } else if (id == R.id.tv_right_choice) {
                if (callback != null) {
                    callback.onRightChoice();
                }
            }
        }
    };

    /**
     * Both constructors end in initViews, so the views exist before any setter can be called.
     */
    public ThreeChoiceDialog(Context context) {
        super(context, ThemeUtils.getDialogTheme());
        mContext = context;
        initViews();
    }

    public ThreeChoiceDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_type_secondary);

        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_msg);
        additionalChoiceLayout = findViewById(R.id.ll_additional_choice);
        additionalChoiceView = (TextView) findViewById(R.id.tv_additional_choice);
        additionalCheckBox = (CheckBox) findViewById(R.id.cb_additional_choice);
        additionalIconLayout = findViewById(R.id.ll_additional_icon);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        centerSplitView = findViewById(R.id.split_center);
        leftChoiceView = (TextView) findViewById(R.id.tv_left_choice);
        centerChoiceView = (TextView) findViewById(R.id.tv_center_choice);
        rightChoiceView = (TextView) findViewById(R.id.tv_right_choice);
        leftChoiceView.setOnClickListener(clickListener);
        centerChoiceView.setOnClickListener(clickListener);
        rightChoiceView.setOnClickListener(clickListener);

        setCanceledOnTouchOutside(false); // 点击外部不消失
        setCancelable(true); // 可以用“返回键”取消
    }

    /**
     * Null or empty text is ignored and the layout's own title text stays. The additional, left,
     * center and right choice text setters follow the same rule.
     */
    public void setTitleText(String titleMsg){
        if (!TextUtils.isEmpty(titleMsg)){
            titleView.setText(titleMsg);
        }
    }

    public void setTitleVisible(boolean visible) {
        if (visible) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    public void setTitleColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }

    /**
     * Takes styled text, so its spans reach the message view.
     */
    public void setMessageSpanned(Spanned msg) {
        messageView.setText(msg);
    }

    public void setAdditionalChoiceText(String content) {
        if (!TextUtils.isEmpty(content)){
            additionalChoiceView.setText(content);
        }
    }

    public void setLeftChoiceText(String content){
        if (!TextUtils.isEmpty(content)){
            leftChoiceView.setText(content);
        }
    }

    public void setLeftChoiceColor(@ColorInt int color){
        leftChoiceView.setTextColor(color);
    }

    public void setRightChoiceText(String content){
        if (!TextUtils.isEmpty(content)){
            rightChoiceView.setText(content);
        }
    }

    public void setRightChoiceColor(@ColorInt int color){
        rightChoiceView.setTextColor(color);
    }

    public void setCenterChoiceText(String content){
        if (!TextUtils.isEmpty(content)){
            centerChoiceView.setText(content);
        }
    }

    public void setCenterChoiceColor(@ColorInt int color){
        centerChoiceView.setTextColor(color);
    }

    /**
     * Shows the icon row, not the checkbox row; the checkbox row is shown by alignMessageLeft.
     */
    public void showAdditionalChoice() {
        additionalIconLayout.setVisibility(View.VISIBLE);
    }

    public void setIconResource(int resId) {
        iconView.setImageResource(resId);
    }

    /**
     * The cast requires the message view's parent in the layout to be a FrameLayout. Besides
     * moving the message to the start edge, this also reveals the additional checkbox row.
     */
    public void alignMessageLeft() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) messageView.getLayoutParams();
        lp.gravity = Gravity.START;
        messageView.setLayoutParams(lp);
        additionalChoiceLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the text gravity inside the view, unlike alignMessageLeft, which moves the view itself
     * through its layout params.
     */
    public void centerMessage() {
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public TextView getMessageView() {
        return messageView;
    }

    /**
     * Reads the checkbox directly, so it gives the current state whether or not the row is
     * visible.
     */
    public boolean isAdditionalChecked() {
        return additionalCheckBox.isChecked();
    }

    public void setAdditionalChecked(boolean ischeckked) {
        additionalCheckBox.setChecked(ischeckked);
    }

    /**
     * The center choice and its split line are shown together.
     */
    public void showCenterChoice(){
        centerChoiceView.setVisibility(View.VISIBLE);
        centerSplitView.setVisibility(View.VISIBLE);
    }

    public void setCallback(ChoiceCallback callback) {
        this.callback = callback;
    }

    /**
     * A null context shows nothing and a finishing Activity skips showing; any other context shows
     * the dialog.
     */
    public void showDialog() {
        if (mContext != null && mContext instanceof Activity) {
            if (!((Activity) mContext).isFinishing()) {
                show();
            }
        } else if (mContext != null) {
            show();
        }
    }

    public interface ChoiceCallback {
        void onLeftChoice();
        void onCenterChoice();
        void onRightChoice();
    }
}
