/*
 * A page of game entries that extends BaseMoreInfo: the parcel holds the parent's fields first,
 * then app_list, written by writeTypedList and rebuilt element by element with
 * TenCentZoneGameItem.CREATOR.
 */
package com.welvavan.tencentgame.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;

import java.util.List;

public class TenCentZoneAppList extends BaseMoreInfo {

    public List<TenCentZoneGameItem> app_list;

    /**
     * Leaves app_list null until it is assigned.
     */
    public TenCentZoneAppList(){

    }

    protected TenCentZoneAppList(Parcel in) {
        super(in);
        app_list = in.createTypedArrayList(TenCentZoneGameItem.CREATOR);
    }

    public static final Parcelable.Creator<TenCentZoneAppList> CREATOR = new Parcelable.Creator<TenCentZoneAppList>() {
        @Override
        public TenCentZoneAppList createFromParcel(Parcel in) {
            return new TenCentZoneAppList(in);
        }

        @Override
        public TenCentZoneAppList[] newArray(int size) {
            return new TenCentZoneAppList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields must go first, because the Parcel constructor calls super(in) before
        // it reads the list.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(app_list);
    }
}
