/*
 * Extends BaseInfo with an int flag and an announcement string, and parcels them after the base
 * fields. The flag is private and read only through isShowBbsRegulationTip.
 */
package com.welvavan.data.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class BbsRegulationInfo extends BaseInfo {
    /**
     * A value of 0 means the tip should show. Any nonzero value, such as 1, hides it.
     */
    private int hasExpress;

    public String announceText;//公告内容

    public boolean isShowBbsRegulationTip() {
        return hasExpress == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first. The Parcel constructor mirrors this by calling super(in) before
        // reading hasExpress and then announceText.
        super.writeToParcel(dest, flags);

        dest.writeInt(hasExpress);
        dest.writeString(announceText);
    }

    public BbsRegulationInfo() {
    }

    protected BbsRegulationInfo(Parcel in) {
        super(in);

        hasExpress = in.readInt();
        announceText = in.readString();
    }

    public static final Parcelable.Creator<BbsRegulationInfo> CREATOR =
            new Parcelable.Creator<BbsRegulationInfo>() {

                @Override
                public BbsRegulationInfo createFromParcel(Parcel source) {
                    // Delegates to readRegulationInfo, which calls the protected Parcel
                    // constructor.
                    return readRegulationInfo(source);
                }

                @Override
                public BbsRegulationInfo[] newArray(int size) {
                    return newRegulationInfoArray(size);
                }

                public BbsRegulationInfo readRegulationInfo(Parcel source) {
                    return new BbsRegulationInfo(source);
                }

                public BbsRegulationInfo[] newRegulationInfoArray(int size) {
                    return new BbsRegulationInfo[size];
                }
            };
}
