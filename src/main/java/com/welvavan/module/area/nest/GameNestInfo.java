/*
 * Carries a list of item records plus one optional topic record on top of BaseMoreInfo's fields,
 * and moves them through an Android Parcel. writeToParcel emits the base fields, then the typed
 * item list, then the topic. The Parcel constructor reads them in that same sequence, so the three
 * steps must stay aligned. Each item flattens nine fields, the last being an int named style that
 * the category detail items do not have.
 */
package com.welvavan.module.area.nest;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;

/**
 * 游戏窝
 */
public class GameNestInfo extends BaseMoreInfo {

    public ArrayList<NestInfoItem> articlelist = new ArrayList<>();
    /**
     * May stay null; writeParcelable stores a null marker for it and readParcelable returns null
     * on the way back.
     */
    public NestTopicInfo topic;

    public GameNestInfo() {
        articlelist = new ArrayList<>();
    }

    public GameNestInfo(Parcel in) {
        super(in);
        in.readTypedList(articlelist, NestInfoItem.CREATOR);
        // Read after the list because it was written after it. NestTopicInfo's class loader lets
        // readParcelable resolve the stored class name.
        topic = in.readParcelable(NestTopicInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(articlelist);
        dest.writeParcelable(topic, 0);
    }

    public static final Creator<GameNestInfo> CREATOR = new Creator<GameNestInfo>() {
        @Override
        public GameNestInfo createFromParcel(Parcel source) {
            return new GameNestInfo(source);
        }

        @Override
        public GameNestInfo[] newArray(int size) {
            return new GameNestInfo[size];
        }
    };

    public static class NestInfoItem implements Parcelable {

        public int id;
        public String logo;
        public String title;
        public String author;
        public String articleUrl;
        public String desc;
        public String createTime;
        public int isVideo;
        public int style;

        public NestInfoItem() {}

        /**
         * The field order here, ending with isVideo and then style, must match writeToParcel
         * exactly, since a Parcel holds no field names and reads are purely positional.
         */
        public NestInfoItem(Parcel in) {
            this.id = in.readInt();
            this.logo = in.readString();
            this.title = in.readString();
            this.author = in.readString();
            this.articleUrl = in.readString();
            this.desc = in.readString();
            this.createTime = in.readString();
            this.isVideo = in.readInt();
            this.style = in.readInt();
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
            dest.writeInt(this.style);
        }

        public static final Parcelable.Creator<NestInfoItem> CREATOR = new Parcelable.Creator<NestInfoItem>() {
            @Override
            public NestInfoItem createFromParcel(Parcel source) {
                return new NestInfoItem(source);
            }

            @Override
            public NestInfoItem[] newArray(int size) {
                return new NestInfoItem[size];
            }
        };
    }
}
