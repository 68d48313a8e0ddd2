package com.welvavan.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.build.BuildInfo;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.usercenter.UserDataManager;

/**
 * Settings hub: the settings pages, the privacy policy, feedback and logging out. Tapping the
 * version five times opens the developer options of a debuggable build.
 */
public class SettingsActivity extends HTBaseActivity implements View.OnClickListener {
    private int versionTaps;
    private View logoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_page);
        setTitleText("设置");
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        int[] rows = {R.id.tv_settings_msg, R.id.tv_settings_blacklist, R.id.tv_settings_sdcard,
                R.id.tv_settings_individuation, R.id.tv_settings_policy, R.id.tv_settings_feedback,
                R.id.tv_settings_version, R.id.tv_settings_logout};
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }
        ((TextView) findViewById(R.id.tv_settings_version)).setText("当前版本 " + BuildInfo.getVersionName());
        logoutButton = findViewById(R.id.tv_settings_logout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        logoutButton.setVisibility(UserManager.getInstance().isLogin() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_settings_msg) {
            ActivityLauncher.openMsgSettings(this);
        } else if (id == R.id.tv_settings_blacklist) {
            if (UserManager.getInstance().isLogin()) {
                ActivityLauncher.openBlacklist(this);
            } else {
                ActivityLauncher.openLoginGate(this);
            }
        } else if (id == R.id.tv_settings_sdcard) {
            ActivityLauncher.openChooseSdCard(this);
        } else if (id == R.id.tv_settings_individuation) {
            ActivityLauncher.openIndividuation(this);
        } else if (id == R.id.tv_settings_policy) {
            ActivityLauncher.openPolicy(this);
        } else if (id == R.id.tv_settings_feedback) {
            ActivityLauncher.openFeedback(this);
        } else if (id == R.id.tv_settings_version) {
            if (++versionTaps >= 5 && BuildInfo.isDebuggable()) {
                versionTaps = 0;
                ActivityLauncher.openDeveloper(this);
            }
        } else if (id == R.id.tv_settings_logout) {
            DialogHelper.showMessageOkCancel(this, "确定退出当前账号吗？", true, new DialogHelper.DialogListener() {
                @Override
                public void onConfirm() {
                    UserDataManager.getInstance().logout();
                    finish();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }
}
