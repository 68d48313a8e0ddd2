/*
 * Response wrapper extending BaseInfo that holds one TenCenZoneGiftInfo; the repository's
 * gift-claim request parses into this class and posts it in an event. Its parcel holds only
 * resultInfo, written by writeParcelable and read back with TenCenZoneGiftInfo's class loader.
 */
package com.welvavan.tencentgame.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class TenCentZoneGiftResultInfo extends BaseInfo {

    public TenCenZoneGiftInfo resultInfo;

    protected TenCentZoneGiftResultInfo(Parcel in) {
        resultInfo = in.readParcelable(TenCenZoneGiftInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<TenCentZoneGiftResultInfo> CREATOR = new Parcelable.Creator<TenCentZoneGiftResultInfo>() {
        @Override
        public TenCentZoneGiftResultInfo createFromParcel(Parcel in) {
            return new TenCentZoneGiftResultInfo(in);
        }

        @Override
        public TenCentZoneGiftResultInfo[] newArray(int size) {
            return new TenCentZoneGiftResultInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null resultInfo is written as a null entry and reads back as null.
        dest.writeParcelable(resultInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
