/*
 * Carries a page of GameInfo entries and a category title on top of the BaseMoreInfo fields.
 * writeToParcel writes the base fields, then the list, then the title, and the Parcel constructor
 * reads base, list, title in that order; changing one side without the other shifts every later
 * read.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;
import com.welvavan.module.GameInfo;

import java.util.ArrayList;

/**
 * 游戏资源列表
 *
 */
public class ResourceListInfo extends BaseMoreInfo {

    public ArrayList<GameInfo> gameapps = new ArrayList<GameInfo>(); // 游戏列表
    public String categorytitle; // 分类标题

    protected ResourceListInfo(Parcel in) {
        super(in);
        // A null list on the writing side replaces the empty default with null here.
        gameapps = in.createTypedArrayList(GameInfo.CREATOR);
        categorytitle = in.readString();
    }

    public static final Parcelable.Creator<ResourceListInfo> CREATOR = new Parcelable.Creator<ResourceListInfo>() {
        @Override
        public ResourceListInfo createFromParcel(Parcel source) {
            return new ResourceListInfo(source);
        }

        @Override
        public ResourceListInfo[] newArray(int size) {
            return new ResourceListInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(gameapps);
        dest.writeString(categorytitle);
    }

    public ResourceListInfo() {
    }
}
