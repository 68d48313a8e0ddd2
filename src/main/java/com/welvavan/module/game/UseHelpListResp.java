/*
 * Wraps a UseHelpList as the data of a BaseInfo response; base fields are written before the
 * nested list object and read back in the same order.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

/**
 * 游戏使用帮助返回结果
 */
public class UseHelpListResp extends BaseInfo {
    public UseHelpList data;

    protected UseHelpListResp(Parcel in) {
        super(in);
        // The UseHelpList class loader lets the Parcel rebuild the nested object, and null data
        // round-trips as null.
        data = in.readParcelable(UseHelpList.class.getClassLoader());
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

    public static final Parcelable.Creator<UseHelpListResp> CREATOR = new Parcelable.Creator<UseHelpListResp>() {
        @Override
        public UseHelpListResp createFromParcel(Parcel in) {
            return new UseHelpListResp(in);
        }

        @Override
        public UseHelpListResp[] newArray(int size) {
            return new UseHelpListResp[size];
        }
    };
}
