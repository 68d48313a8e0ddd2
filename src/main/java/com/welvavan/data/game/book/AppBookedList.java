/*
 * Holds a list of booked games as GameInfo entries plus a count, parcelled after the state
 * inherited from BaseMoreInfo.
 */
package com.welvavan.data.game.book;

import android.os.Parcel;

import com.welvavan.module.BaseMoreInfo;
import com.welvavan.module.GameInfo;

import java.util.ArrayList;
import java.util.List;

public class AppBookedList extends BaseMoreInfo {

    /** 游戏信息 */
    public List<GameInfo> appBookList;
    public int count;


    public AppBookedList() {
        // The list starts empty so a new object can be added to without a null check, but a list
        // parcelled as null comes back null.
        this.appBookList = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.appBookList);
        // count is written on its own, and nothing here keeps it equal to the list size.
        dest.writeInt(this.count);
    }

    protected AppBookedList(Parcel in) {
        super(in);
        this.appBookList = in.createTypedArrayList(GameInfo.CREATOR);
        this.count = in.readInt();
    }

    public static final Creator<AppBookedList> CREATOR = new Creator<AppBookedList>() {
        @Override
        public AppBookedList createFromParcel(Parcel source) {
            return new AppBookedList(source);
        }

        @Override
        public AppBookedList[] newArray(int size) {
            return new AppBookedList[size];
        }
    };
}
