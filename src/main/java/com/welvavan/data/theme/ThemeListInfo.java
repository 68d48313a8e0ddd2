package com.welvavan.data.theme;

import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a theme category, with the ids of the themes the user already owns.
 */
public class ThemeListInfo extends BaseMoreInfo {
    public List<ThemeStyle> list = new ArrayList<>();
    public List<Integer> obtainedIds = new ArrayList<>();
}
