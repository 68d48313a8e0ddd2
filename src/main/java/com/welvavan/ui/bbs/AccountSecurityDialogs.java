/*
 * Gates user actions on the account security info cached in UserDataManager. When that info shows
 * a problem, it shows a dialog and returns false. checkAccountStatus fetches the cached info only
 * when some is present and hands it to handleUserStatus, which branches on a numeric status code.
 * promptThirdPartyBinding runs checkAccountStatus first and only then checks for third-party
 * registration, so each call shows at most one dialog. Every boolean is returned straight after
 * its dialog is shown, so it reflects the check alone and never the choice the user makes later.
 */
package com.welvavan.ui.bbs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.profile.safecenter.AccountSecurityInfo;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.ui.home.ProfileFragment;
import com.welvavan.usercenter.UserDataManager;
import com.welvavan.widget.dialog.DialogWindowUtil;
import com.welvavan.widget.dialog.message.ThreeChoiceDialog;
import com.welvavan.widget.dialog.message.SingleButtonDialog;

/**
 * 账户安全相关的对话框
 */
public class AccountSecurityDialogs {

    /**
     * 显示用户申诉的弹窗
     */
    public static void showAppealDialog(@NonNull final Context context, String msg, final long userId) {

        // The appeal dialog fills in only the left and right choices; the message is shown as
        // plain text and userId is passed on to the appeal screen.
        final ThreeChoiceDialog dialog = new ThreeChoiceDialog(context);
        dialog.setTitleVisible(false);
        dialog.setMessage(msg);
        dialog.setLeftChoiceText(context.getString(R.string.cancel));
        dialog.setRightChoiceText(context.getString(R.string.go_appeal));
        dialog.setLeftChoiceColor(ThemeUtils.getColor(context, R.attr.textColorTertiaryNew));
        dialog.setRightChoiceColor(ThemeUtils.getColor(context, R.attr.textColorDialogTitle));

        dialog.setCallback(new ThreeChoiceDialog.ChoiceCallback() {
            @Override
            public void onLeftChoice() {
                DialogWindowUtil.dismissSafely(context, dialog);
            }

            @Override
            public void onRightChoice() {
                ActivityLauncher.openUserAppeal(context, userId);
                DialogWindowUtil.dismissSafely(context, dialog);
            }

            @Override
            public void onCenterChoice() {

            }
        });
        DialogWindowUtil.showSafely(context, dialog);

    }

    /**
     *
     * 检查登陆是否正常, 不正常表现为,
     * 登陆之后,被锁定、封禁或者申诉中
     *
     * @return false 不可以继续其他操作
     */
    public static boolean checkAccountStatus(Context context){

        // 客户端检查用户状态, 按照用户状态逐一处理 ,
        if (UserDataManager.getInstance().hasAccountSecurityInfo()) {
            // The hasAccountSecurityInfo guard means handleUserStatus only receives fetched info;
            // with nothing cached this method returns true and nothing is shown.
            final AccountSecurityInfo accountSecurityInfo = UserDataManager.getInstance().getAccountSecurityInfo();

            // 处理用户的状态,不正常 返回false ,不予操作
            if (!AccountSecurityDialogs.handleUserStatus(context, accountSecurityInfo)){
                return false;
            }
        }

        return true;
    }

    /**
     * 处理 用户状态,
     *
     * 用户锁定弹 三选对话框, 点击确定可以 跳到申诉界面
     * 账户封禁 弹三选对话框,  点击确定可以 修改密码, 之后退出登录
     * 申诉中的错误信息: 弹单选对话框题示信息
     *
     * @return false 用户状态不正常,
     */
    public static boolean handleUserStatus(final Context context, final AccountSecurityInfo securityInfo) {

        // Fields are read directly, so securityInfo must be non-null. Only codes 2 (locked), 5
        // (banned) and 6 (under appeal) show a dialog; any other value, e.g. 0 or 1, reaches the
        // final return true.
        int userStatus = securityInfo.userStatus;
        String userStatusMessage = securityInfo.userStatusMessage;
        String lockHint = securityInfo.lockHint;

        if (userStatus == 2) {
            // 用户被锁

            if (StringUtils.isEmpty(lockHint)){
                // lockHint is rendered with Html.fromHtml below, so the fallback resource string
                // is wrapped in a paragraph tag to match that form; a null or empty hint from the
                // info gets this default.
                lockHint = "<p>" + context.getString(R.string.user_account_locked) + "</p>";
            }

            final ThreeChoiceDialog dialog = new ThreeChoiceDialog(context);
            dialog.setTitleVisible(false);
            dialog.setMessageSpanned(Html.fromHtml(lockHint));
            dialog.setLeftChoiceText(context.getString(R.string.cancel));
            dialog.setRightChoiceText(context.getString(R.string.go_appeal));
            dialog.setLeftChoiceColor(ThemeUtils.getColor(context, R.attr.textColorTertiaryNew));
            dialog.setRightChoiceColor(ThemeUtils.getColor(context, R.attr.textColorDialogTitle));
            dialog.setCallback(new ThreeChoiceDialog.ChoiceCallback() {
                @Override
                public void onLeftChoice() {
                    DialogWindowUtil.dismissSafely(context, dialog);
                }

                @Override
                public void onRightChoice() {
                    // Unlike showAppealDialog, no user id is available here, so the default appeal
                    // entry is opened.
                    ActivityLauncher.openUserAppealDefault(context);
                    DialogWindowUtil.dismissSafely(context, dialog);
                }

                @Override
                public void onCenterChoice() {

                }
            });
            DialogWindowUtil.showSafely(context, dialog);

            return false;
        } else if (userStatus == 5){
            // 用户登录之后,状态被封禁, 此时只能修改密码
            if (StringUtils.isEmpty(userStatusMessage)){
                userStatusMessage = context.getString(R.string.user_account_banned_say);
            }

            final ThreeChoiceDialog dialog = new ThreeChoiceDialog(context);
            // The banned dialog cannot be closed by back or by touching outside, so the user must
            // pick a choice, and both choices log out.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setTitleVisible(false);
            dialog.setMessage(userStatusMessage);
            dialog.setLeftChoiceText(context.getString(R.string.cancel));
            dialog.setRightChoiceText(context.getString(R.string.change_password));
            dialog.setLeftChoiceColor(ThemeUtils.getColor(context, R.attr.textColorTertiaryNew));
            dialog.setRightChoiceColor(ThemeUtils.getColor(context, R.attr.textColorDialogTitle));

            dialog.setCallback(new ThreeChoiceDialog.ChoiceCallback() {
                @Override
                public void onLeftChoice() {
                    // Cancelling does not keep a banned user signed in: logout runs before the
                    // dialog is dismissed.
                    UserDataManager.getInstance().logout();
                    DialogWindowUtil.dismissSafely(context, dialog);
                }

                @Override
                public void onRightChoice() {
                    // securityInfo is handed to the change-password screen before logout runs, so
                    // that screen is opened while the session still exists.
                    ProfileFragment.openChangePassword(securityInfo, context);
                    DialogWindowUtil.dismissSafely(context, dialog);

                    //直接退出
                    UserDataManager.getInstance().logout();
                }

                @Override
                public void onCenterChoice() {

                }
            });
            DialogWindowUtil.showSafely(context, dialog);

            return false;
        } else if (userStatus == 6){
            // 用户账号申诉中

            final SingleButtonDialog dialogPrimary = new SingleButtonDialog(context);
            dialogPrimary.setCallback(new SingleButtonDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    DialogWindowUtil.dismissSafely(context, dialogPrimary);
                }
            });

            // An empty status message falls back to the appealing resource string, the same
            // pattern as the banned branch.
            if (StringUtils.isEmpty(userStatusMessage)){
                userStatusMessage = context.getString(R.string.user_account_appealing);
            }
            dialogPrimary.setMessage(userStatusMessage);

            dialogPrimary.setConfirmText(context.getString(R.string.confirm));
            dialogPrimary.showDialog();

            return false;
        }
        return true;
    }

    /**
     * 检查三方注册的用户, 提示用户前往绑定
     *
     * @return false 用户状态不正常,
     */
    public static boolean promptThirdPartyBinding(final Context context) {
        // 客户端检查用户状态, 按照用户状态逐一处理 ,
        if (UserDataManager.getInstance().hasAccountSecurityInfo()) {
            // This info is fetched before checkAccountStatus, which reads the same cached info and
            // shows any status dialog itself; a false result ends here without the binding prompt.
            final AccountSecurityInfo accountSecurityInfo = UserDataManager.getInstance().getAccountSecurityInfo();

            // 处理用户的状态
            if (!AccountSecurityDialogs.checkAccountStatus(context)){
                return false;
            }

            // 检查是否为三方注册的账号
            if (accountSecurityInfo.isThirdRegister()){

                final ThreeChoiceDialog dialog = new ThreeChoiceDialog(context);
                dialog.setTitleVisible(false);
                // postLimitMessage is used as it stands, with no fallback for an empty value,
                // unlike the status messages above.
                dialog.setMessage(accountSecurityInfo.postLimitMessage);
                dialog.setLeftChoiceText(context.getString(R.string.cancel));
                dialog.setRightChoiceText("前往绑定");
                dialog.setLeftChoiceColor(ThemeUtils.getColor(context, R.attr.textColorTertiaryNew));
                dialog.setRightChoiceColor(ThemeUtils.getColor(context, R.attr.textColorDialogTitle));

                dialog.setCallback(new ThreeChoiceDialog.ChoiceCallback() {
                    @Override
                    public void onLeftChoice() {
                        // This dialog is closed with dismiss() directly rather than through
                        // DialogWindowUtil.dismissSafely as the other dialogs are.
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightChoice() {

                        // The personal account screen receives the security info plus the current
                        // display nick and avatar from UserDataManager, read at the moment the
                        // choice is made.
                        ActivityLauncher.openPersonalAccount(context, accountSecurityInfo,
                                UserDataManager.getInstance().getDisplayNick(), UserDataManager.getInstance().getDisplayAvatar());
                        dialog.dismiss();
                    }

                    @Override
                    public void onCenterChoice() {

                    }
                });
                dialog.showDialog();

                // False is returned as soon as the prompt is shown, so the caller stops even if
                // the user goes on to bind.
                return false;
            }
        }

        // Reached when nothing is cached, or when the status is normal and the account was not
        // registered through a third party.
        return true;
    }
}
