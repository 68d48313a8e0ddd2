/*
 * Shows toasts through Toasts, using the application context from AppConfig and a short duration
 * by default. Every plain text toast passes through showToastInternal, which posts to a
 * main-looper Handler when called from another thread and otherwise shows the toast directly. Icon
 * and colour toasts are built by showToast(msg, iconres, color). That method inflates a custom
 * view, centres it and shows it on the calling thread with no thread switch.
 */
package com.welvavan.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.Toasts;
import com.welvavan.module.BaseInfo;

/**
 * 显示Toast的工具类
 */
public final class ToastUtil {

    private ToastUtil() {

    }

    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the UI
     * thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    public static void showShortToast(final String msg) {
        showToastInternal(getContext(), msg, Toast.LENGTH_SHORT);
    }

    public static void show(final String msg) {
        showShortToast(msg);
    }

    public static void showMessage(final String msg) {
        showShortToast(msg);
    }

    public static void show(final Context context, final String msg) {
        showShortToastIn(context, msg);
    }

    public static void showToast(final Context context, final String msg) {
        showShortToastIn(context, msg);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toasts.makeText(context, text, duration);
    }

    public static void show(final int res) {
        // The string id is resolved through the application context's resources, and an unknown id
        // throws Resources.NotFoundException.
        showToastInternal(getContext(), getContext().getResources().getString(res), Toast.LENGTH_SHORT);
    }

    private static Context getContext() {
        return AppConfig.getInstance().getAppContext();
    }

    public static void showShortToastIn(final Context context,final String msg) {
        showToastInternal(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(final String msg) {
        showToastInternal(getContext(), msg, Toast.LENGTH_LONG);
    }

    public static void showLongToastRes(final int res) {
        showToastInternal(getContext(), getContext().getResources().getString(res), Toast.LENGTH_LONG);
    }

    private static void showToastInternal(final Context context, final String msg,
                                          final int duration) {
        // Off the main thread, the posted task uses the passed context. On the main thread that
        // context is ignored in favour of the application context, so the context argument of
        // showShortToastIn only matters off the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toasts.makeText(context, msg, duration).show();
                }
            });
        } else {
            Toasts.makeText(AppConfig.getInstance().getAppContext(), msg, duration)
                    .show();
        }
    }

    public static void showSuccessToast(final String msg) {
        int color = ThemeUtils.getColor(getContext(), android.R.attr.textColorPrimaryInverse);
        showToast(msg, R.drawable.g_icon_succes, color);
    }

    public static void showErrorToast(final String msg) {
        int color = ThemeUtils.getColor(getContext(), android.R.attr.textColorPrimaryInverse);
        showToast(msg, R.drawable.g_icon_error, color);
    }

    public static void showRequestErrorToast(BaseInfo data) {
        int color = ThemeUtils.getColor(getContext(), android.R.attr.textColorPrimaryInverse);
        // Falls back to a fixed message when data is null or its msg is empty. The icon is
        // resolved from a theme attribute rather than a fixed drawable.
        showToast(data != null && !StringUtils.isEmpty(data.msg) ? data.msg : "请求失败，网络问题",
                ThemeUtils.getAttrResourceId(getContext(), R.attr.drawableToastError), color);
    }

    public static void showPlainToast(String msg) {
        int color = ThemeUtils.getColor(getContext(), android.R.attr.textColorPrimaryInverse);
        showToast(msg, 0, color);
    }

    public static void showColoredToast(final String msg, final int color) {
        showToast(msg, 0, color);
    }

    public static void showToast(final String msg, final int iconres, final int color) {
        Context context = getContext();
        View view = View.inflate(context, R.layout.toast_view, null);

        TextView tvMsg = (TextView) view.findViewById(R.id.toast_msg);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.toast_icon);
        // An iconres of 0, as sent by showPlainToast and showColoredToast, leaves the icon at
        // whatever visibility the layout gives it.
        if (iconres > 0) {
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon.setImageResource(iconres);
        }

        tvMsg.setText(msg);
        tvMsg.setTextColor(color);

        // A Toasts instance is created directly and given the custom view. The duration here is
        // always short, whatever the caller wants.
        Toast toast = new Toasts(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
