/*
 * Pairs the BaseInfo fields with a nested GameVoucherList, parceling the base fields first and
 * then the list object.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class GameVoucherListInfo extends BaseInfo {
    public GameVoucherList data;

    protected GameVoucherListInfo(Parcel in) {
        super(in);
        // readParcelable needs a class loader to find GameVoucherList's CREATOR; writeParcelable
        // records the class name, so a null data is written and read back as null.
        data = in.readParcelable(GameVoucherList.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GameVoucherListInfo> CREATOR = new Parcelable.Creator<GameVoucherListInfo>() {
        public GameVoucherListInfo createFromParcel(Parcel source) {
            return new GameVoucherListInfo(source);
        }

        public GameVoucherListInfo[] newArray(int size) {
            return new GameVoucherListInfo[size];
        }
    };
}
