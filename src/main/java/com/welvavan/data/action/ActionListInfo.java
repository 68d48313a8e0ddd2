/*
 * Adds a list of ActionInfo items to a BaseMoreInfo response and makes the whole object
 * Parcelable. The base fields are written and read before the list.
 */
package com.welvavan.data.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;

import java.util.List;

/**
 * 活动列表
 */
public class ActionListInfo extends BaseMoreInfo {

    public List<ActionInfo> list;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writes the list size followed by each item's own writeToParcel output, with no class
        // names. A null list is written as -1, and createTypedArrayList turns that back into null.
        dest.writeTypedList(list);
    }

    public ActionListInfo() {
    }

    protected ActionListInfo(Parcel in) {
        super(in);
        // Uses ActionInfo.CREATOR directly, so every element is rebuilt as an ActionInfo.
        this.list = in.createTypedArrayList(ActionInfo.CREATOR);
    }

    public static final Parcelable.Creator<ActionListInfo> CREATOR = new Parcelable.Creator<ActionListInfo>() {
        @Override
        public ActionListInfo createFromParcel(Parcel source) {
            return new ActionListInfo(source);
        }

        @Override
        public ActionListInfo[] newArray(int size) {
            return new ActionListInfo[size];
        }
    };
}
