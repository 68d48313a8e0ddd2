/*
 * Pairs a GameInfo with a short description string and parcels them as a nested Parcelable
 * followed by the string, read back in the same order by the Parcel constructor.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.GameInfo;

public class ShortDescribe implements Parcelable {

    public GameInfo appInfo; // 游戏对象
    public String shortDescribe; // 短描述

    protected ShortDescribe(Parcel in) {
        // Reading with the GameInfo class loader lets the nested object be rebuilt; a null appInfo
        // round-trips as null.
        appInfo = in.readParcelable(GameInfo.class.getClassLoader());
        shortDescribe = in.readString();
    }

    public static final Creator<ShortDescribe> CREATOR = new Creator<ShortDescribe>() {
        @Override
        public ShortDescribe createFromParcel(Parcel source) {
            return new ShortDescribe(source);
        }

        @Override
        public ShortDescribe[] newArray(int size) {
            return new ShortDescribe[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(appInfo, flags);
        dest.writeString(shortDescribe);
    }

    public ShortDescribe() {
    }

}
