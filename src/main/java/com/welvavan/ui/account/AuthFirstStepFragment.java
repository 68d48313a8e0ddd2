/*
 * First page of the authorization pager: it shows the logged-in user's avatar and nickname with
 * the name passed from AuthActivity, and on tap asks AccountModule for authorization. The outcome
 * arrives later through callbackHandler, which is registered with EventNotifyCenter in onCreate
 * and removed in onDestroy. The handler hides the loading dialog, then either finishes
 * AuthActivity with the id and key or sends the user to page 1 to log in. The host must be an
 * AuthActivity, since onCreate casts it.
 */
package com.welvavan.ui.account;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.account.AuthInfo;
import com.skin.theme.ThemeUtils;

/**
 *
 * desc : 授权中转Fragment
 *
 */
public class AuthFirstStepFragment extends PagerFragment {

    private static final String TAG = "AuthFirstStepFragment";

    private AuthFirstStepFragment self;

    private AuthActivity activity;

    private TextView nameView;
    private TextView nickView;
    private TextView authButton;
    private PaintView avatarView;

    AlertDialog loadingDialog;

    private CallbackHandler callbackHandler = new CallbackHandler() {

        // Branches on the AuthInfo. Null asks the user to retry and a failed result shows its msg.
        // A non-zero uuid with a key finishes the activity with both. A zero uuid asks for a new
        // login and moves to page 1. A non-zero uuid with no key shows msg.
        @EventNotifyCenter.MessageHandler(message = 617)
        public void onLogin(AuthInfo info, String msg) {
            showLoading(false);
            if (info == null) {
                ActivityLauncher.showMessage(self.getActivity(), "请重试");
            } else {
                if (!info.isSucc()) {
                    ActivityLauncher.showMessage(self.getActivity(), info.msg);
                } else {
                    if (info.uuid != 0 && info.tmp_key != null) {
                        activity.finishWithAuth(info.uuid, info.tmp_key);
                    } else if (info.uuid == 0) {
                        ActivityLauncher.showMessage(self.getActivity(), "请重新登录");
                        activity.selectPage(1);
                    } else {
                        ActivityLauncher.showMessage(self.getActivity(), info.msg);
                    }
                }
            }
        }
    };

    private View.OnClickListener authClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_auth) {
                startAuth();
            }
        }
    };

    public static AuthFirstStepFragment newInstance() {
        return new AuthFirstStepFragment();
    }

    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        // Paired with EventNotifyCenter.remove in onDestroy, so results are received for the whole
        // fragment lifetime, not only while it is visible.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        self = this;
        // The cast throws ClassCastException if the fragment is attached to any other activity;
        // activity is used for finishWithAuth and selectPage.
        activity = (AuthActivity) getActivity();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle save) {
        View v = inflater.inflate(R.layout.fragment_auth_step_1, container, false);

        nameView = (TextView) v.findViewById(R.id.tv_name);
        nickView = (TextView) v.findViewById(R.id.tv_nick);
        authButton = (TextView) v.findViewById(R.id.tv_auth);
        avatarView = (PaintView) v.findViewById(R.id.iv_avatar);

        authButton.setOnClickListener(authClickListener);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String name = bundle.getString(AuthActivity.NAME_EXTRA);
            // The name is appended after a space; AuthActivity turns a missing name into an empty
            // string before it reaches here.
            nameView.setText("您将授权以下用户登录游戏" + " " + name);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog belongs to the activity window, so it is dismissed and released when the view
        // goes away, even while a request is still pending.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the avatar and nickname appear once the user has logged in on
        // the other page; when not logged in, the views keep what they showed before.
        if (UserManager.getInstance().isLogin()) {
            String userAvatar = UserManager.getInstance().getAvatar();
            String userNick = UserManager.getInstance().getNick();

            avatarView
                    .setUri(UriUtils.parseUrl(userAvatar))
                    .setCircle()
                    .setBorder(getActivity().getResources().getColor(R.color.DarenBackground), 2.0F)
                    .setPlaceHolderResId(
                            ThemeUtils.isDayMode() ? R.drawable.place_holder_normal
                                    : R.drawable.place_holder_night_normal)
                    .loadImage();
            nickView.setText(userNick);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle save) {
        super.onSaveInstanceState(save);
    }

    @Override
    public void onActivityCreated(Bundle save) {
        super.onActivityCreated(save);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callbackHandler);
    }

    /**
     * Showing first dismisses any dialog still on screen so only one is visible; hiding dismisses
     * but keeps the reference.
     */
    public void showLoading(boolean isShow) {
        if (isShow) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = DialogHelper.showProgress(getActivity(), "正在处理...", false);
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    private void startAuth() {
        // Without a login the user is sent to page 1 instead of making the request; otherwise the
        // loading dialog stays until onLogin hides it.
        if (!UserManager.getInstance().isLogin()) {
            ActivityLauncher.showMessage(self.getActivity(), "请先登录");
            activity.selectPage(1);
        } else {
            showLoading(true);
            AccountModule.getInstance().requestAuth();
        }
    }
}
