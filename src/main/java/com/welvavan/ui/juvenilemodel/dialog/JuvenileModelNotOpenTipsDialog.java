/*
 * Dialog fragment shown at the bottom of the screen that offers to turn on the juvenile model.
 * onCreateView inflates the layout, binds the two buttons and the content box, paints their
 * rounded backgrounds and wires the clicks. onStart then stretches the window to full width. The
 * confirm button only dismisses the dialog; the open button logs a statistics event, opens the
 * juvenile model screen and dismisses.
 */
package com.welvavan.ui.juvenilemodel.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.resource.R;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.widget.SafeDialogFragment;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.DrawableUtils;

public class JuvenileModelNotOpenTipsDialog extends SafeDialogFragment {

    public static final String TAG = JuvenileModelNotOpenTipsDialog.class.getSimpleName();

    private TextView confirmButton;
    private TextView openButton;
    private View     contentLayout;

    public static JuvenileModelNotOpenTipsDialog newInstance() {
        return new JuvenileModelNotOpenTipsDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key closes the dialog, but taps outside the box do not, because onCreateView
        // turns that off separately.
        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The theme comes from the skin library, so the dialog's look follows the active skin.
        return new Dialog(getActivity(), ThemeUtils.getDialogTheme());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {

        // requestFeature must run before the dialog's content is set. DialogFragment sets the view
        // returned here as content only later, so this call is still in time.
        Window window = getDialog().getWindow();
        if (window != null) {
            // 设置背景透明，可以实现 dialog 圆角边框
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(R.color.transparent);
        }

        // 设置点击外面不消失
        getDialog().setCanceledOnTouchOutside(false);

        // Inflating with a null root drops the root's layout params, which is why onStart sizes
        // the window itself.
        final View view = inflater.inflate(R.layout.dialog_juvenile_not_open_tips, null);
        bindViews(view);
        applyBackgrounds();
        bindClickListeners();
        return view;
    }

    private void bindClickListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss does not throw when the host state has already been
                // saved, unlike dismiss.
                dismissAllowingStateLoss();
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击开启青少年模式时进行打点
                StatisticsManager.getInstance().sendEvent("click_juvenile_model_dialog_entrance");
                // The flag passed is the stored isJuvenileModel value, not the constant true that
                // the limit page fragments pass.
                ActivityLauncher.openJuvenileModel(v.getContext(), AppPreferences.getInstance().isJuvenileModel());
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after the dialog window exists, so gravity and width can be applied here;
        // WRAP_CONTENT lets the layout decide the height.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void bindViews(View view) {
        openButton = (TextView) view.findViewById(R.id.tv_open_juvenile_model);
        confirmButton = (TextView) view.findViewById(R.id.tv_confirm_tips);
        contentLayout = view.findViewById(R.id.ll_juvenile_layout);
    }

    /**
     * Both backgrounds come from the same helper, with sizes given in dp and converted through
     * DensityUtils. The content box takes its colour from the theme attribute bgEditText, so it
     * changes with the skin, while the button colour is fixed.
     */
    private void applyBackgrounds() {

        // 背景 #0CC85C
        Drawable devicePlatformBtnBg = DrawableUtils.createStrokeRoundRectPx(0, 0,
                Color.parseColor("#0CC85C"),
                DensityUtils.dpToPx(getContext(), 20));
        confirmButton.setBackgroundDrawable(devicePlatformBtnBg);

        Drawable juvenileContentLayoutBg = DrawableUtils.createStrokeRoundRectPx(0, 0, ThemeUtils.getColor(getContext(), R.attr.bgEditText), DensityUtils.dpToPx(getContext(), 5));
        contentLayout.setBackgroundDrawable(juvenileContentLayoutBg);

    }

}
