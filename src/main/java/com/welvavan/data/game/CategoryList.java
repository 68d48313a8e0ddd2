/*
 * Wraps a list of GameFilterConditionInfo.CateInfo entries on top of the fields BaseInfo parcels.
 * Parcelling writes the superclass data and then the typed list, and the Parcel constructor reads
 * them back in that same order.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;
import com.welvavan.module.game.GameFilterConditionInfo;

import java.util.List;

public class CategoryList extends BaseInfo {
    public List<GameFilterConditionInfo.CateInfo> cate_list;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass is written before the list to match the super(in) call that starts the
        // Parcel constructor.
        super.writeToParcel(dest, flags);

        dest.writeTypedList(cate_list);
    }


    public CategoryList() {
    }

    protected CategoryList(Parcel in) {
        super(in);

        // The list is rebuilt through CateInfo.CREATOR, and a null list written by writeTypedList
        // comes back as null.
        cate_list = in.createTypedArrayList(GameFilterConditionInfo.CateInfo.CREATOR);
    }

    public static final Parcelable.Creator<CategoryList> CREATOR = new Parcelable.Creator<CategoryList>() {
        @Override
        public CategoryList createFromParcel(Parcel source) {
            return new CategoryList(source);
        }

        @Override
        public CategoryList[] newArray(int size) {
            return new CategoryList[size];
        }
    };
}
