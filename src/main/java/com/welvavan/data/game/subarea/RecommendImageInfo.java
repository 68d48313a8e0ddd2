/*
 * Parcels a list of recommended images after the BaseInfo fields, along with a string start, an
 * int named more and an int total. Each RecommendImageItem carries an id, a module id, a title, a
 * URL, a seq number and a creation time. The outer class writes the item list with writeTypedList,
 * and the reader rebuilds it with the item CREATOR.
 */
package com.welvavan.data.game.subarea;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.List;

public class RecommendImageInfo extends BaseInfo {

    public String start;
    public int more;
    public List<RecommendImageItem> images;
    public int total;

    public static class RecommendImageItem implements Parcelable{

        public long id;
        public int moduleId;
        public String title;
        public String url;
        public int seq;
        public long createTime;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // id and createTime are longs and must be read with readLong, because reading them
            // with readInt would misalign every field after them.
            dest.writeLong(this.id);
            dest.writeInt(this.moduleId);
            dest.writeString(this.title);
            dest.writeString(this.url);
            dest.writeInt(this.seq);
            dest.writeLong(this.createTime);
        }

        public RecommendImageItem() {
        }

        protected RecommendImageItem(Parcel in) {
            this.id = in.readLong();
            this.moduleId = in.readInt();
            this.title = in.readString();
            this.url = in.readString();
            this.seq = in.readInt();
            this.createTime = in.readLong();
        }

        public static final Creator<RecommendImageItem> CREATOR = new Creator<RecommendImageItem>() {
            @Override
            public RecommendImageItem createFromParcel(Parcel source) {
                return new RecommendImageItem(source);
            }

            @Override
            public RecommendImageItem[] newArray(int size) {
                return new RecommendImageItem[size];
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
        dest.writeString(this.start);
        dest.writeInt(this.more);
        // images sits between more and total in the stream, so adding a field on only one side
        // corrupts total and anything after it.
        dest.writeTypedList(this.images);
        dest.writeInt(this.total);
    }

    /**
     * images stays null until it is set, and a list written as null is also read back as null.
     */
    public RecommendImageInfo() {
    }

    protected RecommendImageInfo(Parcel in) {
        super(in);
        this.start = in.readString();
        this.more = in.readInt();
        // createTypedArrayList uses the item CREATOR to rebuild each entry in the order it was
        // written.
        this.images = in.createTypedArrayList(RecommendImageItem.CREATOR);
        this.total = in.readInt();
    }

    public static final Parcelable.Creator<RecommendImageInfo> CREATOR = new Parcelable.Creator<RecommendImageInfo>() {
        @Override
        public RecommendImageInfo createFromParcel(Parcel source) {
            return new RecommendImageInfo(source);
        }

        @Override
        public RecommendImageInfo[] newArray(int size) {
            return new RecommendImageInfo[size];
        }
    };
}
