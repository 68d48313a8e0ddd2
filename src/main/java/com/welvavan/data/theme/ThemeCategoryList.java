package com.welvavan.data.theme;

import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories of the theme center.
 */
public class ThemeCategoryList extends BaseInfo {
    public List<Category> categories = new ArrayList<>();

    public static class Category {
        public int id;
        public String title;
    }
}
