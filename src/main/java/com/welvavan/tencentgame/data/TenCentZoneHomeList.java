/*
 * A page of recommendation sections extending BaseMoreInfo; the repository's recommend-list
 * request parses into it. The parcel holds the parent's fields, then recommend_list, whose
 * elements are rebuilt by TenCentZoneRecommendItem.CREATOR.
 */
package com.welvavan.tencentgame.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;

import java.util.List;

public class TenCentZoneHomeList extends BaseMoreInfo {

    public List<TenCentZoneRecommendItem> recommend_list;

    public TenCentZoneHomeList(){
        super();

    }

    protected TenCentZoneHomeList(Parcel in) {
        super(in);
        recommend_list = in.createTypedArrayList(TenCentZoneRecommendItem.CREATOR);
    }

    public static final Parcelable.Creator<TenCentZoneHomeList> CREATOR = new Parcelable.Creator<TenCentZoneHomeList>() {
        @Override
        public TenCentZoneHomeList createFromParcel(Parcel in) {
            return new TenCentZoneHomeList(in);
        }

        @Override
        public TenCentZoneHomeList[] newArray(int size) {
            return new TenCentZoneHomeList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first, matching the super(in) call that the Parcel constructor makes
        // before reading the list; a null list round-trips as null.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(recommend_list);
    }
}
