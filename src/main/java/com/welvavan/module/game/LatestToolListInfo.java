/*
 * Carries a list of GameInfo entries on top of the BaseInfo fields and moves them through an
 * Android Parcel. writeToParcel writes the base fields first and then the list, and the Parcel
 * constructor reads them back in that same order, so the two must be changed together.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;
import com.welvavan.module.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新游戏工具列表
 *
 */
public class LatestToolListInfo extends BaseInfo {

    public List<GameInfo> latestList = new ArrayList<>();

    protected LatestToolListInfo(Parcel in) {
        super(in);
        // A list written as null comes back null here, replacing the empty list the field starts
        // with.
        latestList = in.createTypedArrayList(GameInfo.CREATOR);
    }

    public static final Parcelable.Creator<LatestToolListInfo> CREATOR = new Parcelable.Creator<LatestToolListInfo>() {
        @Override
        public LatestToolListInfo createFromParcel(Parcel source) {
            return new LatestToolListInfo(source);
        }

        @Override
        public LatestToolListInfo[] newArray(int size) {
            return new LatestToolListInfo[size];
        }
    };

    public LatestToolListInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(latestList);
    }

}
