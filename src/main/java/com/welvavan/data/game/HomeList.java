/*
 * Holds a page of home rows on top of BaseMoreInfo's fields. writeToParcel writes the superclass
 * part first and then the HomeGameItem list, and the Parcel constructor reads both back in that
 * order through HomeGameItem.CREATOR.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;

import java.util.List;

public class HomeList extends BaseMoreInfo implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.recommend_list);
    }

    public HomeList() {
    }

    protected HomeList(Parcel in) {
        super(in);
        // A null recommend_list comes back as null rather than as an empty list.
        this.recommend_list = in.createTypedArrayList(HomeGameItem.CREATOR);
    }

    public static final Parcelable.Creator<HomeList> CREATOR = new Parcelable.Creator<HomeList>() {
        @Override
        public HomeList createFromParcel(Parcel source) {
            return new HomeList(source);
        }

        @Override
        public HomeList[] newArray(int size) {
            return new HomeList[size];
        }
    };

    public List<HomeGameItem> recommend_list;
}
