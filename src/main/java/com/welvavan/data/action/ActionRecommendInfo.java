/*
 * Models a recommended-activity response. On top of the BaseInfo fields it holds a recommend block
 * (an id, a title and two picture strings), a detail block with the activity's fields and times,
 * and a voice string. Both nested classes are Parcelable on their own, and the outer class writes
 * them with writeParcelable, so either block may be null. The base fields go first, then
 * recommend, detail and voice, and the Parcel constructor reads them back in that order.
 */
package com.welvavan.data.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

/**
 * 推荐活动信息
 */
public class ActionRecommendInfo extends BaseInfo{

    public ActionRecommendDetail recommend;

    public ActionJumpDetail detail;

    public String voice;

    /**
     * Recommendation display data. Its id is an int, unlike ActionInfo's long id, and its four
     * fields are parceled in declaration order.
     */
    public static class ActionRecommendDetail implements Parcelable {

        public int id;
        public String title;
        public String recommen_picture;
        public String interim_picture;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.title);
            dest.writeString(this.recommen_picture);
            dest.writeString(this.interim_picture);
        }

        public ActionRecommendDetail() {
        }

        protected ActionRecommendDetail(Parcel in) {
            this.id = in.readInt();
            this.title = in.readString();
            this.recommen_picture = in.readString();
            this.interim_picture = in.readString();
        }

        public static final Creator<ActionRecommendDetail> CREATOR = new Creator<ActionRecommendDetail>() {
            @Override
            public ActionRecommendDetail createFromParcel(Parcel source) {
                return new ActionRecommendDetail(source);
            }

            @Override
            public ActionRecommendDetail[] newArray(int size) {
                return new ActionRecommendDetail[size];
            }
        };
    }

    /**
     * Activity fields attached to the recommendation. They are parceled in the order id, type,
     * title, startTime, synopsis, picture_url, jump_mode, lastEditTime, isdisable, endTime, which
     * matches neither side's declaration order loosely. writeToParcel and the constructor must
     * match each other exactly.
     */
    public static class ActionJumpDetail implements Parcelable {
        public int id;
        public int type;
        public String title;
        public long startTime;
        public String synopsis;
        public String picture_url;
        public String jump_mode;
        public long lastEditTime;
        public int isdisable;
        public long endTime;

        /**
         * Compares the device's current wall-clock time in milliseconds with endTime, so endTime
         * must be in epoch milliseconds. The test is strict: with endTime 1000, a current time of
         * 1000 gives false and 1001 gives true. An unset endTime of 0 always reports the activity
         * as ended.
         */
        public boolean actionIsEnded() {
            long nowTime = System.currentTimeMillis();
            return nowTime > this.endTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeInt(this.type);
            dest.writeString(this.title);
            dest.writeLong(this.startTime);
            dest.writeString(this.synopsis);
            dest.writeString(this.picture_url);
            dest.writeString(this.jump_mode);
            dest.writeLong(this.lastEditTime);
            dest.writeInt(this.isdisable);
            dest.writeLong(this.endTime);
        }

        public ActionJumpDetail() {
        }

        protected ActionJumpDetail(Parcel in) {
            this.id = in.readInt();
            this.type = in.readInt();
            this.title = in.readString();
            this.startTime = in.readLong();
            this.synopsis = in.readString();
            this.picture_url = in.readString();
            this.jump_mode = in.readString();
            this.lastEditTime = in.readLong();
            this.isdisable = in.readInt();
            this.endTime = in.readLong();
        }

        public static final Creator<ActionJumpDetail> CREATOR = new Creator<ActionJumpDetail>() {
            @Override
            public ActionJumpDetail createFromParcel(Parcel source) {
                return new ActionJumpDetail(source);
            }

            @Override
            public ActionJumpDetail[] newArray(int size) {
                return new ActionJumpDetail[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable stores the class name before the contents, which is why the reader
        // passes each nested class's loader. A null block is written as null and read back as
        // null.
        dest.writeParcelable(this.recommend, flags);
        dest.writeParcelable(this.detail, flags);
        dest.writeString(this.voice);
    }

    public ActionRecommendInfo() {
    }

    protected ActionRecommendInfo(Parcel in) {
        super(in);
        this.recommend = in.readParcelable(ActionRecommendDetail.class.getClassLoader());
        this.detail = in.readParcelable(ActionJumpDetail.class.getClassLoader());
        this.voice = in.readString();
    }

    public static final Parcelable.Creator<ActionRecommendInfo> CREATOR = new Parcelable.Creator<ActionRecommendInfo>() {
        @Override
        public ActionRecommendInfo createFromParcel(Parcel source) {
            return new ActionRecommendInfo(source);
        }

        @Override
        public ActionRecommendInfo[] newArray(int size) {
            return new ActionRecommendInfo[size];
        }
    };
}
