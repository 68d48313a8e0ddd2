/*
 * Groups the news adverts shown at one list position. It parcels the position and then the adverts
 * as a typed list built with NewsAdvert.CREATOR. The no-arg constructor starts with an empty list.
 */
package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class NewsAdvertList implements Parcelable{
    public int position;
    public List<NewsAdvert> listOnPosition;

    public NewsAdvertList() {
        listOnPosition = new ArrayList<>();
    }

    /**
     * createTypedArrayList returns a new list, or null if a null list was written.
     */
    protected NewsAdvertList(Parcel in) {
        position = in.readInt();
        listOnPosition = in.createTypedArrayList(NewsAdvert.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeTypedList(listOnPosition);
    }

    public static final Creator<NewsAdvertList> CREATOR = new Creator<NewsAdvertList>() {
        @Override
        public NewsAdvertList createFromParcel(Parcel source) {
            return new NewsAdvertList(source);
        }

        @Override
        public NewsAdvertList[] newArray(int size) {
            return new NewsAdvertList[size];
        }
    };
}
