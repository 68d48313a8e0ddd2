/*
 * A sub-zone tag made of an ID and a name, which can be parcelled and compared. Equality and
 * hashing use the ID alone. For example, two tags with ID 7 but names "A" and "B" count as the
 * same entry in a set or map.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 论坛分区之二级分区 tag
 */
public class BbsZoneSubTags
        implements Parcelable {

    /**
     * 分区id
     */
    public int ID;

    /**
     * 子分区名字
     */
    public String name;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BbsZoneSubTags that = (BbsZoneSubTags) o;

        // name is ignored here. Because hashCode returns ID, equal tags always land in the same
        // hash bucket.
        return ID == that.ID;

    }

    @Override
    public int hashCode() {
        return ID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the ID and then the name, matching this write order.
        dest.writeInt(this.ID);
        dest.writeString(this.name);
    }

    public BbsZoneSubTags() {
    }

    protected BbsZoneSubTags(Parcel in) {
        this.ID = in.readInt();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<BbsZoneSubTags> CREATOR = new Parcelable.Creator<BbsZoneSubTags>() {
        @Override
        public BbsZoneSubTags createFromParcel(Parcel source) {
            return new BbsZoneSubTags(source);
        }

        @Override
        public BbsZoneSubTags[] newArray(int size) {
            return new BbsZoneSubTags[size];
        }
    };
}
