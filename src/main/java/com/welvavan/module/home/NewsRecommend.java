/*
 * Wraps a list of NewsRecommendList groups and parcels it as one typed list, rebuilt through
 * NewsRecommendList.CREATOR.
 */
package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NewsRecommend implements Parcelable {
    public ArrayList<NewsRecommendList> list;

    public NewsRecommend() {
        this.list = new ArrayList<>();
    }

    /**
     * createTypedArrayList builds a fresh list, which is null if a null list was written.
     */
    protected NewsRecommend(Parcel in) {
        this.list = in.createTypedArrayList(NewsRecommendList.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.list);
    }

    public static final Parcelable.Creator<NewsRecommend> CREATOR = new Parcelable.Creator<NewsRecommend>() {
        @Override
        public NewsRecommend createFromParcel(Parcel source) {
            return new NewsRecommend(source);
        }

        @Override
        public NewsRecommend[] newArray(int size) {
            return new NewsRecommend[size];
        }
    };
}
