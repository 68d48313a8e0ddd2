package com.welvavan.data.profile;

/**
 * An entry of the profile menu: its title and its place, which picks its icon.
 */
public class ProfileItem {
    private final String title;
    private final int index;

    public ProfileItem(String title, int index) {
        this.title = title;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
