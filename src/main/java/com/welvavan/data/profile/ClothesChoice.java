/*
 * Holds one clothing option, with a title, a string availability flag and a count, and can travel
 * either by Java serialization or by Parcel. For a Parcel, writeToParcel and the Parcel
 * constructor handle title, isUse and limitCount in that order.
 */
package com.welvavan.data.profile;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ClothesChoice implements Parcelable, Serializable {
    public String title;
    public String isUse;// 是否可以使用。
    public int limitCount;

    public ClothesChoice() {

    }

    public ClothesChoice(String title, String isUse) {
        this.title = title;
        this.isUse = isUse;
    }

    /**
     * Compares against "1" with the literal first, so a null isUse gives false instead of
     * throwing; any other text, such as "0" or "true", also counts as unavailable.
     */
    public boolean isAvailable() {
        return "1".equals(isUse);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.isUse);
        dest.writeInt(this.limitCount);
    }

    /**
     * Must read in exactly the order writeToParcel writes: title, isUse, then limitCount.
     */
    protected ClothesChoice(Parcel in) {
        this.title = in.readString();
        this.isUse = in.readString();
        this.limitCount = in.readInt();
    }

    public static final Parcelable.Creator<ClothesChoice> CREATOR = new Parcelable.Creator<ClothesChoice>() {
        @Override
        public ClothesChoice createFromParcel(Parcel source) {
            return new ClothesChoice(source);
        }

        @Override
        public ClothesChoice[] newArray(int size) {
            return new ClothesChoice[size];
        }
    };
}
