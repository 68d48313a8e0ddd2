package com.welvavan.data.theme;

import java.util.ArrayList;
import java.util.List;

/**
 * A dressed-up theme as unpacked on the device: its id, tab icons and background images.
 */
public class HlxTheme {
    public int id;
    public List<TabTheme> tabList = new ArrayList<>();
    public List<BackgroundTheme> backgroundList = new ArrayList<>();
}
