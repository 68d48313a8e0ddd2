/*
 * Holds the home screen's tab bar as an ordered list of TabBtnItem entries plus an optional
 * head_recommend game. It also defines name and id constants for the known home tabs. BaseInfo
 * fields are parceled first, then nav_list, then head_recommend, and the Parcel constructor reads
 * them in that order.
 */
package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯、游戏、资源等首页各个tab导航条数据集合
 * <ul>
 * <li>nav_list : 存储返回的tab导航条数据</li>
 * </ul>
 */
public class TabBtnInfo extends BaseInfo {

    public static final String HOME_TAB_NAME_WISH = "许愿";
    public static final String HOME_TAB_NAME_NEWS = "资讯";
    public static final String HOME_TAB_NAME_GAME = "游戏";
    public static final String HOME_TAB_NAME_RESOURCE = "工具";
    public static final String HOME_TAB_NAME_SPECIAL = "专题";
    public static final String HOME_TAB_NAME_DIGEST = "精品";
    public static final String HOME_TAB_NAME_RANK = "排行榜";
    public static final String HOME_TAB_NAME_MOVIE = "电影";
    public static final String HOME_TAB_NAME_ONLINE = "网游";
    /**
     * The tab ids are not consecutive: no constant here uses 6, rank is 7, and the movie name has
     * no matching id constant.
     */
    public static final int HOME_TAB_ID_WISH = 0;
    public static final int HOME_TAB_ID_NEWS = 1;
    public static final int HOME_TAB_ID_GAME = 2;
    public static final int HOME_TAB_ID_RESOURCE = 3;
    public static final int HOME_TAB_ID_SPECIAL = 4;
    public static final int HOME_TAB_ID_DIGEST = 5;
    public static final int HOME_TAB_ID_RANK = 7;
    public static final int HOME_TAB_ID_ONLINE = 8;
    public static final int HOME_TAB_POS_MAX = 5;

    /**
     * Created empty so readTypedList in the Parcel constructor can fill it in place.
     */
    public List<TabBtnItem> nav_list = new ArrayList<TabBtnItem>();
    public RecommendGame head_recommend;

    public TabBtnInfo(Parcel source) {
        super(source);
        source.readTypedList(nav_list, TabBtnItem.CREATOR);
        // head_recommend may be null. The RecommendGame class loader lets readParcelable rebuild
        // the stored object.
        head_recommend = source.readParcelable(RecommendGame.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(nav_list);
        dest.writeParcelable(head_recommend, flags);
    }

    /**
     * Prints only nav_list, under the label btnlist, and leaves head_recommend out.
     */
    @Override
    public String toString() {
        return "TabBtnInfo{" +
                "btnlist=" + nav_list +
                '}';
    }

    public static final Parcelable.Creator<TabBtnInfo> CREATOR = new Parcelable.Creator<TabBtnInfo>() {
        @Override
        public TabBtnInfo createFromParcel(Parcel source) {
            return new TabBtnInfo(source);
        }

        @Override
        public TabBtnInfo[] newArray(int size) {
            return new TabBtnInfo[size];
        }
    };
}
