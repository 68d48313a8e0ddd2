/*
 * Adds a single display-name string to BaseInfo and carries it through an Android Parcel. The
 * superclass fields are written before the name and read back in that order through the protected
 * constructor and CREATOR.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class PhoneName extends BaseInfo implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.displayName);
    }

    public PhoneName() {
    }

    protected PhoneName(Parcel in) {
        super(in);
        // super(in) must run first, because the name sits after the superclass data in the parcel.
        this.displayName = in.readString();
    }

    public static final Parcelable.Creator<PhoneName> CREATOR = new Parcelable.Creator<PhoneName>() {
        @Override
        public PhoneName createFromParcel(Parcel source) {
            return new PhoneName(source);
        }

        @Override
        public PhoneName[] newArray(int size) {
            return new PhoneName[size];
        }
    };

    public String displayName;
}
