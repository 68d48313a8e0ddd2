/*
 * Holds one page of games under the field name app_list and carries it through a Parcel. The base
 * class's fields go first, then the list, in both the writer and the reading constructor.
 */
package com.welvavan.btpage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;
import com.welvavan.module.GameInfo;

import java.util.List;

public class GetRankListResult extends BaseMoreInfo {

    public static final Parcelable.Creator<GetRankListResult> CREATOR = new Parcelable.Creator<GetRankListResult>() {
        @Override
        public GetRankListResult createFromParcel(Parcel source) {
            return new GetRankListResult(source);
        }

        @Override
        public GetRankListResult[] newArray(int size) {
            return new GetRankListResult[size];
        }
    };
    public List<GameInfo> app_list;

    protected GetRankListResult(Parcel in) {
        super(in);
        // A list written as null comes back as null here, not as an empty list.
        this.app_list = in.createTypedArrayList(GameInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.app_list);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
