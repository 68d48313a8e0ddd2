/*
 * Holds one page of game results for a hot category and carries it through a Parcel. writeToParcel
 * writes the base fields first and then the list, and the constructor reads them back in that same
 * order.
 */
package com.welvavan.btpage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;
import com.welvavan.module.GameInfo;

import java.util.List;

public class GetHotCategoryGameListResult extends BaseMoreInfo {

    public static final Parcelable.Creator<GetHotCategoryGameListResult> CREATOR = new Parcelable.Creator<GetHotCategoryGameListResult>() {
        @Override
        public GetHotCategoryGameListResult createFromParcel(Parcel source) {
            return new GetHotCategoryGameListResult(source);
        }

        @Override
        public GetHotCategoryGameListResult[] newArray(int size) {
            return new GetHotCategoryGameListResult[size];
        }
    };
    public List<GameInfo> gameList;

    protected GetHotCategoryGameListResult(Parcel in) {
        super(in);
        // Reading has to follow super(in) so that the base fields are consumed first; a null list
        // written out is read back as null.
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
