/*
 * Holds one page of search output as two GameInfo lists, the matched games and the recommended
 * ones. After BaseMoreInfo parcels its own state, gameapps is written before recommends, and the
 * Parcel constructor reads them back in that order. Swapping the order on only one side would put
 * each list in the other's field.
 */
package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;
import com.welvavan.module.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索数据的实体
 * <p>
 * <ul>
 * <li>gameapps : 搜索到的内容</li>
 * <li>recommends : 推荐内容</li>
 * </ul>
 */
public class SearchInfo extends BaseMoreInfo {

    public List<GameInfo> gameapps;
    public List<GameInfo> recommends;

    /**
     * Starts both lists empty so callers can add items without null checks.
     */
    public SearchInfo() {
        gameapps = new ArrayList<GameInfo>();
        recommends = new ArrayList<GameInfo>();
    }

    protected SearchInfo(Parcel in) {
        super(in);
        // A list that was written as null is recreated as null here, not as an empty list.
        this.gameapps = in.createTypedArrayList(GameInfo.CREATOR);
        this.recommends = in.createTypedArrayList(GameInfo.CREATOR);
    }

    @Override
    public String toString() {
        return "SearchInfo{" +
            "gameapps=" + gameapps +
            ", recommends=" + recommends +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(gameapps);
        dest.writeTypedList(recommends);
    }

    public static final Parcelable.Creator<SearchInfo> CREATOR = new Parcelable.Creator<SearchInfo>() {
        @Override
        public SearchInfo createFromParcel(Parcel source) {
            return new SearchInfo(source);
        }

        @Override
        public SearchInfo[] newArray(int size) {
            return new SearchInfo[size];
        }
    };
}
