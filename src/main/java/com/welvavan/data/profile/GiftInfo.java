package com.welvavan.data.profile;

/**
 * A gift of the credits shop: icon, name, description and price in credits.
 */
public class GiftInfo {
    public String icon;
    public String name;
    public String desc;
    public long credits;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public long getCredits() {
        return credits;
    }
}
