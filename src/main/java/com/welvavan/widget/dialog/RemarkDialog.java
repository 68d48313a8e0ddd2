/*
 * Edits the remark name for one user. The dialog shows the current remark in a text field with the
 * keyboard up, and the right button sends the trimmed text through
 * ResourceRequester.requestFollowRemark. The reply arrives through EventNotifyCenter, not as a
 * return value. While the dialog is attached to its window, callbackHandler receives that reply,
 * shows a toast, hides the keyboard and dismisses. The left button hides the keyboard and
 * dismisses without sending. Instances come from create, and showDialog shows only when the
 * context allows it.
 */
package com.welvavan.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.utils.ToastUtil;
import com.skin.theme.ThemeUtils;
import com.welvavan.resource.R;

public class RemarkDialog extends Dialog {

    /**
     * userId is stored under this Bundle key in onSaveInstanceState and read back in onCreate.
     */
    private final String USER_ID_KEY = "TARGET_USER_ID";

    private Context mContext;
    private long userId;
    private final String remarkName;

    private TextView titleView;
    private EditText contentEdit;
    private TextView leftButton;
    private TextView rightButton;

    /**
     * Stays registered from when the dialog attaches to its window until it detaches.
     */
    private final CallbackHandler callbackHandler = new CallbackHandler() {
        // Handles every message 4658 event on TopicEvents while attached, without comparing the
        // reply with userId.
        @EventNotifyCenter.MessageHandler(message = 4658)
        public void onEventFollowRemarkInfo(boolean flag, SimpleBaseInfo base) {
            // On success, a toast appears only if the server sent a message. On failure, base.msg
            // or a fixed fallback text is shown, and nothing is shown when base is null. In every
            // case the keyboard is hidden and the dialog dismissed.
            if (flag && base != null) {//重命名成功
                if (StringUtils.isNotEmpty(base.msg)) {
                    ToastUtil.showShortToastIn(RemarkDialog.this.getContext(), base.msg);
                }
            } else {//重命名失败
                if (base != null) {
                    ToastUtil.showShortToastIn(RemarkDialog.this.getContext(), StringUtils
                            .isNotEmpty(base.msg) ? base.msg : "请求失败稍后重试");
                }
            }
            DensityUtils.hideSoftInput(contentEdit);
            dismiss();
        }
    };

    /**
     * The constructor is private, so instances come through create. init runs here, so views and
     * listeners are ready before show.
     */
    private RemarkDialog(@NonNull Context context, long userID, String remarkName) {
        super(context, ThemeUtils.getDialogTheme());
        mContext = context;
        userId = userID;
        this.remarkName = remarkName;
        init();
    }

    public static RemarkDialog create(@NonNull Context context, long userID, String remarkName) {
        return new RemarkDialog(context, userID, remarkName);
    }

    private void init() {
        initViews();
        initListeners();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration happens here and is undone in onDetachedFromWindow.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventNotifyCenter.remove(callbackHandler);
    }

    @Override
    @NonNull
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        // Only userId is saved; remarkName is final and is supplied to the constructor again.
        bundle.putLong(USER_ID_KEY, userId);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores userId only when a saved bundle exists; on a first creation the constructor's
        // value stands.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getLong(USER_ID_KEY);
        }
    }

    private void initViews() {
        setContentView(R.layout.dialog_editor_content);

        titleView = (TextView) findViewById(R.id.tv_title);

        contentEdit = (EditText) findViewById(R.id.et_content);
        leftButton = (TextView) findViewById(R.id.tv_left_choice);
        rightButton = (TextView) findViewById(R.id.tv_right_choice);

        // Keeps the keyboard open when shown. Touches outside do not close the dialog, while the
        // back key still cancels it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        // Prefills the current remark; a null remarkName leaves the field empty.
        contentEdit.setText(remarkName);
        contentEdit.requestFocus();
    }

    private void initListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DensityUtils.hideSoftInput(contentEdit);
                dismiss();

            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting does not dismiss; the dialog stays open until the reply event
                // arrives.
                submit();
            }
        });
    }

    private void submit() {
        // The text is trimmed, so "  Bob " is sent as "Bob"; an empty string is sent as is, with
        // no local check.
        String remarkName = contentEdit.getText().toString().trim();
        saveRemark(remarkName);
    }

    private void saveRemark(String userRemark) {
        ResourceRequester.getInstance().requestFollowRemark(userRemark, userId);
    }

    /**
     * An Activity context must not be finishing, any other non-null context always shows, and a
     * null context never shows.
     */
    public void showDialog() {
        if (mContext != null && mContext instanceof Activity) {
            if (!((Activity)mContext).isFinishing()) {
                show();
            }
        } else if (mContext != null) {
            show();
        }
    }
}
