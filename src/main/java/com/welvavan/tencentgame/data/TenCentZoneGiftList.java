package com.welvavan.tencentgame.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;

import java.util.List;

/**
 * A page of gift entries. The parcel holds the parent's fields, then infoList, written by
 * writeTypedList and read back with ZoneChosenListItem.CREATOR. A null list round-trips as null.
 */
public class TenCentZoneGiftList extends BaseMoreInfo {

    public List<ZoneChosenListItem> infoList;

    protected TenCentZoneGiftList(Parcel in) {
        super(in);
        infoList = in.createTypedArrayList(ZoneChosenListItem.CREATOR);
    }

    public static final Parcelable.Creator<TenCentZoneGiftList> CREATOR = new Parcelable.Creator<TenCentZoneGiftList>() {
        @Override
        public TenCentZoneGiftList createFromParcel(Parcel in) {
            return new TenCentZoneGiftList(in);
        }

        @Override
        public TenCentZoneGiftList[] newArray(int size) {
            return new TenCentZoneGiftList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(infoList);
    }
}
