/*
 * Holds a list of search suggestion strings and parcels it after the BaseInfo fields, reading it
 * back in the same order.
 */
package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索建议
 * <ul>
 * <li>list : 搜索建议列表</li>
 * </ul>
 */
public class SearchSuggestInfo extends BaseInfo {

    /**
     * Starts empty for objects built with the no-argument constructor; the Parcel constructor
     * replaces it with a new list.
     */
    public List<String> list = new ArrayList<String>();

    public SearchSuggestInfo() {
    }

    protected SearchSuggestInfo(Parcel in) {
        super(in);
        // createStringArrayList yields null if null was written, so list may be null after
        // unparceling.
        this.list = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(list);
    }

    public static final Parcelable.Creator<SearchSuggestInfo> CREATOR = new Parcelable.Creator<SearchSuggestInfo>() {
        @Override
        public SearchSuggestInfo createFromParcel(Parcel source) {
            return new SearchSuggestInfo(source);
        }

        @Override
        public SearchSuggestInfo[] newArray(int size) {
            return new SearchSuggestInfo[size];
        }
    };
}
