/*
 * Packs a list of item records, each an id, six strings and an int flag, onto the fields inherited
 * from BaseMoreInfo so the whole result can travel in an Android Parcel. writeToParcel writes the
 * base fields first and the typed list second. The Parcel constructor reads them back in that same
 * order through the item CREATOR. The nested item class flattens its own eight fields in a fixed
 * order that its Parcel constructor mirrors.
 */
package com.welvavan.module.area.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;

/**
 * 游戏分类详情
 */
public class GameCategoryDetaiListInfo extends BaseMoreInfo {
    /**
     * Initialized at declaration so the list exists before the Parcel constructor's body fills it,
     * because field initializers run right after super(in) returns.
     */
    public ArrayList<GameCategoryDetaiListItemInfo> articlelist = new ArrayList<>();

    public GameCategoryDetaiListInfo() {
        articlelist = new ArrayList<>();
    }

    public GameCategoryDetaiListInfo(Parcel in) {
        super(in);
        // Base fields must be consumed first to match super.writeToParcel, or every later read
        // would start at the wrong position. readTypedList then fills the existing list with one
        // CREATOR call per stored element.
        in.readTypedList(articlelist, GameCategoryDetaiListItemInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(articlelist);
    }

    public static final Creator<GameCategoryDetaiListInfo> CREATOR = new Creator<GameCategoryDetaiListInfo>() {
        @Override
        public GameCategoryDetaiListInfo createFromParcel(Parcel source) {
            return new GameCategoryDetaiListInfo(source);
        }

        @Override
        public GameCategoryDetaiListInfo[] newArray(int size) {
            return new GameCategoryDetaiListInfo[size];
        }
    };

    public static class GameCategoryDetaiListItemInfo implements Parcelable {
        public int id;
        public String logo;
        public String title;
        public String author;
        public String articleUrl;
        public String desc;
        public String createTime;
        public int isVideo;

        public GameCategoryDetaiListItemInfo() {}

        /**
         * Reads the eight fields in exactly the order writeToParcel emits them: an int, six
         * strings, then an int. Adding a field means editing both methods at the same position.
         */
        public GameCategoryDetaiListItemInfo(Parcel in) {
            this.id = in.readInt();
            this.logo = in.readString();
            this.title = in.readString();
            this.author = in.readString();
            this.articleUrl = in.readString();
            this.desc = in.readString();
            this.createTime = in.readString();
            this.isVideo = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.logo);
            dest.writeString(this.title);
            dest.writeString(this.author);
            dest.writeString(this.articleUrl);
            dest.writeString(this.desc);
            dest.writeString(this.createTime);
            dest.writeInt(this.isVideo);
        }

        public static final Parcelable.Creator<GameCategoryDetaiListItemInfo> CREATOR = new Parcelable.Creator<GameCategoryDetaiListItemInfo>() {
            @Override
            public GameCategoryDetaiListItemInfo createFromParcel(Parcel source) {
                return new GameCategoryDetaiListItemInfo(source);
            }

            @Override
            public GameCategoryDetaiListItemInfo[] newArray(int size) {
                return new GameCategoryDetaiListItemInfo[size];
            }
        };
    }
}
