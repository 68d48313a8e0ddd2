/*
 * Asks the user to accept a license before entering. The dialog has a toggleable check icon, a
 * link that opens the license page in a browser, a cancel button and an enter button. The
 * constructor inflates the layout, binds the views, loads the saved agreement flag and icons, then
 * attaches listeners, in that order because each step uses fields set by the one before. Entering
 * while unchecked shows a toast and keeps the dialog open. Entering while checked saves the flag,
 * calls onAgreed and dismisses.
 */
package com.welvavan.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.resource.R;
import com.welvavan.utils.DraftPrefs;
import com.welvavan.utils.ToastUtil;
import com.skin.theme.ThemeUtils;

public class LicenseAgreementDialog extends Dialog
{

    private Context mContext;

    private LicenseAgreementCallback callback;

    private ImageView agreementCheck;

    private TextView licenseLink;

    private TextView cancelButton;

    private TextView enterButton;

    /**
     * Starts from the saved preference, so a user who agreed before sees the box already checked;
     * toggling alone is not saved.
     */
    private boolean agreed;

    /**
     * These resource ids are picked once in loadState from the day or night mode at construction,
     * so later mode changes do not update them.
     */
    private int checkedIcon;

    private int uncheckedIcon;

    public interface LicenseAgreementCallback
    {
        void  onAgreed();
    }

    public LicenseAgreementDialog(@NonNull Context context, @Nullable LicenseAgreementCallback callback)
    {
        super(context, ThemeUtils.getDialogTheme());
        mContext = context;
        this.callback = callback;

        init();
    }

    private void init()
    {
        setContentView(R.layout.dialog_game_license_agreement);
        bindViews();
        loadState();
        bindListeners();
    }

    private void bindViews()
    {
        agreementCheck = (ImageView) findViewById(R.id.iv_agreement);
        licenseLink = (TextView) findViewById(R.id.tv_game_license);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        enterButton = (TextView) findViewById(R.id.tv_enter_game);
    }

    private void loadState()
    {
        // Uses the same key that onEnter writes; it defaults to false when nothing has been saved.
        agreed = DraftPrefs.getInstance().getBoolean("user_read_game_serve_license", false);
        if (ThemeUtils.isDayMode()) {
            checkedIcon = R.drawable.icon_game_license_checked_day;
            uncheckedIcon = R.drawable.icon_game_license_unchecked_day;
        } else {
            checkedIcon = R.drawable.icon_game_license_checked_night;
            uncheckedIcon = R.drawable.icon_game_license_unchecked_day;
        }
        updateCheckIcon();
    }

    private void bindListeners()
    {
        agreementCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Flips only the in-memory flag; the preference is written solely in onEnter.
                agreed = !agreed;
                updateCheckIcon();
            }
        });
        licenseLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1)
            {
                // Opens the license page with the localized title string.
                ActivityLauncher.openBrowser(mContext,
                    "http://www.company.example/protocol/protocol_license.html",
                    mContext.getString(R.string.login_game_service_license));
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Cancel dismisses without calling the callback, so callers get no signal when the
                // user declines.
                dismiss();
            }
        });
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onEnter();
            }
        });
    }

    private void updateCheckIcon()
    {
        int resId = agreed ? checkedIcon : uncheckedIcon;
        agreementCheck.setImageResource(resId);
    }

    private void onEnter()
    {
        // Shows a short toast and leaves the dialog open.
        if (!agreed) {
            ToastUtil.showShortToast("需同意\"星河游戏许可及服务协议\"");
        } else {
            // The preference is written before the callback, so the flag is already saved when
            // onAgreed runs.
            DraftPrefs.getInstance().putBoolean("user_read_game_serve_license", true);
            if (callback != null) {
                callback.onAgreed();
            }
            dismiss();
        }
    }

}
