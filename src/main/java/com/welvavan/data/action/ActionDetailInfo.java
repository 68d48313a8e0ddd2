/*
 * Wraps one ActionInfo in the activity field of a BaseInfo response and makes the whole object
 * Parcelable. The base fields are written before the nested activity, and the Parcel constructor
 * reads them back in that same order.
 */
package com.welvavan.data.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

/**
 * 活动详细信息
 */
public class ActionDetailInfo extends BaseInfo {

    public ActionInfo activity;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.activity, flags);
    }

    public ActionDetailInfo() {
    }

    protected ActionDetailInfo(Parcel in) {
        super(in);
        // Resolves the class name that writeParcelable stored by using ActionInfo's class loader;
        // a null activity is read back as null.
        this.activity = in.readParcelable(ActionInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<ActionDetailInfo> CREATOR = new Parcelable.Creator<ActionDetailInfo>() {
        @Override
        public ActionDetailInfo createFromParcel(Parcel source) {
            return new ActionDetailInfo(source);
        }

        @Override
        public ActionDetailInfo[] newArray(int size) {
            return new ActionDetailInfo[size];
        }
    };
}
