/*
 * Holds a list of TopicItem posts along with two integer fields, more and start, after BaseInfo's
 * own data. It carries them through an Android Parcel in the order BaseInfo, more, start, posts.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.topic.TopicItem;
import com.welvavan.module.BaseInfo;

import java.util.List;

public class TopicListInfo extends BaseInfo {
    public int more;
    public int start;
    public List<TopicItem> posts;

    /**
     * Leaves posts null; more and start begin at 0.
     */
    public TopicListInfo()
    {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.more);
        dest.writeInt(this.start);
        dest.writeTypedList(this.posts);
    }

    protected TopicListInfo(Parcel in) {
        super(in);
        this.more = in.readInt();
        this.start = in.readInt();
        // Creates a new list through TopicItem.CREATOR, read after the two ints to match
        // writeToParcel.
        this.posts = in.createTypedArrayList(TopicItem.CREATOR);
    }

    public static final Parcelable.Creator<TopicListInfo> CREATOR = new Parcelable.Creator<TopicListInfo>() {
        @Override
        public TopicListInfo createFromParcel(Parcel source) {
            return new TopicListInfo(source);
        }

        @Override
        public TopicListInfo[] newArray(int size) {
            return new TopicListInfo[size];
        }
    };
}
