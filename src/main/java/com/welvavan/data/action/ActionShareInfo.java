/*
 * Adds a single result string to a BaseInfo response and makes it Parcelable. The base fields are
 * written and read first, followed by result, which may be null.
 */
package com.welvavan.data.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

/**
 * 活动详情分享结果信息
 */
public class ActionShareInfo extends BaseInfo {

    public String result;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.result);
    }

    public ActionShareInfo() {
    }

    /**
     * super(in) must run before result is read, because the parent's values sit ahead of it in the
     * Parcel.
     */
    protected ActionShareInfo(Parcel in) {
        super(in);
        this.result = in.readString();
    }

    public static final Parcelable.Creator<ActionShareInfo> CREATOR = new Parcelable.Creator<ActionShareInfo>() {
        @Override
        public ActionShareInfo createFromParcel(Parcel source) {
            return new ActionShareInfo(source);
        }

        @Override
        public ActionShareInfo[] newArray(int size) {
            return new ActionShareInfo[size];
        }
    };
}
