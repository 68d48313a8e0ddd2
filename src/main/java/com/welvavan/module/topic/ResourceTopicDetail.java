/*
 * Carries the metadata of a single topic and moves it through an Android Parcel: its id, texts,
 * share link, comment count, type and nested style. writeToParcel writes the fields in a fixed
 * order, and the protected constructor reads them back in exactly that order. Adding or moving a
 * field means changing both methods together, and the nested ResourceTopicStyle always goes last.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

public class ResourceTopicDetail implements Parcelable {

    public long topicid;
    public String topictitle;
    public String topicdesc;
    public String topiclogo;
    public String topicShareUrl;
    public int commentCount;
    public int topicType;
    public ResourceTopicStyle topicStyle;

    /**
     * True only when topicType is exactly 1; any other value, including the default 0, gives
     * false.
     */
    public boolean isToolTopic() {
        return 1 == this.topicType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.topicid);
        dest.writeString(this.topictitle);
        dest.writeString(this.topicdesc);
        dest.writeString(this.topiclogo);
        dest.writeString(this.topicShareUrl);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.topicType);
        dest.writeParcelable(this.topicStyle, flags);
    }

    protected ResourceTopicDetail(Parcel in) {
        this.topicid = in.readLong();
        this.topictitle = in.readString();
        this.topicdesc = in.readString();
        this.topiclogo = in.readString();
        this.topicShareUrl = in.readString();
        this.commentCount = in.readInt();
        this.topicType = in.readInt();
        // Uses ResourceTopicStyle's class loader so readParcelable can rebuild the nested object.
        this.topicStyle = in.readParcelable(ResourceTopicStyle.class.getClassLoader());
    }

    public static final Parcelable.Creator<ResourceTopicDetail> CREATOR = new Parcelable.Creator<ResourceTopicDetail>() {
        @Override
        public ResourceTopicDetail createFromParcel(Parcel source) {
            return new ResourceTopicDetail(source);
        }

        @Override
        public ResourceTopicDetail[] newArray(int size) {
            return new ResourceTopicDetail[size];
        }
    };
}
