/*
 * Carries one booking-check result, an int flag added to the base fields, and parcels it by
 * writing the base fields before the flag.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.SimpleBaseInfo;

public class CheckSubscribeInfo extends SimpleBaseInfo {

    public int isBook; // 是否预约

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(isBook);
    }

    public CheckSubscribeInfo() {
    }

    /**
     * Reading the flag after super(in) mirrors writeToParcel. Swapping the two would read base
     * data as the flag.
     */
    protected CheckSubscribeInfo(Parcel in) {
        super(in);
        isBook = in.readInt();
    }

    public static final Parcelable.Creator<CheckSubscribeInfo> CREATOR = new Parcelable.Creator<CheckSubscribeInfo>() {
        @Override
        public CheckSubscribeInfo createFromParcel(Parcel in) {
            return new CheckSubscribeInfo(in);
        }

        @Override
        public CheckSubscribeInfo[] newArray(int size) {
            return new CheckSubscribeInfo[size];
        }
    };
}
