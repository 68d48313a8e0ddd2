/*
 * Holds the result of creating a favourite group: its id, title, note and image URL. writeToParcel
 * and the Parcel constructor cover only these four fields, in the order id, title, note, image
 * URL. Neither touches the inherited BaseInfo fields, so the two sides stay aligned as long as
 * they change together.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

/**
 * 主题收藏分组创建
 */

public class PostFavorGroupCreateInfo extends BaseInfo {
    /**
     * 收藏分组id
     */
    public long groupId;
    /**
     * 收藏分组标题
     */
    public String groupTitle;

    /**
     * 收藏分组备注
     */
    public String groupContext;

    /**
     * 收藏分组树形图
     */
    public String imageUrl;

    protected PostFavorGroupCreateInfo(Parcel in) {
        // Reads in exactly the order writeToParcel writes. Swapping two String reads would
        // silently swap their values.
        groupId = in.readLong();
        groupTitle = in.readString();
        groupContext = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(groupId);
        dest.writeString(groupTitle);
        dest.writeString(groupContext);
        dest.writeString(imageUrl);
    }

    public static final Parcelable.Creator<PostFavorGroupCreateInfo> CREATOR = new Parcelable.Creator<PostFavorGroupCreateInfo>() {
        @Override
        public PostFavorGroupCreateInfo createFromParcel(Parcel in) {
            return new PostFavorGroupCreateInfo(in);
        }

        @Override
        public PostFavorGroupCreateInfo[] newArray(int size) {
            return new PostFavorGroupCreateInfo[size];
        }
    };
}
