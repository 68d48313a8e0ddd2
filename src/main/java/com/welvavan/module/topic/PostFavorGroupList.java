/*
 * A paged list of favourite groups. BaseMoreInfo's fields go into the parcel first, then the group
 * list, and the Parcel constructor reads them back in that order, building each entry through
 * PostFavorGroupInfo.CREATOR.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;

import java.util.List;

/**
 * 主题收藏分组
 */

public class PostFavorGroupList extends BaseMoreInfo {
    /**
     * 收藏分组
     */
    public List<PostFavorGroupInfo> postFavoriteInfos;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The no-arg constructor leaves this list null. Parcel writes a null list as a -1 length,
        // which createTypedArrayList turns back into null.
        dest.writeTypedList(postFavoriteInfos);
    }

    public PostFavorGroupList() {
    }

    protected PostFavorGroupList(Parcel in) {
        super(in);
        postFavoriteInfos = in.createTypedArrayList(PostFavorGroupInfo.CREATOR);
    }

    public static final Parcelable.Creator<PostFavorGroupList> CREATOR = new Parcelable.Creator<PostFavorGroupList>() {
        @Override
        public PostFavorGroupList createFromParcel(Parcel source) {
            return new PostFavorGroupList(source);
        }

        @Override
        public PostFavorGroupList[] newArray(int size) {
            return new PostFavorGroupList[size];
        }
    };
}
