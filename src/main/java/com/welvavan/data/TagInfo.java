package com.welvavan.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag of a forum category; topics are filed under one. Id 0 stands for "all".
 */
public class TagInfo implements Parcelable {
    public long id;
    public String name;

    public long getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Creator<TagInfo> CREATOR = JsonParcels.creator(TagInfo.class);
}
