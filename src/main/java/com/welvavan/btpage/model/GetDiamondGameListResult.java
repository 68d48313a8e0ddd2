/*
 * Holds one page of game results together with an image string, and moves it between components as
 * a Parcel. The constructor reads the fields in the same order that writeToParcel writes them,
 * starting with the base class's fields.
 */
package com.welvavan.btpage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;
import com.welvavan.module.GameInfo;

import java.util.List;

public class GetDiamondGameListResult extends BaseMoreInfo {

    public static final Parcelable.Creator<GetDiamondGameListResult> CREATOR = new Parcelable.Creator<GetDiamondGameListResult>() {
        @Override
        public GetDiamondGameListResult createFromParcel(Parcel source) {
            return new GetDiamondGameListResult(source);
        }

        @Override
        public GetDiamondGameListResult[] newArray(int size) {
            return new GetDiamondGameListResult[size];
        }
    };
    public List<GameInfo> gameList;
    public String image;

    protected GetDiamondGameListResult(Parcel in) {
        super(in);
        // A list written as null by writeTypedList comes back as null here, not as an empty list.
        this.gameList = in.createTypedArrayList(GameInfo.CREATOR);
        this.image = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.gameList);
        // Must stay after the list, matching the read order in the constructor.
        dest.writeString(this.image);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
