/*
 * Carries one post together with a list of topic categories, and moves both across Android
 * Parcels. writeToParcel writes the inherited BaseInfo fields first, then the post, then the
 * categories. The Parcel constructor reads them back in that same order, so any added field must
 * take the same slot on both sides.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛类别
 */
public class BbsClass extends BaseInfo {

    /**
     * 帖子
     */
    public TopicItem postInfo;

    /**
     * 类别
     */
    public List<TopicCategory> categories = new ArrayList<TopicCategory>();

    public BbsClass() {
        this.categories = new ArrayList<>();
    }

    protected BbsClass(Parcel in) {
        super(in);
        postInfo = in.readParcelable(TopicItem.class.getClassLoader());
        // createTypedArrayList replaces the list built by the field initializer with a new one
        // whose length is whatever the parcel recorded.
        categories = in.createTypedArrayList(TopicCategory.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(postInfo, flags);
        dest.writeTypedList(categories);
    }

    public static final Parcelable.Creator<BbsClass> CREATOR = new Parcelable.Creator<BbsClass>() {
        @Override
        public BbsClass createFromParcel(Parcel source) {
            return new BbsClass(source);
        }

        @Override
        public BbsClass[] newArray(int size) {
            return new BbsClass[size];
        }
    };
}
