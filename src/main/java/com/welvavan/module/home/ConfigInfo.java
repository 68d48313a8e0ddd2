/*
 * Carries the home configuration values, five strings and three ints, across an Android Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and
 * writeToParcel writes only these eight fields.
 */
package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class ConfigInfo extends BaseInfo implements Parcelable {

    public String armSoMd5;
    public String x86SoMd5;
    public String armSoUrl;
    public String x86SoUrl;
    public String filmHide;
    public int redPacket;
    public int showRing;
    public int newUpdate;

    /**
     * Reads five strings, then three ints, in the exact order writeToParcel writes them;
     * reordering either side shifts every later value.
     */
    public ConfigInfo(Parcel in) {
        armSoMd5 = in.readString();
        x86SoMd5 = in.readString();
        armSoUrl = in.readString();
        x86SoUrl = in.readString();
        filmHide = in.readString();
        redPacket = in.readInt();
        showRing = in.readInt();
        newUpdate = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(armSoMd5);
        dest.writeString(x86SoMd5);
        dest.writeString(armSoUrl);
        dest.writeString(x86SoUrl);
        dest.writeString(filmHide);
        dest.writeInt(redPacket);
        dest.writeInt(showRing);
        dest.writeInt(newUpdate);
    }

    public static final Parcelable.Creator<ConfigInfo> CREATOR = new Parcelable.Creator<ConfigInfo>() {
        @Override
        public ConfigInfo createFromParcel(Parcel source) {
            return new ConfigInfo(source);
        }

        @Override
        public ConfigInfo[] newArray(int size) {
            return new ConfigInfo[size];
        }
    };
}
