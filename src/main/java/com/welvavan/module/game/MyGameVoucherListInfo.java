/*
 * Wraps one GameVoucherList as the payload of a BaseMoreInfo response and parcels it after the
 * base fields; the Parcel constructor reads in the same base-then-data order that writeToParcel
 * writes.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;

/**
 * 我的代金劵列表
 *
 */
public class MyGameVoucherListInfo extends BaseMoreInfo {

    public GameVoucherList data;

    protected MyGameVoucherListInfo(Parcel in) {
        super(in);
        // The class loader lets the Parcel rebuild the nested GameVoucherList; a null data field
        // is written as null and read back as null.
        this.data = in.readParcelable(GameVoucherList.class.getClassLoader());
    }

    public static final Parcelable.Creator<MyGameVoucherListInfo> CREATOR = new Parcelable.Creator<MyGameVoucherListInfo>() {
        @Override
        public MyGameVoucherListInfo createFromParcel(Parcel source) {
            return new MyGameVoucherListInfo(source);
        }

        @Override
        public MyGameVoucherListInfo[] newArray(int size) {
            return new MyGameVoucherListInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
