/*
 * Parcels a list of hot topics after the BaseInfo fields. Each topic has an int jump code, a list
 * of string parameters, a cover image and a title. The outer list is rebuilt through the item
 * CREATOR, and each parameter list is rebuilt as a string list.
 */
package com.welvavan.data.game.subarea;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.List;

public class HotTopicList extends BaseInfo {

    public List<HotTopicItem> topicList;


    public static class HotTopicItem implements Parcelable {

        public int callJump;
        public List<String> callParam;
        public String coverImage;
        public String title;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.callJump);
            // writeStringList keeps a null parameter list distinct from an empty one, and
            // createStringArrayList restores that null on read.
            dest.writeStringList(this.callParam);
            dest.writeString(this.coverImage);
            dest.writeString(this.title);
        }

        public HotTopicItem() {
        }

        protected HotTopicItem(Parcel in) {
            this.callJump = in.readInt();
            this.callParam = in.createStringArrayList();
            this.coverImage = in.readString();
            this.title = in.readString();
        }

        public static final Creator<HotTopicItem> CREATOR = new Creator<HotTopicItem>() {
            @Override
            public HotTopicItem createFromParcel(Parcel source) {
                return new HotTopicItem(source);
            }

            @Override
            public HotTopicItem[] newArray(int size) {
                return new HotTopicItem[size];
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
        dest.writeTypedList(this.topicList);
    }

    /**
     * topicList starts null here, so callers must check it before iterating over a newly built
     * object.
     */
    public HotTopicList() {
    }

    protected HotTopicList(Parcel in) {
        super(in);
        // This must follow super(in) to match writeToParcel, which writes the base fields before
        // the list.
        this.topicList = in.createTypedArrayList(HotTopicItem.CREATOR);
    }


    public static final Creator<HotTopicList> CREATOR = new Creator<HotTopicList>() {
        @Override
        public HotTopicList createFromParcel(Parcel source) {
            return new HotTopicList(source);
        }

        @Override
        public HotTopicList[] newArray(int size) {
            return new HotTopicList[size];
        }
    };

}
