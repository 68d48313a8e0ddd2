/*
 * Adds a list of GameInfo entries to whatever BaseMoreInfo parcels. Both writeToParcel and the
 * Parcel constructor handle the superclass part first and the list second, which keeps the two
 * directions aligned.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;
import com.welvavan.module.GameInfo;

import java.util.List;

public class BaseGameList extends BaseMoreInfo {

    public List<GameInfo> app_list;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first because the Parcel constructor calls super(in) before it
        // reads the list.
        super.writeToParcel(dest, flags);

        dest.writeTypedList(app_list);
    }


    public BaseGameList() {
    }

    protected BaseGameList(Parcel in) {
        super(in);

        // createTypedArrayList returns null when a null list was written, so app_list can be null
        // after unparcelling.
        app_list = in.createTypedArrayList(GameInfo.CREATOR);
    }

    public static final Parcelable.Creator<BaseGameList> CREATOR = new Parcelable.Creator<BaseGameList>() {
        @Override
        public BaseGameList createFromParcel(Parcel source) {
            return new BaseGameList(source);
        }

        @Override
        public BaseGameList[] newArray(int size) {
            return new BaseGameList[size];
        }
    };
}
