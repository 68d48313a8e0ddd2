/*
 * Holds one topic from a resource listing, its item list and its detail record, and packs them
 * into an Android Parcel after whatever BaseInfo writes. writeToParcel and the private Parcel
 * constructor must keep the same order: BaseInfo's fields first, then the typed item list, then
 * the nested ResourceTopicDetail.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源的专题中的专题列表
 */
public class ResourceTopic extends BaseInfo {

    /**
     * Both constructors set this to an empty list rather than leaving it null.
     */
    public List<ResourceTopicItem> applist;
    public ResourceTopicDetail topicInfo;

    public ResourceTopic()
    {
        this.applist = new ArrayList<ResourceTopicItem>();
    }

    private ResourceTopic(Parcel parcel)
    {
        super(parcel);
        // readTypedList fills a list that already exists, so the list has to be created before the
        // read.
        this.applist = new ArrayList<ResourceTopicItem>();
        parcel.readTypedList(this.applist, ResourceTopicItem.CREATOR);
        this.topicInfo = parcel.readParcelable(ResourceTopicDetail.class.getClassLoader());
    }

    public static final Parcelable.Creator<ResourceTopic> CREATOR = new Parcelable.Creator<ResourceTopic>()
    {
        // Public helpers that the Parcelable.Creator overrides below delegate to.
        public ResourceTopic createTopicFromParcel(Parcel in)
        {
            return new ResourceTopic(in);
        }

        public ResourceTopic[] createTopicArray(int size)
        {
            return new ResourceTopic[size];
        }

        @Override
        public ResourceTopic createFromParcel(Parcel source) {
            return createTopicFromParcel(source);
        }

        @Override
        public ResourceTopic[] newArray(int size) {
            return createTopicArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.applist);
        dest.writeParcelable(this.topicInfo, flags);
    }
}
