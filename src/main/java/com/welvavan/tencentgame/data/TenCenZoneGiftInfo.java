/*
 * Parcelable record of one gift code: the key, an exchange path, effective and expiry times as
 * strings, and an int isGet. writeToParcel and the protected constructor handle the five fields in
 * the same order, cdkey first and isGet last, and CREATOR calls that constructor to rebuild an
 * instance.
 */
package com.welvavan.tencentgame.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TenCenZoneGiftInfo implements Parcelable {

    public String cdkey;
    public String exchange_path;
    public String effective_time;
    public String expiration_time;
    /**
     * Kept as an int, not a boolean, so it is parceled with writeInt and readInt.
     */
    public int isGet;

    protected TenCenZoneGiftInfo(Parcel in) {
        cdkey = in.readString();
        exchange_path = in.readString();
        effective_time = in.readString();
        expiration_time = in.readString();
        isGet = in.readInt();
    }

    public static final Creator<TenCenZoneGiftInfo> CREATOR = new Creator<TenCenZoneGiftInfo>() {
        @Override
        public TenCenZoneGiftInfo createFromParcel(Parcel in) {
            return new TenCenZoneGiftInfo(in);
        }

        @Override
        public TenCenZoneGiftInfo[] newArray(int size) {
            return new TenCenZoneGiftInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cdkey);
        dest.writeString(exchange_path);
        dest.writeString(effective_time);
        dest.writeString(expiration_time);
        dest.writeInt(isGet);
    }
}
