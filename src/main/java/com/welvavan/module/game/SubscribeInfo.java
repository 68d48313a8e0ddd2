/*
 * Describes one entry in the user's booking list and parcels its six fields directly, with no base
 * class fields involved.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 我的预约列表中的实体
 */
public class SubscribeInfo implements Parcelable{

    public String categoryName; //app类型
    public long appId; // 游戏id
    public int bookStatus; //预约状态
    public String appLogo; // 图标
    public String publishDate; //发布日期
    public String title; //标题

    public SubscribeInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (id, title, date, category, logo, status) differs from the field order
        // and must stay identical to the read order in the Parcel constructor.
        dest.writeLong(appId);
        dest.writeString(title);
        dest.writeString(publishDate);
        dest.writeString(categoryName);
        dest.writeString(appLogo);
        dest.writeInt(bookStatus);
    }

    /**
     * Reads the values back in the same order. appId is read as a long, so changing its type on
     * one side alone would misalign every later field.
     */
    protected SubscribeInfo(Parcel in) {
        appId = in.readLong();
        title = in.readString();
        publishDate = in.readString();
        categoryName = in.readString();
        appLogo = in.readString();
        bookStatus = in.readInt();
    }

    public static final Creator<SubscribeInfo> CREATOR = new Creator<SubscribeInfo>() {
        @Override
        public SubscribeInfo createFromParcel(Parcel in) {
            return new SubscribeInfo(in);
        }

        @Override
        public SubscribeInfo[] newArray(int size) {
            return new SubscribeInfo[size];
        }
    };
}
