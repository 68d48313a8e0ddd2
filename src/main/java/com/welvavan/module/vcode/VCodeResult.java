/*
 * Holds the parsed reply to a send-code request, adding a sent flag and countTime to the BaseInfo
 * fields, and can be carried in an Android Parcel.
 */
package com.welvavan.module.vcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

/**
 * 验证码发送结果
 */
public class VCodeResult extends BaseInfo implements Parcelable {

    public int countTime;
    private int isSend;

    public VCodeResult() {

    }

    /**
     * True only when isSend is exactly 1; any other value, including the default 0 when the field
     * is absent, counts as not sent.
     */
    public boolean sendSucceed() {
        return isSend == VCodeConstants.VALUE_1;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable
    ///////////////////////////////////////////////////////////////////////////
    protected VCodeResult(Parcel in) {
        super(in);
        // Read order must match writeToParcel: BaseInfo fields first, then isSend, then countTime.
        // Swapping the two reads would silently exchange the ints.
        this.isSend = in.readInt();
        this.countTime = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.isSend);
        dest.writeInt(this.countTime);
    }

    public static final Creator<VCodeResult> CREATOR = new Creator<VCodeResult>() {

        @Override
        public VCodeResult createFromParcel(Parcel source) {
            return new VCodeResult(source);
        }

        @Override
        public VCodeResult[] newArray(int size) {
            return new VCodeResult[size];
        }
    };
}
