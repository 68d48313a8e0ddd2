/*
 * Chooses a day or night style before the activity is created and switches between them at
 * runtime. onCreate applies the style for the current night-mode flag and records the brightness
 * attribute. On the first window focus, if theming is enabled, a ThemeDelegate is built after
 * configureTheme has run and a callback is registered with EventNotifyCenter. Message 0 carries a
 * mode that applyThemeMode compares with themeMode before restyling through the delegate and
 * calling onThemeApplied. Message 1 forwards a dress-up theme to applyDressUp. The callback is
 * removed in onDestroy.
 */
package com.welvavan.ui.base;

import android.os.Bundle;

import com.welvavan.data.theme.HlxTheme;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.pref.PermissionResult;
import com.welvavan.res.R;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.skin.theme.ThemeUtils;

public class HTBaseThemeActivity extends BaseActivity {

    /** 亮度 */
    public static int brightness = 0;

    /** ThemeDelegate 为实现 换肤 的类 */
    private ThemeDelegate themeDelegate;
    private ThemeBuilder themeBuilder;

    /** 判断模式，用于日间模式 和 夜间模式 切换之用 */
    private int themeMode = 0;

    protected int getDayThemeRes() {
        return R.style.HtAppTheme;
    }

    protected int getNightThemeRes() {
        return R.style.HtAppTheme_Night;
    }

    /** 初始化皮肤 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme is called before super.onCreate so the chosen style is in place before any view
        // is created.
        if (ThemeUtils.isNightMode()) {
            themeMode = 1;
            setTheme(getNightThemeRes());
        } else {
            setTheme(getDayThemeRes());
        }
        brightness = ThemeUtils.getAttrInt(getTheme(), R.attr.valBrightness);
        super.onCreate(savedInstanceState);
    }

    private boolean themeEnabled = true;

    /** 关闭后不再创建换肤代理，页面不随主题切换重绘（须在首次获得焦点前调用） */
    protected void setThemeEnabled(boolean enabled) {
        themeEnabled = enabled;
    }

    /** 首次获得焦点时创建换肤代理并注册主题通知 */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Built only once, on the first focus gain while theming is enabled. Later focus changes
        // skip it because themeDelegate is no longer null.
        if (hasFocus && themeDelegate == null && themeEnabled) {
            themeBuilder = new ThemeBuilder(this);
            configureTheme(themeBuilder);
            themeDelegate = themeBuilder.build();
            EventNotifyCenter.add(PermissionResult.class, themeCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal runs even if the callback was never added, when focus never arrived or theming
        // was disabled.
        EventNotifyCenter.remove(themeCallback);
    }

    /**
     * 配置需要换肤的视图，在onWindowFocusChanged()首次获得焦点时调用
     */
    protected void configureTheme(ThemeBuilder builder) {}


    /***************************************************************************************/
    // ==================================主题切换===================================//
    /***************************************************************************************/

    protected void onThemeModeChanged(int mode) {
        applyThemeMode(mode, false);
    }

    protected void applyThemeMode(int theme, boolean isInit) {
        // Returns early when the mode is unchanged, unless isInit forces it. Example: with
        // themeMode 0, mode 1 switches to night, and a second 1 does nothing.
        if (theme != themeMode || isInit) {
            themeMode = theme;
            int appTheme = 0;
            if (themeMode == 1) {
                appTheme = getNightThemeRes();
            } else {
                appTheme = getDayThemeRes();
            }
            // Relies on themeDelegate having been built in onWindowFocusChanged.
            themeDelegate.setTheme(appTheme);
            // Brightness is read again after the switch so it follows the new style.
            brightness = ThemeUtils.getAttrInt(getTheme(), R.attr.valBrightness);
            onThemeApplied(appTheme);
        }
    }

    private CallbackHandler themeCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 0)
        public void onRecvThemeChanged(int mode) {
            onThemeModeChanged(mode);
        }

        /**
         * 这里用于监听挂件的换肤需求
         */
        @EventNotifyCenter.MessageHandler(message = 1)
        public void applyThemeDressUp(HlxTheme theme) {
            // themeBuilder is null until the first focus gain builds it.
            applyDressUp(HTBaseThemeActivity.this.themeBuilder, theme);
        }

    };

    /** 更新后应用主题 */
    protected void onThemeApplied(int theme) {}

    /** 挂件换肤 */
    protected void applyDressUp(ThemeBuilder themeBuilder, HlxTheme theme) {}
}
