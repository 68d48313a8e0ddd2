/*
 * Wraps a list of the user's booked games, stored as SubscribeInfo entries on top of the base
 * fields, and parcels the base fields before the list.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;

import java.util.List;

public class ResourceSubscribeList extends BaseMoreInfo {
    //我的预定游戏
    public List<SubscribeInfo> appLists;

    public ResourceSubscribeList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(appLists);
    }

    protected ResourceSubscribeList(Parcel in) {
        super(in);
        appLists = in.createTypedArrayList(SubscribeInfo.CREATOR);
    }

    public static final Parcelable.Creator<ResourceSubscribeList> CREATOR = new Parcelable.Creator<ResourceSubscribeList>() {
        @Override
        public ResourceSubscribeList createFromParcel(Parcel in) {
            return new ResourceSubscribeList(in);
        }

        @Override
        public ResourceSubscribeList[] newArray(int size) {
            return new ResourceSubscribeList[size];
        }
    };
}
