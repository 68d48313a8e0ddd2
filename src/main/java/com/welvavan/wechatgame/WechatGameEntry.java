/*
 * Holds one mini game shown in a list row and passes it between components as a Parcelable. The
 * parcel constructor and readFromParcel read the nine string fields in the exact order that
 * writeToParcel writes them. getDisplayCategoryName builds the category label that the list
 * adapter shows under the game name.
 */
package com.welvavan.wechatgame;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.framework.base.utils.StringUtils;

/**
 * 小游戏列表中每一项的数据
 */
public class WechatGameEntry implements Parcelable {
    public String appID;
    public String recommendID;
    public String appName;
    public String logoSquare;
    public String categoryName;
    public String subcategoryName;
    /**
     * WechatGameListAdapter passes userName, wechatAppPath and extData to
     * WXShareManager.openWechatMiniProgram to open the game.
     */
    public String userName;
    public String extData;
    public String wechatAppPath;

    public String getDisplayCategoryName() {
        // When StringUtils reports subcategoryName empty, this returns categoryName alone.
        // Otherwise it joins the two with a fixed separator character. For example, "Puzzle" and
        // "Match" give "Puzzle", then the separator, then "Match", while "Puzzle" and an empty
        // subcategory give just "Puzzle".
        return StringUtils.isEmpty(subcategoryName) ? categoryName : categoryName + "\u318d" + subcategoryName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nine writes below define the wire order. Adding, removing or reordering a field
        // means changing both readers below to match.
        dest.writeString(this.appID);
        dest.writeString(this.recommendID);
        dest.writeString(this.appName);
        dest.writeString(this.logoSquare);
        dest.writeString(this.categoryName);
        dest.writeString(this.subcategoryName);
        dest.writeString(this.userName);
        dest.writeString(this.extData);
        dest.writeString(this.wechatAppPath);
    }

    /**
     * Reuses this instance and reads the fields back in writeToParcel order.
     */
    public void readFromParcel(Parcel source) {
        this.appID = source.readString();
        this.recommendID = source.readString();
        this.appName = source.readString();
        this.logoSquare = source.readString();
        this.categoryName = source.readString();
        this.subcategoryName = source.readString();
        this.userName = source.readString();
        this.extData = source.readString();
        this.wechatAppPath = source.readString();
    }

    public WechatGameEntry() {
    }

    protected WechatGameEntry(Parcel in) {
        this.appID = in.readString();
        this.recommendID = in.readString();
        this.appName = in.readString();
        this.logoSquare = in.readString();
        this.categoryName = in.readString();
        this.subcategoryName = in.readString();
        this.userName = in.readString();
        this.extData = in.readString();
        this.wechatAppPath = in.readString();
    }

    public static final Creator<WechatGameEntry> CREATOR = new Creator<WechatGameEntry>() {
        @Override
        public WechatGameEntry createFromParcel(Parcel source) {
            return new WechatGameEntry(source);
        }

        @Override
        public WechatGameEntry[] newArray(int size) {
            return new WechatGameEntry[size];
        }
    };
}
