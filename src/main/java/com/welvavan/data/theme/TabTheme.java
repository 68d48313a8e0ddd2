package com.welvavan.data.theme;

/**
 * A home tab's icons in a dressed-up theme, normal and pressed. id tells the tab.
 */
public class TabTheme {
    public int id;
    public String image_normal;
    public String image_pressed;
}
