/*
 * Describes one tab by id and display name, and parcels the two fields as an int followed by a
 * string.
 */
package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

public class TabBtnItem implements Parcelable {
    public int tabid;
    public String tabname;

    public TabBtnItem() {
    }

    /**
     * Reads tabid before tabname, matching writeToParcel. Changing one order without the other
     * would misread every item in a TabBtnInfo or ToolTabBtnInfo list.
     */
    public TabBtnItem(Parcel source) {
        this();
        tabid = source.readInt();
        tabname = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tabid);
        dest.writeString(tabname);
    }

    /**
     * The log label is TabSlideItem even though this class is TabBtnItem, which matters when
     * searching logs.
     */
    @Override
    public String toString() {
        return "TabSlideItem{" +
                "tabid=" + tabid +
                ", tabname='" + tabname + '\'' +
                '}';
    }

    public static final Parcelable.Creator<TabBtnItem> CREATOR = new Parcelable.Creator<TabBtnItem>() {

        @Override
        public TabBtnItem createFromParcel(Parcel source) {
            return new TabBtnItem(source);
        }

        @Override
        public TabBtnItem[] newArray(int size) {
            return new TabBtnItem[size];
        }
    };
}
