package com.welvavan.data.theme;

import com.welvavan.module.BaseInfo;

/**
 * The newest theme to point the user at. type 2 marks a space background rather than an app
 * theme.
 */
public class LatestThemeInfo extends BaseInfo {
    public int type;
    public ThemeStyle info;

    public ThemeStyle getInfo() {
        return info;
    }

    public boolean isSpaceBackgroundTheme() {
        return type == 2;
    }
}
