/*
 * Fragment base that follows theme changes broadcast through EventNotifyCenter. themeCallback
 * handles message 0 by switching between the night and normal app style and message 1 by passing a
 * dress-up theme to onThemeDressUp. onActivityCreated records the current theme mode and builds
 * the ThemeDelegate once from configureThemer, and the callback is removed in onDestroyView.
 * applyThemeMode uses that delegate, so a mode change can only be applied after onActivityCreated.
 */
package com.welvavan.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.skin.theme.ThemeUtils;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.pref.PermissionResult;
import com.welvavan.resources.R;

public class BaseThemeFragment extends BaseFragment {

    private ThemeDelegate themeHelper;

    /**
     * Last applied mode, where 1 means night; refreshed from ThemeUtils in onActivityCreated.
     */
    private int themeMode = 0;

    private CallbackHandler themeCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 0)
        public void onRecvThemeChanged(int themeMode) {
            applyThemeMode(themeMode);
        }

        @EventNotifyCenter.MessageHandler(message = 1)
        public void applyThemeDressUp(HlxTheme hlxTheme) {
            onThemeDressUp(hlxTheme);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        EventNotifyCenter.add(PermissionResult.class, themeCallback);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        themeMode = ThemeUtils.getCurrentThemeMode();
        // The delegate is built once per fragment instance, so configureThemer runs once even if
        // the view is recreated.
        if (themeHelper == null) {
            ThemeBuilder builder = new ThemeBuilder(this);
            configureThemer(builder);
            themeHelper = builder.build();
            EventNotifyCenter.add(PermissionResult.class, themeCallback);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters so the fragment receives no theme events while it has no view.
        EventNotifyCenter.remove(themeCallback);
    }

    /**
     * Hook to register views and attributes on the builder before build(); the base adds nothing.
     */
    protected void configureThemer(ThemeBuilder builder) {

    }

    private void applyThemeMode(int mode) {
        // A notice for the mode already applied is ignored, so the style is not reset. Example:
        // with themeMode 1, mode 1 returns here, while mode 0 selects HtAppTheme.
        if (mode == themeMode) {
            return;
        }

        themeMode = mode;
        int theme = (themeMode == 1 ? R.style.HtAppTheme_Night : R.style.HtAppTheme);
        themeHelper.setTheme(theme);
        onThemeApplied(theme);
    }

    protected void onThemeApplied(int theme) {
    }

    protected void onThemeDressUp(HlxTheme hlxTheme) {
    }
}
