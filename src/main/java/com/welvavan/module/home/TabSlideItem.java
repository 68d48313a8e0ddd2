/*
 * Describes one banner slide (its id, its image URL, and the opentype and openid pair stored with
 * it) and parcels those four fields as long, string, int, long.
 */
package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.widget.banner.BannerItem;

/**
 * Only the four fields declared here go through the Parcel. Nothing held by BannerItem is written
 * or read by this class.
 */
public class TabSlideItem extends BannerItem implements Parcelable {
    public long slideid;
    public String imgurl;
    public int opentype;
    public long openid;

    public TabSlideItem() {
    }

    public TabSlideItem(Parcel source) {
        this();
        // Reads in the exact order that writeToParcel writes. slideid and openid must stay
        // readLong to match writeLong, or every later field shifts.
        slideid = source.readLong();
        imgurl = source.readString();
        opentype = source.readInt();
        openid = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(slideid);
        dest.writeString(imgurl);
        dest.writeInt(opentype);
        dest.writeLong(openid);
    }

    @Override
    public String toString() {
        return "TabSlideItem{" +
                "slideid=" + slideid +
                ", imgurl='" + imgurl + '\'' +
                ", opentype=" + opentype +
                ", openid=" + openid +
                '}';
    }

    public static final Parcelable.Creator<TabSlideItem> CREATOR = new Parcelable.Creator<TabSlideItem>() {

        @Override
        public TabSlideItem createFromParcel(Parcel source) {
            return new TabSlideItem(source);
        }

        @Override
        public TabSlideItem[] newArray(int size) {
            return new TabSlideItem[size];
        }
    };
}
