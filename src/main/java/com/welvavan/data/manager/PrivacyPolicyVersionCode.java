/*
 * Carries a single integer version number through an Android Parcel, placed after the BaseInfo
 * data that the superclass writes and reads.
 */
package com.welvavan.data.manager;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class PrivacyPolicyVersionCode extends BaseInfo{

    public int currentVersion;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.currentVersion);
    }

    public PrivacyPolicyVersionCode() {
    }

    /**
     * Must call super(in) before reading currentVersion, because writeToParcel writes the
     * superclass data first. Reversing either order would make currentVersion read the wrong
     * bytes.
     */
    protected PrivacyPolicyVersionCode(Parcel in) {
        super(in);
        this.currentVersion = in.readInt();
    }

    public static final Parcelable.Creator<PrivacyPolicyVersionCode> CREATOR = new Parcelable.Creator<PrivacyPolicyVersionCode>() {
        @Override
        public PrivacyPolicyVersionCode createFromParcel(Parcel source) {
            return new PrivacyPolicyVersionCode(source);
        }

        @Override
        public PrivacyPolicyVersionCode[] newArray(int size) {
            return new PrivacyPolicyVersionCode[size];
        }
    };
}
