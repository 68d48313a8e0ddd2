/*
 * Carries one integer flag after the BaseInfo data in a Parcel. The flag is readable only through
 * getFlag and set only when the object is rebuilt from a Parcel, so a new AreaCheckInfo() reports
 * 0.
 */
package com.welvavan.data.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class AreaCheckInfo extends BaseInfo {

    private int flag;

    public int getFlag() {
        return flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.flag);
    }

    public AreaCheckInfo() {
    }

    /**
     * Reads the superclass data first to mirror writeToParcel, then the flag.
     */
    protected AreaCheckInfo(Parcel in) {
        super(in);
        this.flag = in.readInt();
    }

    public static final Parcelable.Creator<AreaCheckInfo> CREATOR = new Parcelable.Creator<AreaCheckInfo>() {
        @Override
        public AreaCheckInfo createFromParcel(Parcel source) {
            return new AreaCheckInfo(source);
        }

        @Override
        public AreaCheckInfo[] newArray(int size) {
            return new AreaCheckInfo[size];
        }
    };
}
