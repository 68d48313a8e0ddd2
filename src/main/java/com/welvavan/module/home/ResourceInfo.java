/*
 * Holds the tool home page data (a list of games, a list of advertising posts and an optional news
 * recommendation) and parcels them in that order after the BaseMoreInfo fields, which the Parcel
 * constructor reads back in the same order.
 */
package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.game.GameAdvPost;
import com.welvavan.module.BaseMoreInfo;
import com.welvavan.module.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具首页
 * <ul>
 * <li>gameapps : 游戏数据</li>
 * </ul>
 */
public class ResourceInfo extends BaseMoreInfo {

    public List<GameInfo> gameapps;
    public List<GameAdvPost> postList;
    public NewsRecommend newsRecommend;

    /**
     * The no-argument constructor starts both lists empty, but newsRecommend stays null until it
     * is assigned.
     */
    public ResourceInfo() {
        gameapps = new ArrayList<GameInfo>();
        postList = new ArrayList<GameAdvPost>();
    }

    protected ResourceInfo(Parcel in) {
        super(in);
        // createTypedArrayList builds a fresh list, so a list written as null comes back as null
        // rather than empty.
        this.gameapps = in.createTypedArrayList(GameInfo.CREATOR);
        this.postList = in.createTypedArrayList(GameAdvPost.CREATOR);
        // newsRecommend may be null: writeParcelable records that, and readParcelable returns null
        // for it. The NewsRecommend class loader is needed to resolve the stored class.
        this.newsRecommend = in.readParcelable(NewsRecommend.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "ResourceInfo{" +
            "gameapps=" + gameapps +
            ", postList=" + postList +
            ", newsRecommend=" + newsRecommend +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(gameapps);
        dest.writeTypedList(postList);
        dest.writeParcelable(this.newsRecommend, flags);
    }

    public static final Creator<ResourceInfo> CREATOR = new Creator<ResourceInfo>() {
        @Override
        public ResourceInfo createFromParcel(Parcel source) {
            return new ResourceInfo(source);
        }

        @Override
        public ResourceInfo[] newArray(int size) {
            return new ResourceInfo[size];
        }
    };
}
