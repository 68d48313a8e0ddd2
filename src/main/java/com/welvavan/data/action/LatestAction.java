/*
 * Wraps one ActionInfo in the newActivity field of a BaseInfo response and makes the whole object
 * Parcelable. The base fields are written and read first, then the nested activity.
 */
package com.welvavan.data.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

/**
 * 最新的活动 信息
 */
public class LatestAction extends BaseInfo {

    public ActionInfo newActivity;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Stores the ActionInfo class name along with its data; the constructor resolves that name
        // with ActionInfo's class loader. A null newActivity is read back as null.
        dest.writeParcelable(this.newActivity, flags);
    }

    public LatestAction() {
    }

    protected LatestAction(Parcel in) {
        super(in);
        this.newActivity = in.readParcelable(ActionInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<LatestAction> CREATOR = new Parcelable.Creator<LatestAction>() {
        @Override
        public LatestAction createFromParcel(Parcel source) {
            return new LatestAction(source);
        }

        @Override
        public LatestAction[] newArray(int size) {
            return new LatestAction[size];
        }
    };
}
