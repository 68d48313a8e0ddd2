/*
 * Holds hot-search data (a list of suggested keywords and one GameInfo result) and parcels the
 * BaseInfo fields, then result, then keywords, which the Parcel constructor reads back in the same
 * order.
 */
package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;
import com.welvavan.module.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏热搜
 * <ul>
 * <li>keywords : 推荐词列表</li>
 * <li>result : 搜索到的内容</li>
 * </ul>
 */
public class SearchKeyInfo extends BaseInfo {
    public GameInfo result;
    public List<String> keywords;

    /**
     * result is left null here; only keywords starts as an empty list.
     */
    public SearchKeyInfo() {
        keywords = new ArrayList<String>();
    }

    protected SearchKeyInfo(Parcel in) {
        super(in);
        // readParcelable returns null when null was written, so result can be missing after
        // unparceling. The GameInfo class loader lets it rebuild the stored class.
        this.result = in.readParcelable(GameInfo.class.getClassLoader());
        this.keywords = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.result, flags);
        dest.writeStringList(this.keywords);
    }

    public static final Parcelable.Creator<SearchKeyInfo> CREATOR = new Parcelable.Creator<SearchKeyInfo>() {
        @Override
        public SearchKeyInfo createFromParcel(Parcel source) {
            return new SearchKeyInfo(source);
        }

        @Override
        public SearchKeyInfo[] newArray(int size) {
            return new SearchKeyInfo[size];
        }
    };
}
