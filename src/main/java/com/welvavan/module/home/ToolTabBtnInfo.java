/*
 * Holds the tool section's tab bar (a list of TabBtnItem entries and an optional
 * ResourceToolRecommend) together with name and id constants for four tool tabs whose ids, 9 to
 * 12, continue after the home tab ids. It can only be built from a Parcel, through CREATOR or from
 * this package or a subclass.
 */
package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.game.ResourceToolRecommend;
import com.welvavan.module.BaseInfo;

import java.util.List;

public class ToolTabBtnInfo extends BaseInfo {

    public static final String TOOL_TAB_NAME_CLASSIFY = "分类";
    public static final String TOOL_TAB_NAME_RANK = "排行榜";
    public static final String TOOL_TAB_NAME_SPECIAL_TOPIC = "专题";
    public static final String TOOL_TAB_NAME_APPLY_SET = "应用集";
    public static final int TOOL_TAB_ID_CLASSIFY = 9;
    public static final int TOOL_TAB_ID_RANK = 10;
    public static final int TOOL_TAB_ID_SPECIAL_TOPIC = 11;
    public static final int TOOL_TAB_ID_APPLY_SET = 12;
    public static final int TOOL_TAB_POS_MAX = 4;

    public List<TabBtnItem> nav_list;
    public ResourceToolRecommend head_recommend;

    /**
     * Does not pass the Parcel to BaseInfo, and writeToParcel does not call super either, so no
     * BaseInfo fields travel in this parcel. The read side and the write side must stay in step if
     * that changes.
     */
    protected ToolTabBtnInfo(Parcel in) {
        this.nav_list = in.createTypedArrayList(TabBtnItem.CREATOR);
        this.head_recommend = in.readParcelable(ResourceToolRecommend.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(nav_list);
        dest.writeParcelable(this.head_recommend, flags);
    }

    public static final Parcelable.Creator<ToolTabBtnInfo> CREATOR = new Parcelable.Creator<ToolTabBtnInfo>() {
        @Override
        public ToolTabBtnInfo createFromParcel(Parcel in) {
            return new ToolTabBtnInfo(in);
        }

        @Override
        public ToolTabBtnInfo[] newArray(int size) {
            return new ToolTabBtnInfo[size];
        }
    };
}
