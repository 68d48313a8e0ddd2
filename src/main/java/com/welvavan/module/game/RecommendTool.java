/*
 * One unit of a recommended list: a GameInfo plus a short description and a cover image URL, moved
 * through a Parcel. The game is written as a nested Parcelable with the two strings after it, and
 * the Parcel constructor reads them in that order.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.GameInfo;

/**
 * 推荐列出列表，推荐单元
 *
 */
public class RecommendTool implements Parcelable {

    public GameInfo appInfo; // 游戏对象
    public String shortDescribe; // 短描述
    public String coverImageUrl; // 封面图片url

    protected RecommendTool(Parcel in) {
        // The GameInfo class loader is needed to rebuild the nested object; a null appInfo
        // round-trips as null.
        appInfo = in.readParcelable(GameInfo.class.getClassLoader());
        shortDescribe = in.readString();
        coverImageUrl = in.readString();
    }

    public static final Creator<RecommendTool> CREATOR = new Creator<RecommendTool>() {
        @Override
        public RecommendTool createFromParcel(Parcel source) {
            return new RecommendTool(source);
        }

        @Override
        public RecommendTool[] newArray(int size) {
            return new RecommendTool[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(appInfo, flags);
        dest.writeString(shortDescribe);
        dest.writeString(coverImageUrl);
    }

    public RecommendTool() {
    }

}
