/*
 * One page of the game list: the entries plus the paging state inherited from StringBaseMoreInfo,
 * which the list fragment reads as start, more and isSucc. The base class's fields come first in
 * the parcel and appInfoList follows, in both writing and reading.
 */
package com.welvavan.wechatgame;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.StringBaseMoreInfo;

import java.util.List;

public class WechatGameListInfo extends StringBaseMoreInfo {
    public List<WechatGameEntry> appInfoList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields are written first, which is the same order the parcel constructor reads
        // them through super(in).
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.appInfoList);
    }

    public void readFromParcel(Parcel source) {
        // A temporary instance consumes the whole parcel, including the base fields, and only its
        // entry list is kept here.
        this.appInfoList = new WechatGameListInfo(source).appInfoList;
    }

    public WechatGameListInfo() {
    }

    protected WechatGameListInfo(Parcel in) {
        super(in);
        this.appInfoList = in.createTypedArrayList(WechatGameEntry.CREATOR);
    }

    public static final Parcelable.Creator<WechatGameListInfo> CREATOR = new Parcelable.Creator<WechatGameListInfo>() {
        @Override
        public WechatGameListInfo createFromParcel(Parcel source) {
            return new WechatGameListInfo(source);
        }

        @Override
        public WechatGameListInfo[] newArray(int size) {
            return new WechatGameListInfo[size];
        }
    };
}
