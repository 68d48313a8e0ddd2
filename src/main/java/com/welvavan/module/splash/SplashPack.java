/*
 * Wraps the splash entry of the startup response on top of BaseInfo. splash is null when the
 * response carries none, and SplashModule saves that null, which clears the stored entry.
 */
package com.welvavan.module.splash;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class SplashPack extends BaseInfo {

    public SplashInfo splash;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written as a nested Parcelable, which allows a null splash. The constructor reads it
        // back with SplashInfo's class loader so its CREATOR can be found.
        dest.writeParcelable(this.splash, flags);
    }

    public SplashPack() {
    }

    protected SplashPack(Parcel in) {
        super(in);
        this.splash = in.readParcelable(SplashInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<SplashPack> CREATOR = new Parcelable.Creator<SplashPack>() {
        @Override
        public SplashPack createFromParcel(Parcel source) {
            return new SplashPack(source);
        }

        @Override
        public SplashPack[] newArray(int size) {
            return new SplashPack[size];
        }
    };

    @Override
    public String toString() {
        return "SplashPack{" + "splash=" + splash + '}';
    }
}
