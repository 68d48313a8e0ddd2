/*
 * Parcelable configuration record of thirteen fields: mostly strings, plus an int index and a long
 * createTime. Its only constructor reads a Parcel, so outside this package and subclasses,
 * instances come from CREATOR.
 */
package com.welvavan.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  腾讯配置信息
 */
public class TencentInfo implements Parcelable {
    public String giftVO;   // 奖励
    public String link_url; // 文章跳转链接
    public int index;
    public String desc;     // 描述
    public String tencentTag; // 腾讯角标
    public long createTime;
    public String sence;
    public String picture_url;
    public String app_name;
    public String icon_url;
    public String name;
    public String id;
    public String type;

    /**
     * Reads the thirteen values in declaration order, the same order writeToParcel writes them.
     * index is read as an int and createTime as a long, so changing either field's type means
     * changing both methods.
     */
    protected TencentInfo(Parcel in) {
        giftVO = in.readString();
        link_url = in.readString();
        index = in.readInt();
        desc = in.readString();
        tencentTag = in.readString();
        createTime = in.readLong();
        sence = in.readString();
        picture_url = in.readString();
        app_name = in.readString();
        icon_url = in.readString();
        name = in.readString();
        id = in.readString();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every new field has to be added here and in the Parcel constructor at the same position,
        // or every value read after it shifts.
        dest.writeString(giftVO);
        dest.writeString(link_url);
        dest.writeInt(index);
        dest.writeString(desc);
        dest.writeString(tencentTag);
        dest.writeLong(createTime);
        dest.writeString(sence);
        dest.writeString(picture_url);
        dest.writeString(app_name);
        dest.writeString(icon_url);
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TencentInfo> CREATOR = new Creator<TencentInfo>() {
        @Override
        public TencentInfo createFromParcel(Parcel in) {
            return new TencentInfo(in);
        }

        @Override
        public TencentInfo[] newArray(int size) {
            return new TencentInfo[size];
        }
    };
}
