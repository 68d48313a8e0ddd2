/*
 * Holds one page of games for a label and carries it through a Parcel. The base class's fields
 * come first and the game list second, in both writeToParcel and the constructor.
 */
package com.welvavan.btpage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;
import com.welvavan.module.GameInfo;

import java.util.List;

public class GetLabelGameListResult extends BaseMoreInfo {

    public static final Parcelable.Creator<GetLabelGameListResult> CREATOR = new Parcelable.Creator<GetLabelGameListResult>() {
        @Override
        public GetLabelGameListResult createFromParcel(Parcel source) {
            return new GetLabelGameListResult(source);
        }

        @Override
        public GetLabelGameListResult[] newArray(int size) {
            return new GetLabelGameListResult[size];
        }
    };
    public List<GameInfo> gameList;

    protected GetLabelGameListResult(Parcel in) {
        super(in);
        // A null list written by writeTypedList is read back as null, so readers should check
        // before using it.
        this.gameList = in.createTypedArrayList(GameInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.gameList);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
