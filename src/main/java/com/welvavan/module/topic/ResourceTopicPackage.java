/*
 * Holds a list of topic details on top of the data kept by BaseMoreInfo, and carries it through an
 * Android Parcel. writeToParcel lets BaseMoreInfo write first and then appends the typed list of
 * ResourceTopicDetail. The Parcel constructor reads the data back in that same order.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题列表的数据
 */
public class ResourceTopicPackage extends BaseMoreInfo {

    public List<ResourceTopicDetail> topiclist = new ArrayList<ResourceTopicDetail>();

    public ResourceTopicPackage()
    {
        this.topiclist = new ArrayList<ResourceTopicDetail>();
    }

    public ResourceTopicPackage(Parcel parcel)
    {
        super(parcel);
        // Fills the list created by the field initializer, because readTypedList needs a non-null
        // list to add into.
        parcel.readTypedList(this.topiclist, ResourceTopicDetail.CREATOR);
    }

    public static final Parcelable.Creator<ResourceTopicPackage> CREATOR = new Parcelable.Creator<ResourceTopicPackage>()
    {
        public ResourceTopicPackage createPackageFromParcel(Parcel in)
        {
            return new ResourceTopicPackage(in);
        }

        public ResourceTopicPackage[] createPackageArray(int size)
        {
            return new ResourceTopicPackage[size];
        }

        @Override
        public ResourceTopicPackage createFromParcel(Parcel source) {
            return createPackageFromParcel(source);
        }

        @Override
        public ResourceTopicPackage[] newArray(int size) {
            return createPackageArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each detail is written through its own writeToParcel, so ResourceTopicDetail.CREATOR can
        // read it back.
        dest.writeTypedList(this.topiclist);
    }
}
