/*
 * Describes one home menu entry with its own category list, and is parceled field by field in a
 * fixed order. writeToParcel writes only the fields declared here, ending with catelist. CateItem
 * is the nested parcelable for each category. The two convertToOldBean helpers map categories onto
 * WishItem objects, so code that works with WishItem can use them.
 */
package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.game.WishItem;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.widget.banner.BannerItem;

import java.util.ArrayList;
import java.util.List;

public class GameMenuItem extends BannerItem implements Parcelable {
    public int menuid;
    public String menulogo;
    public int opentype;
    public long openid;
    public int menutype;
    /**
     * Never null after either constructor, since both run the no-arg constructor that creates it.
     */
    public List<CateItem> catelist;
    public String categorytitle;

    public GameMenuItem() {
        catelist = new ArrayList<>();
    }

    /**
     * this() supplies the empty catelist that readTypedList fills. The fields are read in
     * writeToParcel's order: int, string, int, long, int, string, then the list.
     */
    public GameMenuItem(Parcel in) {
        this();
        menuid = in.readInt();
        menulogo = in.readString();
        opentype = in.readInt();
        openid = in.readLong();
        menutype = in.readInt();
        categorytitle = in.readString();
        in.readTypedList(catelist, CateItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(menuid);
        dest.writeString(menulogo);
        dest.writeInt(opentype);
        dest.writeLong(openid);
        dest.writeInt(menutype);
        dest.writeString(categorytitle);
        dest.writeTypedList(catelist);
    }

    @Override
    public String toString() {
        return "GameMenuItem{" +
                "menuid=" + menuid +
                ", menulogo='" + menulogo + '\'' +
                ", opentype=" + opentype +
                ", openid=" + openid +
                ", menutype=" + menutype +
                ", catelist=" + catelist +
                '}';
    }

    /**
     * Returns a new list in input order, one WishItem per category. When isEmptyList reports the
     * input as empty, the result is an empty list.
     */
    public static List<WishItem> convertToOldBean(List<CateItem> items) {
        List<WishItem> wishItemList = new ArrayList<>();
        if (!StringUtils.isEmptyList(items)) {
            for (CateItem cateItem : items) {
                WishItem wishItem = CateItem.convertToOldBean(cateItem);
                wishItemList.add(wishItem);
            }
        }
        return wishItemList;
    }

    /**
     * One category: ids, icon and name, parceled as two longs followed by two strings.
     */
    public static class CateItem implements Parcelable{
        public long cateid;
        public long tagid;
        public String icon;
        public String catename;

        /**
         * Reads cateid, tagid, icon and catename in the same order writeToParcel writes them.
         */
        public CateItem(Parcel in) {
            this();
            cateid = in.readLong();
            tagid = in.readLong();
            icon = in.readString();
            catename = in.readString();
        }

        public CateItem() {}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(cateid);
            dest.writeLong(tagid);
            dest.writeString(icon);
            dest.writeString(catename);
        }

        public static final Parcelable.Creator<CateItem> CREATOR = new Parcelable.Creator<CateItem>() {
            @Override
            public CateItem createFromParcel(Parcel source) {
                return new CateItem(source);
            }

            @Override
            public CateItem[] newArray(int size) {
                return new CateItem[size];
            }
        };

        @Override
        public String toString() {
            return "CateItem{" +
                    "cateid=" + cateid +
                    ", tagid=" + tagid +
                    ", icon='" + icon + '\'' +
                    ", catename='" + catename + '\'' +
                    '}';
        }

        /**
         * Copies the id, tag id, icon and name into a fresh WishItem; the argument must be
         * non-null.
         */
        public static WishItem convertToOldBean(CateItem item) {
            WishItem wishItem = new WishItem();
            wishItem.setCatID(item.cateid);
            wishItem.setIcon(item.icon);
            wishItem.setTagID(item.tagid);
            wishItem.setTitle(item.catename);
            return wishItem;
        }
    }

    /**
     * Used by GameMenuInfo's readTypedList to rebuild each menu entry.
     */
    public static final Parcelable.Creator<GameMenuItem> CREATOR = new Parcelable.Creator<GameMenuItem>() {
        @Override
        public GameMenuItem createFromParcel(Parcel source) {
            return new GameMenuItem(source);
        }

        @Override
        public GameMenuItem[] newArray(int size) {
            return new GameMenuItem[size];
        }
    };

}
