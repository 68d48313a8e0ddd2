/*
 * Concrete BaseInfo with no fields of its own, so its parcel form is exactly the BaseInfo part,
 * written by super.writeToParcel and read back by super(in).
 */
package com.welvavan.module;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleBaseInfo extends BaseInfo {

    public SimpleBaseInfo() {
    }

    protected SimpleBaseInfo(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
    }

    public void readFromParcel(Parcel source){}

    /**
     * Rebuilds instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<SimpleBaseInfo> CREATOR = new Parcelable.Creator<SimpleBaseInfo>() {
        @Override
        public SimpleBaseInfo createFromParcel(Parcel source) {
            return new SimpleBaseInfo(source);
        }

        @Override
        public SimpleBaseInfo[] newArray(int size) {
            return new SimpleBaseInfo[size];
        }
    };
}
