/*
 * Holds the home menu entries and splits them by menutype. Banners are type 1, plus type 0 when
 * ActivityLauncher.isIccgameApp() holds; tags are type 2. The base fields are parceled first and
 * the list after, in the same order on both sides.
 */
package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.ActivityLauncher;
import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

public class GameMenuInfo extends BaseInfo {
    public List<GameMenuItem> menulist = new ArrayList<>();

    public GameMenuInfo() {
        menulist = new ArrayList<>();
    }

    /**
     * The field initializer has already created menulist; readTypedList fills that existing list,
     * after the base fields in the order writeToParcel writes them.
     */
    public GameMenuInfo(Parcel in) {
        super(in);
        in.readTypedList(menulist, GameMenuItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(menulist);
    }

    @Override
    public String toString() {
        return "GameMenuInfo{" +
                "menulist=" + menulist +
                '}';
    }

    /**
     * Keeps list order. When isIccgameApp() is true, items of type 0 and type 1 are kept;
     * otherwise only type 1. Example: types [0, 1, 2] give two banners in the first case and one
     * in the second.
     */
    public List<GameMenuItem> getBannerList() {
        List<GameMenuItem> bannerList = new ArrayList<>();
        for (GameMenuItem item : menulist) {
            if (ActivityLauncher.isIccgameApp() && item.menutype == 0) {
                bannerList.add(item);
            } else {
                if (item.menutype == 1) {
                    bannerList.add(item);
                }
            }
        }
        return bannerList;
    }

    /**
     * Only type 2 items, in list order; an empty menulist gives an empty list.
     */
    public List<GameMenuItem> getTagList() {
        List<GameMenuItem> menuItemList = new ArrayList<>();
        for (GameMenuItem item : menulist) {
            if (item.menutype == 2) {
                menuItemList.add(item);
            }
        }
        return menuItemList;
    }

    public static final Parcelable.Creator<GameMenuInfo> CREATOR = new Parcelable.Creator<GameMenuInfo>() {
        @Override
        public GameMenuInfo createFromParcel(Parcel source) {
            return new GameMenuInfo(source);
        }

        @Override
        public GameMenuInfo[] newArray(int size) {
            return new GameMenuInfo[size];
        }
    };
}
