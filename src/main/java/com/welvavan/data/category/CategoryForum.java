package com.welvavan.data.category;

/**
 * A forum of a category list; its id opens the forum's topic list.
 */
public class CategoryForum {
    public long id;
    public String title;
    public String icon;

    public long getId() {
        return id;
    }
}
