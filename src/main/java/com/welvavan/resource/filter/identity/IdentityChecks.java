/*
 * Builds the IdentityListener that identity checks call when they block an action, with every
 * action bound to the Context given to create. One action shows a dialog prompting real-name
 * verification and, on confirm, routes through ActivityLauncher. The other action calls
 * ActivityLauncher.openLoginGate directly.
 */
package com.welvavan.resource.filter.identity;

import android.content.Context;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.game.identity.IdentityInfo;
import com.welvavan.login.IdentityStore;
import com.welvavan.res.R;
import com.welvavan.widget.dialog.message.TitleDialog;

public class IdentityChecks {

  public static IdentityListener create(Context context) {
    return new IdentityActions(context);
  }

  private static class IdentityActions implements IdentityListener {

    private final Context mContext;

    public IdentityActions(Context context) {
      this.mContext = context;
    }

    @Override
    public void showRealNameDialog() {
      final TitleDialog dialog = new TitleDialog(mContext);
      // Identity info is read again here rather than passed in by the check that called this
      // method.
      final IdentityInfo identityInfo = IdentityStore.getInstance().getIdentityInfo();
      // If the store holds no identity info at this point, no dialog appears, and the caller's
      // check has still blocked the action.
      if (identityInfo != null) {
        dialog.setTitle(R.string.dialog_title_nick_change_comfirm);
        dialog.centerMessage();
        dialog.setMessage("根据相关政策要求，你需要进行实名认证方可正常使用");
        dialog.setConfirmText("实名认证");
        dialog.showDialog();
        dialog.setCallback(new TitleDialog.ConfirmCallback() {
          @Override
          public void onConfirm() {
            // An isBind value of 1 goes straight to authentication; any other value first opens
            // phone binding with the argument 6.
            if (identityInfo.isBind == 1) {
              ActivityLauncher.openAuthentication(mContext, false);
            } else {
              ActivityLauncher.openBindingPhone(mContext, 6);
            }
            // The dialog is cancelled only after the navigation call has been made.
            dialog.cancel();
          }
        });
      }
    }

    @Override
    public void openRealNameAuth() {
      ActivityLauncher.openLoginGate(mContext);
    }

  }

}
