/*
 * Describes one favourite group and carries it across Android Parcels: id, title, note, image URL,
 * count, default-group id and creation time. There is no superclass state, so the Parcel
 * constructor and writeToParcel handle all seven fields in one shared order. The only constructor
 * is the protected Parcel one, so code outside the package and subclasses gets instances through
 * CREATOR.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 主题收藏分组
 */

public class PostFavorGroupInfo
        implements Parcelable {
    /**
     * 收藏分组id
     */
    public long id;
    /**
     * 收藏分组标题
     */
    public String title;

    /**
     * 收藏分组备注
     */
    public String context;

    /**
     * 收藏分组树形图
     */
    public String imageUrl;

    public int count;

    /**
     * 默认收藏分组ID
     */
    public int defaultFavorite;

    /**
     * 创建时间
     */
    public long createTime;

    protected PostFavorGroupInfo(Parcel in) {
        id = in.readLong();
        title = in.readString();
        context = in.readString();
        imageUrl = in.readString();
        // Two ints and the long createTime follow the strings. Reading any of them with the wrong
        // width would shift every later field.
        count = in.readInt();
        defaultFavorite = in.readInt();
        createTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(context);
        dest.writeString(imageUrl);
        dest.writeInt(count);
        dest.writeInt(defaultFavorite);
        dest.writeLong(createTime);
    }

    public static final Parcelable.Creator<PostFavorGroupInfo> CREATOR = new Parcelable.Creator<PostFavorGroupInfo>() {
        @Override
        public PostFavorGroupInfo createFromParcel(Parcel in) {
            return new PostFavorGroupInfo(in);
        }

        @Override
        public PostFavorGroupInfo[] newArray(int size) {
            return new PostFavorGroupInfo[size];
        }
    };
}
