/*
 * Groups the recommended news items shown at one position. It parcels the position int followed by
 * a typed list of News, and reads them back in that order.
 */
package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.news.News;

import java.util.ArrayList;

public class NewsRecommendList implements Parcelable {
    /**
     * The position paired with listOnPosition; it is parceled before the list and read back first.
     */
    public int position;
    public ArrayList<News> listOnPosition;

    public NewsRecommendList() {
        this.listOnPosition = new ArrayList<>();
    }

    /**
     * Reads the position first, then builds the news list with News.CREATOR, mirroring
     * writeToParcel.
     */
    protected NewsRecommendList(Parcel in) {
        this.position = in.readInt();
        this.listOnPosition = in.createTypedArrayList(News.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.position);
        dest.writeTypedList(this.listOnPosition);
    }

    public static final Parcelable.Creator<NewsRecommendList> CREATOR = new Parcelable.Creator<NewsRecommendList>() {
        @Override
        public NewsRecommendList createFromParcel(Parcel source) {
            return new NewsRecommendList(source);
        }

        @Override
        public NewsRecommendList[] newArray(int size) {
            return new NewsRecommendList[size];
        }
    };
}
