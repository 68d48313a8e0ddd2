/*
 * Opens the personal account screen from a web page call, passing the signed-in user's security
 * info, display nick and avatar. The request data and callback are never read.
 */
package com.welvavan.utils.jsbridge.call;

import android.app.Activity;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.profile.safecenter.AccountSecurityInfo;
import com.welvavan.ui.bbs.AccountSecurityDialogs;
import com.welvavan.usercenter.UserDataManager;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.jsbridge.JsActionHandler;
import com.welvavan.utils.jsbridge.JsCallback;

public class AccountSecurityProcessor extends JsActionHandler {

    private Activity activity;

    public AccountSecurityProcessor (Activity context) {
        activity = context;
    }

    @Override
    public void handle(String data, JsCallback jsCallback) {
        // Without stored security info, the user gets a short toast asking them to log in, and
        // nothing else happens.
        if (UserDataManager.getInstance().hasAccountSecurityInfo()) {
            AccountSecurityInfo info = UserDataManager.getInstance().getAccountSecurityInfo();
            // The screen opens only when checkAccountStatus accepts the account; otherwise this
            // method does nothing further.
            if (AccountSecurityDialogs.checkAccountStatus(activity)) {
                ActivityLauncher.openPersonalAccount(activity, info,
                        UserDataManager.getInstance().getDisplayNick(),
                        UserDataManager.getInstance().getDisplayAvatar());
            }
        } else {
            ToastUtil.showShortToast("无法打开，请登录！");
        }
    }

}
