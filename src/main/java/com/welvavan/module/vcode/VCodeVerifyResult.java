/*
 * Parsed reply to a verify-code request. It adds no fields to BaseInfo and only narrows what
 * counts as success, so verifyVCode reports a code of 104 as a failure.
 */
package com.welvavan.module.vcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class VCodeVerifyResult extends BaseInfo implements Parcelable {
    public VCodeVerifyResult() {

    }

    /**
     * 成功判定，code=104 时也视为失败
     */
    @Override
    public boolean isSucc() {
        // Example: when super.isSucc() is true and code is 104 this returns false; with any other
        // code the base answer stands.
        return (super.isSucc() && code != 104);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable
    ///////////////////////////////////////////////////////////////////////////
    protected VCodeVerifyResult(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing beyond the BaseInfo fields is written, so the Parcel constructor reads only the
        // superclass fields.
        super.writeToParcel(dest, flags);
    }

    public static final Creator<VCodeVerifyResult> CREATOR = new Creator<VCodeVerifyResult>() {

        @Override
        public VCodeVerifyResult createFromParcel(Parcel source) {
            return new VCodeVerifyResult(source);
        }

        @Override
        public VCodeVerifyResult[] newArray(int size) {
            return new VCodeVerifyResult[size];
        }
    };
}
