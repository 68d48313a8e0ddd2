/*
 * Holds a list of RecommendTool units after the BaseMoreInfo fields and parcels them base first,
 * list second; the Parcel constructor reads in the same order.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;

import java.util.List;

/**
 * 推荐工具列表
 *
 */
public class RecommendToolListInfo extends BaseMoreInfo {

    public List<RecommendTool> toolList;

    public RecommendToolListInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(toolList);
    }

    protected RecommendToolListInfo(Parcel in) {
        super(in);
        // Each element is rebuilt through RecommendTool.CREATOR, and a list written as null reads
        // back as null; toolList has no default, so a no-argument instance also starts with null.
        toolList = in.createTypedArrayList(RecommendTool.CREATOR);
    }

    public static final Parcelable.Creator<RecommendToolListInfo> CREATOR = new Parcelable.Creator<RecommendToolListInfo>() {
        @Override
        public RecommendToolListInfo createFromParcel(Parcel source) {
            return new RecommendToolListInfo(source);
        }

        @Override
        public RecommendToolListInfo[] newArray(int size) {
            return new RecommendToolListInfo[size];
        }
    };
}
