/*
 * Carries one recommended game: icon, id, name, size, status label and colour, platform and age
 * flags, plus nested booking data, passed between components as a Parcelable.
 */
package com.welvavan.data.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.game.book.AppBookInfo;

/**
 * 富文本-游戏推荐
 */

public class RecommendGameInfo  implements Parcelable {
    public String icon; // app图标
    public long appID; //app id
    public String title; //app 名称
    public float size; //app大小
    public String category; //app状态
    public String categoryColor;// 状态color
    public int isPhone; // app 是否是手机游戏
    public int isTeenagers;  //appisTeenagers
    public AppBookInfo dAppBookInfo; // 游戏app属性

    public RecommendGameInfo() {
    }

    /**
     * Reads size after categoryColor and isTeenagers before isPhone, following writeToParcel
     * rather than the field order; both sides must change together.
     */
    protected RecommendGameInfo(Parcel in) {
        icon = in.readString();
        appID = in.readLong();
        title = in.readString();
        category = in.readString();
        categoryColor = in.readString();
        size = in.readFloat();
        // dAppBookInfo may be null; readParcelable returns null when null was written.
        dAppBookInfo = in.readParcelable(AppBookInfo.class.getClassLoader());
        isTeenagers = in.readInt();
        isPhone = in.readInt();
    }

    public static final Creator<RecommendGameInfo> CREATOR = new Creator<RecommendGameInfo>() {
        @Override
        public RecommendGameInfo createFromParcel(Parcel in) {
            return new RecommendGameInfo(in);
        }

        @Override
        public RecommendGameInfo[] newArray(int size) {
            return new RecommendGameInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeLong(appID);
        dest.writeString(title);
        dest.writeString(category);
        dest.writeString(categoryColor);
        dest.writeFloat(size);
        dest.writeParcelable(dAppBookInfo, flags);
        dest.writeInt(isTeenagers);
        dest.writeInt(isPhone);
    }

    /**
     * True only when isPhone is exactly 1; 0 or any other stored value means not a phone game.
     */
    public boolean canPhone(){
        return isPhone == 1;
    }


}
