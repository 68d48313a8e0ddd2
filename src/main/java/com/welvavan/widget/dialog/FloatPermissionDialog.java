/*
 * Shows a dialog that guides the user to a system permission page for floating windows, choosing
 * between two layers by the version from MiuiUtils.getMiuiVersion(). The constructor calls show,
 * which runs onCreate to inflate the layout, bind the five buttons and hide both layers.
 * showDialog then reveals one layer or dismisses the dialog. Confirm buttons open the version's
 * permission page and then end the app's own process, cancel buttons dismiss, and the second
 * layer's continue button calls onContinue and dismisses. hasFloatPermission is a static check
 * built on the same version tests.
 */
package com.welvavan.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.welvavan.GlobalConfig;
import com.welvavan.resource.R;
import com.welvavan.utils.MiuiUtils;
import com.welvavan.widget.Constants;

public class FloatPermissionDialog extends Dialog {

    private Context mContext = null;
    private FloatPermissionCallback callback = null;
    private FloatPermissionDialog self;

    public static int STATE_HIDDEN = 0;
    public static int STATE_SHOWN = 1;

    public interface FloatPermissionCallback {
        void onContinue();

        void onCancel();

        void onConfirm();
    }

    public FloatPermissionDialog(Context context, FloatPermissionCallback callback) {
        super(context, R.style.theme_dialog_normal);

        this.mContext = context;
        this.callback = callback;
        this.self = this;

        // When show succeeds, onCreate has already run, so the layer views exist by the time the
        // caller reaches showDialog.
        show();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            if (viewId == R.id.BtnOpenFloatConfirm ||
                    viewId == R.id.BtnOpenFloatConfirm2) {

                // miv6 gets its own permission page; every other version uses the general one.
                if (MiuiUtils.getMiuiVersion() == Constants.MiVer.miv6) {
                    MiuiUtils.goToMiuiV6PermissionPage(mContext);
                } else {
                    MiuiUtils.goToMiuiPermissionPage(mContext);
                }
                // The app's own process is ended right after the settings page is started, so
                // nothing after this line runs and the dialog is not dismissed here.
                android.os.Process.killProcess(android.os.Process.myPid());
            } else if (viewId == R.id.BtnOpenFloatCancle ||
                    viewId == R.id.BtnOpenFloatCancle2) {

                self.dismiss();
            } else if (viewId == R.id.BtnOpenFloatContinue2) {
                if (callback != null) {
                    callback.onContinue();
                }
                self.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_float);

        findViewById(R.id.BtnOpenFloatConfirm).setOnClickListener(clickListener);
        findViewById(R.id.BtnOpenFloatCancle).setOnClickListener(clickListener);
        findViewById(R.id.BtnOpenFloatConfirm2).setOnClickListener(clickListener);
        findViewById(R.id.BtnOpenFloatCancle2).setOnClickListener(clickListener);
        findViewById(R.id.BtnOpenFloatContinue2).setOnClickListener(clickListener);

        // Both layers start hidden; showDialog or the showFloatLayer methods reveal one.
        findViewById(R.id.LyOpenFloat).setVisibility(View.GONE);
        findViewById(R.id.LyOpenFloat2).setVisibility(View.GONE);
    }

    @Override
    public void show() {
        Context c = mContext;

        // An Activity context shows only while not finishing, any other non-null context always
        // shows, and a null context never shows.
        if (c != null && c instanceof Activity) {
            if (!((Activity) c).isFinishing()) {
                super.show();
            }
        } else if (c != null) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void showDialog() {
        // On miv6 without GlobalConfig.isFloatOk, layer 2 shows. On miv5 when
        // checkMiuiFloatPermission fails, layer 1 shows. Otherwise the dialog dismisses; for
        // example, miv6 with isFloatOk true is not miv5, so it dismisses.
        if (GlobalConfig.isFloatOk() || MiuiUtils.getMiuiVersion() != Constants.MiVer.miv6) {
            if (MiuiUtils.getMiuiVersion() == Constants.MiVer.miv5 && !MiuiUtils.checkMiuiFloatPermission(mContext)) {
                showFloatLayer1();
            } else {
                self.dismiss();
            }
        } else {
            showFloatLayer2();
        }
    }

    /**
     * hideFloatLayers runs first so only one layer is visible at a time.
     */
    public void showFloatLayer1() {
        hideFloatLayers();

        findViewById(R.id.LyOpenFloat).setVisibility(View.VISIBLE);
    }

    public void showFloatLayer2() {
        hideFloatLayers();

        findViewById(R.id.LyOpenFloat2).setVisibility(View.VISIBLE);
    }

    private void hideFloatLayers() {
        findViewById(R.id.LyOpenFloat).setVisibility(View.GONE);
        findViewById(R.id.LyOpenFloat2).setVisibility(View.GONE);
    }

    /**
     * Returns true unless the version is miv6 without GlobalConfig.isFloatOk, or miv5 and
     * checkMiuiFloatPermission fails; every other version counts as granted.
     */
    public static boolean hasFloatPermission(Context ctx) {
        boolean hasFloat = true;
        if (MiuiUtils.getMiuiVersion() == Constants.MiVer.miv6) {// 是6
            if (!GlobalConfig.isFloatOk()) {
                hasFloat = false;
            }
        } else if (MiuiUtils.getMiuiVersion() == Constants.MiVer.miv5) {// 非6里面的5
            if (!MiuiUtils.checkMiuiFloatPermission(ctx)) {
                hasFloat = false;
            }
        }

        return hasFloat;
    }
}
