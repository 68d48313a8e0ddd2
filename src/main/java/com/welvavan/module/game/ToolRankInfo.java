/*
 * Holds a ranking as a list of GameRankInfo.OrderInfo entries and moves that list through a
 * Parcel.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.List;

/**
 * 工具榜
 *
 */
public class ToolRankInfo extends BaseInfo {

    public List<GameRankInfo.OrderInfo> order_list;

    protected ToolRankInfo(Parcel in) {
        // The constructor reads only the list and writeToParcel writes only the list, so the two
        // sides stay aligned; the BaseInfo fields are not carried through this parcel.
        order_list = in.createTypedArrayList(GameRankInfo.OrderInfo.CREATOR);
    }

    public static final Parcelable.Creator<ToolRankInfo> CREATOR = new Parcelable.Creator<ToolRankInfo>() {
        @Override
        public ToolRankInfo createFromParcel(Parcel source) {
            return new ToolRankInfo(source);
        }

        @Override
        public ToolRankInfo[] newArray(int size) {
            return new ToolRankInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(order_list);
    }

}
