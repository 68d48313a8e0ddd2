/*
 * Carries the title of the group a post is moved to, on top of BaseInfo's fields. It round-trips
 * through Parcel with the inherited fields first and the title after them.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

/**
 * 主题移动分组信息
 */

public class PostMoveGroupInfo extends BaseInfo {
    public String groupTitle;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(groupTitle);
    }

    /**
     * This protected Parcel constructor is the only one, so code outside the package and
     * subclasses builds instances through CREATOR.
     */
    protected PostMoveGroupInfo(Parcel in) {
        super(in);
        groupTitle = in.readString();
    }

    public static final Parcelable.Creator<PostMoveGroupInfo> CREATOR = new Parcelable.Creator<PostMoveGroupInfo>() {
        @Override
        public PostMoveGroupInfo createFromParcel(Parcel in) {
            return new PostMoveGroupInfo(in);
        }

        @Override
        public PostMoveGroupInfo[] newArray(int size) {
            return new PostMoveGroupInfo[size];
        }
    };
}
