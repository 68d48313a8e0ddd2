/*
 * Holds a list of recommended posts on top of the BaseInfo fields, and parcels the base part first
 * and the typed list after it. Each BbsRecommendTopicList entry writes seven fields in one fixed
 * order that its Parcel constructor mirrors. Both CREATORs route through small helper methods that
 * only call the Parcel constructor or allocate an array.
 */
package com.welvavan.data.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

public class BbsRecommendTopicInfo extends BaseInfo {
    /**
     * Starts as an empty list, so an object built with the no-argument constructor has a non-null
     * list. The Parcel constructor replaces it, and it becomes null if null was written.
     */
    public List<BbsRecommendTopicList> postList = new ArrayList<>();

    public static final Parcelable.Creator<BbsRecommendTopicInfo> CREATOR =
            new Parcelable.Creator<BbsRecommendTopicInfo>() {

                @Override
                public BbsRecommendTopicInfo createFromParcel(Parcel source) {
                    // Delegates to readTopicInfo, which calls the protected Parcel constructor.
                    return readTopicInfo(source);
                }

                @Override
                public BbsRecommendTopicInfo[] newArray(int size) {
                    return newTopicInfoArray(size);
                }

                public BbsRecommendTopicInfo readTopicInfo(Parcel source) {
                    return new BbsRecommendTopicInfo(source);
                }

                public BbsRecommendTopicInfo[] newTopicInfoArray(int size) {
                    return new BbsRecommendTopicInfo[size];
                }
            };

    /**
     * super(in) must run first because writeToParcel writes the BaseInfo fields before the list.
     */
    protected BbsRecommendTopicInfo(Parcel in) {
        super(in);
        postList = in.createTypedArrayList(BbsRecommendTopicList.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(postList);
    }

    public BbsRecommendTopicInfo() {
    }

    /**
     * One recommended entry. The ACTIVITY_JUMP_TYPE constants 1 to 6 are declared here, but this
     * class never compares type against them itself.
     */
    public static class BbsRecommendTopicList implements Parcelable {

        /**
         * Jump type 1. The other jump constants run from 2 to 6.
         */
        public static final int ACTIVITY_JUMP_TYPE_TOPIC = 1;

        /**
         * 游戏详情
         */
        public static final int ACTIVITY_JUMP_TYPE_GAME = 2;

        /**
         * 站内浏览器
         */
        public static final int ACTIVITY_JUMP_TYPE_INNER_BROWSER = 3;

        /**
         * 新闻详情
         */
        public static final int ACTIVITY_JUMP_TYPE_NEWS = 4;

        /**
         * 跳转外部浏览器
         */
        public static final int ACTIVITY_JUMP_TYPE_EXTERNAL_BROWSER = 5;

        /**
         * 客户端跳转
         */
        public static final int ACTIVITY_JUMP_TYPE_ACTION = 6;

        public int type;

        public String jumpMode;

        public String title;

        public String coverUrl;

        public long showTime;

        public int seq;

        /**
         * Stored as an int flag. isVideoPost() treats only 1 as true, so 0 or any other value
         * means not a video post.
         */
        public int isVideoPost;

        public boolean isVideoPost() {
            return 1 == isVideoPost;
        }

        public BbsRecommendTopicList() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(jumpMode);
            dest.writeString(title);
            dest.writeString(coverUrl);
            dest.writeLong(showTime);
            dest.writeInt(seq);
            dest.writeInt(isVideoPost);
        }

        /**
         * Same order as writeToParcel: type, jumpMode, title, coverUrl, showTime, seq,
         * isVideoPost. Reordering either side misreads every later field.
         */
        protected BbsRecommendTopicList(Parcel in) {
            type = in.readInt();
            jumpMode = in.readString();
            title = in.readString();
            coverUrl = in.readString();
            showTime = in.readLong();
            seq = in.readInt();
            isVideoPost = in.readInt();
        }

        public static final Parcelable.Creator<BbsRecommendTopicList> CREATOR =
                new Parcelable.Creator<BbsRecommendTopicList>() {

                    @Override
                    public BbsRecommendTopicList createFromParcel(Parcel source) {
                        // Delegates to readTopicList, which calls the protected Parcel
                        // constructor.
                        return readTopicList(source);
                    }

                    @Override
                    public BbsRecommendTopicList[] newArray(int size) {
                        return newTopicListArray(size);
                    }

                    public BbsRecommendTopicList readTopicList(Parcel source) {
                        return new BbsRecommendTopicList(source);
                    }

                    public BbsRecommendTopicList[] newTopicListArray(int size) {
                        return new BbsRecommendTopicList[size];
                    }
                };
    }
}
