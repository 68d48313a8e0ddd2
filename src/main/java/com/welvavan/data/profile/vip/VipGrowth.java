package com.welvavan.data.profile.vip;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;

/**
 * One entry of a VIP user's growth record: what earned the points, how many, and when.
 */
public class VipGrowth implements Parcelable {
    public String title;
    public int value;
    public long createTime;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Creator<VipGrowth> CREATOR = JsonParcels.creator(VipGrowth.class);
}
