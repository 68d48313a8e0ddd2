/*
 * Shows a modal dialog with an image loaded from patchatUrl and a text field; confirm passes the
 * typed text to a PatchatListener. Tapping the image asks CaptchaRequest for a new URL and reloads
 * the image when one arrives. Without a listener, both buttons just close the dialog; with one,
 * the dialog never closes itself, and cancel hands the current URL to onRetry.
 */
package com.welvavan.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;

import com.skin.theme.ThemeUtils;
import com.welvavan.resource.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.http.post.CaptchaRequest;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.response.ResponseData;
import com.welvavan.utils.ToastUtil;

public class PatchatDialog extends Dialog {

    /**
     * One request object is reused; each image tap replaces its callback and runs it again.
     */
    protected CaptchaRequest loadTask = new CaptchaRequest();

    /**
     * Replaced after each successful refresh, so onRetry receives the latest URL.
     */
    private String patchatUrl;

    private EditText patchatInput;
    private PaintView patchatImage;

    private PatchatListener listener;

    private Context mContext;

    public PatchatDialog(@NonNull Context context, @NonNull String patchatUrl) {
        super(context, ThemeUtils.getDialogTheme());
        mContext = context;
        this.patchatUrl = patchatUrl;
        setContentView(R.layout.dialog_bbs_patchat);
        // Content is set before init because init looks up views and starts the first image load.
        init();
    }

    private void init() {
        // Back and outside touches are ignored, so only the buttons or the listener can close the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        patchatInput = (EditText) findViewById(R.id.edt_patchat);
        patchatImage = (PaintView) findViewById(R.id.iv_patchat);

        setupListeners();

        loadPatchatImage();
    }

    private void setupListeners() {
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetry(patchatUrl);
                } else {
                    dismissSafely();
                }
            }
        });

        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The raw, untrimmed text is passed on, and the dialog stays open unless the
                    // listener closes it.
                    listener.confirm(patchatInput.getText().toString());
                } else {
                    dismissSafely();
                }
            }
        });

        patchatImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPatchat();
            }
        });
    }

    private void requestPatchat() {
        loadTask.setCallback(new LoadingCallback() {
            @Override
            public void onStart(ResponseData response) {
                // do nothing
            }

            @Override
            public void onError(ResponseData response) {
                ToastUtil.showShortToastIn(mContext,
                        mContext.getString(R.string.network_error_and_try));
            }

            @Override
            public void onSuccess(ResponseData response) {
                // Only status 1 counts as success; any other status shows the same network-error
                // toast as onError.
                if (response.getStatus() == 1) {
                    String temp = (String) response.getData();
                    // An empty URL keeps the current image without any message.
                    if (!StringUtils.isEmpty(temp)) {
                        patchatUrl = temp;
                        loadPatchatImage();
                    }
                } else {
                    ToastUtil.showShortToastIn(mContext,
                            mContext.getString(R.string.network_error_and_try));
                }
            }
        });
        loadTask.execute();
    }

    private void loadPatchatImage() {
        // The placeholder is picked by day or night mode at load time.
        patchatImage.setUri(UriUtils.parseUrl(patchatUrl))
                .setPlaceHolderResId(ThemeUtils.isDayMode() ?
                        R.drawable.place_holder_normal
                        : R.drawable.place_holder_night_normal)
                .loadImage();
    }

    public void setListener(PatchatListener listener) {
        this.listener = listener;
    }

    /**
     * Skips showing when the host Activity is finishing; other contexts always show.
     */
    public void showDialog() {
        if (mContext instanceof Activity) {
            if (!((Activity) mContext).isFinishing()) {
                super.show();
            }
        } else {
            super.show();
        }
    }

    /**
     * Skips dismissing when the host Activity is finishing; other contexts always dismiss.
     */
    public void dismissSafely() {
        if (mContext instanceof Activity) {
            if (!((Activity) mContext).isFinishing()) {
                super.dismiss();
            }
        } else {
            super.dismiss();
        }
    }

    public interface PatchatListener {
        void onRetry(String patchatUrl);

        void confirm(String patchat);
    }

}
