/*
 * Carries one rotating special entry (picture, slogan, app id, logo, title, rotation time, ids,
 * teenager flag) across an Android Parcel, with strings, ints and one long interleaved in a fixed
 * order shared by the Parcel constructor and writeToParcel.
 */
package com.welvavan.tencentgame.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ZoneSpecialItem implements Parcelable {
    public String pictureUrl;
    public String solgan;
    public int appId;
    public String appLogo;
    public String appTitle;
    public long rotationTime;
    public String tencentId;
    public int isTeenagers;

    /**
     * Types alternate here (string, string, int, string, string, long, string, int), so reading
     * one field with the wrong type or out of turn misreads every later field.
     */
    protected ZoneSpecialItem(Parcel in) {
        pictureUrl = in.readString();
        solgan = in.readString();
        appId = in.readInt();
        appLogo = in.readString();
        appTitle = in.readString();
        rotationTime = in.readLong();
        tencentId = in.readString();
        isTeenagers = in.readInt();
    }

    public static final Creator<ZoneSpecialItem> CREATOR = new Creator<ZoneSpecialItem>() {
        @Override
        public ZoneSpecialItem createFromParcel(Parcel in) {
            return new ZoneSpecialItem(in);
        }

        @Override
        public ZoneSpecialItem[] newArray(int size) {
            return new ZoneSpecialItem[size];
        }
    };

    /**
     * Must stay in the same order and with the same types as the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pictureUrl);
        dest.writeString(solgan);
        dest.writeInt(appId);
        dest.writeString(appLogo);
        dest.writeString(appTitle);
        dest.writeLong(rotationTime);
        dest.writeString(tencentId);
        dest.writeInt(isTeenagers);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
