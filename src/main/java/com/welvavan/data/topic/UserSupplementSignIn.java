/*
 * Carries a count of continuous days, parcelled after the BaseInfo fields.
 */
package com.welvavan.data.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class UserSupplementSignIn extends BaseInfo implements Parcelable {

    public int continueDays;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields are written first, and the parcel constructor reads them in the
        // same order.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.continueDays);
    }

    public UserSupplementSignIn() {}


    /**
     * Must read continueDays after super(in) consumes the BaseInfo part, matching the order in
     * writeToParcel.
     */
    protected UserSupplementSignIn(Parcel in) {
        super(in);
        this.continueDays = in.readInt();
    }

    /**
     * Lets Android rebuild instances from a parcel through the protected constructor.
     */
    public static final Parcelable.Creator<UserSupplementSignIn> CREATOR = new Parcelable.Creator<UserSupplementSignIn>() {
        @Override
        public UserSupplementSignIn createFromParcel(Parcel source) {
            return new UserSupplementSignIn(source);
        }

        @Override
        public UserSupplementSignIn[] newArray(int size) {
            return new UserSupplementSignIn[size];
        }
    };
}
