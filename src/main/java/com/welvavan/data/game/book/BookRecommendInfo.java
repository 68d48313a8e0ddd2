/*
 * Carries one nested BookRecommendItem, stored as startDialog, on top of BaseInfo state. The item
 * holds an id, a link type and value, an image and an image ratio. Parcelling writes the base
 * fields first and then the item as a self-describing Parcelable, which the reader rebuilds
 * through the item's own CREATOR.
 */
package com.welvavan.data.game.book;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class BookRecommendInfo extends BaseInfo {

    /**
     * These are the possible values for BookRecommendItem.linkType, and nothing in this class
     * checks that a parcelled value is one of them.
     */
    public static final int LINK_TYPE_NONE = 0, // 无跳转
            LINK_TYPE_GAME = 1, // 游戏详情
            LINK_TYPE_TOPIC = 2, // 话题
            LINK_TYPE_VIDEO_TOPIC = 3, // 原创视频
            LINK_TYPE_ACTION = 4, // 活动
            LINK_TYPE_NEWS = 5,    //资讯
            LINK_TYPE_INNER_BROWSER = 6,    //内部浏览器
            LINK_TYPE_WIDE_BROWSER = 7;

    public BookRecommendItem startDialog;


    public static class BookRecommendItem implements Parcelable {

        public int id;
        public int linkType;
        public String linkValue;
        public String image;
        public double imageRatio;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The fields are written in the same order the Parcel constructor reads them: id, link
            // type, link value, image, image ratio. Any reordering shifts every later field.
            dest.writeInt(this.id);
            dest.writeInt(this.linkType);
            dest.writeString(this.linkValue);
            dest.writeString(this.image);
            dest.writeDouble(this.imageRatio);
        }

        public BookRecommendItem() {
        }

        protected BookRecommendItem(Parcel in) {
            this.id = in.readInt();
            this.linkType = in.readInt();
            this.linkValue = in.readString();
            this.image = in.readString();
            this.imageRatio = in.readDouble();
        }

        public static final Creator<BookRecommendItem> CREATOR = new Creator<BookRecommendItem>() {
            @Override
            public BookRecommendItem createFromParcel(Parcel source) {
                return new BookRecommendItem(source);
            }

            @Override
            public BookRecommendItem[] newArray(int size) {
                return new BookRecommendItem[size];
            }
        };
    }

    public BookRecommendInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable records the item's class name before its fields, and a null startDialog
        // is written as a null marker that reads back as null.
        dest.writeParcelable(this.startDialog, flags);
    }

    protected BookRecommendInfo(Parcel in) {
        super(in);
        // The item's class loader is passed so that the nested class named in the parcel can be
        // found when it is rebuilt.
        this.startDialog = in.readParcelable(BookRecommendItem.class.getClassLoader());
    }

    public static final Creator<BookRecommendInfo> CREATOR = new Creator<BookRecommendInfo>() {
        @Override
        public BookRecommendInfo createFromParcel(Parcel source) {
            return new BookRecommendInfo(source);
        }

        @Override
        public BookRecommendInfo[] newArray(int size) {
            return new BookRecommendInfo[size];
        }
    };
}
