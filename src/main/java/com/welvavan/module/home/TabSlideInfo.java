/*
 * Holds the list of slides for a scrolling banner, each a TabSlideItem, and parcels it after the
 * BaseInfo fields.
 */
package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动条数据
 * <ul>
 * <li>slidelist : 滚动条列表数据</li>
 * </ul>
 */
public class TabSlideInfo extends BaseInfo {

    /**
     * Initialized at declaration because the Parcel constructor does not go through the
     * no-argument constructor and still needs a list for readTypedList to fill.
     */
    public List<TabSlideItem> slidelist = new ArrayList<TabSlideItem>();

    public TabSlideInfo() {
        slidelist = new ArrayList<TabSlideItem>();
    }

    public TabSlideInfo(Parcel source) {
        super(source);
        // Runs after super(source) because writeToParcel writes the base fields first.
        source.readTypedList(slidelist, TabSlideItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(slidelist);
    }

    @Override
    public String toString() {
        return "TabSlideInfo{" +
                "slidelist=" + slidelist +
                '}';
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller affect this object.
     */
    public List<TabSlideItem> getSlidelist() {
        return slidelist;
    }

    public static final Parcelable.Creator<TabSlideInfo> CREATOR = new Parcelable.Creator<TabSlideInfo>() {
        @Override
        public TabSlideInfo createFromParcel(Parcel source) {
            return new TabSlideInfo(source);
        }

        @Override
        public TabSlideInfo[] newArray(int size) {
            return new TabSlideInfo[size];
        }
    };
}
