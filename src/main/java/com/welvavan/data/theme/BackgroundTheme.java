package com.welvavan.data.theme;

/**
 * A background image of a dressed-up theme; id tells the place it covers.
 */
public class BackgroundTheme {
    public int id;
    public String backgroundImage;
}
