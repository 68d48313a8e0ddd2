/*
 * Wraps a list of GameVoucherInfo coupons so it can be parceled as one object, writing and reading
 * the list with the coupon CREATOR.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GameVoucherList implements Parcelable {
    public List<GameVoucherInfo> couponList;

    protected GameVoucherList(Parcel in) {
        // Gives null when a null list was written, so callers reading couponList after unparceling
        // may see null.
        this.couponList = in.createTypedArrayList(GameVoucherInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.couponList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GameVoucherList> CREATOR = new Parcelable.Creator<GameVoucherList>() {
        public GameVoucherList createFromParcel(Parcel source) {
            return new GameVoucherList(source);
        }

        public GameVoucherList[] newArray(int size) {
            return new GameVoucherList[size];
        }
    };
}
